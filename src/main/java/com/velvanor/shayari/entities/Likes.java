/*
 * Gson serializes this into the /addLike request body, so the field names become its JSON keys,
 * e.g. {"contentID":7,"accountID":"..."}.
 */
package com.velvanor.shayari.entities;

import java.io.Serializable;

/**
 * One account's like of one piece of content.
 */
public class Likes implements Serializable {

    private long contentID;
    private String accountID;

    public long getContentID() {
        return contentID;
    }

    public void setContentID(long contentID) {
        this.contentID = contentID;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }
}
