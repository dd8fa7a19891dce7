/*
 * Lists cached downloaded audio grouped by content and lets the user pick groups to clean.
 * loadCacheItems reads every download row, keeps .mp3 URLs, and gives each row a group number and
 * name. It then sums the rows' sizes per group into CleanCacheItem rows sorted by id, which
 * CacheListAdapter renders. Clicks on a row's selector return to onClick carrying the item id.
 * Cleaning shows a LoadingDialog and runs CacheCleanRunnable on a new thread, while handler is a
 * CacheCleanHandler bound to this activity. isShowing is static and is true from onCreate until
 * onDestroy.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.content.ContentDao;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.download.DownloadDao;
import com.zenvator.fmclock.download.DownloadItem;
import com.zenvator.fmclock.receiver.DownExceptionReciver;
import com.zenvator.fmclock.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CacheCleanActivity extends Activity implements View.OnClickListener {

	
	public static boolean isShowing = false;
	private TextView selectAllButton, cleanButton;
	private ListView listView;
	private View backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowing = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cache_clean);

		backButton = findViewById(R.id.invite_friend_back);
		backButton.setOnClickListener(this);
		selectAllButton = (TextView) findViewById(R.id.clean_cache_select_all);
		cleanButton = (TextView) findViewById(R.id.clean_cache_clean);
		selectAllButton.setOnClickListener(this);
		cleanButton.setOnClickListener(this);

		loadCacheItems();
		adapter = new CacheListAdapter();
		listView = (ListView) findViewById(R.id.cache_listview);
		listView.setAdapter(adapter);
		getIntent().getLongExtra("AUTO_CLEANED_LENGTH", 0);
	}

	// 刷新下载列表
	final void refreshList(){
		// Re-sorts by id before notifying, so the list keeps its ascending-id order after any
		// selection change.
		Collections.sort(items);
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onDestroy() {
		// Also clears the cleanActivityOpened flag kept by DownExceptionReciver.
		DownExceptionReciver.cleanActivityOpened = false;
		isShowing = false;
		super.onDestroy();
	}
	

	/**
	 * downloadItems holds the filtered download rows, itemsById maps a group number to its summed
	 * entry, and items is the sorted list the adapter reads.
	 */
	ArrayList<DownloadItem> downloadItems = new ArrayList<DownloadItem>();
	Map<Integer, CleanCacheItem> itemsById = new HashMap<Integer, CleanCacheItem>();
	List<CleanCacheItem> items = new ArrayList<CacheCleanActivity.CleanCacheItem>();

	/**
	 * 将数据库中的文件转换成sdcard文件列表
	 */
	private void loadCacheItems() {
		
		String pattern = "[^\\d]*\\/(.*?)\\/.*";
		Pattern p2 = Pattern.compile(pattern);
		Matcher m2;

		List<DownloadItem> downloadItemFromDb = DownloadDao.queryAll(this);
		ArrayList<DownloadItem> recList = new ArrayList<DownloadItem>();
		Map<String, String> cityNames = null;
		for (int i = 0; i < downloadItemFromDb.size(); i++) {
			DownloadItem dbItem = downloadItemFromDb.get(i);
			// Rows whose URL lacks ".mp3" fall into this empty branch and are left out.
			if (!dbItem.url.contains(".mp3")) {
				// 排除其他项目
			}else{
				//先判断自定义录音闹钟
				if(dbItem.url.contains("upload/member/multimedia")){
					// downloadStatus becomes 0 for cache rows and 1 otherwise; extraFlag becomes 1
					// when hasDownload is set.
					dbItem.downloadStatus = (dbItem.isCache?0:1);
					dbItem.extraFlag = (dbItem.hasDownload?1:0);
					dbItem.extraText = getString(R.string.customs_content);
					dbItem.extraNumber = 99999;
					recList.add(dbItem);
					continue;
				}
				// The id-to-name map from ContentDao is built lazily, once, and only when at least
				// one non-custom mp3 row needs it.
				if(cityNames == null){
					//初始化cityName
					cityNames = new HashMap<String, String>();
					List<ContentInfo> contentInfos = ContentDao.query(this, null, null, 1, 0);
					for(ContentInfo c:contentInfos){
						cityNames.put(c.id, c.name);
					}
				}
				m2 = p2.matcher(dbItem.url);
				if (m2.matches()) {
					try {
						String extraNum = m2.group(1);
						dbItem.extraNumber = Integer.parseInt(extraNum);
						// The lookup uses the captured string, not the parsed number. So "0123" is
						// grouped as 123 but looks up the name under "0123"; a missing name falls
						// back to others_content.
						String name = cityNames.get(extraNum);
						if(name == null){
							name = getString(R.string.others_content);
						}
						dbItem.extraText = name;
						dbItem.extraFlag = (dbItem.hasDownload?1:0);
						dbItem.downloadStatus = (dbItem.isCache?0:1);
						recList.add(dbItem);
					} catch (Exception e) {
						
					}
				}
			}
		}
		downloadItems = recList ;

		itemsById.clear();
		// Merges rows by extraNumber. The first row creates the entry with its title and current
		// bytes, and later rows add their current bytes. Example: rows of 5 MB and 3 MB in group 7
		// become one 8 MB entry.
		for (int i = 0;i<downloadItems.size();i++){
			DownloadItem item =  downloadItems.get(i);
			if(itemsById.get(item.extraNumber) == null){
				CleanCacheItem cacheItem = new CleanCacheItem();
				cacheItem.id = item.extraNumber;
				cacheItem.title = item.extraText;
				cacheItem.sizeBytes = item.current;
				itemsById.put(item.extraNumber, cacheItem);
			}else{
				CleanCacheItem cacheItem = itemsById.get(item.extraNumber);
				cacheItem.sizeBytes += item.current;
				itemsById.put(item.extraNumber, cacheItem);
			}
		}
		items.clear();
		// HashMap iteration order is arbitrary, so the list is sorted right after it is filled.
		Iterator iter = itemsById.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<Integer, CleanCacheItem> item = (Map.Entry<Integer, CleanCacheItem>)iter.next();
			items.add(item.getValue());
		}
		Collections.sort(items);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	Handler handler = new CacheCleanHandler(this);
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite_friend_back:
			onBackPressed();
			break;
		case R.id.clean_cache_select_all:
			for (int i = 0; i < items.size(); i++) {
				items.get(i).selected = true;
			}
			refreshList();
			break;
		case R.id.clean_cache_clean:

			// With a non-empty list and nothing selected, a short toast (duration 0 is
			// LENGTH_SHORT) is shown and cleaning stops. An empty list does nothing at all.
			boolean canClean = false;
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).selected) {
					canClean = true;
					break;
				}
			}
			if(items.size() >0 && !canClean){
				Toast.makeText(this, R.string.clean_use_cache_need_select_tip, 0)
					.show();
				break;
			}
			
			if (items.size() != 0) {

				// The dialog is built on first use and reused by later clean requests.
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(this,
							getString(R.string.loading_wait_please));
				}
				loadingDialog.show();

				new Thread(new CacheCleanRunnable(this)).start();
			}

			break;

		case R.id.clean_cache_selector:
			// The tag holds the item id set in getView, not a list position. Ids are unique keys
			// of itemsById, so at most one entry toggles.
			int itemId = (Integer) v.getTag(R.id.position_tag);
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).id == itemId) {
					items.get(i).selected = !items.get(i).selected;
				}
			}
			refreshList();
			break;
		default:
			break;
		}
	}

	CacheListAdapter adapter;

	private class CacheListAdapter extends BaseAdapter {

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
			CleanCacheItem item = items.get(position);
			return item.id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			CleanCacheItem item = items.get(position);
			LayoutInflater layoutInflater = LayoutInflater.from(CacheCleanActivity.this);
			CacheItemViewHolder holder = null;
			if (convertView == null) {
				holder = new CacheItemViewHolder();
				// Rows are inflated once and reused through convertView, with the holder kept in
				// the view's tag.
				convertView = layoutInflater.inflate(R.layout.clean_cache_list_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.clean_cache_list_item_name);
				holder.sizeView = (TextView) convertView.findViewById(R.id.clean_cache_list_item_size);
				holder.selectorView = (ImageView) convertView.findViewById(R.id.clean_cache_selector);
				convertView.setTag(holder);
			} else {
				holder = (CacheItemViewHolder) convertView.getTag();
			}

			holder.nameView.setText(item.title);
			// Shown in whole megabytes by integer division: 1,572,864 bytes gives 1536 KB and then
			// "1M". Anything under 1 MB shows "0M".
			holder.sizeView.setText((item.sizeBytes / 1024 / 1024) + "M");
			if (item.selected) {
				holder.selectorView.setImageResource(R.drawable.new_content_select_checked);
			} else {
				holder.selectorView.setImageResource(R.drawable.new_content_select_add);
			}
			// Each bind stores the current item's id and routes clicks to the activity, so
			// recycled views always toggle the item they currently show.
			holder.selectorView.setTag(R.id.position_tag, item.id);
			holder.selectorView.setOnClickListener(CacheCleanActivity.this);
			return convertView;
		}// getView

	}// adapter

	public class CacheItemViewHolder {
		public TextView nameView;
		public ImageView selectorView;
		public TextView sizeView;
	}

	LoadingDialog loadingDialog;

	
	/**
	 * Sorts ascending by id through subtraction in compareById, so the custom group (99999) lands
	 * after lower ordinary ids. compareTo casts its argument to CleanCacheItem.
	 */
	class CleanCacheItem implements Comparable{
		String title ;
		public boolean selected;
		int id;
		private long sizeBytes;
		
		@Override
		public int compareTo(Object other) {
			return compareById((CleanCacheItem)other);
		}

		private CleanCacheItem() {}
		
		public int compareById(CleanCacheItem other){
			return this.id-other.id;
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
