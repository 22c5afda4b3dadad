/*
 * Shows locally stored history entries in a RecyclerView, each row with the prompt, its relative
 * age, an optional bracketed style and an image decoded from a content URI. The adapter owns its
 * list, which starts empty and is filled through addAll and add; none of the list methods notify
 * the adapter. Clicks and long clicks read the holder's current position, look up that entry and
 * pass it to the ItemEvents delegate.
 */
package com.ai.images.generation.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.images.generation.R;
import com.ai.images.generation.db.HistoryEntry;
import com.ai.images.generation.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

public class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivHistoryImage;
        TextView tvText;
        TextView tvDate;
        TextView tvStyle;

        ViewHolder(View itemView) {
            super(itemView);
            ivHistoryImage = itemView.findViewById(R.id.ivHistoryImage);
            tvText = itemView.findViewById(R.id.tvText);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvStyle = itemView.findViewById(R.id.tvStyle);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION (-1), or a stale position past the end, fails the range check,
                    // so the click is ignored.
                    int index = ViewHolder.this.getAdapterPosition();

                    if (delegate != null) {
                        if (index >= 0 && index < origList.size()) {
                            HistoryEntry item = origList.get(index);
                            delegate.OnClicked(item);
                        }
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Same guard as the click handler; the long press is consumed even when
                    // nothing is delivered.
                    int index = ViewHolder.this.getAdapterPosition();

                    if (delegate != null) {
                        if (index >= 0 && index < origList.size()) {
                            HistoryEntry item = origList.get(index);
                            delegate.OnLongClicked(item);
                        }
                    }

                    // Returning true consumes the long press, so no click follows on release.
                    return true;
                }
            });
        }
    }

    private LayoutInflater inflater;
    /**
     * Created empty in the constructor and never replaced, so it is never null.
     */
    private ArrayList<HistoryEntry> origList;
    /**
     * Null until setDelegate; while null, clicks do nothing and long presses are still consumed.
     */
    private ItemEvents delegate;

    public HistoryListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.origList = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.history_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        HistoryEntry item = origList.get(position);
        // The row's context supplies the content resolver for the image decode below.
        Context context = holder.tvText.getContext();

        holder.tvText.setText(item.getInput_promt());

        // Minute resolution: an entry made 90 seconds ago reads as one minute ago.
        String timeAgo = DateUtils.getRelativeTimeSpanString(item.getCreateDate().getTime(),
                Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS).toString();

        holder.tvDate.setText(timeAgo);

        String styleText = item.getStyleText();
        // Null or empty style blanks the field so a recycled row drops the earlier entry's style;
        // "Oil" becomes "(Oil)".
        if (!TextUtils.isEmpty(styleText)) {
            styleText = "(" + styleText + ")";
            holder.tvStyle.setText(styleText);
        } else {
            holder.tvStyle.setText("");
        }

        // The bitmap is decoded synchronously on the binding thread. A null or unreadable URI
        // throws, and the exception is caught and printed. The image view is then cleared, so a
        // recycled row shows no earlier entry's bitmap.
        String uriStr = item.getImage_uri();
        try {
            Bitmap bitmap = BitmapUtils.getBitmapFromContentUri(context.getContentResolver(), Uri.parse(uriStr));
            holder.ivHistoryImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            holder.ivHistoryImage.setImageBitmap(null);
        }
    }

    @Override
    public int getItemCount() {
        return origList.size();
    }

    public interface ItemEvents {
        void OnClicked(HistoryEntry item);
        void OnLongClicked(HistoryEntry item);
    }

    public void setDelegate(ItemEvents delegate) {
        this.delegate = delegate;
    }

    public void addAll(Collection<HistoryEntry> list) {
        origList.addAll(list);
    }

    public void add(HistoryEntry item) {
        origList.add(item);
    }

    public void deleteItem(HistoryEntry item) {
        // Removes the first entry equal by equals; if the entry is not found the list is
        // unchanged.
        origList.remove(item);
    }
}
