/*
 * Draws a text button whose background comes from styled attributes: fill, border and ripple
 * colours, border width, corner radius and alpha. A left or right icon is drawn beside the centred
 * text instead of at the view's edge. The attribute constructor reads these values and applies
 * them through refreshBackground. The setters only store new values, so refreshBackground must be
 * called after them before the background changes. onDraw shifts the text to make room for the
 * icon, then paints the icon next to the measured text.
 */
package com.sydato.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.sydato.android.R;
import com.sydato.android.util.RippleUtil;

public class ComponentButton extends AppCompatTextView {
    private int mColor;
    private int mBorderColor;
    private int mRippleColor;
    private int mBorderWidth;
    private float mCornerRadius;
    private float mAlpha;
    private int mDrawablePaddingDefault;
    private int mDrawablePaddingLeft;
    private int mDrawablePaddingRight;
    private Drawable mLeftDrawable;
    private Drawable mRightDrawable;

    public ComponentButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ComponentButton);

        try {
            mColor = ta.getColor(R.styleable.ComponentButton_buttonColor,
                    getContext().getResources().getColor(R.color.button_primary_bgd));
            // The border defaults to the fill colour, so no border shows unless one is set.
            mBorderColor = ta.getColor(R.styleable.ComponentButton_borderColor, mColor);
            mRippleColor = ta.getColor(R.styleable.ComponentButton_rippleColor, Color.WHITE);
            // Converting 0 px always yields 0, so both drawable paddings default to zero.
            mDrawablePaddingDefault = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 0,
                    getResources().getDisplayMetrics());
            mDrawablePaddingLeft = ta.getDimensionPixelSize(R.styleable.ComponentButton_drawablePaddingLeft, mDrawablePaddingDefault);
            mDrawablePaddingRight = ta.getDimensionPixelSize(R.styleable.ComponentButton_drawablePaddingRight, mDrawablePaddingDefault);
            mBorderWidth = ta.getDimensionPixelSize(R.styleable.ComponentButton_borderWidth, 0);
            // The pixel size is kept as a float for the background helper.
            mCornerRadius = ta.getDimensionPixelSize(R.styleable.ComponentButton_cornerRadius, 0);
            mAlpha = ta.getFloat(R.styleable.ComponentButton_buttonAlpha, 1.0f);

            refreshBackground();
        } finally {
            ta.recycle();
        }

        TypedArray gravity = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.gravity});
        // Gravity comes from android:gravity and falls back to centred when that attribute is not
        // given.
        setGravity(gravity.getInt(0, Gravity.CENTER));
        gravity.recycle();
    }

    /**
     * This constructor reads no attributes and does not call refreshBackground, so every field
     * keeps its Java default until a setter assigns it.
     */
    public ComponentButton(Context context) {
        super(context);
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    public void setRippleColor(int color) {
        mRippleColor = color;
    }

    public void setButtonAlpha(float alpha) {
        mAlpha = alpha;
    }

    public void refreshBackground() {
        RippleUtil.setBackgroundCompat(this, mColor, mBorderColor, mRippleColor, mCornerRadius, mBorderWidth, mAlpha);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        if (mLeftDrawable != null) {
            int width = mLeftDrawable.getIntrinsicWidth();
            // Shifting the text right by half the icon width plus the padding keeps the text and
            // icon centred as a pair.
            canvas.translate((width/2) + mDrawablePaddingLeft, 0);
        }

        if (mRightDrawable != null) {
            int width = mRightDrawable.getIntrinsicWidth();
            canvas.translate(-(width/2) - mDrawablePaddingRight, 0);
        }

        super.onDraw(canvas);

        canvas.restore();

        int textWidth = (int) getPaint().measureText(getText().toString());

        if (mLeftDrawable != null) {
            canvas.save();
            // Worked example: with a view 200 px wide, text 60 px wide and a 24 px left icon, the
            // icon is drawn at x = 100 - 30 - 24 = 46. It is centred vertically by (height - icon
            // height) / 2 using integer division.
            canvas.translate((getWidth() / 2) - (textWidth / 2) - mLeftDrawable.getIntrinsicWidth(),
                    (getHeight() - mLeftDrawable.getIntrinsicHeight()) / 2);
            mLeftDrawable.draw(canvas);
            canvas.restore();
        }

        if (mRightDrawable != null) {
            // The right icon starts at the text's right edge plus the right padding. This
            // translate is left unrestored because nothing is drawn after it.
            canvas.translate((getWidth() / 2) + (textWidth / 2) + mDrawablePaddingRight,
                    (getHeight() - mRightDrawable.getIntrinsicHeight()) / 2);
            mRightDrawable.draw(canvas);
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // When both a left and a right drawable are given, only the left one is kept, and top and
        // bottom are ignored. Stored drawables are not cleared by later calls. Only when both
        // sides are null does the standard compound-drawable handling run.
        if (left != null || right != null) {
            if (left != null) {
                left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
                mLeftDrawable = left;
            } else if (right != null) {
                right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
                mRightDrawable = right;
            }
        } else {
            super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }
}
