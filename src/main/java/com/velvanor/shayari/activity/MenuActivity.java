/*
 * Runs the main menu. It first refreshes the server URL from Firebase Remote Config, then
 * refreshes the category list over HTTP, and shows the categories cached in shared preferences in
 * the meantime. On first launch, when no server URL is stored, a non-cancelable dialog blocks the
 * screen until the config fetch completes. After a successful fetch, `LoadData` requests
 * categories only when `MyUtils` reports them due, and it caches a non-empty result together with
 * its timestamp. Menu buttons are routed by their view tag: category lists filtered by display
 * group, favourites, sign-in-gated screens, share and rate. Opening a category list also loads an
 * interstitial, which is shown once it loads.
 */
package com.velvanor.shayari.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.velvanor.shayari.entities.Category;
import com.velvanor.shayari.entities.ResponsePayload;
import com.velvanor.shayari.entities.User;
import com.velvanor.shayari.util.MyUtils;
import com.velvanor.smsnow.R;

import java.util.ArrayList;

public class MenuActivity extends AppCompatActivity {

    /**
     * The cached category payload read in `onCreate`. `LoadData` uses null here to mean no cache,
     * which is what shows its dialog and its error toast; the field is not updated after a load.
     */
    String json;
    /**
     * Starts empty and is replaced wholesale by `updateData`, so buttons pressed before any data
     * exists pass empty lists.
     */
    ArrayList<Category> categories = new ArrayList<>();
    private InterstitialAd interstitialAd;
    /**
     * Only created on first launch; passing null to `saveServerURL` means a background refresh
     * with no dialog and no failure toast.
     */
    ProgressDialog progressDialogConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // No stored URL means the app cannot reach the server yet, so the user waits for the
        // config fetch.
        if(MyUtils.getServerURL(getApplicationContext())==null){
            progressDialogConfig = new ProgressDialog(this);
            progressDialogConfig.setMessage("Initializing..");
            progressDialogConfig.setCancelable(false);
            progressDialogConfig.show();
            saveServerURL(getApplicationContext(),this,progressDialogConfig);
        } else {
            saveServerURL(getApplicationContext(), this, null);
        }

        // Payload saved by an earlier successful load, which lets the menu work before or without
        // the network refresh.
        json = getJSON("category");
        if(json!=null){
            updateData(json);
        }
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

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
                // Loads are requested only when a category list is opened (tags "1" to "3"), so
                // interstitials follow those clicks.
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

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

