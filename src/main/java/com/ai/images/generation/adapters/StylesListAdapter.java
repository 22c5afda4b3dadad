/*
 * Lists style entries with a title and a bundled PNG, and after each click at most one entry is
 * selected. A click toggles the clicked entry, clears every other one, rebinds all rows and then
 * tells the delegate. The selection flag lives in the entries themselves, and binding colors each
 * title to match it. The list starts empty and grows through addAll and add without notifying the
 * adapter.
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
import com.ai.images.generation.db.StyleEntry;
import com.ai.images.generation.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.Collection;

public class StylesListAdapter extends RecyclerView.Adapter<StylesListAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivStyleImage;
        TextView tvText;

        ViewHolder(View itemView) {
            super(itemView);
            ivStyleImage = itemView.findViewById(R.id.ivStyleImage);
            tvText = itemView.findViewById(R.id.tvText);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = ViewHolder.this.getAdapterPosition();

                    // Toggle the clicked style and deselect all others
                    for (int i=0; i<origList.size(); i++) {
                        if (i != index) {
                            origList.get(i).setSelected(false);
                            continue;
                        }

                        origList.get(i).setSelected(!origList.get(i).isSelected());
                    }

                    // Rebinds every row so the title colors follow the new selection.
                    notifyDataSetChanged();

                    if (delegate != null) {
                        if (index >= 0 && index < origList.size()) {
                            StyleEntry item = origList.get(index);
                            // The delegate receives the entry after the toggle, so isSelected
                            // tells whether this click selected or cleared it.
                            delegate.OnClicked(item);
                        }
                    }
                }
            });
        }
    }

    private LayoutInflater inflater;
    private ArrayList<StyleEntry> origList;
    /**
     * Null until setDelegate; the selection still toggles and rows still refresh while it is null.
     */
    private ItemEvents delegate;

    public StylesListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.origList = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.style_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        StyleEntry styleEntry = origList.get(position);
        Context context = holder.tvText.getContext();

        holder.tvText.setText(styleEntry.getTitle());

        // Selected titles take the link color and others black; both branches set a color, so a
        // recycled row never keeps its old one.
        if (styleEntry.isSelected()) {
            holder.tvText.setTextColor(context.getResources().getColor(R.color.text_link));
        } else {
            holder.tvText.setTextColor(context.getResources().getColor(R.color.black));
        }

        // Resource type 0: the image is a PNG in the app assets
        if (styleEntry.getResType() == StyleEntry.RES_TYPE_INTERNAL) {
            // An image name "oil" loads "styles/oil.png", decoded on the binding thread.
            String path = "styles/" + styleEntry.getImageRes() + ".png";
            Bitmap bitmap = BitmapUtils.getBitmapFromAsset(context, path);
            holder.ivStyleImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public int getItemCount() {
        return origList.size();
    }

    public interface ItemEvents {
        void OnClicked(StyleEntry item);
    }

    public void setDelegate(ItemEvents delegate) {
        this.delegate = delegate;
    }

    public void addAll(Collection<StyleEntry> list) {
        origList.addAll(list);
    }

    public void add(StyleEntry item) {
        origList.add(item);
    }
}
