/*
 * Shows a list of items and loads its contents on a background LoadTask, which either reuses a
 * string cached in SharedPreferences for today or posts a request to the API, then hands the
 * result to a Handler. listType decides both how getView draws a row and what a row tap does: type
 * 1 rows drive PlayerService2 through ListenUrTravelNewActivity.instance, while other types start
 * a fresh load. The isRequesting flag and the items list are shared by the tap handler, the loader
 * and the adapter. initView must run after rootView is inflated, because it looks up the list and
 * triggers the first fetch.
 */
package com.zenvator.fmclock.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.ListenUrTravelNewActivity;
import com.zenvator.fmclock.download.SimpleDownloader;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.region.City;
import com.zenvator.fmclock.util.DateFormatter;
import com.zenvator.fmclock.util.HttpUtils;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.UserInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint({"NewApi", "ResourceAsColor"})
public class OnTheWayFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        SimpleDownloader.DownloadListener { 

	// Set in onCreate, so it refers to the most recently created instance of this fragment.
	public static OnTheWayFragment instance ;
	
    private static boolean isLoaded = false;
    private static String downloadingId = "";
    public View rootView;
   
    ListView listView;
    ContentAdapter adapter;
    
    // Time of the last accepted row tap, used to drop taps that arrive within 350 ms of it.
    private long lastClickTime = 0;

    private int downloadProgress = 0;
    // Set before a LoadTask starts; every starter returns early while it is true, so no second
    // load starts until something clears it.
    boolean isRequesting = false;
    private String pendingId = "";
    // Selects the row drawing and the tap behaviour: 1 is the playable list, while 0 and 2 draw
    // text with the default logo and make a tap reload.
    int listType = 0;
    // Backing data for ContentAdapter; a tapped position indexes straight into it, so it must
    // match what the adapter last reported.
    List<OnTheWayItem> items = new ArrayList<OnTheWayFragment.OnTheWayItem>();

	private boolean needsRefresh = false;
    
    // Receives the content string produced by each LoadTask, as message 1.
    private Handler handler = new OnTheWayHandler(this);
    
