/*
 * Each test gets a freshly set-up MainActivity and an emptied tracking set, because sQueuedEvents
 * is static and would otherwise carry "PhotoUpload" from one test into the next. The tests drive
 * clicks, pop started intents from Robolectric shadows and feed results back with receiveResult.
 * They cover the pick-then-open flows of the add and post buttons, a cancelled pick, a foreign
 * request code, and ChooserActivity's own forwarding.
 */
package com.sydato.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;

import com.sydato.android.R;
import com.sydato.android.app.activity.photos.AddPhotoActivity;
import com.sydato.android.app.activity.photos.PhotoUploader;
import com.sydato.android.component.ComponentEditText;
import com.sydato.android.feed.CreatePostActivity;
import com.sydato.android.util.AnalyticsTrackerUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        AnalyticsTrackerUtil.sQueuedEvents.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    @Test
    public void startsWithItsControls() {
        // Only presence is checked: each id must resolve to a view in the inflated layout.
        for (int id : new int[]{R.id.add_photo_fragment, R.id.caption, R.id.post_photo, R.id.description, R.id.photo_size, R.id.pick_time}) {
            assertNotNull(activity.findViewById(id));
        }
    }

    @Test
    public void addPhotoPicksFromTheGalleryAndOpensTheAddPhotoScreen() {
        // The click must queue the tracking event and start ChooserActivity for a result.
        activity.findViewById(R.id.add_photo_fragment).performClick();
        assertTrue(AnalyticsTrackerUtil.sQueuedEvents.contains("PhotoUpload"));
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(ChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());

        // The picked content URI must reach AddPhotoActivity unchanged as the "uri" string extra,
        // and the album extra must be "1".
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/3")));
        Intent added = shadow.getNextStartedActivity();
        assertEquals(AddPhotoActivity.class.getName(), added.getComponent().getClassName());
        assertEquals("content://media/images/3", added.getStringExtra("uri"));
        assertEquals("1", added.getStringExtra("album"));
    }

    @Test
    public void postPhotoOpensThePostScreenWithTheCaptionAndCloses() {
        ((ComponentEditText) activity.findViewById(R.id.caption)).setText("At the lake");
        activity.findViewById(R.id.post_photo).performClick();
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        // The chooser must be started under the uploader's own request code, since that is how the
        // result handler later knows the result is its own.
        assertEquals(PhotoUploader.PHOTO_UPLOAD_REQUEST_CODE, chooser.requestCode);

        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/4")));
        // The post screen is looked for among activities started through the application, not in
        // the activity's own list.
        Intent post = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(CreatePostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("content://media/images/4", post.getStringExtra("uri"));
        assertEquals("At the lake", post.getStringExtra("captionText"));
        // No sessionTagId extra is expected on this path.
        assertFalse(post.hasExtra("sessionTagId"));
        // MainActivity closes itself once the post screen is opened.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledPickDropsTheQueuedEventAndForeignCodesAreLeftAlone() {
        activity.findViewById(R.id.post_photo).performClick();
        // A cancelled pick with null data must take "PhotoUpload" back off the queue and start
        // nothing.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(AnalyticsTrackerUtil.sQueuedEvents.contains("PhotoUpload"));
        assertNull(shadow.getNextStartedActivity());

        PhotoUploader uploader = new PhotoUploader(1);
        // Request code 99 is not the uploader's, so handleActivityResult returns false, starts
        // nothing and leaves the activity running.
        assertFalse(uploader.handleActivityResult(99, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/5")), activity, "", null));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void chooserStartsThePickedAppForwardingItsResult() throws Exception {
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addDataType("image/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(gallery, filter);
        Intent target = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");

        ChooserActivity chooser = Robolectric.buildActivity(ChooserActivity.class, ChooserActivity.createChooser(activity, target, "")).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, list.getCount());
        // Calls the item click listener for row 0 without needing a row view.
        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(chooser).getNextStartedActivity();
        assertEquals(gallery, started.getComponent());
        // The forwarding flag must be set on the started intent so the gallery's answer skips the
        // chooser.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(chooser.isFinishing());
    }
}
