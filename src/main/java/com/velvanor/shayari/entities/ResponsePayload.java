/*
 * Gson parses every reply into this; fields absent from a reply stay null or false.
 */
package com.velvanor.shayari.entities;

import java.util.List;

/**
 * The content server's answer. The field names are its JSON keys.
 */
public class ResponsePayload {

    /**
     * False when the server refused the request; the fragments then show responseMessage.
     */
    private boolean responseStatus;
    private String responseMessage;
    /**
     * Null when the reply has no such key.
     */
    private List<Category> categories;
    private List<Content> contents;

    public boolean isResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(boolean responseStatus) {
        this.responseStatus = responseStatus;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public List<Content> getContents() {
        return contents;
    }

    public void setContents(List<Content> contents) {
        this.contents = contents;
    }
}
