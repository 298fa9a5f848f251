/*
 * Runs a photo upload end to end under Robolectric and checks each outcome it can observe. A local
 * MockWebServer receives the app's requests. The add-photo screen is filled in and submitted.
 * Results are read from three places: PhotoEvents posted on the default EventBus and queued in
 * Events, message extras of local broadcasts collected in messages, and notifications held by the
 * shadow NotificationManager. setUp starts the server, points RestClient at it, sets the guide,
 * registers both listeners and writes the image before each test; tearDown undoes the registration
 * and stops the server.
 */
package com.sydato.android.app.activity.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sydato.android.R;
import com.sydato.android.component.ComponentEditText;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.messaging.event.PhotoEvent;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.model.Guide;
import com.sydato.android.rest.request.FileRequestBodyWithProgress;
import com.sydato.android.util.GlobalsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTaskTest {

    /** Public, as EventBus calls onEvent by reflection. */
    public static class Events {
        /**
         * A blocking queue, so nextEvent can wait with a timeout for an event that may be posted
         * from another thread.
         */
        final LinkedBlockingQueue<PhotoEvent> received = new LinkedBlockingQueue<>();

        public void onEvent(PhotoEvent event) {
            received.add(event);
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final Events events = new Events();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the EXTRA_MESSAGE of every ACTION_MESSAGE local broadcast seen during the test; the
     * success test expects exactly one entry and the failure test none.
     */
    private final List<String> messages = new ArrayList<>();
    private File image;
    /**
     * Filled with seeded random bytes in setUp, so a test can search the request body for the
     * exact image content.
     */
    private byte[] imageBytes = new byte[20000];

    @Before
    public void setUp() throws IOException {
        server.start();
        // Every request the app builds goes to this server's root URL, so enqueued responses
        // decide the outcome.
        RestClient.sBaseUrl = server.url("/").toString();
        // Supplies the value expected as the guide query parameter, /photos?guide=demo.
        GlobalsUtil.GUIDE = new Guide("demo");
        EventBus.getDefault().register(events);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(intent.getStringExtra(BroadcastMessageManager.EXTRA_MESSAGE));
            }
        }, new IntentFilter(BroadcastMessageManager.ACTION_MESSAGE));
        // Seed 1 gives the same 20000 bytes on each run.
        new Random(1).nextBytes(imageBytes);
        image = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(imageBytes);
        }
    }

    @After
    public void tearDown() throws IOException {
        // The default EventBus outlives the test, so without this an old Events would keep
        // receiving later tests' events.
        EventBus.getDefault().unregister(events);
        server.shutdown();
    }

    /**
     * Opens AddPhotoActivity on the cached image with album "4", types the caption and presses
     * upload. It asserts the screen finishes, so the upload's result is only observed afterwards
     * through events, requests and notifications.
     */
    private void uploadFromTheAddPhotoScreen(String caption) {
        Intent intent = new Intent(app, AddPhotoActivity.class).putExtra("uri", Uri.fromFile(image).toString()).putExtra("album", "4");
        AddPhotoActivity activity = Robolectric.buildActivity(AddPhotoActivity.class, intent).setup().get();
        ((ComponentEditText) activity.findViewById(R.id.caption)).setText(caption);
        activity.findViewById(R.id.upload).performClick();
        assertTrue(activity.isFinishing());
    }

    private PhotoEvent nextEvent() throws InterruptedException {
        // Returns null if nothing arrives within 10 seconds, which makes the following
        // getEventType call fail the test.
        PhotoEvent event = events.received.poll(10, TimeUnit.SECONDS);
        // Runs work queued on the main looper, such as notifications and broadcasts, before the
        // caller asserts on them.
        shadowOf(Looper.getMainLooper()).idle();
        return event;
    }

    @Test
    public void uploadSendsThePhotoAndReportsSuccess() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"id\":5}"));
        uploadFromTheAddPhotoScreen("Sunset");

        assertEquals(PhotoEvent.EventType.UPLOAD_SUCCESS, nextEvent().getEventType());
        RecordedRequest request = server.takeRequest();
        assertEquals("/photos?guide=demo", request.getPath());
        // ISO-8859-1 maps each byte to one char, so the binary image survives the conversion and
        // can be matched as a substring.
        String body = request.getBody().readString(StandardCharsets.ISO_8859_1);
        // The album part must have its name header, then any further header lines, then a blank
        // line and the value 4 followed by CRLF. (?s) lets .* span lines.
        assertTrue(body.matches("(?s).*name=\"album\"(\\r\\n[^\\r]+)*\r\n\r\n4\r\n.*"));
        assertTrue(body.matches("(?s).*name=\"caption\"(\\r\\n[^\\r]+)*\r\n\r\nSunset\r\n.*"));
        assertTrue(body.contains(new String(imageBytes, StandardCharsets.ISO_8859_1)));
        // A successful upload must leave no notification behind.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        assertEquals(1, messages.size());
        assertEquals("PHOTO", messages.get(0));
    }

    @Test
    public void failedUploadOffersARetryThatSendsItAgain() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        uploadFromTheAddPhotoScreen("");

        PhotoEvent failure = nextEvent();
        assertEquals(PhotoEvent.EventType.UPLOAD_FAILURE, failure.getEventType());
        // The failure event carries no file.
        assertNull(failure.getFile());
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification failed = notifications.get(0);
        assertEquals(app.getString(R.string.UPLOAD_FAILED), failed.extras.getString(Notification.EXTRA_TITLE));
        // The failure notification is not ongoing, so the user can dismiss it, and it shows no
        // progress bar (max 0).
        assertEquals(0, failed.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(0, failed.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // Tapping this intent is the retry path exercised below.
        assertNotNull(failed.contentIntent);
        assertEquals(0, messages.size());

        server.enqueue(new MockResponse().setBody("{\"id\":6}"));
        // Clearing the global before the retry shows the retry reuses the guide from the first
        // attempt; the retried path still ends in guide=demo.
        GlobalsUtil.GUIDE = null;
        failed.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PhotoEvent.EventType.UPLOAD_SUCCESS, nextEvent().getEventType());
        assertEquals(2, server.getRequestCount());
        // Discards the failed first request so the next take returns the retry.
        server.takeRequest();
        RecordedRequest retried = server.takeRequest();
        assertEquals("/photos?guide=demo", retried.getPath());
        // The file part's header is ASCII, so reading it as UTF-8 is enough to find the file name.
        assertTrue(retried.getBody().readUtf8().contains("filename=\"photo.jpg\""));
    }

    @Test
    public void progressRisesTo100AndAFailedWriteIsReported() throws IOException {
        final List<Integer> progress = new ArrayList<>();
        final List<String> ends = new ArrayList<>();
        FileRequestBodyWithProgress body = new FileRequestBodyWithProgress(image, "image/*", new FileRequestBodyWithProgress.UploadCallback() {
            @Override
            public void onProgressUpdate(int percentage) {
                progress.add(percentage);
            }

            @Override
            public void onFinish() {
                ends.add("finish");
            }

            @Override
            public void onError() {
                ends.add("error");
            }
        });
        Buffer sink = new Buffer();
        body.writeTo(sink);
        // Every byte of the 20000-byte file reaches the sink.
        assertEquals(imageBytes.length, sink.size());
        assertTrue(progress.size() > 2);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals("finish", ends.get(0));

        image.delete();
        try {
            body.writeTo(new Buffer());
        } catch (IOException expected) {
            assertEquals("error", ends.get(1));
            return;
        }
        // Reached only if the write after deletion did not throw.
        throw new AssertionError("a missing file must fail the write");
    }
}
