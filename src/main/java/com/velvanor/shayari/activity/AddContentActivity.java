/*
 * Lets the user submit a new text item under a chosen category. onCreate fills a spinner from the
 * category list passed in the intent, with a placeholder row first, and wires the submit button.
 * On a tap, validateData checks the input, a Content is built from the text, the chosen category
 * and the stored account, and SubmitContent posts it as JSON off the main thread. On a 200 reply
 * that parses, the server's message is shown and the activity closes. Two banner ads are loaded
 * into the layout.
 */
package com.velvanor.shayari.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.gson.Gson;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.velvanor.shayari.entities.Category;
import com.velvanor.shayari.entities.Content;
import com.velvanor.shayari.entities.ResponsePayload;
import com.velvanor.shayari.entities.User;
import com.velvanor.shayari.util.MyUtils;
import com.velvanor.smsnow.R;

import java.util.ArrayList;
import java.util.List;

public class AddContentActivity extends AppCompatActivity {

    Spinner spinnerCategory;
    Button buttonSubmit;
    /**
     * Category list from the intent; because of the placeholder, spinner position p maps to
     * categories.get(p - 1).
     */
    ArrayList<Category> categories;
    /**
     * Read once in onCreate from "MyPREFERENCES"; null when no accountID is stored.
     */
    User currentUser;
    EditText editTextContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_content);
        getSupportActionBar().setTitle("Add Content");
        currentUser=getCurrentUser();

        spinnerCategory = (Spinner) findViewById(R.id.spinnerCategory);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        editTextContent = (EditText) findViewById(R.id.editTextContent);

        // Expects an ArrayList<Category> under the "categories" extra; the cast is unchecked.
        categories = (ArrayList<Category>) getIntent().getSerializableExtra("categories");

        List<String> spinnerArray = new ArrayList<String>();

        // The placeholder shifts every category down one row, e.g. picking spinner row 2 selects
        // categories.get(1).
        spinnerArray.add("Select Category");
        for (Category c : categories) {
            spinnerArray.add(c.getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, R.layout.template_spinner_text, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(adapter);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateData())
                {
                    Content content=new Content();
                    content.setContentText(editTextContent.getText().toString());
                    // spinner position 0 is the "Select Category" placeholder
                    content.setCategoryID((int) categories.get(spinnerCategory.getSelectedItemPosition() - 1).getId());
                    // Packs four values into one string separated by "~": name, photo URL, a fixed
                    // status text and the account ID.
                    content.setSubmittedBy(currentUser.getName() + "~" + currentUser.getUrl() + "~Pending Admin Approval.~"+ currentUser.getAccountID());
                    // Each valid tap starts a new task; the non-cancelable dialog it shows blocks
                    // further taps until the reply arrives.
                    new SubmitContent().execute(content);
                }

            }
        });
        // Two banners with the same unit id go into the containers adView1 and adView2.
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
    }

    /**
     * The category is checked first, so only one message shows: with no category and empty text,
     * only the category error appears. Text made only of spaces passes, because only length zero
     * is rejected.
     */
    private boolean validateData() {

        String error=null;
        if( spinnerCategory.getSelectedItemPosition()==0)
        {
            error="Please select a category.";
        }
        else if ((editTextContent.getText().toString().length() == 0 )) {
            error="Please enter valid content.";
        }

        if(error!=null)
        {
            Toast.makeText(AddContentActivity.this, error, Toast.LENGTH_SHORT).show();
            return false;
        }
        else
            return true;
    }

    /**
     * Builds a User only when accountID is present. Name and photo URL come from their own keys
     * and can still be null if those keys are missing.
     */
    private User getCurrentUser() {
        SharedPreferences sharedpreferences = getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
        User user = null;
        // check if an account is stored locally
        if (sharedpreferences.getString("accountID", null) != null) {
            user=new User();
            user.setAccountID(sharedpreferences.getString("accountID", null));
            user.setName(sharedpreferences.getString("accountName",null));
            user.setUrl(sharedpreferences.getString("accountPhoto",null));

        } else {
            user = null;
        }
        return user;
    }


    // Add content
    private class SubmitContent extends AsyncTask<Content, Void, HttpResponse<String>> {


        /**
         * Set on the background thread only when the request throws, and read in onPostExecute to
         * pick the branch.
         */
        String error = null;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(AddContentActivity.this);
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected HttpResponse<String> doInBackground(Content... params) {
            HttpResponse<String> request = null;
            try {
                // Posts the Content, serialized by Gson, to the server base URL from MyUtils plus
                // "/addContent".
                request = Unirest.post(MyUtils.getServerURL(getApplicationContext()) + "/addContent")
                        .header("content-type", "application/json")
                        .body(new Gson().toJson(params[0]))
                        .asString();
            } catch (UnirestException e) {
                error = "Oops! Something went wrong. Check your data connection.";
            }
            // Null when the request threw. error is then set, so onPostExecute takes the error
            // branch and never reads this null.
            return request;
        }


        @Override
        protected void onPostExecute(HttpResponse<String> httpResponse) {
            super.onPostExecute(httpResponse);
            if (progressDialog != null) progressDialog.hide();
            if (error != null) {
                Toast.makeText(AddContentActivity.this, error, Toast.LENGTH_SHORT).show();
            } else {
                int statusCode = httpResponse.getCode();
                String responseString = httpResponse.getBody();
                // A non-200 reply, or a body that parses to null, leaves the screen open with no
                // message, so the user can submit again.
                if (statusCode == 200) {
                    Gson gson = new Gson();
                    ResponsePayload responsePayload = gson.fromJson(responseString, ResponsePayload.class);
                    if (responsePayload != null) {
                        Toast.makeText(AddContentActivity.this, responsePayload.getResponseMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        }

    }

}
