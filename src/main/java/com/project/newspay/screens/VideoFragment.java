/*
 * Shows a pull-to-refresh list of videos read from Firestore, with null placeholder rows every
 * fifth item that the adapter can fill with native ads. onCreateView sets up the views, an ad
 * manager, the adapter and a credit listener, then calls getData. getData first requires exactly
 * one user document matching the stored apikey, then reads the videos collection into videosArray,
 * and loadData turns that array into VideoFeed items inside videoFeedList, the same list the
 * adapter shows. Each outcome shows just one of the loading spinner, the error text or the list.
 * Credits reported by the adapter are stored off the main thread through Global.
 */
package com.project.newspay.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.project.newspay.R;
import com.project.newspay.adapter.VideoAdapter;
import com.project.newspay.interfaces.StoreAddCredits;
import com.project.newspay.models.VideoFeed;
import com.project.newspay.utils.Global;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFragment extends Fragment implements NativeAdsManager.Listener {
    /**
     * Latest fetch as JSON objects, replaced by an empty array at the start of each getData;
     * loadData reads it by index, so its start and end must lie within this array.
     */
    JSONArray videosArray = null;
    ProgressBar loading_spinner;
    private static final String TAG = DashboardActivity.class.getSimpleName();
    SharedPreferences preferences;
    private RecyclerView rv;
    /**
     * Rows shown by the adapter; a null entry is a slot that loadData leaves for an ad instead of
     * a video.
     */
    private ArrayList<VideoFeed> videoFeedList;
    private RecyclerView.LayoutManager layoutManager;
    FirebaseFirestore db;
    TextView fragvideo_error;
    SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Shared with the adapter, which receives it in its constructor.
     */
    private NativeAdsManager mNativeAdsManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video, container, false);

        ImageView exit = rootView.findViewById(R.id.imageView7);

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit control only acts when the host is DashboardActivity, where it shows
                // lockscreenlayout and hides container; in any other host a tap does nothing.
                if (getActivity() instanceof DashboardActivity) {
                    View container = getActivity().findViewById(R.id.container);
                    View lockscreenlayout = getActivity().findViewById(R.id.lockscreenlayout);
                    lockscreenlayout.setVisibility(View.VISIBLE);
                    container.setVisibility(View.GONE);
                }
            }
        });

        // This "pref" file supplies the apikey that getData matches against, and is passed on to
        // Global when credits are stored.
        preferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);

        db = FirebaseFirestore.getInstance();

        loading_spinner = rootView.findViewById(R.id.fragvideo_loading_spinner);

        fragvideo_error = rootView.findViewById(R.id.fragvideo_error);

        rv = rootView.findViewById(R.id.fragvideo_rv);
        rv.setHasFixedSize(true);

        String placementId = getResources().getString(R.string.placementid);

        // Requests up to 5 native ads for the placement id; this fragment's own listener callbacks
        // below are empty.
        mNativeAdsManager = new NativeAdsManager(getActivity(), placementId, 5);
        mNativeAdsManager.loadAds();
        mNativeAdsManager.setListener(this);

        videoFeedList = new ArrayList<>();

        layoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(layoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());

        swipe_refresh_layout = rootView.findViewById(R.id.fragvideo_swipe_refresh_layout);

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                getData();
                // The pull indicator is dismissed at once because getData only starts an
                // asynchronous load; its progress is shown by loading_spinner instead.
                swipe_refresh_layout.setRefreshing(false);
            }
        });

        // The adapter keeps this exact list instance, and loadData adds to it through its
        // parameter.
        this.adapter = new VideoAdapter(mNativeAdsManager,videoFeedList, getActivity());
        rv.setAdapter(adapter);


        // The amount argument is not used; every callback adds a count of 1.
        adapter.setcreditlistener(new StoreAddCredits() {
            @Override
            public void onStoreAddCredits(int amount) {

                // Each credit callback stores one scroll count off the main thread, with the app's
                // context taken while the fragment is still attached.
                final Context context = getActivity().getApplicationContext();
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        Global.storeScrollCount(1,preferences,db,context);
                    }
                });
            }
        });


        // First load; later loads come only from a swipe refresh.
        getData();
        return rootView;
    }


    public void getData() {

        // Enter the loading state before any query runs, hiding old results and any previous
        // error.
        loading_spinner.setVisibility(View.VISIBLE);
        fragvideo_error.setVisibility(View.GONE);
        rv.setVisibility(View.GONE);

        // A fresh array keeps a refresh from appending to the previous fetch.
        videosArray = new JSONArray();

        // Matches users by their apikey field; when no key is stored, the literal "notfound" is
        // what gets queried.
        db.collection("users")
                .whereEqualTo("apikey", preferences.getString("apikey", "notfound"))
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // Only a single matching user goes on to load videos; zero or several
                        // matches leave the views as set at the top of getData.
                        if (queryDocumentSnapshots.getDocuments().size() == 1) {
                            db.collection("videos")
                                    .get()
                                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                        @Override
                                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                                            if (queryDocumentSnapshots.getDocuments().size() > 0) {
                                                // Each document becomes one JSON object with its
                                                // fields plus the document id, in the order the
                                                // query returned them.
                                                for (int i = 0; i < queryDocumentSnapshots.getDocuments().size(); i++) {
                                                    JSONObject object = new JSONObject();
                                                    // a missing field is left out, and reads as empty
                                                    try {
                                                        object.put("title", queryDocumentSnapshots.getDocuments().get(i).get("title"));
                                                        object.put("description", queryDocumentSnapshots.getDocuments().get(i).get("description"));
                                                        object.put("thumbnail", queryDocumentSnapshots.getDocuments().get(i).get("thumbnail"));
                                                        object.put("source", queryDocumentSnapshots.getDocuments().get(i).get("source"));
                                                        object.put("region", queryDocumentSnapshots.getDocuments().get(i).get("region"));
                                                        object.put("category", queryDocumentSnapshots.getDocuments().get(i).get("category"));
                                                        object.put("id", queryDocumentSnapshots.getDocuments().get(i).getId());
                                                    } catch (JSONException e) {
                                                        // Fields put before the error stay, and the partly
                                                        // filled object is still added below.
                                                        e.printStackTrace();
                                                    }

                                                    videosArray.put(object);
                                                }

                                            }

                                            // Covers both an empty collection and a query that
                                            // returned nothing.
                                            if (videosArray.length() == 0) {
                                                loading_spinner.setVisibility(View.GONE);
                                                fragvideo_error.setVisibility(View.VISIBLE);
                                                fragvideo_error.setText("No Videos Found");
                                                rv.setVisibility(View.GONE);
                                            } else {
                                                loading_spinner.setVisibility(View.GONE);
                                                fragvideo_error.setVisibility(View.GONE);
                                                rv.setVisibility(View.VISIBLE);

                                                // A refresh shows the videos as they are now, in the list the adapter holds.
                                                videoFeedList.clear();
                                                // With 12 videos this adds items 0 to 4, a null ad
                                                // slot, items 5 to 9, another null and items 10 and
                                                // 11, so the list holds 14 rows.
                                                loadData(0, videosArray.length(), videoFeedList);

                                            }


                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            // A failed video read hides the list and tells the
                                            // user with a short toast.
                                            fragvideo_error.setVisibility(View.VISIBLE);
                                            rv.setVisibility(View.GONE);
                                            loading_spinner.setVisibility(View.GONE);
                                            Toast.makeText(getActivity(), "Unable to proceed. Please check your internet", Toast.LENGTH_SHORT).show();
                                        }
                                    });

                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed user lookup is handled the same way as a failed video read.
                        rv.setVisibility(View.GONE);
                        fragvideo_error.setVisibility(View.VISIBLE);
                        loading_spinner.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "Unable to proceed. Please check your internet", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Appends videos start to end minus one from videosArray to the given list and then redraws
     * the adapter; callers must clear the list first to avoid duplicates.
     */
    public void loadData(int start, int end, ArrayList<VideoFeed> videoFeedList) {

        for (int i = start; i < end; i++) {
            if (i != start) {
                // Uses the absolute index, not the offset from start: with start 3, nulls go
                // before items 5, 10 and so on, and never before the first item added.
                if ((i % 5) == 0) { //will load a NativeAdView for every 5 items

                    videoFeedList.add(null);

                }
            }

            // optString gives an empty string for any key that was left out of the object.
            String title = videosArray.optJSONObject(i).optString("title");
            String description = videosArray.optJSONObject(i).optString("description");
            String thumbnail = videosArray.optJSONObject(i).optString("thumbnail");
            String source = videosArray.optJSONObject(i).optString("source");
            String region = videosArray.optJSONObject(i).optString("region");
            String category = videosArray.optJSONObject(i).optString("category");
            String id = videosArray.optJSONObject(i).optString("id");

            videoFeedList.add(new VideoFeed(title, description, thumbnail, source, region, category, id));

        }

        // Sets the success state itself, so the list is shown whenever loadData is called, not
        // only from getData.
        rv.setVisibility(View.VISIBLE);
        loading_spinner.setVisibility(View.GONE);
        fragvideo_error.setVisibility(View.GONE);

        try {
            // Redraws every row, since items were both cleared and appended; any exception is only
            // printed.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Assigned in onCreateView before the first getData, so it is set by the time loadData runs.
     */
    private VideoAdapter adapter;


    /**
     * Both ad callbacks are empty; loading and errors are not reported to this fragment.
     */
    @Override
    public void onAdsLoaded() {
    }

    @Override
    public void onAdError(AdError adError) {
    }
}
