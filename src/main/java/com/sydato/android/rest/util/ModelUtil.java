package com.sydato.android.rest.util;

import com.sydato.android.rest.model.Photo;

public class ModelUtil {

    /**
     * The server's id of a model object, or null for an object of no known model.
     */
    public static Long getIdForObject(Object object) {
        return object instanceof Photo ? ((Photo) object).getId() : null;
    }
}
