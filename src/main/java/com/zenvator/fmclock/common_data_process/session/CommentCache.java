/*
 * Keeps one process-wide comment list loaded from ContentCommentDao and refreshes replies from the
 * server at most once every 15 seconds. getComments reloads from the database when the cache is
 * stale, not yet loaded or forced, and when it is stale with a network present starts
 * FetchCommentsTask. That task posts a SuggestReply request and, on a success status, writes each
 * reply into the database on the UI thread. New replies therefore show up on a later reload rather
 * than in the list just returned.
 */
package com.zenvator.fmclock.common_data_process.session;

import android.content.Context;
import android.os.AsyncTask;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.db.content_comment.CommentItem;
import com.zenvator.fmclock.db.content_comment.CommentResponce;
import com.zenvator.fmclock.db.content_comment.ContentCommentDao;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.util.NetworkType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentCache {
	
	private static CommentCache instance;
	private List<CommentItem> comments = null;
	/**
	 * Time of the last server fetch; starting at 0 makes the first call stale.
	 */
	private long lastFetchTime = 0;
	public static CommentCache getInstance() {
		if(instance == null) {
			instance = new CommentCache();
		}
		return instance;
	}
	/**
	 * Reloads the comments from the database when stale, missing or forced;
	 * when stale and online, also fetches new replies from the server.
	 */
	public List<CommentItem> getComments(Context context, boolean force) {
		// Stale means more than 15 000 ms since the last server fetch, not since the last database
		// load.
		boolean expression = System.currentTimeMillis() - lastFetchTime > 1000 * 15;
		if(expression || comments == null || force) {
			comments = ContentCommentDao.loadComments(context);
			for (int i = 0 ; i < comments.size() ; i++) 
			{
				DebugLog.log(null, comments.get(i).toString(), getClass());
			}
			// lastFetchTime moves only when a fetch starts, so while offline every call stays
			// stale and reloads from the database.
			if(expression && NetworkType.NETWORK_NONE != NetworkType.getNetworkType(context)) {
				new FetchCommentsTask(context).execute();
				lastFetchTime = System.currentTimeMillis();
			}
		}
		
		return comments;
	}
	
	private class FetchCommentsTask extends AsyncTask<Void, Void, Map<String, Object>> {
		Context context;
		public FetchCommentsTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// Contruct request JSON String.
			String requestJSON = "{\"interfaceName\":\"SuggestReply\",\"parameter\":{\"openid\":\"" + AppConfig.openId + "\"}}";
			
			// Send request message and get response with JSON format.
			final String returnData = HttpUtil.httpPostForm(ServerUrls.apiUrl, requestJSON);
			
			// Parse JSON to Object.
			Map<String, Object> respBody = null;
			
			// Returns the parsed body only when status equals success ignoring case; any other
			// reply, or no reply at all, yields null.
			if (returnData != null) {
				JsonParser parser = new JsonParser();
				respBody = parser.parseJsonToObjectMap(returnData, new HashMap<String, Object>());
				if (respBody != null && respBody.get("status") != null
						&& ((String) respBody.get("status")).equalsIgnoreCase("success")) {
					return respBody;
				}
			} 
			return null;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// A null result makes the lookup in saveReplies throw, and its catch drops it, so
			// nothing is written.
			saveReplies(result);
		}
		
		protected void saveReplies(Map<String, Object> respBody) {
			try {
				CommentResponce item;
				Map<String, Object> tmp;
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Replies are read from the itmes key as a list of maps holding username, content,
				// date and sid.
				Object obj = respBody.get("itmes");
				if (obj != null) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) obj;
					for (int i = 0; i < list.size(); i++) {
						tmp = (Map<String, Object>) list.get(i);
						item = new CommentResponce();
						item.author = (String) tmp.get("username");
						item.content = (String) tmp.get("content");
						try {
							// An unparsable date is logged and the reply is still inserted with
							// responceDateTime unset.
							item.responceDateTime = dateFormat.parse((String) tmp.get("date")).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// The server's sid is stored as syncId, while sid itself is stored empty.
						item.syncId = (String) tmp.get("sid");
						item.sid = "";
						ContentCommentDao.insertResponse(item, context);
					}
				}
			} catch (Exception e) {
				
			}
		}
	}
}
