/*
 * Supplies ViewPager pages, one w_slide_main per SlideShowItem, with the image loaded by Glide. In
 * edit mode each page shows a remove icon and a display check box, whose taps go to the click and
 * display callbacks. Otherwise, tapping the whole page goes to the click callback. Pages are added
 * to the container in instantiateItem and removed in destroyItem. The inflated view itself is the
 * page key that isViewFromObject compares by identity.
 */
package com.fensaro.listam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.fensaro.listam.R;
import com.fensaro.listam.classes.SlideShowItem;

import java.util.List;

public class SlideShowAdapter extends PagerAdapter {
    private Context context;
    private List<SlideShowItem> items;
    private boolean edit;

    public SlideShowAdapter(Context context, List<SlideShowItem> items, boolean edit) {
        this.context = context;
        this.items = items;
        this.edit = edit;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = LayoutInflater.from(context).inflate(R.layout.w_slide_main, container, false);
        ImageView photo = view.findViewById(R.id.img_photo);

        Glide.with(context).load(items.get(position).image).into(photo);
        // PagerAdapter expects instantiateItem to add the page to the container itself. That is
        // why the inflate call above passes attachToRoot false and the view is added here.
        container.addView(view);

        ImageView remove = view.findViewById(R.id.img_remove);
        CheckBox display = view.findViewById(R.id.cb_display);

        if (edit) {
            // A display value of "0" checks the box and any other value unchecks it; the value
            // must be non-null for equals to be called.
            if (items.get(position).display.equals("0")) display.setChecked(true);
            else display.setChecked(false);

            remove.setVisibility(View.VISIBLE);
            display.setVisibility(View.VISIBLE);

            remove.setOnClickListener(v -> onClickListener.onClick(items.get(position), position));
            display.setOnClickListener(v -> onDisplayListener.onClick(items.get(position), position));
        } else {
            // Outside edit mode the remove and display controls keep the visibility the layout
            // gives them and get no listeners.
            view.setOnClickListener(v -> onClickListener.onClick(items.get(position), position));
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root view of w_slide_main to be a CardView.
        container.removeView((CardView) object);
    }

    private OnClickListener onClickListener;
    private OnDisplayListener onDisplayListener;
    public interface OnClickListener {
        void onClick(SlideShowItem slideShowItem, int pos);
    }

    public void OnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnDisplayListener {
        void onClick(SlideShowItem slideShowItem, int pos);
    }

    public void OnDisplayListener(OnDisplayListener onDisplayListener) {
        this.onDisplayListener = onDisplayListener;
    }
}
