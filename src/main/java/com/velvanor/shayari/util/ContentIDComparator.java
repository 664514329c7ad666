/*
 * Sorts content by id in descending order.
 */
package com.velvanor.shayari.util;

import com.velvanor.shayari.entities.Content;

import java.util.Comparator;

/**
 * Most recent content first: a newer item has a higher id.
 */
public class ContentIDComparator implements Comparator<Content> {

    @Override
    public int compare(Content c1, Content c2) {
        // Putting c2 first reverses the order, so ids 4 and 9 put 9 first; Long.compare cannot
        // overflow the way a subtraction could.
        return Long.compare(c2.getId(), c1.getId());
    }
}
