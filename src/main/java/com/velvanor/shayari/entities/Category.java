/*
 * Holds one category as parsed from the server's JSON; only contentCount can change after parsing,
 * because the other fields have no setters.
 */
package com.velvanor.shayari.entities;

import java.io.Serializable;

/**
 * A content category. display picks the menu section it belongs to: 1 Shayari, 2 SMS, 3 Status.
 */
public class Category implements Serializable {

    private long id;
    private String name;
    private int display;
    /**
     * Number of approved items in the category; the approval test expects it to rise when an item
     * is approved.
     */
    private int contentCount;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDisplay() {
        return display;
    }

    public int getContentCount() {
        return contentCount;
    }

    public void setContentCount(int contentCount) {
        this.contentCount = contentCount;
    }
}
