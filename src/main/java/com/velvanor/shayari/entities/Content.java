/*
 * Carries one item between the server's JSON, fragment arguments and the "favs" preference, which
 * is why it is Serializable and has setters.
 */
package com.velvanor.shayari.entities;

import java.io.Serializable;
import java.util.List;

/**
 * One piece of content. submittedBy packs "name~photo URL~status~account ID".
 */
public class Content implements Serializable {

    private long id;
    private String contentText;
    /**
     * Matches a Category id, e.g. 2 for an item filed under category 2.
     */
    private int categoryID;
    private String submittedBy;
    /**
     * May be null after parsing; the readers treat null as no likes.
     */
    private List<Likes> likes;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public String getSubmittedBy() {
        return submittedBy;
    }

    public void setSubmittedBy(String submittedBy) {
        this.submittedBy = submittedBy;
    }

    public List<Likes> getLikes() {
        return likes;
    }

    public void setLikes(List<Likes> likes) {
        this.likes = likes;
    }
}
