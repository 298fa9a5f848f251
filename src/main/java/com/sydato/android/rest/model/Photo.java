package com.sydato.android.rest.model;

/**
 * A photo as the server gives it, such as the answer to an upload.
 */
public class Photo {

    private long id;

    public long getId() {
        return id;
    }
}
