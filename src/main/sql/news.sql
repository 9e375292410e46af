-- The news database as shipped (res/raw/news); the feed's articles are stored into its copy.
CREATE TABLE news (id INTEGER, title TEXT, description TEXT, imageUrl TEXT, pubDate TEXT, linkUrl TEXT, description_id TEXT);
