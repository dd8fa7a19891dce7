/*
 * Shows the signed-in user's sent voice messages in a paged list and lets the user play, delete or
 * forward them. onResume starts MessageLoadTask on the first visit, and onLoadMore starts it for
 * later pages; each run queries VoiceMessageDao on a background thread and appends rows to the
 * shared messages list that MessageAdapter renders. Playback state lives in three fields,
 * playingId, playingPath and playingView, which onClick, onFinished and stopPlayback change
 * together; getView uses playingId to draw the stop icon. A long press opens a dialog whose
 * buttons carry the message id and position as tags, and those taps come back through onClick.
 * ResendCheckTask starts SendVoiceMessageService when failed uploads exist, and BuddyListThread
 * fetches buddies from the server when none are stored locally for forwarding.
 */
package com.zenvator.fmclock.activity.bedfriend.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.activity.bedfriend.BedFriendBuddyListActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendShardCallVoiceToFriend;
import com.zenvator.fmclock.activity.bedfriend.BedFriendVoiceMessageListActivity;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.db.send_voicemessage.S_VoiceMessage;
import com.zenvator.fmclock.db.send_voicemessage.VoiceMessageDao;
import com.zenvator.fmclock.db.voicepath.VoicePathDao;
import com.zenvator.fmclock.db.voicepath.VoicePathEntity;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.service.SendVoiceMessageService;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.audio.UrlAudioPlayer;
import com.zenvator.fmclock.util.cache.BuddyAvatarCache;
import com.zenvator.fmclock.widget.LoadingDialog;
import com.zenvator.fmclock.widget.ThemedDialog;
import com.zenvator.fmclock.widget.view.VoiceMessageList;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every listener itself, so views, the audio player and the list all call back into
 * this one instance, and onClick and onLongClick switch on the view id.
 */
