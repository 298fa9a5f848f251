package com.sydato.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.sydato.android.R;

/**
 * A text field whose text is not ellipsized while it is focused, but can be ellipsized while it is not focused.
 * The full value is kept in a separate field and used whenever the displayed text is ellipsized.
 */
public class ComponentEditText extends AppCompatEditText {

    private String mTextActual = "";
    private KeyPreImeListener mKeyPreImeListener;
    private boolean mEllipsizeWhileInactive;
    private boolean mRefreshing;

	public ComponentEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ComponentEditText);
        try {
            // By default, don't ellipsize
            mEllipsizeWhileInactive = ta.getBoolean(R.styleable.ComponentEditText_ellipsizeWhileInactive, false);
        } finally {
            ta.recycle();
        }

        // If we want an ellipsized state
        if (mEllipsizeWhileInactive) {
            // Set a focus listener that ellipsizes or unellipsizes the text depending on whether or not it is focused
            setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The text is captured on losing focus, before refreshText ellipsizes what is
                    // shown. On gaining focus, refreshText puts mTextActual back in full.
                    if (!hasFocus) {
                        mTextActual = getText().toString();
                    }

                    refreshText();
                }
            });

            // The text changed listener should store the text internally so we can ellipsize when we shift focus
            addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Skip the text that refreshText sets itself, which may be ellipsized, and typing
                    // while focused, which focus loss captures
                    if (mRefreshing || isFocused()) {
                        return;
                    }

                    //Update the actual value so ellipsize text has something to display
                    mTextActual = editable.toString();

                    // Post this change
                    post(new Runnable() {
                        @Override
                        public void run() {
                            refreshText();
                        }
                    });

                }
            });
        }
	}

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Call listeners as necessary
        if (mKeyPreImeListener != null) {
            // The listener is only notified and cannot consume the key. super still decides the
            // return value.
            mKeyPreImeListener.onKeyPreIme(keyCode, event);
        }

        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * If displayed text is ellipsized, then we won't be able to get the correct unellipsized value
     * from getText(), so we need to refer to our working version.
     * @return The value actually stored in the text field
     */
    public String getTextActual() {
        // mTextActual is only updated by the listeners added when ellipsizing is enabled; without
        // them the shown text is never ellipsized.
        return isFocused() || !mEllipsizeWhileInactive ? getText().toString() : mTextActual;
    }

    /**
     * Attempts to ellipsize text from {@link #mTextActual} if the field is no longer focused.
     */
    public void refreshText() {
        mRefreshing = true;
        // If this guy is focused, force its text to be the actual text so they are not stuck editing an ellipsized field
        if (isFocused()) {
            super.setText(mTextActual);
        } else {
            // Width excludes padding. Before layout getWidth() is 0, so the available width is not
            // positive.
            int availableWidth = getWidth() - getPaddingRight() - getPaddingLeft();
            super.setText(TextUtils.ellipsize(mTextActual, getPaint(), availableWidth, TextUtils.TruncateAt.END));
        }
        mRefreshing = false;
    }

    public void setKeyPreImeListener(KeyPreImeListener keyPreImeListener) {
        mKeyPreImeListener = keyPreImeListener;
    }

    public interface KeyPreImeListener {
        public void onKeyPreIme (int keyCode, KeyEvent event);
    }
}
