/*
 * Keeps one string under "data" in the private "session" preferences file. A user counts as signed
 * in whenever that string is present. A single instance is cached and reused as long as callers
 * share the same application context.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in session, kept in SharedPreferences. Sign-in stores it with setData.
 */
public class SessionState {

    private static final String PREFS_NAME = "session";
    private static final String KEY_DATA = "data";

    private static SessionState sInstance;

    private final Context mAppContext;
    private final SharedPreferences mPrefs;

    private SessionState(Context appContext) {
        mAppContext = appContext;
        mPrefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application.
     */
    public static synchronized SessionState getInstance(Context ctx) {
        // A call carrying a different application context, such as a fresh one in a new test run,
        // replaces the cached instance instead of using preferences tied to the old context.
        if (sInstance == null || sInstance.mAppContext != ctx.getApplicationContext()) {
            sInstance = new SessionState(ctx.getApplicationContext());
        }
        return sInstance;
    }

    public String getData() {
        return mPrefs.getString(KEY_DATA, null);
    }

    public void setData(String data) {
        // apply() updates the in-memory preferences at once and writes to disk later, so getData
        // sees the new value straight away. Passing null removes the key, which signs the user
        // out.
        mPrefs.edit().putString(KEY_DATA, data).apply();
    }

    public boolean isUserLoggedIn() {
        return getData() != null;
    }
}
