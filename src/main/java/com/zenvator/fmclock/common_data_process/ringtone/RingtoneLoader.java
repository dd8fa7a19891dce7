/*
 * Builds the ringtone picker's category names and item lists. With useLocal set, categories come
 * from RingtoneDao, category 1 lists recordings found through RecordFileIndex, and every other
 * category lists database rows; otherwise fixed arrays built from string resources are used.
 * getRingtoneNames must run before ringtoneIds is read, since it fills that array as a side
 * effect.
 */
package com.zenvator.fmclock.common_data_process.ringtone;

import android.content.Context;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.db.ringtone.RingtoneDao;
import com.zenvator.fmclock.db.ringtone.RingtoneInfo;
import com.zenvator.fmclock.db.ringtone.RingtoneType;
import com.zenvator.fmclock.util.ResourceUtil;
import com.zenvator.fmclock.util.audio.RecordFileIndex;

import java.util.ArrayList;
import java.util.List;

public class RingtoneLoader {
	
	private static boolean useLocal = true;

	private Context context;
	private RingtoneDao ringtoneDao;
	/**
	 * Type ids parallel to the names returned by getRingtoneNames, index for index.
	 */
	public Integer[] ringtoneIds = null;
	
	public RingtoneLoader(Context context) {
		this.context = context;
		this.ringtoneDao = new RingtoneDao();
	}
	/**
	 * 获取种类
	 * @return
	 */
	public String[] getRingtoneNames() {
		if (useLocal) {
			List<RingtoneType> ringtoneTypes = ringtoneDao
					.getRingtoneTypes(context);
			String names[] = new String[ringtoneTypes.size()];
			ringtoneIds = new Integer[ringtoneTypes.size()];
			String ringId=null;
			int ringIdSize=-1;
			int j=0;
			// Trace: types A(5), B(1), C(7) give names A, C, B and ids 5, 7, 1, since typeId 1 is
			// held back and written into the last slot after the loop.
			for (int i = 0; i < ringtoneTypes.size(); i++) {
				if(ringtoneTypes.get(i).typeId==1){
					ringId=ringtoneTypes.get(i).name;
					ringIdSize=ringtoneTypes.get(i).typeId;
					
				}else{
					ringtoneIds[j] = ringtoneTypes.get(i).typeId;
					names[j++] = ringtoneTypes.get(i).name;
				}
			}
			// The type list must be non-empty, as this index is written unconditionally.
			ringtoneIds[ringtoneTypes.size() - 1]=ringIdSize;
			names[ringtoneTypes.size() - 1] = ringId;
			return names;
		}else {	
		
		    return new String[] { "精选铃声", "亲朋好友", "趣味搞怪"};
		}
	}

	/**
	 * 获取同一种类下的铃声
	 * @param type
	 * @return
	 */
	public RingtoneItem[] getRingtones(int type) {
		RingtoneItem[] trs = null;
		if (useLocal) {
			// Only these recording items get a path; database items are built with id, name and
			// type alone.
			if(1==type){//数据库中没有录音文件,需要到录音文件中取
				List<RingtoneItem> ringtoneInfos=this.getRecordRingtones();
				trs = new RingtoneItem[ringtoneInfos.size()];
				for (int i = 0; i <ringtoneInfos.size(); i++) {
					trs[i] = ringtoneInfos.get(i);
				}
			}else{
			List<RingtoneInfo> ringtoneInfos = ringtoneDao.getRingtonesByType(type, this.context);
			
			trs = new RingtoneItem[ringtoneInfos.size()];
			for (int i = 0; i <ringtoneInfos.size(); i++) {
				RingtoneInfo ringtoneInfo=ringtoneInfos.get(i);
				trs[i] = new RingtoneItem(ringtoneInfo.remoteId,ringtoneInfo.name,ringtoneInfo.type);
			}
			}	
		}else {
		switch (type) {
		case 0:
			trs = this.getDefaultRingtones();
			break;
		case 1:
			List<RingtoneItem> ringtoneInfos=this.getRecordRingtones();
			trs = new RingtoneItem[ringtoneInfos.size()];
			for (int i = 0; i <ringtoneInfos.size(); i++) {
				trs[i] = ringtoneInfos.get(i);
			}
			break;
		case 2:
			List<RingtoneItem> funtrs=this.getFunRingtones();
			trs = new RingtoneItem[funtrs.size()];
			for (int i = 0; i <funtrs.size(); i++) {
				trs[i] = funtrs.get(i);
			}
			break;
			default:
			   trs=null;
				break;
		}
		}
		return trs;
	}
	
