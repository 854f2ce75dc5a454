/*
 * Shows the signed-in user's bookmarked stories in a RecyclerView, with ad slots mixed into the
 * list. onCreateView binds the views, starts the native ads manager and calls getData. getData
 * chains Firestore queries that fill the followchannels map and bookmarksArray, then calls
 * loadData. loadData turns those into NewsFeed rows and attaches a new adapter. Both getData steps
 * write that shared state before loadData reads it, so loadData must only run from the bookmarks
 * success path. A swipe refresh reruns the whole chain.
 */
package com.project.newspay.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.project.newspay.R;
import com.project.newspay.adapter.NewsFeedRvAdapter;
import com.project.newspay.interfaces.ClickListener;
import com.project.newspay.interfaces.OnBottomReachedListener;
import com.project.newspay.interfaces.StoreAddCredits;
import com.project.newspay.models.NewsFeed;
import com.project.newspay.utils.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As the NativeAdsManager listener, this fragment receives ad load results in onAdsLoaded and
 * onAdError.
 */
public class BookMarkFragment extends Fragment implements NativeAdsManager.Listener{



    ProgressBar loading_spinner;
    TextView error;
    SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Rebuilt on each load; holds one NewsFeed per bookmark plus null entries that stand for ad
     * slots.
     */
    private List<NewsFeed> bookmarkList;
    NewsFeedRvAdapter adapter;
    /**
     * Holds one JSON object per bookmark document from the latest query; loadData reads it by
     * index.
     */
    JSONArray bookmarksArray;
    private RecyclerView rv;
    SharedPreferences preferences;
    /**
     * Requests up to 5 native ads and is handed to the adapter, so ad rows can draw from it.
     */
    private NativeAdsManager mNativeAdsManager;
    FirebaseFirestore db;

