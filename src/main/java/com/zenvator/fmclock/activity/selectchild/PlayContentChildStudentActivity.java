/*
 * Shows one second-level catalog list, read from cached JSON in shared preferences; period 1 picks
 * the day key and other periods the sleep key. loadContent parses the tag and Objects arrays,
 * takes their second entries for the title and items, and keeps only level-1 items for the
 * adapter. The adapter highlights the row whose id's first two characters match the playing title.
 * A row click first makes the sibling screens reload through their static instances. It then
 * resolves the item and opens a sub-panel fragment, pausing playback unless
 * SleepFragment.playRequested is set; ids starting with M need a logged-in user. The fragment
 * reports back through onResult, which records the selected id and sets RESULT_OK.
 */
package com.zenvator.fmclock.activity.selectchild;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.PlayContentActivity53;
import com.zenvator.fmclock.activity.fragment.CustomPlayContentSubFragment;
import com.zenvator.fmclock.activity.fragment.PlayContentSubFragment;
import com.zenvator.fmclock.activity.fragment.PointEnterFragmentChild;
import com.zenvator.fmclock.activity.fragment.SleepFragment;
import com.zenvator.fmclock.common_data_process.session.CommentCache;
import com.zenvator.fmclock.content.ContentDao;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.service.MemberTypeCache;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.CatalogData;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("NewApi")
public class PlayContentChildStudentActivity extends FragmentActivity  implements View.OnClickListener, AdapterView.OnItemClickListener, PointEnterFragmentChild.ChildResultCallback,ContentRefreshable{