    // Used both as the SharedPreferences file name and as the key of the cached contents string
    // inside that file.
    String contentsKey = "on_the_way_contents";
	String dateKey = "on_the_way_date";
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	instance = this;
    }
    

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_1, container, false);
		needsRefresh = false;
		// initView relies on rootView being assigned above.
		initView();
		return rootView;
	}

	@Override
	public void onClick(View view) {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
    	// Debounce: with taps at 1000 ms and 1200 ms, the second is ignored because 200 < 350.
    	if (System.currentTimeMillis() - lastClickTime < 350) {
            return;
        }
    	
    	lastClickTime = System.currentTimeMillis();
    	
    	if(listType == 1){
    		// The index is recorded before branching, so the activity knows the selected row even
    		// when the tap only toggles pause.
    		ListenUrTravelNewActivity.instance.currentIndex = position;
    		 // In travel mode the tapped URL is compared with the current track: a different URL
    		 // starts that item and the same URL toggles pause or resume; when there is no current
    		 // track, neither branch runs.
    		 if (PlayerService2.isPlayMode(PlayerService2.PlayMode.TRAVEL)) {
     				ListenUrTravelNewActivity.instance.currentPlayingUrl = items.get(position).audioUrl;
     				 if (PlayerService2.playState.currentTrack != null && !PlayerService2.playState.currentTrack.url.equals(items.get(position).audioUrl)) {
     				        ListenUrTravelNewActivity.instance.playWithNetworkCheck(position);
     				  } else if (PlayerService2.playState.currentTrack != null && PlayerService2.playState.currentTrack.url.equals(items.get(position).audioUrl)) {
     				        if (!PlayerService2.playState.paused) {
     				            // Pausing goes through the service with an action intent, then the
     				            // activity is told directly so its controls match.
     				            Intent intent = new Intent();
     				            intent.setAction(PlayerService2.ACTION_PAUSE);
     				            getActivity().startService(intent);
     				           ListenUrTravelNewActivity.instance.onPausedBroadcast();
     				       } else {
     				           // 启动服务
     				            Intent intent = new Intent();
     				            intent.setAction(PlayerService2.ACTION_RESUME);
     				            getActivity().startService(intent);
     				            ListenUrTravelNewActivity.instance.onPlayingBroadcast();  
     				       }
     				   }
     		   } else {
     			   // Outside travel mode, any tap starts playback of the tapped item.
     			   ListenUrTravelNewActivity.instance.playWithNetworkCheck(position);
     		  }
     		  // Redraws the rows so the background highlight follows currentPlayingUrl.
     		  adapter.notifyDataSetChanged();
    		  
    	}else{
	       // Non-playable lists reload on a tap unless a load is already in flight.
	       if (isRequesting) {
	           return;
	        }
	       isRequesting = true;
	       new Thread(new LoadTask("")).start();
    	}
	}
	public void refreshList(){
		
		adapter.notifyDataSetChanged();
		
	}
	// The download callbacks do nothing; rows pick up newly cached files only when getView runs
	// again, for example through refreshList.
	@Override
	public void onDownloadStart(String url) {

		
	}


	@Override
	public void onDownloadProgress(String url, long alreadyDownloadLength) {
		
		
	}


	@Override
	public boolean onDownloadData(String url, long totalLength,
			long alreadyDownloadLength, byte[] buffer, int bufferLength) {
		
		return false;
	}


	@Override
	public void onDownloadComplete(String url, File file) {
		
		
	}


	@Override
	public void onDownloadError(String url) {
		
		
	}
	// A fetch is needed when no date is stored or the stored yyyy-MM-dd date differs from today;
	// for example, a date stored on an earlier day triggers a fetch, while one stored today reuses
	// the cached contents string.
	private void fetchContentsIfNeeded() {
		boolean shouldFetch = false;
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(contentsKey, Context.MODE_PRIVATE);
		String date = sharedPreferences.getString(dateKey, "");
		if (date.equals("")) {
			shouldFetch = true;
		} else {
			if(!date.equals("")){
				// If the stored date cannot be parsed, shouldFetch stays false and the cached
				// string is used.
				try {
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
					Date start_1=sdf.parse(date);
					// Formatting and then re-parsing today drops the time of day, so both Dates
					// fall at midnight and compare equal on the same day.
					Date start_2=sdf.parse( sdf.format(new Date()));
					if(start_2.compareTo(start_1) == 0){
						shouldFetch = false;
					}else{
						shouldFetch = true;
					}
				}catch (Exception e) {
				}
			}
		}
		
		if (shouldFetch) {
			if (NetworkType.NONE != NetworkType.getType(getActivity())) {
				if (isRequesting) {
					return;
				}
				isRequesting = true;
				new Thread(new LoadTask("")).start();
			} else {
				// Without a network, a toast is shown but a LoadTask("") still starts; its run
				// skips the request when there is no network and passes the empty string on.
				Toast.makeText(getActivity(),
						R.string.network_is_not_geilivable, Toast.LENGTH_SHORT)
						.show();
				if (isRequesting) {
					return;
				}
				isRequesting = true;
				new Thread(new LoadTask("")).start();
			}
		} else {
			// Defaults to "" when nothing is stored, and LoadTask treats "" as a request to fetch.
			String contents = sharedPreferences.getString(contentsKey, "");
			if (isRequesting) {
				return;
			}
			isRequesting = true;
			new Thread(new LoadTask(contents)).start();
		}
		
	
	}
	
	// The adapter is attached before fetching, so results have a list to fill.
	protected void initView() {
		listView = (ListView) rootView.findViewById(R.id.listen_ur_travel_content_listview_1);
        adapter = new ContentAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
		fetchContentsIfNeeded();
		

		
	}
	

	
	
    // One list entry: getView reads remainTime as a whole number of seconds in text form, and
    // getItemId returns lid as the row id.
    public static class OnTheWayItem {
        public String id;
        public String title;
        public String subject;
        public String icon;
        public String audioUrl;
        public String squareIcon;
        public long lid;
       
        public String remainTime;

        /**
         * Text form of most fields; audioUrl is not included.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("id:").append(id)
            .append(",title:").append(title)
            .append(",subject:").append(subject)
            .append(",remainTime:").append(remainTime)
            .append(",lid:").append(lid)
            .append(",icon:").append(icon)
            .append(",squareIcon:").append(squareIcon);
            return builder.toString();
        }
    }

	// Every method reads the outer items list directly, so changes to it appear once
	// notifyDataSetChanged is called.
	class ContentAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        private ContentAdapter() {}

        @Override
        public int getCount() {
            return items.size();
        }

        public OnTheWayItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).lid;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new view has its child views looked up once and stored as its
            // tag, while a reused view gets them back from that tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.on_the_way_list_content, null);
                holder.name = (TextView) convertView.findViewById(R.id.on_the_way_list_content_name);
                holder.subtitle = (TextView) convertView.findViewById(R.id.on_the_way_list_content_name2);
                holder.time = (TextView) convertView.findViewById(R.id.on_the_way_list_content_time);
                holder.icon = (ImageView) convertView.findViewById(R.id.on_the_way_list_content_icon);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.sub_caching_progress);
                holder.container = (LinearLayout) convertView.findViewById(R.id.on_the_way_item_top_father);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
           // Only type 1 rows show duration, cached icons, cache progress and the playback
           // highlight.
           if(listType == 1){
        	   OnTheWayItem item = items.get(position);
               holder.name.setText(item.subject);
               holder.subtitle.setText(item.title);
               try {
                   // For example, remainTime "125" gives 2 minutes and 5 seconds, shown as 2'05'';
                   // a non-number skips this and leaves the time view as it was, which on a
                   // recycled row can be the previous item's text.
                   int totalSeconds = Integer.parseInt(item.remainTime);
                   int minute = totalSeconds / 60;
                   int seconds = totalSeconds % 60;
                   String secondsStr;
                   if (seconds < 10) {
                       secondsStr = "0" + seconds;
                   } else {
                       secondsStr = "" + seconds;
                   }
                   holder.time.setVisibility(View.VISIBLE);
                   holder.time.setText(minute + "'" + secondsStr + "''");
               } catch (Exception e) {
               }
               //优先使用已缓存的图标，未缓存时先显示默认图标并下载
               File pic =SimpleDownloader.getCachedFile(getActivity(), item.icon);
               if(pic == null ){
            	    holder.icon.setImageResource(R.drawable.rl_logo);
            	    // While the icon is uncached, a download is requested again each time this row
            	    // is drawn.
            	    SimpleDownloader.getInstance().download (getActivity(), item.icon, "audio/*", true, OnTheWayFragment.this, true, false, SimpleDownloader.DownloadType.PLAY);
               }else{
            		   Bitmap bitmap = BitmapFactory.decodeFile(pic.getAbsolutePath());
            		   holder.icon.setImageBitmap(bitmap);
               }
               
               // The square icon is only fetched into the cache; this row does not display it.
               File sPic =SimpleDownloader.getCachedFile(getActivity(), item.squareIcon);
               if(sPic == null ){
            	   SimpleDownloader.getInstance().download (getActivity(), item.squareIcon, "audio/*", true, OnTheWayFragment.this, true, false, SimpleDownloader.DownloadType.PLAY);
               }
               // Fully cached audio shows a full bar, audio whose URL matches downloadingId shows
               // downloadProgress, and any other audio hides the bar.
               if (SimpleDownloader.getCachedFile(getActivity(), item.audioUrl) != null ) {
                   holder.progressBar.setVisibility(View.VISIBLE);
                   holder.progressBar.setProgress(100);
                   
               } else if(downloadingId.equals(item.audioUrl)) {
            	   holder.progressBar.setVisibility(View.VISIBLE);
                   holder.progressBar.setProgress(downloadProgress);
               }else{
                   holder.progressBar.setVisibility(View.INVISIBLE);
               }
               //背景颜色根据当前播放进行调整
             	if(ListenUrTravelNewActivity.instance.currentPlayingUrl.equals(item.audioUrl)){
            		  holder.container.setBackgroundColor(Color.parseColor("#EEF0F2"));
            	}else{
            		  holder.container.setBackgroundColor(Color.parseColor("#FFFFFF"));
            	}
      
           }else if(listType == 2) {
           		// Types 2 and 0 are drawn the same way: pink subtitle, visible time view and the
           		// default logo.
           		OnTheWayItem item = items.get(position);
                holder.name.setText(item.subject);
                holder.subtitle.setTextColor(getResources().getColor(R.color.text_pink));
                holder.subtitle.setText(item.title);
                holder.time.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.rl_logo);
             
           } else if(listType == 0){
           		OnTheWayItem item = items.get(position);
           	 	holder.name.setText(item.subject);
	            holder.subtitle.setTextColor(getResources().getColor(R.color.text_pink));
	            holder.subtitle.setText(item.title);
	            holder.time.setVisibility(View.VISIBLE);
	            holder.icon.setImageResource(R.drawable.rl_logo);
           }

            return convertView;
        }
    }

    private class ViewHolder {
        public TextView name;
        public TextView subtitle;
        public TextView time;
        public ImageView icon;
        public ProgressBar progressBar;
        public LinearLayout container; 
        
    }

    // Runs off the UI thread; an empty content string means fetch from the API, and a non-empty
    // one is passed through unchanged.
    private class LoadTask implements Runnable {
        private String content;

        public LoadTask(String content) {
            this.content = content;
        }
		@Override
        public void run() {
        	City city = DateFormatter.getSelectedCity(getActivity());
    		
    		// Sent in place of a selected city's ids when DateFormatter returns no city.
    		String selectedCity = "31";
    		String selectedProvince = "021";
    		if (city != null) {
    			selectedCity = city.provinceId;
    			selectedProvince = city.cityId;
    		}
    		
    		// Posts only when no content was supplied and a network is available; otherwise the
    		// given string goes to the handler unchanged.
    		if (content.equals("")&& NetworkType.NONE != NetworkType.getType(getActivity()) ) {
        		String request = "{\"parameter\":{\"openid\":\"" + UserInfo.openId + "\"," +
           			 "\"provinceid\":\"" + selectedCity + "\"," +
           			 "\"cityid\":\"" + selectedProvince + "\"},\"interfaceName\":\"ShortcutPlayMenu\"}";
    			// The ts query parameter carries the current time in milliseconds, so each request
    			// URL differs.
    			content = HttpUtils.post(AppConfig.API_URL + "?ts=" + System.currentTimeMillis(), request);
    		}
            // A null result is dropped and the handler gets no message, while an empty string is
            // still sent.
            if (content != null) {
                handler.obtainMessage(1, content).sendToTarget();
            }
        }
    }
  
}
