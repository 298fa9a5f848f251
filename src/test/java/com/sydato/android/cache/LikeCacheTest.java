/*
 * Checks that LikeCache stores likes per user. With a session and user u1, two Like records are
 * written between open and close, and isLiked is then asked about photos by id. Without session
 * data, getLikeCacheForCurrentUser returns null even though a user is set.
 */
package com.sydato.android.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.model.Like;
import com.sydato.android.rest.model.Photo;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.GlobalsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LikeCacheTest {

    private static final Gson GSON = new Gson();

    @Test
    public void likeIsKeptForItsUserOnly() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Session data must be present, or getLikeCacheForCurrentUser returns no cache, as the
        // second test shows.
        SessionState.getInstance(ctx).setData("session-1");
        GlobalsUtil.CURRENT_USER = new User("u1");
        LikeCache cache = LikeCache.getLikeCacheForCurrentUser(ctx);
        cache.open();
        cache.write(GSON.fromJson("{\"liked\":true,\"contentType\":\"photo\",\"objectId\":7}", Like.class));
        cache.write(GSON.fromJson("{\"liked\":false,\"contentType\":\"photo\",\"objectId\":8}", Like.class));
        cache.close();

        assertTrue(cache.isLiked(GSON.fromJson("{\"id\":7}", Photo.class)));
        // A stored record with liked false reads as not liked, just like a photo id (9) with no
        // record at all.
        assertFalse(cache.isLiked(GSON.fromJson("{\"id\":8}", Photo.class)));
        assertFalse(cache.isLiked(GSON.fromJson("{\"id\":9}", Photo.class)));
        // A cache for user u2 does not see u1's like of photo 7.
        assertFalse(new LikeCache(ctx, "u2").isLiked(GSON.fromJson("{\"id\":7}", Photo.class)));
    }

    @Test
    public void nobodySignedInHasNoCache() {
        GlobalsUtil.CURRENT_USER = new User("u1");
        assertNull(LikeCache.getLikeCacheForCurrentUser(RuntimeEnvironment.getApplication()));
    }
}
