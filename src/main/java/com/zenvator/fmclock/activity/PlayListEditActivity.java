/*
 * Lets the user create or edit a playlist of local audio files. On start it reads the edited
 * playlist's entry file to collect the URLs already chosen, then queries the device media store on
 * a background task and shows each audio file that still exists as a checkable row, checking those
 * whose URL was chosen before. Confirming opens a name dialog whose positive button validates the
 * name, gathers the checked rows as JSON records, writes them to the playlist file, stores the
 * playlist record and returns its id. The musics list is shared by the load task, the adapter and
 * the save step, so checked list positions are indices into it.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.content.ContentDao;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.UsernameValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayListEditActivity extends Activity implements View.OnClickListener{
	private View backButton;
	private View okButton;
	private TextView titleView;
	private EditText nameEdit;
	private ListView musicList;
	private ContentInfo playList;
	
	/**
	 * Rows currently shown, each a map with "name" and "url"; it is replaced whole when loading
	 * finishes, and its positions match the list's positions.
	 */
	private ArrayList<HashMap<String,String>> musics=new ArrayList<HashMap<String,String>>();
	/**
	 * URLs of tracks already in the edited playlist, used only to check rows after loading; it
	 * stays empty for a new playlist or a missing entry file.
	 */
	private ArrayList<String> selectedUrls=new ArrayList<String>();
	
	CheckedTextView randomCheck;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		setContentView(R.layout.play_list_edit);
		// The result starts as canceled so that leaving by back reports no change; only a
		// completed save replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);
		String playListId=getIntent().getStringExtra("EXTRA_PLAY_LIST_CONTENT_ID");
		if (!TextUtils.isEmpty(playListId)) {
			playList=ContentDao.findFirst(this, playListId);
			if (playList!=null) {
				// The playlist url is a file URI whose path is the JSON entries file written on
				// save, so earlier choices come from that file rather than from the database
				// record.
				String path=Uri.parse(playList.url).getPath();
				File file=new File(path);
				if (file.exists()) {
					ArrayList<HashMap<String, String>> records = ContentInfo.readEntries(file);
					for (HashMap<String, String> item : records) {
						selectedUrls.add(item.get("url"));
					}
				}
				
			}
		}
		backButton=findViewById(R.id.play_list_back);
		backButton.setOnClickListener(this);
		okButton=findViewById(R.id.play_list_ok);
		okButton.setOnClickListener(this);
		
		titleView=(TextView)findViewById(R.id.play_list_title);
		nameEdit=(EditText)findViewById(R.id.play_list_name);
		randomCheck=(CheckedTextView)findViewById(R.id.play_list_random);
		
		randomCheck.setOnClickListener(new PlayListEditClickListener(this));
		if (playList!=null) {
			titleView.setText(playList.name);
			nameEdit.setText(playList.name);
			randomCheck.setChecked(playList.random);
		}else {
			titleView.setText(R.string.play_list_title_create);
			nameEdit.setText(R.string.play_list_title);
			randomCheck.setChecked(false);
		}
		
		musicList=(ListView)findViewById(R.id.play_list_musics);
		musicList.setItemsCanFocus(false);
		musicList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		// Passing -1 makes queryLocalMusics return all local audio; the list has no adapter until
		// onPostExecute sets one.
		new MusicLoadTask().execute(-1);
		
	}
	 @Override
	    public void finish() {
		super.finish();
		// Called after super.finish so the reverse slide replaces the default exit transition.
		this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		 
	 }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_list_back:
			finish();
			break;
		
		case R.id.play_list_ok:
			LayoutInflater inflater = LayoutInflater.from(PlayListEditActivity.this);
			View contentPanelLayout = inflater.inflate(R.layout.customs_playlist_name_input_layout, null);
			// A new dialog is built on each press; nameDialog and nameInput are then read by the
			// positive and negative button cases, which route back into this same onClick.
			nameDialog = new Dialog(PlayListEditActivity.this, R.style.myTransparentDialogTheme);
			nameDialog.setContentView(contentPanelLayout);
			nameDialog.show();
			Button okButton = (Button)contentPanelLayout.findViewById(R.id.input_play_list_name_positive_button);
			Button cancelButton = (Button)contentPanelLayout.findViewById(R.id.input_play_list_name_negative_button);
			okButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			nameInput = (EditText) contentPanelLayout.findViewById(R.id.inputed_play_list_name);
			if (playList!=null) {
			nameInput.setText(playList.name);
			}
			break;
			
		case R.id.input_play_list_name_positive_button:
			String name = nameInput.getText().toString();
			// An empty name falls back to the default title, while a name of only spaces such as "
			// " is not empty, passes this check, and is then rejected because its trimmed length
			// is 0.
			if (TextUtils.isEmpty(name)) {
				name = PlayListEditActivity.this.getString(R.string.play_list_title);
			}
			if (name.trim().length() < 1) {
				Toast.makeText(getApplicationContext(), R.string.error_playlist_name_length_must_large_than_1, Toast.LENGTH_SHORT).show();
				return ;
			}
			
			//检查是否有非法字符
			if(!UsernameValidator.isLegal(name)){
				Toast.makeText(getApplicationContext(), R.string.error_illegal_special_char1, Toast.LENGTH_SHORT).show();
				return ;
			}
			JSONArray array=new JSONArray();
			// Checked positions index into musics; for example with 3 rows and rows 0 and 2
			// checked, the array gets the records of musics[0] and musics[2] in list order.
			SparseBooleanArray choiced=musicList.getCheckedItemPositions();
			int count=musicList.getCount();
			
			for (int i = 0; i < count; i++) {
				if (choiced.get(i)) {
					JSONObject record=new JSONObject(musics.get(i));
					array.put(record);
				}
			}
			if (array.length()==0) {
				Toast.makeText(this, R.string.play_list_no_choice_hint, Toast.LENGTH_SHORT).show();
				return;
			}
			// For a new playlist the id is a fixed prefix plus the current milliseconds, and its
			// entries file lives in the app's files directory under that id; url and alarmUri both
			// point to that file.
			if (playList==null) {
				playList=new ContentInfo();
				playList.parentId="LOCAL_MUSIC_ID_PREFIX_";
				playList.id="LOCAL_MUSIC_ID_PREFIX_"+System.currentTimeMillis();
				String filePath=getFilesDir().getPath()+"/"+playList.id;
				playList.url=Uri.fromFile(new File(filePath)).toString();
				playList.alarmUri=playList.url;
				playList.totalLevel=2;
				playList.level=2;
			}
			playList.name=name;
			playList.random=randomCheck.isChecked();
			DebugLog.log(null, array.toString(), this.getClass());
			// The entries file is written before the record is stored; when editing, it overwrites
			// the file at the existing path.
			CommonUtils.writeStringToFile(array.toString(), new File(Uri.parse(playList.url).getPath()));
			ContentDao.insertOrReplace(this, playList);
			Intent result=new Intent();
			// The result carries the playlist id so the caller can load the saved record.
			result.setPackage("com.zenvator.fmclock");
			result.putExtra("EXTRA_PLAY_LIST_CONTENT_ID", playList.id);
			setResult(RESULT_OK,result);
			nameDialog.dismiss();
			finish();
			break;
		case R.id.input_play_list_name_negative_button:
			nameDialog.dismiss();
			break;
			
		default:
			break;
		}
	}
	
	private class MusicLoadTask extends AsyncTask<Integer, Void, ArrayList<HashMap<String,String>> >{
		

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Integer... urls) {
			return loadInBackground(urls);
		}
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			showMusics(result);
		}
		protected ArrayList<HashMap<String, String>> loadInBackground(Integer... params) {
			int musicId=params[0];
			
			return queryLocalMusics(musicId);
		}
	
		/**
		 * Runs on the UI thread after loading; it sets every row's check state, so rows whose URL
		 * is not in selectedUrls are unchecked.
		 */
		protected void showMusics(ArrayList<HashMap<String, String>> musics){
			PlayListEditActivity.this.musics = musics;
			musicList.setAdapter(new MusicListAdapter());
			int size=PlayListEditActivity.this.musics.size();
			for (int i = 0; i < size; i++) {
				HashMap<String, String> map=PlayListEditActivity.this.musics.get(i);
				if (selectedUrls.contains(map.get("url"))) {
					musicList.setItemChecked(i, true);
				}else {
					musicList.setItemChecked(i, false);
				}
			}
		}
		
	}
	private class MusicListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return musics.size();
		}

		@Override
		public Object getItem(int position) {
			return musics.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; selection is tracked by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CheckedTextView row;
			// A recycled row is reused, which requires the row layout's root to be a
			// CheckedTextView for the cast.
			if (convertView!=null) {
				row=(CheckedTextView) convertView;
			}else {
				LayoutInflater inflater=getLayoutInflater();
				row=(CheckedTextView) inflater.inflate(R.layout.play_list_local_musics_item, parent, false);
			}
			row.setText(musics.get(position).get("name"));
			return row;
		}
		
	}
	
	/**
	 * Queries external audio ordered by title key; a non -1 id becomes the selection "_id=<id>",
	 * otherwise the selection is null and all rows are returned.
	 */
	public ArrayList<HashMap<String, String>> queryLocalMusics(int id){
		ArrayList<HashMap<String, String>> musics = new ArrayList<HashMap<String, String>>();
		
		
		String sql=null;
		// -1 means all local musics, otherwise only the one with this id
		if (id!=-1) {
			sql="_id="+id;
		}
		Cursor cr = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA
            },  sql, null, MediaStore.Audio.Media.TITLE_KEY);
		if (cr != null) {
			if (cr.moveToFirst()) {
				do {
					String path = cr.getString(cr.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					// Paths containing this app's package name are skipped, as are files no longer
					// on disk; each kept track's url is a file URI, the same form compared against
					// selectedUrls.
					if (path!=null && !path.contains(getPackageName())) {
						File f=new File(path);
						if (f.exists()) {
							String name = cr.getString(cr.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
							HashMap<String, String> record = new HashMap<String, String>();
							record.put("name", name);
							record.put("url", Uri.fromFile(f).toString());
							musics.add(record);
						}
					}
					
                } while (cr.moveToNext());
			}
            // Closed only when the query returned a cursor; a null cursor yields an empty list.
            cr.close();
		}
		
		return musics;
		
	}

	private Dialog nameDialog = null;
	private EditText nameInput = null;
}
