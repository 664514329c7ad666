/*
 * Drives the approval screen against the server. The queue is filled through the server's own API,
 * and the decisions made in the UI are then checked through that API again.
 */
package com.velvanor.shayari.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;

import com.velvanor.smsnow.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class ApproveContentTest extends AppTestBase {

    @Test
    public void approverApprovesAndRejectsUntilTheQueueIsEmpty() throws Exception {
        // Added in this order, the second item gets the higher id and so appears first.
        addPending("Pehla", 2, "500000000000000000001");
        addPending("Doosra", 5, "500000000000000000001");
        // With this account, the rate action opens the approval screen.
        signIn("100000000000000000001");
        MenuActivity menu = startMenu();
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.action_rate));
        ApproveContentActivity approve = start(ApproveContentActivity.class, next(menu));
        assertEquals("Approve Content", approve.getSupportActionBar().getTitle());
        waitFor(() -> pageCount(approve) == 2);
        View first = page(approve, 0);
        // Category 5 is named "Attitude" in the seed data.
        assertEquals("Attitude", text(first, R.id.textViewCategory));
        assertEquals("Doosra", text(first, R.id.textViewContent));
        assertEquals("1/2", text(first, R.id.textViewPosition));
        assertEquals("Kavya", text(first, R.id.textViewSubmittedBy));

        // Approval reloads the queue, leaving one page.
        first.findViewById(R.id.buttonApprove).performClick();
        waitFor(() -> pageCount(approve) == 1);
        assertTrue(call("/getContent/5", null).contains("Doosra"));
        // The approved item now counts toward its category.
        assertTrue(call("/getCategory", null).contains("\"name\":\"Attitude\",\"display\":3,\"contentCount\":2"));

        View second = page(approve, 0);
        assertEquals("Pehla", text(second, R.id.textViewContent));
        second.findViewById(R.id.buttonReject).performClick();
        // An empty queue shows a toast and closes the screen.
        waitFor(approve::isFinishing);
        assertEquals("No content to approve.", ShadowToast.getTextOfLatestToast());
        assertFalse(call("/getContent/2", null).contains("Pehla"));
        String mine = call("/getMyContent/500000000000000000001", null);
        // The server rewrites the status field of submittedBy to match the decision.
        assertTrue(mine.contains("\"contentText\":\"Doosra\",\"categoryID\":5,\"submittedBy\":\"Kavya~~Approved.~"));
        assertTrue(mine.contains("\"contentText\":\"Pehla\",\"categoryID\":2,\"submittedBy\":\"Kavya~~Rejected.~"));
    }

    @Test
    public void otherAccountsGetTheMarketLink() throws Exception {
        // Any other account gets the store page instead.
        signIn("500000000000000000001");
        MenuActivity menu = startMenu();
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.action_rate));
        assertEquals(Uri.parse("market://details?id=com.velvanor.smsnow"), next(menu).getData());
    }
}
