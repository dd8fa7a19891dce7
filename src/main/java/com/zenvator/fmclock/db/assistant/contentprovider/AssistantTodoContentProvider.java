package com.zenvator.fmclock.db.assistant.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.zenvator.fmclock.db.assistant.AssistantTodoDao;

@Deprecated
public class AssistantTodoContentProvider extends ContentProvider {

	private static final UriMatcher uriMatcher;
	private final int pageSize =10;
	
	static{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Code 1 stands for the whole records collection and code 2 for records followed by a
		// number.
		uriMatcher.addURI("com.fmclock.assistodo", "records", 1);
		uriMatcher.addURI("com.fmclock.assistodo", "records/#", 2);
	}
	

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)){
		case 1:
			return  "vnd.android.cursor.dir/";
		case 2:
			return "vnd.android.cursor.item";
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		AssistantTodoDao dao = new AssistantTodoDao();
		Cursor c = null;
		switch (uriMatcher.match(uri)){
		case 2:
			
			// For example, records/3 asks for page 3, which queryPageCursor returns as rows 21 to
			// 30 sorted by time descending.
			long id = ContentUris.parseId(uri);
			c=dao.queryPageCursor(getContext(), (int)id, pageSize);
			break;
		}
		// Returns null for any URI that does not match records/#, including the bare records URI.
		return c;
		
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