public class BedFriendSentVoiceMessageFragment extends Fragment implements View.OnClickListener,
        View.OnLongClickListener, AdapterView.OnItemLongClickListener,
        UrlAudioPlayer.PlaybackListener, VoiceMessageList.SwipeListener,
        VoiceMessageList.LoadMoreListener {

    /**
     * Parsed from the "USERID" preference, or "0" when absent. It filters every DAO query and is
     * sent as "sender" when resending.
     */
    private int userId;
    private View rootView;
    private VoiceMessageList messageListView;
    private MessageAdapter adapter;
    /**
     * Set true just before a MessageLoadTask starts and cleared in showMessages, so at most one
     * load triggered through onResume or onLoadMore runs at a time.
     */
    private boolean loading = false;
    /**
     * Backing list read directly by MessageAdapter. Rows are appended in showMessages, cleared
     * before a reload and indexed by adapter position in the click handlers.
     */
    private List<S_VoiceMessage> messages = new ArrayList<S_VoiceMessage>();

    private VoiceMessageDao sentMessageDao;
    /**
     * Number of the last page requested. loadMessages increments it before querying, so the first
     * automatic query asks for page 1 and page 0 means nothing has been loaded yet.
     */
    private int page = 0;
    private int pageSize = 20;
    /**
     * Cleared when a query returns fewer rows than pageSize. For example, 13 rows against a
     * pageSize of 20 stops any further onLoadMore loading.
     */
    private boolean hasMore = true;
    private UrlAudioPlayer player;

    /**
     * getView compares each message id to this value to choose between the two main areas of a
     * row.
     */
    private int selfMarkerId = 1000000000;//Items with this id use the first main area

    private View playingView;//The item which is playing
    private String playingPath = "";//The path of the sound which is playing

    private ThemedDialog menuDialog;
    private View menuView;

    private ImageView noMessageTipImage;//No message tip image

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    VoicePathDao fileDao=new VoicePathDao();
    /**
     * Id of the message being played, or -1 when nothing is playing. getView compares each row
     * against it to draw the stop icon and the highlighted background.
     */
    private int playingId=-1;
    /**
     * Remembers the message chosen for forwarding when the buddy list first has to be fetched from
     * the server.
     */
    S_VoiceMessage currentMessage;
 
	 LoadingDialog loadingDialog;
    /**
     * Receives the what = 1000 message that BuddyListThread posts back to the UI thread.
     */
    private Handler handler = new SentVoiceMessageHandler(this);
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
/**
 * Static reference that is overwritten each time onCreateView runs, so it points at the fragment
 * whose view was created most recently.
 */
public static BedFriendSentVoiceMessageFragment instance;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.voice_message_layout, container, false);
        instance = this;
        SharedPreferences pref = getActivity().getSharedPreferences(AppConfig.configFileName, Context.MODE_PRIVATE);
        // parseInt throws if the stored value is not numeric. A missing preference becomes user 0.
        this.userId = Integer.parseInt(pref.getString("USERID", "0"));
        ((TextView) rootView.findViewById(R.id.voice_message_tv)).setText("BedFriendSentVoiceMessageFragment");
        this.messageListView = (VoiceMessageList) rootView.findViewById(R.id.voice_message_list_view);
        //Listener for loading more messages
        this.messageListView.setLoadMoreListener(this);
        this.adapter = new MessageAdapter();
        this.messageListView.setAdapter(adapter);
        this.messageListView.setOnItemLongClickListener(this);
        this.messageListView.setSwipeListener(this);
        this.noMessageTipImage = (ImageView) rootView.findViewById(R.id.no_voice_message_tip_img);
        // The tip stays visible until showMessages receives a non-empty page.
        this.noMessageTipImage.setImageResource(R.color.white);
        this.noMessageTipImage.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads automatically only while page is still 0, so returning to this fragment does not
        // append the first page again. Later pages come only through onLoadMore.
        if (!loading && hasMore) {
            if (page == 0) {
                loading = true;
                new MessageLoadTask().execute(new Integer[0]);
            }
        }
        // Runs on every resume, independently of whether a message load was started.
        resendFailedMessages();
    }

    public void resendFailedMessages() {
        // Does nothing while the send service is already running or when there is no network, to
        // avoid starting a second resend pass.
        if (!SendVoiceMessageService.isExecuting(getActivity())) {
            if (NetworkType.getNetworkType(getActivity()) != NetworkType.NETWORK_NONE) {
                new ResendCheckTask().execute(new Void[0]);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Uses the same guard as onResume, but pages past the first are allowed here.
        if (!loading && hasMore) {
            loading = true;
            new MessageLoadTask().execute(new Integer[0]);
        }
    }

    /**
     * Caches the row's child views in the row's tag, so a recycled row needs no findViewById
     * lookups.
     */
    private class ViewHolder {
        ImageView avatar;//The avatar of the receiver

        LinearLayout mainArea1;
        LinearLayout mainArea2;
 
        TextView showName;//Show the receiver name
        TextView showTime;//Show the upload time of the message

        RelativeLayout messageArea;
        TextView playOrStopView;//The play or stop button

        TextView duration;//Show the message duration
        FrameLayout smallDivider;//Draw a little divider line

        FrameLayout largeDivider;//Draw a large divider line
        TextView playState;//Show the play state

        TextView deleteView;
        
        RelativeLayout messageBg;//The background of the message
    }

    private class MessageAdapter extends BaseAdapter {
    	
    	 /**
    	  * Converts dip to pixels with +0.5 for rounding. For example, 58 dp at density 2.75 gives
    	  * 159.5 + 0.5 = 160 px, and 60 dp at density 1.5 gives 90.5, cast to 90.
    	  */
    	 public int dpToPx(Context context, float dp) {
    	    	final float scale = context.getResources().getDisplayMetrics().density;
    	    	return (int) (dp * scale + 0.5f);
    	    }
    	 

         /**
          * @param dpWidth the width in dip
          * @param dpHeight the height in dip
          * @param bitmap the Bitmap which will be converted to round corner
          * @param pixels the radius of the round corner
          * @return The rounded corner Bitmap
          */
      private Bitmap makeRoundedAvatar(int dpWidth, int dpHeight, Bitmap bitmap, float pixels) {
          // The target size is in dip and converted here. The source bitmap is stretched to that
          // size by setBounds below, whatever its own dimensions are.
          int width = dpToPx(getActivity(), dpWidth);
          int height = dpToPx(getActivity(), dpHeight);

          Drawable drawable = new BitmapDrawable(BedFriendSentVoiceMessageFragment.this.getResources(), bitmap);

          Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(output);

          final RectF rectF = new RectF(0,0,width, height);

          final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
          paint.setColor(Color.WHITE);
          // Paints an opaque white rounded rectangle that acts as the mask for the avatar.
          canvas.drawRoundRect(rectF, pixels, pixels, paint);

          // With SRC_IN, the layer drawn next keeps its pixels only where the mask is opaque, so
          // the corners outside the rounded rectangle stay transparent.
          paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));

          drawable.setBounds(0, 0, width, height);

          // The paint's transfer mode is applied when restore() composites the layer back. Drawing
          // the avatar straight onto the canvas instead would cover the mask and leave square
          // corners.
          canvas.saveLayer(rectF, paint, Canvas.ALL_SAVE_FLAG);
          drawable.draw(canvas);
          canvas.restore();

          return output;
      }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the message's own id, which is also the value the delete and forward tags
            // carry.
            return messages.get(position).id;
        }

        @SuppressWarnings("deprecation")
		@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates and fills a new holder only when the list has no recycled row to reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.voice_message_list_item, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.voice_message_list_item_avatar);//The avatar of the receiver
                holder.mainArea1 = (LinearLayout) convertView.findViewById(R.id.voice_message_list_item_main_area_1);
                holder.mainArea2 = (LinearLayout) convertView.findViewById(R.id.voice_message_list_item_main_area_2);
                holder.showName = (TextView) convertView.findViewById(R.id.voice_message_list_item_show_name);
                holder.showTime = (TextView) convertView.findViewById(R.id.voice_message_list_item_show_time);
                holder.messageArea = (RelativeLayout) convertView.findViewById(R.id.voice_message_list_item_message_bgi);
                holder.playOrStopView = (TextView) convertView.findViewById(R.id.voice_message_list_item_play_or_stop);
                holder.duration = (TextView) convertView.findViewById(R.id.voice_message_list_item_duration);
                holder.smallDivider = (FrameLayout) convertView.findViewById(R.id.voice_message_list_item_small_divider);
                holder.largeDivider = (FrameLayout) convertView.findViewById(R.id.voice_message_list_item_large_divider);
                holder.playState = (TextView) convertView.findViewById(R.id.voice_message_list_item_show_play_state);
                holder.deleteView = (TextView) convertView.findViewById(R.id.voice_message_list_item_del);
                holder.messageBg = (RelativeLayout) convertView.findViewById(R.id.voice_message_list_item_message_bgi);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            S_VoiceMessage msg = messages.get(position);
            // Shows mainArea1 only for the marker id and mainArea2 for every other message.
            if (msg.id == selfMarkerId) {
                holder.mainArea1.setVisibility(View.VISIBLE);
                holder.mainArea2.setVisibility(View.GONE);
            } else {
                holder.mainArea1.setVisibility(View.GONE);
                holder.mainArea2.setVisibility(View.VISIBLE);
            }
            BuddyDao dao = new BuddyDao();
            String[] buddyInfo = null;
            // Type 1 looks up a confirmed buddy and type 2 a pending one. Index 0 of the result is
            // the avatar cache key and index 1 the display name.
            if(msg.type==1)
            	buddyInfo=dao.getNonPendingInfo(getActivity(), msg.toFmId);
            else if(msg.type==2)
            	buddyInfo=dao.getPendingInfo(getActivity(), msg.toFmId);
            	

            // Stores the name on the message object itself, so it travels with the message when
            // forwarding.
            msg.receiverName=buddyInfo[1];
            holder.showName.setText(buddyInfo[1]);

            //Get the avatar
            String avatarPath = BuddyAvatarCache.getInstance(getActivity()).getAvatarPath(getActivity(), buddyInfo[0]);
            // An empty cached path falls back to the bundled head_icon. Otherwise the cached file
            // is decoded, and both are rounded to 60 × 58 dp with a 20 px corner radius.
            if (avatarPath.equals("")) {
            	Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_icon);
                holder.avatar.setImageBitmap(makeRoundedAvatar(60,58,bitmap,20));
            } else {
                Bitmap bitmap =BitmapFactory.decodeResource(getResources(), R.drawable.head_icon);
                Bitmap bitmap1=BitmapFactory.decodeFile(avatarPath);
                holder.avatar.setImageBitmap(makeRoundedAvatar(60,58,bitmap1,20));
            }

            // Appends two apostrophes as the seconds mark after the duration.
            holder.duration.setText(msg.durationTime + "''");
            // Recycled rows keep the state of their previous message, so visibility is reset for
            // every bind.
            holder.playState.setVisibility(View.INVISIBLE);
            holder.duration.setVisibility(View.VISIBLE);
            holder.smallDivider.setVisibility(View.VISIBLE);
            holder.largeDivider.setVisibility(View.GONE);
            // Both branches set both the background and the icon, because a recycled row may have
            // shown the playing state for another message.
            if (playingId==msg.id) {
            	Resources resources = BedFriendSentVoiceMessageFragment.this.getResources();
            	holder.messageBg.setBackgroundResource(R.drawable.yy_bg_or);
                Drawable stop = resources.getDrawable(R.drawable.voice_message_stop_blue);
    			stop.setBounds(0, 0, stop.getMinimumWidth(), stop.getMinimumHeight());
    			holder.playOrStopView.setCompoundDrawables(stop, null, null, null);

            } else {
            	Resources resources = BedFriendSentVoiceMessageFragment.this.getResources();
            	holder.messageBg.setBackgroundResource(R.drawable.yy_bg_gr);
            	Drawable stop = resources.getDrawable(R.drawable.voice_message_play_blue);
    			stop.setBounds(0, 0, stop.getMinimumWidth(), stop.getMinimumHeight());
    			holder.playOrStopView.setCompoundDrawables(stop, null, null, null);
            }
            // uploadTime is treated as epoch milliseconds and shown as "yyyy-MM-dd HH:mm:ss".
            holder.showTime.setText(dateFormat.format(new Date(msg.uploadTime)));

            // The delete control carries the message id and path, while the play button carries
            // the row position that onClick and onLongClick use to index messages.
            holder.deleteView.setTag(R.id.switch_tag, msg.id);
            holder.deleteView.setTag(R.id.position_tag, msg.path);
            holder.deleteView.setOnClickListener(BedFriendSentVoiceMessageFragment.this);
            holder.playOrStopView.setTag(R.id.position_tag, position);
            holder.playOrStopView.setOnClickListener(BedFriendSentVoiceMessageFragment.this);
            holder.playOrStopView.setOnLongClickListener(BedFriendSentVoiceMessageFragment.this);

            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. Every branch does nothing while
        // LeftNavigator.isMenuOpen is true.
        switch (v.getId()) {
        case R.id.voice_message_list_item_play_or_stop:
        	
        	if(!LeftNavigator.isMenuOpen)
        	{
        	
            if (this.player == null) {
                // Created on first use with this fragment as its listener, which is why onFinished
                // here resets the playing row.
                this.player = new UrlAudioPlayer(this);
            }
            int position = (Integer) v.getTag(R.id.position_tag);
            // Tapping the row that is already playing acts as a toggle: it pauses and clears all
            // three playback fields.
            if (playingPath.equals(messages.get(position).path)) {
                this.player.pause();
                Drawable stop = getResources().getDrawable(R.drawable.voice_message_play_blue);
    			stop.setBounds(0, 0, stop.getMinimumWidth(), stop.getMinimumHeight());
    			((TextView)v).setCompoundDrawables(stop, null, null, null);
                this.playingPath = "";
                this.playingView = null;
                playingId=-1;
            } else {
                // Another row was playing, so its icon is switched back to play before the new row
                // takes over.
                if (playingView != null) {
                	Drawable stop = getResources().getDrawable(R.drawable.voice_message_play_blue);
	    			stop.setBounds(0, 0, stop.getMinimumWidth(), stop.getMinimumHeight());
	    			((TextView)playingView).setCompoundDrawables(stop, null, null, null);
                    playingId=-1;
                }
                // Stops the app's other audio services first, so the voice message does not play
                // over them.
                this.stopPlayerService();
                playingView = v;
                Drawable stop = getResources().getDrawable(R.drawable.voice_message_stop_blue);
    			stop.setBounds(0, 0, stop.getMinimumWidth(), stop.getMinimumHeight());
    			((TextView)v).setCompoundDrawables(stop, null, null, null);
                String path = messages.get((Integer) v.getTag(R.id.position_tag)).path;
                
                if(path.equals("")){
                	playingPath=messages.get((Integer) v.getTag(R.id.position_tag)).path;
                	player.play((messages.get((Integer) v.getTag(R.id.position_tag))).path);
                }else{
                	playingPath=messages.get((Integer) v.getTag(R.id.position_tag)).path;
                	player.play(path);            }
                // Records the id so that the redraw below marks exactly this row as playing, even
                // after scrolling recycles rows.
                playingId= messages.get((Integer) v.getTag(R.id.position_tag)).id;
            }
 
            adapter.notifyDataSetChanged();
        }
            break;
        // Delete from the dialog: the message is found by its id tag rather than by position, then
        // its database row is removed and its audio file is released.
        case R.id.voice_list_dialog_menu_del:
        	//Delete
        	if(!LeftNavigator.isMenuOpen)
        	{
        	
        	int id = (Integer) v.getTag(R.id.switch_tag);
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).id == id) {
                    // Stops playback first if the deleted message is the one playing, so the
                    // player is not left on a file about to be removed.
                    if (playingId==id) {
                        this.stopPlayback();
                    }
                    S_VoiceMessage msg = messages.get(i);
                    
                    new VoiceMessageDao().delete(getActivity(), msg.id);
                    // VoicePathDao keeps a reference count per audio path, because several message
                    // rows can point at the same file.
                    VoicePathEntity queryData=VoicePathDao.queryByPath(getActivity(), msg.path);
                    
                    
                    
                    if(queryData!=null){
                    	// A count of 1 means this was the last reference, so the path row and the
                    	// file are both removed. For example, a count of 3 is only lowered to 2
                    	// and the file is kept.
                    	if(queryData.count==1){
                    		VoicePathDao.deleteByPath(getActivity(), queryData.path);
                    		
                    		File file=new File(msg.path);
                    		if(file.exists())
                    		{
                    			file.delete();
                    		}
                    		
                    	}else{
                    		
                    		//Decrease the reference count by 1
                    		ContentValues cv=new ContentValues();
                    		cv.put(VoicePathEntity.VoicePathColumns.countColumn, queryData.count-1);
                    		VoicePathDao.update(getActivity(), VoicePathEntity.VoicePathColumns.idColumn+"=?", new String[]{queryData.id+""}, cv);
                    		
                    		}
                    	
                    	
                    }else{
                    	// With no reference record, the file belongs to this message alone and is
                    	// deleted directly.
                    	File file=new File(msg.path);
                		if(file.exists())
                		{
                			file.delete();
                		}
                    	
                    }
                    
                    //Reload
                    loading = true;// Prevent multiple load task.
                    // Reloads as many rows as were shown before, passing an explicit page 0 and
                    // that count, so the page field is left as it was.
                    int pageCount = messages.size();
                    messages.clear();
                    adapter.notifyDataSetChanged();
                    new MessageLoadTask().execute(new Integer[]{0, pageCount});
                    
                
                    // Stops at the first matching id, because the list has just been cleared.
                    break;
                }
            }
            // Dismisses the dialog only after the delete, because the dialog's buttons are the
            // views that carried the tags.
            menuDialog.dismiss();
        }
            break;
        case R.id.voice_list_dialog_menu_relay:
        	if(!LeftNavigator.isMenuOpen)
        	{
        	// Forward from the dialog: the message is found by id and sent to the friend picker,
        	// or the buddy list is fetched first when none are stored.
        	int id = (Integer) v.getTag(R.id.switch_tag);
         
           int position = (Integer) v.getTag(R.id.position_tag);

        
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).id == id) {
                   if (playingId==id) {
                        // Playback is stopped before leaving for the forwarding screen.
                        this.stopPlayback();
                        
                    }

                    BuddyDao buddyDao = new BuddyDao();
                    List<Buddy> buddies = buddyDao.findByFlags(getActivity());
                    
                    ArrayList<Buddy> listBuddys=new ArrayList<Buddy>();
                    for(int j=0;j<buddies.size();j++ )
                    {
                    	// Only buddies with flag 1, 2 or 3 can receive a forward. Groups built by
                    	// BuddyListThread get flag 3, so they qualify.
                    	if(buddies.get(j).flag==3
                    			||buddies.get(j).flag==2
                    			||buddies.get(j).flag==1)
                    	{
                    		
                    		listBuddys.add(buddies.get(j));
                    	}
                    
                    }
                    S_VoiceMessage msg = messages.get(i);
                     currentMessage=msg;
                    
                    // With no eligible buddy stored, a loading dialog is shown and BuddyListThread
                    // fetches the list. The break leaves the search loop, so the menu dialog is
                    // still dismissed.
                    if(listBuddys.size()==0)
                    {
                    	loadingDialog =new LoadingDialog(getActivity(),getString(R.string.loading_wait_please));
                    	loadingDialog.show();
                    	new BuddyListThread().start();
                    	
                    	break;
                    }
				   
                    // Opens the forwarding screen with flag_input 2 and the message stored under
                    // its table name as the key.
                    Intent intent=new Intent(getActivity(),BedFriendShardCallVoiceToFriend.class);
    				intent.putExtra("flag_input",2);
    				intent.putExtra(S_VoiceMessage.tableName, msg);
    				 
    				 // Clears the list activity's static flag before the forwarding screen opens.
    				 BedFriendVoiceMessageListActivity.isLoadingBuddies=false;
    				 
    				// Started through the hosting activity with request code 2, so the result is
    				// delivered to that activity rather than to this fragment.
    				getActivity().startActivityForResult(intent, 2);
    				getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    break;
                }
            }
            menuDialog.dismiss();
        }
            break;
        }
    }

    @Override
    public void onFinished() {
    	Resources resources = BedFriendSentVoiceMessageFragment.this.getResources();
        Drawable stop = resources.getDrawable(R.drawable.voice_message_play_blue);
		stop.setBounds(0, 0, stop.getMinimumWidth(), stop.getMinimumHeight());
		((TextView)playingView).setCompoundDrawables(stop, null, null, null);
        
        this.playingPath = "";
        this.playingView = null;
        playingId=-1;
        adapter.notifyDataSetChanged();
        ((BedFriendVoiceMessageListActivity)getActivity()).setNavShown(true);
    }

    @Override
    public void onStop() {
        // On stop, the running clip is first stopped through stopPlayback so the icons and fields
        // reset, and then the player is released.
        super.onStop();
        // If still playing, stop it
        if (this.player != null) {
            if (this.player.isPlaying()) {
                this.stopPlayback();
            }
            this.player.release();
        }
    }

    public void stopPlayback() {
        // A no-op when no player was created or nothing is playing, so it can be called before any
        // clip was started.
        if (this.player == null) {
            return;
        }
        if (this.player.isPlaying()) {
            // Pauses rather than releases, so the same player can start another clip later.
            this.player.pause();
            Resources resources = BedFriendSentVoiceMessageFragment.this.getResources();
            Drawable stop = resources.getDrawable(R.drawable.voice_message_play_blue);
			stop.setBounds(0, 0, stop.getMinimumWidth(), stop.getMinimumHeight());
			((TextView)playingView).setCompoundDrawables(stop, null, null, null);
            playingId=-1;
            this.playingPath = "";
            this.playingView = null;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSwipe() {
        ((BedFriendVoiceMessageListActivity)getActivity()).returnToCurrentPage();
    }

    /**
     * With no parameters, a run loads the page after the current one. With two Integers, it loads
     * that explicit page and size without touching the page counter.
     */
    private class MessageLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            // The cast works because every execute call here passes an Integer[] array, so the
            // varargs array has that runtime type.
            return loadMessages((Integer[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
        	showMessages((List<S_VoiceMessage>) result);
        }

        protected List<S_VoiceMessage> loadMessages(Integer... params) {
            if (sentMessageDao == null) {
                sentMessageDao = new VoiceMessageDao();
            }
            List<S_VoiceMessage> rs;
            if (params.length == 0) {
                // The page counter advances on the background thread before the query. The loading
                // flag keeps two runs from advancing it at once.
                page++;
                rs = sentMessageDao.queryPage(getActivity(), page, pageSize, userId);
            } else {
                rs = sentMessageDao.queryPage(getActivity(), params[0], params[1], userId);
            }
            // Any short page, including an empty one, marks the end of the data.
            if (rs.size() < pageSize) {
                hasMore = false;
            }
            return rs;
        }

        protected void showMessages(List<S_VoiceMessage> rs) {
            // The tip image is hidden once a page brings rows, and is never shown again by this
            // method.
            if (rs.size() > 0) {
                noMessageTipImage.setVisibility(View.GONE);
            }
            for (int i = 0; i < rs.size(); i++) {
                messages.add(rs.get(i));
            }
            adapter.notifyDataSetChanged();
            ((BedFriendVoiceMessageListActivity)getActivity()).setNavShown(true);
            // Cleared only after the rows are appended, so a scroll-triggered onLoadMore cannot
            // start before this page is shown.
            BedFriendSentVoiceMessageFragment.this.loading = false;
        }
    }

    /**
     * Looks up messages that can be resent on a background thread, then starts the send service on
     * the UI thread if any exist.
     */
    private class ResendCheckTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            return loadFailedMessages((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
        	promptResend((List<S_VoiceMessage>) result);
        }

        protected List<S_VoiceMessage> loadFailedMessages(Void... params) {
            if (sentMessageDao == null) {
                sentMessageDao = new VoiceMessageDao();
            }
            return sentMessageDao.queryResendable(getActivity(), userId);
        }

        protected void promptResend(List<S_VoiceMessage> rs) {
            if (rs.size() > 0) {
                // The count is formatted as a string into the tip resource, for example "3" when
                // three uploads failed.
                String tip = getResources().getString(R.string.upload_voice_failed_resend_tip, "" + rs.size());
                Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getActivity(), SendVoiceMessageService.class);
                // The service is given the sender id, so it can resend this user's messages.
                intent.putExtra("sender", userId);
                getActivity().startService(intent);
            }
        }
    }

    private void stopPlayerService() {
        // PlayerService2 gets ACTION_STOP only when ON_THE_WAY or PLAYER owns playback. The
        // PLAYER_STOP action is sent every time. setPackage makes both intents explicit to this
        // app's package.
        if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)
                || PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER)) {
            Intent stop = new Intent(PlayerService2.ACTION_STOP);
            stop.setPackage("com.zenvator.fmclock");
            getActivity().startService(stop);
        }
        Intent stop = new Intent("com.zenvator.fmclock.action.PLAYER_STOP");
        stop.setPackage("com.zenvator.fmclock");
        getActivity().startService(stop);
    }

    public void reloadMessages() {
        // Resets paging so the next loadMessages call increments page to 1, and queues the first
        // page again.
        this.messages.clear();
        page = 0;
        hasMore = true;
        new MessageLoadTask().execute(new Integer[0]);
    }

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {

		case R.id.voice_message_list_item_play_or_stop:
			int position=(Integer) v.getTag(R.id.position_tag);
	        LayoutInflater inflater = LayoutInflater.from(getActivity());
	
	        menuView = inflater.inflate(R.layout.voice_list_dialog_menu, null);
	        this.menuDialog = new ThemedDialog(getActivity(), R.style.dialog);
	        this.menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        this.menuDialog.setCancelable(true);
	        
	        // The dialog title uses the same type 1 or type 2 buddy lookup as getView.
	        S_VoiceMessage msg = messages.get(position);
	        BuddyDao buddyDao = new BuddyDao();
	        String[] buddyInfo = null;
	 
	             if(msg.type==1)
	            	buddyInfo=buddyDao.getNonPendingInfo(getActivity(), msg.toFmId);
	        	else if(msg.type==2)
	        		buddyInfo=buddyDao.getPendingInfo(getActivity(), msg.toFmId);
	        
	        String showContent = buddyInfo[1];
	        TextView title = (TextView) menuView.findViewById(R.id.voice_list_dialog_menu_title);
	        title.setText(showContent);
	        Button del = (Button) menuView.findViewById(R.id.voice_list_dialog_menu_del);
	        Button relay = (Button) menuView.findViewById(R.id.voice_list_dialog_menu_relay);
	        relay.setVisibility(View.VISIBLE);
	        // Both buttons carry the row position and the message id. The onClick delete and
	        // forward branches use the id to find the message.
	        del.setTag(R.id.position_tag, position);
	        del.setTag(R.id.switch_tag, messages.get(position).id);
	        del.setOnClickListener(this);
	        relay.setTag(R.id.position_tag, position);
	        relay.setTag(R.id.switch_tag, messages.get(position).id);
	        relay.setOnClickListener(this);
	        this.menuDialog.setContentView(menuView);
	        this.menuDialog.show();
	        WindowManager.LayoutParams layoutParams = this.menuDialog.getWindow().getAttributes();
	        // The dialog is 90 % of the screen width, for example 972 px on a 1080 px wide screen.
	        layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
	        // Dims the list behind the dialog to half.
	        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	        layoutParams.dimAmount = 0.5f;
	        this.menuDialog.getWindow().setAttributes(layoutParams);
	        this.menuDialog.getWindow().setBackgroundDrawableResource(R.color.transparent_background);
	        break;
		}
		return true;
	}

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Load the menu
        S_VoiceMessage msg = messages.get(position - 1);//1 is the header
        BuddyDao buddyDao = new BuddyDao();
        String[] buddyInfo = null;
        if(msg.type==1)
        	buddyInfo=buddyDao.getNonPendingInfo(getActivity(), msg.toFmId);
    	else if(msg.type==2)
    		buddyInfo=buddyDao.getPendingInfo(getActivity(), msg.toFmId);
        
         
        String showContent=buddyInfo[1];
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        menuView = inflater.inflate(R.layout.voice_list_dialog_menu, null);
        this.menuDialog = new ThemedDialog(getActivity(), R.style.dialog);
        this.menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.menuDialog.setCancelable(true);
        
        TextView title = (TextView) menuView.findViewById(R.id.voice_list_dialog_menu_title);
        title.setText(showContent);
        Button relay = (Button) menuView.findViewById(R.id.voice_list_dialog_menu_relay);
        Button del = (Button) menuView.findViewById(R.id.voice_list_dialog_menu_del);
        relay.setVisibility(View.VISIBLE);
        del.setTag(R.id.position_tag, position - 1);
        del.setTag(R.id.switch_tag, messages.get(position - 1).id);
        del.setOnClickListener(this);
        relay.setTag(R.id.position_tag, position - 1);
        relay.setTag(R.id.switch_tag, messages.get(position - 1).id);
        relay.setOnClickListener(this);
        this.menuDialog.setContentView(menuView);
        this.menuDialog.show();
        WindowManager.LayoutParams layoutParams = this.menuDialog.getWindow().getAttributes();
        layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        this.menuDialog.getWindow().setAttributes(layoutParams);
        this.menuDialog.getWindow().setBackgroundDrawableResource(R.color.transparent_background);
        return true;
    }
    
    // Loads all friends and groups from the server
    private class BuddyListThread extends Thread{

    	/**
    	 * Runs on a worker thread. It posts a JSON request naming GetCallGangList for this user's
    	 * fmnumber and turns the reply into Buddy objects.
    	 */
    	public void run()
    	{
    		
    		String responseData=null;
    		
    		List<Buddy>   list=new ArrayList<Buddy>();
    		StringBuilder buff = new StringBuilder();
            String userId = getActivity().getSharedPreferences(
                    AppConfig.configFileName, Context.MODE_PRIVATE)
                    .getString("USERID", "0");
            buff.append("{\"interfaceName\":\"GetCallGangList\",\"parameter\":{\"fmnumber\":\"").append(userId).append("\"}}");
          

            String response = HttpUtil.httpPostForm(ServerUrls.apiUrl, buff.toString());
            if (response != null) {
                // The reply is first parsed into a map only to read "status". Anything other than
                // "success" sends a null list.
                Map<String, Object> jsonMap = new JsonParser().parseJsonToObjectMap(response, new HashMap<String, Object>());
                Object status = jsonMap.get("status");

                if (status.equals("success")) {
                	
                	 JSONObject jsonResponse;
					try {
						jsonResponse = new JSONObject(response);
						// "list" is read as a string and parsed again below into its "friendlist"
						// and "ganglist" arrays.
						responseData = jsonResponse.getString("list");

					} catch (JSONException e1) {

						e1.printStackTrace();
					}
                	 
					
                    Map<String, Object> map = new JsonParser().parseJsonToObjectMap(responseData, new HashMap<String, Object>());
                    List<Object> friendList = (List<Object>) map.get("friendlist");
                    List<Object> gangList = (List<Object>) map.get("ganglist");
                    Buddy buddy;
                    Map<String, String> itemMap;
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    for (int i = 0; i < friendList.size(); i++) {
                        itemMap = (Map<String, String>) friendList.get(i);
                        buddy = new Buddy();
                        buddy.fmNumber = Integer.parseInt(itemMap.get("fmnumber"));
                        // A friend's stored flag is derived from the server's flag together with
                        // its acceptmessage value.
                        buddy.flag = BedFriendBuddyListActivity.resolveBuddyType(Integer.parseInt(itemMap.get("flag")), Integer.parseInt(itemMap.get("acceptmessage")));
                        buddy.avatar = itemMap.get("logo");
                        buddy.minAvatar = itemMap.get("min_logo");
                        buddy.nickName = itemMap.get("nickname");
                        buddy.remark = itemMap.get("remark");
                        buddy.owner=Integer.parseInt(userId);
                        buddy.members = "";
                        try {
                            // A time that fails to parse is logged and leaves the Buddy's time at
                            // its default.
                            buddy.time = df.parse(itemMap.get("time")).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        list.add(buddy);
                    }

                    for (int i = 0; i < gangList.size(); i++) {
                        Map<String, Object> groupItemMap = (Map<String, Object>) gangList.get(i);
                        Buddy gbuddy = new Buddy();
                        // A group's id goes into fmNumber, its creator into nickName and its group
                        // name into remark.
                        gbuddy.fmNumber = Integer.parseInt((String) groupItemMap.get("gid"));
                        gbuddy.flag = 3;
                        gbuddy.avatar = (String) groupItemMap.get("logo");
                        gbuddy.minAvatar = (String) groupItemMap.get("logo");
                        gbuddy.nickName = (String) groupItemMap.get("creator");
                        gbuddy.remark = (String) groupItemMap.get("gname");
                        gbuddy.owner=Integer.parseInt(userId);
                        gbuddy.members = groupItemMap.get("members").toString();
                        try {
                            gbuddy.time = df.parse((String) groupItemMap.get("createtime")).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        list.add(gbuddy);
                    }

                    //Hand the list to the handler
                    Message msg = handler.obtainMessage();
                    // Success, failure and no response each post what = 1000: the parsed list on
                    // success and null otherwise.
                    msg.what = 1000;
                    msg.obj = list;
                    handler.sendMessage(msg);
                } else {//Request not successful
                	 Message msg = handler.obtainMessage();
                     msg.what = 1000;
                     msg.obj = null;
                     handler.sendMessage(msg);
                }
            } else {//No response

            	
                Message msg = handler.obtainMessage();
                msg.what = 1000;
                msg.obj = null;
                handler.sendMessage(msg);
             }
            
    		 
    	}
    }
    
}