    public BookMarkFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bookmarks, container, false);

        // The stored apikey identifies the user in getData and is passed on to the adapter; when
        // it is absent, the literal fallback is sent instead.
        preferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);

        rv = view.findViewById(R.id.fragbook_rv);

        // The ad placement id comes from string resources and is used only to build the ads
        // manager below.
        String placementid =getResources().getString(R.string.placementid);

        ImageView close = view.findViewById(R.id.imageView7);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only acts when the host is DashboardActivity; under any other host it
                // does nothing.
                if (getActivity() instanceof DashboardActivity) {
                    View frameLayout = getActivity().findViewById(R.id.container);
                    View lockscreen = getActivity().findViewById(R.id.lockscreenlayout);
                    // Shows the host's lockscreen layout and hides its container view, which takes
                    // this screen out of sight.
                    lockscreen.setVisibility(View.VISIBLE);
                    frameLayout.setVisibility(View.GONE);
                }
            }
        });

        // The manager is built before getData runs, so it exists by the time loadData passes it to
        // the adapter.
        mNativeAdsManager = new NativeAdsManager(getActivity(), placementid, 5);
        mNativeAdsManager.loadAds();
        mNativeAdsManager.setListener(this);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        db = FirebaseFirestore.getInstance();


        loading_spinner = view.findViewById(R.id.fragbook_loading_spinner);
        error = view.findViewById(R.id.fragbook_error);
        swipe_refresh_layout = view.findViewById(R.id.fragbook_swipe_refresh_layout);
        // getData shows its own loading spinner, so the pull-to-refresh indicator is turned off at
        // once and does not stay up while the queries run.
        swipe_refresh_layout.setOnRefreshListener(new    SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
                swipe_refresh_layout.setRefreshing(false);
            }
        });

        // The first load starts as soon as the view is built; the views it touches have all been
        // bound above.
        getData();

        return view;
    }

    /**
     * Maps a channel name to the id of the followchannels document that records it; loadData looks
     * up each bookmark's site here to find that id.
     */
    HashMap<String,String> followchannels;
    /**
     * Runs three chained queries: the user by apikey, then followchannels and then bookmarks, both
     * by that user's document id. Any failed step shows the error view and a toast. The map is
     * recreated first, and the array and list when the bookmarks arrive, so a refresh never
     * appends to the previous results.
     */
    public void getData(){
        // While the queries run, only the spinner shows; each later step picks the error view or
        // the list.
        loading_spinner.setVisibility(View.VISIBLE);
        error.setVisibility(View.GONE);
        rv.setVisibility(View.GONE);

        followchannels = new HashMap<String, String>();
        // Step one: find the user document whose apikey field equals the stored key.
        db.collection("users")
                .whereEqualTo("apikey", preferences.getString("apikey","notfound"))
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        if (getActivity() == null) return; // the screen was left before the answer came

                        // Exactly one match continues. Zero matches, or more than one, logs the
                        // user out instead of loading.
                        if(queryDocumentSnapshots.getDocuments().size()==1) {


                            // With exactly one document, size() - 1 is 0, so this is that single
                            // match; its id keys the next two queries.
                            final DocumentSnapshot documentSnapshot = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.size() - 1);
                            db.collection("followchannels")
                                    .whereEqualTo("userid", documentSnapshot.getId())
                                    .get()
                                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                        @Override
                                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                                            // A user who follows no channels leaves the map empty,
                                            // but the bookmarks query still runs, and each row
                                            // then gets a null followingdoc.
                                            if(queryDocumentSnapshots.getDocuments().size()>0){
                                                int count = queryDocumentSnapshots.getDocuments().size();
                                                int i=0;
                                                while(i<count){
                                                    // If two documents name the same channel, the later
                                                    // one in the result overwrites the earlier id.
                                                    followchannels.put(queryDocumentSnapshots.getDocuments().get(i).get("channel").toString(),queryDocumentSnapshots.getDocuments().get(i).getId());
                                                    i++;
                                                }
                                            }


                                            // The bookmarks query starts only after followchannels
                                            // has succeeded, so the map is complete before
                                            // loadData reads it.
                                            db.collection("bookmark")
                                                    .whereEqualTo("userid", documentSnapshot.getId())
                                                    .get()
                                                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                                        @Override
                                                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                                            if (getActivity() == null) return;
                                                            // only the latest load fills them, even when an earlier one answers late
                                                            bookmarksArray = new JSONArray();
                                                            bookmarkList = new ArrayList<>();
                                                            // The spinner is hidden as soon as bookmarks arrive,
                                                            // whether or not any were found.
                                                            loading_spinner.setVisibility(View.GONE);
                                                            if (queryDocumentSnapshots.getDocuments().size() > 0) {

                                                                int size = queryDocumentSnapshots.getDocuments().size();
                                                                int i=0;

                                                                while(i<size){
                                                                    JSONObject jsonObject = new JSONObject();
                                                                    try {
                                                                        // Each field is read by name from the bookmark
                                                                        // document and stored under the key loadData
                                                                        // expects.
                                                                        jsonObject.put("title",queryDocumentSnapshots.getDocuments().get(i).get("title").toString());
                                                                        jsonObject.put("description",queryDocumentSnapshots.getDocuments().get(i).get("description").toString());
                                                                        // a story with no image has none stored, and its card shows none
                                                                        jsonObject.put("urlImage",queryDocumentSnapshots.getDocuments().get(i).get("urlimage"));
                                                                        jsonObject.put("url",queryDocumentSnapshots.getDocuments().get(i).get("url").toString());
                                                                        jsonObject.put("site",queryDocumentSnapshots.getDocuments().get(i).get("site").toString());
                                                                        jsonObject.put("articleid",queryDocumentSnapshots.getDocuments().get(i).get("articleid").toString());
                                                                        // The bookmark's own document id; loadData passes it
                                                                        // on to NewsFeed.
                                                                        jsonObject.put("id",queryDocumentSnapshots.getDocuments().get(i).getId());

                                                                    } catch (JSONException e) {
                                                                        // On a JSON error the object is still appended,
                                                                        // holding whatever fields were put before the
                                                                        // failure.
                                                                        e.printStackTrace();
                                                                    }

                                                                    bookmarksArray.put(jsonObject);
                                                                    i++;
                                                                }

                                                            }



                                                            // No bookmarks shows the error view as the empty
                                                            // state. Otherwise the list is shown and loadData
                                                            // builds its rows.
                                                            if(bookmarksArray.length()==0){
                                                                loading_spinner.setVisibility(View.GONE);
                                                                error.setVisibility(View.VISIBLE);
                                                                rv.setVisibility(View.GONE);
                                                            }
                                                            else {
                                                                loading_spinner.setVisibility(View.GONE);
                                                                error.setVisibility(View.GONE);
                                                                rv.setVisibility(View.VISIBLE);
                                                                loadData();
                                                            }

                                                        }
                                                    })
                                                    .addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(@NonNull Exception e) {
                                                            if (getActivity() == null) return;
                                                            // Each failure handler leaves the same state: error
                                                            // view shown, list and spinner hidden, plus a toast.
                                                            error.setVisibility(View.VISIBLE);
                                                            rv.setVisibility(View.GONE);
                                                            loading_spinner.setVisibility(View.GONE);

                                                            Toast.makeText(getActivity(),"Unable to proceed. Please check your internet",Toast.LENGTH_SHORT).show();
                                                        }
                                                    });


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
                                    });
                        }
                        else{
                            // The user could not be matched to a single account, so the session
                            // ends.
                            Global.logout(getActivity());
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
                });
    }



    public void loadData(){

        int count = bookmarksArray.length();
        int i=0;

        // One pass over bookmarksArray, appending rows to the fresh bookmarkList that getData just
        // created.
        while(i<count){
            // With 12 bookmarks the list gets 14 entries: bookmarks at 0-4, null at 5, bookmarks
            // at 6-10, null at 11, bookmarks at 12-13.
            // a null entry marks an ad slot after every 5 bookmarks
            if (i != 0 && i % 5 == 0) {
                bookmarkList.add(null);
            }

            // optString gives an empty string for a missing key, so a bookmark stored without an
            // image gets an empty urlimage.
            String title = bookmarksArray.optJSONObject(i).optString("title");
            String description = bookmarksArray.optJSONObject(i).optString("description");
            String urlimage = bookmarksArray.optJSONObject(i).optString("urlImage");
            String url = bookmarksArray.optJSONObject(i).optString("url");
            String site = bookmarksArray.optJSONObject(i).optString("site");
            String articleid = bookmarksArray.optJSONObject(i).optString("id");

            // Stays null when the user does not follow the bookmark's site; otherwise it holds
            // that follow document's id.
            String followingdoc = null;
            if(followchannels.containsKey(bookmarksArray.optJSONObject(i).optString("site"))){
                followingdoc = followchannels.get(bookmarksArray.optJSONObject(i).optString("site"));
            }

            String bookmarkdoc = bookmarksArray.optJSONObject(i).optString("id");


            bookmarkList.add(new NewsFeed(title, description, urlimage, url, site,articleid,followingdoc,bookmarkdoc));
            i = i+1;

        }

        // A new adapter is built on every load around the current bookmarkList and the shared ads
        // manager, replacing the previous one.
        adapter = new NewsFeedRvAdapter(mNativeAdsManager,preferences.getString("apikey","notfound"), db,
                bookmarkList, getActivity(), true, new ClickListener() {
            @Override
            public void onPositionClicked(int position) {

            }

            @Override
            public void onLongClicked(int position) {

            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        // The layout manager is set again on each load together with the new adapter.
        rv.setLayoutManager(llm);
        rv.setHasFixedSize(true);
        rv.setAdapter(adapter);

        adapter.setOnBottomReachedListener(new OnBottomReachedListener() {
            @Override
            public void onBottomReached(int position) {

            }
        });

        adapter.setcreditlistener(new StoreAddCredits() {
            @Override
            public void onStoreAddCredits(int amount) {

            }
        });


    }

    @Override
    public void onAdsLoaded() {

    }

    @Override
    public void onAdError(AdError adError) {
        // An ad failure is only logged; the bookmark rows still show, and the ad slots depend on
        // how the adapter handles them.
        Log.e("aderror",adError.getErrorMessage());
    }
}
