/*
 * Tests the news path: the feed is fetched when due, stored and listed, articles are paged and
 * their links opened, an article opened without news stays empty, and ImageLoader behaves as
 * expected. Before each test the season is served and the last news update cleared, so the first
 * NewsActivity start fetches the feed. The feed file is changed only inside try blocks that write
 * it back.
 */
package com.selmera;

import static com.selmera.TestSupport.click;
import static com.selmera.TestSupport.f1db;
import static com.selmera.TestSupport.row;
import static com.selmera.TestSupport.servedSeason;
import static com.selmera.TestSupport.start;
import static com.selmera.TestSupport.text;
import static com.selmera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.selmera.rss.ArticleListFragment;
import com.selmera.stubs.StandInServer;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The news: the feed fetched when due, stored, listed, and read article by article. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	private static final String FEED = "www.race-calendar.example/APP_ID/rss_lite_en_2020.xml";

	@Before
	public void season() throws Exception {
		servedSeason();
		// A null last update makes the news due.
		f1db().setLastNewsUpdate(null);
	}

	private static ListView list(NewsActivity news) {
		return ((ArticleListFragment) news.getSupportFragmentManager().findFragmentById(R.id.article_list)).getListView();
	}

	@Test
	public void listShowsTheFetchedFeedThenTheStoredArticlesUntilTheNextFetchIsDue() throws Exception {
		ListView list = list(start(NewsActivity.class));
		waitFor(() -> list.getCount() == 3);
		assertEquals("Marco Bellini wins in Hungary", text(row(list, 0), R.id.article_title_text));
		// Row dates are formatted with the same DateUtils flags; the first article's date equals
		// event 3's time.
		long raced = f1db().getEventWithId(3).date.getTime();
		String date = DateUtils.formatDateTime(list.getContext(), raced,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
		assertEquals(date, text(row(list, 0), R.id.article_date));

		File feed = StandInServer.file(FEED);
		byte[] served = Files.readAllBytes(feed.toPath());
		// The served feed is changed so that a later fetch can be told apart from the stored
		// articles.
		Files.write(feed.toPath(), new String(served, "UTF-8").replace(" wins in ", " won in ").getBytes("UTF-8"));
		try {
			ListView stored = list(start(NewsActivity.class));
			assertEquals("Marco Bellini wins in Hungary", text(row(stored, 0), R.id.article_title_text));
			long end = System.currentTimeMillis() + 1000;
			// Waiting a second makes sure no late fetch replaces the stored title, since the
			// update has just been recorded.
			waitFor(() -> System.currentTimeMillis() > end);
			assertEquals("Marco Bellini wins in Hungary", text(row(stored, 0), R.id.article_title_text));

			// Setting the last update ten minutes back makes the next start fetch the changed
			// feed.
			f1db().setLastNewsUpdate(new DateTime().minusMinutes(10));
			ListView fetched = list(start(NewsActivity.class));
			waitFor(() -> text(row(fetched, 0), R.id.article_title_text).equals("Marco Bellini won in Hungary"));
		} finally {
			Files.write(feed.toPath(), served);
		}
	}

	@Test
	public void articleOpensAtItsRowPagesWithinTheListAndOpensItsLink() {
		ListView list = list(start(NewsActivity.class));
		waitFor(() -> list.getCount() == 3);
		Intent opened = click(list, 1);
		// Clicking the second row passes position 1, which the article screen shows as 2/3.
		assertEquals(1, opened.getIntExtra("position", -1));

		NewsArticleActivity article = start(NewsArticleActivity.class, opened);
		assertEquals("Tom Ashford wins in Great Britain", text(article, R.id.na_title));
		assertEquals("2/3", text(article, R.id.na_news_num));
		article.showNextNews(null);
		// The second call to next stays on 3/3, and three calls to previous stop at 1/3, so paging
		// never leaves the list.
		article.showNextNews(null);
		assertEquals("3/3", text(article, R.id.na_news_num));
		assertEquals("Sergio Ruiz won the race in Austria.", text(article, R.id.na_article));
		for (int i = 0; i < 3; i++)
			article.showPrevNews(null);
		assertEquals("1/3", text(article, R.id.na_news_num));

		article.showMore(null);
		Intent more = shadowOf(article).getNextStartedActivity();
		// "More" opens the web screen with the article's link, and the WebView loads exactly that
		// URL.
		assertEquals("https://www.race-calendar.example/APP_ID/news/3.html", more.getStringExtra("url"));
		NewsArticleWebActivity web = start(NewsArticleWebActivity.class, more);
		assertEquals(more.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.naw_webView)).getLastLoadedUrl());
	}

	@Test
	public void articleOpenedBeforeAnyNewsIsLoadedStaysEmpty() throws Exception {
		Field news = F1DB.class.getDeclaredField("newsDS");
		news.setAccessible(true);
		// The static news list is cleared by reflection, as if no news had been loaded; next and
		// more must then do nothing.
		news.set(null, null);
		NewsArticleActivity article = start(NewsArticleActivity.class);
		article.showNextNews(null);
		article.showMore(null);
		assertNull(shadowOf(article).getNextStartedActivity());
		assertEquals("", text(article, R.id.na_title));
	}

	private static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** Thumbnails in the list and full-size pictures in the article, loaded side by side. */
	@Test
	public void imagesKeepTheirSizeAndTheirRowAndAPageThatIsNoImageIsNotKept() {
		ImageLoader loader = ImageLoader.getInstance();
		// The cache is cleared so that earlier tests' loads cannot satisfy these requests.
		loader.clearCache();
		Context app = RuntimeEnvironment.getApplication();
		String picture = "https://" + StandInServer.IMAGES + "news_";
		ImageView thumbnail = new ImageView(app), full = new ImageView(app);
		ProgressBar thumbnailProgress = new ProgressBar(app), fullProgress = new ProgressBar(app);
		loader.displayImage(picture + 1 + ".png", thumbnail, thumbnailProgress, ImageLoader.THUMBNAIL, 172, 100);
		loader.displayImage(picture + 2 + ".png", full, fullProgress, ImageLoader.FULLSIZE, 800, 635);
		waitFor(() -> thumbnailProgress.getVisibility() == View.INVISIBLE && fullProgress.getVisibility() == View.INVISIBLE);
		// The thumbnail requested at 172×100 comes out 100 high and the full picture at 800×635
		// comes out 800 wide, so each keeps the size asked for.
		assertEquals(100, shown(thumbnail).getHeight());
		assertEquals(800, shown(full).getWidth());

		// the row is reused for a cached picture while its earlier one still downloads
		loader.displayImage(picture + 3 + ".png", full, fullProgress, ImageLoader.FULLSIZE, 800, 635);
		loader.displayImage(picture + 2 + ".png", full, fullProgress, ImageLoader.FULLSIZE, 800, 635);
		Bitmap reused = shown(full);
		waitFor(() -> loader.memoryCache.get(picture + 3 + ".png") != null);
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
		// Once picture 3 has finished downloading into the cache, the reused view still shows
		// picture 2, so a late download does not overwrite its row.
		assertSame(reused, shown(full));

		String page = "https://" + FEED;
		loader.displayImage(page, full, fullProgress, ImageLoader.FULLSIZE, 800, 635);
		waitFor(() -> fullProgress.getVisibility() == View.INVISIBLE);
		loader.displayImage(page, full, fullProgress, ImageLoader.FULLSIZE, 800, 635);
		// A second request for the feed page shows progress again, so a download that was no image
		// left nothing cached.
		assertEquals(View.VISIBLE, fullProgress.getVisibility());
	}
}
