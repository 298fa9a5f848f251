/*
 * Lets a screen either pick a photo from the gallery or capture one with a camera app, then routes
 * the result onward. uploadPhoto creates a temporary output file and opens a chooser that offers
 * gallery picking plus one direct intent per installed camera app, each told to write to that
 * file. The caller must pass its onActivityResult arguments to handleActivityResult on the same
 * instance, because the mOutFile saved at launch is needed to find a camera photo. Fragment
 * results open AddPhotoActivity. Activity results finish that activity and open CreatePostActivity
 * in a new task. Both carry the image URI and album id as strings.
 */
package com.sydato.android.app.activity.photos;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.sydato.android.app.activity.ChooserActivity;
import com.sydato.android.feed.CreatePostActivity;
import com.sydato.android.util.AnalyticsTrackerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoUploader {

    private static final String KEY_SESSION_TAG = "sessionTagId";
    private static final String KEY_ALBUM = "album";
    private static final String KEY_URI = "uri";
    private static final String CAPTION_TEXT = "captionText";

    public final static int PHOTO_UPLOAD_REQUEST_CODE = 12;

    /**
     * Album id, sent on as a string extra.
     */
    private long mAlbumId;
    /**
     * Set on every launch and read back in getImageUri; a different instance would have none.
     */
    private Uri mOutFile;

    public PhotoUploader(long albumId) {
        mAlbumId = albumId;
    }

    /**
     * Start a photo upload from a fragment
     * @param fragment Fragment containing photo upload button
     * @return true if successful
     */
    public boolean uploadPhoto(Fragment fragment) {
        // The result is delivered to the fragment. The method always returns true; a failure to
        // create the temp file surfaces as a RuntimeException instead.
        FragmentActivity activity = fragment.getActivity();
        mOutFile = getOutFileUri(activity);

        Intent chooser = getChooserIntent(activity, mOutFile);

        fragment.startActivityForResult(chooser, PHOTO_UPLOAD_REQUEST_CODE);

        return true;
    }

    /**
     * Start a photo upload from an activity
     * @param activity Activity containing photo upload button
     * @return true if successful
     */
    public boolean uploadPhoto(Activity activity) {
        mOutFile = getOutFileUri(activity);

        Intent chooser = getChooserIntent(activity, mOutFile);

        activity.startActivityForResult(chooser, PHOTO_UPLOAD_REQUEST_CODE);

        return true;
    }


    /**
     * Returns true for PHOTO_UPLOAD_REQUEST_CODE even when the user cancelled, and false
     * otherwise, so the caller can handle its own request codes.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data, Fragment fragment) {
        return handlePhotoReceived(requestCode, resultCode, data, fragment);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, String srcName, Long sessionTagId) {
        return handlePhotoReceivedForActivity(requestCode, resultCode, data, activity, srcName, sessionTagId);
    }

    // statics

    private static Intent getChooserIntent(Context ctx, Uri outFile) {
        List<Intent> intents = getCameraIntents(ctx, outFile);
        Intent gallery = getGalleryIntent();

        Intent chooser = ChooserActivity.createChooser(ctx, gallery, "");

        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));

        return chooser;
    }

    /**
     * Makes one explicit copy of the capture intent for each activity that answers it, so each
     * camera app is its own chooser entry. EXTRA_OUTPUT names where to write the full image. The
     * list is empty when no camera app is installed.
     */
    private static List<Intent> getCameraIntents(Context ctx, Uri outFile) {
        List<Intent> intents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = ctx.getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outFile);
            intents.add(intent);
        }

        return intents;
    }

    private static Intent getGalleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        return intent;
    }

    /**
     * Prefers the external cache and falls back to the internal cache when getExternalCacheDir
     * returns null. The file is named "gb_<random>.tmp". IOException is rethrown unchecked so the
     * uploadPhoto methods need not declare it.
     */
    private static Uri getOutFileUri(Context ctx) {
        try {
            // Temporary file for the camera app to write the photo to
            File externalCacheDir = ctx.getExternalCacheDir();
            File outFile = File.createTempFile("gb_", ".tmp",
                    externalCacheDir != null ? externalCacheDir : ctx.getCacheDir());
            return Uri.fromFile(outFile);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean isCameraResult(Intent data) {
        // A missing result intent or missing data URI is taken as a camera result, since the photo
        // was written to mOutFile rather than returned.
        return data == null || data.getData() == null || data.getData().equals(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    // result handling

    private boolean handlePhotoReceived(int requestCode, int resultCode, Intent data, Fragment fragment) {

        // A cancel discards the queued "PhotoUpload" analytics event whatever the request code.
        if (resultCode == Activity.RESULT_CANCELED) {
            AnalyticsTrackerUtil.dequeueTrackingEvent("PhotoUpload");
        }

        switch (requestCode) {
            case PHOTO_UPLOAD_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    uploadPhoto(data, fragment);
                }
                return true;
        }

        return false;
    }

    private boolean handlePhotoReceivedForActivity(int requestCode, int resultCode, Intent data, Activity activity, String srcName, Long sessionTagId) {

        if (resultCode == Activity.RESULT_CANCELED) {
            AnalyticsTrackerUtil.dequeueTrackingEvent("PhotoUpload");
        }

        switch (requestCode) {
            case PHOTO_UPLOAD_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Nothing starts when no URI can be found, for example after a camera result
                    // on an instance whose mOutFile was never set.
                    String imageUri = getImageUri(data);

                    if (!TextUtils.isEmpty(imageUri) && activity != null) {
                        startPhotoPostActivity(imageUri, activity, srcName, sessionTagId);
                    }
                }
                return true;
        }

        return false;
    }

    private void uploadPhoto(Intent data, Fragment fragment) {
        String imageUri = getImageUri(data);

        if (!TextUtils.isEmpty(imageUri) && fragment != null && fragment.getActivity() != null) {
            startAddPhotoActivity(imageUri, fragment.getActivity());
        }
    }

    private String getImageUri(Intent data) {
        // A camera result with a null intent yields mOutFile as a "file:" URI string. A gallery
        // result yields the returned data URI's string. If neither applies, it returns null.
        String imageUri = null;
        //Check if the result is the output file (the camera app decided to use ours),
        //otherwise it will return data intent with image data in it.
        if (isCameraResult(data) && mOutFile != null) {
            imageUri = mOutFile.toString();
        } else if (data != null && data.getData() != null) {
            imageUri = data.getData().toString();
        }

        return imageUri;
    }

    // intent starting

    private void startPhotoPostActivity(String imageUri, Activity activity, String srcName, Long sessionTagId) {
        // Starts from the application context with FLAG_ACTIVITY_NEW_TASK because the activity is
        // finished first, and a non-Activity context needs that flag to start an activity.
        Context appCtx = activity.getApplicationContext();

        Intent intent = new Intent(appCtx, CreatePostActivity.class);
        intent.putExtra(KEY_URI, imageUri);
        intent.putExtra(KEY_ALBUM, String.valueOf(mAlbumId));

        // The caption extra is added only when non-empty, and the session tag only when it is
        // positive.
        if (!TextUtils.isEmpty(srcName)) {
            intent.putExtra(CAPTION_TEXT, srcName);
        }

        if (sessionTagId != null && sessionTagId > 0) {
            intent.putExtra(KEY_SESSION_TAG, String.valueOf(sessionTagId));
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.finish();
        appCtx.startActivity(intent);
    }

    private void startAddPhotoActivity(String imageUri, Activity activity) {
        // Started from the activity itself, so AddPhotoActivity joins the current task.
        Intent intent = new Intent(activity, AddPhotoActivity.class);
        intent.putExtra(KEY_URI, imageUri);
        intent.putExtra(KEY_ALBUM, String.valueOf(mAlbumId));
        activity.startActivity(intent);
    }

}
