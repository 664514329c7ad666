/*
 * Fetches items awaiting approval from the server and shows them one per page in a ViewPager, each
 * page an ApproveContentViewFragment. onCreate sets up an empty pager and starts LoadData. On a
 * 200 reply, updateData parses the payload, sorts it with ContentIDComparator, refills the
 * fragments list and sets the adapter again. The activity and the adapter hold the same fragments
 * list, so refilling it in place changes what the pager shows. An empty reply or a network failure
 * closes the activity, and load() starts a fresh fetch.
 */
package com.velvanor.shayari.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.velvanor.shayari.entities.Category;
import com.velvanor.shayari.entities.Content;
import com.velvanor.shayari.entities.ResponsePayload;
import com.velvanor.shayari.entities.User;
import com.velvanor.shayari.fragments.ApproveContentViewFragment;
import com.velvanor.shayari.util.ContentIDComparator;
import com.velvanor.shayari.util.MyUtils;
import com.velvanor.smsnow.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApproveContentActivity extends AppCompatActivity {

    User currentUser;
    ArrayList<Content> contents;
    ArrayList<Category> categories;
    private ViewPager mPager;
    private ScreenSlidePagerAdapter mPagerAdapter;
    /**
     * The same list object the adapter holds. It must be cleared and refilled, not reassigned, or
     * the adapter keeps showing the old list.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_approve);
        getSupportActionBar().setTitle("Approve Content");
        currentUser = getCurrentUser();

        // Used only to look up each item's category name when pages are built.
        categories = (ArrayList<Category>) getIntent().getSerializableExtra("categories");

        mPager = (ViewPager) findViewById(R.id.pager);
        // The list is still empty here, so the pager shows nothing until LoadData finishes.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), fragments);
        mPager.setAdapter(mPagerAdapter);
        new LoadData().execute("");
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Starts a new LoadData, with its own progress dialog. On success, updateData replaces all
     * pages.
     */
    public void load() {
        new LoadData().execute("");
    }

    /**
     * Expects the reply body as ResponsePayload JSON. The ArrayList cast works because Gson builds
     * an ArrayList for a List field.
     */
    private void updateData(String resonseString) {
        Gson gson = new Gson();
        ResponsePayload responsePayload = gson.fromJson(resonseString, ResponsePayload.class);
        // Null or empty contents mean nothing is pending, so the activity shows a message and
        // closes.
        if (responsePayload.getContents() != null && !responsePayload.getContents().isEmpty()) {
            contents = (ArrayList<Content>) responsePayload.getContents();
            Collections.sort(contents, new ContentIDComparator());
            getFragments();
            // Setting the adapter again makes the pager drop its old pages and rebuild them from
            // the refilled list.
            mPager.setAdapter(mPagerAdapter);
        } else {
            Toast.makeText(ApproveContentActivity.this, "No content to approve.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Numbers pages from 1 and passes the total, e.g. three items give positions 1, 2 and 3, each
     * with count 3. The category name comes from a linear scan, and an ID not found in categories
     * leaves an empty name.
     */
    private void getFragments() {
        int counter = 0;
        fragments.clear();
        if (contents != null) {
            for (Content c : contents) {
                String catName = "";
                for (Category x : categories) {
                    if (c.getCategoryID() == x.getId()) {
                        catName = x.getName();
                        break;
                    }
                }
                fragments.add(ApproveContentViewFragment.newInstance(c, ++counter, contents.size(), currentUser,catName));
            }
        }
    }

    private User getCurrentUser() {
        SharedPreferences sharedpreferences = getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
        User user = null;
        // check if an account is stored locally
        if (sharedpreferences.getString("accountID", null) != null) {
            user = new User();
            user.setAccountID(sharedpreferences.getString("accountID", null));
            user.setName(sharedpreferences.getString("accountName", null));
            user.setUrl(sharedpreferences.getString("accountPhoto", null));

        } else {
            user = null;
        }
        return user;
    }


    /**
     * Fetches "/getContentToApprove/" off the main thread. error is set only when the request
     * throws.
     */
    public class LoadData extends AsyncTask<String, Integer, HttpResponse<String>> {

        String error;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ApproveContentActivity.this);
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected HttpResponse<String> doInBackground(String... item) {
            HttpResponse<String> request = null;

            try {

                request = Unirest.get(MyUtils.getServerURL(getApplicationContext()) + "/getContentToApprove/")
                        .header("content-type", "application/json")
                        .asString();
            } catch (UnirestException e) {
                error = "Data connection required to get your content.";
            }
            return request;

        }

        @Override
        protected void onPostExecute(HttpResponse<String> httpResponse) {
            if (progressDialog != null) {
                progressDialog.hide();
            }

            // A network error closes the screen. A non-200 reply only hides the dialog and leaves
            // the pager as it was.
            if (error != null) {
                Toast.makeText(ApproveContentActivity.this, error, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                if (httpResponse != null && httpResponse.getCode() == 200) {
                    updateData(httpResponse.getBody());

                }
            }
            super.onPostExecute(httpResponse);
        }
    }

    /**
     * Keeps the list passed in by reference, so getCount and getItem follow whatever the activity
     * puts in it.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;

        public ScreenSlidePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;

        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        // How many Fragment we have. I need to get it's size from my Fragment list.
        @Override
        public int getCount() {
            return (fragments != null) ? fragments.size() : 0;
        }
    }
}
