/*
 * Serves files over HTTPS from a data folder laid out by host name and request path, which it
 * builds once per JVM. The folder holds a season database run from the app's schema and seed
 * scripts, a practice database per practice row, a live database, single-colour placeholder
 * pictures, one RSS feed per language, and an XOR-encoded copy of the database for the host that
 * demands Basic auth. That host answers 401 without the expected header, a missing file gives 404,
 * and the file named by dropped comes back cut off halfway. The certificate's SHA-256 fingerprint
 * is published as a system property.
 */
package com.selmera.stubs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Locale;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers, which can't be had here: one HTTPS server on 127.0.0.1:443 that
 * serves files by host and path from a data folder it builds when it starts (stubs/hosts points
 * the servers' names here). It runs inside Robolectric, as it builds its databases with the app's
 * own SQLite. www.calendar-host.example asks for MainActivity's Basic auth and sends the database in
 * the transport encoding that MainActivity undoes.
 */
public class StandInServer {
	public static final String FILES = "www.calendar-files.example/DOWNLOAD_PATH_TOKEN/";
	public static final String DB_PATH = "/00000000-0000-0000-0000-000000000000/db/2020/f12020.db";
	public static final String PLAIN_DB = "downloads.calendar-app.example" + DB_PATH;
	public static final String AUTH_HOST = "www.calendar-host.example";
	public static final String IMAGES = "images.example/3363494a-4381-454e-8f80-b381cd06bde7/";
	/** The user and password that www.calendar-host.example accepts: MainActivity's. */
	public static String credentials = "111:222";
	/** A file (host and path) whose body breaks off halfway, as when the connection drops. */
	public static String dropped;
	private static final String PASSWORD = "standin";

	public static final File DATA = new File(System.getProperty("java.io.tmpdir"), "stand-in-server");
	private static HttpsServer server;

	/** Builds the data folder and starts serving, once per JVM. */
	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		buildData();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/server.p12")) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// the fingerprint that the helper stand-in's getS2 hands to the pinned downloads
		Certificate cert = keys.getCertificate("server");
		StringBuilder sha = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(cert.getEncoded()))
			sha.append(String.format("%02x", b));
		System.setProperty("helper.s2", sha.toString());

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", StandInServer::serve);
		server.start();
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		File file = new File(new File(DATA, host), exchange.getRequestURI().getPath());
		String authorization = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes());
		if (host.equals(AUTH_HOST) && !authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"calendar\"");
			exchange.sendResponseHeaders(401, -1);
		} else if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
		} else if ((host + exchange.getRequestURI().getPath()).equals(dropped)) {
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(body, 0, body.length / 2);
			exchange.getResponseBody().flush();
			throw new IOException("connection dropped");
		} else {
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	public static File file(String hostAndPath) {
		File f = new File(DATA, hostAndPath);
		f.getParentFile().mkdirs();
		return f;
	}

	private static void buildData() throws Exception {
		File season = file(PLAIN_DB);
		season.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(season, null);
		run(db, "src/main/sql/f1.sql");
		run(db, "stubs/data/season.sql");
		// one practice database per practice row
		Cursor c = db.rawQuery("select calendar_id, practice_id, data from practice", null);
		while (c.moveToNext()) {
			attach(db, FILES + c.getString(2), "p");
			db.execSQL("CREATE TABLE p.practice (pos INTEGER, driver TEXT, team TEXT, time TEXT, gap TEXT)");
			db.execSQL("INSERT INTO p.practice SELECT q.position, d.name, t.name, printf('1:%02d.%03d', 16 + ?, q.position * 211 % 1000),"
					+ " CASE q.position WHEN 1 THEN '' ELSE printf('+%.3f', 0.211 * (q.position - 1)) END"
					+ " FROM (SELECT driver_id, (driver_id * ? + calendar_id) % 8 + 1 AS position FROM qualifying WHERE calendar_id = ?) q"
					+ " JOIN driver d ON d.id = q.driver_id JOIN driver_in_team dt ON dt.driver_id = d.id JOIN team t ON t.id = dt.team_id ORDER BY q.position",
					new Object[] {c.getInt(1), 2 * c.getInt(1) + 1, c.getInt(0)});
			db.execSQL("DETACH DATABASE p");
		}
		c.close();
		attach(db, FILES + "live_4.rsd.enc.2020.a", "live");
		run(db, "stubs/data/live.sql");
		db.execSQL("DETACH DATABASE live");

		// a placeholder picture for each one that the data names
		c = db.rawQuery("select picture, 0 from driver union select picture, 0 from team union select big_logo, 0 from team_info"
				+ " union select picture, 1 from circuit_pics_a", null);
		while (c.moveToNext())
			picture((c.getInt(1) == 0 ? FILES : IMAGES) + c.getString(0));
		c.close();

		// the news feed: one item for each race won
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>News</title>\n");
		c = db.rawQuery("select d.name, co.country, ca.date, ca.id from race r, driver d, calendar ca, circuit co where r.position = 1"
				+ " and r.driver_id = d.id and r.calendar_id = ca.id and ca.course_id = co.id order by ca.date desc", null);
		while (c.moveToNext()) {
			String date = format.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").parse(c.getString(2)));
			String image = IMAGES + "news_" + c.getInt(3) + ".png";
			picture(image);
			rss.append("<item><title>").append(c.getString(0)).append(" wins in ").append(c.getString(1)).append("</title>")
				.append("<description>").append(c.getString(0)).append(" won the race in ").append(c.getString(1)).append(".</description>")
				.append("<link>https://www.race-calendar.example/APP_ID/news/").append(c.getInt(3)).append(".html</link>")
				.append("<guid>news-").append(c.getInt(3)).append("</guid><pubDate>").append(date).append("</pubDate>")
				.append("<enclosure url=\"https://").append(image).append("\" type=\"image/png\"/></item>\n");
		}
		c.close();
		db.close();
		rss.append("</channel></rss>\n");
		for (String lang : new String[] {"en", "de"})
			Files.write(file("www.race-calendar.example/APP_ID/rss_lite_" + lang + "_2020.xml").toPath(),
					rss.toString().getBytes(StandardCharsets.UTF_8));

		// MainActivity's server sends the database XORed over 4096 bytes in five blocks
		byte[] body = Files.readAllBytes(season.toPath());
		int[] keys = {0x20, 0xf1, 0xa7, 0x17};
		for (int i = 0; i < body.length; i++)
			body[i] ^= i < 4096 ? keys[i / 1024] : 0x77;
		Files.write(file(AUTH_HOST + DB_PATH).toPath(), body);
	}

	private static void attach(SQLiteDatabase db, String name, String alias) {
		File f = file(name);
		f.delete();
		db.execSQL("ATTACH DATABASE ? AS " + alias, new Object[] {f.getPath()});
	}

	private static void run(SQLiteDatabase db, String sqlFile) throws IOException {
		String sql = new String(Files.readAllBytes(new File(sqlFile).toPath()), StandardCharsets.UTF_8);
		for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\n"))
			if (!statement.trim().isEmpty())
				db.execSQL(statement);
	}

	private static void picture(String name) throws IOException {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Color color = new Color(name.hashCode() & 0xffffff);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 48; y++)
				image.setRGB(x, y, color.getRGB());
		ImageIO.write(image, "png", file(name));
	}
}
