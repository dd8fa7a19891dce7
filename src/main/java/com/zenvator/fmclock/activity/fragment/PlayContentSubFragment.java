/*
 * Shows the second level of a content category as a title strip of tabs over a list of child rows,
 * with a comment list below. onCreate reads the arguments and fills playList, the tab entries,
 * from ContentDao. onCreateView binds the views and then calls updateViewState, which builds the
 * tabs and calls showContentAt. showContentAt turns the current tab into displayList and a fresh
 * ContentListAdapter. Clicks on rows and option buttons send intents to PlayerService2 and to the
 * download service, or start the share task and the edit, select and comment screens. Their
 * results come back through onActivityResult and change playList. Download broadcasts feed
 * updateDownloadProgress. State is shared through static fields here and on PlayContentActivity53
 * and the sibling child screens.
 */
package com.zenvator.fmclock.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.ContentCommentActivity;
import com.zenvator.fmclock.activity.LocalMusicSeletedActivity;
import com.zenvator.fmclock.activity.PlayContentActivity53;
import com.zenvator.fmclock.activity.PlayListEditActivity;
import com.zenvator.fmclock.activity.selectchild.PlayContentChildLocActivity;
import com.zenvator.fmclock.activity.selectchild.PlayContentChildStudentActivity;
import com.zenvator.fmclock.common_data_process.session.CommentAdapter;
import com.zenvator.fmclock.common_data_process.session.CommentCache;
import com.zenvator.fmclock.common_data_process.share.ShareHelper;
import com.zenvator.fmclock.content.ContentDao;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.db.content_comment.CommentItem;
import com.zenvator.fmclock.download.SimpleDownloader;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.region.City;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.DailyPromptPrefs;
import com.zenvator.fmclock.util.StorageUtil;
import com.zenvator.fmclock.util.FullHeightListView;
import com.zenvator.fmclock.widget.LoadingDialog;
import com.zenvator.fmclock.widget.ThemedDialog;
import com.zenvator.fmclock.widget.view.ContentTitleHScrollView;

import java.io.File;
import java.math.BigDecimal;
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
import org.json.JSONObject;

/**
 * One instance serves as its own click, long-click, touch, scroll and item-long-click listener.
 * onClick tells the sources apart by view id, and the rows carry their ContentInfo in view tags.
 */
