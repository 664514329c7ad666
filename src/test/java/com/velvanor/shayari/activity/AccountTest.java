/*
 * Walks the signed-in paths of the app end to end: the menu's add-content entry, the sign-in
 * screen, the add-content form and the "My Content" reader. Each test runs against a fresh server
 * built from the seed file. Every activity is started from the intent the previous screen fired,
 * so a test fails if a screen launches something else.
 */
package com.velvanor.shayari.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.velvanor.smsnow.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

    @Test
    public void addContentWhileSignedOutSignsInFirst() throws Exception {
        // The menu starts with no account stored, so the add-content entry must go through
        // sign-in.
        MenuActivity menu = startMenu();
        click(menu, "5");
        ShadowActivity.IntentForResult forResult = shadowOf(menu).getNextStartedActivityForResult();
        // The menu asks for sign-in with request code 1.
        assertEquals(1, forResult.requestCode);
        GoogleSignInActivity signIn = start(GoogleSignInActivity.class, forResult.intent);
        // The menu passes its reason in the "message" extra, and the sign-in screen shows it.
        assertEquals("You should be signed in to add content.", text(signIn.findViewById(android.R.id.content), R.id.textViewMessage));

        signIn.findViewById(R.id.buttonSignIn).performClick();
        Intent picker = shadowOf(signIn).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, picker.getAction());
        // A cancelled picker with no data must only show a toast and keep the screen open.
        shadowOf(signIn).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals("Sign in failed. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());

        // A reply carrying ID, name and photo extras counts as a successful sign-in.
        shadowOf(signIn).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID, "500000000000000000001")
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Kavya")
                .putExtra(GoogleSignIn.EXTRA_PHOTO_URL, "http://photo/k.png"));
        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // The stored values are exactly what the picker returned.
        assertEquals("500000000000000000001", preferences().getString("accountID", null));
        assertEquals("Kavya", preferences().getString("accountName", null));
        assertEquals("http://photo/k.png", preferences().getString("accountPhoto", null));

        // With an account now stored, the same entry opens the form directly.
        click(menu, "5");
        assertEquals(AddContentActivity.class.getName(), next(menu).getComponent().getClassName());
    }

    @Test
    public void addContentChecksTheFormThenPostsItAsPending() throws Exception {
        // Writes the account straight into preferences, skipping the sign-in screen.
        signIn("500000000000000000001");
        MenuActivity menu = startMenu();
        click(menu, "5");
        AddContentActivity form = start(AddContentActivity.class, next(menu));
        Spinner spinner = (Spinner) form.findViewById(R.id.spinnerCategory);
        // Seven entries: the placeholder at index 0 and one per category.
        assertEquals(7, spinner.getAdapter().getCount());
        assertEquals("Select Category", spinner.getAdapter().getItem(0));

        // Checks run in order, category first and then text, and each failure only shows a toast.
        form.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Please select a category.", ShadowToast.getTextOfLatestToast());
        // Index 2 later becomes categoryID 2 in the posted item.
        spinner.setSelection(2);
        form.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Please enter valid content.", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.editTextContent)).setText("Naya sher");
        form.findViewById(R.id.buttonSubmit).performClick();
        // The form closes once the server has accepted the post.
        waitFor(form::isFinishing);
        assertEquals("Thank you! Your content will show once it is approved.", ShadowToast.getTextOfLatestToast());
        // The queued item's submittedBy is built from the stored name, photo and account ID, with
        // the pending status.
        assertTrue(call("/getContentToApprove/", null).contains("\"contentText\":\"Naya sher\",\"categoryID\":2,"
                + "\"submittedBy\":\"Kavya~http://photo/k.png~Pending Admin Approval.~500000000000000000001\""));
    }

    @Test
    public void myContentShowsOwnItemsPendingTooAndSorts() throws Exception {
        signIn("300000000000000000001");
        // This item exists only in the approval queue, yet its owner must still see it.
        addPending("Abhi naya hai", 2, "300000000000000000001");
        MenuActivity menu = startMenu();
        click(menu, "6");
        MyContentReadActivity mine = start(MyContentReadActivity.class, next(menu));
        assertEquals("My Content", mine.getSupportActionBar().getTitle());
        // Four pages are expected: this account's seeded items plus the pending one.
        waitFor(() -> pageCount(mine) == 4);
        // The new item has the highest id, so it comes first.
        assertEquals("Abhi naya hai", text(page(mine, 0), R.id.textViewContent));
        assertEquals("Pending Admin Approval.", text(page(mine, 0), R.id.textViewStatus));

        // After sorting, a seeded item leads instead.
        mine.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort));
        assertEquals("Tere bina yeh dil adhoora sa lagta hai.", text(page(mine, 0), R.id.textViewContent));
    }

    @Test
    public void myContentSortAfterAFailedReplyDoesNothing() throws Exception {
        signIn("300000000000000000001");
        startMenu();
        // The URL is changed after the menu has started, so the reader gets a failed reply.
        preferences().edit().putString("server_url", server.getURL() + "/moved").commit();
        MyContentReadActivity mine = start(MyContentReadActivity.class, new Intent());
        settle();
        // Sorting with no loaded content must neither crash nor close the screen.
        mine.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort));
        assertFalse(mine.isFinishing());
        assertEquals(0, pageCount(mine));
    }

    @Test
    public void myContentWithNoItemsSaysSoAndCloses() throws Exception {
        // The seed data holds no items for this account.
        signIn("500000000000000000001");
        startMenu();
        MyContentReadActivity mine = start(MyContentReadActivity.class, new Intent());
        // An empty result shows a toast and closes the reader.
        waitFor(mine::isFinishing);
        assertEquals("You have not added any content.", ShadowToast.getTextOfLatestToast());
    }
}
