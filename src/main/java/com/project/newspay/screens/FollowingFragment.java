/*
 * Shows the channels the signed-in user follows, in a list built from two chained Firestore
 * queries. onCreateView wires the close button, swipe-to-refresh and the RecyclerView, then calls
 * getData. getData first rebuilds a site-to-id map from the JSON array saved under "sources" in
 * the "pref" preferences. It then makes a fresh list and adapter, finds the user whose "apikey"
 * matches the stored one, and fills the list from that user's "followchannels" documents. A tap on
 * a row opens ChannelActivity with the id looked up for that row's channel.
 */
package com.project.newspay.screens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.project.newspay.R;
import com.project.newspay.adapter.FollowingAdapter;
import com.project.newspay.interfaces.ClickListener;
import com.project.newspay.models.Following;
import com.project.newspay.utils.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FollowingFragment extends Fragment {

    /**
     * Set up once in onCreateView; getData only swaps its layout manager and adapter, so it must
     * not run before the view is inflated.
     */
    private RecyclerView rv;

    FirebaseFirestore db;
    FollowingAdapter followadapter;
    List<Following> followinglist;

    ProgressBar loading_spinner;
    TextView error;

    SharedPreferences preferences;

    JSONArray sources;
    /**
     * Maps each saved "site" string to its "id"; rebuilt from preferences on every getData call.
     */
    HashMap<String,String> newsources;

    SwipeRefreshLayout swipe_refresh_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_following, container, false);

        // close button shows the lock screen layout again
        ImageView closebutton = rootView.findViewById(R.id.imageView7);
        // Only acts when hosted by DashboardActivity: it shows that activity's lockscreenlayout
        // and hides its container view, leaving this fragment in place underneath.
        closebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getActivity() instanceof DashboardActivity){
                    View container = getActivity().findViewById(R.id.container);
                    getActivity().findViewById(R.id.lockscreenlayout).setVisibility(View.VISIBLE);
                    container.setVisibility(View.GONE);
                }
            }
        });

        // The same "pref" file is read by getData for "sources" and "apikey", so it must be
        // assigned before the first getData call below.
        preferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);

        rv = rootView.findViewById(R.id.fragfollowing_rv);
        // added once here, so a refresh keeps the one divider
        rv.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        db = FirebaseFirestore.getInstance();
        loading_spinner = rootView.findViewById(R.id.fragfollowing_loading_spinner);
        error = rootView.findViewById(R.id.fragfollowing_error);

        swipe_refresh_layout = rootView.findViewById(R.id.fragfoll_swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getData replaces the list and adapter each time, so a refresh starts from an
                // empty list rather than appending to the old rows.
                getData();
                // The refresh indicator is cleared as soon as getData returns, while the two
                // queries it started are still running; the list and error views show their
                // outcome later.
                swipe_refresh_layout.setRefreshing(false);
            }
        });

        getData();

        return rootView;
    }

    //preparing list data
    public void getData(){
        //populate the hashmap
        newsources = new HashMap<>();
        // A missing key yields "[]", so the map stays empty; each element is expected to be an
        // object with "site" and "id" strings.
        String sourcestr = preferences.getString("sources", "[]");
        try {
            sources = new JSONArray(sourcestr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (sources.length()>0) {
            int count = sources.length();
            for (int j = 0; j < count; j++) {
                // Keys are the "site" values exactly as saved, and a later duplicate site
                // overwrites the earlier id; optString gives "" for a missing field.
                newsources.put(sources.optJSONObject(j).optString("site"), sources.optJSONObject(j).optString("id"));
            }
        }

        followinglist = new ArrayList<>();
        // The adapter receives the stored API key, the Firestore instance and the same list object
        // that the query callback below fills, so adding to followinglist and then calling
        // notifyDataSetChanged is how rows reach the screen.
        followadapter = new FollowingAdapter(preferences.getString("apikey","notfound"),db,followinglist, getActivity(), true, new ClickListener() {
            @Override
            public void onPositionClicked(int position) {
                // Any exception thrown while building or starting the intent is swallowed, so the
                // tap then simply does nothing.
                try{
                    if (newsources.size()>0){
                        Intent channelIntent = new Intent(getActivity(), ChannelActivity.class);
                        channelIntent.putExtra("channelid", newsources.get("http://"+followinglist.get(position).channel+"/"));
                        startActivity(channelIntent);
                        getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    }
                    else{
                        Global.createdialog("Unable to find source",getActivity());
                    }
                }catch (Exception e){}
            }

            @Override
            public void onLongClicked(int position) {

            }

        });

        //setup the recyclerview
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(manager);
        rv.setHasFixedSize(true);
        rv.setAdapter(followadapter);

        //get the userdetails
        db.collection("users").whereEqualTo("apikey", preferences.getString("apikey","notfound")).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        if (getActivity() == null) return; // the screen was left before the answer came
                        // Exactly one matching user is required; no match or several users with
                        // the same key both lead to Global.logout. With one document, size()-1 is
                        // index 0.
                        if (queryDocumentSnapshots.getDocuments().size()==1){
                            DocumentSnapshot currentuser = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.size()-1);
                            //get followed channels
                            db.collection("followchannels").whereEqualTo("userid",currentuser.getId()).get()
                                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                        @Override
                                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                                            // The spinner is hidden on both branches; an empty
                                            // result swaps the list for the error text.
                                            loading_spinner.setVisibility(View.GONE);
                                            if (queryDocumentSnapshots.getDocuments().size()>0){
                                                error.setVisibility(View.GONE);
                                                rv.setVisibility(View.VISIBLE);
                                                for (int i = 0; i<queryDocumentSnapshots.getDocuments().size();i++){
                                                    // Each follow document gives its "channel" value,
                                                    // read through toString, and its document id as the
                                                    // follow id, added in query order.
                                                    String channel = queryDocumentSnapshots.getDocuments().get(i).get("channel").toString();
                                                    String followid = queryDocumentSnapshots.getDocuments().get(i).getId();
                                                    Following following = new Following(channel,followid);
                                                    followinglist.add(following);
                                                }

                                                followadapter.notifyDataSetChanged();
                                            }
                                            else{
                                                error.setVisibility(View.VISIBLE);
                                                rv.setVisibility(View.GONE);
                                            }
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            if (getActivity() == null) return;
                                            error.setVisibility(View.VISIBLE);
                                            rv.setVisibility(View.GONE);
                                            loading_spinner.setVisibility(View.GONE);
                                            Toast.makeText(getActivity(),"Unable to proceed. Please check your internet",Toast.LENGTH_SHORT).show();
                                        }
                                    })
                            ;
                        }
                        else{
                            Global.logout(getActivity());
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (getActivity() == null) return;
                        // A failed user lookup hides only the spinner; the list and error views
                        // keep their current visibility.
                        loading_spinner.setVisibility(View.GONE);
                        Toast.makeText(getActivity(),"Unable to proceed. Please check your internet",Toast.LENGTH_SHORT).show();
                    }
                })
        ;
    }
}
