/*
 * Shows text cut to a set number of characters followed by a clickable expand label. Tapping the
 * label toggles between that trimmed form and the full text, which ends with a collapse label.
 * Every setText call stores the full text, rebuilds the trimmed copy and renders the current form.
 * The clickable span flips the trim flag and re-renders from the stored copies without rebuilding
 * them. The link movement method is set on each setText so the label spans receive taps.
 */
package com.sydato.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.util.ColorUtil;

public class ExpandableTextView extends TextView {

    private static final int DEFAULT_TRIM_LENGTH = 95;
    private CharSequence originalText;
    private CharSequence trimmedText;
    private TextView.BufferType bufferType;
    /**
     * True while the trimmed form is shown, so the view starts collapsed.
     */
    private boolean trim = true;
    private int trimLength;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attr) {
        super(context, attr);

        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.ExpandableTextView);
        this.trimLength = typedArray.getInt(R.styleable.ExpandableTextView_trimLength, DEFAULT_TRIM_LENGTH);
        typedArray.recycle();

        // TextView's constructor set the layout's text while trimLength was still 0, and setting
        // the link movement there stored the shown text as originalText, so it is set again.
        TypedArray layoutText = context.obtainStyledAttributes(attr, new int[]{android.R.attr.text});
        if (layoutText.hasValue(0)) {
            setText(layoutText.getText(0));
        }
        layoutText.recycle();
    }

    private void setText() {
        // Calls the superclass directly so that the displayed copy does not pass through the
        // override and overwrite originalText.
        super.setText(getDisplayableText(), bufferType);
    }

    private CharSequence getDisplayableText() {
        return trim ? trimmedText : getOriginalTextWithSpan(originalText);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        originalText = text;
        trimmedText = getTrimmedText();
        bufferType = type;
        setText();
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private CharSequence getTrimmedText() {
        CharSequence trimmedText = originalText;
        // Text no longer than trimLength is shown unchanged with no label, so there is nothing to
        // toggle.
        if (originalText != null && originalText.length() > trimLength) {
            SpannableStringBuilder builder = new SpannableStringBuilder(originalText, 0, trimLength);
            builder.append(" ").append(getContext().getString(R.string.ELLIPSIZE_EXPAND));
            // The span covers the space and the label. For example, with trimLength 95 and a
            // 4-character label it runs from 95 to 100, which leaves the trailing space
            // unclickable.
            builder.setSpan(getClickableSpan(getContext()), trimLength, trimLength + 1 + getContext().getString(R.string.ELLIPSIZE_EXPAND).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(" ");
            trimmedText = builder;
        }
        return trimmedText;
    }

    private CharSequence getOriginalTextWithSpan(CharSequence spanText) {
        // The collapse label is added only while expanded, and only for text longer than
        // trimLength.
        if (spanText != null && spanText.length() > trimLength && !trim) {
            SpannableStringBuilder builder = new SpannableStringBuilder().append(spanText);
            builder.append(" ").append(getContext().getString(R.string.ELLIPSIZE_COLLAPSE));
            builder.setSpan(getClickableSpan(getContext()), spanText.length(), spanText.length() + 1 + getContext().getString(R.string.ELLIPSIZE_COLLAPSE).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(" ");
            spanText = builder;
        }
        return spanText;
    }

    private ClickableSpan getClickableSpan(final Context context) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Toggling re-renders from the stored trimmed and full copies, so nothing is
                // recomputed on a tap.
                ExpandableTextView.this.trim = !ExpandableTextView.this.trim;
                setText();
                requestFocusFromTouch();
            }
            @Override
            public void updateDrawState(TextPaint drawState) {
                super.updateDrawState(drawState);
                drawState.setUnderlineText(false);
                drawState.setFakeBoldText(true);
                // The label is drawn bold and without underline, in the card icon colour at 0.8
                // alpha.
                drawState.setColor(ColorUtil.adjustAlpha(context.getResources().getColor(R.color.card_icon_primary), 0.8f));
            }
        };
    }

    public CharSequence getOriginalText() {
        return originalText;
    }

    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        // The trimmed copy is rebuilt because it depends on trimLength. The current expanded or
        // collapsed state is kept.
        trimmedText = getTrimmedText();
        setText();
    }

    public int getTrimLength() {
        return trimLength;
    }
}
