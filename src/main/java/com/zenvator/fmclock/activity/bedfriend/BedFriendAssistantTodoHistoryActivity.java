package com.zenvator.fmclock.activity.bedfriend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.ActionNames;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.db.assistant.AssistantTodo;
import com.zenvator.fmclock.db.assistant.AssistantTodoDao;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.receiver.MsgCenterNewIncomeReceiver;
import com.zenvator.fmclock.util.ListViewCompat;
import com.zenvator.fmclock.util.SlideView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * NewApi lint is suppressed for the class; the setOverScrollMode call below is guarded by an
 * SDK_INT check.
 */
@SuppressLint("NewApi")
public class BedFriendAssistantTodoHistoryActivity extends Activity implements GestureDetector.OnGestureListener,
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        LeftNavigator.NavListener, ListViewCompat.SwipeListener, SlideView.SlideListener {

    private ListViewCompat todoListView;
    TextView showBackView;
    private TextView emptyView;
    private TextView addVoiceView;
    private LeftNavigator assistantPanel;// Menu
    private MsgCenterNewIncomeReceiver newIncomeReceiver;

    AssistantTodoDao todoDao;
    private GestureDetector gestureDetector;

    /**
     * Last values from onScroll, kept so onScrollStateChanged can tell whether the list rests at
     * its bottom.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    /**
     * Last AbsListView scroll state: 0 idle, 1 touch scroll, 2 fling.
     */
    private int scrollState;

    private final int pageSize = 10;

    /**
     * Growing list backing the adapter; only showTodos appends to it, and it does so on the UI
     * thread.
     */
    List<AssistantTodo> todos = new ArrayList<AssistantTodo>();
    TodoHistoryAdapter adapter;
    private boolean firstLoad = true;
    /**
     * Next page to request; starts at 1 and increments only after a non-empty page arrives.
     */
    private int page = 1;
    /**
     * True while a LoadTodosTask is in flight, so the three load triggers never start two loads at
     * once.
     */
    private boolean loading = false;
    /**
     * Set once a page comes back empty; after that no load is started.
     */
    private boolean noMoreTodos = false;
    int playingItemId = -1;


    /**
     * Row whose slide-out area was last opened, closed when another row slides.
     */
    private SlideView openSlideView;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd E HH:mm");

    MediaPlayer player;
    boolean playing = false;
    /**
     * With its initial value true, the back view and the back key toggle the menu instead of
     * finishing directly.
     */
    boolean finishOnBack = true;
    /**
     * Set by the first back press while the menu is open, so the next press finishes.
     */
    boolean exitTipShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉系统默认的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature request above must come before this setContentView call, or Android
        // throws.
        setContentView(R.layout.activity_bed_friend_assistant_todo_history);

        ViewGroup rootView = (ViewGroup) findViewById(R.id.bed_friend_assistant_todo_main);
        assistantPanel = new LeftNavigator(BedFriendAssistantTodoHistoryActivity.this, rootView, 4);
        assistantPanel.setTipLayout((RelativeLayout) findViewById(R.id.assistant_history_not_logined_show_area1));
        // The receiver is given the panel; it is registered here and unregistered in onDestroy.
        newIncomeReceiver = new MsgCenterNewIncomeReceiver(assistantPanel);
        IntentFilter newIcomeIntentFilter = new IntentFilter(MsgCenterNewIncomeReceiver.newMsgAction);
        registerReceiver(newIncomeReceiver, newIcomeIntentFilter);

        todoDao = new AssistantTodoDao();

        addVoiceView = (TextView) findViewById(R.id.add_voice_tv);
        addVoiceView.setOnClickListener(this);
        emptyView = (TextView) findViewById(R.id.show_toast_iv);
        todoListView = (ListViewCompat) findViewById(R.id.bfr_todo_history_listview);
        // Swipe callbacks from the list reach this activity through the public swipeListener
        // field.
        todoListView.swipeListener = this;
        adapter = new TodoHistoryAdapter();
        todoListView.setAdapter(adapter);
        todoListView.setOnScrollListener(this);

        showBackView = (TextView) findViewById(R.id.show_back);
        showBackView.setOnClickListener(this);

        if (Build.VERSION.SDK_INT > 9) {
            todoListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // One MediaPlayer is reused for every row and released in onDestroy.
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(new AudioCompletionListener(this));

        gestureDetector = new GestureDetector(this, this);

        MobclickAgent.onEvent(BedFriendAssistantTodoHistoryActivity.this, ActionNames.remind);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume loads; later pages come from the scroll callbacks.
        if (firstLoad) {
            firstLoad = false;
            if (!loading) {
                loading = true;
                new LoadTodosTask().execute(new Integer[] { page });
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.show_back:
            // With finishOnBack false the back view finishes with a slide-out animation; when true
            // it toggles the menu.
            if (!finishOnBack) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            } else {
                assistantPanel.toggleNav(new int[] { 4 });
            }
            break;
        case R.id.add_voice_tv:
            MobclickAgent.onEvent(BedFriendAssistantTodoHistoryActivity.this, ActionNames.newRemind);
            intent = new Intent(this, BedFriendRecordActivity.class);
            intent.putExtra(BedFriendRecordActivity.optTypeKey, 1);
            // This activity finishes before the record screen starts, so leaving the recording
            // does not return here.
            finish();
            startActivity(intent);

            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            break;
        case R.id.todo_listitem_try_iv:
            playTodo((Integer) v.getTag(R.id.position_tag), (ImageView) v, (Integer) v.getTag(R.id.content_tag));
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here without calling super; every other key gets the default handling.
        boolean result = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (!finishOnBack) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            } else {
                // With the menu open, the first press shows a toast and sets exitTipShown and the
                // next press finishes; with it closed, back opens the menu.
                if (LeftNavigator.isMenuOpen) {
                    if (!exitTipShown) {
                        Toast.makeText(getApplicationContext(), R.string.exit_tips, Toast.LENGTH_SHORT).show();
                        exitTipShown = true;
                        new Thread(new ExitTaskRunnable(this)).start();
                    } else {
                        finish();
                    }
                } else {
                    assistantPanel.toggleNav(new int[] { 4 });
                }
            }
            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }

    private void playTodo(int position, ImageView v, int todoId) {
        if (!playing) {
            // If PlayerService2 reports ON_THE_WAY or PLAYER as owner, it gets ACTION_STOP; the
            // PLAYER_STOP intent below is sent in every case, and setPackage keeps both intents
            // within this app's package.
            if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)
                    || PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER)) {
                Intent intent = new Intent(PlayerService2.ACTION_STOP);
                intent.setPackage("com.zenvator.fmclock");
                startService(intent);
            }
            Intent intent = new Intent("com.zenvator.fmclock.action.PLAYER_STOP");
            intent.setPackage("com.zenvator.fmclock");
            startService(intent);
            // Set before preparing so the catch can roll it back to -1 and refresh the icons.
            playingItemId = todoId;
            player.reset();
            try {
                player.setDataSource(todos.get(position).path);
                // prepare is synchronous, so the file is loaded on the UI thread before start.
                player.prepare();
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
                playingItemId = -1;
                adapter.notifyDataSetChanged();
                return;
            }
            // Refreshing the list swaps this row's icon to pause.
            playing = true;
            adapter.notifyDataSetChanged();
        } else {
            // Any tap while playing stops first: the same row just stops, while a different row
            // recurses with playing false and starts its file. For example, if row 3 plays and row
            // 5 is tapped, the player stops and playTodo for row 5 takes the start branch.
            player.stop();
            playing = false;
            if (playingItemId == todoId) {
                playingItemId = -1;
                adapter.notifyDataSetChanged();
            } else {
                playTodo(position, v, todoId);
            }
        }
    }

    /**
     * Caches a row's child views, looked up through the SlideView that wraps the inflated layout.
     */
    public class ItemViewHolder {
        public TextView dateView;
        public TextView indexView;
        public ImageView tryButton;
        public ViewGroup holder;

        public ItemViewHolder(View view) {
            dateView = (TextView) view.findViewById(R.id.todo_listitem_datetime);
            indexView = (TextView) view.findViewById(R.id.todo_listitem_index);
            tryButton = (ImageView) view.findViewById(R.id.todo_listitem_try_iv);
            holder = (ViewGroup) view.findViewById(R.id.holder);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    class TodoHistoryAdapter extends BaseAdapter {
        final BedFriendAssistantTodoHistoryActivity activity = BedFriendAssistantTodoHistoryActivity.this;
        private LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getCount() {
            return todos.size();
        }

        @Override
        public Object getItem(int position) {
            return todos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return todos.get(position).todoId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SlideView slideView = (SlideView) convertView;
            ItemViewHolder holder;

            // A new row inflates the item layout, wraps it in a SlideView and stores the holder as
            // its tag; a recycled row reuses that holder.
            if (slideView == null) {
                View itemView = inflater.inflate(R.layout.assistodo_history_listview_item1, null);
                slideView = new SlideView(BedFriendAssistantTodoHistoryActivity.this);
                slideView.addContent(itemView);
                holder = new ItemViewHolder(slideView);

                slideView.setOnSlideListener(BedFriendAssistantTodoHistoryActivity.this);
                slideView.setTag(holder);
            } else {
                holder = (ItemViewHolder) slideView.getTag();
            }
            AssistantTodo item = todos.get(position);
            // The item keeps its current row, and the row is closed so a recycled SlideView does
            // not show an area left open for another item.
            item.slideView = slideView;
            item.slideView.close();

            holder.tryButton.setTag(R.id.position_tag, Integer.valueOf(position));
            holder.tryButton.setTag(R.id.content_tag, item.todoId);

            holder.dateView.setText(dateFormat.format(new Date(todos.get(position).alarmTime)));
            // Rows are numbered from 1: position 0 shows the task label followed by 1.
            holder.indexView.setText(getString(R.string.todo_listitem_task) + (position + 1));

            if (item.todoId == playingItemId) {
                holder.tryButton.setImageResource(R.drawable.play_list_level2_children_item_popup_pause);
            } else {
                holder.tryButton.setImageResource(R.drawable.play_list_level2_children_item_popup_play);
            }

            holder.tryButton.setOnClickListener(BedFriendAssistantTodoHistoryActivity.this);
            holder.holder.setOnClickListener(new TodoDeleteClickListener(this, position, item));

            return slideView;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
        // The bottom is reached when first plus visible equals total, e.g. 5 + 5 == 10; a load
        // starts only while the user drags or flings, with no load in flight and more pages
        // possible.
        if (firstVisibleItem + visibleItemCount == totalItemCount && (scrollState == 1 || scrollState == 2) && !loading
                && !noMoreTodos) {
            loading = true;
            new LoadTodosTask().execute(new Integer[] { page });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // Covers a scroll that comes to rest (state 0) at the bottom without a qualifying
        // onScroll.
        if (scrollState == 0 && firstVisibleItem + visibleItemCount == totalItemCount && !loading && !noMoreTodos) {
            loading = true;
            new LoadTodosTask().execute(new Integer[] { page });
        }
    }

    /**
     * Raw AsyncTask: the Integer[] given to execute is already an Object[], so it arrives
     * unchanged as params and the cast in doInBackground holds.
     */
    private class LoadTodosTask extends AsyncTask {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs off the UI thread; only the DAO query happens here.
            return loadTodos((Integer[]) params);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread, where appending to the shared list and notifying the adapter
            // belong.
            showTodos((List<AssistantTodo>) result);
        }

        protected List<AssistantTodo> loadTodos(Integer... params) {
            int pageEx = params[0];
            List<AssistantTodo> todos = todoDao.queryPage(BedFriendAssistantTodoHistoryActivity.this, pageEx, pageSize);
            return todos;
        }

        protected void showTodos(List<AssistantTodo> todos) {
            // A short page still advances page; only an empty result sets noMoreTodos and stops
            // further loads.
            if (todos.size() > 0) {
                for (int i = 0; i < todos.size(); i++) {
                    BedFriendAssistantTodoHistoryActivity.this.todos.add(todos.get(i));
                }
                adapter.notifyDataSetChanged();
                page++;
            } else {
                noMoreTodos = true;
            }
            // Cleared whatever the result so the next bottom scroll can load again.
            loading = false;
            // The empty view shows only when nothing at all has been loaded, not when a later page
            // is empty.
            if (BedFriendAssistantTodoHistoryActivity.this.todos.size() > 0) {
                emptyView.setVisibility(View.GONE);
                todoListView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                todoListView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // Playback stops when the screen leaves the foreground, and the state is reset so the row
        // shows play again on return.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
                playing = false;
                playingItemId = -1;
                adapter.notifyDataSetChanged();
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The player is stopped if needed, released and set to null.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        todoListView.swipeListener = this;
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(newIncomeReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 != null && e2 != null) {
            int dY = (int) (e1.getY() - e2.getY());
            // Start minus end, so dX is positive for a leftward fling; it counts only beyond
            // main_switcher_dis pixels.
            int dX = (int) (e1.getX() - e2.getX());

            boolean returnLeft = dX > getResources().getDimensionPixelSize(R.dimen.main_switcher_dis) ? true : false;

            // A closed menu opens on any fling that is not a long leftward one, rightward flings
            // included; an open menu closes on a long leftward fling.
            if (!LeftNavigator.isMenuOpen && !returnLeft) {
                assistantPanel.toggleNav(new int[] { 4 });
            } else if (LeftNavigator.isMenuOpen && returnLeft) {
                assistantPanel.toggleNav(new int[] { 4 });
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onCurrentTapped() {
    }

    @Override
    public void onSlideChanged(View v, int state) {

        // Only one row stays slid open: any slide change on another row closes the recorded one.
        if (openSlideView != null && openSlideView != v) {
            openSlideView.close();
        }

        // state 2: the delete area of the item has been slid open
        if (state == 2) {
            openSlideView = (SlideView) v;
        }
    }

    @Override
    public void onOpenNavigation() {
        // Both navigation callbacks call toggleNav, so the outcome depends on the panel's current
        // state, not on which callback fired.
        assistantPanel.toggleNav(new int[] { 4 });
    }

    @Override
    public void onCloseNavigation() {
        assistantPanel.toggleNav(new int[] { 4 });
    }

}
