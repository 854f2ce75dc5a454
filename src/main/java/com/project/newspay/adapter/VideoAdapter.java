/*
 * Turns a list of VideoFeed entries into RecyclerView rows, where a null entry marks an ad slot
 * and any other entry becomes a video card. getItemViewType picks the row type from nullness,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the row. Ad rows get
 * a native ad pulled from the NativeAdsManager and cached in mAdItems. Video rows get a title, a
 * description and a thumbnail loaded by Picasso. Binding a non-null ad reports 5 credits to the
 * listener passed to setcreditlistener, so that listener should be set before ads bind. Tapping
 * the play button opens UrlWebViewActivity with the video's source URL.
 */
package com.project.newspay.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.firebase.firestore.FirebaseFirestore;
import com.project.newspay.R;
import com.project.newspay.interfaces.ClickListener;
import com.project.newspay.interfaces.StoreAddCredits;
import com.project.newspay.models.VideoFeed;
import com.project.newspay.screens.UrlWebViewActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Ads already pulled for each ad slot, indexed by position / AD_DISPLAY_FREQUENCY, so
     * rebinding a slot shows the same ad instead of fetching another.
     */
    private List<NativeAd> mAdItems;
    private NativeAdsManager mNativeAdsManager;
    /**
     * Divisor that turns a list position into an mAdItems index: positions 0 to 4 share index 0,
     * positions 5 to 9 share index 1, and so on.
     */
    private static final int AD_DISPLAY_FREQUENCY = 5;
    /**
     * View type codes returned by getItemViewType and checked again in onCreateViewHolder and
     * onBindViewHolder.
     */
    final int AD_TYPE = 1;
    final int CONTENT_TYPE = 2;
    boolean removeItems;
    /**
     * Backing list, held by reference; a null entry marks an ad slot and any other entry a video
     * card.
     */
    List<VideoFeed> videos;
    Context ctxt;
    /**
     * Scratch fields for onCreateViewHolder, reset to null at the start of each call.
     */
    View vi;
    RecyclerView.ViewHolder vh;
    ClickListener listener;
    FirebaseFirestore dbs;
    String apikey;
    /**
     * Receives 5 credits each time a non-null ad is bound; it stays null until setcreditlistener
     * is called.
     */
    StoreAddCredits creditlistener;

    /**
     * Keeps the caller's list itself, so the caller's later changes appear here once the adapter
     * is notified; the ad cache starts empty.
     */
    public VideoAdapter(NativeAdsManager mNativeAdsManager, List<VideoFeed> videos, Context ctxt){
        this.videos = videos;
        this.ctxt = ctxt;
        this.removeItems = removeItems;
        this.mNativeAdsManager=mNativeAdsManager;
        mAdItems = new ArrayList<>();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries become ad rows and every non-null entry is content.
        switch (videos.get(position) == null ? AD_TYPE : CONTENT_TYPE) {
            case AD_TYPE:
                return AD_TYPE;
            case CONTENT_TYPE:
                return CONTENT_TYPE;
        }
        return CONTENT_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        vi=null;vh=null;
        // Ad slots get the ad card layout with an AdViewHolder, and content gets the video card
        // with a VideoViewHolder.
        if (viewType == AD_TYPE) {
            vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_newsfeed_ad_card, parent, false);
            vh = new AdViewHolder(vi);
        } else if (viewType == CONTENT_TYPE) {
            vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_videofeed_layout, parent, false);
            vh = new VideoViewHolder(vi);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        NativeAd ad;

        if (holder.getItemViewType() == AD_TYPE) {
            final AdViewHolder adViewHolder = (AdViewHolder) holder;
            // Example: position 10 maps to index 2; if three or more ads are cached it reuses
            // mAdItems.get(2), otherwise it pulls the next ad from the manager.
            if (mAdItems.size() > position / AD_DISPLAY_FREQUENCY) {
                ad = mAdItems.get(position / AD_DISPLAY_FREQUENCY);
            } else {
                ad = mNativeAdsManager.nextNativeAd();
                // The new ad is appended, so it lands at the index equal to mAdItems.size() before
                // the add; a null result is cached too, and later binds of that slot reuse it.
                mAdItems.add(ad);
            }

            // A recycled holder still holds the previous ad's AdChoicesView; clearing it first
            // stops views stacking up, and this runs even when the ad is null.
            adViewHolder.adChoicesContainer.removeAllViews();

            if (ad != null) {
                try{
                    // Credits are granted on every bind of a non-null ad, including rebinds when
                    // the row scrolls back into view; any exception, such as one from an unset
                    // listener, is printed and binding continues.
                    creditlistener.onStoreAddCredits(5);//gains coins on ad
                }catch (Exception e){e.printStackTrace();}
                // Setting the Text.
                adViewHolder.tvAdTitle.setText(ad.getAdvertiserName());
                adViewHolder.tvAdBody.setText(ad.getAdBodyText());
                adViewHolder.tvAdSocialContext.setText(ad.getAdSocialContext());
                adViewHolder.tvAdSponsoredLabel.setText(ad.getSponsoredTranslation());
                adViewHolder.btnAdCallToAction.setText(ad.getAdCallToAction());
                // INVISIBLE rather than GONE keeps the button's space in the layout when the ad
                // has no call to action.
                adViewHolder.btnAdCallToAction.setVisibility(
                        ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                // Create a AdChoicesView.
                AdChoicesView adChoicesView = new AdChoicesView(ctxt, ad, true);
                adViewHolder.adChoicesContainer.addView(adChoicesView, 0);

                // Register the icon, media and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adViewHolder.ivAdIcon);
                clickableViews.add(adViewHolder.mvAdMedia);
                clickableViews.add(adViewHolder.btnAdCallToAction);

                // Registers the whole row with the ad, with the icon, the media and the
                // call-to-action button as the clickable views.
                ad.registerViewForInteraction(
                        adViewHolder.itemView, adViewHolder.mvAdMedia, adViewHolder.ivAdIcon, clickableViews);
            }
        } else if (holder.getItemViewType() == CONTENT_TYPE) {
            final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder.titletv.setText(videos.get(position).title);
            videoViewHolder.texttv.setText(videos.get(position).description);

            // The play button stays hidden and the spinner shown until Picasso reports back.
            videoViewHolder.play_video.setVisibility(View.GONE);
            videoViewHolder.pb.setVisibility(View.VISIBLE);
            if(videos.get(position).thumbnail!=null && !videos.get(position).thumbnail.isEmpty()) {
                videoViewHolder.imagelayout.setVisibility(View.VISIBLE);
                String picture_url = videos.get(position).thumbnail;
                Picasso.with(ctxt)
                        .load(picture_url)
                        .fit()
                        .into(videoViewHolder.mainimageim, new Callback() {
                            @Override
                            public void onSuccess() {
                                videoViewHolder.play_video.setVisibility(View.VISIBLE);
                                videoViewHolder.pb.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                videoViewHolder.play_video.setVisibility(View.VISIBLE);
                                videoViewHolder.pb.setVisibility(View.GONE);
                            }
                        });
            }else{
                // With no thumbnail no callback runs, so play_video stays GONE and pb stays
                // VISIBLE as set above.
                videoViewHolder.imagelayout.setVisibility(View.GONE);
            }
        }
    }

    public void setcreditlistener(StoreAddCredits creditlistener){
        this.creditlistener =creditlistener;
    }

    @Override
    public int getItemCount() {
        // Ad slots count too, since they are null entries in the same list.
        return videos.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes if entries shift.
        return position;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener, View.OnLongClickListener{
        CardView cv;
        TextView titletv;
        TextView texttv;
        TextView sitetv;
        ImageButton sharebut;
        ImageButton optionbut;
        ImageButton bookmarkbut;
        ImageView mainimageim;
        ProgressBar pb;
        private WeakReference<ClickListener> listenerRef;
        RelativeLayout imagelayout;
        ImageView play_video;

        VideoViewHolder(View itemView) {
            super(itemView);
            // Captures listener as it is when this holder is built; a later value of the field
            // does not reach holders that already exist.
            listenerRef = new WeakReference<>(listener);
            cv = itemView.findViewById(R.id.cv);
            titletv = itemView.findViewById(R.id.rnfc_title);
            imagelayout = itemView.findViewById(R.id.imagelayout);
            texttv = itemView.findViewById(R.id.rnfc_text);
            mainimageim = itemView.findViewById(R.id.rnfc_mainimage);
            pb = itemView.findViewById(R.id.rnfc_pb);
            play_video = itemView.findViewById(R.id.video_play_button);
            // The row and the play button both route to onClick, which acts only on the play
            // button's id.
            itemView.setOnClickListener(this);
            play_video.setOnClickListener(this);
        }

        public void onClick(final View v) {
            try {
                // Reads the item through getAdapterPosition so a recycled holder opens the source
                // of the entry it shows now; any exception here is swallowed.
                if (v.getId() == play_video.getId()) {
                    Intent openApp = new Intent(ctxt, UrlWebViewActivity.class);
                    openApp.putExtra("url", videos.get(getAdapterPosition()).source);
                    ctxt.startActivity(openApp);
                } else if (v.getId() == bookmarkbut.getId()) {


                } else if(v.getId()==sharebut.getId() || v.getId()==optionbut.getId()) {


                }
            }catch (Exception e){}
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false so a long press is not consumed.
            return false;
        }
    }


    /**
     * Static, so it keeps no reference to the adapter; it only looks up the ad card's views by id.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {

        TextView tvAdTitle;
        TextView tvAdBody;
        TextView tvAdSocialContext;
        TextView tvAdSponsoredLabel;
        MediaView mvAdMedia;
        Button btnAdCallToAction;
        AdIconView ivAdIcon;
        LinearLayout adChoicesContainer;

        AdViewHolder(View itemView) {
            super(itemView);
            this.mvAdMedia = itemView.findViewById(R.id.native_ad_media);
            this.tvAdTitle = itemView.findViewById(R.id.native_ad_title);
            this.tvAdBody = itemView.findViewById(R.id.native_ad_body);
            this.tvAdSocialContext = itemView.findViewById(R.id.native_ad_social_context);
            this.tvAdSponsoredLabel = itemView.findViewById(R.id.native_ad_sponsored_label);
            this.btnAdCallToAction = itemView.findViewById(R.id.native_ad_call_to_action);
            this.ivAdIcon = itemView.findViewById(R.id.native_ad_icon);
            this.adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);
        }
    }
}
