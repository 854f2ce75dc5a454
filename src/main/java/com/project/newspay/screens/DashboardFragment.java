/*
 * Loads the story feed and pages it. getData looks up the user by the stored apikey, then that
 * user's follow and bookmark documents, and each query starts only in the success callback of the
 * one before it. getNews then queries the news and copies every result into newsArray as JSON.
 * loadData moves stories from newsArray into the adapter's newsList: the first page at once, and
 * each later page when the adapter reports that its bottom was reached. One failure listener
 * serves every query.
 */
package com.project.newspay.screens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.project.newspay.R;
import com.project.newspay.adapter.NewsFeedRvAdapter;
import com.project.newspay.interfaces.ClickListener;
import com.project.newspay.interfaces.OnBottomReachedListener;
import com.project.newspay.interfaces.StoreAddCredits;
import com.project.newspay.models.NewsFeed;
import com.project.newspay.utils.CustomScrollListener;
import com.project.newspay.utils.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stories: those of the chosen channel (Global.channelSelected), or else of the stored
 * category and region, ten at a time, with a null entry as an ad slot after every 5 stories.
 */
public class DashboardFragment extends Fragment implements NativeAdsManager.Listener {

    /**
     * Counts stories per page, not list entries: with the ad slots, a page of 10 adds 11 or 12
     * entries.
     */
    static final int PAGE_SIZE = 10;

    ProgressBar loading_spinner;
    TextView error;
    RecyclerView rv;
    SharedPreferences preferences;
    FirebaseFirestore db;
    private NativeAdsManager mNativeAdsManager;
    NewsFeedRvAdapter adapter;
    List<NewsFeed> newsList;
    /**
     * Holds every story from the last news query, in query order; newsList takes stories from it
     * by index.
     */
    JSONArray newsArray;
    /**
     * Maps a channel name to its follow document id, built from the "channel" field of the user's
     * follow documents.
     */
    HashMap<String, String> followchannels;
    /**
     * Maps a story id to its bookmark document id; a story with no entry gets null in its
     * NewsFeed.
     */
    HashMap<String, String> bookmarks;
    /**
     * The number of stories from newsArray already in newsList, which is also where the next page
     * starts; it counts stories, not ad slots.
     */
    int loaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        preferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        db = FirebaseFirestore.getInstance();

