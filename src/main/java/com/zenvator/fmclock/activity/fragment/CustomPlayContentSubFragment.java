/*
 * Shows a panel listing the children of a menu tree node, where each row can be played or paused,
 * selected, shared, queued for download with visible progress, and the panel also lists user
 * comments. onCreate reads the arguments and starts LoadMenuTask to fill menu in the background.
 * onCreateView binds the views, resets the toolbar and comments through refreshList, and registers
 * a receiver for download broadcasts; onDestroyView unregisters it. Once the menu loads,
 * ChildItemAdapter draws every row from flags on its TreeNode and from the shared playingId,
 * lastSelectedId and static selectedContentId. onClick changes those flags and ids, redraws, sends
 * intents to PlayerService2 or the download service, and on close hands the selection to
 * PlayContentActivity53.
 */
package com.zenvator.fmclock.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.ContentCommentActivity;
import com.zenvator.fmclock.activity.PlayContentActivity53;
import com.zenvator.fmclock.activity.selectchild.PlayContentChildLocActivity;
import com.zenvator.fmclock.activity.selectchild.PlayContentChildStudentActivity;
import com.zenvator.fmclock.common_data_process.session.CommentAdapter;
import com.zenvator.fmclock.common_data_process.session.CommentCache;
import com.zenvator.fmclock.common_data_process.share.ShareHelper;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.db.content_comment.CommentItem;
import com.zenvator.fmclock.download.SimpleDownloader;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.region.City;
import com.zenvator.fmclock.service.MemberTypeCache;
import com.zenvator.fmclock.tree.GroupNode;
import com.zenvator.fmclock.tree.TreeNode;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.DailyPromptPrefs;
import com.zenvator.fmclock.util.StorageUtil;
import com.zenvator.fmclock.util.FullHeightListView;
import com.zenvator.fmclock.widget.LoadingDialog;
import com.zenvator.fmclock.widget.view.ContentTitleHScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * 内容面板第二级节点面板
 * 
 */
