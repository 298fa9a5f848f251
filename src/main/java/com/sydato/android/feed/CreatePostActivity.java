package com.sydato.android.feed;

import android.os.Bundle;

import com.sydato.android.app.activity.photos.AddPhotoActivity;

/**
 * The photo screen for a post: its caption starts as the caller's extra "captionText".
 */
public class CreatePostActivity extends AddPhotoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCaption.setText(getIntent().getStringExtra("captionText"));
    }
}
