/*
 * Holds a user's id as a string, set once at construction.
 */
package com.sydato.android.rest.model;

public class User {

    private String id;

    public User(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
