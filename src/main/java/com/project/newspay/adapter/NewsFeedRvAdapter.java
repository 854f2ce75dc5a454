/*
 * Shows a feed of news articles in a RecyclerView, where each null entry in the list is an ad slot
 * and every other entry is an article card. Ad rows take native ads from the ads manager and cache
 * them in order. Article rows open the article in a web view, share its URL, and toggle a bookmark
 * or a channel follow. Both toggles look up the user document in Firestore by API key, then write
 * the new document id back onto the NewsFeed item. The next tap checks whether that id is null to
 * decide between add and delete. Binding the last row calls the bottom-reached listener so more
 * items can be loaded.
 */
package com.project.newspay.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.project.newspay.R;
import com.project.newspay.interfaces.ClickListener;
import com.project.newspay.interfaces.OnBottomReachedListener;
import com.project.newspay.interfaces.StoreAddCredits;
import com.project.newspay.models.NewsFeed;
import com.project.newspay.screens.UrlWebViewActivity;
import com.project.newspay.utils.Global;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsFeedRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to turn a row position into an index in the ad cache; it does not decide which
     * rows are ads.
     */
    private static final int AD_DISPLAY_FREQUENCY = 5;

    /**
     * Backs the adapter and is shared with the caller; a null entry marks an ad row, and
     * bookmark() may remove entries from it.
     */
    List<NewsFeed> newsFeeds;
    Context ctxt;
    /**
     * When true, removing a bookmark also removes the article from the list rather than just
     * clearing its bookmark id.
     */
    boolean removeItems;

    FirebaseFirestore dbs;
    /**
     * Matched against the "apikey" field of the users collection to find the current user's
     * document before any write.
     */
    String apikey;
    OnBottomReachedListener onBottomReachedListener;
    private NativeAdsManager mNativeAdsManager;
    /**
     * Holds ads in the order their slots were first bound; it can hold null when the manager had
     * no ad to give.
     */
    private List<NativeAd> mAdItems;
    StoreAddCredits creditlistener;
    int AD_TYPE = 1;
    int CONTENT_TYPE = 2;
    /**
     * Both fields are overwritten on every onCreateViewHolder call and only serve as locals for
     * it.
     */
    RecyclerView.ViewHolder viewHolder;
    View itemView;

    /**
     * Each article holder keeps this through a weak reference and calls it after every click.
     */
    ClickListener listener;

    List<NewsFeed> bookmarkList;

    public NewsFeedRvAdapter(NativeAdsManager nativeAdsManager, String apikey, FirebaseFirestore dbs, List<NewsFeed> newsFeeds, Context ctxt, Boolean removeitems, ClickListener listener) {
        this.newsFeeds = newsFeeds;
        this.ctxt = ctxt;
        this.dbs = dbs;
        this.apikey = apikey;
        this.removeItems = removeitems;
        mNativeAdsManager = nativeAdsManager;
        mAdItems = new ArrayList<>();
        this.listener = listener;

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // A null item is the only marker for an ad slot, so the caller must insert nulls where ads
        // should appear.
        if (newsFeeds.get(position) == null) {
            return AD_TYPE;
        } else {
            return CONTENT_TYPE;
        }
    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class NewsFeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        CardView cv;
        TextView titletv, texttv, sitetv;
        RelativeLayout imagelayout;
        ImageView mainimageim;
        ImageButton sharebut, bookmarkbut, optionbut;
        ProgressBar pb;
        /**
         * A weak reference, so a holder alone does not keep the click listener alive.
         */
        private WeakReference<ClickListener> listenerRef;

        NewsFeedViewHolder(View newsfeedview) {
            super(newsfeedview);
            listenerRef = new WeakReference<>(listener);
            cv = newsfeedview.findViewById(R.id.cv);
            titletv = newsfeedview.findViewById(R.id.rnfc_title);
            imagelayout = newsfeedview.findViewById(R.id.imagelayout);
            texttv = newsfeedview.findViewById(R.id.rnfc_text);
            mainimageim = newsfeedview.findViewById(R.id.rnfc_mainimage);
            sitetv = newsfeedview.findViewById(R.id.rnfc_site);
            sharebut = newsfeedview.findViewById(R.id.rnfc_share);
            bookmarkbut = newsfeedview.findViewById(R.id.rnfc_bookmark);
            optionbut = newsfeedview.findViewById(R.id.rnfc_option);
            pb = newsfeedview.findViewById(R.id.rnfc_pb);
            // Handles taps on the whole card and on three buttons in one onClick, which tells them
            // apart by view id.
            newsfeedview.setOnClickListener(this);
            sharebut.setOnClickListener(this);
            bookmarkbut.setOnClickListener(this);
            optionbut.setOnClickListener(this);


        }


        @Override
        public void onClick(View v) {
            try {
                // getAdapterPosition() is read at tap time instead of being stored at bind time,
                // so it stays right after items are added or removed.
                if (v.getId() == sharebut.getId()) {
                    Intent sharecontent = new Intent(Intent.ACTION_SEND);
                    sharecontent.setType("text/plain");
                    sharecontent.putExtra(Intent.EXTRA_SUBJECT, "NewsPay Share Feed");
                    sharecontent.putExtra(Intent.EXTRA_TEXT, newsFeeds.get(getAdapterPosition()).url);
                    ctxt.startActivity(Intent.createChooser(sharecontent, "Share via"));
                } else if (v.getId() == bookmarkbut.getId()) {
                    if (newsFeeds.get(getAdapterPosition()).bookmarked != null) {

                        // The icon changes at once, before the Firestore write; bookmark() sets it
                        // back in its failure callbacks.
                        v.setBackground(ctxt.getResources().getDrawable(R.drawable.baseline_bookmark_border_black_48));
                        // Both branches make the same call, because bookmark() itself checks
                        // bookmarked to choose between delete and add.
                        bookmark(newsFeeds.get(getAdapterPosition()), v, getAdapterPosition());
                    } else {
                        v.setBackground(ctxt.getResources().getDrawable(R.drawable.baseline_bookmark_black_48));
                        bookmark(newsFeeds.get(getAdapterPosition()), v, getAdapterPosition());
                    }


                } else if (v.getId() == optionbut.getId()) {
                    // The menu has a single entry, so any pick toggles the follow state;
                    // followChannel() reads following to decide which way.
                    PopupMenu popup = new PopupMenu(ctxt, optionbut);
                    if (newsFeeds.get(getAdapterPosition()).following != null) {
                        popup.getMenu().add("Unfollow this channel");
                    } else {
                        popup.getMenu().add("Follow this channel");
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            followChannel(newsFeeds.get(getAdapterPosition()), getAdapterPosition());
                            return true;
                        }
                    });
                    popup.show();
                } else {

                    // A tap anywhere else on the card opens the article URL in the in-app web
                    // view.
                    String url = newsFeeds.get(getAdapterPosition()).url;

                    Intent webViewIntent = new Intent(ctxt, UrlWebViewActivity.class);
                    webViewIntent.putExtra("url", url);
                    ctxt.startActivity(webViewIntent);
                }
            } catch (Exception e) {

            }
            // Runs after every click, including share, bookmark and option taps, not just card
            // taps.
            listenerRef.get().onPositionClicked(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }


    /**
     * Static, as it needs nothing from the adapter; it only holds the views of the ad card layout.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        MediaView mvAdMedia;
        TextView tvAdTitle;
        TextView tvAdBody;
        TextView tvAdSocialContext;
        TextView tvAdSponsoredLabel;
        Button btnAdCallToAction;
        AdIconView ivAdIcon;
        LinearLayout adChoicesContainer;

        AdViewHolder(View view) {
            super(view);
            mvAdMedia = view.findViewById(R.id.native_ad_media);
            tvAdTitle = view.findViewById(R.id.native_ad_title);
            tvAdBody = view.findViewById(R.id.native_ad_body);
            tvAdSocialContext = view.findViewById(R.id.native_ad_social_context);
            tvAdSponsoredLabel = view.findViewById(R.id.native_ad_sponsored_label);
            btnAdCallToAction = view.findViewById(R.id.native_ad_call_to_action);
            ivAdIcon = view.findViewById(R.id.native_ad_icon);
            adChoicesContainer = view.findViewById(R.id.ad_choices_container);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // create a new view
        itemView = null;
        // Returns null for a view type other than the two that getItemViewType produces.
        viewHolder = null;

        if (viewType == AD_TYPE) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_newsfeed_ad_card, parent, false);
            viewHolder = new NewsFeedRvAdapter.AdViewHolder(itemView);

        } else if (viewType == CONTENT_TYPE) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_newsfeed_card, parent, false);
            viewHolder = new NewsFeedRvAdapter.NewsFeedViewHolder(itemView);
        }
        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rowHolder, final int i) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        if (rowHolder.getItemViewType() == AD_TYPE) {
            AdViewHolder holder = (AdViewHolder) rowHolder;
            // Reuse the ad cached for this slot, or fetch and cache the next one.
            // An ad slot follows every AD_DISPLAY_FREQUENCY rows, so slots sit at 5, 11, 17, ...
            NativeAd nativeAd;
            // Worked example: position 11 gives 11 / 6 = 1, so the ad is reused if the cache has
            // more than one entry; otherwise a new ad is fetched and appended.
            if (mAdItems.size() > (i / (AD_DISPLAY_FREQUENCY + 1))) {
                nativeAd = mAdItems.get(i / (AD_DISPLAY_FREQUENCY + 1));
            } else {
                nativeAd = mNativeAdsManager.nextNativeAd();
                mAdItems.add(nativeAd);
                // an ad earns its credit when first shown, not each time its row is bound again
                if (nativeAd != null) {
                    try {
                        creditlistener.onStoreAddCredits(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Recycled holders still contain the previous ad's AdChoices view, so the container is
            // cleared before a new one is added.
            holder.adChoicesContainer.removeAllViews();

            if (nativeAd != null) {
                holder.tvAdTitle.setText(nativeAd.getAdvertiserName());
                holder.tvAdBody.setText(nativeAd.getAdBodyText());
                holder.tvAdSocialContext.setText(nativeAd.getAdSocialContext());
                holder.tvAdSponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                holder.btnAdCallToAction.setText(nativeAd.getAdCallToAction());
                // INVISIBLE keeps the button's space in the layout so the card does not shift
                // between ads.
                holder.btnAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                AdChoicesView adChoicesView = new AdChoicesView(ctxt, nativeAd, true);
                holder.adChoicesContainer.addView(adChoicesView, 0);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(holder.ivAdIcon);
                clickableViews.add(holder.mvAdMedia);
                clickableViews.add(holder.btnAdCallToAction);


                // Links the ad to the whole row so that only the icon, media and button in
                // clickableViews act as ad clicks.
                nativeAd.registerViewForInteraction(
                        holder.itemView, holder.mvAdMedia, holder.ivAdIcon, clickableViews);
            }
        } else if (rowHolder.getItemViewType() == CONTENT_TYPE) {
            // With 20 items, binding position 19 asks for more; this check only runs on article
            // rows, so a trailing ad row does not trigger it.
            if (i == newsFeeds.size() - 1) {
                // No null check, so setOnBottomReachedListener must have been called before the
                // last row is bound.
                onBottomReachedListener.onBottomReached(i);
            }
            final NewsFeedViewHolder newsFeedViewHolder = (NewsFeedViewHolder) rowHolder;
            newsFeedViewHolder.titletv.setText(newsFeeds.get(i).title);
            newsFeedViewHolder.texttv.setText(newsFeeds.get(i).description);
            newsFeedViewHolder.sitetv.setText(newsFeeds.get(i).site);
            // Shown on every bind and hidden by either Picasso callback once the load ends.
            newsFeedViewHolder.pb.setVisibility(View.VISIBLE);
            if (newsFeeds.get(i).urlImage != null && !newsFeeds.get(i).urlImage.isEmpty()) {
                newsFeedViewHolder.imagelayout.setVisibility(View.VISIBLE);

                Picasso.with(ctxt)
                        .load(newsFeeds.get(i).urlImage)
                        .fit()
                        .into(newsFeedViewHolder.mainimageim, new Callback() {
                            @Override
                            public void onSuccess() {
                                newsFeedViewHolder.pb.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                newsFeedViewHolder.pb.setVisibility(View.GONE);
                            }
                        });

            } else {
                // Articles without an image URL hide the whole image area.
                newsFeedViewHolder.imagelayout.setVisibility(View.GONE);
            }
            // A non-null bookmark id means a bookmark document exists for this article, so the
            // filled icon is shown.
            if (newsFeeds.get(i).bookmarked != null) {
                newsFeedViewHolder.bookmarkbut.setBackground(ctxt.getResources().getDrawable(R.drawable.baseline_bookmark_black_48));
            } else {
                newsFeedViewHolder.bookmarkbut.setBackground(ctxt.getResources().getDrawable(R.drawable.baseline_bookmark_border_black_48));
            }
        }
    }

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }

    /**
     * Called when a new ad is first cached; if no listener is set, the call in onBindViewHolder
     * only prints a stack trace.
     */
    public void setcreditlistener(StoreAddCredits creditlistener) {
        this.creditlistener = creditlistener;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return newsFeeds.size();

    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids only mean something while the list order stays the
        // same.
        return position;
    }


    /**
     * Toggles a follow of the article's site: it deletes the followchannels document whose id is
     * in following, or it adds one and stores the new id there.
     */
    public void followChannel(final NewsFeed pi, final int position) {
        dbs.collection("users").whereEqualTo("apikey", apikey.toString())
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(final QuerySnapshot documentSnapshots) {
                        // Goes on only when exactly one user has this API key; zero or several
                        // matches show the failure toast, even when unfollowing.
                        if (documentSnapshots.getDocuments().size() == 1) {
                            // With exactly one document, size() - 1 is 0, so this is that single
                            // user.
                            final DocumentSnapshot ds = documentSnapshots.getDocuments().get(documentSnapshots.size() - 1);
                            if (pi.following != null) {
                                Toast.makeText(ctxt, "Unfollowing .. please wait ", Toast.LENGTH_SHORT).show();
                                dbs.collection("followchannels").document(pi.following)
                                        .delete()
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                // Clearing the id makes the next menu open offer
                                                // "Follow" again.
                                                pi.following = null;

                                                Toast.makeText(ctxt, pi.site.toString() + " channel has been unfollowed sucessfully", Toast.LENGTH_SHORT).show();
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Toast.makeText(ctxt, "Failed to unfollow. Please try again", Toast.LENGTH_SHORT).show();

                                    }
                                });
                            } else {
                                Toast.makeText(ctxt, "Following .. please wait ", Toast.LENGTH_SHORT).show();
                                Map<String, Object> map = new HashMap<>();
                                // The channel is stored under the site name, next to the user
                                // document's id.
                                map.put("channel", pi.site.toString());
                                map.put("userid", ds.getId());
                                dbs.collection("followchannels")
                                        .add(map)
                                        .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                                            @Override
                                            public void onSuccess(DocumentReference documentReference) {
                                                // Keeping the new document's id lets a later
                                                // unfollow delete exactly this record.
                                                pi.following = documentReference.getId();
                                                Toast.makeText(ctxt, pi.site.toString() + " channel has been followed sucessfully", Toast.LENGTH_SHORT).show();
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                Toast.makeText(ctxt, "Failed to follow. Please try again", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            }
                        } else {
                            Toast.makeText(ctxt, "Failed to follow", Toast.LENGTH_SHORT).show();
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(ctxt, "Failed to follow", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Toggles a bookmark for one article: it deletes the bookmark document whose id is in
     * bookmarked, or it adds one with the article's fields and stores the new id; v is the
     * bookmark button, reset on failure.
     */
    public void bookmark(final NewsFeed pi, final View v, final int position) {
        dbs.collection("users").whereEqualTo("apikey", apikey.toString())
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(final QuerySnapshot documentSnapshots) {
                        if (documentSnapshots.getDocuments().size() == 1) {
                            final DocumentSnapshot ds = documentSnapshots.getDocuments().get(documentSnapshots.size() - 1);
                            if (pi.bookmarked != null) {
                                dbs.collection("bookmark").document(pi.bookmarked)
                                        .delete()
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                if (removeItems) {
                                                    // Removes the article from the shared list and
                                                    // redraws everything, since no single-row notify is
                                                    // used.
                                                    newsFeeds.remove(pi);
                                                    notifyDataSetChanged();
                                                } else {
                                                    // the row stays: it is no longer bookmarked
                                                    pi.bookmarked = null;
                                                }
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Toast.makeText(ctxt, "Failed to remove bookmark. Please try again", Toast.LENGTH_SHORT).show();
                                        // Restores the filled icon, because the bookmark still
                                        // exists after a failed delete.
                                        v.setBackground(ctxt.getResources().getDrawable(R.drawable.baseline_bookmark_black_36));

                                    }
                                });
                            } else {
                                Map<String, Object> map = new HashMap<>();
                                map.put("title", pi.title.toString());
                                map.put("description", pi.description.toString());
                                map.put("site", pi.site.toString());
                                map.put("url", pi.url.toString());
                                // The image URL and article id are stored as they are, while the
                                // text fields above go through toString().
                                map.put("urlimage", pi.urlImage);
                                map.put("userid", ds.getId());
                                map.put("articleid", pi.articleid);
                                // The save time comes from Global, for use by whatever reads the
                                // bookmark collection.
                                map.put("time", Global.getCurrTime());
                                dbs.collection("bookmark")
                                        .add(map)
                                        .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                                            @Override
                                            public void onSuccess(DocumentReference documentReference) {
                                                // Keeping the new document's id lets a later tap
                                                // delete exactly this bookmark.
                                                pi.bookmarked = documentReference.getId();
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                Toast.makeText(ctxt, "Failed to  bookmark", Toast.LENGTH_SHORT).show();
                                                // Restores the empty icon, because no bookmark was
                                                // created.
                                                v.setBackground(ctxt.getResources().getDrawable(R.drawable.baseline_bookmark_border_black_36));

                                            }
                                        });
                            }
                        } else {
                            // If the API key matches no user, or more than one, the user is logged
                            // out and nothing is changed.
                            Global.logout(ctxt);
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The user lookup failed, so pi.bookmarked is unchanged and still gives the icon
                // state from before the tap.
                if (pi.bookmarked != null) {
                    v.setBackground(ctxt.getResources().getDrawable(R.drawable.baseline_bookmark_black_36));
                } else {
                    v.setBackground(ctxt.getResources().getDrawable(R.drawable.baseline_bookmark_border_black_36));

                }
                Toast.makeText(ctxt, "Failed to bookmark", Toast.LENGTH_SHORT).show();

            }
        });
    }
}
