package com.sydato.android.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.activity.photos.PhotoUploadTask;

/**
 * Runs a failed upload again when its notification is tapped; the intent carries the task's bundle.
 */
public class PhotoUploadRetryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new PhotoUploadTask(context.getApplicationContext(), intent.getExtras()).execute();
    }
}
