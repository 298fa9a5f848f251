/*
 * Runs a photo upload off the main thread and shows its progress and result in a status-bar
 * notification. A task is built either from explicit values or from a Bundle written by
 * createBundle, so a failed upload can be rebuilt from the same extras and retried. doInBackground
 * hands the session data, product identifier, album id, image file part and caption to RestClient,
 * while progressListener keeps updating the shared notification builder under notificationId.
 * PhotoUploadCallback then either cancels the notification and announces success, or turns the
 * same notification into a tappable retry that broadcasts the saved bundle, and it posts a
 * PhotoEvent in both cases.
 */
package com.sydato.android.app.activity.photos;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.sydato.android.R;
import com.sydato.android.controller.PushMessage;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.messaging.event.PhotoEvent;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.PhotoApi;
import com.sydato.android.rest.request.FileRequestBodyWithProgress;

import de.greenrobot.event.EventBus;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

public class PhotoUploadTask extends AsyncTask<Void, Void, Void> {

    /**
     * Bundle keys shared by createBundle and the Bundle constructor; both sides must use the same
     * key for each value, or a rebuilt task would lose that value.
     */
    public static final String CAPTION = "caption";
    public static final String PROD_IDENT = "prodIdent";
    public static final String ALBUM_ID = "albumId";
    public static final String FILE_PATH = "filePath";
    public static final String NOTIF_ID = "notificationId";
    public static final String NOTIF_BITMAP = "notifBitmap";

    private Context context;
    private String caption;
    private String prodIdent;
    private String albumId;
    private File imageFileToUpload;
    private NotificationManager notifManager;
    private NotificationCompat.Builder notifBuilder;
    private int notificationId;
    private Bitmap notifBitmap;

    /**
     * The caller supplies an already configured notification builder; only the NotificationManager
     * is looked up here.
     */
    public PhotoUploadTask(Context ctx, String prodIdent, String albumId, String caption, File imageFile, NotificationCompat.Builder notifBuilder, int notificationId, Bitmap notifBitmap) {
        this.context = ctx;
        this.prodIdent = prodIdent;
        this.albumId = albumId;
        this.caption = caption;
        this.imageFileToUpload = imageFile;
        this.notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notifBuilder = notifBuilder;
        this.notificationId = notificationId;
        this.notifBitmap = notifBitmap;
    }

