/*
 * Builds MainActivity fresh before each test and drives the custom controls that its layout
 * inflates: the time picker dialog, the styled button, the ellipsizing edit text, the spinner and
 * the expandable text. Each test finds a control by id, acts on it as a user would, and idles the
 * main looper before asserting on its state wherever the control posts work.
 */
package com.sydato.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TimePicker;

import com.sydato.android.R;
import com.sydato.android.app.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each control as the start screen inflates it from its layout.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void timePickerReportsOnceOnOkAndCancelsOnCancel() {
        ComponentButton pickTime = activity.findViewById(R.id.pick_time);
        pickTime.performClick();
        // The button click shows this dialog, so the latest dialog shadow is the one it opened.
        CompatTimePickerDialog2 dialog = (CompatTimePickerDialog2) ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        picker.setHour(9);
        picker.setMinute(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking 9 and 5 shows "09:05", so hours and minutes are padded to two digits.
        assertEquals("09:05", pickTime.getText().toString());
        assertFalse(dialog.isShowing());

        final List<Integer> reported = new ArrayList<>();
        final boolean[] cancelled = {false};
        // Built directly with 7:30. The listener records minutes since midnight, so an untouched
        // OK should report 7 * 60 + 30 = 450.
        CompatTimePickerDialog2 second = new CompatTimePickerDialog2(activity, new CompatTimePickerDialog2.OnTimeSetListener() {
            @Override
            public void onTimeSet(int hour, int minute) {
                reported.add(hour * 60 + minute);
            }
        }, 7, 30, true);
        second.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                cancelled[0] = true;
            }
        });
        second.show();
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK reports the initial time exactly once.
        assertEquals(Arrays.asList(7 * 60 + 30), reported);

        second.show();
        // Cancel calls the cancel listener and reports no time, so reported keeps its single
        // entry.
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
        assertEquals(1, reported.size());
    }

    @Test
    public void buttonReadsBorderWidthAndCornerRadiusAtTheirIndices() {
        View button = activity.findViewById(R.id.post_photo);
        // The background is a RippleDrawable whose layer 0 is the GradientDrawable holding the
        // border and corners.
        GradientDrawable shape = (GradientDrawable) ((RippleDrawable) button.getBackground()).getDrawable(0);
        float density = activity.getResources().getDisplayMetrics().density;
        // A 2dp border rounded to pixels; at density 1.5 that is 3 px, and the corners are 24dp,
        // 36 px.
        assertEquals(Math.round(2 * density), shadowOf(shape).getStrokeWidth());
        assertEquals(24 * density, shape.getCornerRadius(), 0.01f);
        assertEquals(0xFFFFFFFF, shadowOf(shape).getLastSetColor());
    }

    @Test
    public void editTextEllipsizesWhileUnfocusedAndKeepsTheFullValue() {
        ComponentEditText caption = activity.findViewById(R.id.caption);
        // Fifty nulls, each replaced by a 16-char phrase, give an 800-char string.
        String text = new String(new char[50]).replace("\0", "A long caption. ");
        caption.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(caption.isFocused());
        // While unfocused, the shown text is cut short, but getTextActual still returns all 800
        // chars.
        assertTrue(caption.getText().length() < text.length());
        assertEquals(text, caption.getTextActual());

        caption.setText("Set again");
        shadowOf(Looper.getMainLooper()).idle();
        // A later setText replaces the kept value.
        assertEquals("Set again", caption.getTextActual());

        // Created in code with no attributes; getTextActual returns exactly the text that was set.
        ComponentEditText plain = new ComponentEditText(activity, null);
        plain.setText("Not ellipsized");
        assertEquals("Not ellipsized", plain.getTextActual());
    }

    @Test
    public void spinnerTakesChoicesAndCallsItsListenerOnEverySelection() {
        ComponentSpinner spinner = activity.findViewById(R.id.photo_size);
        // The layout gives three choices, the first labelled Small.
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Small", spinner.getAdapter().getItem(0).toString());

        final List<Integer> selections = new ArrayList<>();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selections.add(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        }, true);
        spinner.setSelection(0);
        spinner.setSelection(0);
        assertEquals(Arrays.asList(0, 0), selections);
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, spinner.getSelectedItemPosition());
        assertEquals(2, (int) selections.get(selections.size() - 1));

        // Choices can also come from a list given to the constructor.
        ComponentSpinner fromList = new ComponentSpinner(activity, ComponentSpinner.SpinnerMode.DROPDOWN, Arrays.asList("a", "b"));
        assertEquals("b", fromList.getAdapter().getItem(1));
    }

    @Test
    public void expandableTextFromTheLayoutExpandsAndCollapses() {
        ExpandableTextView description = activity.findViewById(R.id.description);
        String whole = activity.getString(R.string.description);
        // Collapsed, the text shows its first 60 chars followed by the " more " link.
        assertEquals(whole.substring(0, 60) + " more ", description.getText().toString());

        clickLink(description);
        // Clicking the link shows the whole text with " less "; clicking again returns to the
        // 60-char form.
        assertEquals(whole + " less ", description.getText().toString());
        clickLink(description);
        assertEquals(whole.substring(0, 60) + " more ", description.getText().toString());
    }

    private static void clickLink(ExpandableTextView view) {
        Spanned text = (Spanned) view.getText();
        // Clicks the first ClickableSpan, the more or less link; if the text has no span, the
        // index throws.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
    }
}
