/*
 * Pages through circuit image file names in a ViewPager, building each page view on demand and
 * removing it when the pager destroys it. Each page's URL is a fixed base joined with the file
 * name, and ImageLoader fetches it at full size into the page's image view at the capped width and
 * the given height.
 */
package com.selmera.db.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selmera.ImageLoader;
import com.selmera.R;

import java.util.ArrayList;

public class CircuitImagesAdapter extends PagerAdapter {
    private ArrayList<String> images;
    private ImageLoader imageLoader;
    /**
     * Target size in pixels from the caller; the same Point is read for every page.
     */
    private Point size;

    public CircuitImagesAdapter(ArrayList<String> images, Point size) {
        this.size = size;
        this.images = images;

        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, then added to the pager at index 0 below.
        View itemView = inflater.inflate(R.layout.circuit_image_page, null);

        ImageView image = (ImageView)itemView.findViewById(R.id.cip_image);
        ProgressBar progressBar = (ProgressBar)itemView.findViewById(R.id.cip_progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        // image width is capped at 1440 px
        int sx = size.x > 1440 ? 1440 : size.x;

        String imageUrl = "https://images.example/3363494a-4381-454e-8f80-b381cd06bde7/" + images.get(position);
        imageLoader.displayImage(imageUrl, image, progressBar, ImageLoader.FULLSIZE, sx, size.y);

        ((ViewPager) container).addView(itemView, 0);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's key is its own View, as instantiateItem returns the view it added.
        return view == ((View) object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no pager state.
        return null;
    }
}
