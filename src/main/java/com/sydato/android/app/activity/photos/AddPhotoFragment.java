/*
 * Inflates a single clickable view for the hosting screen. Each click queues a "PhotoUpload"
 * tracking event and hands the fragment itself to its PhotoUploader. Results delivered to the
 * fragment go back to that same uploader.
 */
package com.sydato.android.app.activity.photos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.util.AnalyticsTrackerUtil;

/**
 * An "Add photo" button that adds a picked photo to the album of the album_id setting.
 */
public class AddPhotoFragment extends Fragment {

    private PhotoUploader mPhotoUploader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new uploader replaces the old one each time the view is created again.
        mPhotoUploader = new PhotoUploader(getResources().getInteger(R.integer.album_id));
        View button = inflater.inflate(R.layout.fragment_add_photo, container, false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTrackerUtil.queueTrackingEvent("PhotoUpload");
                mPhotoUploader.uploadPhoto(AddPhotoFragment.this);
            }
        });
        return button;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This uses the four-argument overload, so unlike MainActivity no caption goes with the
        // result.
        mPhotoUploader.handleActivityResult(requestCode, resultCode, data, this);
    }
}
