/*
 * Shows one group's members as a grid and offers group settings: rename, a front-service switch, a
 * voice message to the group, and quitting. onCreate reads the group Buddy from the intent, binds
 * the views and sets the switch image from default preferences. onStart loads the group's pending
 * record through BuddyDao and passes its members string to loadMembers. loadMembers parses that
 * string with convertToJson, then appends two placeholder entries for add and remove before
 * handing the list to GroupGridAdapter. onActivityResult inserts newly added members ahead of
 * those two placeholders and refreshes the adapter.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.db.send_voicemessage.S_VoiceMessage;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.ImageLoader;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.zenvator.fmclock.util.cache.BuddyAvatarCache;
import com.zenvator.fmclock.widget.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BedFriendGroupActivity extends Activity implements View.OnClickListener {

	/**
	 * Created in loadMembers; onActivityResult calls notifyDataSetChanged on it, so a member
	 * result must not arrive before members are loaded.
	 */
	GroupGridAdapter adapter;
	String pendingKey;
	int unusedCount;
	String userId;
	GridView memberGrid;
	TextView frontServiceSwitch;
	/**
	 * Comma-separated fmNumber list appended by loadMembers and onActivityResult; onActivityResult
	 * appends only while it is non-null.
	 */
	String memberIds = null;
	SharedPreferences prefs;
	LoadingDialog loadingDialog;
	int currentIndex;
	/**
	 * Static, so every instance of this activity shares it; set from groupBuddy.fmNumber in
	 * onCreate and used in the front-service preference key.
	 */
	static int groupId;
	private TextView groupNameView;
	private TextView backView;
	String groupName;
	Map<String, String> settings;
	Buddy groupBuddy;
	/**
	 * Overwritten on every getView call with the local BuddyDao rows for that cell's fmNumber.
	 */
	List<Buddy> members = new ArrayList<Buddy>();
	/**
	 * Real members come first and the add and remove placeholders are always the last two entries;
	 * the adapter relies on this order.
	 */
	List<Buddy> displayedBuddies = new ArrayList<Buddy>();
	/**
	 * Read by getView for each cell's delete icon: true hides it, false shows it.
	 */
	boolean deleteHidden=true;
	/**
	 * 记录当前是否有个申请在进行
	 */
	boolean requestPending = false;
	private List<String> unusedNames = new ArrayList<String>();
	private List<Drawable> unusedDrawables = new ArrayList<Drawable>();

	/**
	 * Taken from groupBuddy.nickName and compared with userId to decide creator rights.
	 */
	String creatorId;
	private Button voiceButton;
	private Button logoutButton;

	Handler handler = new GroupHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Later passed to Integer.parseInt in loadMembers, getView and the voice button, so it
		// must hold a number.
		userId = getSharedPreferences(AppConfig.configFileName, MODE_PRIVATE)
				.getString("USERID", "");
		setContentView(R.layout.activity_call_friend_group);

		settings = UserInfoUtil.loadUserInfo(this);

		// The group's fmNumber is its id and nickName holds the creator id; bindViews reads
		// groupBuddy.remark, so this must run first.
		groupBuddy=getIntent().getParcelableExtra("gidKey");		
		groupId=groupBuddy.fmNumber;
		creatorId= groupBuddy.nickName;
		bindViews();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Key is the prefix plus the id, e.g. group 57 gives "GROUP_FRONT_SERVICE57"; a missing
		// key counts as true and shows the off image.
		if (prefs.getBoolean("GROUP_FRONT_SERVICE" + groupId, true)) {
			// 已开启
			frontServiceSwitch.setBackgroundResource(R.drawable.settings_switch_off);
		} else {
			frontServiceSwitch.setBackgroundResource(R.drawable.settings_switch_on);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// 从数据库读取该群的成员列表
		 List<Buddy> buddies=new ArrayList<Buddy>();
		BuddyDao dao=new BuddyDao();
		// get(0) below needs at least one pending row for this group, or it throws
		// IndexOutOfBoundsException.
		buddies=dao.listPendingByFmNumber(this, groupId);
		
		// The stored members string is parsed; groupId is passed as the second argument and copied
		// into each parsed Buddy.members.
		loadMembers(buddies.get(0).members,groupId+"");
	}

	/**
	 * Each parsed member gets flag 2 and owner userId; logo fills both avatar fields and nickname
	 * fills nickName and remark. createtime is parsed into epoch milliseconds. A JSONException
	 * stops parsing before the adapter is set.
	 */
	private void loadMembers(String key,String members) {
		displayedBuddies = new ArrayList<Buddy>();
		String val=key;
		String str=convertToJson(val);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		UserInfoUtil.loadUserInfo(this);
		try {

			JSONArray array = new JSONArray(str);

			for (int i = 0; i < array.length(); i++) {

				JSONObject json = array.getJSONObject(i);
				Buddy b = new Buddy();
				b.fmNumber = Integer.parseInt(json.getString("fmnumber"));
				b.flag = 2;
				b.avatar = json.getString("logo");
				b.minAvatar = json.getString("logo");
				b.nickName = json.getString("nickname");
				b.remark = json.getString("nickname");
				b.owner = Integer.parseInt(userId);
				b.members = members;
				memberIds = memberIds+b.fmNumber+","; 
				currentIndex=i;
				try {
					// 把时间转换为时间戳
					b.time = format.parse((String) json.get("createtime"))
							.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				displayedBuddies.add(b);
			}


			if(memberIds!=null)
			memberIds.substring(0, memberIds.length()-1);
			// Placeholders use fmNumber 0 and go last; getView recognises them by position, not by
			// name.
			Buddy b = new Buddy(0, 0, "添加", null, null, 0, "添加", null,
					0, 0, 0,0);
			Buddy c = new Buddy(0, 0, "删除", null, null, 0, "删除", null,
					0, 0, 0,0);
			displayedBuddies.add(b);
			displayedBuddies.add(c);
			adapter = new GroupGridAdapter(this,displayedBuddies);	
			memberGrid.setAdapter(adapter);
			memberGrid.setOnItemClickListener(new GroupItemClickListener(this));			

		} catch (JSONException e) {
		}
	}

	/**
	 * Turns a map-style string into JSON text, e.g. [{a=1, b=x}] becomes [{"a":"1", "b":"x"}], and
	 * "}, {" between objects becomes "\"}, {\"". Keys or values that contain "=" or ", " would be
	 * split wrongly.
	 */
	String convertToJson(String json) {
		return json.replace("=", "\":\"").replace(", ", "\", \"")
				.replace("[{", "[{\"").replace("}]", "\"}]")
				.replace("}\", \"{", "\"}, {\"");
	}


	private void bindViews() {
		
		memberGrid = (GridView) findViewById(R.id.call_group_grid);
		backView= (TextView) findViewById(R.id.back_tv);
		groupNameView = (TextView) findViewById(R.id.call_group_name_et);
		frontServiceSwitch = (TextView) findViewById(R.id.settings_colose_group_tv);
		voiceButton=(Button) findViewById(R.id.group_info_voice_btn);
		logoutButton=(Button) findViewById(R.id.group_info_logout_btn);
		
		voiceButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		backView.setOnClickListener(this);
		groupNameView.setOnClickListener(this);
		frontServiceSwitch.setOnClickListener(this);
		if(groupBuddy.remark.equals("未命名")){
			groupNameView.setText("未命名");
		}else{
			groupNameView.setText(groupBuddy.remark);
		}
	}

	@Override
	public void onClick(View view) {
		Intent it;
		switch (view.getId()) {
		case R.id.back_tv:
			// Back returns result code 100 with an empty intent; the back key does the same.
			setResult(100,new Intent());
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		case R.id.call_group_name_et:
			// Only the creator may rename. Request code 10 returns through the data branch of
			// onActivityResult.
			if(userId.equals(groupBuddy.nickName)){
			it = new Intent(this, EditGroupNameActivity.class);
			it.putExtra("key", groupId);
			startActivityForResult(it, 10);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}else{
			Toast.makeText(this, "只有管理员才有修改权限", Toast.LENGTH_LONG).show();
		}
			break;
		case R.id.settings_colose_group_tv:
			// A true preference sends "0" and anything else sends "1".
			if (prefs.getBoolean("GROUP_FRONT_SERVICE" + groupId, true)) {
				// 取消前台服务
				setFrontService("0");
			} else {
				// 开启该Gid前台服务
				setFrontService("1");
			}
			break;
			case R.id.group_info_voice_btn:
				Intent sIntent = new Intent(this, BedFriendRecordActivity.class);
				// Opens the recorder in mode 3 with a message addressed to the group id and sent
				// by this user; request code 0.
				sIntent.putExtra(BedFriendRecordActivity.optTypeKey, 3);
				S_VoiceMessage t_VoiceMessage = new S_VoiceMessage();
				t_VoiceMessage.toFmId =groupId;
				t_VoiceMessage.sender = Integer.parseInt(userId);
				sIntent.putExtra(S_VoiceMessage.tableName, t_VoiceMessage);
				startActivityForResult(sIntent, 0);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);	
			break;
			case R.id.group_info_logout_btn:
				// The creator's warning says quitting also dissolves the group.
				if(creatorId.equals(userId)){
					showQuitDialog("作为创建者退出后同时会解散该群");
				}else{
					showQuitDialog("退出后将不能接收到其他成员发送的信息");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The loading dialog is created once and reused. AcceptGangThread receives the "0"/"1" flag.
	 */
	private void setFrontService(String isFront) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this,
					getString(R.string.loading_wait_please));
		}
		loadingDialog.show();
		new AcceptGangThread(this, isFront).start();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each new member is inserted at size-2. Example: [A, B, add, remove] plus C puts C at
		// index 2, giving [A, B, C, add, remove].
		if (requestCode == 173 && resultCode == Activity.RESULT_OK) {
			ArrayList<Buddy> mems;
			mems = data
					.getParcelableArrayListExtra("REQUEST_ADD_MEMBER_RET");

			// 返回成功，更新成员头像
			for (int i = 0; i < mems.size(); i++) {
				if (memberIds != null) {
					memberIds = memberIds + mems.get(i).fmNumber + ",";
				}
				displayedBuddies.add(displayedBuddies.size() - 2, mems.get(i));
			}
			if(memberIds!=null)
				memberIds.substring(0, memberIds.length()-1);

			adapter.notifyDataSetChanged();
		} else if (data != null) {
			groupNameView.setText(data.getExtras().getString("keyName"));
		}
	}

	private void showQuitDialog(String cont) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The negative button, labelled "退出", runs QuitGroupClickListener, and the positive one,
		// "取消", only dismisses.
		builder.setTitle("退出Call友群").setMessage(cont)
				.setNegativeButton("退出", new QuitGroupClickListener(this))
				.setPositiveButton("取消", new DismissClickListener(this)).show();
	}
	
	//返回键对应的逻辑
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(100,new Intent());
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
		return super.onKeyDown(keyCode, event);
	}
	public class GroupGridAdapter extends BaseAdapter {
		BedFriendGroupActivity activity = BedFriendGroupActivity.this;
		private LayoutInflater inflater;
		
		List<Buddy> items=new ArrayList<Buddy>();

		public GroupGridAdapter(Context context,List<Buddy> memberBuddies) {
			this.inflater = LayoutInflater.from(context);
			this.items=memberBuddies;

		}

		@Override
		public int getCount() {
			// Non-creators lose the last two positions, which hides both placeholders. Example: 3
			// members plus 2 placeholders gives a count of 5 for the creator and 3 for others.
			if (creatorId.equals(userId)) {
				// 有删除键

				return items.size();

			} else {
				return items.size() - 2;
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Buddy.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.group_gridview_item, null);

				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.main_grid_item_iv);
				holder.deleteIcon = (ImageView) convertView
						.findViewById(R.id.show_delete_ico);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.main_grid_item_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Stores the cell position on the delete icon for its click handler.
			holder.deleteIcon.setTag(R.id.position_tag, position);
			if(deleteHidden){
				holder.deleteIcon.setVisibility(View.GONE);
			}else{
				holder.deleteIcon.setVisibility(View.VISIBLE);
			}
			

			// Avatar choice runs in steps, and each later step overrides the earlier one: cached
			// file or default icon; the user's own AVATAR setting; ImageLoader when no local Buddy
			// row exists; finally the add and remove images.
			BuddyAvatarCache cache = BuddyAvatarCache.getInstance(BedFriendGroupActivity.this);
			String cachePath = cache.getAvatarPath(BedFriendGroupActivity.this, items.get(position).minAvatar);
			// An empty path means not yet cached.
			if (cachePath.equals("")) {
				/** 还未缓存 */
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.head_icon);
				holder.avatarView.setImageBitmap(bitmap);
			} else {
				holder.avatarView.setImageBitmap(BitmapFactory
						.decodeFile(cachePath));
			}

			// 如果是自己就用个人头像
			if (Integer.parseInt(userId) == items.get(position).fmNumber) {
				holder.deleteIcon.setVisibility(View.GONE);
				if (settings.get("AVATAR") != null) {
					holder.avatarView.setImageBitmap(BitmapFactory
							.decodeFile(settings.get("AVATAR")));
				} else {
					holder.avatarView.setImageResource(R.drawable.head_icon);
				}
			}
			holder.avatarView.setTag(Integer.valueOf(position));
			members=new ArrayList<Buddy>();
			BuddyDao dao=new BuddyDao();
			members=dao.listByFmNumber(BedFriendGroupActivity.this, items.get(position).fmNumber);
			if(members.size()==0){
				ImageLoader loader=new ImageLoader();
				// A null drawable means the image is not loaded yet, so the default icon is shown
				// until ImageLoadCallback gets the image.
				Drawable dr=loader.loadDrawable(position,items.get(position).avatar, new ImageLoadCallback(this));
				if (dr != null) {
					holder.avatarView.setImageDrawable(dr);
				}else{
					holder.avatarView.setImageResource(R.drawable.head_icon);
				}
			}
			holder.nameView.setText(items.get(position).nickName);
			
			// Placeholders are matched by their position from the end of items.
			if(position == items.size()-2){
    			holder.deleteIcon.setVisibility(View.GONE);
    			holder.avatarView.setImageResource(R.drawable.grid_item_add);
    		}else if (position == items.size()-1) {
    			// 如果是成员，并且是最后一个，要使用移除键
    			holder.avatarView.setImageResource(R.drawable.grid_item_remove);
    			holder.deleteIcon.setVisibility(View.GONE);
    		} 
			return convertView;
		}

		private class ViewHolder {
			ImageView avatarView;
			ImageView deleteIcon;
			TextView nameView;
		}

	}

	// 使用AsyncTask获取用户信息
	class GetUserInfoTask extends AsyncTask<String, Integer, Map<String,String>> {

		@Override
		protected Map<String,String> doInBackground(String... params) {
			return fetchUserInfo(params);
		}

		@Override
		protected void onPostExecute(Map<String,String> info) {
			onUserInfoLoaded(info);
		}

		protected Map<String,String> fetchUserInfo(String... params) {
			String appClientId = params[0];
			// Example: an argument of "123" builds
			// {"interfaceName":"GetUserInfo","parameter":{"fmnumber":"123" }}.
			String sendStr = "{\"interfaceName\":\"GetUserInfo\",\"parameter\":{\"fmnumber\":\""
					+ appClientId + "\" }}";

			String result = HttpUtil.httpPostForm(ServerUrls.serverUrl, sendStr);

			// A null response from HttpUtil makes onUserInfoLoaded return quietly after clearing
			// its state.
			if (result == null)
				return null;
			Map<String, String> resultMap = new HashMap<String, String>();
			JsonParser parser = new JsonParser();
			// 将JSON解析为HashMap
			resultMap = parser.parseJsonToStringMap(result, resultMap);
			return resultMap;
		}

		protected void onUserInfoLoaded(Map<String,String> result) {
			// loadingDialog must already exist, since it is only created in setFrontService.
			loadingDialog.dismiss();
			requestPending = false;
			if (result == null)
				return;
			Buddy info = new Buddy();
			// The response must contain "status"; any value other than "success" shows "errmsg" in
			// a toast.
			if (result.get("status").equals("success")) {
				info.avatar = result.get("logo");
				info.fmNumber = Integer.parseInt(result.get("fmnumber"));
				info.nickName = result.get("nickname");
				Intent intent = new Intent(BedFriendGroupActivity.this,
						BedFriendInviteFriendDetailsActivity.class);
				intent.putExtra("info", info);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			} else {
				Toast.makeText(BedFriendGroupActivity.this, result.get("errmsg"), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
