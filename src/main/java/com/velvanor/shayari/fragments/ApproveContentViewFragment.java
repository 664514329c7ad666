/*
 * Shows one queued item and sends the approver's decision. Each button starts SubmitDecision with
 * its own path, and the task posts to the server with the item's id appended. The reply's message
 * is shown as a toast. The hosting ApproveContentActivity then reloads its queue, so the decided
 * item drops out of the pager. The fragment must be hosted by ApproveContentActivity, because the
 * reload goes through a cast to that class.
 */
package com.velvanor.shayari.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.velvanor.shayari.activity.ApproveContentActivity;
import com.velvanor.shayari.entities.Content;
import com.velvanor.shayari.entities.ResponsePayload;
import com.velvanor.shayari.entities.User;
import com.velvanor.shayari.util.MyUtils;
import com.velvanor.smsnow.R;

/**
 * One pending item with its category, position and submitter, and buttons to approve or reject
 * it. After the server has the decision, the activity reloads the queue.
 */
public class ApproveContentViewFragment extends Fragment {

    /**
     * Read from the arguments in onCreateView and used later by SubmitDecision to build the URL.
     */
    Content content;

    /**
     * The label is built here, so position 1 of total 2 shows "1/2"; the tests expect the first
     * page to read "1/2", so callers pass 1-based positions.
     */
    public static ApproveContentViewFragment newInstance(Content content, int position, int total, User user, String catName) {
        ApproveContentViewFragment fragment = new ApproveContentViewFragment();
        Bundle args = new Bundle();
        args.putSerializable("content", content);
        args.putString("position", position + "/" + total);
        args.putString("catName", catName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_approve_content_view, container, false);
        content = (Content) getArguments().getSerializable("content");
        ((TextView) view.findViewById(R.id.textViewCategory)).setText(getArguments().getString("catName"));
        ((TextView) view.findViewById(R.id.textViewPosition)).setText(getArguments().getString("position"));
        ((TextView) view.findViewById(R.id.textViewContent)).setText(content.getContentText());
        ((TextView) view.findViewById(R.id.textViewSubmittedBy)).setText(content.getSubmittedBy().split("~")[0]);
        // Approve and reject share one task class and differ only in the path prefix, e.g.
        // "/approveContent/" plus id 42 gives "/approveContent/42".
        view.findViewById(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SubmitDecision().execute("/approveContent/");
            }
        });
        view.findViewById(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SubmitDecision().execute("/rejectContent/");
            }
        });
        return view;
    }

    private class SubmitDecision extends AsyncTask<String, Void, HttpResponse<String>> {

        /**
         * Set on the worker thread and read in onPostExecute, which AsyncTask runs on the main
         * thread after doInBackground.
         */
        String error = null;

        @Override
        protected HttpResponse<String> doInBackground(String... path) {
            // Stays null when the request fails; onPostExecute checks error first, so it never
            // reads a null response.
            HttpResponse<String> request = null;
            try {
                // POST with no body; the path alone carries the decision.
                request = Unirest.post(MyUtils.getServerURL(getActivity()) + path[0] + content.getId())
                        .header("content-type", "application/json")
                        .asString();
            } catch (UnirestException e) {
                error = "Oops! Something went wrong. Check your data connection.";
            }
            return request;
        }

        @Override
        protected void onPostExecute(HttpResponse<String> httpResponse) {
            // The fragment may have been detached while the request ran; there is then no screen
            // for a toast or a reload.
            if (getActivity() == null) return;
            if (error != null) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            } else {
                // The toast shows the server's own message, and the reload follows every parsed
                // reply, whatever responseStatus holds.
                ResponsePayload responsePayload = new Gson().fromJson(httpResponse.getBody(), ResponsePayload.class);
                Toast.makeText(getActivity(), responsePayload.getResponseMessage(), Toast.LENGTH_SHORT).show();
                ((ApproveContentActivity) getActivity()).load();
            }
        }
    }
}
