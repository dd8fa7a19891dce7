/*
 * Shows the user's buddies from the local database (flags 1, 2 and 3) in a list and opens
 * BedFriendRecordActivity to record a message for the buddy that is tapped. On its first
 * window-focus change it loads rows through BuddyDao in an AsyncTask, puts flag-3 entries first
 * (each with a member count and a name summary parsed from its members string) and the sorted
 * flag-1/2 entries after them, then redraws the adapter. After that first load it either asks the
 * bound CheckBuddyInfoService for a fresh list or merges the list held in pendingBuddies.
 * mergeBuddies compares a fetched list with the shown one and passes the changes to
 * BuddyModifyService, for at most three merges in total.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.db.send_voicemessage.S_VoiceMessage;
import com.zenvator.fmclock.service.BuddyModifyService;
import com.zenvator.fmclock.service.CheckBuddyInfoService;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.cache.BuddyAvatarCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives fetched buddy lists through onBuddyListReceived and handles clicks on the back button
 * and on list rows.
 */
@Deprecated
public class BedFriendSelectUser4RecordActivity extends Activity implements
		View.OnClickListener, CheckBuddyInfoService.BuddyListListener {
	private ListView listView;
	private TextView backButton;
	private BroadcastReceiver refreshReceiver;
	CheckBuddyInfoService infoService;
	private boolean hasLoaded = false;
	/**
	 * The order shown on screen: flag-3 entries at positions 0 to specialBuddies.size()-1, then
	 * flag-1/2 entries. Click handlers and the adapter both index into this list by the position
	 * tag.
	 */
	private List<Buddy> buddies = new ArrayList<Buddy>();
	private BuddyAdapter adapter = null;
	static boolean loading = false;
	List<Buddy> specialBuddies = new ArrayList<Buddy>();
	List<Buddy> normalBuddies = new ArrayList<Buddy>();
	/**
	 * Parallel to specialBuddies: entry i holds the member count and the comma-joined names for
	 * the flag-3 buddy at position i.
	 */
	List<Integer> counts = new ArrayList<Integer>();
	List<String> nicknames = new ArrayList<String>();
	/**
	 * Counts calls to mergeBuddies that got a non-null list. After the third such call, changes
	 * are no longer sent to BuddyModifyService.
	 */
	int retryCount = 0;
	public static List<Buddy> pendingBuddies = null;
	boolean listLoaded = false;
	private final int flags = 0;
	Handler handler = new BedFriendSelectUser4RecordHandler(this);

	boolean waitingForService = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bed_friend_select_user4_record);

		listView = (ListView) findViewById(R.id.select_buddy_list_view);
		adapter = new BuddyAdapter();
		listView.setAdapter(adapter);
		backButton = (TextView) findViewById(R.id.select_buddy_4_record_back);
		backButton.setOnClickListener(this);

		// bind buddy list fetch service
		Intent intent = new Intent(this, CheckBuddyInfoService.class);
		intent.setPackage("com.zenvator.fmclock");
		// The connection is unbound in onDestroy, so the bind and unbind stay paired over the
		// activity's lifetime.
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Collects the member count and the display names of a group's members.
	 *
	 * @param result
	 */
	private void collectNicknames(String result) {
		// Must add exactly one counts entry and one nicknames entry per flag-3 buddy, in the same
		// order as specialBuddies, because getView reads all three by the same position. A
		// JSONException is dropped, and whatever was read before it is still added to both lists.
		String result1 = fixJsonQuotes(result);
		int count = 0;
		String nickname = "";
		try {
			JSONArray array = new JSONArray(result1);
			count = array.length();
			Buddy buddy;
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				buddy = new Buddy();
				buddy.fmNumber = Integer.parseInt(obj.getString("fmnumber"));
				buddy.nickName = obj.getString("nickname");
				buddy.remark = obj.getString("nickname");
				// Picks remark first, then nickName, then the number, each followed by a comma.
				// For example, members "Al" and "Bo" give "Al,Bo," with count 2.
				if (!buddy.remark.equals(null) && !buddy.remark.equals("")) {
					nickname += buddy.remark + ",";
				} else if (!buddy.nickName.equals(null)
						&& !buddy.nickName.equals("")) {
					nickname += buddy.nickName + ",";
				} else {
					nickname += buddy.fmNumber + ",";
				}
			}
		} catch (JSONException e) {

		}
		// Both entries are added even when parsing fails, so the lists stay aligned with
		// specialBuddies.
		counts.add(count);
		nicknames.add(nickname);
	}

	/**
	 * Turns a map-style string into JSON by quoting keys and values. For example, "[{fmnumber=5,
	 * nickname=Al}, {fmnumber=6, nickname=Bo}]" becomes [{"fmnumber":"5", "nickname":"Al"},
	 * {"fmnumber":"6", "nickname":"Bo"}]; the last replace fixes the "}, {" joins between objects.
	 */
	String fixJsonQuotes(String results) {
		return results.replace("=", "\":\"").replace(", ", "\", \"")
				.replace("[{", "[{\"").replace("}]", "\"}]")
				.replace("}\", \"{", "\"}, {\"");
	}

	private ServiceConnection serviceConnection = new BedFriendSelectUser4RecordServiceConnection(this);

	@Override
	protected void onDestroy() {
		unbindService(serviceConnection);
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs only on the first focus change, whether focus was gained or lost, so the database
		// load happens once per instance.
		if (!hasLoaded) {
			hasLoaded = true;
			new LoadBuddiesTask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		String userId;
		switch (v.getId()) {
		case R.id.select_buddy_4_record_back:
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		case R.id.buddy_list_item_avatar:
		case R.id.buddy_list_item_user_show_info1:
		case R.id.buddy_list_item_opt_more:
			SharedPreferences prefs = getSharedPreferences(AppConfig.configFileName,
					Context.MODE_PRIVATE);
			// The sender id is parsed as an int from the stored USERID string.
			userId = prefs.getString("USERID", "");
			Intent intent = new Intent(this, BedFriendRecordActivity.class);
			// The position tag set in getView selects the buddy. Flag-3 entries open the recorder
			// with operation type 3, and all other entries open it with type 2.
			if (buddies.get((Integer) v.getTag(R.id.position_tag)).flag == 3) {
				intent = new Intent(this, BedFriendRecordActivity.class);
				intent.putExtra(BedFriendRecordActivity.optTypeKey, 3);
				S_VoiceMessage messages = new S_VoiceMessage();
				messages.toFmId = buddies
						.get((Integer) v.getTag(R.id.position_tag)).fmNumber;
				messages.sender = Integer.parseInt(userId);
				intent.putExtra(S_VoiceMessage.tableName, messages);
				startActivityForResult(intent, 0);
			} else {
				intent = new Intent(this, BedFriendRecordActivity.class);
				intent.putExtra(BedFriendRecordActivity.optTypeKey, 2);
				S_VoiceMessage messages = new S_VoiceMessage();
				messages.toFmId = buddies
						.get((Integer) v.getTag(R.id.position_tag)).fmNumber;
				messages.sender = Integer.parseInt(userId);
				intent.putExtra(S_VoiceMessage.tableName, messages);
				startActivityForResult(intent, 0);
			}
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		}

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	class LoadBuddiesTask extends AsyncTask<Void, Void, List<Buddy>> {
		@Override
		protected List<Buddy> doInBackground(Void... params) {
			// Runs off the main thread. onPostExecute then applies the result on the main thread,
			// where the list and adapter may be touched.
			return loadBuddies(params);
		}

		@Override
		protected void onPostExecute(List<Buddy> result) {
			showBuddies(result);
		}

		protected List<Buddy> loadBuddies(Void... params) {
			BuddyDao dao = new BuddyDao();

			return dao.findByFlags(BedFriendSelectUser4RecordActivity.this,
					"1", "2", "3");
		}

		protected void showBuddies(List<Buddy> buds) {
			// An empty database result leaves the old entries in buddies in place.
			if (buds.size() > 0) {
				buddies.clear();
			}
			specialBuddies = new ArrayList<Buddy>();
			normalBuddies = new ArrayList<Buddy>();
			for (int i = 0; i < buds.size(); i++) {
				if (buds.get(i).flag == 3) {
					specialBuddies.add(buds.get(i));
					// Called in the same order that entries are added to specialBuddies, which
					// keeps counts and nicknames aligned by position.
					collectNicknames(buds.get(i).members);
				} else if (buds.get(i).flag == 2 || buds.get(i).flag == 1) {
					normalBuddies.add(buds.get(i));
				}
			}
			// Only the flag-1/2 group is sorted; flag-3 entries keep the order the database
			// returned.
			Collections.sort(normalBuddies);
			buddies.addAll(specialBuddies);
			buddies.addAll(normalBuddies);
			adapter.notifyDataSetChanged();
			// On the first load with the service marked as pending, a fetch is requested; its
			// result comes back through onBuddyListReceived. Otherwise any list left in
			// pendingBuddies is merged, and a null list returns at once.
			if (retryCount == 0 && waitingForService) {
				infoService.fetchBuddyList();
			} else {
				mergeBuddies(pendingBuddies);
			}
		}
	}

	/**
	 * Builds a list of changes between the fetched list and the shown buddies and starts
	 * BuddyModifyService with it. A null list returns without counting a retry.
	 */
	private void mergeBuddies(List<Buddy> buds) {
		if (buds == null) {
			return;
		}
		ArrayList<Buddy> modifyBuddies = new ArrayList<Buddy>();
		Map<Integer, Buddy> buddiesMap = new HashMap<Integer, Buddy>(
				buds.size());

		// If two fetched entries share an fmNumber, the later one wins.
		for (Buddy bud : buds) {
			buddiesMap.put(bud.fmNumber, bud);
		}

		for (int i = 0; i < buddies.size(); i++) {
			// Entries whose id is 1000000000 are left out of the comparison.
			if (buddies.get(i).id != 1000000000) {
				Buddy oldBud = buddies.get(i);
				Buddy diff = null;
				Buddy newBud = buddiesMap.get(oldBud.fmNumber);
				if (newBud != null) {
					if (!newBud.minAvatar.equals(oldBud.minAvatar)) {
						diff = new Buddy();
						diff.minAvatar = newBud.minAvatar;
					}
					if (newBud.flag != oldBud.flag) {
						if (diff == null) {
							diff = new Buddy();
						}
						diff.flag = newBud.flag;
					}
					if (newBud.time != oldBud.time) {
						if (diff == null) {
							diff = new Buddy();
						}
						diff.time = newBud.time;
					}
					if (!newBud.nickName.equals(oldBud.nickName)) {
						if (diff == null) {
							diff = new Buddy();
						}
						diff.nickName = newBud.nickName;
					}
					if (!newBud.remark.equals(oldBud.remark)) {
						if (diff == null) {
							diff = new Buddy();
						}
						diff.remark = newBud.remark;
					}
				} else {
					// oldBud is no longer in the fetched list
					diff = new Buddy();
					diff.flag = 0;
				}
				// A diff carries the fmNumber plus only the fields that changed. For example,
				// local 5 named "A" that is fetched as "B" gives {fmNumber 5, nickName "B"}, and
				// local 7 that is missing from the fetch gives {fmNumber 7, flag 0}.
				if (diff != null) {
					diff.fmNumber = oldBud.fmNumber;
					modifyBuddies.add(diff);
				}
			}
		}

		// deal with buddies that are not in the local list yet
		Map<Integer, Buddy> oldMap = new HashMap<Integer, Buddy>(buddies.size());
		// Entries whose fmNumber is 1000000000 are kept out of this map, so a fetched entry with
		// that number counts as new.
		for (int i = 0; i < buddies.size(); i++) {
			if (buddies.get(i).fmNumber != 1000000000) {
				oldMap.put(buddies.get(i).fmNumber, buddies.get(i));
			}

		}
		for (int i = 0; i < buds.size(); i++) {
			if (oldMap.get(buds.get(i).fmNumber) == null) {
				Buddy bud = buds.get(i);
				// A fetched buddy with no local match is sent whole and marked with status 1; this
				// changes the object in the caller's list.
				bud.status = 1;
				modifyBuddies.add(bud);
			}
		}

		// For example, with retryCount at 3 changes are not sent; pendingBuddies is cleared
		// instead, as it is when nothing changed.
		if (modifyBuddies.size() > 0 && retryCount < 3) {
			Intent intent = new Intent(this, BuddyModifyService.class);
			intent.putParcelableArrayListExtra("BUDDIES", modifyBuddies);
			startService(intent);
		} else {
			pendingBuddies = null;
		}
		// Incremented whether or not the service was started.
		retryCount++;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is created once and reused across start/stop cycles.
		if (refreshReceiver == null) {
			refreshReceiver = new BedFriendSelectUser4RecordReceiver(this);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenvator.fmclock.activity.bedfriend.REFRESH_LIST_VIEV_RECEIVER");
		// Registered on every onStart and unregistered in onStop, so each registration has a
		// matching removal.
		registerReceiver(refreshReceiver, filter);
	}

	private class ViewHolder {
		ImageView avatar;
		TextView applyRequest;
		ImageView moreButton;
		TextView infoText;
		LinearLayout userInfoLayout;
		TextView applyRequestLabel;
		LinearLayout applyRequestInfoLayout;
		TextView applyRequestInfo2;
		FrameLayout smallDivider;
		FrameLayout largeDivider;
	}

	private class BuddyAdapter extends BaseAdapter {
		public int dpToPx(Context context, float dp) {
			float density = context.getResources().getDisplayMetrics().density;
			// Rounds to the nearest pixel. For example, 60dp at density 1.5 gives 90.5, which is
			// truncated to 90.
			return (int) (dp * density + 0.5f);
		}

		// size unit : dp
		private Bitmap roundedAvatar(int width, int height, Bitmap source,
				float pixels) {
			width = dpToPx(BedFriendSelectUser4RecordActivity.this, width);
			height = dpToPx(BedFriendSelectUser4RecordActivity.this, height);
			Drawable bDrawable = new BitmapDrawable(getResources(), source);
			Bitmap output = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			RectF rectF = new RectF(0, 0, width, height);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xffffffff);
			// The white rounded rectangle is the mask. The layer saved with the SRC_IN paint is
			// composited onto it on restore, so the avatar shows only inside the rounded shape.
			canvas.drawRoundRect(rectF, pixels, pixels, paint);
			Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
			paint.setXfermode(xfermode);
			bDrawable.setBounds(0, 0, width, height);
			canvas.saveLayer(rectF, paint, Canvas.ALL_SAVE_FLAG);
			bDrawable.draw(canvas);
			canvas.restore();

			return output;
		}

		@Override
		public int getCount() {
			return buddies.size();
		}

		@Override
		public Object getItem(int position) {
			return buddies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return buddies.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. Views are looked up once per inflated row and kept in the holder
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						BedFriendSelectUser4RecordActivity.this).inflate(
						R.layout.buddy_list_item, null);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.buddy_list_item_avatar);
				holder.applyRequest = (TextView) convertView
						.findViewById(R.id.buddy_list_item_opt_apply_request);
				holder.applyRequestInfo2 = (TextView) convertView
						.findViewById(R.id.buddy_list_item_opt_apply_request_show_info2);
				holder.moreButton = (ImageView) convertView
						.findViewById(R.id.buddy_list_item_opt_more);
				holder.infoText = (TextView) convertView
						.findViewById(R.id.buddy_list_item_user_show_info1);
				holder.userInfoLayout = (LinearLayout) convertView
						.findViewById(R.id.buddy_list_item_user_show_info);
				holder.applyRequestLabel = (TextView) convertView
						.findViewById(R.id.buddy_list_item_opt_apply_request_show_info1);
				holder.applyRequestInfoLayout = (LinearLayout) convertView
						.findViewById(R.id.buddy_list_item_opt_apply_request_show_info);
				holder.smallDivider = (FrameLayout) convertView
						.findViewById(R.id.buddy_list_item_small_divider);
				holder.largeDivider = (FrameLayout) convertView
						.findViewById(R.id.buddy_list_item_large_divider);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Buddy buddy = buddies.get(position);
			String infoToDisplay = buddy.remark;
			// For entries other than id 1000000000, an empty or null remark falls back to
			// nickName.
			if (buddy.id != 1000000000) {
				if (buddy.remark == null || buddy.remark.equals("")) {
					infoToDisplay = buddy.nickName;
				}
			}

			// Every shown or hidden state is reset here because a recycled row may carry state
			// from another buddy.
			holder.applyRequest.setVisibility(View.GONE);
			holder.moreButton.setVisibility(View.VISIBLE);
			holder.applyRequestInfoLayout.setVisibility(View.GONE);
			holder.userInfoLayout.setVisibility(View.VISIBLE);
			// Positions below specialBuddies.size() are flag-3 entries and read counts and
			// nicknames at the same index.
			if (position < specialBuddies.size()) {
				if (buddies.get(position).remark.equals("未命名")) {
					// Names longer than six characters are cut. For example, "Alice,Bob," with
					// count 2 shows as "Alice,...  (2)".
					if (nicknames.get(position).length() > 6) {
						String nickNames = nicknames.get(position).substring(0,
								6)
								+ "..."
								+ "  ("
								+ counts.get(position)
								+ ")";

						holder.infoText.setText(nickNames);
					} else {
						String nickNames = nicknames.get(position) + "  ("
								+ counts.get(position) + ")";
						holder.infoText.setText(nickNames);
					}
				} else {
					String disName = infoToDisplay + " " + "(" + counts.get(position)
							+ ")";
					holder.infoText.setText(disName);
				}
			} else {
				holder.infoText.setText(infoToDisplay);
			}

			// avatar
			String avatarPath = BuddyAvatarCache.getInstance(
					BedFriendSelectUser4RecordActivity.this).getAvatarPath(
					BedFriendSelectUser4RecordActivity.this, buddy.minAvatar);
			// An empty cached path falls back to the bundled head_icon drawable.
			if (avatarPath.equals("")) {
				Bitmap avatar = BitmapFactory.decodeResource(getResources(),
						R.drawable.head_icon);
				holder.avatar.setImageBitmap(roundedAvatar(60, 58, avatar, 20));
			} else {
				Bitmap avatar = BitmapFactory.decodeResource(getResources(),
						R.drawable.head_icon);
				Bitmap img = BitmapFactory.decodeFile(avatarPath);
				holder.avatar.setImageBitmap(roundedAvatar(60, 58, img, 20));
			}

			// 分割线
			if (position != buddies.size() - 1) {
				int thisBuddyFlag = buddies.get(position).flag;
				int nextBuddyFlag = buddies.get(position + 1).flag;
				if (thisBuddyFlag != nextBuddyFlag) {
					if (thisBuddyFlag > 2) {
						holder.largeDivider.setVisibility(View.VISIBLE);
						holder.smallDivider.setVisibility(View.GONE);
					} else {
						holder.smallDivider.setVisibility(View.VISIBLE);
						holder.largeDivider.setVisibility(View.GONE);
					}
				} else {
					holder.smallDivider.setVisibility(View.VISIBLE);
					holder.largeDivider.setVisibility(View.GONE);
				}
			} else {
				holder.smallDivider.setVisibility(View.VISIBLE);
				holder.largeDivider.setVisibility(View.GONE);
			}

			// onClick reads these tags to find the buddy. They are rewritten on every bind because
			// recycled views change position.
			holder.infoText.setTag(R.id.position_tag, position);
			holder.avatar.setTag(R.id.position_tag, position);
			holder.moreButton.setTag(R.id.position_tag, position);
			holder.infoText.setOnClickListener(BedFriendSelectUser4RecordActivity.this);
			holder.avatar.setOnClickListener(BedFriendSelectUser4RecordActivity.this);
			holder.moreButton.setOnClickListener(BedFriendSelectUser4RecordActivity.this);
			return convertView;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onBuddyListReceived(ArrayList<Buddy> buds) {
		// A null list is not merged, but the loading state is still cleared.
		if (buds != null) {
			mergeBuddies(buds);
		}
		loading = false;
		if (!listLoaded) {
			listLoaded = true;
		}
	}

}
