/*
 * Binds one page's slice of ringtone items to cells built in code, each a centred fixed-size box
 * holding a single-line label. Cell size and vertical margin are derived from the screen size in
 * the constructor. The selected ringtone is held in the static selectedKey, which every adapter
 * shares and matches against item titles, so all pages highlight the same choice. setSelected
 * updates that key and redraws this page. Each cell is tagged with type plus id so
 * ItemClickListener can find the tapped item.
 */
package com.zenvator.fmclock.widget.ringtonselect;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.common_data_process.ringtone.RingtoneLoader.RingtoneItem;

import java.math.BigDecimal;

public class RingtoneAdapter extends BaseAdapter {
	private  Context context;
	private  RingtoneItem[] items;
	private int padding;
	private int thumbHeight;
	private int thumbWidth;
	private  int pageIndex;
	public RingtoneAdapter(Context context,RingtoneItem[] items,int pageIndex){
		this.pageIndex=pageIndex;
		this.context = context;
		this.items   = items;
		int windowWidth2  = context.getResources().getDisplayMetrics().widthPixels;
		int windowHeight2 = context.getResources().getDisplayMetrics().heightPixels;
		// Sizes scale with the screen, and BigDecimal.intValue truncates: on a 1080 by 1920 screen
		// the width is 302, baseHeight is 433, the height 108 and the padding 17.
		thumbWidth = new BigDecimal( windowWidth2*0.28).intValue();//每项的宽
		int baseHeight = new BigDecimal( windowHeight2*0.4F*0.7258065F*0.7777778F).intValue();
		thumbHeight= new BigDecimal(baseHeight*0.25).intValue(); //每项的高
		// padding 上，下的距离
		padding    = new BigDecimal(baseHeight*0.04).intValue();
	}
	@Override
	public int getCount() {
		return this.items.length;
	}

	@Override
	public Object getItem(int pos) {
		return this.items[pos];
	}

	@Override
	public long getItemId(int pos) {
		// Ids come from the item's hash code, not its position.
		return this.items[pos].hashCode();
	}
	/**
	 * Builds a cell in code: a full-size vertical root holding a thumbWidth by thumbHeight box
	 * with padding as its top and bottom margin, and a label centred in the box; the root becomes
	 * the row view and carries this holder as its tag.
	 */
	public class ViewHolder{
		public LinearLayout root;
		public RelativeLayout container;
		public TextView label;
		
		public ViewHolder(){
			AbsListView.LayoutParams rootParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			root = new LinearLayout(context);
			root.setLayoutParams(rootParams);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setGravity(Gravity.CENTER);

			LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(thumbWidth, thumbHeight);
			containerParams.setMargins(5, padding, 5,padding);
			container = new RelativeLayout(context);
			container.setLayoutParams(containerParams);

			label = new TextView(context);
			label.setEllipsize(TextUtils.TruncateAt.END);
			label.setSingleLine(true);
			RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			labelParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			root.addView(container, containerParams);
			container.addView(label, labelParams);
		}
	}
   /**
    * Shared by all adapters and compared against titles, so items with equal titles highlight
    * together; bindNormalItem calls equals on it, so it has to be set before any normal item is
    * drawn.
    */
   public static  String selectedKey;
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = holder.root;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Type 1 items go through bindRecordItem; the icon is cleared here because a recycled view
		// may still carry the one set for the "10000" item.
		if(items[pos].type!=1){
			holder.label.setCompoundDrawables(null, null, null, null);
			bindNormalItem(pos,holder);
		}
		else if(items[pos].type==1){
			bindRecordItem(pos,holder);
		}
		return convertView;
	}

	private void bindNormalItem(int pos,ViewHolder holder){
		// The selected item gets white text and the selected background; the others get the
		// selector background and a colour state list.
		if(selectedKey.equals(items[pos].title)){
			holder.label.setTextColor(context.getResources().getColor(R.color.white));
			holder.container.setBackgroundResource(R.drawable.rington_selected_corner_bg);
		}
		else {
		   holder.container.setBackgroundResource(R.drawable.rington_selector_bg);
       	   ColorStateList csl=context.getResources().getColorStateList(R.color.rington_text_color);  
		   holder.label.setTextColor(csl); 
		}
		holder.label.setText(items[pos].title);
		// ItemClickListener reads this key from the root view it receives, so the root's tag must
		// be refreshed on every bind of a recycled view.
		holder.label.setTag(R.id.content_tag,items[pos].type+""+items[pos].id);
		holder.container.setTag(R.id.content_tag,items[pos].type+""+items[pos].id);
		holder.root.setTag(R.id.content_tag,items[pos].type+""+items[pos].id);
	}

	private void bindRecordItem(int position,ViewHolder holder){	
			// The item with id "10000" shows only an icon with no text and is never drawn as
			// selected; every other type 1 item is bound like a normal one.
			if(items[position].id.equals("10000")){
				holder.container.setBackgroundResource(R.drawable.rington_selector_bg);
				Drawable drawable = context.getResources().getDrawable(R.drawable.rington_open_record_on_item);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
				holder.label.setCompoundDrawables(drawable, null, null, null);
				holder.label.setText("");
				holder.label.setTag(R.id.content_tag,items[position].type+""+items[position].id);
				holder.container.setTag(R.id.content_tag,items[position].type+""+items[position].id);
				holder.root.setTag(R.id.content_tag,items[position].type+""+items[position].id);
			}
			else{
				holder.label.setCompoundDrawables(null, null, null, null);
				bindNormalItem(position, holder);
			}
	}
	
	/*
	 * 点击单选项
	 */
	public void setSelected(RingtoneItem item){
		// Choosing the "10000" item leaves the current selection unchanged. Only this adapter is
		// redrawn here; ItemClickListener refreshes the other pages.
		if(!item.id.equals("10000")){
	        DebugLog.log(null, item.title+" "+(System.currentTimeMillis()), getClass());
			RingtoneAdapter.selectedKey=item.title;
			this.notifyDataSetChanged();
		}
	}
}
