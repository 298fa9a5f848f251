package com.sydato.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.sydato.android.R;

import java.util.List;

public class ComponentSpinner extends AppCompatSpinner {

    private int mChoicesResId;
    private boolean mFireListenerEvenIfUnchanged = false;

    public ComponentSpinner(Context context) {
        super(context);
    }

    public ComponentSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ComponentSpinner);

        try {
            // 0 means no choices resource was given, and no adapter is set here.
            mChoicesResId = ta.getResourceId(R.styleable.ComponentSpinner_choices, 0);

            if (mChoicesResId != 0) {
                //reset the dropdown values
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, mChoicesResId, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(R.layout.header_spinner_item_drop_down);
                setAdapter(adapter);
            }
        } finally {
            ta.recycle();
        }
    }

    public ComponentSpinner(Context context, SpinnerMode mode, List<String> items) {
        // ordinal() is passed as the spinner mode. DIALOG = 0 and DROPDOWN = 1 match
        // Spinner.MODE_DIALOG and MODE_DROPDOWN, so the enum order must not change.
        super(new ContextThemeWrapper(context, (mode == SpinnerMode.DIALOG) ? R.style.GuidebookWidget_Spinner_Dialog : R.style.GuidebookWidget_Spinner_DropDown), null, 0, mode.ordinal());
        setChoices(context, items);
    }

    public void setChoices(Context context, List<String> choices) {
        // Any failure while building the adapter is printed and swallowed, leaving the previous
        // adapter in place.
        try {
            setAdapter(new ArrayAdapter(context, R.layout.header_spinner_item_drop_down, choices));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the callback for when this spinner changes a value. You can optionally fire the callback each time this
     * Spinner is selected, regardless of whether the value changed. This is useful in cases where you tie the
     * selection of this spinner to something else that would either be disabled or receive a new value when this
     * spinner really doesn't have a value yet. In this way, you can attempt to change whatever dependency requires
     * data to fill out if this goes from null to non-empty.
     *
     * @param listener the selection callback
     * @param notifyListener whether to fire the callback for each selection
     */
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener, boolean notifyListener) {
        super.setOnItemSelectedListener(listener);
        mFireListenerEvenIfUnchanged = notifyListener;
    }

    @Override
    public void setSelection(int position) {
        // With the flag set and a listener present, selecting the current position calls the
        // listener directly, since the spinner only reports a changed selection.
        if (mFireListenerEvenIfUnchanged && getOnItemSelectedListener() != null && position == getSelectedItemPosition()) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        } else {
            super.setSelection(position);
        }
    }
    
    /**
     * Reuses the detach hook to close the spinner's popup while the view stays attached.
     */
    public void dismiss() {
    	onDetachedFromWindow();
    }
    
    public static enum SpinnerMode {
    	DIALOG,
    	DROPDOWN
    }
}
