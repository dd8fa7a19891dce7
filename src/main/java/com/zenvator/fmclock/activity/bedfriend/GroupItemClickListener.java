/*
 * Routes taps on the group member grid. For the group creator, the second-to-last cell opens
 * AddFriendToGroup and the last cell toggles deleteHidden. Other cells open a member's details
 * while deleteHidden is true, and start a removal through QuitGangThread while it is false. For
 * other users a tap only opens details, taken from the local buddy table when the member is stored
 * there, otherwise fetched by GetUserInfoTask.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.widget.LoadingDialog;

import java.util.ArrayList;

class GroupItemClickListener implements AdapterView.OnItemClickListener {

	final BedFriendGroupActivity activity;
	
	GroupItemClickListener(BedFriendGroupActivity activity) {
		this.activity=activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// creatorId and userId are compared as strings; userId must also parse as an int further
		// down.
		if(activity.creatorId.equals(activity.userId)){
			// For the creator the last two entries are action cells: with six entries, position 4
			// adds a member and position 5 toggles the mode.
			if (position == activity.displayedBuddies.size() - 2) {
				Intent intent = new Intent(activity, AddFriendToGroup.class);
				intent.putExtra("flag", 1);
				intent.putExtra("name", activity.memberIds);
				intent.putExtra("gid", activity.groupId);
				intent.putExtra("gidKey",activity.groupBuddy);
				// The result comes back to the activity with request code 173.
				activity.startActivityForResult(intent, 173);
				activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			} else if (position == activity.displayedBuddies.size() - 1) {
				activity.deleteHidden = !activity.deleteHidden;
				activity.adapter.notifyDataSetChanged();
			} else if (activity.deleteHidden) {
					activity.members = new ArrayList<Buddy>();
					BuddyDao buddyDao = new BuddyDao();
					activity.members = buddyDao.listByFmNumber(activity, activity.displayedBuddies.get(position).fmNumber);		
					// Tapping one's own cell does nothing in this branch.
					if(activity.displayedBuddies.get(position).fmNumber!=Integer.parseInt(activity.userId)){
						if(activity.members.size()==0){
							// requestPending blocks a second lookup while one is running, and no
							// lookup starts without a network; both cases return silently.
							if (activity.requestPending
									|| NetworkType.NETWORK_NONE == NetworkType
											.getNetworkType(activity))
								return;
							activity.requestPending = true;
							if (activity.loadingDialog == null)
								activity.loadingDialog = new LoadingDialog(activity,
										activity.getString(R.string.loading_wait_please));
							activity.loadingDialog.show();
							// Members with no local row are fetched by their number.
							activity.new GetUserInfoTask().execute(String.valueOf(activity.displayedBuddies.get(position).fmNumber));
						}else{
							Intent intent=new Intent(activity,BedFriendBuddyDetailsActivity.class);
							// The tapped Buddy is passed as a Parcelable, so the cast needs Buddy
							// to implement it.
							intent.putExtra("BUDDY_INFO", (Parcelable) activity.displayedBuddies.get(position));
							activity.startActivity(intent);
						}
					}
					
			} else {
				if (activity.displayedBuddies.get(position).fmNumber == Integer
						.parseInt(activity.userId)) {
					// The creator cannot be removed here; the toast points to quitting the group
					// instead.
					Toast.makeText(activity, "移除群主请点击退出此群",Toast.LENGTH_LONG).show();
				} else {	
					if(activity.loadingDialog==null)
						activity.loadingDialog=new LoadingDialog(activity, activity.getString(R.string.loading_wait_please));
					activity.loadingDialog.show();		
					// The removal request runs on a worker thread, which reports to GroupHandler
					// with message 2.
					new QuitGangThread(GroupItemClickListener.this,position).start();
				}
			}
		}else{
			// Non-creators get the same details flow as the creator's details branch, with no
			// action cells.
			activity.members = new ArrayList<Buddy>();
			BuddyDao buddyDao = new BuddyDao();
			activity.members = buddyDao.listByFmNumber(activity, activity.displayedBuddies.get(position).fmNumber);		
			if(activity.displayedBuddies.get(position).fmNumber!=Integer.parseInt(activity.userId)){	
				if(activity.members.size()==0){
					if (activity.requestPending
							|| NetworkType.NETWORK_NONE == NetworkType
									.getNetworkType(activity))
						return;
					activity.requestPending = true;
					if (activity.loadingDialog == null)
						activity.loadingDialog = new LoadingDialog(activity,
								activity.getString(R.string.loading_wait_please));
					activity.loadingDialog.show();
					activity.new GetUserInfoTask().execute(String.valueOf(activity.displayedBuddies.get(position).fmNumber));
				}else{
					Intent intent=new Intent(activity,BedFriendBuddyDetailsActivity.class);
					intent.putExtra("BUDDY_INFO", (Parcelable) activity.displayedBuddies.get(position));
					activity.startActivity(intent);
				}	
			}
		}
	}

}