public class CustomPlayContentSubFragment extends PointEnterFragmentChild
		implements View.OnClickListener {

	/**
	 * Shows the children of menu; it gets an adapter only after a non-empty menu has loaded.
	 */
	private ListView listView;

	private LinearLayout titleContainer;
	private TextView titleView;
	private ContentTitleHScrollView titleScroll;
	private TextView backButton;

	private LinearLayout optArea;
	private RelativeLayout optOkArea;
	private LinearLayout addPlayListButton;
	private LinearLayout cacheOptButton;
	private LinearLayout editOpt;
	private LinearLayout addPlayListArea;
	private LinearLayout shareOptArea;
	private LinearLayout favoriteOptArea;
	private LinearLayout indicatorArea;
	private TextView indicatorText;
	private RelativeLayout editOptArea;
	private RelativeLayout cacheOptArea;
	private TextView optOkButton;
	private Button writeCommentButton;
	View cacheHintView;

	/**
	 * Stays null until onMenuLoaded finds a non-empty menu, so the handlers that redraw rows check
	 * it first.
	 */
	ChildItemAdapter childAdapter;

	private LoadingDialog loadingDialog;
	// 选中标记
	public static String selectedContentId;

	private ScrollView scrollView;
	private FullHeightListView commentList;
	private TextView commentTitle;
	private CommentAdapter commentAdapter;
	/**
	 * Static handle set in onCreate; getView goes through it to reach the activity when it pauses
	 * playback.
	 */
	public static CustomPlayContentSubFragment instance;
	/**
	 * Preferences file named by AppConfig.configPathKey, opened in private mode (mode 0); it holds
	 * the FLAG_HINT_NET counter.
	 */
	SharedPreferences prefs;

	private ImageView shareIcon;

	/**
	 * Node whose children become the rows; LoadMenuTask replaces it on a background thread, and
	 * the back and group-title clicks replace it to move through the tree.
	 */
	private TreeNode menu;
	/**
	 * Every call in this class passes currentLevel back into refreshList with force true, so the
	 * value never changes and each refresh runs in full.
	 */
	private int currentLevel;
	/**
	 * 0 is normal mode; 1 is set by the cache button and makes taps on a row's name do nothing;
	 * toggleEditMode also handles 2 by flipping each row's dirty flag.
	 */
	private int editMode;

	/**
	 * Name of the row last selected by tapping its name; getView clears locked on every other row,
	 * so at most one row stays locked.
	 */
	private String lastSelectedId;
	/**
	 * Name of the row currently playing, or empty or null when nothing plays; getView clears
	 * hidden on every other row.
	 */
	String playingId;

	private View rootView;

	public final String refreshKey = "need_fresh";

	private boolean loaded = false;

	@Override
	protected int getLayoutId() {
		return R.layout.custom_menu;
	}

	@Override
	protected Bundle getResultExtras() {
		// Always returns a Bundle, which is empty when nothing is selected and otherwise holds the
		// static selectedContentId under EXTRA_SELECTED_ID.
		Bundle result = new Bundle();
		if (null != selectedContentId) {
			result.putString("EXTRA_SELECTED_ID", selectedContentId);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = this.getArguments();

		// getArguments is used without a null check, so the panel must be created with arguments;
		// show() does not supply EXTRA_CONTENT_MENU, so menu starts null on that path and
		// LoadMenuTask fills it in.
		selectedContentId = args.getString("EXTRA_SELECTED_ID");
		this.menu = (TreeNode) args.getSerializable("EXTRA_CONTENT_MENU");
		instance = this;
		prefs = this.getActivity().getSharedPreferences(AppConfig.configPathKey,0);
		// onMenuLoaded later reads rootView and listView, so it depends on onCreateView having
		// bound them before the task posts its result.
		new LoadMenuTask(this.getActivity()).execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case 7782:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Request code 7782 is the one the write-comment button uses; on RESULT_OK the
				// existing comments list, which commentAdapter was built over, is refilled in
				// place from CommentCache before the adapter is notified.
				comments.clear();
				List<CommentItem> ccomments = CommentCache.getInstance()
						.getComments(getActivity(), true);

				for (int i = 0; i < ccomments.size(); i++) {
					comments.add(ccomments.get(i));
				}

				commentAdapter.notifyDataSetChanged();
				// The title is only shown when there are comments; INVISIBLE keeps its space in
				// the layout.
				if (comments.size() > 0) {
					commentTitle.setVisibility(View.VISIBLE);
				} else {
					commentTitle.setVisibility(View.INVISIBLE);
				}
				break;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		// initViews must run first, because refreshList inside setupCacheHint touches the option
		// areas and comment views it binds.
		initViews();
		setupCacheHint();
		// Receives progress, success and fail broadcasts for downloads while the view exists;
		// onDestroyView unregisters it from the same activity.
		registerDownloadReceiver();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		unregisterDownloadReceiver();
		super.onDestroyView();
	}

	private void registerDownloadReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenvator.fmclock.action.DOWNLOAD_PROGRESS");
		filter.addAction("com.zenvator.fmclock.action.DOWNLOAD_SUCCESS");
		filter.addAction("com.zenvator.fmclock.action.DOWNLOAD_FAIL");
		getActivity().registerReceiver(downloadReceiver, filter);
	}

	private void unregisterDownloadReceiver() {
		getActivity().unregisterReceiver(downloadReceiver);
	}

	/**
	 * 更新预下载列表进度条
	 * 
	 * @param id
	 *            下载项的 id
	 * @param percent
	 *            下载进度，小于 0 时按 0 显示
	 */
	void updateProgress(String id, int percent) {
		// Finds the row by a linear search of menu's children, comparing the name. If no child
		// matches, nothing changes.
		int total = menu.getChildCount();
		TreeNode node = null;
		int pos = -1;
		for (int i = 0; i < total; i++) {
			node = menu.getChild(i);
			if (TextUtils.equals(id, node.getName())) {
				pos = i;
				break;
			}
		}
		if (pos != -1) {
			// A negative percent is stored as 0, so for example -1 becomes a level of 0.
			if (percent < 0) {
				node.level = 0;
			} else {
				node.level = percent;
			}
			// The disk check overrides the reported percent: a fully cached node is set to 100 and
			// disabled, and any other node is enabled.
			if (getCacheState(getActivity(), node) == CacheState.COMPLETE) {
				node.level = 100;
				node.enabled = false;
			} else {
				node.enabled = true;
			}
			// Redraws are throttled: the node's level is always stored, but the list is only
			// redrawn if more than 3000 ms have passed since the last redraw, or at 0% or at 90%
			// and above. For example, 45% arriving one second after a redraw is stored but only
			// shown on the next redraw.
			if (System.currentTimeMillis() - lastUpdateTime > 3000
					|| percent >= 90 || percent == 0) {
				lastUpdateTime = System.currentTimeMillis();
				childAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Looks up every view once, wires the clickable ones to onClick, and greys the share icon
	 * because nothing is selected yet.
	 */
	private void initViews() {
		titleView = (TextView) rootView.findViewById(R.id.child_title_top_tv);
		cacheHintView = rootView
				.findViewById(R.id.custom_play_list_cache_hint);
		titleScroll = (ContentTitleHScrollView) rootView
				.findViewById(R.id.sub_content_h_scroll);
		titleContainer = (LinearLayout) rootView
				.findViewById(R.id.sub_content_h_scroll_container);
		listView = (ListView) rootView
				.findViewById(R.id.sub_content_body_list_view);
		commentList = (FullHeightListView) rootView
				.findViewById(R.id.sub_content_body_comment_list_view1);
		addPlayListButton = (LinearLayout) rootView
				.findViewById(R.id.sub_content_add_play_list);
		cacheOptArea = (RelativeLayout) rootView
				.findViewById(R.id.sub_content_add_cache_opt_area);
		cacheOptButton = (LinearLayout) rootView
				.findViewById(R.id.sub_content_add_cache_opt);
		cacheOptButton.setOnClickListener(this);
		backButton = (TextView) rootView.findViewById(R.id.sub_content_back);
		backButton.setOnClickListener(this);
		indicatorArea = (LinearLayout) rootView
				.findViewById(R.id.sub_content_multiple_leved_indicator_area);
		indicatorText = (TextView) rootView
				.findViewById(R.id.sub_content_multiple_leved_indicator);
		addPlayListArea = (LinearLayout) rootView
				.findViewById(R.id.sub_content_add_play_list_area);
		editOptArea = (RelativeLayout) rootView
				.findViewById(R.id.sub_content_edit_opt_area);
		editOpt = (LinearLayout) rootView.findViewById(R.id.sub_content_edit_opt);
		editOpt.setOnClickListener(this);
		shareOptArea = (LinearLayout) rootView
				.findViewById(R.id.sub_content_add_share_opt_area);
		shareOptArea.setOnClickListener(this);
		favoriteOptArea = (LinearLayout) rootView
				.findViewById(R.id.sub_content_add_favorite_opt_area);

		// 评论
		scrollView = (ScrollView) rootView
				.findViewById(R.id.sub_content_body_scroll_view);
		scrollView.smoothScrollTo(0, 0);
		writeCommentButton = (Button) rootView
				.findViewById(R.id.sub_content_write_comment1);
		writeCommentButton.setOnClickListener(this);

		commentTitle = (TextView) rootView
				.findViewById(R.id.sub_ccontent_user_comment_title);

		shareIcon = (ImageView) rootView
				.findViewById(R.id.sub_content_share_opt_iv);

		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		int w = dm.widthPixels;

		// Integer division runs first: a widthPixels of 1080 gives 1080/10*8 = 864, and so does
		// 1085.
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				w / 10 * 8, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView tv = new TextView(getActivity());
		tv.setLayoutParams(lParams);
		ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
		m.leftMargin = 0;
		tv.setLayoutParams(m);
		tv.setPadding(0, 0, 0, 0);
		tv.setTextSize(16);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.custom_title));
		tv.setTextColor(getResources().getColor(R.color.text_pink));
		optArea = (LinearLayout) rootView.findViewById(R.id.c_sub_content_opt_area);
		optOkArea = (RelativeLayout) rootView
				.findViewById(R.id.c_sub_content_opt_ok_area);
		optOkButton = (TextView) rootView
				.findViewById(R.id.c_sub_content_opt_ok);
		optOkButton.setOnClickListener(this);

		titleView.setText(R.string.custom_title);
		updateShareIcon();

	}

	private void setupCacheHint() {

		// Resets the toolbar and comments first. The fading hint is only shown when menu already
		// has children, and it is then subject to the counter below.
		refreshList(currentLevel, true);

		if (menu != null) {
			if (menu.getChildCount() > 0) {
				cacheHintView.setVisibility(View.VISIBLE);
				Animation a = AnimationUtils
						.loadAnimation(getActivity(),
								R.anim.cache_hint_disappear_anim);
				cacheHintView.startAnimation(a);
				a.setAnimationListener(new CacheHintAnimationListener(this));
			} else {
				cacheHintView.setVisibility(View.GONE);
			}
		} else {
			cacheHintView.setVisibility(View.GONE);
		}
		// FLAG_HINT_NET counts calls: stored values 0 to 3 let the hint through and are raised by
		// one, so at 4 the hint is always hidden and writing stops. The counter also rises on
		// calls where the hint was hidden because the menu was empty.
		if (prefs.getInt("FLAG_HINT_NET", 0) > 3) {
			cacheHintView.setVisibility(View.GONE);
		} else {
			prefs.edit()
					.putInt("FLAG_HINT_NET",
							prefs.getInt("FLAG_HINT_NET", 0) + 1).commit();
		}

	}

	/**
	 * With force true it always runs. It shows only the cache and share actions, fetches comments
	 * from CommentCache, and builds a new CommentAdapter over them, so the comments list is
	 * replaced by a new one each time.
	 */
	private void refreshList(int level, boolean force) {
		if (currentLevel != level || force) {
			currentLevel = level;
			addPlayListArea.setVisibility(View.GONE);
			editOptArea.setVisibility(View.GONE);
			cacheOptArea.setVisibility(View.VISIBLE);
			favoriteOptArea.setVisibility(View.GONE);
			shareOptArea.setVisibility(View.VISIBLE);

			comments = CommentCache.getInstance().getComments(
					getActivity(), false);

			commentAdapter = new CommentAdapter(getActivity(), comments,
					commentTitle);
			commentList.setAdapter(commentAdapter);

			if (comments.size() > 0) {
				commentTitle.setVisibility(TextView.VISIBLE);
			} else {
				commentTitle.setVisibility(TextView.INVISIBLE);
			}

		}
	}

	/**
	 * Reads menu directly in getCount and getItem, so after menu is replaced a notify shows the
	 * new node's children.
	 */
	class ChildItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return menu.getChildCount();
		}

		@Override
		public Object getItem(int position) {
			return menu.getChild(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}



		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through ViewHolder, and every visual property is set again below
			// so that a reused view carries no state from its previous row.
			final TreeNode tempItem = menu.getChild(position);

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.sub_content_child_item, null);
				holder.leftImage = (ImageView) convertView
						.findViewById(R.id.left_image_iv);
				holder.playOrStopIcon = (ImageView) convertView
						.findViewById(R.id.sub_content_item_play_or_stop);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.sub_content_item_name);
				holder.optIcon = (ImageView) convertView
						.findViewById(R.id.sub_content_item_opt);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.sub_caching_progress);
				holder.cachedLabel = (TextView) convertView
						.findViewById(R.id.sub_content_already_cached);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Keeps state for one row only: hidden (playing) stays just on the playingId row,
			// locked just on the lastSelectedId row, and selected is worked out again from the
			// static selectedContentId.
			if (!tempItem.name.equals(playingId)) {
				tempItem.hidden = false;
			}
			if (!tempItem.name.equals(lastSelectedId)) {
				tempItem.locked = false;
			}

			if (tempItem.name.equals(selectedContentId)) {
				tempItem.selected = true;
			} else {
				tempItem.selected = false;
			}

			holder.nameView.getPaint().setFakeBoldText(true);
			holder.nameView.setText(tempItem.code);

			// 设置播放图标状态
			if (tempItem.hidden) {
				// The playing row shows the pause icon.
				holder.playOrStopIcon.setVisibility(View.VISIBLE);
				holder.playOrStopIcon
						.setImageResource(R.drawable.select_item_pause_ico);
			} else if (tempItem.locked) {
				// Each time a locked row is drawn, playingId is cleared, and a pause intent goes
				// to PlayerService2 unless SleepFragment.playRequested is set, so selecting a row
				// by name stops playback from this list.
				playingId = "";// 不播放音频
				holder.playOrStopIcon.setVisibility(View.GONE);
				holder.playOrStopIcon.setVisibility(View.VISIBLE);
				holder.playOrStopIcon
						.setImageResource(R.drawable.select_item_play_ico);

				if (!SleepFragment.playRequested) {
					Intent playerIntent2 = new Intent(PlayerService2.ACTION_PAUSE);
					playerIntent2.setPackage("com.zenvator.fmclock");
					CustomPlayContentSubFragment.instance.getActivity().startService(
							playerIntent2);
				}

			} else {
				holder.playOrStopIcon
						.setImageResource(R.drawable.select_item_play_ico);
				holder.playOrStopIcon.setVisibility(View.INVISIBLE);
			}

			// The cache state is checked against disk on every draw; resolveUrlList keeps the
			// index parse in urlCache, but each file's existence is checked again.
			CacheState state = getCacheState(getActivity(), tempItem);
			// A fully cached row is marked checked and made not visible and disabled, so
			// toggleEditMode will not queue it for download again.
			tempItem.checked = state == CacheState.COMPLETE ? true : false;
			if (tempItem.checked) {// 已缓存
				tempItem.visible = false;
				tempItem.enabled = false;
				holder.cachedLabel.setVisibility(View.VISIBLE);
			} else {
				holder.cachedLabel.setVisibility(View.GONE);
			}

			// The progress bar shows 0 for a disabled row that is complete or has a negative
			// level, and otherwise shows level; for example, an enabled row at level 37 shows 37.
			if ((!tempItem.enabled
					&& (state == CacheState.COMPLETE || tempItem.level < 0))) {
				holder.progressBar.setProgress(0);
			} else {
				holder.progressBar.setProgress(tempItem.level);
			}
			// switch_tag 0 makes an opt-icon tap act on the icon itself; only unselected rows
			// outside edit mode get 1, which makes onClick treat the tap as a tap on the name.
			holder.optIcon.setTag(R.id.switch_tag, 0);
			// expanded means cache-edit mode: a cached row gets a blank white icon, and an
			// uncached row shows one of two down icons depending on whether visible (queued) is
			// set.
			if (tempItem.expanded) {
				holder.optIcon.setVisibility(View.VISIBLE);
				if (tempItem.checked) {
					holder.optIcon.setImageResource(R.color.white);
				} else {
					if (tempItem.visible) {
						holder.optIcon
								.setImageResource(R.drawable.new_content_select_icon_down6);
					} else {
						holder.optIcon
								.setImageResource(R.drawable.new_content_select_icon_down4);
					}
				}
			} else {
				// dirty rows show the rename icon, which is toggled by editMode 2.
				if (tempItem.dirty) {
					holder.optIcon
							.setImageResource(R.drawable.new_content_select_changname);
				} else {

					// A locked row is drawn as selected and, as a side effect, writes the static
					// selectedContentId and PlayContentActivity53's playingSubject and
					// playingTitle, so the handed-off selection follows the last locked or
					// selected row drawn.
					if (tempItem.locked) {
						holder.optIcon
								.setImageResource(R.drawable.select_true_ico);
						holder.leftImage.setVisibility(View.VISIBLE);
						convertView
								.setBackgroundResource(R.color.list_item_color);

						 holder.optIcon
								 .setImageResource(R.drawable.select_true_ico);
						 holder.leftImage.setVisibility(View.VISIBLE);
						selectedContentId = tempItem.name;
						PlayContentActivity53.playingSubject = tempItem.code;
						PlayContentActivity53.playingTitle = "M";
					} else {
						if (tempItem.selected) {
							holder.optIcon
									.setImageResource(R.drawable.select_true_ico);
							holder.leftImage.setVisibility(View.VISIBLE);
							convertView
									.setBackgroundResource(R.color.list_item_color);
							selectedContentId = tempItem.name;
							PlayContentActivity53.playingSubject = tempItem.code;
							PlayContentActivity53.playingTitle = "M";
						} else {
							holder.optIcon.setImageResource(R.color.white);
							holder.leftImage.setVisibility(View.GONE);
							convertView.setBackgroundResource(R.color.white);
							holder.optIcon.setTag(R.id.switch_tag, 1);
						}
					}
				}
			}

			// The node travels on each clickable view under content_tag. play_tag is reset to
			// null, so after a redraw a play click is decided by playingId alone.
			holder.playOrStopIcon.setOnClickListener(CustomPlayContentSubFragment.this);
			holder.playOrStopIcon.setTag(R.id.play_tag, null);
			holder.playOrStopIcon.setTag(R.id.content_tag, tempItem);
			holder.optIcon.setOnClickListener(CustomPlayContentSubFragment.this);
			holder.optIcon.setTag(R.id.position_tag, position);
			holder.optIcon.setTag(R.id.content_tag, tempItem);
			holder.nameView.setOnClickListener(CustomPlayContentSubFragment.this);
			holder.nameView.setTag(R.id.content_tag, tempItem);
			holder.cachedLabel.setOnClickListener(CustomPlayContentSubFragment.this);
			holder.cachedLabel.setTag(R.id.content_tag, tempItem);
			return convertView;
		}
	}

	/**
	 * Holds one row's child views so that a recycled convertView skips the findViewById calls.
	 */
	private class ViewHolder {
		ImageView leftImage;
		ImageView playOrStopIcon;
		TextView nameView;
		ImageView optIcon;
		ProgressBar progressBar;
		TextView cachedLabel;
	}

	/**
	 * The one-argument constructor shows a loading dialog and, on completion, updates the UI. The
	 * two-argument form is silent: it has no dialog and skips all UI work.
	 */
	public class LoadMenuTask extends AsyncTask<Void, Void, Void> {

		private AlertDialog dialog;

		private Context context;

		private boolean silent = false;

		public LoadMenuTask(Context context) {
			this.context = context;
			View loadingView = LayoutInflater.from(context).inflate(
					R.layout.loading_view, null);
			TextView textView = (TextView) loadingView
					.findViewById(R.id.loadview_textview);
			textView.setText("正在获取菜单...");
			dialog = new AlertDialog.Builder(context).setView(loadingView)
					.create();
		}

		// 静默加载：不显示加载框，并清除已缓存的菜单
		public LoadMenuTask(Context context, Object token) {
			silent = true;
			this.context = context;
			// The silent form clears the shared cachedTypes before the background call to
			// getTypes.
			MemberTypeCache.cachedTypes = null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread and writes the menu field directly; the adapter only reads
			// it after onPostExecute installs a new adapter or after a later notify.
			menu = MemberTypeCache.getTypes(context);
			return null;
		}

		@Override
		protected void onPreExecute() {
			if (dialog != null) {
				dialog.show();
			}
		}

		@Override
		protected void onPostExecute(Void result) {

			onMenuLoaded(result);
		}

		protected void onMenuLoaded(Void result) {
			if (dialog != null) {
				dialog.cancel();
			}
			// Skips the UI when the fragment is detached or the load is silent; the dialog is
			// cancelled in either case.
			if (!silent && getActivity() != null) {
				refreshList(currentLevel, true);

				TextView noContentTip = (TextView) rootView
						.findViewById(R.id.custom_has_no_content_on_cloud_tip);
				// An empty or null menu shows the no-content tip and stores false under
				// custom_play_content. Otherwise the menu is stored as the shared cachedTypes,
				// true is stored, and the adapter is created, so childAdapter stays null when the
				// menu is empty.
				if (menu == null || menu.getChildCount() == 0) {
					noContentTip.setVisibility(View.VISIBLE);
					SharedPreferences sp = getActivity()
							.getSharedPreferences(
									"custom_play_content",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					edit.putBoolean("custom_play_content", false);
					edit.commit();
				} else {
					MemberTypeCache.cachedTypes = menu;
					noContentTip.setVisibility(View.GONE);
					if (instance != null && instance.getActivity() != null) {

						SharedPreferences sp = getActivity()
								.getSharedPreferences(
										"custom_play_content",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = sp.edit();
						edit.putBoolean("custom_play_content",
								true);
						edit.commit();
					}
					childAdapter = new ChildItemAdapter();
					listView.setAdapter(childAdapter);
				}
			}
		}
	}

	/**
	 * Takes a node name and title, asks the server for a playable URL, and then shares it. If any
	 * step throws, the result is null and nothing is shared.
	 */
	class FetchPlayUrlTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {

			String[] urls = null;

			HttpClient mHttpClient = new DefaultHttpClient();
			try {
				mHttpClient.getParams().setParameter(
						CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				City city = CommonUtils.getSelectedCity(getActivity());
				// replace removes every "M" in the id, so "M12" becomes "12". The selected city,
				// the openId and a fixed playtype are added as query parameters.
				String url = "http://media-host.example/member/tryplay.jsp?cid="
						+ params[0].replace("M", "") + "&cityid="
						+ city.cityId + "&provinceid=" + city.provinceId + "&openid="
						+ AppConfig.openId + "&playtype=0";
				HttpPost request = new HttpPost(url);
				HttpResponse response = mHttpClient.execute(request);
				HttpEntity entity = response.getEntity();

				// With no response entity, urls[0] stays null while urls[1] still holds the title,
				// so sharing goes ahead with a null URL. Otherwise only the first JSON object's
				// url field is used.
				urls = new String[2];
				if (entity != null) {
					String content = EntityUtils.toString(entity, "utf-8");
					JSONArray array = new JSONArray(content);
					urls[0] = array.getJSONObject(0).getString("url");
				}
				urls[1] = params[1];
			} catch (Exception e) {
				urls = null;
			} finally {
				// The connection manager is shut down whether or not the request succeeded.
				mHttpClient.getConnectionManager().shutdown();
			}
			return urls;
		}

		@Override
		protected void onPreExecute() {
			// A single LoadingDialog is created lazily and reused by later shares; onPlayUrlsReady
			// dismisses it.
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(getActivity(),
						getString(R.string.loading_wait_please));
			}
			loadingDialog.show();
		}

		@Override
		protected void onPostExecute(String[] result) {

			onPlayUrlsReady(result);
		}

		protected void onPlayUrlsReady(String[] result) {
			loadingDialog.dismiss();
			if (result != null) {
				shareToWeChat(result[0], result[1], null);
			}
		}

	}
	

	/**
	 * Takes every row out of cache-edit mode. A null menu or null childAdapter throws
	 * NullPointerException, which is caught and ignored, so calling this before the menu loads has
	 * no effect.
	 */
	public void clearSelection() {
		try {
			if (menu.getChildCount() > 0) {
				for (int i = 0; i < menu.getChildCount(); i++) {
					menu.getChild(i).expanded = false;
				}
				childAdapter.notifyDataSetChanged();
			}
		} catch (NullPointerException e) {
			;
		}
	}

	/**
	 * Refreshes the toolbar and comments of the current level.
	 */
	public void reloadList() {
		refreshList(currentLevel, true);
	}

	/**
	 * NONE means no index file was downloaded; NOT_COMPLETE means an index exists but at least one
	 * listed file is missing; COMPLETE means every listed file exists, which also holds for an
	 * empty index.
	 */
	private enum CacheState {
		NONE, NOT_COMPLETE, COMPLETE
	};

	private long lastUpdateTime = 0;

	/**
	 * Static, so parsed index lists are shared by every instance and kept for the process
	 * lifetime; nothing here removes an entry.
	 */
	private static HashMap<String, ArrayList<String>> urlCache = new HashMap<String, ArrayList<String>>();

	/**
	 * Returns the URLs listed in a downloaded index file. Results come from urlCache when present,
	 * and null comes back when the index is missing or unreadable; null is not cached, so the next
	 * call tries the disk again.
	 */
	private ArrayList<String> resolveUrlList(Context context, String contentId) {
		ArrayList<String> urls = null;

		if (urlCache.containsKey(contentId)) {
			urls = urlCache.get(contentId);
		} else {
			File indexFile = SimpleDownloader.getDownloadedFile(context,
					contentId);
			if (indexFile != null) {

				ArrayList<HashMap<String, String>> data = ContentInfo
						.readEntries(indexFile);
				if (data != null) {
					urls = new ArrayList<String>();
					for (HashMap<String, String> item : data) {
						urls.add(item.get("url"));
					}
					urlCache.put(contentId, urls);
				}
			}
		}
		return urls;
	}

	private CacheState getCacheState(Context context, TreeNode item) {
		CacheState state = CacheState.NONE;
		// The key is the node's path with user parameters appended, which is the same string
		// toggleDownload sends as EXTRA_URL.
		String contentId = item.getPath();
		contentId = ContentInfo.appendUserParams(context, contentId);

		ArrayList<String> urls = resolveUrlList(context, contentId);

		// Stops at the first missing file, so one absent URL is enough to make the state
		// NOT_COMPLETE.
		if (urls != null) {
			state = CacheState.COMPLETE;
			for (String url : urls) {
				if (null == SimpleDownloader.getDownloadedFile(context, url)) {
					state = CacheState.NOT_COMPLETE;
					break;
				}
			}
		}
		return state;
	}

	@Override
	public void onClick(View v) {
		Context context = v.getContext();
		switch (v.getId()) {
		// Going back reloads two other screens through their static instances. At the root
		// (getValue null) the panel closes; otherwise it moves to the parent, found by dropping
		// the last two characters of the name, for example "A1B2" becomes "A1".
		case R.id.play_list_level2_back:
			PlayContentChildLocActivity.instance.reloadContents();
			PlayContentChildStudentActivity.instance.reload();
			if (menu != null) {
				if (menu.getValue() == null) {
					// 菜单更目录
					clearSelection();
					closePanel();
				} else {
					if (menu != null) {
						String name = menu.getName();
						menu = MemberTypeCache.findChildType(
								name.substring(0, name.length() - 2),
								MemberTypeCache.getTypes(getActivity()));
						refreshList(currentLevel, true);
						clearSelection();
					}
				}

			} else {
				// 菜单更目录
				clearSelection();
				closePanel();
			}

			break;
		case R.id.play_list_level2_children_item_title:
			// Only a GroupNode is descended into; tapping any other node's title does nothing.
			TreeNode item = (TreeNode) v.getTag(R.id.content_tag);
			if (item != null && item instanceof GroupNode) {
				menu = item;
				refreshList(currentLevel, true);

			}
			break;

		case R.id.sub_content_back:// 返回按钮
			// dispatchResult runs before the selection is cleared, so the result built by
			// getResultExtras still carries selectedContentId.
			dispatchResult();
			clearSelection();
			PlayContentChildLocActivity.instance.reloadContents();
			PlayContentChildStudentActivity.instance.reload();
			closePanel();

			// Hands the final selection to PlayContentActivity53 through its static fields and
			// re-enables paging on its pager.
			PlayContentActivity53.finishOnExit = true;
			PlayContentActivity53.selectedId = selectedContentId;
			PlayContentActivity53.contentPager.setScrollEnabled(true);
			break;

		case R.id.sub_content_item_play_or_stop:
			// Playback is refused with a toast when storage is unknown or too small.
			if (StorageUtil.getStorageStatus(getActivity()) == StorageUtil.STATUS_UNKNOWN) {
				Toast.makeText(getActivity(), R.string.no_sd_card_warn, Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (StorageUtil.getStorageStatus(getActivity()) == StorageUtil.STATUS_SMALL) {
				Toast.makeText(getActivity(), R.string.no_sd_space_warn, Toast.LENGTH_SHORT)
						.show();
				return;
			}


			// 判断当前选中的项是否正在播放
			Boolean isPlaying = (Boolean)v.getTag(R.id.play_tag);
			// isPlaying has three states: null means start, true means pause, and false means
			// resume. A name equal to playingId forces true, so a row drawn as playing always
			// pauses.
			final TreeNode selectedNode = (TreeNode)v.getTag(R.id.content_tag);
			if (TextUtils.equals(selectedNode.name, playingId)) {
				isPlaying = true;
			}
			// Both values are written on every play click before the branch, including pause and
			// resume.
			SleepFragment.playRequested = false;
			((FMClock)getActivity().getApplicationContext()).pendingAlarmCount = 10;
			// Playback starts at once on Wi-Fi or when the daily prompt is not due; otherwise a
			// dialog offers continue, cancel, or don't ask again today.
			if (isPlaying == null) {
				// 当前选中项未播放

				if (CommonUtils.isWifiAvailable(context) || !DailyPromptPrefs.isPromptDue(getActivity(), DailyPromptPrefs.PREFS_COUNT_C)) {
					TreeNode tempItem = (TreeNode) v.getTag(R.id.content_tag);

					// hidden and playingId are both set before the redraw, because getView clears
					// hidden on any row whose name is not playingId.
					tempItem.hidden = true;
					playingId = tempItem.name;
					childAdapter.notifyDataSetChanged();

					v.setTag(R.id.play_tag, true);
					// Any player notification already shown is cancelled before the new playback
					// is initialised.
					if (PlayerService2.PlayerState.isNotificationShown) {
						Intent i = new Intent(
								PlayerService2.ACTION_NOTIFICATION_CANCEL);
						getActivity().startService(i);
					}
					PlayContentActivity53.playerIdle = false;

					// Starts playback under the DEFAULT owner, passing the row's name as
					// current_content_id.
					Intent intent = new Intent(PlayerService2.ACTION_INIT);
					intent.putExtra(
							PlayerService2.EXTRA_PLAY_OWNER,
							PlayerService2.PlayOwnerType.DEFAULT);
					intent.putExtra("current_content_id",
							playingId);
					getActivity().startService(intent);
				} else {
					new AlertDialog.Builder(v.getContext())
							.setTitle(R.string.download_no_wifi)
							.setPositiveButton(R.string.download_continue,
									new PlayConfirmListener(this, v))
							.setNegativeButton(R.string.download_cancel, null)
							.setNeutralButton(R.string.btn_do_not_ask_again_today,
												new PlayConfirmWithPermissionListener(this, v))
							.show();
				}
			} else if (isPlaying) {
				// 当前为选中项播放时
				selectedNode.hidden =false;
				// Clearing playingId as well as hidden keeps the next getView from drawing the row
				// as playing.
				playingId = "";
				childAdapter.notifyDataSetChanged();

				v.setTag(R.id.play_tag, false);

				Intent intent = new Intent(PlayerService2.ACTION_PAUSE);
				intent.setPackage("com.zenvator.fmclock");
				getActivity().startService(intent);

			} else {
				// 当前为暂停状态时
				((ImageView) v)
						.setImageResource(R.drawable.play_list_level2_children_item_popup_pause);
				// Only reached when play_tag is false, which the pause branch sets; the next
				// getView resets it to null.
				v.setTag(R.id.play_tag, true);

				// Continue
				Intent intent = new Intent(
						PlayerService2.ACTION_CONTINUE);
				intent.setPackage("com.zenvator.fmclock");
				getActivity().startService(intent);
			}


			break;
		case R.id.sub_content_item_opt:
			// In edit mode, tag 0 flips visible on an uncached row, which marks or unmarks it for
			// download; outside edit mode it only re-confirms a locked row as selected. There is
			// no break for tag 1, so control falls through to the name handling.
			int action = (Integer) v.getTag(R.id.switch_tag);
			if (action == 0) {
				TreeNode item2 = (TreeNode) v.getTag(R.id.content_tag);
				if (item2.expanded) {
					if (!item2.checked) {
						if (!item2.visible) {
							item2.visible = true;
						} else if (item2.visible) {
							item2.visible = false;
						}
					}
					childAdapter.notifyDataSetChanged();
				} else {
					if (item2.locked) {
						selectedContentId = item2.name;
						childAdapter.notifyDataSetChanged();
					}

				}
				break;
			}
			// 未选中的条目按点击名称处理
		case R.id.sub_content_item_name:
		case R.id.sub_content_already_cached:
			// 如果编辑模式激活，则屏蔽
			if (editMode == 1) {
				return;
			}

			TreeNode item2 = (TreeNode) v.getTag(R.id.content_tag);
			// Toggles the row's selection. Selecting also makes it the share target, and a second
			// tap clears both. Because getView clears locked on other names, selecting one row
			// deselects the previous one.
			if (!item2.locked) {
				item2.locked = true;
				lastSelectedId = item2.name;
				shareId = item2.name;
				shareTitle = item2.code;
			} else {
				item2.locked = false;
				lastSelectedId = "";
				shareId = null;
				shareTitle = null;
			}
			updateShareIcon();

			childAdapter.notifyDataSetChanged();
			break;

		case R.id.sub_content_write_comment1:
			Intent commentIntent = new Intent(getActivity(), ContentCommentActivity.class);
			// The result comes back to onActivityResult under request code 7782.
			commentIntent.putExtra("cid", "M");
			startActivityForResult(commentIntent, 7782);
			break;

		case R.id.c_sub_content_opt_ok:
			// The OK button re-enables the list and lets toggleEditMode apply the pending mode.
			listView.setEnabled(true);
			toggleEditMode();
			break;
		case R.id.sub_content_add_share_opt_area:
			// Sharing does nothing until a row has been selected by name.
			if (null != shareId) {
				new FetchPlayUrlTask().execute(
						new String[] { shareId, shareTitle });
			}
			break;
		case R.id.sub_content_add_cache_opt:

			if (StorageUtil.getStorageStatus(getActivity()) == StorageUtil.STATUS_UNKNOWN) {
				Toast.makeText(getActivity(), R.string.no_sd_card_warn, Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (StorageUtil.getStorageStatus(getActivity()) == StorageUtil.STATUS_SMALL) {
				Toast.makeText(getActivity(), R.string.no_sd_space_warn, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// Entering cache-edit mode: rows are flipped to expanded, and toggleEditMode, while
			// editMode is still 0, only swaps in the OK area. editMode is then set to 1 so that
			// the OK tap runs the download pass.
			if (childAdapter != null) {
				listView.setEnabled(false);
				for (int i = 0; i < menu.getChildCount(); i++) {
					menu.getChild(i).expanded = !menu.getChild(i).expanded;
				}
				childAdapter.notifyDataSetChanged();
				toggleEditMode();
				editMode = 1;

				// DEFAULT-owned playback is stopped, and the share selection is cleared along with
				// lastSelectedId.
				if (playingId != null
						&& PlayerService2
								.isOwner(PlayerService2.PlayOwnerType.DEFAULT)) {
					Intent i = new Intent(PlayerService2.ACTION_STOP);
					i.setPackage("com.zenvator.fmclock");
					getActivity().startService(i);
					playingId = null;
				}

				if ((null != shareId)) {
					shareId = null;
					shareTitle = null;
					lastSelectedId = null;
					updateShareIcon();
				}
				childAdapter.notifyDataSetChanged();

			}
			break;

		}
	}

	public static void show(FragmentActivity activity, View triggerView,
			String topCatalogName, String name, int offSetX, int offSetY,
			ChildResultCallback callback) {

		// Only the catalog name and selected id are passed; the menu is loaded by LoadMenuTask.
		Bundle extras = new Bundle();
		extras.putString("EXTRA_CONTENT_ID", topCatalogName);
		extras.putString("EXTRA_SELECTED_ID", name);

		showPanel(activity, CustomPlayContentSubFragment.class.getName(),
				"CustomPlayContentSubFragment", triggerView, offSetX, offSetY,
				extras, callback);
	}

	/**
	 * Built with this fragment when the fragment is constructed, and registered and unregistered
	 * with the view.
	 */
	private BroadcastReceiver downloadReceiver = new CustomDownloadProgressReceiver(this);

	private void shareToWeChat(String playUrl, String contentTitle, String extra) {
		// The fetched play URL and the row title are passed together with the fixed logo and
		// strings.
		ShareHelper shareHelper = new ShareHelper();
		shareHelper.shareQuietly(R.drawable.share_logo_fmclock,
				"\u5206\u4eab\u5230\u5fae\u4fe1",
				"http://media-host.example/intro/share.html",
				playUrl, "\u8d77\u5e8a20\u5206",
				"http://media-host.example/intro/share.html",
				"\u6211\u6b63\u5728\u4f7f\u7528\u201c\u8d77\u5e8a20\u5206\u201d", contentTitle, getActivity());
	}

	@Override
	public void onDestroy() {
		// Playback owned by the DEFAULT owner is stopped when the fragment is destroyed.
		if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.DEFAULT)) {
			Intent i = new Intent(PlayerService2.ACTION_STOP);
			i.setPackage("com.zenvator.fmclock");
			getActivity().startService(i);
		}

		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Redrawing on resume picks up cache states that changed on disk while the fragment was
		// paused.
		if (childAdapter != null) {
			childAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	/**
	 * Name and title of the row selected by name; null means there is nothing to share and the
	 * icon is grey.
	 */
	private String shareId = null;
	private String shareTitle;

	private List<CommentItem> comments = null;

	private int pendingPosition = 0;

	/**
	 * With editMode above 0, the normal actions come back, the mode's work is applied, and
	 * editMode returns to 0. With 0, only the OK area is shown.
	 */
	private void toggleEditMode() {
		if (editMode > 0) {
			optArea.setVisibility(View.VISIBLE);
			optOkArea.setVisibility(View.GONE);

			if (editMode == 1) {
				// Takes rows back out of expanded and enables each row marked visible before
				// handing it to toggleDownload; cached rows were made not visible in getView, so
				// they are skipped.
				for (int i = 0; i < menu.getChildCount(); i++) {
					menu.getChild(i).expanded = !menu.getChild(i).expanded;
					if (menu.getChild(i).visible) {
						menu.getChild(i).enabled = true;
						toggleDownload(menu.getChild(i));
					}
				}
				childAdapter.notifyDataSetChanged();
			} else if (editMode == 2) {
				if (menu != null) {
					for (int i = 0; i < menu.getChildCount(); i++) {
						menu.getChild(i).dirty = !menu.getChild(i).dirty;
					}
					childAdapter.notifyDataSetChanged();
				}
			}
			editMode = 0;
		} else {
			optArea.setVisibility(View.GONE);
			optOkArea.setVisibility(View.VISIBLE);
		}
	}

	private void toggleDownload(TreeNode node) {
		// Sends a download stop for the node when its name matches playingId; otherwise it starts
		// the download, first asking through a dialog when Wi-Fi is off.
		boolean isPlaying = false;
		if (node.name.equals(playingId)) {
			isPlaying = true;
		}
		if (isPlaying) {
			Intent intent = new Intent(
					"com.zenvator.fmclock.action.SIMPLE_DOWNLOAD_STOP");
			intent.setPackage("com.zenvator.fmclock");
			intent.putExtra("EXTRA_ID", node.getName());
			getActivity().startService(intent);
		} else {
			if (!CommonUtils.isWifiAvailable(this.getActivity())) {
				new AlertDialog.Builder(this.getActivity())
						.setTitle(R.string.download_no_wifi)
						.setPositiveButton(R.string.download_continue,
								new SimpleDownloadListener(this, node))
						.setNegativeButton(R.string.download_cancel, null).show();
			} else {
				Intent intent = new Intent(
						"com.zenvator.fmclock.action.SIMPLE_DOWNLOAD_START");
				intent.setPackage("com.zenvator.fmclock");
				intent.putExtra("EXTRA_ID", node.getName());
				intent.putExtra("EXTRA_URL",
						ContentInfo.appendUserParams(getActivity(),
								node.getPath()));
				intent.putExtra("EXTRA_IS_DOWNLOAD_LIST", true);
				intent.putExtra("EXTRA_IS_CACHE", false);
				intent.putExtra("EXTRA_WIFIONLY", false);
				getActivity().startService(intent);
				// Marks 1% at once; since 1 is neither 0 nor at least 90, the row only redraws if
				// 3000 ms have passed since lastUpdateTime.
				updateProgress(node.getName(), 1);
			}
		}
	}

	private void updateShareIcon() {
		// Grey icon when no row is selected for sharing, normal icon otherwise.
		if (null == shareId) {
			shareIcon.setImageResource(R.drawable.new_content_select_icon_fr_gray);
		} else {
			shareIcon.setImageResource(R.drawable.new_content_select_icon_fr);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
