/*
 * Carries the uploaded file and whether the upload succeeded or failed. Both are set once in the
 * constructor and only read afterwards; AppRun waits for one and prints its type.
 */
package com.sydato.android.messaging.event;

import java.io.File;

/**
 * Posted on EventBus when a photo upload ends.
 */
public class PhotoEvent {

    public enum EventType {
        UPLOAD_SUCCESS,
        UPLOAD_FAILURE
    }

    private File file;
    private EventType eventType;

    public PhotoEvent(File file, EventType eventType) {
        this.file = file;
        this.eventType = eventType;
    }

    public File getFile() {
        return file;
    }

    public EventType getEventType() {
        return eventType;
    }
}
