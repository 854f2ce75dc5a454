/*
 * Binds a list of followed channels to rows that show each channel's name. The holder listens for
 * clicks on both the whole row and the unfollow button, and tells them apart by the clicked view.
 * A row tap passes the adapter position to the ClickListener, while the button calls unfollow with
 * that item. unfollow deletes the follow document in Firestore and, on success, can drop the item
 * from the shared list and redraw; a toast reports either result.
 */
package com.project.newspay.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.project.newspay.R;
import com.project.newspay.interfaces.ClickListener;
import com.project.newspay.models.Following;

import java.util.List;

/**
 * A row a followed channel: a tap on the row goes to the listener, the unfollow button deletes the
 * "followchannels" document (and, with removeItems, the row).
 */
public class FollowingAdapter extends RecyclerView.Adapter<FollowingAdapter.FollowingViewHolder> {
    FirebaseFirestore dbs;
    /**
     * This is the caller's own list object, so removing an item here also changes it for the
     * caller.
     */
    List<Following> channels;
    Context ctxt;
    /**
     * When false, a successful unfollow leaves the row in place and only shows the toast.
     */
    boolean removeItems;
    ClickListener listener;

    public FollowingAdapter(String apikey, FirebaseFirestore dbs, List<Following> channels, Context ctxt, boolean removeItems, ClickListener listener) {
        this.dbs = dbs;
        this.channels = channels;
        this.ctxt = ctxt;
        this.removeItems = removeItems;
        this.listener = listener;
    }

    public class FollowingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView channeltv;
        View unfollowbut;

        FollowingViewHolder(View itemView) {
            super(itemView);
            channeltv = itemView.findViewById(R.id.following_channel);
            unfollowbut = itemView.findViewById(R.id.following_unfollow);
            itemView.setOnClickListener(this);
            unfollowbut.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The same listener object is set on the row and on the button, so the clicked view
            // decides which action runs.
            if (v == unfollowbut) {
                unfollow(channels.get(getAdapterPosition()));
            } else {
                listener.onPositionClicked(getAdapterPosition());
            }
        }
    }

    @Override
    public FollowingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FollowingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_following, parent, false));
    }

    @Override
    public void onBindViewHolder(FollowingViewHolder holder, int position) {
        holder.channeltv.setText(channels.get(position).channel);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    /**
     * Uses following.id as the "followchannels" document id. The list changes only after Firestore
     * confirms the delete, so a failed delete keeps the row. notifyDataSetChanged redraws every
     * row, because the removed position is not tracked.
     */
    public void unfollow(final Following following) {
        dbs.collection("followchannels").document(following.id).delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (removeItems) {
                            channels.remove(following);
                            notifyDataSetChanged();
                        }
                        Toast.makeText(ctxt, following.channel + " channel has been unfollowed sucessfully", Toast.LENGTH_SHORT).show();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(ctxt, "Failed to unfollow. Please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
