/*
 * Shows the items of one category as ViewPager pages, drawing first on a copy cached in
 * SharedPreferences and then refreshing from the server. onCreate reads the cached JSON under
 * "category"+catID and, if present, builds pages from it at once. LoadData then asks
 * MyUtils.isUpdateContent about the key "categoryTS"+catID and fetches only when told to. A reply
 * that updateData accepts replaces the pages and is saved back with a new timestamp. The fragments
 * list is shared with the pager adapter, and both updateData and the sort menu rebuild it and set
 * the adapter again. An interstitial ad is requested at start and again on some page changes, and
 * shown as soon as it loads.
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
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.velvanor.shayari.entities.Content;
import com.velvanor.shayari.entities.ResponsePayload;
import com.velvanor.shayari.entities.User;
import com.velvanor.shayari.fragments.ContentViewFragment;
import com.velvanor.shayari.util.ContentIDComparator;
import com.velvanor.shayari.util.ContentLikeComparator;
import com.velvanor.shayari.util.MyUtils;
import com.velvanor.smsnow.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContentReadActivity extends AppCompatActivity {

    /**
     * Cached reply read in onCreate. Null means there is no cache, so LoadData shows a dialog and
     * treats a failed fetch as fatal.
     */
    String json;
    ArrayList<Content> contents;
    /**
     * Part of both the cache key and the timestamp key, and the path segment of the fetch URL.
     */
    long catID;
    User currentUser;
    private ViewPager mPager;
    private ScreenSlidePagerAdapter mPagerAdapter;
    /**
     * The same list object the adapter holds, so it is cleared and refilled in place.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * 0 means pages are ordered by ContentIDComparator, 1 means by ContentLikeComparator. Only the
     * sort menu item toggles it.
     */
    int sort = 0;
    int pos = 0;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_read);
        // Defaults to 1 when the extra is missing or not stored as a long.
        catID = getIntent().getLongExtra("catID", 1);
        String catTitle = getIntent().getStringExtra("catTitle");
        getSupportActionBar().setTitle(catTitle);
        json = getJSON("category" + catID);
        currentUser = getCurrentUser();

        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), fragments);
        mPager.setAdapter(mPagerAdapter);
        // Cached pages appear before any network call, and LoadData may replace them later.
        if(json!=null)
        {
            updateData(json);
        }
        // Runs even when a cache exists. Whether it reaches the network depends on
        // isUpdateContent.
        new LoadData().execute("");
        AdView adView = new AdView(this, getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.adView1);

        // Add the ad view to your activity layout
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();
        AdView adView2 = new AdView(this, getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer2 = (LinearLayout) findViewById(R.id.adView2);

        // Add the ad view to your activity layout
        adContainer2.addView(adView2);

        // Request an ad
        adView2.loadAd();
        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }
        });
        // First request at start. onAdLoaded shows the ad as soon as it arrives.
        interstitialAd.loadAd();
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // request a new interstitial on every third page
                if((i+1)%3==0)
                {
                    // Page indexes start at 0, so selecting index 2, 5 or 8 (the 3rd, 6th or 9th
                    // page) starts a load, and onAdLoaded then shows the ad.
                    interstitialAd.loadAd();
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the interstitial before the activity goes away. The null check covers a destroy
        // that comes before onCreate assigned it.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * commit writes synchronously. Here it runs on the main thread, because it is called from
     * onPostExecute.
     */
    private void saveJSON(String key, String json) {

        SharedPreferences sharedpreferences = getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, json);
        editor.commit();
    }

    /**
     * Returns null when nothing is stored under the key, which callers read as "no cache".
     */
    private String getJSON(String key) {

        SharedPreferences sharedpreferences = getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
        String json = sharedpreferences.getString(key, null);

        return json;

    }


    /**
     * Returns whether the reply was taken; one that does not parse is not.
     */
    private boolean updateData(String resonseString) {
        Gson gson = new Gson();
        ResponsePayload responsePayload;
        try {
            responsePayload = gson.fromJson(resonseString, ResponsePayload.class);
        } catch (JsonSyntaxException e) {
            return false;
        }
        // Gson returns null for an empty body. A null payload or empty contents returns false and
        // keeps the current pages, so cached pages survive an empty reply.
        if (responsePayload != null && responsePayload.getContents() != null && !responsePayload.getContents().isEmpty()) {
            contents = (ArrayList<Content>) responsePayload.getContents();
            // A new reply is always ordered by ID, whatever the sort field holds.
            Collections.sort(contents, new ContentIDComparator());
            getFragments();
            // Setting the adapter again replaces pages already built from the cache.
            mPager.setAdapter(mPagerAdapter);
            return true;
        }
        return false;
    }

    /**
     * Leaves the list untouched when contents is null. Pages are numbered from 1 and carry the
     * total, e.g. four items give 1 to 4, each with count 4.
     */
    private void getFragments() {
        int counter = 0;
        if (contents != null) {
            fragments.clear();
            for (Content c : contents) {
                fragments.add(ContentViewFragment.newInstance(c, ++counter, contents.size(), currentUser));
            }


        }
    }

    /**
     * Builds a User only when accountID is stored. Name and photo URL can still be null if their
     * keys are missing.
     */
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
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.content_read, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sort item reports itself handled even when there is no content to sort.
        boolean returnVal = true;

        switch (item.getItemId()) {

            case R.id.action_sort:
                // Each tap flips the order, and the label and icon then offer the other order.
                // Setting the adapter again and jumping to page 0 rebuilds all pages. With no
                // content yet there is nothing to sort.
                if (contents == null) break;
                if (sort == 0) {
                    sort = 1;
                    item.setIcon(R.drawable.ic_sort_white_24dp_rev);
                    item.setTitle("Sort by Relevance");
                    Toast.makeText(ContentReadActivity.this, "Sorted by most liked content.", Toast.LENGTH_SHORT).show();
                    Collections.sort(contents, new ContentLikeComparator());
                    getFragments();
                    mPager.setAdapter(mPagerAdapter);
                    mPager.setCurrentItem(0);
                } else {
                    sort = 0;
                    item.setTitle("Sort by Popularity");
                    item.setIcon(R.drawable.ic_sort_white_24dp);
                    Toast.makeText(ContentReadActivity.this, "Sorted by most recent content.", Toast.LENGTH_SHORT).show();
                    Collections.sort(contents, new ContentIDComparator());
                    getFragments();
                    mPager.setAdapter(mPagerAdapter);
                    mPager.setCurrentItem(0);
                }
                break;
            default:
                // Items other than sort go to the default handling.
                returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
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

    /**
     * error is set only when the request throws. A fetch that isUpdateContent skips returns null
     * with no error.
     */
    private class LoadData extends AsyncTask<String, Integer, HttpResponse<String>> {

        String error;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // With a cache, the pages are already on screen, so the refresh runs without a dialog.
            if(json==null) {
                progressDialog = new ProgressDialog(ContentReadActivity.this);
                progressDialog.setMessage("please wait..");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected HttpResponse<String> doInBackground(String... item) {
            HttpResponse<String> request = null;

            try {
                // Fetches only when isUpdateContent approves the timestamp key. Otherwise request
                // stays null and onPostExecute changes nothing.
                if (MyUtils.isUpdateContent(getApplicationContext(), "categoryTS" + catID)) {
                    request = Unirest.get(MyUtils.getServerURL(getApplicationContext()) + "/getContent/" + catID)
                            .header("content-type", "application/json")
                            .asString();
                }
            } catch (UnirestException e) {
                error = "Data connection required for initial setup.";
            }
            return request;
        }

        @Override
        protected void onPostExecute(HttpResponse<String> httpResponse) {
            if (progressDialog != null) {
                progressDialog.hide();
            }
            // A failure closes the screen only when there is no cache. With cached pages, the
            // error is dropped and those pages stay.
            if(error!=null && json==null)
            {
                Toast.makeText(ContentReadActivity.this, error, Toast.LENGTH_SHORT).show();
                finish();
            }
            else {
                // A null response, from a skipped fetch or a failure, or a non-200 code keeps the
                // current pages.
                if (httpResponse != null && httpResponse.getCode() == 200) {
                    String responseString = httpResponse.getBody();
                    // Only a reply that was taken is cached, with its timestamp, so a bad or empty
                    // reply neither replaces the cache nor holds off the next fetch.
                    if (updateData(responseString)) {
                        saveJSON("category" + catID, responseString);
                        MyUtils.saveUpdatedTS(getApplicationContext(), "categoryTS" + catID);
                    }

                }
            }
            super.onPostExecute(httpResponse);
        }
    }
}
