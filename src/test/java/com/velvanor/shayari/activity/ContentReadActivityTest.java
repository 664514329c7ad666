/*
 * Robolectric tests of the reader screen that pages through a category's items. A category tile
 * opens the items newest first and caches them, and the sort menu item flips between like count
 * and recency. An empty server reply leaves the cached pages in place, and the like button needs
 * sign-in and counts each account once. Each test starts the menu, then builds readers from
 * intents with the extras catID and, optionally, catTitle. The tests check the pages and toasts,
 * and the preferences keys category<N> and categoryTS<N>.
 */
package com.velvanor.shayari.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.velvanor.smsnow.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class ContentReadActivityTest extends AppTestBase {

    /**
     * Reader intent for category 1, for which every test here expects three pages and the action
     * bar title Love.
     */
    static Intent love() {
        return new Intent().putExtra("catID", 1L).putExtra("catTitle", "Love");
    }

    @Test
    public void tileOpensPagesNewestFirstAndCachesThem() throws Exception {
        MenuActivity menu = startMenu();
        click(menu, "1");
        CategoryActivity grid = start(CategoryActivity.class, next(menu));
        ((GridView) grid.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        // This intent is kept so that the same reader can be started again after the server stops.
        Intent read = next(grid);
        ContentReadActivity reader = start(ContentReadActivity.class, read);
        assertEquals("Love", reader.getSupportActionBar().getTitle());
        waitFor(() -> pageCount(reader) == 3);
        View first = page(reader, 0);
        assertEquals("Chaand bhi sharmaye jab tum muskurao.", text(first, R.id.textViewContent));
        assertEquals("1/3", text(first, R.id.textViewPosition));
        assertEquals("Meena", text(first, R.id.textViewSubmittedBy));
        // The fetched items are stored as text under category plus the catID, here category1.
        assertTrue(preferences().getString("category1", "").contains("Chaand"));

        // With the server stopped, the second reader can only get its three pages from the
        // category1 cache.
        server.stop();
        assertEquals(3, pageCount(start(ContentReadActivity.class, read)));
    }

    @Test
    public void sortTogglesBetweenMostLikedAndMostRecent() throws Exception {
        startMenu();
        ContentReadActivity reader = start(ContentReadActivity.class, love());
        waitFor(() -> pageCount(reader) == 3);
        // A fake menu item, so that the title and icon the activity sets on it can be read back.
        RoboMenuItem sort = new RoboMenuItem(R.id.action_sort);

        // The first toggle sorts by likes, which puts the most liked item first and switches to
        // the reversed icon.
        reader.onOptionsItemSelected(sort);
        assertEquals("Sorted by most liked content.", ShadowToast.getTextOfLatestToast());
        assertEquals("Sort by Relevance", sort.getTitle());
        assertEquals(R.drawable.ic_sort_white_24dp_rev, shadowOf(sort.getIcon()).getCreatedFromResId());
        assertEquals("Tere bina yeh dil adhoora sa lagta hai.", text(page(reader, 0), R.id.textViewContent));

        // The second toggle goes back to recency, so the two states alternate on every selection.
        reader.onOptionsItemSelected(sort);
        assertEquals("Sorted by most recent content.", ShadowToast.getTextOfLatestToast());
        assertEquals("Sort by Popularity", sort.getTitle());
        assertEquals(R.drawable.ic_sort_white_24dp, shadowOf(sort.getIcon()).getCreatedFromResId());
        assertEquals("Chaand bhi sharmaye jab tum muskurao.", text(page(reader, 0), R.id.textViewContent));
    }

    @Test
    public void emptyReplyKeepsTheCacheAndSortWithNoPagesDoesNothing() throws Exception {
        startMenu();
        // Category 9, with no title extra; the test expects the server to return no items for it.
        Intent empty = new Intent().putExtra("catID", 9L);
        ContentReadActivity none = start(ContentReadActivity.class, empty);
        settle();
        // Sorting a reader that has zero pages must neither throw nor create pages.
        none.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort));
        assertEquals(0, pageCount(none));

        // Fills the category1 cache, then copies it to category9, so the next reader for 9 starts
        // with three cached items while the server still answers empty.
        FavouritesTest.read(1, 3);
        preferences().edit().putString("category9", preferences().getString("category1", null)).commit();
        ContentReadActivity cached = start(ContentReadActivity.class, empty);
        settle();
        assertEquals(3, pageCount(cached));
        // The empty reply must not overwrite the copied cache.
        assertTrue(preferences().getString("category9", "").contains("Chaand"));
    }

    @Test
    public void likeNeedsSignInCountsOncePerAccountAndShowsAfterRefresh() throws Exception {
        startMenu();
        ContentReadActivity signedOut = start(ContentReadActivity.class, love());
        waitFor(() -> pageCount(signedOut) == 3);
        page(signedOut, 0).findViewById(R.id.buttonLike).performClick();
        assertEquals("Please sign in to like content.", ShadowToast.getTextOfLatestToast());

        signIn("500000000000000000001");
        ContentReadActivity reader = start(ContentReadActivity.class, love());
        // No wait is needed, because the pages come from the category1 cache written by the
        // signed-out reader, which shows one like.
        Button like = (Button) page(reader, 0).findViewById(R.id.buttonLike);
        assertEquals("Like (1)", like.getText().toString());
        like.performClick();
        waitFor(() -> "Like (2)".equals(like.getText().toString()));
        like.performClick();
        // A second click by the same account gets the server's Already liked. answer, and the
        // label stays at 2.
        waitFor(() -> "Already liked.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Like (2)", like.getText().toString());

        // Resets the stored timestamp for category 1; the following steps expect the next reader
        // to fetch again while it first shows the cached pages.
        preferences().edit().putLong("categoryTS1", 0).commit();
        ContentReadActivity again;
        // ContentServer.handle is a synchronized method, so holding this monitor stalls the
        // request until the block ends.
        synchronized (server) { // holds the server's answer until the cached pages are built
            again = start(ContentReadActivity.class, love());
            // The cache still holds the count from before the like.
            assertEquals("Like (1)", text(page(again, 0), R.id.buttonLike));
        }
        // The fresh reply carries this account's like, so its id appears in category1 once the
        // reply has been stored.
        waitFor(() -> preferences().getString("category1", "").contains("500000000000000000001"));
        assertEquals("Like (2)", text(page(again, 0), R.id.buttonLike));
    }
}
