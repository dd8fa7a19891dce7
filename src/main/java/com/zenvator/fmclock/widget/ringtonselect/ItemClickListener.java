/*
 * Resolves a grid tap back to a RingtoneItem, reports it through the owner's ItemSelectListener,
 * then redraws every other page's adapter so the selection shows on all pages.
 */
package com.zenvator.fmclock.widget.ringtonselect;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.common_data_process.ringtone.RingtoneLoader.RingtoneItem;

class ItemClickListener implements OnItemClickListener{
final FaceGridView owner;
private final int page;
private  final RingtoneAdapter adapter;
ItemClickListener(FaceGridView owner,int page ,RingtoneAdapter adapter) {
	this.owner= owner;
	this.page=page;
	this.adapter=adapter;
}
@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// The clicked view is the cell root, tagged by RingtoneAdapter with type followed by id, so
	// type 0 and id "7" give "07"; the search covers every item, not only this page, and stops at
	// the first match.
	String key = (String) view.getTag(R.id.content_tag);
	for (int i = 0; i < owner.items.length; i++) {
		RingtoneItem item = null;
		DebugLog.log(null, owner.items[i].type+""+owner.items[i].id+" "+key, getClass());
		if ((owner.items[i].type+""+owner.items[i].id).equals(key)){
		item = owner.items[i];
			owner.itemSelectListener.onItemSelected(item,page,adapter);
			for(int j=0;j<owner.adapters.size();j++){
				if(adapter!=owner.adapters.get(j)){
					owner.adapters.get(j).notifyDataSetChanged();
				}
				
			}
			break;
		}
	}
}

}
