package com.sydato.android.rest.model;

import java.util.EnumMap;
import java.util.Map;

public class NaturalKey {

    public enum ContentType {
        PHOTO
    }

    /**
     * The name of each content type, as the server writes it in a Like.
     */
    public static final Map<ContentType, String> sContentTypeMap = new EnumMap<>(ContentType.class);

    static {
        sContentTypeMap.put(ContentType.PHOTO, "photo");
    }

    /**
     * Null for an object of no known content type.
     */
    public static ContentType getContentTypeForObject(Object object) {
        return object instanceof Photo ? ContentType.PHOTO : null;
    }
}
