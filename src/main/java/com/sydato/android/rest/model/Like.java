package com.sydato.android.rest.model;

/**
 * A like as the server's JSON gives it: whether the item is liked, its content type name and its id.
 */
public class Like {

    private boolean liked;
    private String contentType;
    private long objectId;

    public boolean getLiked() {
        return liked;
    }

    public String getContentTypeString() {
        return contentType;
    }

    public long getObjectId() {
        return objectId;
    }
}
