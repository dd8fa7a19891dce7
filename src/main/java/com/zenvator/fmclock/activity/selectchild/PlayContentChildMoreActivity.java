/*
 * Shows the level-two entries of a catalog JSON string kept in shared preferences as a list, where
 * tapping a row reveals its row controls and records its id as the selected one. The catalog is
 * read in initView and again in setCurrentId, both through loadChildItems, which sets the header
 * title and installs a ChildItemAdapter over childItems. The adapter keeps selection state in step
 * across three places: each ContentInfo's loaded flag, the prefs entry under
 * PlayContentActivity53.selectedIdKey and the static PlayContentActivity53.selectedId. The share
 * button runs PlayUrlTask, which fetches a play URL off the main thread and passes it with the
 * item text to ShareHelper. onResult and the back key hand the selection back to
 * PlayContentActivity53.
 */
package com.zenvator.fmclock.activity.selectchild;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.PlayContentActivity53;
import com.zenvator.fmclock.activity.fragment.PointEnterFragment;
import com.zenvator.fmclock.activity.fragment.SleepFragment;
import com.zenvator.fmclock.common_data_process.session.CommentCache;
import com.zenvator.fmclock.common_data_process.share.ShareHelper;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.region.City;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.CatalogData;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PlayContentChildMoreActivity extends FragmentActivity
		implements OnClickListener, PointEnterFragment.ResultCallback, ContentRefreshable {

	public static boolean playEnabled = true;
	public static String currentTag = "";
	/**
	 * Set in onCreate and cleared in onDestroy only when it still points at this activity, so a
	 * newer instance created before the old one is destroyed keeps its reference.
	 */
	public static PlayContentChildMoreActivity instance = null;
	private static HashMap<String, ArrayList<String>> itemCache = new HashMap<String, ArrayList<String>>();
	/**
	 * Updated by setCurrentId: true when the requested id equals PlayContentActivity53.selectedId,
	 * false otherwise, and left unchanged when the id is null because the resulting
	 * NullPointerException is swallowed.
	 */
	public static boolean isCurrentItem = true;
	public static int selectedIndex = 0;
	private TextView tagView;
	private ListView listView;
	private boolean loaded = false;
	private String currentId;
	private int level;
	/**
	 * Stored as each row's tag so onItemSelected can reach the row's controls from the clicked
	 * View alone.
	 */
	private static class ItemViewHolder {
		ImageView image;
		TextView title;
		TextView body;
		LinearLayout addButton;
		LinearLayout shareButton;
		ImageView leftImage;
	}

	SharedPreferences prefs;
	public ChildListController controller;
	private LoadingDialog loadingDialog;

	/**
	 * Compared against item ids in getView to pick the play or pause icon; a null or empty value
	 * yields the play icon.
	 */
	String playingId;
	List<ContentInfo> items = new ArrayList<ContentInfo>();
	/**
	 * Backing list of the adapter; loadChildItems only appends to it, so a caller reloading the
	 * catalog must clear it first, as setCurrentId does.
	 */
	List<ContentInfo> childItems = new ArrayList<ContentInfo>();
	List<String> tags = new ArrayList<String>();
	List<String> objectIds = new ArrayList<String>();
	private long timestamp = 0L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_list_level1_child_more);
		prefs = getSharedPreferences(AppConfig.configPathKey,
				MODE_PRIVATE);
		this.currentId = PlayContentActivity53.selectedId;
		instance = this;
		initView();
		// Defaults the result to cancelled; onResult replaces it with RESULT_OK once it is called.
		setResult(RESULT_CANCELED);
		CommentCache.getInstance().getComments(this, true);

	}

	@Override
	protected void onStart() {
		// Clears the shared downloading flag each time the activity starts, before the superclass
		// runs.
		AppConfig.isDownloading = false;
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
    }
	private void initView() {
		Intent data = getIntent();
		tagView = (TextView) findViewById(R.id.show_tag_tv);
		listView = (ListView) findViewById(R.id.play_list_level2_children_news);
		setLevel(level);
		String dayStr = new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date());
		// Period 1 reads the catalog stored under the student key, falling back to
		// CatalogData.defaultCatalogJson; any other period reads the sleep key with
		// CatalogData.catalogJson as fallback. setCurrentId repeats the same choice.
		if (PlayContentActivity53.period == 1) {

			loadChildItems(prefs.getString(
					"PLAY_CONTENT_MUSIC_STUDENT_TEXT",
					CatalogData.defaultCatalogJson));
		} else {
			loadChildItems(prefs.getString(
					"PLAY_CONTENT_MUSIC_STUDENT__SLEEP_TEXT",
					CatalogData.catalogJson));
		}

	}

	private void setLevel(int level) {
	}

	/**
	 * 设置当前id并重新加载列表。
	 * 
	 * @param id
	 */
	public void setCurrentId(String id) {
		try {
			if (id.equals(PlayContentActivity53.selectedId)) {
				isCurrentItem = true;
			} else {
				isCurrentItem = false;
			}
		} catch (Exception e) {
		}
		this.currentId = id;
		// Needed because loadChildItems appends level-two items without clearing childItems;
		// skipping this would show the old rows followed by the new ones.
		this.childItems.clear();
		if (PlayContentActivity53.period == 1) {

			loadChildItems(prefs.getString(
					"PLAY_CONTENT_MUSIC_STUDENT_TEXT",
					CatalogData.defaultCatalogJson));
		} else {
			loadChildItems(prefs.getString(
					"PLAY_CONTENT_MUSIC_STUDENT__SLEEP_TEXT",
					CatalogData.catalogJson));
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
	
		default:
			break;

		}

	}

	@Override
	public void onResult(Bundle data) {
		// Prefers the id saved by onItemSelected and falls back to the static selected id; if both
		// are null the result still reports RESULT_OK but carries no id extra.
		String selectedId = prefs.getString(PlayContentActivity53.selectedIdKey,
				PlayContentActivity53.selectedId);
		if (selectedId != null) {
			Intent backData = new Intent();
			backData.setPackage("com.zenvator.fmclock");
			backData.putExtra(PlayContentActivity53.selectedIdKey, selectedId);
			setResult(RESULT_OK, backData);
		} else {
			Intent backData = new Intent();
			backData.setPackage("com.zenvator.fmclock");
			setResult(RESULT_OK, backData);
		}

	}

	private void loadChildItems(final String childJson) {

		// Empty or missing JSON leaves the current title, list and adapter untouched.
		if (childJson == null || childJson.equals("")) {
			return;
		}
		items.clear();
		JSONArray array;
		try {
			// The outer array yields per-entry tag and Objects strings; only the first Objects
			// string is parsed as the item array. On a JSONException items stays the cleared list,
			// so the title becomes blank and no rows are added.
			array = new JSONArray(childJson);
			tags = ContentInfo.optStringList(array, "tag");
			objectIds = ContentInfo.optStringList(array, "Objects");
			JSONArray subArray;

			subArray = new JSONArray(objectIds.get(0));
			items = ContentInfo.parseSubjectItems(subArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String title = "";
		// Every item is reset to not loaded; the name of the last level-1 item becomes the header,
		// and level-2 items are appended in order. For example, [level 1 "Morning", level 2 A,
		// level 2 B] gives the title "Morning" and rows A, B.
		for (int i = 0; i < items.size(); i++) {
			items.get(i).loaded = false;
			if (items.get(i).level == 1) {
				title = items.get(i).name;
			}
			if (items.get(i).level == 2) {
				childItems.add(items.get(i));
			}
		}

		tagView.setText(title);
		// A new adapter is installed on each load, which resets its selected position and view.
		listView.setAdapter(new ChildItemAdapter(childItems,
				R.layout.play_list_level2_children_item_more_53));
	}

	private void shareContent(String url, String body, String id) {

		// Title, links and description are fixed; only the fetched play url and the item text vary
		// per call.
		new ShareHelper().shareQuietly(R.drawable.share_logo_fmclock,
				"分享到微信", "http://radio.example/intro/share.html", url, "起床20分",
				"http://radio.example/intro/share.html", "我正在使用“起床20分”", body,
				this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed and routed to the parent activity's finishWithResult; other keys
			// return false without calling super.
			PlayContentActivity53.instance.finishWithResult();
			consumed = true;
			break;
		}
		return consumed;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	class PlayUrlTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected void onPreExecute() {
			// The dialog is created once and reused by later tasks.
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(
						PlayContentChildMoreActivity.this,
						getString(R.string.loading_wait_please));
			}
			loadingDialog.show();
		}

		@Override
		protected String[] doInBackground(String... params) {

			return fetchPlayUrl(params);
		}

		@Override
		protected void onPostExecute(String[] result) {
			onUrlFetched(result);
		}

		/**
		 * Returns a two-element array of the play url and the share text from params[1], or null
		 * when the request or JSON parsing throws. data[0] stays null if the response has no
		 * entity. The connection manager is shut down in every case.
		 */
		protected String[] fetchPlayUrl(String... params) {

			String[] data = null;

			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpParams httpParams = httpclient.getParams();
				httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
						HttpVersion.HTTP_1_1);
				String url;
				// Ordinary ids go into the cid parameter directly, so id 123 gives cid=123; ids
				// containing the local-news prefix are sent as cid L01 with the selected city's
				// city and province ids instead.
				if (!params[0].contains("LOCAL_NEWS_ID_PREFIX_")) {
					url = "http://radio.example/tryplay.jsp?areaid=10000&cid="
							+ params[0] + "&hasad=N";
				} else {
					City city = CommonUtils
							.getSelectedCity(PlayContentChildMoreActivity.this);
					url = "http://radio.example/tryplay.jsp?areaid=10000"
							+ "&cid=L01"
							+ "&hasad=N&cityid=" + city.cityId + "&provinceid="
							+ city.provinceId;

				}
				HttpPost post = new HttpPost(url);
				HttpResponse response = httpclient.execute(post);
				HttpEntity entity = response.getEntity();

				data = new String[2];
				if (entity != null) {
					String result = EntityUtils.toString(entity, "utf-8");
					JSONArray array = new JSONArray(result);
					JSONObject object1 = array.getJSONObject(0);
					String playUrl = object1.getString("url");
					data[0] = playUrl;
				}

				data[1] = params[1];
			} catch (Exception e) {
				data = null;
			} finally {
				httpclient.getConnectionManager().shutdown();
			}

			return data;
		}

		/**
		 * Runs on the main thread; a null result only dismisses the dialog, so a failed fetch
		 * shares nothing.
		 */
		protected void onUrlFetched(String[] data) {
			loadingDialog.dismiss();
			if (data != null) {
				shareContent(data[0], data[1], null);
			}
		}
	}

	class ChildItemAdapter extends BaseAdapter {

		private List<ContentInfo> items;
		private int layoutRes;
		private int selectedPosition;
		private View selectedView;

		public ChildItemAdapter(List<ContentInfo> items, int layout) {
			this.items = items;
			this.layoutRes = layout;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Each call inflates a fresh row and holder, ignoring the recycled view, so no state
			// carries over between rows.
			ItemViewHolder holder = new ItemViewHolder();
			view = getLayoutInflater().inflate(layoutRes, parent, false);
			holder.image = (ImageView) view
					.findViewById(R.id.child_item_image);
			holder.title = (TextView) view.findViewById(R.id.child_item_title);
			holder.addButton = (LinearLayout) view
					.findViewById(R.id.child_item_add);
			holder.body = (TextView) view.findViewById(R.id.child_item_body);
			holder.leftImage=(ImageView) view.findViewById(R.id.child_item_left_image);
			holder.shareButton = (LinearLayout)view.findViewById(R.id.child_item_share);
			view.setTag(holder);

			final ContentInfo item = items.get(position);
			// && binds tighter than ||: a row is highlighted when it is loaded, or when it is the
			// current id and that id is also the globally selected one. Rows not matched keep the
			// layout's default visibility.
			if (item.loaded || item.id.equals(currentId)&&currentId.equals(PlayContentActivity53.selectedId)) {
				view.setBackgroundResource(R.color.list_item_color);
				PlayContentActivity53.playingTitle="DEFAULT";
				holder.leftImage.setVisibility(View.VISIBLE);
				holder.addButton.setVisibility(View.VISIBLE);
				holder.image.setVisibility(View.VISIBLE);
				holder.shareButton.setVisibility(View.VISIBLE);
			}
			holder.title.setText(item.name);
			holder.body.setText(item.subject);
			holder.shareButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Params are the item id for the URL and the name plus subject,
					// newline-separated, as the share body.
					new PlayUrlTask()
							.execute(item.id,
									item.name + "\n"
											+ item.subject);
				}
			});
			holder.image
					.setTag(R.id.play_tag, null);
			if (item.id == playingId) {
				
				holder.image
						.setImageResource(R.drawable.select_item_pause_ico);
			}
			
			holder.image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			// 根据当前播放id切换播放/暂停图标
			if(!item.visible){
				// A null playingId throws on equals and is caught, giving the play icon; an empty
				// one also gives play, a matching one pause, and any other value leaves the
				// layout's image.
				try {
					if(playingId.equals("")){
						holder.image.setImageResource(R.drawable.select_item_play_ico);
					}
					else if (playingId.equals(item.id) ) {

						holder.image
								.setImageResource(R.drawable.select_item_pause_ico);
					} 
				} catch (NullPointerException e) {
					holder.image.setImageResource(R.drawable.select_item_play_ico);
				}
			}

			holder.addButton
					.setTag(R.id.position_tag, position);
			// Whole-row taps drive selection; the image click listener above does nothing.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onItemSelected(v, position);
				}
			});
			return view;
		}

		// 切换条目选中状态，并记录选中的id
		public void onItemSelected(View view, int position) {
			// Collapses the previously selected row only when a different row is tapped; on the
			// first tap selectedView is null and this is skipped.
			if (selectedPosition != position && selectedView != null) {
				setItemChecked(selectedPosition, false);
				selectedView.setBackgroundResource(R.color.white);
				// A pause is sent to PlayerService2 only when SleepFragment.playRequested is
				// false.
				if (!SleepFragment.playRequested) {
					Intent closeIntent = new Intent(PlayerService2.ACTION_PAUSE);
					closeIntent.setPackage("com.zenvator.fmclock");
					startService(closeIntent);
				}
				ItemViewHolder selectedHolder = (ItemViewHolder) selectedView
						.getTag();
				PlayContentActivity53.playingTitle="DEFAULT";
					switch (selectedHolder.image.getVisibility()) {
				case View.VISIBLE:
					selectedHolder.leftImage.setVisibility(View.GONE);
					selectedHolder.addButton.setVisibility(View.GONE);
					selectedHolder.image.setVisibility(View.GONE);
					selectedHolder.shareButton.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			}

			selectedPosition = position;
			selectedView = view;
			ItemViewHolder holder = (ItemViewHolder) view.getTag();
			// Toggles by the image's visibility: VISIBLE collapses the row and stores the static
			// selected id rather than this item's, GONE expands it and makes this item the
			// selected one in prefs, the static field and currentId. Any other visibility changes
			// nothing. For example, tapping row 2 twice first expands it with loaded true only on
			// row 2, then collapses it.
			switch (holder.image.getVisibility()) {
			case View.VISIBLE:
						if (!SleepFragment.playRequested) {
							Intent closeIntent = new Intent(
									PlayerService2.ACTION_PAUSE);
							closeIntent.setPackage("com.zenvator.fmclock");
							startService(closeIntent);
						}
						prefs.edit()
								.putString(PlayContentActivity53.selectedIdKey,
										PlayContentActivity53.selectedId).commit();
						setItemChecked(position, false);
						PlayContentActivity53.playingTitle="DEFAULT";
						view.setBackgroundResource(R.color.white);
						holder.leftImage.setVisibility(View.GONE);
						holder.addButton.setVisibility(View.GONE);
						holder.image.setVisibility(View.GONE);
						holder.shareButton.setVisibility(View.GONE);
				break;
					case View.GONE:
						prefs.edit()
								.putString(PlayContentActivity53.selectedIdKey,
										items.get(position).id).commit();
						setItemChecked(position, true);
						PlayContentActivity53.playingTitle="DEFAULT";
						PlayContentActivity53.selectedId = items.get(position).id;
						currentId = items.get(position).id;
						view.setBackgroundResource(R.color.list_item_color);
						holder.leftImage.setVisibility(View.VISIBLE);
						holder.addButton.setVisibility(View.VISIBLE);
						holder.image.setVisibility(View.VISIBLE);
						holder.shareButton.setVisibility(View.VISIBLE);
						if (!SleepFragment.playRequested) {
							Intent closeIntent = new Intent(
									PlayerService2.ACTION_PAUSE);
							closeIntent.setPackage("com.zenvator.fmclock");
							startService(closeIntent);
						}
			}
			// Rebuilds every row, so getView re-applies the highlight from the loaded flags set
			// above.
			this.notifyDataSetChanged();

		}

		/**
		 * Checking marks exactly one item loaded and clears all others; unchecking clears only the
		 * given item.
		 */
		private void setItemChecked(int position, boolean checked) {
			if (checked) {
				for (int i = 0; i < items.size(); i++) {
					if (i == position) {
						items.get(i).loaded = true;
					} else {
						items.get(i).loaded = false;
					}
				}
			} else {
				items.get(position).loaded = false;
			}
		}
	}

	@Override
	public void refresh(Object... param) {
		// Delegates to controller, which this class never assigns, so outside code must set it
		// before refresh is called.
		controller.onSelect();
	}

}
