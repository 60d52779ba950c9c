/*
 * Feeds a RecyclerView with one w_main_row per PriceListItem, showing its name and its items text.
 * Taps on the row and on its menu icon go to two callbacks, each registered through its own
 * setter. The list is held by reference, so the caller changes it and notifies the adapter;
 * getItemCount reads its size each time. Both callbacks must be registered before rows can be
 * tapped, since the click lambdas call them directly.
 */
package com.fensaro.listam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fensaro.listam.R;
import com.fensaro.listam.classes.PriceListItem;

import java.util.List;

public class PriceListAdapter extends RecyclerView.Adapter<PriceListAdapter.PriceListHolder> {
    private Context context;
    private List<PriceListItem> items;

    public PriceListAdapter(Context context, List<PriceListItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public PriceListHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates with the parent but attachToRoot false, so the parent supplies layout params
        // while RecyclerView adds the row itself.
        return new PriceListHolder(LayoutInflater.from(context).inflate(R.layout.w_main_row, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(PriceListHolder viewHolder, int position) {
        viewHolder.name.setText(items.get(position).name);
        // The count view shows the item's items field, not its count field.
        viewHolder.count.setText(items.get(position).items);

        // The lambdas capture the position given at bind time, so each tap reports the item and
        // index this row had when it was last bound.
        viewHolder.itemView.setOnClickListener(v -> onClickListener.OnClick(items.get(position), position));
        viewHolder.menu.setOnClickListener(v -> onMenuClickListener.OnClick(items.get(position), position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class PriceListHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView count;
        ImageView menu;

        PriceListHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txt_name);
            count = view.findViewById(R.id.txt_count);
            menu = view.findViewById(R.id.img_menu);
        }
    }

    private OnClickListener onClickListener;
    private OnMenuClickListener onMenuClickListener;
    public interface OnClickListener {
        void OnClick(PriceListItem priceListItem, int pos);
    }
    public void OnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnMenuClickListener {
        void OnClick(PriceListItem priceListItem, int pos);
    }
    public void OnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }
}
