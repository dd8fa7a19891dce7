/*
 * Keeps the whole tag list as one JSON string in private SharedPreferences and rebuilds tag
 * objects from it on demand. loadTags has nothing to return until saveTags has run. It parses the
 * saved text with JsonParser, turns the "routine" list into CommonTag objects and the "hot" list
 * into HotTag objects, and fills only showName and tagId.
 */
package com.zenvator.fmclock.db.content_tags;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvator.fmclock.util.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagStore {
	
	/**
	 * Used both as the preferences file name and as the key of the single stored entry.
	 */
	private String prefsName = "play_content_category_tags";

	/**
	 * 保存标签的json数据
	 * @param json 标签的json数据
	 */
	public void saveTags(String json, Context context){		
		// Overwrites any earlier JSON; commit writes synchronously before returning.
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
				.edit()
				.putString(prefsName, json)
				.commit();
	}
	
	
	/**
	 * 获取标签, type为0，则获取常用标签，为1，则获取热门标签，其他则获取所有标签。
	 * @param type 0表示获取常用标签，1表示获取热门标签，其他 表示获取所有标签。
	 * @return 根据type返回 List<CommonTag> 或者 List<HotTag> 或者 List<BaseTag>, 如果缓存中没有，就返回null。
	 */
	public <T> List<?> loadTags(int type, Context context){		
		List<?> tags = null;
		long start = System.currentTimeMillis();
		try{
			SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			// When nothing has been saved, this reads an empty string.
			String json = sp.getString(prefsName, "");
			JsonParser jasonPasser = new JsonParser();	
			Map<String, Object> map = jasonPasser.parseJsonToObjectMap(json, new HashMap<String, Object>());
			// For types 0 and 1, an empty list leaves tags null, and a missing list throws inside
			// the try, so both cases end with a null result.
			if(type == 0){
				List<Map<String, String>> commonTags = (List<Map<String, String>>) map.get("routine");
				if(commonTags != null && commonTags.size() != 0){
					tags = new ArrayList<CommonTag>(commonTags.size());
				}
				for(int i = 0; i < commonTags.size(); i++){
					Map<String, String> tagMap = commonTags.get(i);
					CommonTag ct = new CommonTag();
					ct.showName = tagMap.get("tag_name");
					ct.tagId = tagMap.get("tag_id");
					((ArrayList<CommonTag>)tags).add(ct);
				}
			}
			else if(type == 1){
				List<Map<String, String>> hotTags = (List<Map<String, String>>) map.get("hot");
				if(hotTags != null && hotTags.size() != 0){
					tags = new ArrayList<HotTag>(hotTags.size());
				}
				for(int i = 0; i < hotTags.size(); i++){
					Map<String, String> tagMap = hotTags.get(i);
					HotTag ht = new HotTag();
					ht.showName = tagMap.get("tag_name");
					ht.tagId = tagMap.get("tag_id");
					((ArrayList<HotTag>)tags).add(ht);
				}					
			}
			else{
				// The combined list puts all routine tags first, then the hot ones: 3 routine plus
				// 2 hot gives 5 entries, with indices 0-2 CommonTag and 3-4 HotTag; with none of
				// either the result stays null.
				List<Map<String, String>> commonTags = (List<Map<String, String>>) map.get("routine");
				List<Map<String, String>> hotTags = (List<Map<String, String>>) map.get("hot");
				int cSize = (commonTags!=null? commonTags.size() : 0);
				int hSize = (hotTags!=null? hotTags.size() : 0);
				if((cSize+hSize) > 0){
					tags = new ArrayList<BaseTag>(cSize+hSize);
					if(cSize > 0)
						for(int i = 0; i < commonTags.size(); i++){
							Map<String, String> tagMap = commonTags.get(i);
							CommonTag ct = new CommonTag();
							ct.showName = tagMap.get("tag_name");
							ct.tagId = tagMap.get("tag_id");
							((ArrayList<BaseTag>)tags).add(ct);
						}
					if(hSize > 0){
						for(int i = 0; i < hotTags.size(); i++){
							Map<String, String> tagMap = hotTags.get(i);
							HotTag ht = new HotTag();
							ht.showName = tagMap.get("tag_name");
							ht.tagId = tagMap.get("tag_id");
							((ArrayList<BaseTag>)tags).add(ht);
						}
					}
				}						
			}
			
			
		}
		catch(Exception e){
			// A parse or cast failure is only printed, so the caller gets null or whatever list
			// was built before the failure.
			e.printStackTrace();
		}		
		return tags;
	}
	
	
}
