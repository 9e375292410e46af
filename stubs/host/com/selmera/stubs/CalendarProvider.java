/*
 * Keeps calendars, events and reminders in an in-memory SQLite database and sends each call to the
 * table named by the URI's first path segment. Unlike Android's provider, an id appended to a URI
 * does not narrow the query, update or delete.
 */
package com.selmera.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Stand-in for Android's calendar provider (authority com.android.calendar), part of the host that
 * Robolectric lacks: the calendars, events and reminders tables on an SQLite database, running
 * the selections the app passes. register() installs it with two calendars, as a device has.
 */
public class CalendarProvider extends ContentProvider {
	private SQLiteDatabase db;

	public static CalendarProvider register() {
		CalendarProvider provider = Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		provider.db.execSQL("INSERT INTO calendars (account_name, calendar_displayName, account_type)"
				+ " VALUES ('me@example.com', 'Personal', 'com.google'), ('local', 'Races', 'LOCAL')");
		return provider;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, calendar_displayName TEXT, account_type TEXT)");
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT, dtstart INTEGER,"
				+ " dtend INTEGER, uid2445 TEXT, eventTimezone TEXT, hasAlarm INTEGER, deleted INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
