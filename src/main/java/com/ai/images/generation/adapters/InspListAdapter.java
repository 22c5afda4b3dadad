/*
 * Lists inspiration entries with a title and a PNG bundled in the app assets, and sends a click to
 * the delegate with the entry at the clicked position. The adapter keeps its own list, which
 * starts empty; addAll and add append to it without notifying the adapter, so new rows appear once
 * the adapter is notified.
 */
package com.ai.images.generation.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.images.generation.R;
import com.ai.images.generation.db.InspEntry;
import com.ai.images.generation.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.Collection;

public class InspListAdapter extends RecyclerView.Adapter<InspListAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivInspImage;
        TextView tvTitle;

        ViewHolder(View itemView) {
            super(itemView);
            ivInspImage = itemView.findViewById(R.id.ivInspImage);
            tvTitle = itemView.findViewById(R.id.tvTitle);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A position of NO_POSITION (-1), or one past the list end, fails the range
                    // check and the click is dropped.
                    int index = ViewHolder.this.getAdapterPosition();

                    if (delegate != null) {
                        if (index >= 0 && index < origList.size()) {
                            InspEntry item = origList.get(index);
                            delegate.OnClicked(item);
                        }
                    }
                }
            });
        }
    }

    private LayoutInflater inflater;
    /**
     * Created empty in the constructor and never replaced.
     */
    private ArrayList<InspEntry> origList;
    /**
     * Null until setDelegate, and clicks are ignored while it is null.
     */
    private ItemEvents delegate;

    public InspListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.origList = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.insp_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        InspEntry inspEntry = origList.get(position);
        // Context of the row view, used to open the asset file.
        Context context = holder.tvTitle.getContext();

        holder.tvTitle.setText(inspEntry.getTitle());

        // Resource type 0: the image is a PNG in the app assets
        if (inspEntry.getResType() == 0) {
            // An image name "sunset" loads "insps/sunset.png", decoded on the binding thread; any
            // other resource type sets no image in this method.
            String path = "insps/" + inspEntry.getImageRes() + ".png";
            Bitmap bitmap = BitmapUtils.getBitmapFromAsset(context, path);
            holder.ivInspImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public int getItemCount() {
        return origList.size();
    }

    public interface ItemEvents {
        void OnClicked(InspEntry item);
    }

    public void setDelegate(ItemEvents delegate) {
        this.delegate = delegate;
    }

    public void addAll(Collection<InspEntry> list) {
        origList.addAll(list);
    }

    public void add(InspEntry item) {
        origList.add(item);
    }
}
