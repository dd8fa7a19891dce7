/*
 * Shows pushed alarm notices as a list. Each row has the sender's avatar, a highlighted name and
 * the repeat schedule with its time, plus either accept/decline buttons or a result line.
 * refreshList reloads the rows from the ring AlarmDataSource and installs a fresh
 * PullMessageAdapter. onResume calls pullMessagesIfNeeded, which runs PullMessageRequestTask on a
 * new thread; that task posts a JSON request to ServerUrls.apiUrl and hands the raw response to
 * the fragment's PushNoticeHandler, with what set to the request type. Row buttons and long
 * presses go to listener classes that get the adapter, the row's message and its position.
 */
package com.zenvator.fmclock.activity.bedfriend.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.common_data_process.alarm_share.ShareDataProcessor.ResultCallback;
import com.zenvator.fmclock.common_data_process.alarm_source.AlarmDataSource;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.db.message.model.Message2;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.zenvator.fmclock.util.cache.BuddyAvatarCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BedFriendUserPushMessageFragment extends Fragment implements OnClickListener, ResultCallback {

	private View rootView;
	private ListView listView;
	private PullMessageAdapter adapter;
	ImageView emptyHintView;
	List<Message2> messages = new ArrayList<Message2>();
	List<Message2> cachedMessages = new ArrayList<Message2>();
	  /**
	   * Record ids sent as the JSON ids array by a type-2 PullMessageRequestTask, which reads this
	   * list on its worker thread.
	   */
	  public List<String> selectedIds=new ArrayList<String>();
	  public List<String> pendingIds=new ArrayList<String>();
	/**
	 * Points at the fragment whose view was created most recently; null until the first
	 * onCreateView.
	 */
	public static BedFriendUserPushMessageFragment instance=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.activity_bed_friend_info_pull_message, container,
				false);

		instance=this;
		listView = (ListView) rootView
				.findViewById(R.id.pull_message_list_view);
		emptyHintView = (ImageView) rootView.findViewById(R.id.no_push_toast);
		// Must follow the two findViewById calls, because refreshList writes to both listView and
		// emptyHintView.
		refreshList();
		return rootView;
	}

	/**
	 * Receives every PullMessageRequestTask result: what is the request type and obj is the
	 * response string, or null when nothing was received.
	 */
	private Handler handler = new PushNoticeHandler(this);

	/**
	 * Starts a pull only when some network is available; otherwise the list keeps what refreshList
	 * last loaded. Each call starts a new thread, so quick repeated resumes can run several pulls
	 * at the same time.
	 */
	public void pullMessagesIfNeeded() {
		if (NetworkType.getNetworkType(this.getActivity()) != NetworkType.NETWORK_NONE) {
			new Thread(new PullMessageRequestTask(1)).start();
		}
	}

	public final void refreshList() {
		// Clearing before reassigning also empties the list the current adapter still holds, until
		// setAdapter below installs the new one.
		messages.clear();
		messages = ((AlarmDataSource) ProviderFactory
				.getProvider(ProviderFactory.TYPE_RING)).queryAlarms(
				getActivity(), null, null, null);
		// The empty-state image is shown exactly when the query returned no rows.
		if (messages.size() > 0) {
			emptyHintView.setVisibility(View.GONE);
		} else {
			emptyHintView.setVisibility(View.VISIBLE);
		}
		// A new adapter is built each time because messages now refers to a different list object
		// from the one the old adapter wraps.
		adapter = new PullMessageAdapter(messages,
				R.layout.pull_message_list_item);
		listView.setAdapter(adapter);
	}

	/**
	 * Background request: type 1 pulls alarm notices for the current user, and type 2 changes the
	 * pull state of selectedIds. Any other type sends nothing and posts a null result.
	 */
	class PullMessageRequestTask implements Runnable {
		private int requestType;
		/**
		 * Stays null when offline, when the request throws (the exception is swallowed), or for an
		 * unknown type.
		 */
		private String result;

		public PullMessageRequestTask(int requestType) {
			this.requestType = requestType;
		}

		@Override
		public void run() {

			// 主动拉推送内容
			if (requestType == 1) {
				// Network is checked again on the worker thread, as it may have changed since the
				// task was created.
				if (NetworkType.NETWORK_NONE != NetworkType
						.getNetworkType(getActivity())) {
					try {
						Map<String, String> userInfoMap = UserInfoUtil
								.loadUserInfo(getActivity());
						// A missing USERID becomes an empty fmnumber, so the request body still
						// carries the field.
						String fmnumber = userInfoMap.get("USERID") != null ? userInfoMap
								.get("USERID") : "";

						String data = "{\"parameter\":{\"fmnumber\":\""
								+ fmnumber + "\",\"openid\":\""
								+ AppConfig.openId
								+ "\",\"protocol_version\":\"9\"},\"interfaceName\":\"PullAlarmNotice\"}";
						result = HttpUtil.httpPostForm(ServerUrls.apiUrl, data);
						// Logged only after the post returns; if httpPostForm throws, the catch
						// skips this line.
						DebugLog.log(null, "主动拉的参数体：" + data,
								BedFriendReceivedVoiceMessageFragment.class);
					} catch (Exception e) {
					}
				}
			}
			//主动修改推送状态
			else if(requestType==2){
				if (NetworkType.NETWORK_NONE != NetworkType
						.getNetworkType(getActivity())) {
					try {
						StringBuilder sb=new StringBuilder();
						// Joins the ids as quoted JSON strings with a comma after every id but the
						// last. For ids a and b, i=0 appends "a", and i=1 appends "b" without a
						// comma, giving "a","b". An empty list gives an empty ids array.
						for(int i=0;i<selectedIds.size();i++){
							sb.append("\"");
							sb.append(selectedIds.get(i));
							if(i<selectedIds.size()-1)
								sb.append("\",");
							else
								sb.append("\"");
						}
						String data = "{\"parameter\":{\"ids\":[" + sb.toString() + "]},\"interfaceName\":\"ChangeNoticePullState\"}";
						result = HttpUtil.httpPostForm(ServerUrls.apiUrl, data);
					} catch (Exception e) {
					}
				}
			}

			// Posted even when result is null, so the handler runs once per task whatever
			// happened.
			handler.obtainMessage(requestType, result).sendToTarget();
		}
	}

	/**
	 * Builds one row per Message2; items is the same list object as the fragment's messages field
	 * at construction, not a copy.
	 */
	class PullMessageAdapter extends BaseAdapter {
		BedFriendUserPushMessageFragment fragment = BedFriendUserPushMessageFragment.this;

		List<Message2> items;
		private int layoutResId;

		public PullMessageAdapter(List<Message2> items, int layoutResId) {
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
			// Every row reports id 0; rows are told apart only by position.
			return 0;
		}

		/**
		 * Adding 0.5 before truncating rounds to the nearest pixel: 60 dp at density 2.0 gives
		 * 120.5, so 120; at density 1.5 it gives 90.5, so 90.
		 */
		public int dpToPx(Context context, float dp) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dp * scale + 0.5f);
		}

		// Draws the avatar clipped to a rounded rectangle of the given size in dp.
		private Bitmap createRoundAvatar(int width, int height, Bitmap avatar,
				float conner) {
			// Width and height arrive in dp and are converted here, while the corner radius is
			// used as pixels: 60x58 dp at density 3.0 becomes a 180x174 bitmap with a 20 px
			// corner.
			width = dpToPx(getActivity(), width);
			height = dpToPx(getActivity(), height);
			Drawable avatarDrawable = new BitmapDrawable(getResources(), avatar);
			Bitmap canvasBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas avatarCanvas = new Canvas(canvasBitmap);
			int left = 0, top = 0, right = width, bottom = height, offest = 0;

			RectF rectF = new RectF(new Rect(left + offest, top + offest, right
					- offest, bottom - offest));

			final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xFFFFFFFF);

			// Paints an opaque white rounded rectangle that serves as the mask for the avatar.
			avatarCanvas.drawRoundRect(rectF, conner, conner, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			// The avatar is stretched over the whole bitmap, so its aspect ratio is not kept.
			avatarDrawable.setBounds(left, top, right, bottom);
			// On restore the layer is drawn back through the SRC_IN paint, so only avatar pixels
			// inside the white rounded rectangle remain; the draw must come between saveLayer and
			// restore.
			avatarCanvas.saveLayer(rectF, paint,
					Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
							| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
							| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
							| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			avatarDrawable.draw(avatarCanvas);
			avatarCanvas.restore();
			return canvasBitmap;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PullMessageViewHolder holder;
			// Child views are looked up once per inflated row and kept in the holder; recycled
			// rows return it from their tag.
			if (convertView == null) {
				holder = new PullMessageViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(
						layoutResId, parent, false);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.voice_message_list_item_avatar);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.pull_message_list_item_show_name);
				holder.noButton = (Button) convertView
						.findViewById(R.id.pull_input_no_bt);
				holder.yesButton = (Button) convertView
						.findViewById(R.id.pull_input_yes_bt);
				holder.toastView = (TextView) convertView
						.findViewById(R.id.pull_input_toast_tv);
				holder.buttonLayout = (LinearLayout) convertView
						.findViewById(R.id.button_show_ly);
				holder.textLayout = (LinearLayout) convertView
						.findViewById(R.id.text_show_ly);
				holder.weekView = (TextView) convertView
						.findViewById(R.id.pull_message_list_item_show_week);
				convertView.setTag(holder);
			} else {
				holder = (PullMessageViewHolder) convertView.getTag();
			}
			Message2 m = items.get(position);

			String[] senderInfo=null;
			BuddyDao buddydao = new BuddyDao();
			// Sender "0" skips the database: it gets an empty avatar key and a fixed display name.
			// Any other sender must be numeric, or Integer.valueOf throws NumberFormatException.
			if(m.getSender().equals("0")){
				senderInfo=new String[2];
				senderInfo[0]="";
				senderInfo[1]="微信好友";
			}
			else
			{
				// Sendee type 1 reads the non-pending buddy info and any other type the pending
				// one. Index 0 is used as the avatar key and index 1 as the name.
				if(m.getSendeeType()==1)
					senderInfo= buddydao.getNonPendingInfo(getActivity(),
							Integer.valueOf(m.getSender() + ""));
				else
					senderInfo=buddydao.getPendingInfo(getActivity(),	Integer.valueOf(m.getSender() + ""));
			}
			String resultName=senderInfo[1];
			holder.nameView
					.setText(Html.fromHtml(buildNameHtml(resultName, m)));
			String imagePath = BuddyAvatarCache.getInstance(getActivity())
					.getAvatarPath(getActivity(), senderInfo[0]);
			// An empty cache path falls back to the bundled head_icon. Both branches round the
			// image to 60x58 dp with radius 20.
			if (imagePath.equals("")) {
				Bitmap avatar = BitmapFactory.decodeResource(
						getResources(), R.drawable.head_icon);
				Bitmap roundAvatar = createRoundAvatar(60, 58, avatar, 20);
				holder.avatar.setImageBitmap(roundAvatar);
			} else {
				Bitmap bm = BitmapFactory.decodeFile(imagePath);
				Bitmap roundAvatar = createRoundAvatar(60, 58, bm, 20);
				holder.avatar.setImageBitmap(roundAvatar);
			}
			holder.weekView.setText(formatRepeatAndTime(m));
			// Result 0 or 3 shows the buttons, while 1, 2 and 100 show the text line instead. Any
			// other value leaves both layouts as a recycled row last set them.
			if (m.getProcessResult() == 0 || m.getProcessResult() == 3) {
				holder.buttonLayout.setVisibility(View.VISIBLE);
				holder.textLayout.setVisibility(View.GONE);
			} else if (m.getProcessResult() == 1 || m.getProcessResult() == 2 || m.getProcessResult() == 100) {
				holder.buttonLayout.setVisibility(View.GONE);
				holder.textLayout.setVisibility(View.VISIBLE);
				// 1 and 2 wrap the yes or no string in the highlighted HTML sentence, while 100
				// shows the no string plainly.
				if (m.getProcessResult() == 1) {
					holder.toastView
							.setText(Html.fromHtml(buildButtonHtml(
									getResources()
											.getString(
													R.string.pull_message_yes_text),
									m)));
				} else if (m.getProcessResult() == 2) {
					holder.toastView.setText(Html.fromHtml(buildButtonHtml(
							getResources().getString(
									R.string.pull_message_no_text), m)));
				} else {
					holder.toastView.setText(getResources().getString(
							R.string.pull_message_no_text));
				}

			}
			// Listeners are rebound on every call because a recycled row may now show a different
			// message and position.
			holder.noButton.setOnClickListener(new PushStatusTwoClickListener(
					this, m, position));
			holder.yesButton.setOnClickListener(new PushStatusOneClickListener(
					this, m, position));
			convertView
					.setOnLongClickListener(new DeletePushMessageLongClickListener(
							this, m, position));
			return convertView;
		}
	}

	private static class PullMessageViewHolder {
		ImageView avatar;
		TextView nameView;
		Button noButton;
		Button yesButton;
		TextView toastView;
		LinearLayout buttonLayout;
		LinearLayout textLayout;
		TextView weekView;
	}

	/**
	 * Only service type 1 gets a name line; other types return an empty string. Sendee type 1 uses
	 * the personal prefix and any other type the group prefix, with the name coloured #FF8172
	 * between prefix and suffix.
	 */
	private String buildNameHtml(String name, Message2 m) {
		String result = "";
		if (m.getServiceType() == 1) {
			if (m.getSendeeType() == 1) {
				result = getResources().getString(
						R.string.pull_message_before_name_text)
						+ "<font color='#FF8172'>" + name + "</font >"
						+ getResources().getString(
								R.string.pull_message_after_name_text);
			} else {
				result = getResources().getString(
						R.string.pull_message_before_name_group_text)
						+ "<font color='#FF8172'>" + name + "</font >"
						+ getResources().getString(
								R.string.pull_message_after_name_text);
			}
		}
		return result;
	}

	/**
	 * For service type 1, reads repeat_cycle and time from the message's JSON main data and joins
	 * them with two spaces; other service types give an empty string. A repeat_cycle of -1 leaves
	 * only the two spaces and the time.
	 */
	public String formatRepeatAndTime(Message2 m) {
		String result = "";
		if (m.getServiceType() == 1) {
			JsonParser parser = new JsonParser();
			Map<String, String> map = new HashMap<String, String>();
			Map<String, String> times = parser.parseJsonToStringMap(
					m.getMainData(), map);
			String repeat = times.get("repeat_cycle");
			if (repeat.equals("-1")) {
				repeat = "";
			} else {
				// Digit 1 maps to Sunday and 2 to 7 map to Monday to Saturday. For example,
				// "2,3,4,5,6" becomes the Monday-to-Friday list and is replaced by the workday
				// label. "7,1" becomes Saturday then Sunday, is reordered to Sunday then Saturday,
				// and is replaced by the weekend label.
				repeat = "每周"
						+ moveSundayToFront(repeat.replace(",", " ")
								.replace("2", "一").replace("3", "二")
								.replace("4", "三").replace("5", "四")
								.replace("6", "五").replace("7", "六")
								.replace("1", "日"));
				if (repeat.equals("每周日 一 二 三 四 五 六")
						|| repeat.equals("每周一 二 三 四 五 六 日")) {
					repeat = "每天";
				} else if (repeat.equals("每周一 二 三 四 五")) {
					repeat = "工作日";
				} else if (repeat.equals("每周日 六")
						|| repeat.equals("每周六 日")) {
					repeat = "周末";
				}
			}
			String time = times.get("time");
			result = repeat + "  " + time;
		}
		return result;
	}
	/**
	 * Moves a trailing 日 to the front and drops the space before it, so "一 二 日" becomes "日 一 二". A
	 * lone 日, or one that is not last, is returned unchanged.
	 */
	public String moveSundayToFront(String weekDay){
		if(weekDay.indexOf("日")!=-1&&weekDay.indexOf("日")==weekDay.length()-1)
		{
			if(weekDay.length()>1)
			{
				String sunDay=weekDay.substring(weekDay.length()-1,weekDay.length());
				String other=weekDay.substring(0,weekDay.length()-2);
				return sunDay+" "+other;
			}
			else
				return weekDay;
		}
		else
			return weekDay;
	}
	/**
	 * Wraps the given text in #FF8172 between two fixed string resources; the message argument
	 * does not affect the result.
	 */
	private String buildButtonHtml(String input, Message2 m) {
		String result = "";
		result = getResources().getString(
				R.string.pull_message_before_button_after_text)
				+ "<font color='#FF8172'>"
				+ input
				+ "</font >"
				+ getResources().getString(
						R.string.pull_message_before_button_after_1_text);
		return result;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pulls on every resume, not only the first time the fragment is shown.
		pullMessagesIfNeeded();
	}

	@Override
	public void onResult(Map<String, String> result) {

	}

	@Override
	public void onClick(View arg0) {

	}

}