        loading_spinner = view.findViewById(R.id.fragdash_loading_spinner);
        error = view.findViewById(R.id.fragdash_error);
        rv = view.findViewById(R.id.fragdash_rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.addOnScrollListener(new CustomScrollListener());

        // The pickers are started by the activity so that HomeActivity.onActivityResult gets them;
        // a channel stands alone, so its screen offers none.
        if (getActivity() instanceof ChannelActivity) {
            ((View) view.findViewById(R.id.fragdash_category).getParent()).setVisibility(View.GONE);
        }
        view.findViewById(R.id.fragdash_category).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivityForResult(new Intent(getActivity(), CategoriesActivity.class), Global.CAPTURE_CATEGORY_CODE);
                getActivity().overridePendingTransition(R.anim.closeto, R.anim.closefrom);
            }
        });
        view.findViewById(R.id.fragdash_region).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivityForResult(new Intent(getActivity(), RegionActivity.class), Global.CAPTURE_REGION_CODE);
                getActivity().overridePendingTransition(R.anim.closeto, R.anim.closefrom);
            }
        });

        // Requests up to 5 native ads for the placement id from the string resources; onAdsLoaded
        // and onAdError report the outcome through the listener set next.
        mNativeAdsManager = new NativeAdsManager(getActivity(), getResources().getString(R.string.placementid), 5);
        mNativeAdsManager.loadAds();
        mNativeAdsManager.setListener(this);

        // Each time the view is created, the whole chain starts again from the user lookup.
        getData();
        return view;
    }

    /**
     * Finds the user by apikey (no single match logs out), reads the user's followed channels and
     * bookmarks, then the stories.
     */
    public void getData() {
        // Only the spinner shows until the chain ends in the list, the error text or a logout.
        loading_spinner.setVisibility(View.VISIBLE);
        error.setVisibility(View.GONE);
        rv.setVisibility(View.GONE);

        // New maps are made on each run, so follows and bookmarks removed since the last load do
        // not linger.
        followchannels = new HashMap<String, String>();
        bookmarks = new HashMap<String, String>();
        // With no stored apikey, the query runs with "notfound". Finding no user and finding more
        // than one both end in logout.
        db.collection("users").whereEqualTo("apikey", preferences.getString("apikey", "notfound")).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        if (queryDocumentSnapshots.getDocuments().size() != 1) {
                            Global.logout(getActivity());
                            return;
                        }
                        // Follow and bookmark documents store the user's document id as "userid",
                        // not the apikey.
                        final String userid = queryDocumentSnapshots.getDocuments().get(0).getId();
                        db.collection("followchannels").whereEqualTo("userid", userid).get()
                                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                    @Override
                                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                        for (DocumentSnapshot follow : queryDocumentSnapshots.getDocuments()) {
                                            followchannels.put(follow.get("channel").toString(), follow.getId());
                                        }
                                        db.collection("bookmark").whereEqualTo("userid", userid).get()
                                                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                                    @Override
                                                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                                        for (DocumentSnapshot bookmark : queryDocumentSnapshots.getDocuments()) {
                                                            bookmarks.put(bookmark.get("articleid").toString(), bookmark.getId());
                                                        }
                                                        // Stories load only after both maps are filled,
                                                        // since loadData reads them for every story.
                                                        getNews();
                                                    }
                                                }).addOnFailureListener(failure);
                                    }
                                }).addOnFailureListener(failure);
                    }
                }).addOnFailureListener(failure);
    }

    // A channel, when chosen, stands alone; else each of category and region filters when set.
    void getNews() {
        // Filters are equality matches on the whole collection; with no channel and neither pref
        // set, every news document is fetched.
        Query query = db.collection("news");
        if (Global.channelSelected != null) {
            query = query.whereEqualTo("source", Global.channelSelected);
        } else {
            // An empty string, which is also the default, means that filter is not set.
            String category = preferences.getString("catselected", "");
            String region = preferences.getString("currentregion", "");
            if (!category.isEmpty()) {
                query = query.whereEqualTo("category", category);
            }
            if (!region.isEmpty()) {
                query = query.whereEqualTo("region", region);
            }
        }
        query.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                // Rebuilt from scratch on each query. The Firestore field "urlimage" is stored
                // under "urlImage", the key loadData reads.
                newsArray = new JSONArray();
                for (DocumentSnapshot news : queryDocumentSnapshots.getDocuments()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("title", news.get("title"));
                        jsonObject.put("description", news.get("description"));
                        jsonObject.put("urlImage", news.get("urlimage"));
                        jsonObject.put("url", news.get("url"));
                        jsonObject.put("site", news.get("site"));
                        jsonObject.put("id", news.getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    newsArray.put(jsonObject);
                }
                loading_spinner.setVisibility(View.GONE);
                // When there are no stories, the error text shows instead of an empty list.
                if (newsArray.length() == 0) {
                    error.setVisibility(View.VISIBLE);
                } else {
                    rv.setVisibility(View.VISIBLE);
                    // Each query gets a new adapter and a new empty list, so paging restarts from
                    // story 0. The first page holds up to PAGE_SIZE stories, or all of them when
                    // there are fewer: 7 stories give loadData(0, 7).
                    setAdapter();
                    loadData(0, Math.min(PAGE_SIZE, newsArray.length()));
                }
            }
        }).addOnFailureListener(failure);
    }

    /**
     * Binds a new adapter to a new empty newsList. The adapter holds the same list object, so
     * loadData only appends to it and notifies. Row clicks are ignored here.
     */
    void setAdapter() {
        newsList = new ArrayList<>();
        adapter = new NewsFeedRvAdapter(mNativeAdsManager, preferences.getString("apikey", "notfound"), db,
                newsList, getActivity(), false, new ClickListener() {
            @Override
            public void onPositionClicked(int position) {
            }

            @Override
            public void onLongClicked(int position) {
            }
        });
        adapter.setOnBottomReachedListener(new OnBottomReachedListener() {
            @Override
            public void onBottomReached(int position) {
                // Once loaded reaches the array length, no further page is scheduled. With 23
                // stories the pages are [0,10), [10,20) and [20,23).
                if (loaded < newsArray.length()) {
                    // The list is bound while the RecyclerView lays out, so the next page is added after.
                    rv.post(new Runnable() {
                        @Override
                        public void run() {
                            loadData(loaded, Math.min(loaded + PAGE_SIZE, newsArray.length()));
                        }
                    });
                }
            }
        });
        adapter.setcreditlistener(new StoreAddCredits() {
            @Override
            public void onStoreAddCredits(int amount) {
                // Scroll credits from the adapter are stored through Global with the application
                // context.
                Global.storeScrollCount(amount, preferences, db, getActivity().getApplicationContext());
            }
        });
        rv.setAdapter(adapter);
    }

    /**
     * Adds the stories [start, end) of newsArray, a null before each index that is a multiple of 5.
     */
    void loadData(int start, int end) {
        // Trace of loadData(0, 10): at i = 5 a null is added first, so newsList holds stories 0 to
        // 4, then null, then stories 5 to 9. loadData(10, 20) then adds a null before stories 10
        // and 15. The i != 0 test keeps an ad slot off the top of the list.
        for (int i = start; i < end; i++) {
            if (i != 0 && i % 5 == 0) {
                newsList.add(null);
            }
            // A field that was null in Firestore was never put into the object, so optString gives
            // "" for it.
            JSONObject news = newsArray.optJSONObject(i);
            String id = news.optString("id");
            String site = news.optString("site");
            // Both map lookups give null when the story is not bookmarked or its site is not a
            // followed channel.
            newsList.add(new NewsFeed(news.optString("title"), news.optString("description"), news.optString("urlImage"),
                    news.optString("url"), site, bookmarks.get(id), followchannels.get(site), id));
        }
        // Set to end rather than incremented, so the next page starts right after the last story
        // added.
        loaded = end;
        adapter.notifyDataSetChanged();
    }

    /**
     * Shared by every query in the chain; a failure in any one of them ends loading with the error
     * text and a toast.
     */
    OnFailureListener failure = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            loading_spinner.setVisibility(View.GONE);
            error.setVisibility(View.VISIBLE);
            rv.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "Unable to proceed. Please check your internet", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onAdsLoaded() {
    }

    @Override
    public void onAdError(AdError adError) {
        // Ad failures are only logged; the feed still loads.
        Log.e("aderror", adError.getErrorMessage());
    }
}