	 /**
	  * Starts as the playing title and is replaced by the row id when highlightItem selects a row
	  * that is not the playing one.
	  */
	 public   String currentContentId ="";
	public ChildListController controller;
	/**
	 * Set in onCreate and cleared in onDestroy, so other screens can reach the live instance.
	 */
	public static PlayContentChildStudentActivity instance = null;
	public static boolean isRefreshing = true;
	private TextView tagView;
	private ListView contentList;//二级下的内容
	/**
	 * Read by FeteMessageHandler, which stamps the day's catalog date only once this and the other
	 * screens' ids are all non-empty.
	 */
	public  static String lastPlayedId = "";
	ContentAdapter adapter;//更多页面的内容适配器
	/**
	 * onKeyDown handles back only while true; it is cleared when a sub-panel opens and set again
	 * in onResult.
	 */
	public static boolean isBackEnabled = true;
	private int panelIndex;
	public static boolean enabled = true;
	public static int pageIndex = 0;
	 SharedPreferences prefs;
	 Bundle selectionArgs;
	 
	 
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_list_level1_child_more);
		prefs= this.getSharedPreferences(AppConfig.configPathKey,0);
		instance = this;
		// The playing title seeds the id before any row is selected.
		currentContentId =  PlayContentActivity53.playingTitle;
	
		initViews();
		// The result stays cancelled unless a sub-panel later reports a selection through
		// onResult.
		setResult(Activity.RESULT_CANCELED);
		
		CommentCache.getInstance().getComments(this, true);
	}
	
	@Override
	protected void onStart() {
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
		// Cleared only when it still points here, so a newer instance that registered itself first
		// is not dropped.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	private void initViews() 
	{
		Intent intent = getIntent();
		tagView = (TextView) findViewById(R.id.show_tag_tv);
		contentList = (ListView) findViewById(R.id.play_list_level2_children_news);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String aData = sdf.format(new Date());
		
		// Period 1 reads the day key with its default; any other period reads the sleep key with a
		// different default.
		if(PlayContentActivity53.period==1)
		{
			String classNewsString = prefs.getString("PLAY_CONTENT_MUSIC_STUDENT_TEXT", CatalogData.defaultCatalogJson);
			loadContent(classNewsString);
		}else
		{
			String classNewsString = prefs.getString("PLAY_CONTENT_MUSIC_STUDENT__SLEEP_TEXT", CatalogData.catalogJson);
			loadContent(classNewsString);	
		}
		
	}

	@Override
	public void onClick(View view) {
	}
	@Override
	public void onResult(Bundle selectedItemInfo) {
		
		
		isBackEnabled = true;
		this.selectionArgs = selectedItemInfo;
		PlayContentActivity53.topBar.setVisibility(View.VISIBLE);
		// A null EXTRA_SELECTED_ID removes the stored key, so the read-back falls to
		// PlayContentActivity53.selectedId; the id extra is added only when that result is
		// non-null.
		prefs.edit().putString(PlayContentActivity53.selectedIdKey, selectionArgs
				.getString("EXTRA_SELECTED_ID")).commit();
		String selectedId = prefs.getString(PlayContentActivity53.selectedIdKey,PlayContentActivity53.selectedId);
		if(null!=selectedId){
		Intent intent = new Intent();
		intent.setPackage("com.zenvator.fmclock");
		intent.putExtra(PlayContentActivity53.selectedIdKey, selectedId);
		setResult(Activity.RESULT_OK, intent);
		}else{
			Intent intent = new Intent();
			intent.setPackage("com.zenvator.fmclock");
			setResult(Activity.RESULT_OK, intent);
		}
	}

	/**
	 * Rows the adapter shows; loadContent appends to it, so callers clear it first, as reload
	 * does.
	 */
	List<ContentInfo> pageData = new ArrayList<>();
	List<ContentInfo> data = new ArrayList<>();//二级下的内容
	List<String> tags = new ArrayList<>();
	List<String> objects = new ArrayList<>();
	private String downloadKey = "DOWNLOAD_BGI";
	
	private void loadContent(String classNewsString) {
		// data is rebuilt on each load; empty or null JSON returns before any view changes.
		data.clear();
		SharedPreferences prefs= this.getSharedPreferences(AppConfig.configPathKey,0);
		if (null==classNewsString||classNewsString.equals("")) {//JSON数据为空时
			return;
		}
		try {
			JSONArray segmentArray = new JSONArray(classNewsString);
			tags = ContentInfo.optStringList(segmentArray, "tag");
			objects = ContentInfo.optStringList(segmentArray, "Objects");
			// The second segment (index 1) of both arrays supplies this screen's items and title.
			JSONArray allData = new JSONArray(objects.get(1));
			data = ContentInfo.parseSubjectItems(allData);//获取二级目录下的内容
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		tagView.setText(tags.get(1));
		
		// Only top-level items are listed; deeper levels open in the sub-panel.
		for(int i = 0;i<data.size();i++)
		{
			if(data.get(i).level ==1)
			{
				pageData.add(data.get(i));
			}
		}
		// A fresh adapter over pageData is attached on every load, which resets the highlight
		// state.
		adapter = new ContentAdapter(pageData, R.layout.play_list_level2_children_item_more_53);
		contentList.setAdapter(adapter);
		contentList.setOnItemClickListener(this);
		}

	public void reload() {
		// Set false here and true again on a row click.
		isRefreshing = false;
		pageData.clear();
		tags.clear();
		objects.clear();
	
		if(PlayContentActivity53.period==1)
		{
			String classNewsString = prefs.getString("PLAY_CONTENT_MUSIC_STUDENT_TEXT", CatalogData.defaultCatalogJson);
			loadContent(classNewsString);
		}else
		{
			String classNewsString = prefs.getString("PLAY_CONTENT_MUSIC_STUDENT__SLEEP_TEXT", CatalogData.catalogJson);
			loadContent(classNewsString);
		}
	}
	
	private static class ViewHolder {
		ImageView thumbView;
		TextView titleView;
		TextView bodyView;
		LinearLayout addButton;
		LinearLayout shareButton;
		ImageView playIcon;
		
	}
	
	/**
	 * Binds ContentInfo rows; lastView and lastPosition remember the highlighted row across clicks
	 * and rebinding.
	 */
	private class ContentAdapter extends BaseAdapter {
		private List<ContentInfo> items;
		private int layoutRes;
		private View lastView;
		private int lastPosition;
		
		
		public ContentAdapter(List<ContentInfo> items, int layoutRes) {
			super();
			this.items = items;
			this.layoutRes = layoutRes;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Unhighlights the previous row and hides its play icon when a different row is chosen. If
		 * the clicked row shows the play icon, it is the playing row and stays white; otherwise
		 * its id becomes currentContentId and it is coloured. notifyDataSetChanged then rebinds
		 * every row so getView reapplies the highlight.
		 */
		public void highlightItem(View view,int position) {
			if(null !=lastView && lastPosition!=position)
			{
				ViewHolder holder = (ViewHolder)lastView.getTag();
				lastView.setBackgroundResource(R.color.white);
				switch (holder.playIcon.getVisibility()) {
				
				case View.VISIBLE:
					holder.playIcon.setVisibility(View.GONE);
					
					break;
	
				default:
					break;
				}
			}
			lastPosition = position;
			lastView = view;
			ViewHolder holder = (ViewHolder)view.getTag();
			
				switch (holder.playIcon.getVisibility()) {
				case View.VISIBLE:
					view.setBackgroundResource(R.color.white);
					
					break;
				case View.GONE:
					currentContentId =items.get(position).id;
					view.setBackgroundResource(R.color.list_item_color);
					
					break;
			}
			
			notifyDataSetChanged();
			
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			
			
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(layoutRes, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.thumbView = (ImageView) convertView.findViewById(R.id.child_item_image);
				holder.titleView = (TextView) convertView.findViewById(R.id.child_item_title);
				holder.addButton = (LinearLayout) convertView.findViewById(R.id.child_item_add);
				holder.bodyView = (TextView) convertView.findViewById(R.id.child_item_body);
				holder.playIcon = ( ImageView)convertView.findViewById(R.id.child_item_left_image);
				holder.shareButton	= (LinearLayout)convertView.findViewById(R.id.child_item_share);
				convertView.setTag(holder);
			}

			ContentInfo item = items.get(position);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			
			holder.titleView.setText(item.name);
			holder.bodyView.setText(item.subject);
			// Recycled views may carry another row's highlight or icon, so both are reset before
			// the checks below.
			convertView.setBackgroundResource(R.color.white);
			holder.playIcon.setVisibility(View.GONE);
			// The remembered row keeps its colour and lastView follows it to the recycled view.
			if (null != lastView && lastPosition == position) {
				lastView = convertView;
				convertView.setBackgroundResource(R.color.list_item_color);
			}
			
			holder.thumbView.setTag(Integer.valueOf(R.id.content_tag));
			holder.thumbView.setTag(R.id.play_tag, null);
			// The item is stored under content_tag so a click with no AdapterView can read it from
			// the view.
			holder.thumbView.setTag(R.id.content_tag, item);
			holder.thumbView.setOnClickListener(PlayContentChildStudentActivity.this);
			
			holder.addButton.setTag(R.id.position_tag, position);
			String tempTag;
			String tempTitlingTag;
			// Only the first two characters are compared; id "AB12" gives "AB" and matches a
			// playing title "AB" or "ABxx", while a one-character id is compared whole.
			if(item.id.length()>=2){
				tempTag= item.id.substring(0, 2);
			}else{
				tempTag = item.id;
			}
			
			if(PlayContentActivity53.playingTitle.length()>=2){
				tempTitlingTag= PlayContentActivity53.playingTitle.substring(0, 2);
			}
			else {
				tempTitlingTag = PlayContentActivity53.playingTitle;
			}
			//id前两位与当前播放的内容一致时，背景高亮
			if((tempTag.equals(PlayContentActivity53.playingTitle)&&tempTag.equals(PlayContentActivity53.playingTitle)||(tempTag.equals(tempTitlingTag)&&tempTag.equals(tempTitlingTag)))){
			
				// The playing row becomes the remembered row, shows the play icon and displays the
				// playing subject instead of its own.
				lastView = convertView;
				lastPosition = position;
				convertView.setBackgroundResource(R.color.list_item_color);
				holder.playIcon.setVisibility(View.VISIBLE);
				holder.bodyView.setText( PlayContentActivity53.playingSubject);
			
				
			}

			return convertView;
		}

	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// The sibling screens are refreshed through their static instances, which must all exist
		// when a row is clicked.
		isRefreshing = true;
		PlayContentChildMoreActivity.instance.setCurrentId(PlayContentActivity53.selectedId);
		PlayContentChildFeteActivity.instance.loadContent(PlayContentActivity53.selectedId);
		PlayContentChildLocActivity.instance.reloadContents();
		
		adapter.highlightItem(view,position);
		ContentInfo item = null;

		// With an AdapterView the item comes from the adapter. Otherwise it is read from the view
		// tag: M ids are rebuilt from MemberTypeCache, and other ids climb parents until level 1.
		// For example, level 3 goes to its level 2 parent, then to level 1; a missing parent ends
		// with null.
		if (null != parent) {
			item = (ContentInfo) ((Adapter) parent.getAdapter())
					.getItem(position);
		} else {
			item = (ContentInfo) view.getTag(R.id.content_tag);
			if (item != null && item.id.startsWith("M")) {
				item = MemberTypeCache.buildContentItem(item.id, this);
			} else {
				while (item != null && item.level > 1) {
					List<ContentInfo> list = ContentDao.query(this,
							item.parentId, null, 0, 0);
					if (list.size() > 0) {
						item = list.get(0);
					} else {
						item = null;
					}
				}
			}
		}

		if (item != null) {

			if (item.id.startsWith("M")) {
				// M items are custom content and need a logged-in user; without USERID only the
				// login prompt is shown.
				if (null == UserInfoUtil
						.loadUserInfo(PlayContentChildStudentActivity.this).get("USERID")) {// 用户未登陆
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle(getString(R.string.system_alert_title));
					alert.setMessage(getString(R.string.custom_content_not_login_warn_msg));
					alert.setPositiveButton(R.string.go_to_login, new StudentLoginDialogListener(this));
					alert.setNegativeButton(R.string.btn_cancel,new StudentEmptyDialogListener(this));
					alert.show();
				} else {// 用户已登陆，展开面板
					// Back is disabled while the panel is open, and current playback is paused
					// unless a play request from SleepFragment is pending.
					isBackEnabled = false;
					if(!SleepFragment.playRequested){
					    Intent intent = new Intent(PlayerService2.ACTION_PAUSE);
					    intent.setPackage("com.zenvator.fmclock");
					    startService(intent);
					}
					PlayContentActivity53.finishOnExit = false;
					CustomPlayContentSubFragment.show(this, view, item.id,
							PlayContentActivity53.selectedId,
							R.id.play_list_level1_main_panel,
							R.id.play_list_level1, this);
				}
			} else {
				isBackEnabled = false;
				if(!SleepFragment.playRequested){
			        Intent intent = new Intent(PlayerService2.ACTION_PAUSE);
			        intent.setPackage("com.zenvator.fmclock");
			        startService(intent);
				}
				PlayContentActivity53.finishOnExit = false;
				// The last two arguments tell the panel whether the item has three levels and give
				// its name.
				PlayContentSubFragment.open(this, view, 
						item.id, PlayContentActivity53.selectedId, panelIndex, R.id.play_list_level1_main_panel,
						R.id.play_list_level1, this, item.totalLevel==3,item.name);
			}
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (isBackEnabled && KeyEvent.KEYCODE_BACK == keyCode ) {
			// Back is routed to the parent screen, which finishes with its own result.
			PlayContentActivity53.instance.finishWithResult();
			handled = true;
		}
		return handled;
	}
	
	

	@Override
	public void refresh(Object... extraArgs) {
		 // Reloading is left to the controller.
		 controller.reloadContent();
	}
	
	
}
