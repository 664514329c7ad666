/*
 * Robolectric tests of the favourites screen, which gathers items marked in category readers or in
 * My Content into one pager. The pager lists them newest first, and its sort item reorders them by
 * likes. With nothing marked, the screen shows a toast and closes. The read helper is also used by
 * ContentReadActivityTest to fill a category cache before copying it.
 */
package com.velvanor.shayari.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.velvanor.smsnow.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class FavouritesTest extends AppTestBase {

    /**
     * Starts a reader for catID and waits until it has the given number of pages, so a caller must
     * pass the count the server gives for that category.
     */
    static ContentReadActivity read(long catID, int pages) throws Exception {
        ContentReadActivity reader = start(ContentReadActivity.class, new Intent().putExtra("catID", catID));
        waitFor(() -> pageCount(reader) == pages);
        return reader;
    }

    @Test
    public void markedItemsFromTwoCategoriesShowNewestFirstAndSortByLikes() throws Exception {
        MenuActivity menu = startMenu();
        ContentReadActivity love = read(1, 3);
        pager(love).setCurrentItem(2);
        page(love, 2).findViewById(R.id.buttonFavourite).performClick();
        Button unmarked = (Button) page(love, 0).findViewById(R.id.buttonFavourite);
        // Two clicks mark the item and unmark it again. That leaves two marks: the third item of
        // category 1 and the only item of category 2.
        unmarked.performClick();
        unmarked.performClick();
        assertFalse(unmarked.isSelected());
        Button marked = (Button) page(read(2, 1), 0).findViewById(R.id.buttonFavourite);
        marked.performClick();
        assertTrue(marked.isSelected());
        assertEquals("Remove Favourite", marked.getText().toString());

        // Menu button 4 opens the favourites screen.
        click(menu, "4");
        FavouritesContentReadActivity favourites = start(FavouritesContentReadActivity.class, next(menu));
        assertEquals("My Favourites", favourites.getSupportActionBar().getTitle());
        assertEquals(2, pageCount(favourites));
        assertEquals("Khamoshi bhi kabhi kabhi bahut kuch keh jaati hai.", text(page(favourites, 0), R.id.textViewContent));

        // One sort toggle reorders by likes, and the top item keeps its like count and its marked
        // state.
        favourites.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort));
        View top = page(favourites, 0);
        assertEquals("Tere bina yeh dil adhoora sa lagta hai.", text(top, R.id.textViewContent));
        assertEquals("Like (2)", text(top, R.id.buttonLike));
        assertTrue(top.findViewById(R.id.buttonFavourite).isSelected());
    }

    @Test
    public void itemMarkedInMyContentShowsWithoutItsCategoryCached() throws Exception {
        // Signs in before the menu starts, so that My Content loads this account's three items.
        signIn("300000000000000000001");
        MenuActivity menu = startMenu();
        MyContentReadActivity mine = start(MyContentReadActivity.class, new Intent());
        waitFor(() -> pageCount(mine) == 3);
        // Only My Content is read, so no category cache holds this item; it must still appear,
        // with zero likes.
        page(mine, 0).findViewById(R.id.buttonFavourite).performClick();

        click(menu, "4");
        FavouritesContentReadActivity favourites = start(FavouritesContentReadActivity.class, next(menu));
        assertEquals("Like (0)", text(page(favourites, 0), R.id.buttonLike));
    }

    @Test
    public void noneMarkedSaysSoAndCloses() throws Exception {
        MenuActivity menu = startMenu();
        View favourite = page(read(1, 3), 0).findViewById(R.id.buttonFavourite);
        // Marking and then unmarking the only item leaves no favourites at all.
        favourite.performClick();
        favourite.performClick();

        click(menu, "4");
        FavouritesContentReadActivity favourites = start(FavouritesContentReadActivity.class, next(menu));
        // The screen finishes while it is being created, and it toasts why.
        assertTrue(favourites.isFinishing());
        assertEquals("You do not have any favourites marked.", ShadowToast.getTextOfLatestToast());
    }
}
