/*
 * Lets the user tick buddies for a group. The "flag" extra picks the mode. Mode 0 lists all
 * buddies from BuddyDao; any other mode reads existing member ids from the "name" extra and lists
 * only buddies not in the group. Either task loads on a background thread, then on the main thread
 * drops buddies flagged 3 or 4 and the current user. It fills the shared buddies list and a
 * position-keyed selection map with false, and refreshes the adapter. Confirm gathers ticked
 * buddies and, when a network is available, shows a loading dialog and starts GroupSubmitThread.
 * Back and the nav button return to the buddy list in mode 0.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.zenvator.fmclock.util.cache.BuddyAvatarCache;
import com.zenvator.fmclock.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddFriendToGroup extends Activity implements View.OnClickListener {
	TextView navButton;
	TextView confirmButton;
	ListView friendList;
	BuddyAdapter friendAdapter;
	int mode;
	/**
	 * Keyed by list position, not buddy, so both populate methods write an entry for every row;
	 * getView and confirm unbox these values and need one per position.
	 */
	public HashMap<Integer, Boolean> selectedMap = new HashMap<Integer, Boolean>();
	String extraText = null;
	/**
	 * The same instance is passed to BuddyAdapter, so tasks mutate it in place; replacing it would
	 * leave the adapter showing the old list.
	 */
	List<Buddy> buddies = new ArrayList<Buddy>();
	SharedPreferences prefs;
	ArrayList<Buddy> selectedBuddies = new ArrayList<Buddy>();
	String groupName;
	Buddy groupBuddy;
	LoadingDialog loadingDialog;
	String userId;
	int groupId;
	List<String> groupMemberIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend_to_group);
		prefs = getSharedPreferences(AppConfig.configFileName, MODE_PRIVATE);
		userId = prefs.getString("USERID", "0");

		mode = getIntent().getIntExtra("flag", 0);

		groupName = getIntent().getStringExtra("name");
		// The name extra must be present and at least five characters. The first four and the last
		// character are cut off, e.g. "xxxx12,34y" leaves "12,34", which later splits into member
		// ids "12" and "34".
		groupName = groupName.substring(4,groupName.length()-1);

		if(mode!=0){
			groupId = getIntent().getIntExtra("gid", 0);
			groupBuddy = (Buddy) getIntent().getParcelableExtra("gidKey");
			String[] anrry = groupName.split(",");
			for(int i=0, len=anrry.length; i<len; i++){
				groupMemberIds.add(anrry[i]);
			}
			// Both tasks start before initViews, which is safe: onPostExecute runs on the main
			// thread only after onCreate returns, when friendAdapter exists.
			new LoadCandidatesTask().execute();
		}else{
			new LoadBuddiesTask().execute();
		}
		initViews();
	}

	@SuppressLint("ResourceAsColor")
	private void initViews() {

		navButton = (TextView) findViewById(R.id.buddy_list_show_nav);
		confirmButton = (TextView) findViewById(R.id.add_friend_group_end);
		friendList = (ListView) findViewById(R.id.add_friend_group_lv);

		friendAdapter = new BuddyAdapter(this, buddies, selectedMap);
		friendList.setAdapter(friendAdapter);
		navButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		confirmButton.setVisibility(View.GONE);
		friendList.setOnItemClickListener(new BuddyItemClickListener(this));
	}

	private class LoadBuddiesTask extends AsyncTask<Void, Void, List<Buddy>> {

		@Override
		protected List<Buddy> doInBackground(Void... params) {
			return loadBuddies(params);
		}

		@Override
		protected void onPostExecute(List<Buddy> result) {
			populateBuddies(result);
		}

		protected List<Buddy> loadBuddies(Void... params) {
			BuddyDao dao = new BuddyDao();
			List<Buddy> list = dao.findByFlags(AddFriendToGroup.this);
			return list;
		}

		protected void populateBuddies(List<Buddy> data) {
			// An empty result leaves the previous list untouched instead of clearing it.
			if (data.size() > 0) {
				buddies.clear();
			}
			
			//过滤掉标记为3、4的好友和自己
			Map<String, String> userInfo = UserInfoUtil.loadUserInfo(AddFriendToGroup.this);
			// After a removal, i is stepped back so the element that shifted into slot i is
			// checked too, e.g. [flag 3, B] removes index 0 and then tests B at index 0.
			for (int i = 0; i < data.size(); i++) {
				if(data.get(i).flag==3 || data.get(i).flag==4){
					data.remove(i);
					i--;
				}else {
					// USERID must parse as an int, or this throws on the main thread for the first
					// buddy not flagged 3 or 4.
					int fmNumber = Integer.parseInt(userInfo.get("USERID"));

					if (fmNumber == data.get(i).fmNumber) {
						data.remove(i);
						i--;
					}
				}
			}

			for (int i = 0; i < data.size(); i++) {
				buddies.add(data.get(i));
				selectedMap.put(i, false);
			}

			friendAdapter.notifyDataSetChanged();
		}
	}

	private class LoadCandidatesTask extends AsyncTask<Void, Void, List<Buddy>> {

		@Override
		protected List<Buddy> doInBackground(Void... params) {
			return loadCandidates(params);
		}

		@Override
		protected void onPostExecute(List<Buddy> result) {
			populateCandidates(result);
		}

		protected List<Buddy> loadCandidates(Void... params) {
			BuddyDao dao = new BuddyDao();
			List<Buddy> list = dao.findByFlags(AddFriendToGroup.this);
			// Member ids become map keys, so each buddy needs one lookup; a buddy is excluded when
			// its fmNumber as a decimal string equals a member id.
			Map<String, Object> map = new HashMap<String, Object>(groupMemberIds.size());
			for(int i=0; i<groupMemberIds.size(); i++){
				map.put(groupMemberIds.get(i), new Object());
			}
			for(int i = 0; i<list.size(); i++){
				String id = String.valueOf(list.get(i).fmNumber);
				Object o = map.get(id);
				if(o != null){
					list.remove(list.get(i));
					i--;
				}
			}
			return list;
		}

		protected void populateCandidates(List<Buddy> data) {
			// Unlike populateBuddies, this always clears the list, so an empty result shows an
			// empty screen.
			buddies.clear();

			//过滤掉标记为3、4的好友和自己
			Map<String, String> userInfo = UserInfoUtil.loadUserInfo(AddFriendToGroup.this);
			for (int i = 0; i < data.size(); i++) {
				if(data.get(i).flag==3 || data.get(i).flag==4){
					data.remove(i);
					i--;
				}else {
					int fmNumber = Integer.parseInt(userInfo.get("USERID"));

					if (fmNumber == data.get(i).fmNumber) {
						data.remove(i);
						i--;
					}
				}
			}

			for (int i = 0; i < data.size(); i++) {
				buddies.add(data.get(i));
				selectedMap.put(i, false);
			}

			friendAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads the activity's buddies list and selection map by reference, so changes made by the
	 * tasks show after notifyDataSetChanged.
	 */
	public class BuddyAdapter extends BaseAdapter {
		List<Buddy> buddies = new ArrayList<Buddy>();
		HashMap<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();
		private LayoutInflater inflater;

		public BuddyAdapter(Context context, List<Buddy> data, HashMap<Integer, Boolean> cMap) {

			inflater = LayoutInflater.from(context);
			buddies = data;
			checkedMap = cMap;

		}

		public int dpToPx(Context context, float dip) {
			float scale = context.getResources().getDisplayMetrics().density;
			// Rounds to the nearest pixel, e.g. 60 dp at density 2.0 gives 120.5, truncated to
			// 120.
			return (int) ((dip * scale) + 0.5f);
		}

		/**
		 * Width and height are in dp and converted, while radius r is in raw pixels. At density
		 * 2.0, (60, 58, r 20) yields a 120x116 px bitmap with 20 px corners; b is then reused for
		 * the new bitmap, and the source survives inside b1.
		 */
		private Bitmap roundBitmap(int x, int y, Bitmap b, float r) {
			int w = dpToPx(AddFriendToGroup.this, x);
			int h = dpToPx(AddFriendToGroup.this, y);
			// 将bitmap变成drawable
			Drawable b1 = new BitmapDrawable(AddFriendToGroup.this.getResources(), b);
			// 将原先的图片画在创建的新图片上
			b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas z = new Canvas(b);
			RectF rec = new RectF(0, 0, w, h);// 定义圆角矩形
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.WHITE);
			// The white rounded rectangle acts as a mask: the layer saved with the SRC_IN paint
			// keeps the image only where the mask was drawn, and restore merges the result back.
			z.drawRoundRect(rec, r, r, p);// 画一个指定的圆角矩形
			// 需要注意的一点是，要加 PorterDuffXfermode(Mode.SRC_IN) 参数，否则前面画的矩形会覆盖原来的图像。
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			// 绘制图片
			b1.setBounds(0, 0, w, h);
			int saveFlags = Canvas.ALL_SAVE_FLAG; // 保存Canvas的状态

			// 标示来保存Canvas的那些状态
			// ALL_SAVE_FLAG：保存Canvas的全部状态
			z.saveLayer(rec, p, saveFlags);
			b1.draw(z); // Draw the Drawable into the canvas.
			z.restore(); // Merge all saved states back into the canvas.
			return b;
		}

		@Override
		public int getCount() {
			return buddies.size();
		}

		@Override
		public Object getItem(int arg0) {
			return buddies.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(AddFriendToGroup.this).inflate(
						R.layout.add_friend_to_group_item, null);
				holder.avatar = (ImageView) convertView.findViewById(R.id.friend_ico);
				holder.nameView = (TextView) convertView.findViewById(R.id.friend_name);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.add_friend_sec);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BuddyAvatarCache cache = BuddyAvatarCache.getInstance(AddFriendToGroup.this);
			// An empty path means no cached avatar, so the bundled head icon is used; either way
			// the image is decoded and rounded on every bind.
			String path = cache.getAvatarPath(AddFriendToGroup.this, buddies.get(position).minAvatar);
			if (path.equals("")) {
				Bitmap bitmap = BitmapFactory.decodeResource(AddFriendToGroup.this.getResources(), R.drawable.head_icon);
				bitmap = roundBitmap(60, 58, bitmap, 20);
				holder.avatar.setImageBitmap(bitmap);
			} else {
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				bitmap = roundBitmap(60, 58, bitmap, 20);
				holder.avatar.setImageBitmap(bitmap);
			}

			holder.nameView.setText(buddies.get(position).nickName);

			// Set on every bind because a recycled row would otherwise keep the previous buddy's
			// tick.
			final boolean checked = checkedMap.get(position);
			holder.checkBox.setChecked(checked);

			return convertView;
		}
	}

	class ViewHolder {
		ImageView avatar;
		TextView nameView;
		CheckBox checkBox;
	}

	Handler handler = new GroupResultHandler(this);

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

			// In mode 0 the buddy list screen is started before finishing; other modes just finish
			// and return to the screen that launched this one.
			case R.id.buddy_list_show_nav:

				if (mode == 0) {
					Intent i = new Intent(AddFriendToGroup.this,
							BedFriendBuddyListActivity2.class);
					startActivity(i);
				}
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
				break;

			case R.id.add_friend_group_end:

				// Scans by position through the selection map, so buddies and selectedMap must be
				// in step.
				for (int i = 0, len = buddies.size(); i < len; i++) {
					if (selectedMap.get(i)) {
						selectedBuddies.add(buddies.get(i));
					}
				}
				if (NetworkType.NETWORK_NONE != NetworkType
						.getNetworkType(AddFriendToGroup.this)) {

					// The dialog is built once and reused on later presses.
					if (loadingDialog == null) {
						loadingDialog = new LoadingDialog(this, getString(R.string.loading_wait_please));
					}
					loadingDialog.show();
					new GroupSubmitThread(AddFriendToGroup.this).start();

				} else {
					Toast.makeText(this, R.string.net_conn_fail, Toast.LENGTH_LONG)
							.show();
				}
				break;
		}

	}
	
	
	  @Override
   	public boolean onKeyDown(int keyCode, KeyEvent event) {
   		// Back mirrors the nav button: mode 0 reopens the buddy list, then the activity finishes
   		// with the same slide animation.
   		if (keyCode == KeyEvent.KEYCODE_BACK) {
   			if(mode==0){
   				Intent i = new Intent(AddFriendToGroup.this,BedFriendBuddyListActivity2.class);
   				startActivity(i);
   			}
   			finish();
   			overridePendingTransition(R.anim.left_in, R.anim.right_out);
   			
   		}

   		return super.onKeyDown(keyCode, event);

   	}

}
