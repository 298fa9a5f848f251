/*
 * Holds the guide's product identifier, fixed at construction and read when a photo is uploaded.
 */
package com.sydato.android.rest.model;

public class Guide {

    private String productIdentifier;

    public Guide(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }
}
