/*
 * Robolectric tests of the main menu. On first run, setup reads the server address from remote
 * config and caches the categories; without that config, it shows a setup-failed toast. Menu
 * buttons 1 to 3 open grids of the categories with that display value. Button 7 shares the store
 * link, and button 8 opens the market or reports that no market app is installed.
 */
package com.velvanor.shayari.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.velvanor.shayari.entities.Category;
import com.velvanor.smsnow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuActivityTest extends AppTestBase {

    @Test
    public void firstRunWithoutRemoteConfigShowsSetupFailed() throws Exception {
        // Removes the server_url property that the remote config stub reads, so setup gets no
        // server address.
        System.clearProperty("remoteconfig.server_url");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        waitFor(() -> "Initial Setup Failed. Data Connection Required.".equals(ShadowToast.getTextOfLatestToast()));
        click(menu, "1");
        // After the failed setup, the grid opens with no categories.
        assertEquals(0, start(CategoryActivity.class, next(menu)).categories.size());
    }

    @Test
    public void firstRunCachesCategoriesAndSecondStartShowsThemAtOnce() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The progress dialog is up while the first-run setup is still working.
        assertEquals("Initializing..", shadowOf((ProgressDialog) ShadowDialog.getShownDialogs().get(0)).getMessage());
        waitFor(() -> !menu.categories.isEmpty());
        // Setup stores the server address, the category list as JSON, and a categoryTS entry.
        assertEquals(server.getURL(), preferences().getString("server_url", null));
        assertTrue(preferences().getString("category", "").contains("\"name\":\"Love\""));
        assertTrue(preferences().contains("categoryTS"));

        // With the server stopped, the second menu can only get its six categories from the cache,
        // and they are already there when setup returns.
        server.stop();
        MenuActivity second = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(6, second.categories.size());
    }

    @Test
    public void sectionButtonsOpenGridsOfTheirCategories() throws Exception {
        MenuActivity menu = startMenu();
        String[] titles = {"Shayari", "SMS", "Status"};
        // Menu buttons 1 to 3 match display values 1 to 3, and each grid holds the two categories
        // of its display.
        for (int display = 1; display <= 3; display++) {
            click(menu, String.valueOf(display));
            CategoryActivity grid = start(CategoryActivity.class, next(menu));
            assertEquals(titles[display - 1], grid.getSupportActionBar().getTitle());
            assertEquals(2, grid.categories.size());
            for (Category c : grid.categories) assertEquals(display, c.getDisplay());

            GridView gridView = (GridView) grid.findViewById(R.id.gridView);
            // Builds the first tile straight from the adapter, with no view to reuse.
            View tile = gridView.getAdapter().getView(0, null, gridView);
            Category first = grid.categories.get(0);
            assertEquals(String.valueOf(first.getContentCount()), text(tile, R.id.textViewCounter));
            assertEquals(first.getName(), text(tile, R.id.textViewCategory));
            // Only tiles of display 1 show the sub text.
            assertEquals(display == 1 ? View.VISIBLE : View.GONE, tile.findViewById(R.id.textViewSubText).getVisibility());
        }
    }

    @Test
    public void shareSendsStoreLinkAndRateOpensMarketOrSaysItIsMissing() throws Exception {
        MenuActivity menu = startMenu();
        click(menu, "7");
        Intent chooser = next(menu);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.velvanor.smsnow", send.getStringExtra(Intent.EXTRA_TEXT));

        click(menu, "8");
        assertEquals(Uri.parse("market://details?id=com.velvanor.smsnow"), next(menu).getData());
        // From here on, Robolectric throws ActivityNotFoundException when no activity resolves an
        // intent, so the second click takes the menu's failure path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(menu, "8");
        assertEquals("Unable to find market app", ShadowToast.getTextOfLatestToast());
    }
}
