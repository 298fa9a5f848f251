/*
 * Makes sure the shared guide exists, builds a PhotoUploader for the album_id setting and wires
 * two buttons. Post photo queues a "PhotoUpload" tracking event and asks the uploader to start a
 * pick. The pick's result comes back through onActivityResult, which hands it to that same
 * uploader together with the caption typed at that moment. The time button opens a picker starting
 * at 12:00 and writes the chosen time on itself.
 */
package com.sydato.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.activity.photos.PhotoUploader;
import com.sydato.android.component.CompatTimePickerDialog2;
import com.sydato.android.component.ComponentButton;
import com.sydato.android.component.ComponentEditText;
import com.sydato.android.rest.model.Guide;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;

/**
 * The start screen: adds a photo to the album, posts a captioned photo, and shows the controls.
 */
public class MainActivity extends AppCompatActivity {

    private PhotoUploader mPhotoUploader;
    private ComponentEditText mCaption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first activity to run sets the guide; later ones keep it. AddPhotoActivity
        // sends its product identifier with each upload, or "" when it is unset.
        if (GlobalsUtil.GUIDE == null) {
            GlobalsUtil.GUIDE = new Guide(getString(R.string.guide_product_identifier));
        }
        setContentView(R.layout.activity_main);
        mPhotoUploader = new PhotoUploader(getResources().getInteger(R.integer.album_id));
        mCaption = findViewById(R.id.caption);

        findViewById(R.id.post_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTrackerUtil.queueTrackingEvent("PhotoUpload");
                mPhotoUploader.uploadPhoto(MainActivity.this);
            }
        });

        final ComponentButton pickTime = findViewById(R.id.pick_time);
        pickTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CompatTimePickerDialog2(MainActivity.this, new CompatTimePickerDialog2.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hour, int minute) {
                        // Both fields are zero-padded to two digits, so 9 and 5 show as "09:05".
                        pickTime.setText(String.format("%02d:%02d", hour, minute));
                    }
                }, 12, 0, true).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is passed on, and the uploader decides whether
        // it is its own; MainActivityTest shows that a foreign code returns false and starts
        // nothing.
        mPhotoUploader.handleActivityResult(requestCode, resultCode, data, this, mCaption.getTextActual(), null);
    }
}
