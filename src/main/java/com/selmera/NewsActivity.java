/*
 * Shows the news list. Each time the activity starts, it asks the shared F1DB instance to load
 * news, wraps the news list in an ArticleListAdapter and hands it to the ArticleListFragment
 * declared in the layout. The Up button returns to the parent activity.
 */
package com.selmera;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentActivity;

import com.selmera.db.adapter.ArticleListAdapter;
import com.selmera.rss.ArticleListFragment;

public class NewsActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_list);
		
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Because this runs in onStart rather than onCreate, the adapter is rebuilt whenever the
		// activity comes back to the foreground.
		F1DB db = F1DB.getInstance(getApplicationContext());		
		db.loadNews(true);

		ArticleListAdapter listAdapter = new ArticleListAdapter(this,
				db.getNewsDS());
		ArticleListFragment fragment = (ArticleListFragment)getSupportFragmentManager().findFragmentById(R.id.article_list);			
		fragment.setListAdapter(listAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