public class PlayContentSubFragment extends PointEnterFragmentChild implements
        View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
        AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener {
    /**
     * The id of the chosen content, first taken from the arguments. getView changes it when it
     * draws a loaded or hidden row in normal mode, and it is cleared when that content is deleted.
     * getResultExtras and the back button read it.
     */
    public static String selectedContentId;
    /**
     * Set in onCreate to the fragment created last. The adapter reaches the host activity through
     * it to send pause intents.
     */
    public static PlayContentSubFragment instance;
    /**
     * Cleared when the play-list editor is opened. No code in this class reads it.
     */
    public static boolean autoPlay = true;
    /**
     * Static, so it outlives each fragment. It maps a list URI to the item URLs parsed from that
     * list's downloaded file, and is only filled when the file exists and parses. Nothing in this
     * class removes an entry.
     */
    private static HashMap<String, ArrayList<String>> urlCache = new HashMap<String, ArrayList<String>>();
    /**
     * Chooses between a scrollable strip of tabs, one per playList entry, and a single title.
     */
    private boolean hasMiddle = false;
    private String contentId;
    private String titleName;
    /**
     * Passed to every ContentDao query, so the tabs and rows are restricted to this period.
     */
    private int period;
    /**
     * Time of the last adapter refresh caused by download progress. updateDownloadProgress uses it
     * to limit how often the list redraws.
     */
    private long lastRefreshTime = 0;
    /**
     * The tab entries. displayList holds the rows of the tab at currentIndex.
     */
    private List<ContentInfo> playList;
    /**
     * Registered for the progress, success and fail actions in onCreateView and unregistered in
     * onDestroyView, so it only runs while the view exists.
     */
    private BroadcastReceiver downloadReceiver = new PlayDownloadProgressReceiver(
            PlayContentSubFragment.this);
    /**
     * Receives message 0 half a second after each view creation.
     */
    private Handler handler = new PlayPageHandler(this);
    private View rootView;
    private TextView titleText;
    private LinearLayout listContainer;
    private FullHeightListView commentList;
    private LinearLayout topLayout;
    private FullHeightListView contentList;
    ContentListAdapter listAdapter;
    private List<ContentInfo> displayList;
    /**
     * 0 is normal browsing. OPT_MODE_DOWN marks rows for download and OPT_MODE_EDIT marks rows for
     * replacement. finishOptMode sets it back to 0.
     */
    private int optMode;
    private final static int OPT_MODE_DOWN = 1;
    private final static int OPT_MODE_EDIT = 2;
    private RelativeLayout optOkArea;
    private LinearLayout optArea;
    private LinearLayout shareOptArea;
    private TextView optOk;
    TextView levelIndicator;
    private TextView shareText;
    private ImageView shareIcon;
    private LinearLayout shareOpt, favoriteOptArea;
    private Button writeCommentButton;
    /**
     * The row picked by a click on its name. It drives the loaded flag in getView, the share icon
     * and the share action. The id is "" or null when no row is picked.
     */
    private String selectedItemId;
    /**
     * The content marked as chosen. getView flags its row hidden and paints it as selected, and
     * getResultExtras returns its id.
     */
    private ContentInfo selectedContent;
    private ContentInfo selectedItem = null;
    private LoadingDialog loadingDialog;
    private LinearLayout editOpt, cacheOpt;
    private RelativeLayout editOptArea, cacheOptArea;
    private LinearLayout addPlayList, addPlayListArea;
    /**
     * The id of the row whose play icon last started playback. It is "" or null when nothing was
     * started from this list.
     */
    String playingContentId;
    private ThemedDialog menuDialog;
    private boolean firstLoad = true;
    int counter = 0;

    private FrameLayout leftSlideTip, rightSlideTip;
    ScrollView bodyScroll;
    SharedPreferences prefs;
    View cacheHint;

    /**
     * onCreate sets it to true so the first onResume does not load a second time. It becomes false
     * before the local-music select screen opens, and from then on every onResume reloads the tab
     * list.
     */
    private boolean needsReload = false;
    /**
     * Holds the same list object that commentAdapter shows, so result 7782 can refill it in place.
     */
    private List<CommentItem> commentRecords = null;
    private TextView userCommentTitle;
    private CommentAdapter commentAdapter;

    /**
     * Index into playList of the tab now shown. loadContentList and showContentAt set it.
     */
    int currentIndex;

    /**
     * Builds the result for the caller. The id of selectedContent wins over the static
     * selectedContentId. The index extra is 2 when the student screen has back disabled, otherwise
     * 3 when the location screen has back disabled, and it is left out otherwise. With no id at
     * all the key is still written, holding null.
     */
    @Override
    protected Bundle getResultExtras() {
        Bundle data;
        if (selectedContent != null) {
            data = new Bundle();
            data.putString("EXTRA_SELECTED_ID", selectedContent.id);
            if (PlayContentChildStudentActivity.isBackEnabled == false) {
                data.putInt("EXTRA_SELECTED_ID_INDEX", 2);
            } else if (PlayContentChildLocActivity.backKeyEnabled == false) {
                data.putInt("EXTRA_SELECTED_ID_INDEX", 3);
            }
        } else if (selectedContentId != null) {
            data = new Bundle();
            data.putString("EXTRA_SELECTED_ID", selectedContentId);
            if (PlayContentChildStudentActivity.isBackEnabled == false) {
                data.putInt("EXTRA_SELECTED_ID_INDEX", 2);
            } else if (PlayContentChildLocActivity.backKeyEnabled == false) {
                data.putInt("EXTRA_SELECTED_ID_INDEX", 3);
            }
        } else {
            data = new Bundle();
            data.putString("EXTRA_SELECTED_ID", null);
        }

        return data;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.play_list_level2_53;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must be present, because they are read without a null check. open() writes
        // all five keys.
        Bundle args = getArguments();

        instance = this;

        prefs = getActivity().getSharedPreferences(AppConfig.configPathKey,
                Context.MODE_PRIVATE);

        // Written to the static field, so this also replaces the value left by any earlier
        // instance.
        selectedContentId = args.getString("EXTRA_SELECTED_ID");
        contentId = args.getString("EXTRA_CONTENT_ID");
        period = args.getInt("EXTRA_PERIOD");
        hasMiddle = args.getBoolean("EXTRA_HAS_MIDDLE");
        titleName = args.getString("EXTRA_TITLE_NAME");

        // Set to true before the first resume, so onResume does not repeat the load that follows.
        needsReload = true;

        // Runs before any view exists. updateViewState later relies on playList and currentIndex
        // being ready.
        loadContentList();

    }

    /**
     * Fills playList and currentIndex. With a contentId, the rows under it become the tabs.
     * Otherwise the query for the selected id alone becomes the list, which may be null when that
     * id is also null.
     */
    private void loadContentList() {
        List<ContentInfo> lastDisplayContents = null;
        if (selectedContentId != null) {
            // The selected content's own query result also serves below as a fallback tab list.
            lastDisplayContents = ContentDao.query(getActivity(),
                    selectedContentId, null, 0, 0);
            if (lastDisplayContents.size() > 0) {
                selectedContent = lastDisplayContents.get(0);
            }
        }

        if (contentId != null) {
            // Local-news rows are kept only when their name contains the selected city's name.
            // With no selected city, every local-news row is dropped and other rows are kept.
            City city = CommonUtils.getSelectedCity(getActivity());
            List<ContentInfo> displayContents = ContentDao.query(
                    getActivity(), null, contentId, 0, period);
            // 当是本地新闻的时候
            playList = new ArrayList<ContentInfo>();
            for (int i = 0; i < displayContents.size(); i++) {
                ContentInfo nowContentInfo = displayContents.get(i);
                if (nowContentInfo.id.startsWith("LOCAL_NEWS_ID_PREFIX_")) {
                    if (city != null && nowContentInfo.name.contains(city.cityName)) {
                        playList.add(nowContentInfo);
                    }
                } else {
                    playList.add(nowContentInfo);
                }
            }

            // An empty non-local-music list falls back to the list holding the pre-selected
            // content when there is one, which may be empty. Local-music lists may stay empty.
            if (contentId.startsWith("LOCAL_MUSIC_ID_PREFIX_") == false
                    && playList.size() == 0 && lastDisplayContents != null) {
                playList = lastDisplayContents;
            }
        } else {
            playList = lastDisplayContents;
        }

        // Moves to the tab whose id equals the selected content's parent id. For example, if the
        // parent is the third entry, currentIndex becomes 2. When nothing matches, currentIndex
        // keeps its earlier value, which starts at 0.
        if (selectedContent != null && playList != null) {
            for (int i = 0; i < playList.size(); i++) {
                if (TextUtils.equals(playList.get(i).id,
                        selectedContent.parentId)) {
                    currentIndex = i;
                    break;
                }
            }
        } else {
            currentIndex = 0;
        }
    }

    /**
     * Request 1 comes back from the play-list editor, 2 from the local-music select screen and
     * 7782 from the comment screen. Each branch redraws through showContentAt or the adapters.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // The returned program is put first. currentIndex is not shifted, so the redraw shows
        // whatever entry now sits at that position.
        case 1:
            if (resultCode == Activity.RESULT_OK) {
                String programId = data
                        .getStringExtra("EXTRA_PLAY_LIST_CONTENT_ID");
                ContentInfo info = ContentDao.findFirst(getActivity(),
                        programId);
                if (info != null) {
                    if (playList == null) {
                        playList = new ArrayList<ContentInfo>();
                    }
                    playList.add(0, info);

                    showContentAt(currentIndex, true);
                }
                DebugLog.log(null, "终于可以编辑列表了  感动啊Fragment",
                        PlayContentActivity53.class);
            }
            break;
        // If the returned id still exists in the database, the matching tab entry is replaced with
        // the fresh copy. If it no longer exists, it is handled as deleted.
        case 2:
            if (resultCode == Activity.RESULT_OK) {
                String programId = data
                        .getStringExtra("EXTRA_PLAY_LIST_CONTENT_ID");

                ContentInfo info = ContentDao.findFirst(getActivity(),
                        programId);

                if (info != null) {
                    boolean finded = false;
                    for (int i = 0; i < playList.size(); i++) {
                        if (TextUtils.equals(info.id, playList.get(i).id)) {
                            playList.set(playList.indexOf(playList.get(i)),
                                    info);
                            finded = true;
                            break;
                        }
                    }
                    // When the id is not in playList, this returns after passing the result to
                    // super. That skips the shared call to super at the end, so super still runs
                    // only once.
                    if (!finded) {
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    }
                    showContentAt(currentIndex, true);

                    // The redraw may have built new row objects without the loaded flag. The
                    // picked row is found again by id and flagged, so getView keeps it shown as
                    // picked.
                    if (selectedItem != null) {

                        if (selectedContent != null
                                && selectedContent.id
                                        .startsWith("LOCAL_MUSIC_ID_PREFIX_")) {
                            selectedContentId = selectedContent.id;
                        }

                        for (int i = 0; i < displayList.size(); i++) {
                            ContentInfo content = displayList.get(i);
                            if (content.id.equals(selectedItem.id)) {
                                content.loaded = true;
                                break;
                            }
                        }
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Deleted content: playback is stopped only when this is the playing row and
                    // the default owner holds the player. The entry is then removed and any
                    // selection of it is cleared.
                    if (programId.equals(playingContentId)
                            && PlayerService2
                                    .isOwner(PlayerService2.PlayOwnerType.DEFAULT)) {
                        Intent intent = new Intent(PlayerService2.ACTION_STOP);
                        intent.setPackage("com.zenvator.fmclock");
                        getActivity().startService(intent);
                    }
                    for (int i = 0; i < playList.size(); i++) {
                        ContentInfo p = playList.get(i);
                        if (p.id.equals(programId)) {
                            playList.remove(i);
                            break;
                        }
                    }

                    if (selectedContent != null) {
                        if (TextUtils.equals(programId, selectedContent.id)) {
                            selectedContent = null;
                            selectedContentId = null;
                        }
                    }

                    // With tabs left, the current tab is redrawn. Otherwise the rows are emptied
                    // in place so the existing adapter shows an empty list.
                    if (playList.size() > 0) {
                        showContentAt(currentIndex, true);
                    } else {
                        displayList.clear();

                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        // Only applies once showContentAt has created commentRecords. The comments are fetched
        // again with the force flag and copied into the list the adapter already holds, and the
        // title shows only when at least one comment exists.
        case 7782:
            if (resultCode == Activity.RESULT_OK && commentRecords != null) {
                commentRecords.clear();
                List<CommentItem> records = CommentCache.getInstance()
                        .getComments(getActivity(), true);
                for (int i = 0; i < records.size(); i++) {
                    commentRecords.add(records.get(i));
                }
                commentAdapter.notifyDataSetChanged();
                if (commentRecords.size() > 0) {
                    userCommentTitle.setVisibility(View.VISIBLE);
                } else {
                    userCommentTitle.setVisibility(View.INVISIBLE);
                }
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The base class inflates getLayoutId(). bindViews must come before updateViewState, which
        // uses the bound views.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        bindViews();

        updateViewState();
        // Paired with the call in onDestroyView, so progress broadcasts only arrive while the list
        // views exist.
        registerDownloadReceiver();
        handler.sendEmptyMessageDelayed(0, 500);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        unregisterDownloadReceiver();
        super.onDestroyView();
    }

    /**
     * Listens for the three download actions that PlayDownloadProgressReceiver turns into progress
     * updates.
     */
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
     * position doubles as the download percentage, and playing doubles as "download running".
     * Negative progress is shown as 0. A complete cache forces 100 and clears playing.
     */
    void updateDownloadProgress(String id, int progress) {
        if (displayList == null) {
            return;
        }
        // Linear search by id. An id that is not among the current rows is ignored, and so is any
        // call made before the first showContentAt.
        final int listSize = displayList.size();
        ContentInfo info = null;
        int index = -1;
        for (int i = 0; i < listSize; i++) {
            info = displayList.get(i);
            if (TextUtils.equals(id, info.id)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            if (progress < 0) {
                info.position = 0;
            } else {
                info.position = progress;
            }
            // Checks files on disk on every call. A fully cached list overrides whatever progress
            // was reported.
            if (getCacheState(getActivity(), info) == CacheState.COMPLETE) {
                info.position = 100;
                info.playing = false;
            } else {
                info.playing = true;
            }

            // Limits redraws. For example, progress 45 reported two seconds after the last refresh
            // does not redraw, while the same value after 3.1 seconds does. Progress of 90 and
            // above, and 0, always redraw.
            long elapsed = System.currentTimeMillis() - lastRefreshTime;
            if (elapsed > 3 * 1000 || progress >= 90 || progress == 0) {
                lastRefreshTime = System.currentTimeMillis();
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    private TextView backText;
    LinearLayout titleContainer;
    ContentTitleHScrollView titleScroll;

    /**
     * Looks up every view used later and attaches the option listeners. It must run on a freshly
     * inflated rootView before updateViewState.
     */
    private void bindViews() {
        topLayout = (LinearLayout) rootView.findViewById(R.id.top_layout_all);
        listContainer = (LinearLayout) rootView
                .findViewById(R.id.show_list_h_v);

        titleText = (TextView) rootView.findViewById(R.id.child_title_top_tv);
        cacheHint = rootView.findViewById(R.id.play_list_level2_cache_hint);

        titleScroll = (ContentTitleHScrollView) rootView
                .findViewById(R.id.sub_content_h_scroll);
        titleContainer = (LinearLayout) rootView
                .findViewById(R.id.sub_content_h_scroll_container);
        contentList = (FullHeightListView) rootView
                .findViewById(R.id.sub_content_body_list_view);

        commentList = (FullHeightListView) rootView
                .findViewById(R.id.sub_content_body_comment_list_view);
        // add play list
        addPlayList = (LinearLayout) rootView
                .findViewById(R.id.sub_content_add_play_list);
        this.cacheOptArea = (RelativeLayout) rootView
                .findViewById(R.id.sub_content_add_cache_opt_area);

        cacheOpt = (LinearLayout) rootView
                .findViewById(R.id.sub_content_add_cache_opt);
        cacheOpt.setOnClickListener(this);

        backText = (TextView) rootView.findViewById(R.id.sub_content_back);
        backText.setOnClickListener(this);

        levelIndicatorArea = (LinearLayout) rootView
                .findViewById(R.id.sub_content_multiple_leved_indicator_area);
        levelIndicator = (TextView) rootView
                .findViewById(R.id.sub_content_multiple_leved_indicator);
        addPlayListArea = (LinearLayout) rootView
                .findViewById(R.id.sub_content_add_play_list_area);

        editOptArea = (RelativeLayout) rootView
                .findViewById(R.id.sub_content_edit_opt_area);
        editOpt = (LinearLayout) rootView
                .findViewById(R.id.sub_content_edit_opt);
        editOpt.setOnClickListener(this);
        shareOptArea = (LinearLayout) rootView
                .findViewById(R.id.sub_content_add_share_opt_area);
        favoriteOptArea = (LinearLayout) rootView
                .findViewById(R.id.sub_content_add_favorite_opt_area);

        shareOpt = (LinearLayout) rootView
                .findViewById(R.id.sub_content_share_opt);
        shareOpt.setOnClickListener(this);

        this.optOkArea = (RelativeLayout) rootView
                .findViewById(R.id.sub_content_opt_ok_area);
        this.optArea = (LinearLayout) rootView
                .findViewById(R.id.sub_content_opt_area);
        this.optOk = (TextView) rootView.findViewById(R.id.sub_content_opt_ok);

        leftSlideTip = (FrameLayout) rootView
                .findViewById(R.id.sub_content_left_slide_tip);
        rightSlideTip = (FrameLayout) rootView
                .findViewById(R.id.sub_content_right_slide_tip);

        shareIcon = (ImageView) rootView
                .findViewById(R.id.sub_content_share_opt_iv);
        shareText = (TextView) rootView
                .findViewById(R.id.sub_content_share_opt_tv);

        bodyScroll = (ScrollView) rootView
                .findViewById(R.id.sub_content_body_scroll_view);

        // Starts the body scroll at the top each time the view is created.
        bodyScroll.smoothScrollTo(0, 0);

        writeCommentButton = (Button) rootView.findViewById(R.id.sub_content_write_comment);
        writeCommentButton.setOnClickListener(this);
        
        userCommentTitle = (TextView) rootView.findViewById(R.id.sub_content_user_comment_title);
        
        // The touch and scroll handlers below do nothing, and onTouch returns false, so the list
        // keeps its own scrolling.
        contentList.setOnScrollListener(this);
        contentList.setOnTouchListener(this);

        optOk.setOnClickListener(this);

        contentList.setOnItemLongClickListener(this);
        
        // Nothing is picked yet at this point, so the share option starts grey.
        updateShareIcon();
    }

    /**
     * Shows or hides the cache hint, builds the tabs, draws the current tab, and picks which
     * option buttons show from the prefix of contentId.
     */
    private void updateViewState() {
        // Writes the counter back with its current value, defaulting to 0, so the key exists
        // before it is read below.
        prefs.edit()
                .putInt("FLAG_HINT_NET", prefs.getInt("FLAG_HINT_NET", 0))
                .commit();

        // The hint needs at least one tab whose first entry has a playType other than 0 or 3. In
        // that case it appears and then plays its fade animation.
        if (playList == null || playList.size() <= 0
                || playList.get(0).playType == 0
                || playList.get(0).playType == 3) {
            cacheHint.setVisibility(View.GONE);
        } else {
            // 隐藏掉缓存/下载的提示
            cacheHint.setVisibility(View.VISIBLE);

            Animation disappearAnim = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.cache_hint_disappear_anim);
            cacheHint.startAnimation(disappearAnim);

            disappearAnim
                    .setAnimationListener(new CacheHintAnimationListener(this));
        }

        // 如果提示的次数少于3次，继续提示
        if (prefs.getInt("FLAG_HINT_NET", 0) > 3) {
            cacheHint.setVisibility(View.GONE);
        } else {
            // 不超过三次
            prefs.edit()
                    .putInt("FLAG_HINT_NET",
                            prefs.getInt("FLAG_HINT_NET", 0) + 1)
                    .commit();
        }
        // Needs playList to be non-null when hasMiddle is true, because buildTitleViews walks it.
        buildTitleViews();

        showContentAt(currentIndex, true);

        addPlayList.setOnClickListener(this);

        // Local-music lists get add and edit options and no comments. Ids starting with 01 or 09
        // show the updating tip and only share. Every other id shows cache and share.
        if (contentId != null && contentId.startsWith("LOCAL_MUSIC_ID_PREFIX_") == true) {
            addPlayListArea.setVisibility(View.VISIBLE);
            editOptArea.setVisibility(View.VISIBLE);
            cacheOptArea.setVisibility(View.GONE);
            favoriteOptArea.setVisibility(View.GONE);
            shareOptArea.setVisibility(View.GONE);
            optOk.setText(R.string.btn_finsh);
            TextView tv = (TextView) rootView
                    .findViewById(R.id.cache_tip_tv);
            tv.setVisibility(View.INVISIBLE);
            //去掉评论
            writeCommentButton.setVisibility(View.GONE);
            commentList.setVisibility(View.GONE);
            
            userCommentTitle.setVisibility(View.GONE);
        } else if (contentId != null && contentId.startsWith("01") == true) {
            ((TextView) rootView.findViewById(R.id.sub_content_updating_tip))
                    .setVisibility(View.VISIBLE);
            addPlayListArea.setVisibility(View.GONE);
            editOptArea.setVisibility(View.GONE);
            cacheOptArea.setVisibility(View.GONE);
            favoriteOptArea.setVisibility(View.GONE);
            shareOptArea.setVisibility(View.VISIBLE);
        } 
        else if (contentId != null && contentId.startsWith("09") == true) {
            ((TextView) rootView.findViewById(R.id.sub_content_updating_tip))
                    .setVisibility(View.VISIBLE);
            addPlayListArea.setVisibility(View.GONE);
            editOptArea.setVisibility(View.GONE);
            cacheOptArea.setVisibility(View.GONE);
            favoriteOptArea.setVisibility(View.GONE);
            shareOptArea.setVisibility(View.VISIBLE);
        } 
        else {
        	addPlayListArea.setVisibility(View.GONE);
            editOptArea.setVisibility(View.GONE);
            cacheOptArea.setVisibility(View.VISIBLE);
            favoriteOptArea.setVisibility(View.GONE);
            shareOptArea.setVisibility(View.VISIBLE);
        }

    }

    /**
     * In the tab case, each tab is 0.3 of the screen width. The first tab is offset so its centre
     * falls a quarter of the way across, and a blank spacer follows the last tab. For a 1080-pixel
     * screen: the tabs are 324 wide, the first margin is 270 - 162 = 108, and the spacer is 540 -
     * 162 = 378.
     */
    private void buildTitleViews() {

        int widthpix = getResources().getDisplayMetrics().widthPixels;
        int heightpix = getResources().getDisplayMetrics().heightPixels;

        LinearLayout.LayoutParams textParams = null;
        ContentInfo info = null;
        TextView childTextView = null;
        TextView textView = null;
        int itemwidth = new BigDecimal(widthpix * 1.5 * 0.2).intValue();
        titleContainer.removeAllViews();
        if (hasMiddle) {

            for (int i = 0; i < playList.size(); i++) {
                info = playList.get(i);
                textParams = new LinearLayout.LayoutParams(itemwidth,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                childTextView = new TextView(getActivity());
                childTextView.setLayoutParams(textParams);

                if (i == 0) {
                    ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) childTextView
                            .getLayoutParams();
                    // widthpix / 4 is integer division done before the conversion to float.
                    float midwidth = widthpix / 4;
                    int fristMid = new BigDecimal(midwidth).intValue();
                    margin.leftMargin = fristMid - (itemwidth / 2);
                    childTextView.setLayoutParams(margin);
                    childTextView.setTextColor(getResources().getColor(R.color.text_pink));
                } else {
                    ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) childTextView
                            .getLayoutParams();
                    // 设置其它的TextView
                    margin.leftMargin = 0;
                    childTextView.setLayoutParams(margin);
                    childTextView.setTextColor(getResources().getColor(R.color.white));
                }
                childTextView.setPadding(0, 4, 0, 4);
                childTextView.setTextSize(16f);

                childTextView.setGravity(Gravity.LEFT);
                childTextView.setText(info.name);
                // PageTabClickListener reads this index to know which tab was tapped.
                childTextView.setTag(R.id.position_tag, i);
                childTextView.setOnClickListener(new PageTabClickListener(
                        this, widthpix));

                titleContainer.addView(childTextView);

                // The spacer is added once, after the last tab, and makes the strip wider than the
                // tabs alone.
                if (i == playList.size() - 1) {
                    float lastwidth = widthpix / 2;
                    int last = new BigDecimal(lastwidth).intValue()
                            - (itemwidth / 2);
                    textParams = new LinearLayout.LayoutParams(last,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    childTextView = new TextView(getActivity());
                    childTextView.setLayoutParams(textParams);
                    titleContainer.addView(childTextView);
                }
            }
            // Subtracts the spacer, so the count equals the number of tabs. For example, five tabs
            // give "1/5".
            levelIndicator.setText("1/" + (titleContainer.getChildCount() - 1));
        } else {
            // Single-title case: the slide tips and the level indicator are hidden. The title the
            // user sees comes from titleText below.
            leftSlideTip.setVisibility(View.INVISIBLE);
            rightSlideTip.setVisibility(View.INVISIBLE);
            levelIndicatorArea.setVisibility(View.INVISIBLE);
            textParams = new LinearLayout.LayoutParams(widthpix,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textView = new TextView(getActivity());
            textView.setLayoutParams(textParams);

            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) textView
                    .getLayoutParams();
            int fristMid = new BigDecimal(widthpix / 2).intValue()
                    - (itemwidth / 2);
            margin.leftMargin = 0;
            textView.setLayoutParams(margin);

            textView.setPadding(0, 0, 0, 0);
            textView.setTextSize(16f);
            textView.setGravity(Gravity.CENTER);
            textView.setText(titleName);
            textView.setTextColor(getResources().getColor(R.color.text_pink));
        }

        titleText.setText(titleName);
    }

    private LinearLayout levelIndicatorArea;

    /**
     * Drops the row picked by a name click, so the next redraw marks no row as loaded.
     */
    public void clearSelection() {
        selectedItemId = null;
        selectedItem = null;
    }

    /**
     * Rebuilds the rows of the current tab. Like showContentAt, it does nothing once detached.
     */
    public void reloadList() {
        showContentAt(currentIndex, true);
    }

    /**
     * Builds displayList for tab index and attaches new adapters. It returns early when the
     * fragment is detached, when there are no tabs, or when index is already shown and
     * forceRefresh is false.
     */
    void showContentAt(int index, boolean forceRefresh) {
        if(getActivity() == null){
            return;
        }
        if (playList == null || playList.size() <= 0) {
            return;
        }

        if (currentIndex == index && !forceRefresh) {
            return;
        }

        currentIndex = index;

        ContentInfo contentInfo = playList.get(index);
        // A tab without deeper levels shows the tab list itself as rows, as a copy of the list
        // that holds the same objects. Otherwise its children are queried with the tab id as
        // parent.
        if (!contentInfo.hasMoreLevels()) {
            displayList = new ArrayList<ContentInfo>();
            displayList.addAll(playList);
        } else {
            String pid = null;
            String parentId = contentInfo.id;
            String mParentId = parentId;
            displayList = ContentDao.query(getActivity(), pid, mParentId, 0,
                    period);
        }

        // Unless the period on PlayContentActivity53 is 2, the first row with id "0704" is left
        // out.
        if (PlayContentActivity53.period != 2){
            for (int i = 0; i < displayList.size(); i++) {
                if(displayList.get(i).id.equals("0704")){
                    displayList.remove(i);
                    break;
                }
            }
        }
        
        // New rows take on the current option mode. In normal mode both marks are cleared, so
        // stale marks on shared objects do not survive.
        if (optMode == OPT_MODE_DOWN) {
            for (int i = 0; i < displayList.size(); i++) {
                ContentInfo content = displayList.get(i);
                content.selected = true;
            }
        } else if (optMode == OPT_MODE_EDIT) {
            for (int i = 0; i < displayList.size(); i++) {
                ContentInfo content = displayList.get(i);
                content.checked = true;
            }
        } else {
            for (int i = 0; i < displayList.size(); i++) {
                ContentInfo content = displayList.get(i);
                content.selected = false;
                content.checked = false;
            }
        }

        // A new adapter each time, so its selectedPosition and selectedView start fresh.
        listAdapter = new ContentListAdapter();
        contentList.setAdapter(listAdapter);
        
        //加载评论
        commentRecords = CommentCache.getInstance().getComments(getActivity(), false);
        commentAdapter = new CommentAdapter(
                getActivity(),commentRecords, userCommentTitle);
        commentList.setAdapter(commentAdapter);
        
        if(this.commentRecords.size() > 0){
            userCommentTitle.setVisibility(View.VISIBLE);
        }else{
            userCommentTitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取列表中的子项内容，持久化缓存到类变量。
     */
    private ArrayList<String> getCachedUrls(Context context, String listUri) {

        ArrayList<String> urls = null;
        if (urlCache.containsKey(listUri)) {
            urls = urlCache.get(listUri);
        } else {
            File file = SimpleDownloader.getDownloadedFile(context, listUri);
            if (file != null) {
                List<HashMap<String, String>> list = ContentInfo
                        .readEntries(file);
                if (list != null) {
                    urls = new ArrayList<String>();
                    for (HashMap<String, String> entry : list) {
                        urls.add(entry.get("url"));
                    }
                    urlCache.put(listUri, urls);
                }
            }
        }

        return urls;
    }

    private enum CacheState {
        NONE, NOT_COMPLETE, COMPLETE
    }

    /**
     * NONE when the list file itself is missing. COMPLETE when every listed URL has a downloaded
     * file, and an empty list also counts as COMPLETE. For example, three URLs with the second
     * missing give NOT_COMPLETE, and the loop stops there.
     */
    private CacheState getCacheState(Context context, ContentInfo info) {

        CacheState state = CacheState.NONE;

        ArrayList<String> urls = getCachedUrls(context, info.cacheUri);

        if (urls != null) {
            state = CacheState.COMPLETE;
            for (String url : urls) {
                File file = SimpleDownloader.getDownloadedFile(context, url);
                if (file == null) {
                    state = CacheState.NOT_COMPLETE;
                    break;
                }
            }
        }

        return state;
    }

    /**
     * Draws displayList. Drawing is not side-effect free: getView rewrites the visible, loaded,
     * hidden and cached flags on each item, and can change selectedContent, playingContentId and
     * static fields on PlayContentActivity53.
     */
    class ContentListAdapter extends BaseAdapter {

        private View selectedView;
        private int selectedPosition = 0;

        private ContentListAdapter() {
        }

        @Override
        public int getCount() {
            return displayList.size();
        }

        @Override
        public Object getItem(int position) {
            return displayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * When the position changes and an earlier view is stored, that view's background and play
         * icon are reset and a pause is sent to the player. The stored view must carry an
         * ItemViewHolder tag.
         */
        public void setSelectedView(View view, int selectedPosition) {
            if (this.selectedPosition != selectedPosition
                    && this.selectedView != null) {
                this.selectedView
                        .setBackgroundResource(R.color.white);
                Intent pauseIntent = new Intent(PlayerService2.ACTION_PAUSE);
                pauseIntent.setPackage("com.zenvator.fmclock");

                PlayContentSubFragment.instance.getActivity().startService(
                        pauseIntent);

                ItemViewHolder holder = (ItemViewHolder) this.selectedView
                        .getTag();
                holder.playIcon
                        .setImageResource(R.drawable.select_item_play_ico);
                holder.playIcon.setVisibility(View.INVISIBLE);
                DebugLog.log(null, "切换了状态么？",getActivity().getClass());
            }
            this.selectedPosition = selectedPosition;
            this.selectedView = view;

            notifyDataSetChanged();
        }

        /**
         * Uses the holder pattern. Each flag is rebuilt from the fragment's state on every call,
         * so a recycled view never keeps the look of its earlier row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContentInfo item = displayList.get(position);
            final ItemViewHolder holder;

            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.sub_content_child_item, null);
                holder.leftImage = (ImageView) convertView
                        .findViewById(R.id.left_image_iv);
                holder.playIcon = (ImageView) convertView
                        .findViewById(R.id.sub_content_item_play_or_stop);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.sub_content_item_name);
                holder.optIcon = (ImageView) convertView
                        .findViewById(R.id.sub_content_item_opt);
                holder.cacheProgress = (ProgressBar) convertView
                        .findViewById(R.id.sub_caching_progress);
                holder.cachedText = (TextView) convertView
                        .findViewById(R.id.sub_content_already_cached);
                convertView.setTag(holder);

            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // A row shows as playing only while its id equals playingContentId.
            if (!item.id.equals(playingContentId)) {
                item.visible = false;
            } else {
                item.visible = true;
            }

            // Only the row matching selectedItemId can stay loaded, so picking a new row
            // implicitly clears the old one on the next redraw.
            if (!item.id.equals(selectedItemId)) {
                item.loaded = false;
            }

            if (selectedContent != null && selectedContent.id.equals(item.id)) {
                item.hidden = true;
            } else {
                item.hidden = false;
            }

            holder.nameText.setText(item.name);

            if (item.visible) {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.playIcon
                        .setImageResource(R.drawable.select_item_pause_ico);
            } else if (item.loaded) {
                playingContentId = "";
                DebugLog.log(null, item.toString(), getActivity().getClass());
                holder.playIcon.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.playIcon
                        .setImageResource(R.drawable.select_item_play_ico);
                if (!SleepFragment.playRequested) {
                    Intent pauseIntent = new Intent(PlayerService2.ACTION_PAUSE);
                    pauseIntent.setPackage("com.zenvator.fmclock");
                    PlayContentSubFragment.instance.getActivity().startService(
                            pauseIntent);
                }
            } else {
                holder.playIcon
                        .setImageResource(R.drawable.select_item_play_ico);
                holder.playIcon.setVisibility(View.INVISIBLE);
            }

            // Checks the disk each time a row is drawn. A fully cached row drops its download mark
            // and its downloading state.
            CacheState state = getCacheState(getActivity(), item);
            item.cached = state == CacheState.COMPLETE;
            if (item.cached) {
                item.favorite = false;
                item.playing = false;
                holder.cachedText.setVisibility(View.VISIBLE);
            } else {
                holder.cachedText.setVisibility(View.GONE);
            }

            // The bar shows position while a download runs. When nothing runs, it shows 0 for a
            // cached row or a negative position, and the stored position otherwise. For example, a
            // row that is not cached and not downloading, with position 40, still shows 40.
            if (!item.playing && (state == CacheState.COMPLETE || item.position < 0)) {
                holder.cacheProgress.setProgress(0);
            } else {
                holder.cacheProgress.setProgress(item.position);
            }

            // switch_tag 0 tells onClick to treat an option-icon tap as an option. The plain
            // branch below sets it to 1, which makes the tap act like a tap on the name.
            holder.optIcon.setTag(R.id.switch_tag, 0);
            // Precedence is download mark, then edit mark, then picked, then chosen, then plain.
            if (item.selected) {
                if (item.cached) {
                    holder.optIcon.setImageResource((R.color.white));
                } else if (item.favorite) {
                    holder.optIcon
                            .setImageResource(R.drawable.new_content_select_icon_down6);
                } else {
                    holder.optIcon
                            .setImageResource(R.drawable.new_content_select_icon_down4);
                }
            } else if (item.checked) {
                holder.optIcon
                        .setImageResource(R.drawable.new_content_select_changname);
            } else if (item.loaded) {
                holder.optIcon.setImageResource(R.drawable.select_true_ico);

                // Only in normal mode does a picked row become the chosen content and get
                // published to PlayContentActivity53.
                if (optMode == 0) {
                    holder.leftImage.setVisibility(View.VISIBLE);
                    convertView
                            .setBackgroundResource(R.color.list_item_color);
                    selectedContent = item;
                    selectedContentId = item.id;
                    PlayContentActivity53.selectedId = item.id;
                    PlayContentActivity53.playingSubject = item.name;
                    PlayContentActivity53.playingTitle = item.parentId;
                }
            } else if (item.hidden) {
                if (optMode == 0) {
                    holder.leftImage.setVisibility(View.VISIBLE);
                    holder.playIcon.setVisibility(View.VISIBLE);
                    convertView
                            .setBackgroundResource(R.color.list_item_color);
                    holder.optIcon.setImageResource(R.drawable.select_true_ico);
                    selectedContent = item;
                    selectedContentId = item.id;
                    PlayContentActivity53.playingSubject = item.name;
                    PlayContentActivity53.playingTitle = item.parentId;
                }
            } else {
                holder.optIcon.setImageResource((R.color.white));
                holder.optIcon.setTag(R.id.switch_tag, 1);
                holder.leftImage.setVisibility(View.GONE);
                convertView.setBackgroundResource(R.color.white);
            }

            holder.playIcon.setOnClickListener(PlayContentSubFragment.this);
            // Reset on every draw. Because of this, onClick only learns a row is playing through
            // the comparison with playingContentId.
            holder.playIcon.setTag(R.id.play_tag, null);
            holder.playIcon.setTag(R.id.content_tag, item);
            holder.optIcon.setOnClickListener(PlayContentSubFragment.this);
            holder.optIcon.setTag(R.id.position_tag, position);
            holder.optIcon.setTag(R.id.content_tag, item);
            holder.nameText.setOnClickListener(PlayContentSubFragment.this);
            holder.nameText.setTag(R.id.content_tag, item);
            holder.nameText
                    .setOnLongClickListener(PlayContentSubFragment.this);

            holder.cachedText.setOnClickListener(PlayContentSubFragment.this);
            holder.cachedText.setTag(R.id.content_tag, item);
            holder.cachedText
                    .setOnLongClickListener(PlayContentSubFragment.this);
            // Tapping anywhere else on the row is handed to ItemClickListener with this position.
            convertView.setOnClickListener(new ItemClickListener(this,
                    position));

            return convertView;
        }
    }

    private class ItemViewHolder {
        ImageView playIcon;
        TextView nameText;
        ImageView optIcon;
        ProgressBar cacheProgress;
        TextView cachedText;
        ImageView leftImage;
    }

    /**
     * For a row that is not the one playing, a download starts straight away on Wi-Fi. Without
     * Wi-Fi a dialog asks first, and its continue button is handled by ContentRemoveListener. For
     * the playing row, a stop request keyed by its id goes to the download service.
     */
    private void toggleDownload(ContentInfo c) {
        // 不是正在播放的那个
        boolean playing = false;
        if (c.id.equals(playingContentId)) {
            playing = true;
        }
        if (!playing) {
            if (!CommonUtils.isWifiAvailable(getActivity())) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.download_no_wifi)
                        .setPositiveButton(R.string.download_continue,
                                new ContentRemoveListener(this, c))
                        .setNegativeButton(R.string.download_cancel, null)
                        .show();
            } else {
                startDownload(c);
            }
        } else {
            Intent downloadIntent = new Intent("com.zenvator.fmclock.action.SIMPLE_DOWNLOAD_STOP");
            downloadIntent.setPackage("com.zenvator.fmclock");
            downloadIntent.putExtra("EXTRA_ID", c.id);

            getActivity().startService(downloadIntent);
        }
    }

    /**
     * Acts only when the row is neither downloading nor cached. The playing flag is set first, so
     * a repeated call is a no-op. Reporting progress 1 marks the row as downloading, but the list
     * only redraws if more than three seconds have passed since the last refresh.
     */
    final void startDownload(ContentInfo info) {
        if (getActivity() == null) {
            return;
        }
        if (!info.playing && !info.cached) {
            info.playing = true;
            Intent downloadIntent = new Intent(
                    "com.zenvator.fmclock.action.SIMPLE_DOWNLOAD_START");
            downloadIntent.setPackage("com.zenvator.fmclock");
            downloadIntent.putExtra("EXTRA_ID", info.id);
            downloadIntent.putExtra("EXTRA_URL", info.cacheUri);
            downloadIntent.putExtra("EXTRA_IS_DOWNLOAD_LIST", true);
            downloadIntent.putExtra("EXTRA_IS_CACHE", false);
            downloadIntent.putExtra("EXTRA_WIFIONLY", false);

            getActivity().startService(downloadIntent);
            updateDownloadProgress(info.id, 1);
        }
    }

    /**
     * Packs the keys that onCreate reads and shows this fragment as a panel. The key names must
     * stay in step with onCreate.
     */
    public static void open(FragmentActivity activity, View view,
            String nextContentId, String selectedId, int period, int exitAnim,
            int enterAnim, ChildResultCallback callback, boolean hasMiddle,String title) {
        Bundle arguments = new Bundle();
        arguments.putString("EXTRA_CONTENT_ID", nextContentId);
        arguments.putString("EXTRA_SELECTED_ID", selectedId);
        arguments.putInt("EXTRA_PERIOD", period);
        arguments.putBoolean("EXTRA_HAS_MIDDLE", hasMiddle);
        arguments.putString("EXTRA_TITLE_NAME", title);

        showPanel(activity, PlayContentSubFragment.class.getName(),
                "PlayContentSubFragment", view, exitAnim, enterAnim, arguments,
                callback);
    }

    @Override
    public void onClick(View view) {
        final Context context = view.getContext();
        int viewId = view.getId();
        switch (viewId) {
        // Returns the result first, then reloads the student and location screens through their
        // static instances, which must exist. It then closes the panel and updates the static
        // flags on PlayContentActivity53.
        case R.id.sub_content_back:
            dispatchResult();
            PlayContentChildStudentActivity.instance.reload();
            PlayContentChildLocActivity.instance.reloadContents();
            closePanel();
            PlayContentActivity53.finishOnExit = true;
            PlayContentActivity53.selectedId = selectedContentId;
            PlayContentActivity53.contentPager.setScrollEnabled(true);
            break;
        case R.id.play_list_level2_back:
            PlayContentChildStudentActivity.instance.reload();
            PlayContentChildLocActivity.instance.reloadContents();
            closePanel();
            break;

        case R.id.sub_content_add_play_list:
            // The editor is started from the host activity with request 1.
            autoPlay = false;

            Intent addProgramIntent = new Intent(getActivity(),
                    PlayListEditActivity.class);
            addProgramIntent.setPackage("com.zenvator.fmclock");

            PlayContentActivity53.instance.startActivityForResult(
                    addProgramIntent, 1);
            break;

        case R.id.sub_content_add_cache_opt:
            // Stops when storage is unknown or too small, with a toast for each case.
            if (StorageUtil.getStorageStatus(getActivity()) == StorageUtil.STATUS_UNKNOWN) {
                Toast.makeText(getActivity(), R.string.no_sd_card_warn,
                        Toast.LENGTH_SHORT).show();
                break;
            } else if (StorageUtil.getStorageStatus(getActivity()) == StorageUtil.STATUS_SMALL) {
                Toast.makeText(getActivity(), R.string.no_sd_space_warn,
                        Toast.LENGTH_SHORT).show();
                break;
            }
            if (displayList == null) {
                break;
            }
            // Entering download mode: every row gets its mark toggled. optMode is still 0 here, so
            // finishOptMode only swaps the option bar for the OK bar. The mode is set afterwards.
            for (int i = 0; i < displayList.size(); i++) {
                ContentInfo p = displayList.get(i);
                p.selected = !p.selected;
            }
            listAdapter.notifyDataSetChanged();

            finishOptMode();

            optMode = OPT_MODE_DOWN;
            // Playback started from this list is stopped while rows are marked for download, but
            // only if the default owner holds the player.
            if(playingContentId != null && PlayerService2.isOwner(PlayerService2.PlayOwnerType.DEFAULT)){
                    Intent downStopIntent = new Intent(PlayerService2.ACTION_STOP);
                    downStopIntent.setPackage("com.zenvator.fmclock");
                    getActivity().startService(downStopIntent);
                    playingContentId = null;
            }
            if(selectedItem != null){
                selectedItem = null;
                selectedItemId = null;
                updateShareIcon();
            }
            listAdapter.notifyDataSetChanged();
            break;
        case R.id.sub_content_edit_opt:
            // Row taps stay disabled until OK is pressed.
            contentList.setEnabled(false);
            if (displayList != null) {
                for (int i = 0; i < displayList.size(); i++) {
                    ContentInfo p = displayList.get(i);
                    p.checked = !p.checked;
                }
                listAdapter.notifyDataSetChanged();
            }

            finishOptMode();
            optMode = OPT_MODE_EDIT;
            break;
        case R.id.sub_content_share_opt:
            // Sharing needs a picked row. The task fetches a playable URL for its id and then
            // shares it with the row's name.
            ContentInfo shareInfo = selectedItem;
            if (shareInfo != null) {
                new TryPlayTask().execute(shareInfo.id + "", shareInfo.name);
            }
            break;
        case R.id.sub_content_opt_ok:
            // With a mode active, finishOptMode undoes the marks and, in download mode, starts the
            // marked downloads.
            contentList.setEnabled(true);
            finishOptMode();

            break;
        case R.id.sub_content_write_comment:
        	Intent commentIntent = new Intent(getActivity(), ContentCommentActivity.class);
        	commentIntent.putExtra("cid", contentId);
        	// Started from the fragment itself, so request 7782 is handled in this class's
        	// onActivityResult.
        	startActivityForResult(commentIntent, 7782);
        	break;
        case R.id.sub_content_item_play_or_stop:
            // The tag is null after each redraw. It is forced to true when this row is the one
            // playing. null means start playback, true means pause and false means continue.
            Boolean visible = (Boolean) view.getTag(R.id.play_tag);
            ContentInfo listInfo = (ContentInfo) view
                    .getTag(R.id.content_tag);
            if (listInfo.id.equals(playingContentId)) {
                visible = true;
            }

            SleepFragment.playRequested = false;

            ((FMClock) getActivity().getApplicationContext()).pendingAlarmCount = 10;
            if (visible == null) {	
                // Local music is detected by the prefix appearing in the URL. The Wi-Fi prompt is
                // skipped for local music and when DailyPromptPrefs says no prompt is due.
                boolean isFromLocal = listInfo.url.indexOf("LOCAL_MUSIC_ID_PREFIX_") > -1 ? true : false;
                if (!CommonUtils.isWifiAvailable(context) && !isFromLocal && DailyPromptPrefs.isPromptDue(getActivity(), DailyPromptPrefs.PREFS_COUNT_C)) {
                    new AlertDialog.Builder(view.getContext())
                            .setTitle(R.string.download_no_wifi)
                            .setPositiveButton(R.string.download_continue,
                                    new ContentPlayConfirmListener(this, view))
                            .setNegativeButton(R.string.download_cancel, null)
                            .setNeutralButton(R.string.btn_do_not_ask_again_today,
                                    new ContentPlayConfirmSaveListener(this, view))
                            .show();
                } else {
                    ContentInfo info = (ContentInfo) view
                            .getTag(R.id.content_tag);
                    info.visible = true;
                    playingContentId = info.id;
                    listAdapter.notifyDataSetChanged();
                    view.setTag(R.id.play_tag, true);

                    // 如果通知栏还在展示，先将它消除掉
                    if (PlayerService2.PlayerState.isNotificationShown) {
                        Intent intent = new Intent(
                                PlayerService2.ACTION_NOTIFICATION_CANCEL);
                        getActivity().startService(intent);
                    }

                    PlayContentActivity53.playerIdle = false;
                    // Playback is started as the default owner with the row id. Other handlers
                    // here check that owner before stopping the player.
                    Intent intent = new Intent(PlayerService2.ACTION_INIT);
                    intent.putExtra(
                            PlayerService2.EXTRA_PLAY_OWNER,
                            PlayerService2.PlayOwnerType.DEFAULT);
                    intent.putExtra("current_content_id",
                            this.playingContentId);
                    context.startService(intent);
                }
            } else {
                if (visible) {
                    ContentInfo info = (ContentInfo) view
                            .getTag(R.id.content_tag);
                    info.visible = false;
                    playingContentId = "";
                    listAdapter.notifyDataSetChanged();
                    view.setTag(R.id.play_tag, false);
                    Intent intent = new Intent(PlayerService2.ACTION_PAUSE);
                    intent.setPackage("com.zenvator.fmclock");
                    getActivity().startService(intent);
                } else {
                    ContentInfo info = (ContentInfo) view
                            .getTag(R.id.content_tag);
                    info.visible = true;
                    playingContentId = info.id;
                    listAdapter.notifyDataSetChanged();
                    view.setTag(R.id.play_tag, true);
                    Intent intent = new Intent(PlayerService2.ACTION_CONTINUE);
                    intent.setPackage("com.zenvator.fmclock");
                    getActivity().startService(intent);
                }
            }
            break;

        case R.id.sub_content_item_opt:
            // Option taps. A download-marked row toggles its favorite flag, which finishOptMode
            // later turns into a download, unless it is already cached. An edit-marked row opens
            // the select screen. A picked row toggles whether it is the chosen content.
            if (((Integer) view.getTag(R.id.switch_tag)).intValue() == 0) {
                ContentInfo optInfo = displayList.get((Integer) view
                        .getTag(R.id.position_tag));
                if (optInfo.selected) {
                    if (!optInfo.cached) {
                        optInfo.favorite = !optInfo.favorite;
                    }
                    listAdapter.notifyDataSetChanged();
                    break;
                }
                if (optInfo.checked) {
                    // Makes onResume reload the tab list when the select screen returns.
                    needsReload = false;
                    Intent selectIntent = new Intent(getActivity(),
                            LocalMusicSeletedActivity.class);
                    selectIntent.setPackage("com.zenvator.fmclock");
                    selectIntent.putExtra("EXTRA_PLAY_LIST_CONTENT_ID",
                            optInfo.id);
                    // Started from the host activity with request 2.
                    PlayContentActivity53.instance.startActivityForResult(
                            selectIntent, 2);
                    break;
                }
                if (optInfo.loaded) {
                    if (selectedContent != null
                            && optInfo.id.equals(selectedContent.id)) {
                        optInfo.hidden = false;
                        selectedContent = null;
                    } else {
                        optInfo.hidden = true;
                        selectedContent = optInfo;
                    }
                    listAdapter.notifyDataSetChanged();
                }
                break;
            }
            // 其余情况按点击名称处理
        case R.id.sub_content_already_cached:
        case R.id.sub_content_item_name:
            // Ignored in download mode. Otherwise it toggles the pick. For example, tapping row B
            // while row A is picked moves the pick to B, and the redraw clears A's loaded flag
            // because its id no longer matches.
            if (optMode != OPT_MODE_DOWN) {
                ContentInfo info = (ContentInfo) view
                        .getTag(R.id.content_tag);

                if (!info.loaded) {
                    info.loaded = true;
                    selectedItemId = info.id;
                    selectedItem = info;

                } else {
                    info.loaded = false;
                    selectedItemId = "";
                    selectedItem = null;
                }
                
                updateShareIcon();
                listAdapter.notifyDataSetChanged();

            }
            break;
        case R.id.voice_list_dialog_menu_del:
            menuDialog.dismiss();
            // Deletes the row from the database and from both lists. Playback is stopped only when
            // this row is playing and the default owner holds the player.
            ContentInfo c = (ContentInfo) view.getTag(R.id.content_tag);
            ContentDao.deleteById(getActivity(), c);
            displayList.remove(c);
            playList.remove(c);
            listAdapter.notifyDataSetChanged();
            if (c.id.equals(playingContentId)
                    && PlayerService2.isOwner(PlayerService2.PlayOwnerType.DEFAULT)) {
            	Intent intent = new Intent(PlayerService2.ACTION_STOP);
            	intent.setPackage("com.zenvator.fmclock");
            	getActivity().startService(intent);
            }
            break;
        }
    }

    /**
     * params[0] is the content id and params[1] is the name. The result is {playable URL, name},
     * or null when anything fails. A loading dialog covers the request.
     */
    class TryPlayTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(
                        getActivity(),
                        getString(R.string.loading_wait_please));
            }
            loadingDialog.show();
        }

        @Override
        protected String[] doInBackground(String... params) {
            return fetchPlayUrls(params);
        }

        /**
         * Posts to the try-play endpoint and reads "url" from the first object of the JSON array
         * in the reply.
         */
        protected String[] fetchPlayUrls(String... params) {
            String[] data = null;
            HttpClient httpClient = new DefaultHttpClient();

            try {
                httpClient.getParams().setParameter(
                        CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

                String url = null;
                // Local-news ids are sent with the selected city's ids, so a selected city is
                // required. Without one the exception path returns null.
                if (params[0].contains("LOCAL_NEWS_ID_PREFIX_") == false) {
                    url = "http://radio.example/tryplay.jsp?areaid=10000&cid="
                            + params[0] + "&hasad=N";
                } else {
                    City city = CommonUtils.getSelectedCity(getActivity());
                    url = "http://radio.example/tryplay.jsp?areaid=10000&cid=L01&hasad=N&cityid="
                            + city.cityId + "&provinceid="
                            + city.provinceId;
                }
                HttpPost post = new HttpPost(url);

                HttpResponse response = httpClient.execute(post);

                HttpEntity entity = response.getEntity();
                data = new String[2];

                if (entity != null) {
                    String result = EntityUtils.toString(entity, "utf-8");

                    JSONObject json = new JSONArray(result).getJSONObject(0);

                    data[0] = json.getString("url");
                }
                // The name is stored even when the reply has no body, in which case the URL slot
                // stays null.
                data[1] = params[1];

            } catch (Exception e) {
                data = null;
            } finally {
                // Releases the client's connections on success and failure alike.
                httpClient.getConnectionManager().shutdown();
            }

            return data;
        }

        @Override
        protected void onPostExecute(String[] res) {
            deliverResult(res);
        }

        /**
         * When the result is null, only the dialog is dismissed and nothing is shared.
         */
        protected void deliverResult(String[] res) {
            loadingDialog.dismiss();
            if (res != null) {
                shareContent(res[0], res[1], null);
            }
        }
    }

    /**
     * Passes the fetched URL and the content name to ShareHelper.shareQuietly, together with the
     * fixed logo, titles and intro page.
     */
    private void shareContent(final String url, String desc, String imgUrl) {
        ShareHelper shareHelper = new ShareHelper();
        shareHelper
                .shareQuietly(R.drawable.share_logo_fmclock,
                        "分享到微信",
                        "http://radio.example/intro/share.html",
                        url,
                        "起床20分",
                        "http://radio.example/intro/share.html",
                        "我正在使用“起床20分”",
                        desc,
                        getActivity());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Returning false leaves the touch to the list's own handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    /**
     * Has two roles. With no mode, it only swaps the option bar for the OK bar. With a mode, it
     * restores the bar, toggles the marks back and resets optMode to 0. In download mode, rows
     * marked favorite are passed to toggleDownload, which either starts them, asks first without
     * Wi-Fi, or stops the one playing.
     */
    private void finishOptMode() {
        if (optMode > 0) {
            optArea.setVisibility(View.VISIBLE);
            optOkArea.setVisibility(View.GONE);
            if (optMode == OPT_MODE_DOWN) {
                for (int i = 0; i < displayList.size(); i++) {
                    ContentInfo p = displayList.get(i);
                    p.selected = !p.selected;
                    if(p.favorite){
                        toggleDownload(displayList.get(i));
                    }
                }
                listAdapter.notifyDataSetChanged();
            } else if (optMode == OPT_MODE_EDIT) {
                if (displayList != null) {
                    for (int i = 0; i < displayList.size(); i++) {
                        ContentInfo p = displayList.get(i);
                        p.checked = !p.checked;
                    }
                    listAdapter.notifyDataSetChanged();
                }
            }
            optMode = 0;
        } else {
            optArea.setVisibility(View.GONE);
            optOkArea.setVisibility(View.VISIBLE);
        }
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only local-music lists have the delete menu. Returning true consumes the long press.
		if (contentId != null && contentId.startsWith("LOCAL_MUSIC_ID_PREFIX_")) {
			ContentInfo info = displayList.get(position);
			showItemMenu(info);
			return true;
		} else {
			return false;
		}
	}

    @Override
    public boolean onLongClick(View view) {
        // The same as the row long press, for long presses on a row's name or cached label, which
        // carry the row in content_tag.
        if (contentId != null && contentId.startsWith("LOCAL_MUSIC_ID_PREFIX_")) {
            ContentInfo info = (ContentInfo) view
                    .getTag(R.id.content_tag);
            showItemMenu(info);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The delete button carries the row in content_tag. onClick reads it back and uses menuDialog
     * to dismiss. The window is 0.9 of the screen width, for example 972 pixels on a 1080-pixel
     * screen, with a half-strength dim behind it.
     */
    private void showItemMenu(ContentInfo info) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.voice_list_dialog_menu, null);
        menuDialog = new ThemedDialog(getActivity(), R.style.dialog);
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuDialog.setCancelable(true);

        String name = info.name;

        TextView delView = (TextView) view
                .findViewById(R.id.voice_list_dialog_menu_title);
        delView.setText(name);

        Button delButton = (Button) view
                .findViewById(R.id.voice_list_dialog_menu_del);
        delButton.setTag(R.id.content_tag, info);
        delButton.setOnClickListener(this);

        menuDialog.setContentView(view);
        menuDialog.show();

        WindowManager.LayoutParams layoutParams = menuDialog.getWindow()
                .getAttributes();
        layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        menuDialog.getWindow().setAttributes(layoutParams);
        menuDialog.getWindow().setBackgroundDrawableResource(
                R.color.transparent_background);
    }

    // 判断share icon状态
    private void updateShareIcon() {
        // Grey means no row is picked, so the share action will do nothing.
        if (selectedItem == null) {
            shareText.setTextColor(Color.GRAY);
            shareIcon
                    .setImageResource(R.drawable.new_content_select_icon_fr_gray);
        } else {
            shareText.setTextColor(Color.WHITE);
            shareIcon.setImageResource(R.drawable.new_content_select_icon_fr);
        }
    }

    @Override
    public void onDestroy() {
        // Stops playback when the fragment is destroyed, but only if the default owner, the owner
        // this list uses, holds the player.
        if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.DEFAULT)) {
            Intent intent = new Intent(PlayerService2.ACTION_STOP);
            intent.setPackage("com.zenvator.fmclock");
            getActivity().startService(intent);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Reloads the tabs once needsReload has gone false, which happens when the select screen
        // is opened. The open adapter is then refreshed, though its rows come from the current
        // displayList.
        if (!needsReload) {
            loadContentList();
        }

        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
