package com.sydato.android.core.messaging;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Sends a message to the app's own screens as a broadcast that stays inside this app.
 */
public class BroadcastMessageManager {

    public static final String ACTION_MESSAGE = "com.sydato.android.MESSAGE";
    public static final String EXTRA_MESSAGE = "message";

    private Context mContext;

    public BroadcastMessageManager(Context ctx) {
        mContext = ctx;
    }

    public void sendMessage(String message) {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(ACTION_MESSAGE).putExtra(EXTRA_MESSAGE, message));
    }
}
