/*
 * Shows the songs of one stored playlist, lets the user drop single songs, open the playlist
 * editor or delete the whole playlist. The playlist record is looked up by the id passed in the
 * starting intent, and its url is parsed as a URI whose path names a file of song entries. That
 * file is read into the shared songs list, which backs the adapter and is indexed by list
 * positions. Removing a song rewrites the file from songs and saves the record again. Leaving
 * always returns the playlist id as the result, so a playlist record must have been found first.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.content.ContentDao;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.widget.ThemedDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalMusicSeletedActivity extends Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    /**
     * One map per song in file order; the adapter and the menu both read the "name" key, and a
     * list position is an index into this list.
     */
    private ArrayList<Map<String, String>> songs = new ArrayList<>();

    private TextView nameView;
    private ListView listView;
    private LinearLayout delLayout;
    private LinearLayout editLayout;
    private LocalMusicAdapter adapter;
    private TextView backView;

    /**
     * Record found by contentId; its url holds the file URI of the song entries, and its id is
     * what the editor and the result intent receive.
     */
    private ContentInfo playList;
    String contentId;

    /**
     * Kept as a field so the menu delete branch of onClick can dismiss the dialog that opened it.
     */
    private ThemedDialog menuDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music_seleted);
        listView = (ListView) findViewById(R.id.local_music_list_view);
        adapter = new LocalMusicAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this);

        editLayout = (LinearLayout) findViewById(R.id.local_music_list_view_edit);
        editLayout.setOnClickListener(this);
        delLayout = (LinearLayout) findViewById(R.id.local_music_list_view_del);
        nameView = (TextView) findViewById(R.id.song_list_name);
        backView = (TextView) findViewById(R.id.local_music_edit_content_back);
        backView.setOnClickListener(this);

        Intent intent = getIntent();
        contentId = intent.getStringExtra("EXTRA_PLAY_LIST_CONTENT_ID");
        delLayout.setOnClickListener(this);

        // With no id, or no matching record, playList stays null and the list is empty; the edit,
        // delete and back actions then read playList.id.
        if (!TextUtils.isEmpty(contentId)) {
            playList = ContentDao.findFirst(this, contentId);
            if (playList != null) {
                nameView.setText(playList.name);
                songs.clear();
                Uri uri = Uri.parse(playList.url);
                String url = uri.getPath();
                File file = new File(url);
                // A missing file is not an error: the title still shows but no songs are listed.
                if (file.exists()) {
                    ArrayList<HashMap<String, String>> oldEntries = ContentInfo.readEntries(file);
                    for (Map<String, String> entry : oldEntries) {
                        songs.add(entry);
                    }
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 声音列表长按弹出菜单
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long viewId) {

        final View menuView = LayoutInflater.from(this).inflate(R.layout.voice_list_dialog_menu, null);

        menuDialog = new ThemedDialog(this, R.style.dialog);
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuDialog.setCancelable(true);

        // The position comes straight from the adapter, which maps each row to songs at the same
        // index.
        final String title = songs.get(position).get("name");

        ((TextView) menuView.findViewById(R.id.voice_list_dialog_menu_title)).setText(title);


        final Button btn = ((Button) menuView.findViewById(R.id.voice_list_dialog_menu_del));

        // The row index travels on the delete button's tag; onClick reads it back because the
        // listener is the activity itself, not a per-row object.
        btn.setTag(R.id.position_tag, position);
        btn.setOnClickListener(this);

        menuDialog.setContentView(menuView);
        menuDialog.show();

        WindowManager.LayoutParams params = menuDialog.getWindow().getAttributes();
        // The dialog takes 90 percent of the screen width, e.g. 1080 px wide gives 972.
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.5f;
        menuDialog.getWindow().setAttributes(params);
        menuDialog.getWindow().setBackgroundDrawableResource(R.color.transparent_background);

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_music_list_view_edit://编辑本地音乐

                Intent editIntent = new Intent(LocalMusicSeletedActivity.this, PlayListEditActivity.class);
                editIntent.setPackage("com.zenvator.fmclock");
                editIntent.putExtra("EXTRA_PLAY_LIST_CONTENT_ID", playList.id);
                // Request code 2 is the one onActivityResult checks before reloading the list.
                startActivityForResult(editIntent, 2);

                break;
            case R.id.local_music_list_view_del://删除本地音乐
                String selectedId = PlayContentActivity53.selectedId;
                // The playlist matching the id stored in PlayContentActivity53.selectedId cannot
                // be deleted; a dialog explains why and nothing is removed.
                if (selectedId.equals(contentId)) {
                    new AlertDialog.Builder(LocalMusicSeletedActivity.this)
                            .setTitle(R.string.toast_not_del_title)
                            .setMessage(R.string.toast_not_del_body)
                            .setPositiveButton(R.string.btn_confirm, new LocalMusicCancelListener(LocalMusicSeletedActivity.this))
                            .show();
                    return;
                }
                // After deleting, onBackPressed still returns the id of the now removed record.
                ContentDao.deleteById(this, playList);
                onBackPressed();
                break;
            case R.id.local_music_edit_content_back://返回键
                onBackPressed();
                break;
            case R.id.voice_list_dialog_menu_del:

                // The last remaining song is never removed; the tap does nothing and the menu
                // stays open.
                if (songs.size() == 1) {

                    return;
                }
                int position = (Integer) v.getTag(R.id.position_tag);

                // E.g. songs A, B, C with position 1 leaves A, C, which is what the file will
                // contain.
                songs.remove(position);
                adapter.notifyDataSetChanged();

                int songSize = songs.size();
                // Each remaining map becomes one JSON object, so the file is rewritten as an array
                // in the current list order.
                JSONArray jarr = new JSONArray();

                for (int i = 0; i < songSize; i++) {
                    jarr.put(new JSONObject(songs.get(i)));
                }

                DebugLog.log(null, jarr.toString(), getClass());

                String filePath2 = Uri.parse(playList.url).getPath();
                File file2 = new File(filePath2);

                CommonUtils.writeStringToFile(jarr.toString(), file2);
                // Runs after the file write, so the saved record points at the updated file.
                ContentDao.insertOrReplace(this, playList);
                menuDialog.dismiss();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code reloads: the id is read again from this activity's own starting intent,
        // not from data, then the record and file are read again as in onCreate.
        if (requestCode == 2) {
            Intent intent = getIntent();
            contentId = intent.getStringExtra("EXTRA_PLAY_LIST_CONTENT_ID");

            if (!TextUtils.isEmpty(contentId)) {
                playList = ContentDao.findFirst(this, contentId);
                if (playList != null) {
                    nameView.setText(playList.name);
                    songs.clear();
                    Uri uri = Uri.parse(playList.url);
                    String url = uri.getPath();
                    File file = new File(url);
                    if (file.exists()) {
                        ArrayList<HashMap<String, String>> oldEntries = ContentInfo.readEntries(file);
                        for (Map<String, String> entry : oldEntries) {
                            songs.add(entry);
                        }
                    }
                }
            }
            // Called even when nothing was reloaded, so the list shows whatever songs now holds.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // The result carries the playlist id with RESULT_OK whether the user used the back key,
        // the back view or a delete.
        Intent intent = new Intent();
        intent.setPackage("com.zenvator.fmclock");
        intent.putExtra("EXTRA_PLAY_LIST_CONTENT_ID", playList.id);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 数据填充到适配器
     */
    private class LocalMusicAdapter extends BaseAdapter {
        /**
         * Rows mirror songs one to one; the id of a row is simply its position.
         */
        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public Object getItem(int position) {
            return songs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // Rows are reused: a new view gets a holder stored in its tag, and a recycled view
            // brings its holder back, so the name view is looked up only once per view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(LocalMusicSeletedActivity.this).inflate(R.layout.local_music_list_view_item, null);
                holder.nameView = ((TextView) convertView.findViewById(R.id.local_music_list_view_item_name_tv));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String name = songs.get(position).get("name");

            //声音列表
            holder.nameView.setText(name);

            return convertView;
        }

        class ViewHolder {
            TextView nameView;
        }
    }
}
