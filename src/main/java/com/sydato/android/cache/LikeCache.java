/*
 * Stores each user's likes in a per-user cache database named "likes:<userId>" and answers whether
 * a given content object is currently liked. Lookups build a key from the database name, the
 * object's content type and its id, then read the value back as a Like. isLiked wraps that read in
 * open and close.
 */
package com.sydato.android.cache;

import android.content.Context;

import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.model.Like;
import com.sydato.android.rest.model.NaturalKey;
import com.sydato.android.rest.util.ModelUtil;
import com.sydato.android.util.GlobalsUtil;

public class LikeCache extends Cache {

    private static final String DB_NAME = "likes";

    public LikeCache(Context ctx, String userId) {
        super(ctx, String.format("%s:%s", DB_NAME, userId));
    }

    public static LikeCache getLikeCacheForCurrentUser(Context ctx) {
        // Returns null unless a session is logged in and a current user is set, so callers must
        // check for null.
        return SessionState.getInstance(ctx).isUserLoggedIn() && GlobalsUtil.CURRENT_USER != null ? new LikeCache(ctx, GlobalsUtil.CURRENT_USER.getId()) : null;
    }

    /**
     * Returns null for a null source, or when the stored value is absent or is not a Like. It
     * reads without opening the database, so callers open it first, as isLiked does.
     */
    public Like getLike(Object source) {
        if (source != null) {
            Object result = read(constructKey(source), Like.class);
            if (result != null && result instanceof Like) {
                return (Like) result;
            }    
        }
        return null;
    }
    
    public boolean isLiked(Object source) {
        // Without a database handle the answer is false, and a stored Like whose getLiked is false
        // also gives false.
        if (mDb != null) {
            open();
            Like like = getLike(source);
            close();
            if (like != null && like.getLiked()) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected String generateKey(Object target) {
        Like like = (Like)target;
        return String.format("%s:%s", like.getContentTypeString(), like.getObjectId());
    }
    
    private String constructKey(NaturalKey.ContentType contentType){
        return String.format("%s:%s", mDbName, NaturalKey.sContentTypeMap.get(contentType));
    }
    
    private String constructKey(Object target){
        // For user 42 the key becomes "likes:42:<mapped content type>:<id>", with the database
        // name as its prefix.
        return String.format("%s:%s", constructKey(NaturalKey.getContentTypeForObject(target)), ModelUtil.getIdForObject(target));
    }
}
