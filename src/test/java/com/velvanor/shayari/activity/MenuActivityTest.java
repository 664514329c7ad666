package com.velvanor.shayari.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MenuActivityTest extends AppTestBase {

    @Test
    public void firstRunWithoutRemoteConfigShowsSetupFailed() throws Exception {
        System.clearProperty("remoteconfig.server_url");
        Robolectric.buildActivity(MenuActivity.class).setup();
        waitFor(() -> "Initial Setup Failed. Data Connection Required.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void firstRunCachesCategoriesAndSecondStartShowsThemAtOnce() throws Exception {
        startMenu();
        assertEquals(server.getURL(), preferences().getString("server_url", null));
        assertTrue(preferences().getString("category", "").contains("\"name\":\"Love\""));
        assertTrue(preferences().contains("categoryTS"));

        server.stop();
        MenuActivity second = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(6, second.categories.size());
    }
}