    /**
     * Rebuilds a task from a Bundle written by createBundle. When NOTIF_ID is absent, a fresh id
     * from PushMessage.getNextNotificationId() is used. That default is evaluated on every call,
     * even when the key exists. FILE_PATH must be present, because new File(null) throws
     * NullPointerException.
     */
    public PhotoUploadTask(Context context, Bundle bundle) {
        this.context = context;
        this.caption = bundle.getString(CAPTION);
        this.prodIdent = bundle.getString(PROD_IDENT);
        this.albumId = bundle.getString(ALBUM_ID);
        this.imageFileToUpload = new File(bundle.getString(FILE_PATH));
        this.notificationId = bundle.getInt(NOTIF_ID, PushMessage.getNextNotificationId());
        this.notifManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notifBitmap = bundle.getParcelable(NOTIF_BITMAP);
        // The notification is ongoing, so it can't be swiped away while uploading. The caption is
        // shown in expanded form and the saved bitmap is the large icon.
        this.notifBuilder = new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.ic_stat_image_photo)
            .setColor(context.getResources().getColor(R.color.navbar_icon_primary))
            .setTicker(context.getString(R.string.UPLOADING_PHOTO))
            .setContentTitle(context.getString(R.string.UPLOADING_PHOTO))
            .setContentText(caption)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(caption))
            .setOngoing(true)
            .setLargeIcon(notifBitmap);
    }

    /**
     * Each progress report rewrites the title and sets a determinate bar out of 100, re-posting
     * under the same notificationId so the notification is replaced rather than duplicated. For
     * example, 42 gives the title "<UPLOADING_PHOTO> 42%" and a bar at 42/100.
     */
    FileRequestBodyWithProgress.UploadCallback progressListener = new FileRequestBodyWithProgress.UploadCallback() {

        @Override
        public void onProgressUpdate(int percentage) {
            notifBuilder.setContentTitle(context.getString(R.string.UPLOADING_PHOTO) + " " + percentage + "%");
            notifBuilder.setProgress(100, percentage, false);
            notifManager.notify(notificationId, notifBuilder.build());
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onError() {
        }

    };

    @Override
    protected Void doInBackground(Void... params) {

        // The callback gets a createBundle() snapshot taken now, so the retry extras match this
        // upload's values.
        RestClient client = new RestClient(new PhotoUploadCallback(context, notifBuilder, notificationId, createBundle(), imageFileToUpload));
        // Null session data or product identifier is replaced with "" before the call; the album
        // id and caption go as text/plain parts, and the file streams through
        // FileRequestBodyWithProgress.
        String sessionData = SessionState.getInstance(context).getData();
        client.requestAsync(
                PhotoApi.class,
                "uploadPhoto",
                sessionData != null ? sessionData : "",
                prodIdent != null ? prodIdent : "",
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(albumId)),
                MultipartBody.Part.createFormData("imgFile",
                        (imageFileToUpload != null ? imageFileToUpload.getName() : ""),
                        new FileRequestBodyWithProgress(imageFileToUpload, "image/*", progressListener)),
                RequestBody.create(MediaType.parse("text/plain"), caption)
        );

        // The task itself yields nothing; the outcome reaches PhotoUploadCallback.
        return null;

    }

    /**
     * Writes every value the Bundle constructor reads, and is used as the retry extras.
     * imageFileToUpload must be non-null here because getAbsolutePath is called on it.
     */
    public Bundle createBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(CAPTION, caption);
        bundle.putString(PROD_IDENT, prodIdent);
        bundle.putString(ALBUM_ID, albumId);
        bundle.putString(FILE_PATH, imageFileToUpload.getAbsolutePath());
        bundle.putInt(NOTIF_ID, notificationId);
        bundle.putParcelable(NOTIF_BITMAP, notifBitmap);
        return bundle;
    }

    /**
     * Static, so it holds no reference to the task. Everything it needs is copied in through the
     * constructor.
     */
    private static class PhotoUploadCallback implements RestClient.RestCallback {

        private Context context;
        private NotificationCompat.Builder notifBuilder;
        private int notificationId;
        private Bundle backupBundle;
        private File imageFileToUpload;

        private PhotoUploadCallback(final Context context,
                                    final NotificationCompat.Builder notifBuilder,
                                    final int notificationId,
                                    final Bundle backupBundle,
                                    File imageFileToUpload) {
            // Keeps only the application context, so no shorter-lived context is retained after
            // the upload ends.
            this.context = context.getApplicationContext();
            this.notifBuilder = notifBuilder;
            this.notificationId = notificationId;
            this.backupBundle = backupBundle;
            this.imageFileToUpload = imageFileToUpload;
        }

        /**
         * Removes the progress notification, sends the "PHOTO" broadcast message, then posts a
         * success event carrying the uploaded file.
         */
        public void onSuccess(Response response) {
            NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifManager.cancel(notificationId);

            new BroadcastMessageManager(context).sendMessage("PHOTO");

            EventBus.getDefault().post(new PhotoEvent(imageFileToUpload, PhotoEvent.EventType.UPLOAD_SUCCESS));
        }

        /**
         * Both failure overloads ignore their argument and share one path.
         */
        public void onFailure(Response response) {
            onFailure();
        }

        public void onFailure(Throwable t) {
            onFailure();
        }

        private void onFailure() {
            // On failure, alter Notification to allow retries
            Intent retryIntent = new Intent("com.google.android.app.receiver.PhotoUploadRetryReceiver.RETRY");
            retryIntent.putExtras(backupBundle);
            // Using notificationId as the request code keeps each upload's PendingIntent distinct.
            // With flags 0, an existing PendingIntent with the same code and action is reused, so
            // sharing a code would leave the old extras attached.
            PendingIntent contentIntent = PendingIntent.getBroadcast(context, notificationId, retryIntent, 0);

            // setProgress(0, 0, false) removes the bar, and setOngoing(false) lets the user
            // dismiss the notification. Tapping it now fires the retry broadcast.
            notifBuilder
                    .setContentTitle(context.getString(R.string.UPLOAD_FAILED))
                    .setTicker(context.getString(R.string.UPLOAD_FAILED))
                    .setContentText(context.getString(R.string.FAILED_TAP))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.FAILED_TAP)))
                    .setContentIntent(contentIntent)
                    .setProgress(0, 0, false)
                    .setOngoing(false);

            NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifManager.notify(notificationId, notifBuilder.build());

            // Failure events carry a null file, unlike success events.
            EventBus.getDefault().post(new PhotoEvent(null, PhotoEvent.EventType.UPLOAD_FAILURE));
        }

    }

}
