/*
 * Shows the day's audio catalog as up to four titled lists and lets the user pick one item as the
 * chosen content. The catalog is a JSON string that comes either from a date-stamped copy in
 * shared preferences or from a network fetch started by refreshData. showContent parses it into
 * allItems, groupNames and groupCounts, then splits allItems into four group lists, each shown by
 * its own ContentAdapter. A row click toggles that item as the selection, records its id in
 * preferences and in PlayContentActivity53.selectedId, and redraws all four lists. A share tap
 * fetches the item's play address with PlayUrlTask and then calls shareContent.
 */
package com.zenvator.fmclock.activity.selectchild;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.PlayContentActivity53;
import com.zenvator.fmclock.activity.fragment.PointEnterFragment;
import com.zenvator.fmclock.activity.fragment.SleepFragment;
import com.zenvator.fmclock.common_data_process.session.CommentCache;
import com.zenvator.fmclock.common_data_process.share.ShareHelper;
import com.zenvator.fmclock.content.ContentDao;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.download.SimpleDownloader;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.region.City;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.CatalogData;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.FullHeightListView;
import com.zenvator.fmclock.util.ImageLoader2;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class PlayContentChildFeteActivity extends FragmentActivity implements View.OnClickListener,PointEnterFragment.ResultCallback,ContentRefreshable{

	public static boolean enabled = true;

	public static String currentRadioId = "";

	//判断当前队列和current队列是不是一样的
	public static boolean isCurrentContent = true;

	public static LoadingDialog helper;
	private TextView titleView;
	private TextView titleView1;
	private TextView titleView2;
	private TextView titleView3;
	private android.view.View line2View;
	private android.view.View line3View;
	private android.view.View line4View;
	private android.view.View line0View;
	private ListView newsListView;
	private ListView newsListView1;
	private ListView newsListView2;
	private ListView newsListView3;
	LinearLayout noRadioLayout;
	private ImageView refreshImage;

	private boolean loading = false;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so other code can reach the live screen through
	 * this field.
	 */
	public static PlayContentChildFeteActivity instance = null;

	SharedPreferences prefs;
	
	List<String> groupNames = new ArrayList<String>();//所有的group的名称
	List<Integer> groupCounts = new ArrayList<Integer>();//每个group下item的数量
	List<ContentInfo> allItems = new ArrayList<ContentInfo>();//所有的item
	List<ContentInfo> group1Items = new ArrayList<ContentInfo>();
	List<ContentInfo> group2Items = new ArrayList<ContentInfo>();
	List<ContentInfo> group3Items = new ArrayList<ContentInfo>();
	List<ContentInfo> group4Items = new ArrayList<ContentInfo>();
	
	
	ContentAdapter adapter1;
	ContentAdapter adapter2;
	ContentAdapter adapter3;
	ContentAdapter adapter4;

	public static int selectedIndex = 0;
	
	//回调使用的
	public ChildListController playCallback;

	ScrollView radioListScroll;

	String playKey ;

	//加载框
	LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_list_level1_child1_53);
		
		// prefs must be assigned before initViews, because initViews reads the cached catalog and
		// its date stamp from it.
		prefs = getSharedPreferences(AppConfig.configPathKey, MODE_PRIVATE);
		// Seeds currentId with the selection in effect on entry, so getView can highlight the row
		// whose id matches both currentId and PlayContentActivity53.selectedId.
		currentId = PlayContentActivity53.selectedId;
		instance = this;

		//初始化界面
		initViews();

		//设置是否确认选择该按钮的Result Code
		this.setResult(RESULT_CANCELED);
		
		// Runs after initViews, so the lists are already filled from cache or a fetch is already
		// under way.
		CommentCache.getInstance().getComments(this, true);
	}
	
	@Override
	protected void onStart() {
		// Clears the shared download flag before the base class starts the activity.
		AppConfig.isDownloading = false;
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below, so the analytics library records how long this
		// screen was in the foreground.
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
		// Clears the static reference only if it still points here, so a newer instance created
		// before this one is destroyed keeps its entry.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	//显示和加载布局
	private void initViews() {
		this.getIntent();
		
		titleView = (TextView) findViewById(R.id.news_morning_tv);
		newsListView = (ListView) findViewById(R.id.play_list_level2_children_news);
		titleView1 = (TextView) findViewById(R.id.news_morning_tv1);
		newsListView1 = (ListView) findViewById(R.id.play_list_level2_children_news1);
		titleView2 = (TextView) findViewById(R.id.news_morning_tv2);
		newsListView2 = (ListView) findViewById(R.id.play_list_level2_children_news2);
		titleView3 = (TextView) findViewById(R.id.news_morning_tv3);
		newsListView3 = (ListView) findViewById(R.id.play_list_level2_children_news3);
		
		noRadioLayout = (LinearLayout) findViewById(R.id.no_radio_ly);
		refreshImage = (ImageView)findViewById(R.id.refresh_iv);
		radioListScroll = (ScrollView) findViewById(R.id.radio_list_sl);
		//分割线,需要减少部分分割线时,将后面的setVisiable()属性修改即可
		line0View = findViewById(R.id.line_list_0);
		line2View = findViewById(R.id.line_list_2);
		line3View = findViewById(R.id.line_list_3);
		line4View = findViewById(R.id.line_list_4);
		
		// The refresh image is the only view that routes clicks to onClick.
		refreshImage.setOnClickListener(this);

		//如果缓存里面读出来的是有内容的存储日期，和当前时间是一致的，说明可以直接先显示缓存的。
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间  
			String nowtime = sdf.format(curDate); 

		// period chooses the cache: 1 uses the wake-up keys and 2 uses the sleep keys (suffix
		// _SHUI). For any other value neither branch runs and the lists stay empty.
		if (PlayContentActivity53.period == 1) {
			DebugLog.log(null, "不是当天的数据啊：" + prefs.getString("DATE_OF_TODAY", ""), getClass());
			// The cache counts as fresh only when its stored date string equals today's
			// "yyyy-MM-dd". For example, a stamp of 2023-01-01 read on 2023-01-02 triggers a
			// network fetch.
			if (!prefs.getString("DATE_OF_TODAY", "").equals(nowtime)) {
				//本地缓存存储的时间和当前时间并不一致，还是要请求服务器的数据。
				DebugLog.log(null, "不是当天的数据啊", getClass());
				//马上发起请求，并且重新更新数据
				refreshData();
			} else {
				// If the cached text is missing, the built-in radioCatalogJson is shown instead.
				showContent(prefs.getString("PLAY_CONTENT_RADIO_TEXT", CatalogData.radioCatalogJson));
			}
		} else if (PlayContentActivity53.period == 2) {
			//如果是睡眠闹钟的缓存，那么取睡眠闹钟的缓存
			DebugLog.log(null, "不是当天的数据啊：" + prefs.getString("DATE_OF_TODAY_SHUI", ""), getClass());
			if (!prefs.getString("DATE_OF_TODAY_SHUI", "").equals(nowtime)) {
				//本地缓存存储的时间和当前时间并不一致，还是要请求服务器的数据。
				DebugLog.log(null, "不是当天的数据啊", getClass());
				//马上发起请求，并且重新更新数据
				refreshData();
			} else {
				showContent(prefs.getString("PLAY_CONTENT_RADIO_SLEEP_TEXT", CatalogData.radioSleepCatalogJson));
			}
		}

	}

	//切换当前的内容ID并重新加载列表
	public void loadContent(String contentId) {
		try {
			// If contentId is null, equals throws, the exception is swallowed and isCurrentContent
			// keeps its previous value.
			if (contentId.equals(PlayContentActivity53.selectedId)) {
				isCurrentContent = true;
			} else {
				isCurrentContent = false;
			}
		} catch (NullPointerException e) {
			
		}
		
		//先去掉原来的item
		group1Items.clear();
		group2Items.clear();
		group3Items.clear();
		group4Items.clear();
		// Stored before rendering so that getView compares rows against the new id.
		currentId = contentId;


		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		//获取当前时间
		Date curDate = new Date(System.currentTimeMillis());
		String nowTime = sdf.format(curDate); 
	
		// Only period 1 uses the wake-up cache here; every other period falls through to the sleep
		// cache. Unlike initViews, a stale cache first switches to the empty-state layout until
		// the fetch finishes.
		if (PlayContentActivity53.period == 1) {
			if (!prefs.getString("DATE_OF_TODAY", "").equals(nowTime)) {
				//本地缓存存储的时间和当前时间并不一致，还是要请求服务器的数据。
				noRadioLayout.setVisibility(View.VISIBLE);
				radioListScroll.setVisibility(View.GONE);

				//马上发起请求，并且重新更新数据
				refreshData();
			} else {
				// A fresh cache is rendered right away and no request is made.
				showContent(prefs.getString("PLAY_CONTENT_RADIO_TEXT", CatalogData.radioCatalogJson));
			}
		} else {
			//如果是睡眠闹钟的缓存，那么取睡眠闹钟的缓存
			if(!prefs.getString("DATE_OF_TODAY_SHUI", "").equals(nowTime)) {
				//本地缓存存储的时间和当前时间并不一致，还是要请求服务器的数据。
				noRadioLayout.setVisibility(View.VISIBLE);
				radioListScroll.setVisibility(View.GONE);
				
				//马上发起请求，并且重新更新数据
				refreshData();
			} else {
				showContent(prefs.getString("PLAY_CONTENT_RADIO_SLEEP_TEXT", CatalogData.radioSleepCatalogJson));
			}
		}
	}

	/*
	 * 向所需要的listItem里面加载视图的内容
	 * result为要解析的列表数据json字符串
	 * */
	final void showContent(String result) {
		// An empty string shows the empty-state layout and leaves the current list contents
		// unchanged.
		if (result.equals("")) {
			noRadioLayout.setVisibility(View.VISIBLE);
			radioListScroll.setVisibility(View.GONE);
		} else {
			noRadioLayout.setVisibility(View.GONE);
			radioListScroll.setVisibility(View.VISIBLE);
			getSharedPreferences(AppConfig.configPathKey, MODE_PRIVATE);
			//先去掉原来的item
			group1Items.clear();
			group2Items.clear();
			group3Items.clear();
			group4Items.clear();
			
			// This second check can only be reached with a non-empty string, so the early return
			// here never clears the screen.
			if (result == null || result.equals("")) {
				return;
			}

			// params is an empty map passed through to JsonParser. The catalog is expected to have
			// a "status" string and a "subjectlist" array whose entries each hold "typename" and a
			// "subjects" array.
			Map<String,Object> params = new HashMap<String,Object>();
			JsonParser parser = new JsonParser();
			Map<String,Object> map = parser.parseJsonToObjectMap(result,params); 
			// When status is not "success", allItems, groupNames and groupCounts keep the contents
			// of the previous call, and the distribution loop below lays those out again.
			String status = (String)map.get("status");
			
			//判空处理没加上呢
			if (status.equals("success")) {
				// All three lists are rebuilt together, because the split below matches allItems
				// positions against the running totals of groupCounts.
				allItems.clear();//allItems用来保存所有的item,再根据所有的item分给不同的list
				groupNames.clear();
				groupCounts.clear();
				
				// Each subjectlist entry becomes one group. Its typename is the heading and its
				// subjects become the group's items, in order.
				List subjectList = (List)map.get("subjectlist");
				List subjects = new ArrayList();
				// keyIndex always equals allItems.size(), so add(keyIndex, …) appends and allItems
				// keeps the groups back to back.
				int keyIndex = 0;
				for (int i = 0; i < subjectList.size(); i++) {//title1和其下所有的item
					// groupCounts.get(i) records how many items group i added to allItems, which
					// is what the split below uses to find group boundaries.
					subjects = (List) ((Map<String,Object>)subjectList.get(i)).get("subjects");//每个title下对应的item
					groupNames.add(i, (String) ((Map<String,Object>)subjectList.get(i)).get("typename"));//保存group的名称
					groupCounts.add(i, subjects.size());//获得每一个group下item的长度
					for(int j = 0; j < subjects.size(); j++) {
						Map<String,String> childs = (Map<String,String>)subjects.get(j);
						//contentinfo的list用来保存每个listItem的具体内容
						ContentInfo info = new ContentInfo();
							
						info.icon = childs.get("icon");
						
						//对info进行初始化
						info.subject= childs.get("subject");
						info.name = childs.get("title");
						
						// The first two characters of subject choose how the item is filled: local
						// rows when the prefix is "早安", JSON fields otherwise. The subject must
						// have at least two characters.
						String tmpString = info.subject.substring(0, 2);
						if (tmpString.equals("早安")) {
							// Queries ContentDao for stored content rows. A row whose name equals
							// the item's subject supplies id, alarmUri, cacheUri and url. When
							// several rows match, the last one wins; when none match, these fields
							// keep their ContentInfo defaults.
							List<ContentInfo> tempList = ContentDao.query(this, null, null, 0, 0);
							for (int k = 0; k < tempList.size(); k++) {
								if (info.subject.equals(tempList.get(k).name)) {
									info.id  = tempList.get(k).id;
									info.alarmUri = tempList.get(k).alarmUri;
									info.cacheUri =  tempList.get(k).cacheUri;
									info.url = tempList.get(k).url;
								}
							}
						} else {
							// The one JSON "url" value is used as the alarm URI, the cache URI and
							// the play URL, and "cid" becomes the item id.
							info.id = childs.get("cid");
							info.alarmUri = childs.get("url");
							info.cacheUri = childs.get("url");
							info.url = childs.get("url");
						}
						
						// Every item keeps its "loaded" flag false here; the loop below sets it
						// false again as it places each item.
						allItems.add(keyIndex,info);
						keyIndex++;
					}
				}
			}

			//在这里分配不同的content到下面的不同的list中
			for (int i = 0; i < allItems.size(); i++) {
				// Resetting loaded clears any earlier highlight, so after a reload only the id
				// match in getView can mark a row as selected.
				allItems.get(i).loaded = false;
				// The number of group names decides how many title, divider and list views stay
				// visible. The headings and visibility are set again on every pass, but only the
				// first pass changes anything.
				if (groupNames.size() == 1) {//只有一个title，其下面有多个item
					titleView1.setVisibility(View.GONE);
					titleView2.setVisibility(View.GONE);
					titleView3.setVisibility(View.GONE);
					line0View.setVisibility(View.VISIBLE);
					line2View.setVisibility(View.GONE);
					line3View.setVisibility(View.GONE);
					line4View.setVisibility(View.GONE);
					newsListView1.setVisibility(View.GONE);
					newsListView2.setVisibility(View.GONE);
					newsListView3.setVisibility(View.GONE);
					titleView.setText(groupNames.get(0));
					group1Items.add(allItems.get(i));
				} else if (groupNames.size() == 2) {//有两个title，每个title下面有多个item
					titleView2.setVisibility(View.GONE);
					titleView3.setVisibility(View.GONE);
					line0View.setVisibility(View.VISIBLE);
					line2View.setVisibility(View.VISIBLE);
					line3View.setVisibility(View.GONE);
					line4View.setVisibility(View.GONE);
					newsListView2.setVisibility(View.GONE);
					newsListView3.setVisibility(View.GONE);
					titleView.setText(groupNames.get(0));
					titleView1.setText(groupNames.get(1));
					// Items are split by running totals of groupCounts. For example, with counts
					// [2, 3], indices 0–1 go to group1Items and indices 2–4 go to group2Items.
					if (i < groupCounts.get(0)) {
						group1Items.add(allItems.get(i));
					} else if (i < groupCounts.get(0)+ groupCounts.get(1)) {
						group2Items.add(allItems.get(i));
					}
				} else if (groupNames.size() == 3) {//有三个title，每个title下面有多个item
					titleView3.setVisibility(View.GONE);
					line0View.setVisibility(View.VISIBLE);
					line2View.setVisibility(View.VISIBLE);
					line3View.setVisibility(View.VISIBLE);
					line4View.setVisibility(View.GONE);
					newsListView3.setVisibility(View.GONE);
					titleView.setText(groupNames.get(0));
					titleView1.setText(groupNames.get(1));
					titleView2.setText(groupNames.get(2));
					if (i < groupCounts.get(0)) {
						group1Items.add(allItems.get(i));
					} else if (i < groupCounts.get(0)+ groupCounts.get(1)) {
						group2Items.add(allItems.get(i));
					} else if (i < groupCounts.get(0)+ groupCounts.get(1)+ groupCounts.get(2)) {
						group3Items.add(allItems.get(i));
					}
				} else if (groupNames.size() >= 4) {//有四个title，每个title下面有多个item
					titleView.setText(groupNames.get(0));
					titleView1.setText(groupNames.get(1));
					titleView2.setText(groupNames.get(2));
					titleView3.setText(groupNames.get(3));
					line0View.setVisibility(View.VISIBLE);
					line2View.setVisibility(View.VISIBLE);
					line3View.setVisibility(View.VISIBLE);
					line4View.setVisibility(View.VISIBLE);
					// With four or more groups, only the first four are placed; items from a fifth
					// or later group go into no list.
					if (i < groupCounts.get(0)) {
						group1Items.add(allItems.get(i));
					} else if (i < groupCounts.get(0)+ groupCounts.get(1)) {
						group2Items.add(allItems.get(i));
					} else if (i < groupCounts.get(0)+ groupCounts.get(1)+ groupCounts.get(2)) {
						group3Items.add(allItems.get(i));
					} else if (i < groupCounts.get(0)+ groupCounts.get(1)+ groupCounts.get(2)+ groupCounts.get(3)) {
						group4Items.add(allItems.get(i));
					}
				}
			}

			// All four adapters use the same row layout, and each wraps its group list directly
			// rather than a copy.
			adapter1 = new ContentAdapter(group1Items, R.layout.play_list_level2_children_item_53);
			adapter2 = new ContentAdapter(group2Items, R.layout.play_list_level2_children_item_53);
			adapter3 = new ContentAdapter(group3Items, R.layout.play_list_level2_children_item_53);
			adapter4 = new ContentAdapter(group4Items, R.layout.play_list_level2_children_item_53);

			// Each list gets its adapter before adjustHeightToContent is called on it, so the
			// height is worked out from the new rows.
			newsListView.setAdapter(adapter1);
			FullHeightListView listView = new FullHeightListView(this);
			listView.adjustHeightToContent(newsListView);
			newsListView1.setAdapter(adapter2);
			FullHeightListView listView1 = new FullHeightListView(this);
			listView1.adjustHeightToContent(newsListView1);
			newsListView2.setAdapter(adapter3);
			FullHeightListView listView2 = new FullHeightListView(this);
			listView2.adjustHeightToContent(newsListView2);
			newsListView3.setAdapter(adapter4);
			FullHeightListView listView3 = new FullHeightListView(this);
			listView3.adjustHeightToContent(newsListView3);
		}
	}
	
	//判断一组字符串是否全不为空
	public static boolean areAllNonEmpty(String a, String b, String c) {
		try {
			// For any non-null string, a.equals(null) is false. A null argument therefore throws,
			// the exception is caught, and the method returns false; it returns true only when all
			// three strings are non-null and non-empty.
			if (!a.equals(null)  &&  !a.equals("")  &&  !b.equals(null)  &&  !b.equals("")  &&  !c.equals(null)  &&  !c.equals("")) {
				return true;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.refresh_iv:
			refreshData();
			break;
		}
	}

	private void refreshData() {
		// With no network, the method only shows a toast: no dialog appears and no fetch thread
		// starts.
		if (NetworkType.NETWORK_NONE == NetworkType.getNetworkType(PlayContentChildFeteActivity.this)) {
			Toast.makeText(this, this.getResources().getString(R.string.net_conn_fail), Toast.LENGTH_SHORT).show();
		} else {
			// One LoadingDialog is created the first time it is needed and reused by later
			// refreshes and by PlayUrlTask.
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(PlayContentChildFeteActivity.this, getString(R.string.loading_wait_please));
			}
			loadingDialog.show();
			// A new CityDataFetchThread is started for each refresh and is given this activity.
			CityDataFetchThread thread = new CityDataFetchThread(this);
			thread.start();
		}
	}
	
	//分组列表的适配器
	class ContentAdapter extends BaseAdapter {		
		final PlayContentChildFeteActivity activity = PlayContentChildFeteActivity.this;
		private int layoutRes;
		private List<ContentInfo> items;
		/**
		 * One listener per adapter is passed to ImageLoader2 for every row's cover image.
		 */
		private DownloadListener itemListener;
		/**
		 * selectedView and selectedPosition belong to one adapter only, so choosing a row in
		 * another group does not clear this one through this path.
		 */
		private View selectedView;
		private int selectedPosition;
		/**
		 * Each adapter holds the group list itself, so the clear and add calls in showContent
		 * change what the adapter shows.
		 */
		public ContentAdapter(List<ContentInfo> items, int layoutRes) {
			this.itemListener = new DownloadListener(this);
			this.items = items;
			this.layoutRes = layoutRes;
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
			// Every row reports id 0; rows are told apart by position and ContentInfo.
			return 0;
		}
		
		/**
		 * Toggles the tapped row. The play icon's visibility works as the selection flag: VISIBLE
		 * means the row is selected, so the tap deselects it; GONE means it is not selected, so
		 * the tap selects it.
		 */
		public void onItemSelected(View view, int position) {
			// When a different row of this adapter was selected before, its highlight and controls
			// are removed first, so this adapter never shows two selected rows.
			if (selectedView != null && selectedPosition != position) {
				updateSelection(selectedPosition, false);
				ViewHolder tmp = (ViewHolder) selectedView.getTag();
				// A pause is sent to the player service whenever a selection changes, unless the
				// sleep screen has a playback request pending.
				if (!SleepFragment.playRequested) {
					Intent pauseIntent = new Intent(PlayerService2.ACTION_PAUSE);
					pauseIntent.setPackage("com.zenvator.fmclock");
					startService(pauseIntent);
				}
				selectedView.setBackgroundResource(R.color.white);
				// The earlier row's controls are hidden only when its play icon is still showing.
				switch (tmp.playIcon.getVisibility()) {
				case View.VISIBLE:
					PlayContentActivity53.playingTitle = "DEFAULT";
					tmp.addLayout.setVisibility(View.GONE);
					tmp.playIcon.setVisibility(View.GONE);
					tmp.shareLayout.setVisibility(View.GONE);
					tmp.leftImage.setVisibility(View.GONE);
					break;
				}
			}
			// The tapped row becomes this adapter's selection whether it ends up selected or
			// deselected.
			selectedPosition = position;
			selectedView = view;
			ViewHolder holder = (ViewHolder) view.getTag();
			// Deselecting writes the current PlayContentActivity53.selectedId back into
			// preferences and changes no other state.
			switch (holder.playIcon.getVisibility()) {
			case View.VISIBLE:
				if (!SleepFragment.playRequested) {
					Intent pauseIntent = new Intent(PlayerService2.ACTION_PAUSE);
					pauseIntent.setPackage("com.zenvator.fmclock");
					startService(pauseIntent);
				}
				updateSelection(position, false);
				PlayContentActivity53.playingTitle = "DEFAULT";
				prefs.edit().putString(PlayContentActivity53.selectedIdKey, PlayContentActivity53.selectedId).commit();
				view.setBackgroundResource(R.color.white);
				holder.addLayout.setVisibility(View.GONE);
				holder.playIcon.setVisibility(View.GONE);
				holder.shareLayout.setVisibility(View.GONE);
				holder.leftImage.setVisibility(View.GONE);
				break;
			case View.GONE:
				// Selecting saves the item's id in preferences and in
				// PlayContentActivity53.selectedId. It also stores it in currentId, so getView's
				// id match keeps the row highlighted after a redraw.
				prefs.edit().putString(PlayContentActivity53.selectedIdKey, items.get(position).id).commit();
				PlayContentActivity53.selectedId = items.get(position).id;
				updateSelection(position, true);
				currentId = items.get(position).id;
				PlayContentActivity53.playingTitle = "DEFAULT";
				view.setBackgroundResource(R.color.list_item_color);
				holder.addLayout.setVisibility(View.VISIBLE);
				holder.playIcon.setVisibility(View.VISIBLE);
				holder.shareLayout.setVisibility(View.VISIBLE);
				holder.leftImage.setVisibility(View.VISIBLE);
				if (!SleepFragment.playRequested) {
					Intent pauseIntent = new Intent(PlayerService2.ACTION_PAUSE);
					pauseIntent.setPackage("com.zenvator.fmclock");
					startService(pauseIntent);
				}
				break;
			}

			// Setting all four adapters again makes every list rebuild its rows, so highlights
			// cleared in other groups by updateSelection disappear on screen.
			newsListView.setAdapter(adapter1);
			newsListView1.setAdapter(adapter2);
			newsListView2.setAdapter(adapter3);
			newsListView3.setAdapter(adapter4);
		}
		
		/**
		 * Keeps the rule that at most one item across the four groups has loaded set to true.
		 */
		private void updateSelection(int position, boolean selected) {
			// For example, selecting position 1 of group 2 clears loaded in every group, then sets
			// it only on group2Items.get(1).
			if (selected) {
				for (int i = 0; i < group1Items.size(); i++) {
					group1Items.get(i).loaded = false;
				}
				for (int i = 0; i < group2Items.size(); i++) {
					group2Items.get(i).loaded = false;
				}
				for (int i = 0; i < group3Items.size(); i++) {
					group3Items.get(i).loaded = false;
				}
				for (int i = 0; i < group4Items.size(); i++) {
					group4Items.get(i).loaded = false;
				}
				// items is one of the four group lists, so this loop finishes what the loops above
				// began.
				for (int i = 0; i < items.size(); i++) {
					if (i == position) {
						items.get(i).loaded = true;
					} else {
						items.get(i).loaded = false;
					}
				}
				
			} else {
				// Deselecting clears only this position and leaves other flags as they are.
				items.get(position).loaded = false;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			// Only a freshly inflated row looks up its views; a recycled row reuses the ViewHolder
			// stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				view = getLayoutInflater().inflate(layoutRes, parent, false);
				holder.coverImage = (ImageView)view.findViewById(R.id.child_item_image);
				holder.titleText = (TextView)view.findViewById(R.id.child_item_title);
				holder.addLayout = (LinearLayout)view.findViewById(R.id.child_item_add);
				holder.shareLayout = (LinearLayout)view.findViewById(R.id.child_item_share);
				holder.bodyText = (TextView)view.findViewById(R.id.child_item_body);
				holder.playIcon = (ImageView)view.findViewById(R.id.child_item_image_play);
				holder.leftImage = (ImageView)view.findViewById(R.id.child_item_left_image);
				view.setTag(holder);

			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			//取当前条目的数据
			ContentInfo content = (ContentInfo) getItem(position);
			
			//判断加载该条目是否是背景改变了的
			if (content.loaded == true) {
				// Here a row is only switched to the highlighted state; a row without the flag
				// keeps whatever state its view already had.
				view.setBackgroundResource(R.color.list_item_color);
				holder.addLayout.setVisibility(View.VISIBLE);
				holder.playIcon.setVisibility(View.VISIBLE);
				holder.shareLayout.setVisibility(View.VISIBLE);
				holder.leftImage.setVisibility(View.VISIBLE);
			}
			try {
				// Also highlights the row whose id equals both currentId and the global selection.
				// A null id throws, and the exception is swallowed, so that row is simply not
				// highlighted this way.
				if (content.id.equals(currentId) && currentId.equals(PlayContentActivity53.selectedId)) {
					PlayContentActivity53.playingTitle = "DEFAULT";
					view.setBackgroundResource(R.color.list_item_color);
					holder.addLayout.setVisibility(View.VISIBLE);
					holder.playIcon.setVisibility(View.VISIBLE);
					holder.shareLayout.setVisibility(View.VISIBLE);
					holder.leftImage.setVisibility(View.VISIBLE);
				}
			} catch (NullPointerException e) {
				
			}
			
				holder.titleText.setText(content.subject);
				holder.bodyText.setText(content.name);
			
			// Loads the cover from the item's icon address; when a download finishes, itemListener
			// sends a refresh to the UI thread.
			ImageLoader2.loadImage(parent.getContext(), holder.coverImage, content.icon, itemListener);
			holder.coverImage.setTag(R.id.position_tag, position);
			holder.playIcon.setTag(R.id.play_tag, null);
			// The ContentInfo is stored on the play icon under content_tag, and play_tag is reset
			// to null for each bind.
			holder.playIcon.setTag(R.id.content_tag, content);
			holder.playIcon.setOnClickListener(new PlayToggleClickListener(this, content));
			holder.addLayout.setTag(R.id.position_tag, position);
			holder.shareLayout.setTag(R.id.position_tag, position);
			holder.leftImage.setTag(R.id.position_tag, position);
			// New click listeners are created on every bind, so a recycled row always acts on the
			// item it currently shows.
			holder.shareLayout.setOnClickListener(new FeteDownloadClickListener(this, content));
			// The row's own click handler gets this adapter, the position and the content.
			view.setOnClickListener(new FeteItemClickListener(this, position, content));
			return view;
		}
	}
	
	/**
	 * Holds the seven views of one row so recycled rows don't need findViewById again.
	 */
	private static class ViewHolder {
		ImageView coverImage;
		TextView titleText;
		LinearLayout addLayout;
		LinearLayout shareLayout;
		TextView bodyText;
		ImageView playIcon;
		ImageView leftImage;
	}
	
	/**
	 * Only onFinish does any work; the other download callbacks are empty.
	 */
	class DownloadListener implements SimpleDownloader.Listener {
		BaseAdapter adapter;
		public DownloadListener(BaseAdapter adapter) {
			this.adapter = adapter;
		}
		@Override
		public void onStart(String url) {
		}

		@Override
		public void onLengthKnown(String url, long length) {
		}

		@Override
		public boolean onData(String arg0, long arg1, long arg2, byte[] arg3,
				int arg4) {
			return false;
		}

		@Override
		public void onFinish(String url, File file) {
			// runOnUiThread puts the refresh on the main thread, where view updates must run.
			runOnUiThread(new FeteRefreshRunnable(this));
		}

		@Override
		public void onFail(String url) {
		}
	};
	
	/**
	 * Id of the item treated as chosen on this screen. onCreate seeds it, and loadContent and row
	 * selection update it.
	 */
	private String currentId = "";
	/**
	 * One handler is created per activity and given a reference to it.
	 */
	Handler handler = new FeteMessageHandler(this);

	/**
	 * The id returned is taken from preferences, falling back to PlayContentActivity53.selectedId
	 * when no value is stored there.
	 */
	@Override
	public void onResult(Bundle resultData) {
		//读取已选中的内容ID，有则随结果返回
		String selectedId = prefs.getString(PlayContentActivity53.selectedIdKey, PlayContentActivity53.selectedId);
		// In both branches the result becomes RESULT_OK; only a non-null id is added as an extra
		// under selectedIdKey.
		if (selectedId != null) {
			Intent data = new Intent();
			data.setPackage("com.zenvator.fmclock");
			data.putExtra(PlayContentActivity53.selectedIdKey,selectedId);
			
			setResult(RESULT_OK, data);
			return;
		} else {
			Intent data = new Intent();
			data.setPackage("com.zenvator.fmclock");
			setResult(RESULT_OK,data);
			return;
		}
	}

	//分享音频
	private void shareContent(String url, String title, String desc) {
		// Passes the resolved play URL and the item title to ShareHelper, together with the fixed
		// logo, labels and intro page; desc is not passed on.
		new ShareHelper().shareQuietly(R.drawable.share_logo_fmclock,
				"分享到微信", 
				"http://app.example/intro/share.html",
				url,
				"起床20分",
				"http://app.example/intro/share.html",
				"我正在使用“起床20分”", title, PlayContentChildFeteActivity.this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		//返回键交给上层的播放内容页面处理
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is passed to the parent content screen, which finishes with its own result;
			// this activity does not finish itself here.
			PlayContentActivity53.instance.finishWithResult();
			handled = true;
		} else {
			// Other keys return false without calling the base class.
			handled = false;
		}
		return handled;
	}

	@Override
	public void refresh(Object... args) {
		// playCallback must be set before refresh is called.
		playCallback.onLoad();
	}

	//获取音频的播放地址，准备进行分享
	class PlayUrlTask extends AsyncTask<String, Void, String[]> {
		
		@Override
		protected String[] doInBackground(String... args) {
			// args[0] is the content id and args[1] is the title used for sharing.
			return fetchPlayUrl(args);
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the UI thread, so the dialog can be dismissed and the share started there.
			onUrlResolved(result);
		}
		
		@Override
		protected void onPreExecute() {
			// Shows the same shared loading dialog that refreshData uses.
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(PlayContentChildFeteActivity.this, 
						PlayContentChildFeteActivity.this.getString(R.string.loading_wait_please));
			}
			loadingDialog.show();
		}
		
		/**
		 * Returns {playUrl, title}. playUrl comes from the "url" field of the first object in the
		 * response's JSON array; it is null when the response has no entity. Any failure makes the
		 * whole result null.
		 */
		protected String[] fetchPlayUrl(String... params) {
			String[] action = null;
			HttpClient client = new DefaultHttpClient();
			try {
				client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				String reqUrl = "http://app.example/tryplay.jsp?areaid=10000&cid=" + params[0] + "&hasad=N";
				
				// Ids containing this prefix are requested with a fixed cid plus the selected
				// city's and province's ids instead of the item's own id.
				if (params[0].contains("LOCAL_NEWS_ID_PREFIX_")) {
					
					City city = CommonUtils.getSelectedCity(PlayContentChildFeteActivity.this);
					reqUrl = "http://app.example/tryplay.jsp?areaid=10000&cid=L01&hasad=N&cityid=" + city.cityId
							+ "&provinceid=" + city.provinceId;
				}
				HttpPost request = new HttpPost(reqUrl);
				HttpResponse response = client.execute(request);
				HttpEntity entity = response.getEntity();
				// The array is created only after the request succeeds, so a network failure never
				// leaves a half-filled result.
				action = new String[2];
				if (entity != null) {
					String url = EntityUtils.toString(entity, "utf-8");
					// For example, a body of [{"url":"X"}] gives action[0] = "X".
					action[0] = new JSONArray(url).getJSONObject(0).getString("url");
				}
				action[1] = params[1];
				
			} catch (Exception err) {
				// Any exception, from network, parsing or a null city, makes the method return
				// null, and onUrlResolved then skips sharing.
				action = null;
			} finally {
				// The client's connection manager is shut down whether the request succeeds or
				// fails.
				client.getConnectionManager().shutdown();
			}
			return action;
		}
		
		protected void onUrlResolved(String[] action) {
			// The dialog opened in onPreExecute is dismissed even when the result is null.
			loadingDialog.dismiss();
			if (action != null) {
				// The share is started only when the task returned a result; action[0] may still
				// be null if the response had no body.
				shareContent(action[0], action[1], null);
			}
		}
	};
}
