/*
 * Shows a time picker in an alert dialog and reports the chosen hour and minute through its own
 * listener interface when OK is pressed. The constructor inflates the picker layout, presets the
 * time and installs the OK and Cancel buttons through the overridden setButton. As a result, every
 * button press runs this class's onClick before any other listener. On API 23 and later the
 * picker's getHour/setHour methods are used; on earlier versions the older current-hour and
 * current-minute methods are used.
 */
package com.sydato.android.component;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import com.sydato.android.R;

public class CompatTimePickerDialog2 extends AlertDialog implements DialogInterface.OnClickListener {

    private TimePicker timePicker;
    private OnTimeSetListener callback;

    public CompatTimePickerDialog2(Context context, OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourView) {
        super(context);
        
        View view = LayoutInflater.from(getContext()).inflate(R.layout.time_picker_dialog, null);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        timePicker = view.findViewById(R.id.timePicker);

        if (isAtLeastM()) {
            timePicker.setHour(hourOfDay);
            timePicker.setMinute(minute);
        } else {
            timePicker.setCurrentHour(hourOfDay);
            timePicker.setCurrentMinute(minute);
        }

        timePicker.setIs24HourView(is24HourView);

        this.callback = callback;

        setView(view);
        setButton(BUTTON_POSITIVE, context.getResources().getString(R.string.OK), this);
        setButton(BUTTON_NEGATIVE, context.getResources().getString(R.string.CANCEL), this);
        // Sizes the window to wrap its content instead of using the dialog's default width.
        getWindow().setLayout(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void setButton(final int whichButton, final CharSequence text, final DialogInterface.OnClickListener listener) {
		// Each button's listener is wrapped so this dialog's onClick always runs first. A listener
		// that is this dialog, or null, is not called a second time.
		super.setButton(whichButton, text, new DialogInterface.OnClickListener() {
        	@Override
			public void onClick(DialogInterface dialog, int which) {
        		CompatTimePickerDialog2.this.onClick(dialog, which);
        		if (listener != CompatTimePickerDialog2.this && listener != null) {
        			listener.onClick(dialog, which);
        		}
			}
		});
	}

    private static boolean isAtLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only OK reports a time and then dismisses. Cancel calls cancel, so no time is reported,
        // and any other button id does nothing.
        if (which == BUTTON_POSITIVE) {
            if (isAtLeastM()) {
                callback.onTimeSet(timePicker.getHour(), timePicker.getMinute());
            } else {
                callback.onTimeSet(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            }

            dialog.dismiss();
        } else if (which == BUTTON_NEGATIVE) {
            dialog.cancel();
        }
    }

    public interface OnTimeSetListener {
        void onTimeSet(int hour, int minute);
    }
}