    /**
     * The tag string set on each button selects the action. The three category tags each keep only
     * the categories whose `getDisplay()` equals the tag number; for example, tag "2" passes only
     * display-2 categories, with type 2.
     */
    public void onMenuClicked(View v){
        String id = (String)v.getTag();
        if(id.equals("1")){
            ArrayList<Category> category = new ArrayList<>();
            for (Category c: categories) {
                if(c.getDisplay()==1) category.add(c);
            }
            Intent intent = new Intent(this,CategoryActivity.class);
            intent.putExtra("type",1);
            // Passed as a `Serializable` `ArrayList`, so `Category` must itself be serializable
            // for the extra to be delivered.
            intent.putExtra("categories",category);
            startActivity(intent);
            interstitialAd.loadAd();

        } else if(id.equals("2")){
            ArrayList<Category> category = new ArrayList<>();
            for (Category c: categories) {
                if(c.getDisplay()==2) category.add(c);
            }
            Intent intent = new Intent(this,CategoryActivity.class);
            intent.putExtra("type",2);
            intent.putExtra("categories",category);
            startActivity(intent);
            interstitialAd.loadAd();

        } else if(id.equals("3")){
            ArrayList<Category> category = new ArrayList<>();
            for (Category c: categories) {
                if(c.getDisplay()==3) category.add(c);
            }
            Intent intent = new Intent(this,CategoryActivity.class);
            intent.putExtra("type",3);
            intent.putExtra("categories",category);
            startActivity(intent);
            interstitialAd.loadAd();

        } else if(id.equals("4")){
            Intent intent = new Intent(this,FavouritesContentReadActivity.class);
            startActivity(intent);

        } else if(id.equals("5")){
            // Adding content requires a stored account; otherwise the sign-in screen opens with a
            // reason message and request code 1.
            if(getCurrentUser()!=null) {
                Intent intent = new Intent(this, AddContentActivity.class);
                intent.putExtra("categories",categories);
                startActivity(intent);
            }else {
                Intent intent = new Intent(this, GoogleSignInActivity.class);
                intent.putExtra("message","You should be signed in to add content.");
                startActivityForResult(intent, 1);
            }
        } else if(id.equals("6")){
            if(getCurrentUser()!=null) {
                Intent intent = new Intent(this, MyContentReadActivity.class);
                startActivity(intent);
            }else {
                Intent intent = new Intent(this, GoogleSignInActivity.class);
                intent.putExtra("message","You should be signed in to view your content.");
                startActivityForResult(intent, 1);
            }
        } else if(id.equals("7")){
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Take a look at "+getString(R.string.app_name));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+this.getPackageName());
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.app_name)));
        } else if(id.equals("8")){
            Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "Unable to find market app", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns null when the key has never been saved.
     */
    private String getJSON(String key) {
        SharedPreferences sharedpreferences;
        sharedpreferences = getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
        String json = sharedpreferences.getString(key, null);
        return json;
    }

    /**
     * A payload with no categories keeps the previous list, so an empty response does not clear
     * the menu data. Returns whether the categories were taken.
     */
    private boolean updateData(String response){

        Gson gson = new Gson();
        ResponsePayload responsePayload = gson.fromJson(response, ResponsePayload.class);
        if(!responsePayload.getCategories().isEmpty()) {
            categories = (ArrayList<Category>) responsePayload.getCategories();
            return true;
        }
        return false;
    }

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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id){
            case R.id.action_rate:
               // Approver accounts get the approval screen instead of the market page
               if(getCurrentUser()!=null && (getCurrentUser().getAccountID().equalsIgnoreCase("100000000000000000001") ||
                       getCurrentUser().getAccountID().equalsIgnoreCase("100000000000000000002"))){
                   Intent intent = new Intent(this, ApproveContentActivity.class);
                   intent.putExtra("categories",categories);
                   startActivity(intent);
               }else {
                   Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
                   Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                   try {
                       startActivity(myAppLinkToMarket);
                   } catch (ActivityNotFoundException e) {
                       Toast.makeText(this, "Unable to find market app", Toast.LENGTH_LONG).show();
                   }
               }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The fetch accepts a cached config up to 3600 seconds old, so within an hour it may complete
     * without network. Because the listener is tied to `activity`, it is dropped if the activity
     * stops before completion.
     */
    public void saveServerURL(final Context context, Activity activity, final ProgressDialog progressDialogPassed){
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.fetch(3600L)
        .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // The dialog is dismissed whether the fetch succeeded or failed.
                if(progressDialogPassed!=null)progressDialogPassed.dismiss();
                if (task.isSuccessful()) {
                    // Once the config is successfully fetched it must be activated before newly fetched
                    // values are returned.
                    mFirebaseRemoteConfig.activateFetched();
                    SharedPreferences sharedpreferences = context.getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    // Writes whatever value the config holds for "server_url", replacing any
                    // earlier one.
                    editor.putString("server_url", mFirebaseRemoteConfig.getString("server_url"));
                    editor.commit();
                    // Category loading starts only after a successful config fetch and after the
                    // URL has been committed, so the request is built after the new value is
                    // stored.
                    new LoadData().execute("");
                } else {
                    // The failure toast appears only on first launch, when a dialog was passed;
                    // later background failures stay silent.
                    if(progressDialogPassed!=null)
                        Toast.makeText(getApplicationContext(), "Initial Setup Failed. Data Connection Required.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetches the category payload off the main thread and caches it on the main thread in
     * `onPostExecute`.
     */
    private class LoadData extends AsyncTask<String, Integer, HttpResponse<String>> {

        private ProgressDialog progressDialog;
        String error = null;
        @Override
        protected void onPreExecute() {
            // The wait dialog appears only when nothing is cached; with a cache, the refresh runs
            // unseen.
            if(json==null) {
                progressDialog = new ProgressDialog(MenuActivity.this);
                progressDialog.setMessage("please wait..");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected HttpResponse<String> doInBackground(String... strings) {
            HttpResponse<String> request = null;
            try {
                // No request is made unless the "categoryTS" check says an update is due; the task
                // then returns null and `onPostExecute` only hides the dialog.
                if(MyUtils.isUpdateContent(getApplicationContext(), "categoryTS")) {
                    request = Unirest.get(MyUtils.getServerURL(getApplicationContext()) + "/getCategory")
                            .header("content-type", "application/json")
                            .asString();
                }
            } catch (UnirestException e) {
                // A network failure leaves the response null and records a message for
                // `onPostExecute`.
                error = "Data connection required for initial setup.";
            }
            return request;
        }

        @Override
        protected void onPostExecute(HttpResponse<String> response) {
            if(progressDialog!=null)progressDialog.hide();
            // The error is shown only when no cached categories exist; with a cache, a failed
            // refresh keeps the old data silently.
            if(error!=null && json==null) {
                Toast.makeText(MenuActivity.this,error,Toast.LENGTH_SHORT).show();
            }
            else if(response!=null && response.getCode()==200 && response.getBody()!=null &&
                    response.getBody().contains("\"responseStatus\":true")) {
                // The body is parsed first, and only one with categories is cached and gets its
                // timestamp, so an empty load keeps the cache and is retried on the next check.
                if(updateData(response.getBody())) {
                    saveJSON("category", response.getBody());
                    MyUtils.saveUpdatedTS(getApplicationContext(),"categoryTS");
                }
            }
            super.onPostExecute(response);
        }

        /**
         * `commit()` writes synchronously, so the cache is on disk before the timestamp is saved.
         */
        private void saveJSON(String key, String value){

            SharedPreferences sharedpreferences;
            sharedpreferences = getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(key, value);
            editor.commit();

        }
    }

}
