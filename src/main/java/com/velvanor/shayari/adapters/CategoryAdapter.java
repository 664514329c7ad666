/*
 * Fills a grid with one square tile per category. Each tile is a third of the screen width on each
 * side and shows the category's content count and name, plus a fixed subtitle only when its
 * display flag equals 1. A row view is inflated only when no recycled convertView is offered.
 */
package com.velvanor.shayari.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvanor.shayari.entities.Category;
import com.velvanor.smsnow.R;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Category> categories;


    public CategoryAdapter(Context c, ArrayList<Category> categories) {
        mContext = c;
        this.categories = categories;
    }

    public int getCount() {
        return categories.size();
    }

    /**
     * Every position gives null here and 0 from getItemId, so callers must read categories from
     * the list they supplied.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a category tile for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {

        View gridView;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            gridView = inflater.inflate(R.layout.template_category, null);
        } else {
            gridView = convertView;
        }

        Category c = categories.get(position);

        TextView textViewCounter = (TextView) gridView.findViewById(R.id.textViewCounter);
        TextView textViewCategory = (TextView) gridView.findViewById(R.id.textViewCategory);
        TextView textViewSubText = (TextView) gridView.findViewById(R.id.textViewSubText);

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();

        /**getting screen width**/
        int screenWidth = displayMetrics.widthPixels;
        // Integer division drops any remainder; a 1080-pixel-wide screen gives 360 by 360 tiles.
        gridView.setLayoutParams(new AbsListView.LayoutParams(screenWidth/3, screenWidth/3));

        textViewCounter.setText(String.valueOf(c.getContentCount()));
        textViewCategory.setText(c.getName());
        // Visibility is set in both branches because a reused view keeps the state left by the
        // category it showed before.
        if (c.getDisplay() == 1) {
            textViewSubText.setText("शायरी");
            textViewSubText.setVisibility(View.VISIBLE);
        } else {
            textViewSubText.setVisibility(View.GONE);
        }

        return gridView;
    }
}
