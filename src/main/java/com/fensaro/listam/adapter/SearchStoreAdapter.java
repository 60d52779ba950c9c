/*
 * Lists SearchStoreItem entries in a RecyclerView, one w_search_store_row each. Each row shows a
 * circle-cropped picture loaded by Glide, the name, and the username prefixed with @. A tapped
 * row's item and position go to one registered callback. The list is kept by reference and its
 * size is read on every getItemCount call.
 */
package com.fensaro.listam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fensaro.listam.R;
import com.fensaro.listam.classes.SearchStoreItem;

import java.util.List;

public class SearchStoreAdapter extends RecyclerView.Adapter<SearchStoreAdapter.SearchStoreHolder> {
    private Context context;
    private List<SearchStoreItem> items;

    public SearchStoreAdapter(Context context, List<SearchStoreItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public SearchStoreHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new SearchStoreHolder(LayoutInflater.from(context).inflate(R.layout.w_search_store_row, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(SearchStoreHolder viewHolder, int position) {
        // Glide loads the image asynchronously into the recycled ImageView, and a new load into
        // the same view replaces the earlier request.
        Glide.with(context).load(items.get(position).image).circleCrop().into(viewHolder.image);
        viewHolder.name.setText(items.get(position).name);
        // A username of shop1, for example, is shown as @shop1.
        viewHolder.username.setText(String.format("@%s", items.get(position).username));

        // The callback must be registered through OnClickListener before a row is tapped, since
        // the lambda calls it directly.
        viewHolder.itemView.setOnClickListener(v -> onClickListener.onClick(items.get(position), position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SearchStoreHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView username;

        public SearchStoreHolder(View view) {
            super(view);
            image = view.findViewById(R.id.img_photo);
            name = view.findViewById(R.id.txt_name);
            username = view.findViewById(R.id.txt_username);
        }
    }

    private OnClickListener onClickListener;
    public interface OnClickListener {
        void onClick(SearchStoreItem searchStoreItem, int pos);
    }
    public void OnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
