/*
 * Passed between screens as a Serializable fragment argument; a null User there means nobody is
 * signed in.
 */
package com.velvanor.shayari.entities;

import java.io.Serializable;

/**
 * The signed-in account as stored in preferences.
 */
public class User implements Serializable {

    /**
     * The ID that likes are recorded against; it matches Likes.accountID.
     */
    private String accountID;
    private String name;
    private String url;

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
