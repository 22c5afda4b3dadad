/*
 * Feeds a RecyclerView from a caller-owned list of ExploreItem. A null entry becomes a progress
 * row, and any other entry becomes a card with the prompt, its relative age, an optional style and
 * a remote image. getItemViewType picks the row kind, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder hands card rows to populateItemRows while loading rows get no
 * binding work. Images arrive in two async steps, a Firebase Storage download URL lookup and then
 * a Picasso load, with the image view's tag guarding rows recycled in between. The add and delete
 * methods only change the list and never notify the adapter, so the view updates once it is
 * notified.
 */
package com.ai.images.generation.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.images.generation.R;
import com.ai.images.generation.models.ExploreItem;
import com.ai.images.generation.prefs.Constants;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

public class ExploreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; the two values
     * only need to differ.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * The list passed to the constructor, held by reference, so changes the caller makes through
     * its own reference are seen here too.
     */
    private ArrayList<ExploreItem> mItemList;
    private LayoutInflater inflater;
    /**
     * Receiver of card clicks; it stays null until setDelegate, and clicks are dropped while it is
     * null.
     */
    private ItemEvents delegate;

    public ExploreAdapter(Context context, ArrayList<ExploreItem> itemList) {
        this.inflater = LayoutInflater.from(context);
        this.mItemList = itemList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = inflater.inflate(R.layout.explore_item, parent, false);
            return new ItemViewHolder(view);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_item, parent, false);
            return new LoadingViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            populateItemRows((ItemViewHolder) holder, position);

        } else if (holder instanceof LoadingViewHolder) {
            showLoadingView((LoadingViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mItemList == null ? 0 : mItemList.size();
    }

    // A null entry in the list stands for the loading row.
    @Override
    public int getItemViewType(int position) {
        return mItemList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * Fired only from card rows; loading rows get no listeners, so a null entry never reaches
     * these callbacks.
     */
    public interface ItemEvents {
        void OnClicked(ExploreItem item);
        void OnLongClicked(ExploreItem item);
    }

    public void setDelegate(ItemEvents delegate) {
        this.delegate = delegate;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivExploreImage;
        TextView tvText;
        TextView tvDate;
        TextView tvStyle;

        ItemViewHolder(View itemView) {
            super(itemView);
            ivExploreImage = itemView.findViewById(R.id.ivExploreImage);
            tvText = itemView.findViewById(R.id.tvText);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvStyle = itemView.findViewById(R.id.tvStyle);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives NO_POSITION (-1) while the row is being removed or
                    // an update awaits layout, and the range check below skips that as well as
                    // positions past the list end.
                    int index = ItemViewHolder.this.getAdapterPosition();

                    if (delegate != null) {
                        if (index >= 0 && index < mItemList.size()) {
                            ExploreItem item = mItemList.get(index);
                            delegate.OnClicked(item);
                        }
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Same position guard as the click handler; the long press is consumed even
                    // when no delegate is set.
                    int index = ItemViewHolder.this.getAdapterPosition();

                    if (delegate != null) {
                        if (index >= 0 && index < mItemList.size()) {
                            ExploreItem item = mItemList.get(index);
                            delegate.OnLongClicked(item);

                        }
                    }
                    // Returning true consumes the long press, so no click follows on release.
                    return true;
                }
            });

        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);

        }
    }

    private void showLoadingView(LoadingViewHolder viewHolder, int position) {

    }

    private void populateItemRows(final ItemViewHolder holder, int position) {
        // Reached only for holders made for non-null entries, so item is non-null here.
        ExploreItem item = mItemList.get(position);

        holder.tvText.setText(item.inputPromt);

        // Age relative to now at minute resolution: an item created 90 seconds ago reads as one
        // minute ago, and anything under a minute reads as zero minutes.
        String timeAgo = DateUtils.getRelativeTimeSpanString(item.createDate.toDate().getTime(),
                Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS).toString();

        holder.tvDate.setText(timeAgo);

        // Null or empty style text blanks the field, which also clears text left by a recycled
        // row; "Oil" shows as "(Oil)".
        if (!TextUtils.isEmpty(item.styleText)) {
            String styleText = "(" + item.styleText + ")";
            holder.tvStyle.setText(styleText);
        } else {
            holder.tvStyle.setText("");
        }

        // A recycled row drops its earlier item's image; a late lookup of that item then finds
        // another tag and loads nothing.
        Picasso.get().cancelRequest(holder.ivExploreImage);
        holder.ivExploreImage.setImageDrawable(null);
        // The tag holds the URL of the item bound last; a null or empty URL still replaces the old
        // tag, so pending lookups for the earlier item find a mismatch.
        holder.ivExploreImage.setTag(item.imageURL);

        if (!TextUtils.isEmpty(item.imageURL)) {
            // The storage path is the constant prefix followed by the item's URL value, resolved
            // from the root of the default storage bucket.
            String firebasePath = Constants.FIREBASESTORAGE_PATH + item.imageURL;
            StorageReference storageRef = FirebaseStorage.getInstance().getReference();
            storageRef.child(firebasePath).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    // Two items sharing the same URL pass this check for each other, which loads
                    // the same image either way.
                    if (!item.imageURL.equals(holder.ivExploreImage.getTag())) {
                        return;
                    }
                    // Pass it to Picasso to download, show in ImageView and caching
                    Picasso.get().load(uri.toString()).placeholder(R.drawable.loading_animation).into(holder.ivExploreImage);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                }
            });

        }
    }

    /**
     * Appends at the end, behind any null loading entry already present, without notifying the
     * adapter.
     */
    public void addAll(Collection<ExploreItem> list) {
        mItemList.addAll(list);
    }

    public void add(ExploreItem item) {
        mItemList.add(item);
    }

    /**
     * Removes the first entry equal to item by its equals method; an absent item leaves the list
     * unchanged.
     */
    public void deleteItem(ExploreItem item) {
        mItemList.remove(item);
    }
}
