/*
 * Shows the user's saved favourite items as swipeable pages, with banner and interstitial ads. The
 * favourites list is read as JSON from shared preferences under "favs". Each item then gets its
 * likes from the cached payload of its category, and the list is sorted by the ID comparator.
 * `getFragments` rebuilds one `ContentViewFragment` per item into a list that the pager adapter
 * holds by reference, so the pages reflect whatever that list holds. The sort menu item switches
 * between the like comparator and the ID comparator and rebuilds the pages each time.
 */
package com.velvanor.shayari.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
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
import com.google.gson.reflect.TypeToken;
import com.velvanor.shayari.entities.Content;
import com.velvanor.shayari.entities.Likes;
import com.velvanor.shayari.entities.ResponsePayload;
import com.velvanor.shayari.entities.User;
import com.velvanor.shayari.fragments.ContentViewFragment;
import com.velvanor.shayari.util.ContentIDComparator;
import com.velvanor.shayari.util.ContentLikeComparator;
import com.velvanor.smsnow.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavouritesContentReadActivity extends AppCompatActivity {

    /**
     * Filled by `updateData`, and null until then; its order is the page order.
     */
    ArrayList<Content> contents;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * The same list instance is handed to the adapter, so `getFragments` must clear and refill it
     * rather than replace it, or the adapter would keep serving the old list.
     */
    private List<Fragment> fragments = new ArrayList<>();
    String json;
    User currentUser;
    /**
     * 0 means ID order and 1 means like order; only the sort menu item changes it.
     */
    int sort = 0;
    private InterstitialAd interstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_read);
        getSupportActionBar().setTitle("My Favourites");
        // Null when "favs" was never written; that case ends the activity below.
        json = openFavs();

        mPager = (ViewPager) findViewById(R.id.pager);
        // The adapter is built in both branches but only attached when favourites exist.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), fragments);
        if(json!=null) {
            // Read before `updateData` because `getFragments` passes this user to every fragment;
            // it is null when no account is stored.
            currentUser = getCurrentUser();
            mPager.setAdapter(mPagerAdapter);
            updateData();
        }else {
            Toast.makeText(this, "You do not have any favourites marked.", Toast.LENGTH_SHORT).show();
            // `finish()` does not return from `onCreate`, so the ad setup below still runs on this
            // path.
            finish();
        }

        AdView adView1 = new AdView(this,getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer1 = (LinearLayout) findViewById(R.id.adView1);

        // Add the ad view to your activity layout
        adContainer1.addView(adView1);

        // Request an ad
        adView1.loadAd();

        AdView adView2 = new AdView(this,getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);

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

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Shown as soon as any load completes, so every `loadAd` call that succeeds ends
                // in a displayed interstitial.
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });
        interstitialAd.loadAd();

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change requests a new interstitial, which the listener above shows
                // once it loads.
                interstitialAd.loadAd();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    //get all favourite contents from phone
    private String openFavs(){
        SharedPreferences sharedpreferences;
        sharedpreferences = getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
        // Null when the key is absent, which `onCreate` treats as "no favourites".
        String json = sharedpreferences.getString("favs", null);
        return json;
    }

    /**
     * Looks up the likes of one item in the cached category payload stored under key, for example
     * "category7". Returns an empty list when that payload is not cached, has no contents or has
     * no item with this id.
     */
    private List<Likes> getLikes(String key, long id) {
        SharedPreferences sharedpreferences;
        sharedpreferences = getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
        String json = sharedpreferences.getString(key, null);
        Gson gson = new Gson();
        ResponsePayload responsePayload = gson.fromJson(json, ResponsePayload.class);
        if (responsePayload != null && !responsePayload.getContents().isEmpty()){
            List<Content> currentContents = responsePayload.getContents();
            for (Content c: currentContents){
                if (c.getId()==id) return c.getLikes();
            }
        }
        return new ArrayList<>();
    }

    /**
     * The counter is pre-incremented, so positions are 1-based: with 3 items the fragments get
     * 1/3, 2/3 and 3/3. With null `contents` the previous fragments stay untouched.
     */
    private void getFragments(){
        int counter=0;
        if(contents!=null){
            fragments.clear();
            for (Content c: contents) {
                fragments.add(ContentViewFragment.newInstance(c,++counter,contents.size(), currentUser));
            }
        }
    }

    /**
     * A user is built only when "accountID" is stored; name and photo URL may still be null.
     */
    private User getCurrentUser() {
        SharedPreferences sharedpreferences;
        sharedpreferences = this.getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
        User user = null;
        String accountID = sharedpreferences.getString("accountID", null);
        if(accountID!=null) {
            user = new User();
            user.setAccountID(sharedpreferences.getString("accountID", null));
            user.setName(sharedpreferences.getString("accountName", null));
            user.setUrl(sharedpreferences.getString("accountPhoto", null));
        }
        return user;
    }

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

        @Override
        public int getCount() {
            // Reads the shared list's current size, so the count follows every rebuild.
            return fragments != null? fragments.size() : 0;
        }
    }


    private void updateData(){

        Gson gson = new Gson();
        // Deserializes the stored JSON array into a list of `Content`.
        contents =  gson.fromJson(json,new TypeToken<List<Content>>() {}.getType());
        if(contents!=null){
            for (Content c: contents) {
                // The key is built from the category ID; for example, category 7 reads
                // "category7". Items whose category is not cached get an empty list.
                c.setLikes(getLikes("category" + c.getCategoryID(), c.getId()));
            }
            // Initial order matches `sort == 0`, the ID comparator.
            Collections.sort(contents, new ContentIDComparator());
            getFragments();
            // Called after the fragments are rebuilt so the pager picks up the new count.
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.content_read, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean result = true;
        int id = item.getItemId();

        switch (id){
            case R.id.action_sort:
               if(sort==0){
                   sort = 1;
                   item.setIcon(R.drawable.ic_sort_white_24dp_rev);
                   // The title names the other ordering, the one the next tap will switch to.
                   item.setTitle("Sort by Relevance");
                   Toast.makeText(this, "Sorted by most liked content.", Toast.LENGTH_SHORT).show();
                   // Sorts `contents` in place; the fragments must be rebuilt afterwards because
                   // they were built in the old order.
                   Collections.sort(contents, new ContentLikeComparator());
                   getFragments();
                   // Setting the adapter again makes the pager discard its current pages and
                   // request every fragment anew. The pager then jumps back to the first page.
                   mPager.setAdapter(mPagerAdapter);
                   mPager.setCurrentItem(0);
               } else {
                   sort = 0;
                   item.setTitle("Sort by Popularity");
                   item.setIcon(R.drawable.ic_sort_white_24dp);
                   Toast.makeText(this, "Sorted by most recent content.", Toast.LENGTH_SHORT).show();
                   // Restores the same ID ordering that `updateData` applied on load.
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
}
