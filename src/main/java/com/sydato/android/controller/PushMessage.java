package com.sydato.android.controller;

import java.util.concurrent.atomic.AtomicInteger;

public class PushMessage {

    private static final AtomicInteger sNextNotificationId = new AtomicInteger(1);

    /**
     * A new notification id on each call.
     */
    public static int getNextNotificationId() {
        return sNextNotificationId.getAndIncrement();
    }
}
