/*
 * Shows the categories passed in the intent as a grid. Tapping one opens ContentReadActivity with
 * that category's ID and name. The action bar title depends on an int "type" extra, and two banner
 * ads are loaded.
 */
package com.velvanor.shayari.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.velvanor.shayari.adapters.CategoryAdapter;
import com.velvanor.shayari.entities.Category;
import com.velvanor.smsnow.R;

import java.util.ArrayList;

public class CategoryActivity extends AppCompatActivity {


    GridView gridview;

    ArrayList<Category> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        categories = (ArrayList<Category>) getIntent().getSerializableExtra("categories");
        // A missing extra defaults to 1. A value of 1 gives "Shayari", 2 gives "SMS", and any
        // other value gives "Status".
        int type = getIntent().getIntExtra("type", 1);

        if (type == 1) {
            getSupportActionBar().setTitle("Shayari");
        } else if (type == 2) {
            getSupportActionBar().setTitle("SMS");
        } else
            getSupportActionBar().setTitle("Status");


        gridview = (GridView) findViewById(R.id.gridView);
        // The click handler indexes the same list given to the adapter, using the grid position.
        gridview.setAdapter(new CategoryAdapter(this, categories));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(CategoryActivity.this, ContentReadActivity.class);
                // ContentReadActivity reads this with getLongExtra, which falls back to 1 if the
                // value was not stored as a long.
                intent.putExtra("catID", categories.get(position).getId());
                intent.putExtra("catTitle", categories.get(position).getName());
                startActivity(intent);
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


}
