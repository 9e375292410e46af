/*
 * Plain holder for one feed item, filled field by field by FetchNews as it parses; imageUrl has no
 * setter and is assigned directly.
 */
package com.selmera.rss;

/**
 * One news item of the feed, as stored in the news database.
 */
public class Article {
	/**
	 * The item's index in feed order, so the first item gets 0.
	 */
	public int id;
	public String title;
	public String description;
	public String imageUrl;
	public String pubDate;
	public String link;
	/**
	 * Filled from the item's guid element.
	 */
	public String description_id;

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setDescriptionId(String descriptionId) {
		this.description_id = descriptionId;
	}
}