	/**
	 * 默认提示音
	 * @return
	 */
	private RingtoneItem[] getDefaultRingtones(){
		RingtoneItem[] items=new RingtoneItem[12];
		for(int i=0;i<12;i++){			
			RingtoneItem item=new RingtoneItem();
			item.id = "" + (i);//id是系统提示音序号
			item.title=context.getResources().getString(ResourceUtil.getStringResourceId(context, "system_ringtone_name" + (i+1)));
			item.type=0;
			items[i] = item;			
		}
		return items;
	}
	
	/**
	 * 录音
	 * @return
	 */
	private List<RingtoneItem> getRecordRingtones(){
		List<RingtoneItem> items=new ArrayList<RingtoneItem>();
		RecordFileIndex.loadRecords(context);
		int size = RecordFileIndex.getRecordCount();
		
		for(int i=0;i<size;i++){
			// A header item with id "10000", an empty title and type 1 goes before every block of
			// eight recordings: 10 recordings give 12 items, header, 0 to 7, header, 8, 9.
			if(i % 8 == 0){
			  items.add(new RingtoneItem("10000",""			    		            		
            		,1));
			}
			// The friend prefix is chosen when "ff" occurs in the path after its first character.
			String prefix=RecordFileIndex.getRecordPath(i).indexOf("ff")>0?context.getResources().getString(R.string.ring_record_list_item_text_prefix_friend):context.getResources().getString(R.string.ring_record_list_item_text_prefix);
			RingtoneItem item=new RingtoneItem();
			// The id is the record index, not the item's position in the list, which the headers
			// shift.
			item.id = "" + i;
			String sequencenNumber=String.valueOf(RecordFileIndex.getSequenceNumber(i));
			item.title=prefix+sequencenNumber;
	    	item.type=1;
	    	item.path=RecordFileIndex.getRecordPath(i);
			items.add(item);			
		}
		return items;
	}
	
	/**
	 * 趣味音效提示音
	 * @return
	 */
	private List<RingtoneItem> getFunRingtones(){
		List<RingtoneItem> items=new ArrayList<RingtoneItem>();
		for(int i=0;i<11;i++){
			RingtoneItem item = new RingtoneItem();
			// Fun ids start at 100000, so getRingtoneType maps them to 2.
			item.id = "" + (100000 + i);
			item.title = context.getResources().getString(ResourceUtil.getStringResourceId(context, "fun_ringtone_name" + (i+1)));
			item.type=2;
			items.add(item);
		}
		return items;
	}
	
	public static class RingtoneItem {
		public String title;
		public String id;
		public int type;
		public String path;
		
		public RingtoneItem(){}
		
		public RingtoneItem(String id, String title, int type){
			this.id = id;
			this.title = title;
			this.type = type;
		}
	}
	
	public int getRingtoneType(int id) {
		// Ranges: below 1000 gives 0, 1000 to 99999 gives 1, and 100000 and up gives 2; e.g. 11
		// gives 0 and 100005 gives 2.
		if (id < 1000) {
			return 0;
		} else if (id < 100000 && id >=1000){
			return 1;
		} else if (id >= 100000){
			return 2;
		}
		return -1;
	}
}
