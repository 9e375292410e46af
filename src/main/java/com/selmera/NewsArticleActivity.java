/*
 * Shows one news article at a time from F1DB's news list, starting at the "position" intent extra
 * and stepping with previous and next buttons. Each step calls updateContent. It loads the image
 * through ImageLoader at a size fixed in onCreate, then fills the title, the text and an "n/total"
 * counter. showMore opens the article link in NewsArticleWebActivity.
 */
package com.selmera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmera.rss.Article;

import java.util.List;

public class NewsArticleActivity extends Activity {
	Point size;
	private int position;
	private List<Article> articles;
	private Article article;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_article);

		F1DB db = F1DB.getInstance(this);
		articles = db.getNewsDS();		
		
		size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		if (size.x > ImageLoader.MAX_WIDTH) {
			size.x = ImageLoader.MAX_WIDTH;
		}
		// Height is width divided by 1.26, rounded to nearest: a 1000 pixel width gives 793.65 +
		// 0.5, which truncates to 794.
		size.y = (int) (size.x / 1.26 + 0.5);

		// A missing extra defaults to the first article; the value must be a valid index for the
		// get in updateContent.
		position = getIntent().getIntExtra("position", 0);
		updateContent();	
	}

	private void updateContent() {
		ImageLoader loader = ImageLoader.getInstance();

		if (articles == null)
			return;

		article = articles.get(position);

		ImageView articleImage = (ImageView) findViewById(R.id.na_image);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.na_progressBar);

		loader.displayImage(article.imageUrl, articleImage, progressBar,
				ImageLoader.FULLSIZE, size.x, size.y);

		TextView ntitle = (TextView) findViewById(R.id.na_title);
		ntitle.setText(article.title);

		TextView narticle = (TextView) findViewById(R.id.na_article);
		narticle.setText(article.description);

		TextView ntotal = (TextView) findViewById(R.id.na_news_num);
		// Position is zero-based, so the third of ten articles shows "3/10".
		ntotal.setText(Integer.toString(position + 1) + "/"
				+ Integer.toString(articles.size()));
	}

	public void showMore(View v) {
		if (article == null)
			return;
		Intent i = new Intent(this, NewsArticleWebActivity.class);
		i.putExtra("url", article.link);
		startActivity(i);
	}

	public void showPrevNews(View v) {
		// At the first article the previous button does nothing.
		if (position > 0) {
			--position;
			updateContent();
		}
	}

	public void showNextNews(View v) {
		// Stops at the last index, so next on the final article does nothing.
		if (articles != null && position < articles.size() - 1) {
			++position;
			updateContent();
		}
	}
}
