/*
 * Shows a full-screen panel for one alarm passed in the intent: a grid of the buddies it was
 * shared with and a switch that turns the alarm on or off. The ring share provider loads the share
 * record by alarm.createTime, and its comma-separated sendee keys become the grid's items. Each
 * cell looks up a name and avatar for its key through BuddyDao and BuddyAvatarCache. Toggling the
 * switch saves the alarm through AlarmDao and refreshes the icon and label, and tapping the
 * background or the close text finishes the activity.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.alarm.AlarmDao;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.common_data_process.alarm_share.ShareDataProcessor;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.util.cache.BuddyAvatarCache;

import java.util.ArrayList;
import java.util.List;

public class MeShareFromWhoAlarmActivity extends Activity implements View.OnClickListener{
AlarmItem alarm;
private ImageView swatchIcon;
private TextView alarmStateText;
private TextView closeText;
private LinearLayout allLayout;
private GridView friendGrid;
private List<Buddy> buddies = new ArrayList<Buddy>();
private List<Buddy> otherBuddies = new ArrayList<Buddy>();
private LinearLayout shareShowLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		setContentView(R.layout.alarm_me_send_to_who_activity);
		// The "alarm" extra must be present, because bindViews reads alarm.enabled right away.
		alarm = getIntent().getParcelableExtra("alarm");
		bindViews();
		
		
		 
				// Must run after bindViews, which assigns friendGrid.
				setupFriendGrid();
		 
	}
	
	private void setupFriendGrid(){
		ShareDataProcessor service = (ShareDataProcessor) ProviderFactory.getProvider(ProviderFactory.TYPE_RING);
		// shareList holds comma-separated keys, for example "1_123,2_45" gives ["1_123", "2_45"].
		// An empty shareList gives no keys.
		String sendee = service.loadShareData(this, alarm.createTime).sendee;
		// sendee must not be null, since length is called on it directly.
		String shareKeys[]= sendee.length() == 0 ? new String[0] : sendee.split(",");
		FriendGridAdapter adapter = new FriendGridAdapter(this,shareKeys);
		friendGrid.setAdapter(adapter);	
		
	}
	 private void bindViews() {
		 
		 
		 allLayout =(LinearLayout) findViewById(R.id.all_ly);
		 shareShowLayout = (LinearLayout) findViewById(R.id.share_show_ly);
		 swatchIcon=(ImageView)findViewById(R.id.alarm_swatch_to_ico);
		 alarmStateText=(TextView)findViewById(R.id.settings_alarm_to_tv);
		 closeText = (TextView) findViewById(R.id.settings_alarm_colose_to_tv);
		 friendGrid = (GridView) findViewById(R.id.show_call_friend_gv);
		 
		 
		
		 closeText.setOnClickListener(this);
		
		 swatchIcon.setOnClickListener(this);
		 allLayout.setOnClickListener(this);
		 shareShowLayout.setOnClickListener(this);
		 //闹钟的状态
        int switchimgsrc = alarm.enabled ? R.drawable.settings_switch_on : R.drawable.settings_switch_off;
        if( switchimgsrc == R.drawable.settings_switch_off) {
                     alarmStateText.setText(getResources().getString(R.string.open_this_alarm_text));
        }else {
                     alarmStateText.setText(getResources().getString(R.string.colose_this_alarm_text));
        }
        swatchIcon.setImageResource(switchimgsrc);
		
	 }
	 /**
	  * Has one cell per share key, and getItem returns just the position.
	  */
	 public class FriendGridAdapter extends BaseAdapter {
		   
		 String shareKeys[] = null;
		 BuddyDao dao = new BuddyDao();

		    private LayoutInflater inflater;
		    BuddyAvatarCache imageCache ; 
		    public  FriendGridAdapter(Context context,String shareKeys[]) {
		    	imageCache = BuddyAvatarCache.getInstance(MeShareFromWhoAlarmActivity.this);
		     inflater = LayoutInflater.from(context);
		     this.shareKeys = shareKeys;
		    }

		    @Override
		    public int getCount() {
		      return shareKeys.length;
		    }

		    @Override
		    public Object getItem(int position) {
		     return position;
		    }

		    @Override
		    public long getItemId(int position) {
		     return position;
		    }

		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		        final FriendViewHolder holder;
		        // Recycled cells reuse the holder stored in the view's tag, and every call refills
		        // the name and avatar.
		        if (convertView == null) { 
		         holder = new FriendViewHolder();
		         convertView = inflater.inflate(R.layout.group_gridview_item, null);
		         holder.avatar = (ImageView) convertView.findViewById(R.id.main_grid_item_iv);
		         holder.nameLabel = (TextView) convertView.findViewById(R.id.main_grid_item_tv);
		         convertView.setTag(holder);
		        } else { 
		         holder = (FriendViewHolder) convertView.getTag();
		        } 
		        
		      
		        String buddyInfo[] = null;
		        // Keys starting with "1_" give an int passed to getNonPendingInfo, for example
		        // "1_123" gives 123. Any other key has "2_" removed and goes to getPendingInfo,
		        // for example "2_45" gives 45. A part that is not a number throws
		        // NumberFormatException.
		        if (shareKeys[position].startsWith("1_")) {
					int openIdHashCode = Integer.parseInt(shareKeys[position].replace("1_", ""));
					buddyInfo = dao.getNonPendingInfo(
							MeShareFromWhoAlarmActivity.this, openIdHashCode);
		
				} else {
					int userSequence = Integer.parseInt(shareKeys[position].replace("2_", ""));
					buddyInfo = dao.getPendingInfo(
							MeShareFromWhoAlarmActivity.this, userSequence);
		
				}
		        // Index 1 of the returned info is shown as the name, and index 0 is the key used
		        // to look up the avatar.
		        holder.nameLabel.setText(buddyInfo[1]);
				
		        String pathResult = imageCache
						.getAvatarPath(MeShareFromWhoAlarmActivity.this,
								buddyInfo[0]);
		
				// An empty cached path shows the bundled head_icon; otherwise the avatar is
				// decoded from the file at that path.
				if (pathResult.equals("")) {
					Bitmap bitmap = BitmapFactory.decodeResource(
							MeShareFromWhoAlarmActivity.this.getResources(),
							R.drawable.head_icon);
					
					holder.avatar.setImageBitmap(bitmap);
				} else {
					Bitmap sawBitmap = BitmapFactory.decodeResource(
							MeShareFromWhoAlarmActivity.this.getResources(),
							R.drawable.head_icon);
		
					holder.avatar
							.setImageBitmap(BitmapFactory.decodeFile(pathResult));
		
				}
				
				
		            return convertView;
		    }
		   
		   }
	 @Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the background layout or the close text both finish the activity.
		case R.id.all_ly:
		case R.id.settings_alarm_colose_to_tv:
		finish();
		break;
		case R.id.alarm_swatch_to_ico:

					
					alarm.enabled = !alarm.enabled;
					if (alarm.enabled) {
						// 保证时间的精准度，每次开启的时候，都矫正一次时间
						alarm.time = AlarmDao.getNextTriggerTime(alarm.time,false);
					}
					// Saves both the new enabled state and any recalculated trigger time in one
					// update.
					AlarmDao.updateAlarm(this, alarm);

					int switchimgsrc = alarm.enabled ? R.drawable.settings_switch_on
							: R.drawable.settings_switch_off;
					if (switchimgsrc == R.drawable.settings_switch_off) {
						alarmStateText.setText(getResources().getString(
								R.string.open_this_alarm_text));
					} else {
						alarmStateText.setText(getResources().getString(
								R.string.colose_this_alarm_text));
					}
					swatchIcon.setImageResource(switchimgsrc);
					break;
					
				
		}
		
	}

   /**
    * Holds the two child views of a grid cell so getView does not look them up again on recycled
    * views.
    */
   public class FriendViewHolder{
	   ImageView avatar; 
	   TextView  nameLabel;
	   
   }
	
	
}
