/*
 * Drives the flow through Robolectric's activity controllers. Clicks are performed directly,
 * started intents are popped from the activity's shadow, and results are fed back with
 * receiveResult. The upload's outcome arrives on EventBus and is collected by a blocking queue
 * registered before the upload is clicked. Everything found goes to standard output, and nothing
 * is asserted.
 */
package com.sydato.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.app.activity.MainActivity;
import com.sydato.android.app.activity.photos.AddPhotoActivity;
import com.sydato.android.component.ComponentEditText;
import com.sydato.android.messaging.event.PhotoEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

/**
 * Runs the app in Robolectric: `mvn test -Dtest=AppRun` (its name keeps it out of the plain test
 * run). It starts MainActivity, prints what the screen shows, then adds a photo to the album as a
 * user would, the gallery's pick stood in by a copy of the app's icon, and uploads it to the photo server
 * stand-in that RestClient's setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    /**
     * EventBus calls public onEvent methods whose parameter matches the posted type, and the queue
     * lets the test thread wait for that call.
     */
    public static class Events extends LinkedBlockingQueue<PhotoEvent> {
        public void onEvent(PhotoEvent event) {
            add(event);
        }
    }

    @Test
    public void run() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity shows:");
        print(main.getWindow().getDecorView());

        main.findViewById(R.id.add_photo_fragment).performClick();
        ShadowActivity shadow = shadowOf(main);
        // peek leaves the chooser's intent queued, so the getNextStartedActivity call below can
        // pop it to answer it.
        System.out.println("Add photo opens " + shadow.peekNextStartedActivity().getComponent().getShortClassName());
        // Handed over as a file URI, so AddPhotoActivity uses this path directly instead of
        // copying it.
        File photo = new File(main.getCacheDir(), "picked.png");
        try (InputStream in = main.getResources().openRawResource(R.drawable.ic_stat_image_photo);
             FileOutputStream out = new FileOutputStream(photo)) {
            byte[] buffer = new byte[4096];
            out.write(buffer, 0, in.read(buffer));
        }
        // Answering the chooser as a gallery would makes the uploader start AddPhotoActivity,
        // which is the next intent popped.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent add = shadow.getNextStartedActivity();
        System.out.println("The gallery's pick opens " + add.getComponent().getShortClassName() + " for album " + add.getStringExtra("album"));

        Events events = new Events();
        // Registered before the upload starts, so an event posted quickly is not missed.
        EventBus.getDefault().register(events);
        // Built from the very intent the uploader started, so the "uri" and "album" extras arrive
        // as they would on a device.
        AddPhotoActivity addPhoto = Robolectric.buildActivity(AddPhotoActivity.class, add).setup().get();
        ((ComponentEditText) addPhoto.findViewById(R.id.caption)).setText("A photo from the run");
        addPhoto.findViewById(R.id.upload).performClick();
        // Waits up to 20 seconds, and null means no event arrived in that time.
        PhotoEvent event = events.poll(20, TimeUnit.SECONDS);
        // Runs whatever the upload left queued on the main looper before the outcome is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Upload: " + (event != null ? event.getEventType() : "no answer"));
    }

    /**
     * Depth first: every visible TextView subclass, buttons and edit fields included, prints its
     * class and text, and groups recurse into their children in order.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
