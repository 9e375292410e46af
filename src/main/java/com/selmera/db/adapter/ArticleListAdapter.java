/*
 * Binds news articles to list rows showing title, publication date and a thumbnail. The
 * constructor sizes the thumbnail once from the screen width, and getView reuses each row through
 * a ViewHolder tag, formats the article date using the pattern F1DB supplies, and hands image
 * loading to the shared ImageLoader with that fixed size.
 */
package com.selmera.db.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmera.F1DB;
import com.selmera.ImageLoader;
import com.selmera.R;
import com.selmera.Utils;
import com.selmera.rss.Article;

import java.util.List;
import java.util.Locale;

public class ArticleListAdapter extends ArrayAdapter<Article> {

    private ImageLoader images;
    /**
     * Thumbnail width and height in pixels, computed once in the constructor and shared by every
     * row.
     */
    Point size;

    public ArticleListAdapter(Activity context, List<Article> rssItems) {
        super(context, 0, rssItems);

        images = ImageLoader.getInstance();
        Display display = context.getWindowManager().getDefaultDisplay();
        size = new Point();
        display.getSize(size);
        // thumbnail: 35% of screen width, at most 172 px, aspect ratio 1.26
        size.x =  (int)(size.x * 0.35);
        if(size.x > ImageLoader.MAX_THUMBNAIL_WIDTH) size.x = ImageLoader.MAX_THUMBNAIL_WIDTH;
        // Height is width over 1.26, rounded to nearest by adding 0.5 before truncation; for a 400
        // px wide screen, x = 140 and y = (int)(111.11 + 0.5) = 111.
        size.y =  (int)(size.x / 1.26 + 0.5);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Activity activity = (Activity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();

        Article ai = getItem(position);
        ViewHolder viewHolder;

        // New rows are inflated and their child views cached in a ViewHolder tag, so recycled rows
        // skip findViewById.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_article_list, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.article_title_text);
            viewHolder.date = (TextView) convertView.findViewById(R.id.article_date);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.news_image);
            viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.news_progressBar);

            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();


        if (viewHolder != null) {
            F1DB db = F1DB.getInstance(activity.getApplicationContext());

            viewHolder.title.setText(ai.getTitle());
            // pubDate is parsed with the format stored in F1DB using English month and day names,
            // then reformatted for display.
            viewHolder.date.setText(Utils.getNewsDateAndTime(activity.getApplicationContext(), Utils.parseDateWithFormat(ai.pubDate,
                                    db.getNewsDateFormat(), Locale.ENGLISH)));

            images.displayImage(ai.imageUrl, viewHolder.image, viewHolder.progress, ImageLoader.THUMBNAIL, size.x, size.y);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView text;
        TextView date;
        ImageView image;
        ProgressBar progress;
    }
}
