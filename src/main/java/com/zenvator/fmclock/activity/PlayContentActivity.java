/*
 * Lets the user pick what the radio plays in one time period. The period and the current selection
 * come from the launching intent. Content rows for that period are split into a recommended grid
 * and an other grid, with a custom entry appended to the other grid. The current choice is shown
 * in a header view. Tapping a grid item or the header opens a custom or normal sub-fragment in the
 * main panel, which reports back through onResult; that updates the header and turns the default
 * RESULT_CANCELED into RESULT_OK.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.fragment.CustomPlayContentSubFragment;
import com.zenvator.fmclock.activity.fragment.PlayContentSubFragment;
import com.zenvator.fmclock.activity.fragment.PointEnterFragmentChild;
import com.zenvator.fmclock.common_data_process.session.CommentCache;
import com.zenvator.fmclock.content.ContentDao;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.download.SimpleDownloader;
import com.zenvator.fmclock.service.MemberTypeCache;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.ImageLoader2;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * 收音机当前播放内容设置
 * */
public class PlayContentActivity extends FragmentActivity implements View.OnClickListener, 
		AdapterView.OnItemClickListener, PointEnterFragmentChild.ChildResultCallback {
	/**
	 * Kept current by showSelectedContent and passed to every sub-fragment so it knows the active
	 * choice.
	 */
	private String selectedContentId; // 选中的播放内容id
	/**
	 * Read from the "PERIOD" extra, defaulting to 0; it picks the background and filters the
	 * content query.
	 */
	private int period; // 播放的时间段
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_list_level1);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		initViews();
		
		// 默认返回值，直接点击返回按钮时使用。 点击进入播放的内容时，会改变返回值为RESULT_OK
		setResult(Activity.RESULT_CANCELED);
		
		CommentCache.getInstance().getComments(this, true);
	}

	@Override
	protected void onStart() {
	    // Reset to false each time the activity becomes visible, before super.onStart runs.
	    AppConfig.isDownloading = false;
	    super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics session is opened here and closed in onPause, so the two calls must stay
		// paired.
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
	}
	
	@Override
	public void finish() {
		// overridePendingTransition only takes effect when called right after finish, which is why
		// it follows the super call.
		super.finish();
		
		// If the sub-fragment tagged "PlayContentSubFragment" is still attached, only a zoom-out
		// exit runs. Otherwise the slide reverses the enter animation set in onCreate.
		Fragment subFrag = getSupportFragmentManager().findFragmentByTag("PlayContentSubFragment");
		if (subFrag != null) {
			overridePendingTransition(0, R.anim.zoom_out);
		}
		else {
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		}
	}
	
	private void initViews() {
		findViewById(R.id.play_list_level1_back).setOnClickListener(this);
		
		// The extras must be read before the background and lists are built, because both depend
		// on period.
		Intent intent = getIntent();
		if (intent != null) {
			period = intent.getIntExtra("PERIOD", 0);
			selectedContentId = intent.getStringExtra("SELECTED_CONTENT_ID");
		}
		
		// 睡前目录背景换成星空
		applyPeriodBackground(period);
		
		loadContentLists(period);
		showSelectedContent(selectedContentId);
	}
	
	private void applyPeriodBackground(int period) {
		View mainPanel = findViewById(R.id.play_list_level1);
		if (period == 2) {
			mainPanel.setBackgroundResource(R.drawable.home_sleep_bg);
		}
		else {
			mainPanel.setBackgroundResource(R.drawable.bg);
		}
	}
	
	private void showSelectedContent(String selectedId) {
		// 显示选中内容
		View selectedContent = findViewById(R.id.play_list_selected_content);
		// Tag and title are cleared first, so an earlier selection does not linger when the new id
		// is null or is not found.
		selectedContent.setTag(R.id.content_tag, null);
		TextView txvTitle = (TextView)selectedContent.findViewById(
				R.id.play_list_selected_content_title);
		txvTitle.setText("");
		
		this.selectedContentId = selectedId;
		if (selectedId != null) {
		    // Ids starting with "M" are resolved through MemberTypeCache; all other ids are looked
		    // up in the content database.
		    if (selectedId.startsWith("M")) {
                ContentInfo item = MemberTypeCache.buildContentItem(selectedId, this);
                // When the "custom_play_content" preference is false, the logout label is shown
                // and the item is renamed, but the tag stays null.
                if (!getSharedPreferences("custom_play_content", Context.MODE_PRIVATE).getBoolean("custom_play_content", false)) {
                    if (item != null) {
                        item.name = getString(R.string.custom_content_logout);
                    }
                    txvTitle.setText(getString(R.string.custom_content_logout));
                }
		        else if (item != null) {
	                selectedContent.setTag(R.id.content_tag, item);
	                txvTitle.setText(item.name);
		        }
		        else {
		            // Reached when the preference is true but the cache builds no item, so a
		            // generic custom-content label is shown.
		            txvTitle.setText(getString(R.string.settings_custom_content));
		        }
		    }
		    else {
	            // 从目录数据库查询该内容，并保存到其tag以供在点击显示details时使用
                List<ContentInfo> info = ContentDao.query(this, selectedId, null, 0, 0);
                // If no row matches, the title stays empty and the tag stays null from the reset
                // above.
                if (info.size() > 0) {
                    ContentInfo contentInfo = info.get(0);
                    selectedContent.setTag(R.id.content_tag, contentInfo);
                    // 为了能从界面显示，显示具体标题
                    txvTitle.setText(contentInfo.name);
                }
		    }
		}
		// A new listener replaces the previous one on every call, since this method runs again
		// from onResult.
		selectedContent.setOnClickListener(new ItemClickListener(this));
	}
	
	private void loadContentLists(int period) {
		// 取得该period内的内容
		List<ContentInfo> contents = ContentDao.query(this, null, null, 1, period);
		
		// 分隔推荐和其他
		ArrayList<ContentInfo> topItems = new ArrayList<ContentInfo>();
		ArrayList<ContentInfo> otherItems = new ArrayList<ContentInfo>();
		// Items are split by their top flag, keeping the order the query returned.
		for (ContentInfo item : contents) {
			if (item.top) {
				topItems.add(item);
			}
			else {
				otherItems.add(item);
			}
		}
		
		// 为其他列表增加自定义内容项
        ContentInfo customContent = ContentInfo.createCustomContent(this);
        // The custom entry always goes last, so the other grid has at least one item even when the
        // query returns none.
        otherItems.add(customContent);
		
		// 显示推荐列表
		GridView topContentList = (GridView)findViewById(R.id.play_list_top_contents);
		ListAdapter topListAdapter = new ContentAdapter(topItems, 
				R.layout.play_list_level1_top_item);
		topContentList.setAdapter(topListAdapter);
		// Both grids share onItemClick, which reads the item from whichever grid's adapter raised
		// the click.
		topContentList.setOnItemClickListener(this);
		
		// 显示其他列表
		GridView otherContentList = (GridView)findViewById(R.id.play_list_other_contents);
		ListAdapter otherListAdapter = new ContentAdapter(otherItems, 
				R.layout.play_list_level1_item);
		otherContentList.setAdapter(otherListAdapter);
		otherContentList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ContentInfo item;
		
		// A null parent marks a tap on the header view, whose item comes from its content_tag.
		if (parent != null) {
			// 点击了推荐或其他列表中的项
			Adapter listAdapter = (Adapter)parent.getAdapter();
			item = (ContentInfo)listAdapter.getItem(position);
		}
		else {
			// 直接点击了上次选择列表
			item = (ContentInfo)view.getTag(R.id.content_tag);
			// 如果是用户自定义的项，从缓存中重新取出，取得其变化后的名称
			if (item != null && item.id.startsWith("M")) {
				// Rebuilding from the cache picks up a renamed custom item. If this returns null,
				// nothing is opened.
				item = MemberTypeCache.buildContentItem(item.id, this);
			}
			else {
				// 如果选择的是第二或第三级别，要返回到其第一级别的父级别
				while (item != null && item.level > 1) {
					List<ContentInfo> info = ContentDao.query(this, item.parentId, null, 0, 0);
					if (info.size() > 0) {
						item = (ContentInfo)info.get(0);
					}
					else {
						item = null;
					}
				}
			}
		}
		
		// 在level2界面显示选中内容详情
		if (item != null) {
			// 用户自定义
			if (item.id.startsWith("M")) {
				//未登录
			    if (UserInfoUtil.loadUserInfo(this).get("USERID") == null) {
			        final DialogInterface.OnClickListener listener6 = new LoginRedirectClickListener(this);
		            final DialogInterface.OnClickListener listenerCancel6 = new DismissClickListener6(this);
		            AlertDialog.Builder authDialog6 = new AlertDialog.Builder(this);
		            authDialog6.setTitle(getString(R.string.system_alert_title));
		            authDialog6.setMessage(getString(R.string.custom_content_not_login_warn_msg));
		            authDialog6.setPositiveButton(R.string.go_to_login, listener6);
		            authDialog6.setNegativeButton(R.string.btn_cancel, listenerCancel6);
		            authDialog6.show();
			    }//已登陆
			    else {
			    		// Hosted in play_list_level1_main_panel, with this activity as the result
			    		// callback.
			    		CustomPlayContentSubFragment.open(this, view, item.id, 
		        				selectedContentId, 
		        				R.id.play_list_level1_main_panel, 
		        				R.id.play_list_level1, this);
		            }
			}
			else {
				// The boolean flag is true only when the item's tree has three levels, and the
				// item's name is passed as well.
				PlayContentSubFragment.open(this, view, item.id, 
    				selectedContentId, period, 
    				R.id.play_list_level1_main_panel, 
    				R.id.play_list_level1, this, item.totalLevel == 3, item.name);
			}
		}
	}
	
	@Override
	public void onResult(Bundle resultFromChild) {
		// Either branch sets RESULT_OK, but only a non-null id is shown in the header and returned
		// as "SELECTED_CONTENT_ID".
		String itemId = resultFromChild.getString("EXTRA_SELECTED_ID");
		if (itemId != null) {
			showSelectedContent(itemId);
			
			Intent resultIntent = new Intent();
			resultIntent.setPackage("com.zenvator.fmclock");
			resultIntent.putExtra("SELECTED_CONTENT_ID", itemId);
			setResult(Activity.RESULT_OK, resultIntent);
		}
		else {
			Intent resultIntent = new Intent();
			resultIntent.setPackage("com.zenvator.fmclock");
			setResult(Activity.RESULT_OK, resultIntent);
		}
	}

	/**
	 * Binds ContentInfo rows to a given layout through a ViewHolder. getItemId is always 0, so
	 * callers use getItem(position).
	 */
	private class ContentAdapter extends BaseAdapter {
		private List<ContentInfo> items;
		private int layoutResId;
		/**
		 * One callback per adapter, so a finished icon download refreshes only the grid that asked
		 * for it.
		 */
		private DownloadCallback downloadCallback = new DownloadCallback(this); 
		
		public ContentAdapter(List<ContentInfo> items, int layoutResId) {
			this.items = items;
			this.layoutResId = layoutResId;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Views are inflated only when none is recycled; the holder kept in the tag saves
			// repeated findViewById calls.
			if (null == convertView) {
				convertView = getLayoutInflater().inflate(layoutResId, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.icon = (ImageView)convertView.findViewById(R.id.play_list_level1_item_icon);
				holder.title = (TextView)convertView.findViewById(R.id.play_list_level1_item_title);
				convertView.setTag(holder);
			}

			ContentInfo info = (ContentInfo)getItem(position);
			ViewHolder holder = (ViewHolder)convertView.getTag();
			holder.title.setText(info.name);
			// A download started here ends in DownloadCallback.onFinish, which leads to another
			// pass through getView.
			ImageLoader2.loadImage(parent.getContext(), holder.icon, info.icon, downloadCallback);
			
			return convertView;
		}
		
	}
	
	private static class ViewHolder {
		ImageView icon;
		TextView title;
	}
	
	/**
	 * Of its callbacks, only onFinish acts. It hands this callback, which holds the adapter, to a
	 * runnable run on the UI thread, since downloads may report from another thread.
	 */
	class DownloadCallback implements SimpleDownloader.Listener {
		BaseAdapter adapter;
		
		public DownloadCallback(BaseAdapter adapter) {
			this.adapter = adapter;
		}
		
		@Override
		public void onStart2(String url) {
		}

		@Override
		public void onLengthKnown(String url, long totalLength) {
		}

		@Override
		public boolean onData(String url, long downloadedLength,
				long totalLength, byte[] buffer, int length) {
			return false;
		}

		@Override
		public void onFinish(String url, File file) {
			runOnUiThread(new NotifyDataSetChangedRunnable(this));
		}

		@Override
		public void onFail(String url) {
			
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered, so other ids fall through.
		switch(v.getId()) {
		case R.id.play_list_level1_back:
			finish();
			break;
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		
	}
	
}
