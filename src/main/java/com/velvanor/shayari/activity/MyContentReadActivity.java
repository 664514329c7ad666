/*
 * Shows the signed-in user's own content as swipeable pages. onCreate reads the account from
 * shared preferences, attaches a pager adapter to a shared fragment list and starts a background
 * fetch. On a 200 reply the JSON is parsed and sorted with the ID comparator, and one fragment per
 * item is built into that list before the adapter is notified. The sort menu item switches between
 * like order and ID order, rebuilding the list and reattaching the adapter. Two banners load once,
 * while an interstitial is requested on every page change and shown as soon as it loads.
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

public class MyContentReadActivity extends AppCompatActivity {

    private ViewPager mPager;
    private ScreenSlidePagerAdapter mPagerAdapter;
    /**
     * The adapter holds this same list object, so getFragments must clear and refill it in place;
     * assigning a new list here would leave the pager reading the old one.
     */
    private List<Fragment> fragments = new ArrayList<>();
    ArrayList<Content> contents;
    User currentUser;
    private InterstitialAd interstitialAd;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_read);

        getSupportActionBar().setTitle("My Content");

        // Read before the fetch starts, because the request URL is built from this user's account
        // ID.
        currentUser = getCurrentUser();

        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), fragments);
        mPager.setAdapter(mPagerAdapter);

        // The argument is ignored by doInBackground; the request needs only the current user.
        new LoadData().execute("");

        AdView adView1 = new AdView(this, getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer1 = (LinearLayout) findViewById(R.id.adView1);
        adContainer1.addView(adView1);
        adView1.loadAd();

        AdView adView2 = new AdView(this, getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer2 = (LinearLayout) findViewById(R.id.adView2);
        adContainer2.addView(adView2);
        adView2.loadAd();

        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_ad_unit_id));

        interstitialAd.setAdListener(new InterstitialAdListener() {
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

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }
        });

        interstitialAd.loadAd();

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A new interstitial is requested on every page selection, and the listener above
                // shows it as soon as it arrives.
                interstitialAd.loadAd();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Released before the superclass teardown so the ad object does not outlive the activity.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    private class LoadData extends AsyncTask<String, Integer, HttpResponse<String>> {

        private ProgressDialog progressDialog;
        /**
         * Set only when the request throws; onPostExecute checks it before the response, so a
         * connection failure shows a message and closes the activity.
         */
        String error;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MyContentReadActivity.this);
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected HttpResponse<String> doInBackground(String... strings) {
            HttpResponse<String> request = null;
            try {
                // The URL is the server base from MyUtils, then "/getMyContent/", then the account
                // ID; if UnirestException is caught, the returned response stays null.
                request = Unirest.get(MyUtils.getServerURL(getApplicationContext()) + "/getMyContent/" + currentUser.getAccountID())
                        .header("content-type", "application/json")
                        .asString();
            } catch (UnirestException e) {
                error = "Data connection required to get your content.";
            }
            return request;
        }

        @Override
        protected void onPostExecute(HttpResponse<String> response) {
            if (progressDialog != null) {
                // Hidden on every path, before any result is handled.
                progressDialog.hide();
            }
            if (error != null) {
                Toast.makeText(MyContentReadActivity.this, error, Toast.LENGTH_SHORT).show();
                finish();
            } else if (response != null) {
                // Any other status code is dropped without a message, leaving the pager empty and
                // the activity open.
                if (response.getCode() == 200) {
                    updateData(response.getBody());
                }
            }
            super.onPostExecute(response);
        }
    }

    private void updateData(String body) {
        Gson gson = new Gson();
        // The cast below depends on Gson building List fields as ArrayList instances.
        ResponsePayload responsePayload = gson.fromJson(body, ResponsePayload.class);
        // A missing or empty list shows a message and closes the activity rather than showing an
        // empty pager.
        if (responsePayload.getContents() != null && !responsePayload.getContents().isEmpty()) {
            contents = (ArrayList<Content>) responsePayload.getContents();
            // The first order is by ID, which matches sort == 0 and the "most recent" wording used
            // in the menu.
            Collections.sort(contents, new ContentIDComparator());
            getFragments();
            mPagerAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, "You have not added any content.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Rebuilds the shared fragment list in the current order of contents. Each fragment gets its
     * 1-based position and the total, so three items give (1,3), (2,3), (3,3). If contents is
     * null, the list is left untouched.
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
     * Returns null unless "accountID" is stored in "MyPREFERENCES"; the name and photo may still
     * be null on their own.
     */
    private User getCurrentUser() {
        SharedPreferences sharedpreferences = getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
        User user = null;
        if (sharedpreferences.getString("accountID", null) != null) {
            user = new User();
            user.setAccountID(sharedpreferences.getString("accountID", null));
            user.setName(sharedpreferences.getString("accountName", null));
            user.setUrl(sharedpreferences.getString("accountPhoto", null));
        }
        return user;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.content_read, menu);
        return true;
    }

    /**
     * 0 means ID order is in effect and 1 means like order; it starts at 0 to match the sort
     * applied in updateData.
     */
    int sort = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggle between sorting by likes and by recency; other items go to the default handling.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_sort:
                // With no content loaded there is nothing to sort.
                if (contents == null) break;
                // The title and icon set in each branch name the other mode, the one the next tap
                // will switch to.
                if (sort == 0) {
                    sort = 1;
                    item.setIcon(R.drawable.ic_sort_white_24dp_rev);
                    item.setTitle("Sort by Relevance");
                    Toast.makeText(MyContentReadActivity.this, "Sorted by most liked content.", Toast.LENGTH_SHORT).show();
                    Collections.sort(contents, new ContentLikeComparator());
                    getFragments();
                    // Attaching the adapter again makes the pager ask for its pages anew from the
                    // reordered list, and the position is then reset to the first page.
                    mPager.setAdapter(mPagerAdapter);
                    mPager.setCurrentItem(0);
                } else {
                    sort = 0;
                    item.setTitle("Sort by Popularity");
                    item.setIcon(R.drawable.ic_sort_white_24dp);
                    Toast.makeText(MyContentReadActivity.this, "Sorted by most recent content.", Toast.LENGTH_SHORT).show();
                    Collections.sort(contents, new ContentIDComparator());
                    getFragments();
                    mPager.setAdapter(mPagerAdapter);
                    mPager.setCurrentItem(0);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * A pager adapter that shows the content fragments in sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;

        public ScreenSlidePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // The position comes from the pager and stays below getCount.
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments != null ? this.fragments.size() : 0;
        }
    }
}
