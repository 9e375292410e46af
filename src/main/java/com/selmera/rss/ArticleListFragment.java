/*
 * Fetches, stores and shows the RSS news once F1DB says they are due, and opens an article when a
 * row is clicked. onStart asks F1DB whether an update is due and, if so, runs FetchNews on the
 * feed URL. The download and parse run off the main thread. onPostExecute then stores the
 * articles, records the update time, refreshes the ImageLoader cache and rebinds the list to
 * F1DB's stored news. A click passes only the row position to NewsArticleActivity.
 */
package com.selmera.rss;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.selmera.F1DB;
import com.selmera.ImageLoader;
import com.selmera.NewsArticleActivity;
import com.selmera.db.adapter.ArticleListAdapter;

import org.joda.time.DateTime;
import org.xmlpull.v1.XmlPullParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The news list of NewsActivity. When the news are due, the feed is fetched, stored and shown;
 * a row opens its article.
 */
public class ArticleListFragment extends ListFragment {

	@Override
	public void onStart() {
		super.onStart();
		F1DB db = F1DB.getInstance(getActivity().getApplicationContext());
		// When the news are not due, nothing is fetched and no adapter is set here.
		if (db.shouldUpdateNews())
			new FetchNews().execute(db.getNewsURL());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(getActivity(), NewsArticleActivity.class);
		// Only the row index travels; a click on the second row sends 1.
		intent.putExtra("position", position);
		startActivity(intent);
	}

	/**
	 * Reads the items of the RSS 2.0 feed in feed order. The result is null when the fetch fails,
	 * so the stored articles stay shown.
	 */
	protected class FetchNews extends AsyncTask<String, Void, List<Article>> {

		@Override
		protected List<Article> doInBackground(String... urls) {
			HttpURLConnection con = null;
			try {
				// Only the first URL given to execute is read.
				con = (HttpURLConnection) new URL(urls[0]).openConnection();
				// Caching is off, so a feed that changed on the server is read anew instead of
				// being served from an HTTP cache.
				con.setUseCaches(false);
				XmlPullParser parser = Xml.newPullParser();
				// A null encoding lets the parser take the encoding from the XML declaration.
				parser.setInput(con.getInputStream(), null);
				List<Article> articles = new ArrayList<Article>();
				Article article = null;
				for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					// Only start tags carry anything this loop reads; text, end tags and other
					// events are skipped.
					if (type != XmlPullParser.START_TAG)
						continue;
					String tag = parser.getName();
					if (tag.equals("item")) {
						article = new Article();
						// The id is the list size before adding, so items are numbered 0, 1, 2 in
						// feed order.
						article.setId(articles.size());
						articles.add(article);
					} else if (article != null) {
						switch (tag) {
							// nextText reads the element's text and moves the parser to its end
							// tag.
							case "title": article.setTitle(parser.nextText()); break;
							case "description": article.setDescription(parser.nextText()); break;
							case "link": article.setLink(parser.nextText()); break;
							case "pubDate": article.setPubDate(parser.nextText()); break;
							case "guid": article.setDescriptionId(parser.nextText()); break;
							// The enclosure carries its image address in the url attribute, not in
							// element text.
							case "enclosure": article.imageUrl = parser.getAttributeValue(null, "url"); break;
						}
					}
				}
				return articles;
			} catch (Exception e) {
				Log.e("ArticleListFragment", "Error downloading " + urls[0], e);
				return null;
			} finally {
				// The connection is closed on both the success and the failure path.
				if (con != null)
					con.disconnect();
			}
		}

		@Override
		protected void onPostExecute(List<Article> articles) {
			// getActivity is null once the fragment has been detached during the fetch, and
			// nothing can be stored or shown then.
			if (articles == null || getActivity() == null)
				return;
			F1DB db = F1DB.getInstance(getActivity().getApplicationContext());
			db.storeNews(articles);
			// The update time is stamped only after a successful fetch, so a failed one leaves the
			// news due at the next start.
			db.setLastNewsUpdate(new DateTime());
			ImageLoader.getInstance().refreshCache(articles);
			// The adapter is built after storeNews, so it reads the articles just stored.
			setListAdapter(new ArticleListAdapter(getActivity(), db.getNewsDS()));
		}
	}
}
