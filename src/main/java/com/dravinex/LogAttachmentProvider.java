/*
 * Gives mail apps read-only access to files in the app's cache folder through a content URI.
 * openFile turns the URI's last path segment into a file name inside getCacheDir() and opens it.
 * getType always answers text/plain. query, insert, update and delete do nothing and return null
 * or 0.
 */
package com.dravinex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves files of the cache folder read-only, so the mail app can read the log copy that
 * AboutActivity attaches as content://com.dravinex.gmailattach.provider/OBDIILite_log_file.txt.
 */
public class LogAttachmentProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		// Returning true reports the provider as loaded; it needs no setup because every openFile
		// call resolves its file afresh.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Only the file name is kept, so nothing outside the cache folder is served.
		File file = new File(getContext().getCacheDir(), new File(uri.getLastPathSegment()).getName());
		// ParcelFileDescriptor.open throws FileNotFoundException when no such file is in the cache
		// folder, so a missing log reaches the reader as that exception.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// Every served file is typed as plain text, whatever its extension.
		return "text/plain";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
