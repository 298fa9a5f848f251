package com.sydato.android.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;

public class RippleUtil {

    /**
     * Gives view a background filled with color, with a border and rounded corners, at alpha. It
     * shows rippleColor when pressed: as a ripple from Lollipop on, as a plain pressed fill before.
     */
    public static void setBackgroundCompat(View view, int color, int borderColor, int rippleColor, float cornerRadius, int borderWidth, float alpha) {
        GradientDrawable shape = createShape(color, borderColor, cornerRadius, borderWidth, alpha);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setBackground(view, new RippleDrawable(ColorStateList.valueOf(rippleColor), shape, null));
        } else {
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed}, createShape(rippleColor, borderColor, cornerRadius, borderWidth, alpha));
            states.addState(new int[]{}, shape);
            ViewCompat.setBackground(view, states);
        }
    }

    private static GradientDrawable createShape(int color, int borderColor, float cornerRadius, int borderWidth, float alpha) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setStroke(borderWidth, borderColor);
        shape.setCornerRadius(cornerRadius);
        shape.setAlpha(Math.round(alpha * 255));
        return shape;
    }
}
