/*
 * Fragment that shows a grid of buddies and lets the user choose which ones receive a shared
 * alarm. onCreateView reads the full buddy list and any earlier selection from the arguments, then
 * builds selectedFlags, a Boolean list that runs parallel to the buddy list by index. The grid
 * adapter draws a check icon wherever a flag is true. updateSelection changes a flag and restyles
 * the next button. onClick either passes the checked buddies back to
 * BedFriendShareAlarmFlowActiviy or reports going back with no data.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.bedfriend.BedFriendShareAlarmFlowActiviy;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.util.cache.BuddyAvatarCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择要分享的好友列表的fragment
 */
public class ShareAlarmSelectFriendFragment extends Fragment implements
View.OnClickListener{
	private View rootView;
	private GridView gridView;
	private  BuddyGridAdapter adapter;
	private View nextButton;
	private View backButton;
	
	/**
	 * Holds every buddy shown in the grid, in grid order; a selectedFlags index refers to the
	 * buddy at the same index here.
	 */
	private ArrayList<Buddy> buddies=null;
	/**
	 * Holds the buddies chosen earlier. They are matched to buddies by fmNumber, not by object
	 * identity.
	 */
	private ArrayList<Buddy> selectedBuddies=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.share_alarm_select_friend_fragment_layout, container,
				false);
		
		gridView = (GridView)rootView.findViewById(R.id.share_alarm_select_friend_gv);
		
		nextButton = rootView.findViewById(R.id.share_alarm_select_friend_next);
		nextButton.setBackgroundResource(R.drawable.oval_bg_gray_stroke_transparent_solid);
		nextButton.setOnClickListener(this);
		
		backButton = rootView.findViewById(R.id.share_alarm_select_friend_frgment_back);
		backButton.setOnClickListener(this);
		
		// The arguments must contain both "buddies" and "buddies_selected", because the loops
		// below call size() on each list without a null check.
		Bundle bundle = getArguments();
		buddies = bundle.getParcelableArrayList("buddies");
		
		selectedBuddies = bundle.getParcelableArrayList("buddies_selected");
		
		// Every buddy starts unselected, so selectedFlags ends up exactly as long as buddies.
		for(int i=0;i<buddies.size();i++ ){
			selectedFlags.add(false);
		}
		if(selectedBuddies.size()>0){
			// Only the keys of this map matter; the stored 0 is never read. If an earlier
			// selection has fmNumber 123 and buddies.get(2).fmNumber is also 123, selectedFlags
			// index 2 becomes true.
			Map<Object,Object> selectedCidMap = new HashMap<Object,Object>(selectedBuddies.size());
			for(int i=0;i<selectedBuddies.size();i++){
				selectedCidMap.put(selectedBuddies.get(i).fmNumber, 0);
			}
			for(int i=0;i<buddies.size();i++){
				if(selectedCidMap.containsKey(buddies.get(i).fmNumber)){
					selectedFlags.set(i, true);
				}
			}
		}
		
		adapter = new BuddyGridAdapter(getActivity(),buddies);
		gridView.setAdapter(adapter);
		
		return rootView;
	}
	
	/**
	 * This is a field initializer, so the list already exists before onCreateView fills it.
	 */
	List<Boolean> selectedFlags = new ArrayList<Boolean>();
	
	/**
	 * 更新选择的结果
	 */
	final void updateSelection(int position,boolean selected){
		selectedFlags.set(position, selected);
		boolean exitSelected = false;
		for(int i=0;i<selectedFlags.size();i++){
			if(selectedFlags.get(i)){
				exitSelected = true;
				break;
			}
		}
		
		if(exitSelected){
			nextButton.setBackgroundResource(R.drawable.oval_bg_gray_stroke_half_white_solid);
		}else{
			nextButton.setBackgroundResource(R.drawable.oval_bg_gray_stroke_transparent_solid);
		}
	}

	
	/**
	 * Caches the child views of one grid cell and is stored as the cell's tag, so recycled cells
	 * skip findViewById.
	 */
	public class BuddyViewHolder{
		ImageView icon;
		ImageView deleteIcon;
		TextView nameText;
		
	}	

	
	public class BuddyGridAdapter extends BaseAdapter
	{   
	    
	    List<Buddy> buddies = new ArrayList<Buddy>();
	    private LayoutInflater inflater;
	    final ShareAlarmSelectFriendFragment fragment = ShareAlarmSelectFriendFragment.this;
		    
		public BuddyGridAdapter(Context context,List<Buddy> buddies){
			this.inflater = LayoutInflater.from(context);
		    this.buddies =  buddies;
		}
	    
		@Override
	    public int getCount()
	    {
	        return buddies.size();
	    }
	    
		/**
		 * Returns the boxed position rather than the Buddy; callers needing the buddy must index
		 * buddies themselves.
		 */
		@Override
	    public Object getItem(int position)
	    {
	        return position;
	    }
	    
		@Override
	    public long getItemId(int position)
	    {
	        return position;
	    }
	    
		@Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	        BuddyViewHolder holder;
	        // A null convertView means a new cell is inflated and its holder attached. Otherwise
	        // the recycled cell's holder is reused, and every field below is overwritten for the
	        // new position.
	        if (convertView == null)
	        {
	        	holder= new BuddyViewHolder();
				convertView = inflater.inflate(
                        R.layout.group_gridview_item, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.main_grid_item_iv);
				holder.deleteIcon = (ImageView) convertView
						.findViewById(R.id.show_delete_ico);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.main_grid_item_tv);
				convertView.setTag(holder);
			}
	        else
			{	
				holder = (BuddyViewHolder) convertView.getTag();
	        }
	        
	        Buddy buddy = buddies.get(position);
	        String name = buddy.remark;
	        // Id 1000000000 shows remark as is. Other buddies fall back to nickName when remark is
	        // null or empty.
	        if(buddy.id != 1000000000){
				if(buddy.remark==null||buddy.remark.equals("")){
					name = buddy.nickName;
				}
				
			}
			
			// Applies to whatever the fallback above produced. If remark or nickName is blank, the
			// buddy's fmNumber is shown as text instead.
			if(name.trim().equals("")){
				name  = buddy.fmNumber+"";
			}	
	        holder.nameText.setText(name);
	        String path = BuddyAvatarCache.getInstance(getActivity()).getAvatarPath(getActivity(),
					buddies.get(position).avatar);
	        holder.deleteIcon.setImageResource(R.drawable.select_top_right_icon);
	        
	        // An empty path means the avatar cache has no file for this buddy, so the bundled
	        // head_icon resource is used.
	        if(path.equals("")){
	        			         
	             // An OutOfMemoryError during decoding is swallowed, so the icon keeps whatever
	             // bitmap the recycled cell last had.
	             try
	               {
	        		 	Resources res=getResources();
	        		 	Bitmap bmp= BitmapFactory.decodeResource(res, R.drawable.head_icon);
	                	holder.icon.setImageBitmap(bmp);
	                }
	                catch (OutOfMemoryError e)
	                {
	                	
	                }
	         
	        }else{
	        	
	        	 try
	             {
	               holder.icon.setImageBitmap(BitmapFactory.decodeFile(path));
	             }
	             catch (OutOfMemoryError e)
	             {
	            	
	             }
	        }
	        
	        // A new listener is attached on every bind, with the current holder and position. This
	        // way a recycled cell never reports the position it showed before.
	        convertView.setOnClickListener(new ShareAlarmFriendClickListener(this,holder,position));
	        
	        // deleteIcon shows the select_top_right_icon check mark, which is visible only for
	        // selected positions.
	        if(selectedFlags.get(position)){
	        	holder.deleteIcon.setVisibility(View.VISIBLE);
	        }else{
	        	holder.deleteIcon.setVisibility(View.GONE);
	        }
	        
	        return convertView;
	    }
	    
	}

	@Override
	public void onClick(View v) {
		// Collects the checked buddies in grid order. If none are checked, the click does nothing
		// and the flow does not advance.
		if(v.getId()==nextButton.getId()){
			ArrayList<Buddy> selectedBuddies = new ArrayList<Buddy>();
			for(int i=0;i<selectedFlags.size();i++){
				if(selectedFlags.get(i)){
					selectedBuddies.add(buddies.get(i));
				}
			}
			
			if(selectedBuddies.size()>0){
				((BedFriendShareAlarmFlowActiviy)getActivity()).onFragmentResult(ShareAlarmSelectFriendFragment.this,selectedBuddies);
			}
		}else if(v.getId()==backButton.getId()){
			
			((BedFriendShareAlarmFlowActiviy)getActivity()).onFragmentResult(ShareAlarmSelectFriendFragment.this);
		}
		
	}
	
}
