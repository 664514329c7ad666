/*
 * Renders one item inside a pager and handles two actions on it. Likes go to the server through
 * SubmitLike and join the in-memory likes list only after a successful reply, so the button's
 * count follows the server. Favourites never touch the network. They are a JSON list of Content
 * under "favs" in the "MyPREFERENCES" preferences, read again on every check and rewritten on
 * every toggle. onCreateView must run before any button is used, because it fills content,
 * currentUser and the button fields that all later methods read.
 */
package com.velvanor.shayari.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.velvanor.shayari.entities.Content;
import com.velvanor.shayari.entities.Likes;
import com.velvanor.shayari.entities.ResponsePayload;
import com.velvanor.shayari.entities.User;
import com.velvanor.shayari.util.MyUtils;
import com.velvanor.smsnow.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One content page: the text, its position, who submitted it, a like button for the current user
 * and a favourite button that keeps the item in the "favs" list.
 */
public class ContentViewFragment extends Fragment {

    /**
     * Taken from the arguments; the like button counts and extends its likes list.
     */
    Content content;
    /**
     * Null when nobody is signed in, which blocks liking but not favourites.
     */
    User currentUser;
    Button buttonLike;
    Button buttonFavourite;

    /**
     * position is 1-based and shown as "position/total"; user is null when nobody is signed in.
     */
    public static ContentViewFragment newInstance(Content content, int position, int total, User user) {
        ContentViewFragment fragment = new ContentViewFragment();
        Bundle args = new Bundle();
        args.putSerializable("content", content);
        args.putString("position", position + "/" + total);
        args.putSerializable("user", user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_view, container, false);
        content = (Content) getArguments().getSerializable("content");
        currentUser = (User) getArguments().getSerializable("user");
        // An empty list replaces a missing one, so showLikes and SubmitLike can call size and add
        // without null checks.
        if (content.getLikes() == null) content.setLikes(new ArrayList<Likes>());

        // submittedBy is "name~photo URL~status~account ID"
        String[] submittedBy = content.getSubmittedBy().split("~", -1);
        ((TextView) view.findViewById(R.id.textViewPosition)).setText(getArguments().getString("position"));
        ((TextView) view.findViewById(R.id.textViewContent)).setText(content.getContentText());
        ((TextView) view.findViewById(R.id.textViewSubmittedBy)).setText(submittedBy[0]);
        ((TextView) view.findViewById(R.id.textViewStatus)).setText(submittedBy.length > 2 ? submittedBy[2] : "");

        buttonLike = (Button) view.findViewById(R.id.buttonLike);
        buttonFavourite = (Button) view.findViewById(R.id.buttonFavourite);
        // The like count and favourite state are drawn before the listeners are set, so the page
        // opens showing the stored state.
        showLikes();
        showFavourite(isFavourite());
        buttonLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A signed-out user gets a prompt and no request is sent.
                if (currentUser == null) {
                    Toast.makeText(getActivity(), "Please sign in to like content.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The like records this item's id and the signed-in account; this is the body
                // SubmitLike posts.
                Likes like = new Likes();
                like.setContentID(content.getId());
                like.setAccountID(currentUser.getAccountID());
                new SubmitLike().execute(like);
            }
        });
        buttonFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavourite();
            }
        });
        return view;
    }

    /**
     * The count comes from the local list, e.g. three entries give "Like (3)".
     */
    private void showLikes() {
        buttonLike.setText("Like (" + content.getLikes().size() + ")");
    }

    private void showFavourite(boolean favourite) {
        // The selected state and the label always change together.
        buttonFavourite.setSelected(favourite);
        buttonFavourite.setText(favourite ? "Remove Favourite" : "Add to Favourites");
    }

    private SharedPreferences getPreferences() {
        return getActivity().getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
    }

    /**
     * A missing key means no favourites and gives an empty mutable list. Otherwise Gson rebuilds
     * the stored list, which for a List target is an ArrayList, so callers may remove and add.
     */
    private List<Content> getFavourites() {
        String json = getPreferences().getString("favs", null);
        if (json == null) return new ArrayList<>();
        return new Gson().fromJson(json, new TypeToken<List<Content>>() {}.getType());
    }

    /**
     * Compares by id because stored entries are separate deserialized copies, never the same
     * object as content.
     */
    private boolean isFavourite() {
        for (Content c : getFavourites()) {
            if (c.getId() == content.getId()) return true;
        }
        return false;
    }

    /**
     * Adds the item to "favs", or takes it out when it is there. An emptied list removes the key,
     * so the favourites screen says that none are marked.
     */
    private void toggleFavourite() {
        // Read fresh from preferences, so toggles made on other pages are kept.
        List<Content> favourites = getFavourites();
        boolean removed = false;
        // Every entry with this id is removed, so a duplicate left in the list goes too.
        for (Iterator<Content> it = favourites.iterator(); it.hasNext(); ) {
            if (it.next().getId() == content.getId()) {
                it.remove();
                removed = true;
            }
        }
        // The whole Content is stored, with its text and its likes as they are now.
        if (!removed) favourites.add(content);
        SharedPreferences.Editor editor = getPreferences().edit();
        if (favourites.isEmpty()) editor.remove("favs");
        else editor.putString("favs", new Gson().toJson(favourites));
        // commit is synchronous, so a page built next reads the new list.
        editor.commit();
        // Example: with favs holding items 3 and 5, toggling item 5 saves [3] and shows "Add to
        // Favourites"; toggling item 3 then empties the list and removes the key.
        showFavourite(!removed);
    }

    // Posts the like; the server keeps one like per account
    private class SubmitLike extends AsyncTask<Likes, Void, HttpResponse<String>> {

        /**
         * Written on the worker thread and read in onPostExecute, which runs after it.
         */
        String error = null;
        /**
         * Kept so that onPostExecute adds the very Likes object that was posted.
         */
        Likes like;

        @Override
        protected HttpResponse<String> doInBackground(Likes... params) {
            like = params[0];
            HttpResponse<String> request = null;
            try {
                // Gson turns the like into {"contentID":…,"accountID":…}; the keys are the Likes
                // field names.
                request = Unirest.post(MyUtils.getServerURL(getActivity()) + "/addLike")
                        .header("content-type", "application/json")
                        .body(new Gson().toJson(like))
                        .asString();
            } catch (UnirestException e) {
                error = "Oops! Something went wrong. Check your data connection.";
            }
            return request;
        }

        @Override
        protected void onPostExecute(HttpResponse<String> httpResponse) {
            // A detached fragment skips the toast and the button update.
            if (getActivity() == null) return;
            if (error != null) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            } else {
                ResponsePayload responsePayload = new Gson().fromJson(httpResponse.getBody(), ResponsePayload.class);
                // Only a successful reply adds to the local list; a refused like leaves the count
                // unchanged and shows the server's message.
                if (responsePayload.isResponseStatus()) {
                    content.getLikes().add(like);
                    showLikes();
                } else {
                    Toast.makeText(getActivity(), responsePayload.getResponseMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
