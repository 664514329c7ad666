/*
 * Sorts content by number of likes, highest first.
 */
package com.velvanor.shayari.util;

import com.velvanor.shayari.entities.Content;

import java.util.Comparator;

/**
 * Most liked content first. Content without a likes list counts as no likes.
 */
public class ContentLikeComparator implements Comparator<Content> {

    @Override
    public int compare(Content c1, Content c2) {
        // Swapped arguments give descending order; equal counts give 0, so a stable sort keeps
        // their earlier relative order.
        return Integer.compare(count(c2), count(c1));
    }

    private static int count(Content c) {
        return c.getLikes() == null ? 0 : c.getLikes().size();
    }
}
