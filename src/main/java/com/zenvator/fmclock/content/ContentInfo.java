/*
 * Represents one channel or program node and turns JSON trees of such nodes into flat lists. Each
 * parse entry point walks nested arrays depth-first, adds a parent before its "Objects" children,
 * and links every child to its parent through parentId. readEntries and readUrls load a file that
 * holds a JSON array of name/url entries. The append methods add the selected city, an open id,
 * the user number and optionally a cache flag to a request URL. Two factory methods build fixed
 * local items for the channel list.
 */
package com.zenvator.fmclock.content;

import android.content.Context;
import android.text.TextUtils;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.region.City;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.UserInfoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道信息
 */
public class ContentInfo {
	public String id;// 节目标识
	public String parentId;// 父节点id
	public String name;// 节目名称
	public String subject;// 节目主题
	public String url;// 层级栏目访问地址
	public String alarmUri;// 闹钟地址
	public String cacheUri;// 后台缓存地址

	/**
	 * Together with level, this drives hasMoreLevels. The parsers default both to 1, so an item
	 * whose JSON lacks both keys reports no deeper levels.
	 */
	public int totalLevel;// 总层级
	public int level;// 当前层级
	public boolean top;// 是否固顶
	public boolean download;// 是否支持下载
	public int width;// 图标宽度
	public int height;// 图标高度
	public int position;
	/**
	 * None of the parsers or factories here set these flags, so they stay false until other code
	 * changes them.
	 */
	public boolean hidden = false; // 是否需要隐藏
	public boolean selected = false;// 是否被选中
	public boolean favorite = false;// 是否被收藏
	public boolean playing = false;// 正在播放
	public boolean cached = false;// 频道是否已加入离线缓存
	public boolean visible = false;// 频道是否可见
	public boolean loaded = false;// 是否已经加载过
	public boolean checked = false;// 是否被编辑器选中
	public String icon;// 图标地址
	/**
	 * The network parsers store ctype minus one, so a JSON ctype of 1 (also the default) becomes
	 * 0. Local items are fixed at 1.
	 */
	public int contentType;// 内容类型
	public int playType;// 播放方式
	public boolean random;// 是否随机播放
	

	/**
	 * The string fields start empty rather than null, so callers can compare them directly.
	 * subject is the exception: it stays null unless collectSubjectItems or createCustomContent
	 * sets it.
	 */
	public ContentInfo() {
		id = "";
		parentId = "";
		name = "";
		url = "";
		alarmUri = "";
		cacheUri = "";
		icon = "";
	}

	/**
	 * @return true if has more levels, false otherwise
	 */
	public boolean hasMoreLevels() {
		// For example, level 1 with totalLevel 2 gives true, and level 2 with totalLevel 2 gives
		// false.
		return level < totalLevel;
	}

	/**
	 * A null array yields an empty list. Top-level items get "" as parentId.
	 */
	public static List<ContentInfo> parseItems(JSONArray arr) {
		List<ContentInfo> items = new ArrayList<ContentInfo>();
		if (null != arr) {
			collectItems(items, arr, "");
		}
		return items;
	}
	/**
	 * Same as parseItems, except each item also gets its subject field.
	 */
	public static List<ContentInfo> parseSubjectItems(JSONArray arr) {
		List<ContentInfo> items = new ArrayList<ContentInfo>();
		if (null != arr) {
			collectSubjectItems(items, arr, "");
		}
		return items;
	}

	/**
	 * Same flattening, but the ids, parent ids, content type and default play type follow the
	 * local rules in collectLocalItems.
	 */
	public static List<ContentInfo> parseLocalItems(JSONArray arr){
		List<ContentInfo> items = new ArrayList<ContentInfo>();
		if (null != arr) {
			collectLocalItems(items, arr, "");
		}
		return items;
	}

	/**
	 * Builds a pre-order flattening. For [{id:"a",Objects:[{id:"b"}]},{id:"c"}] the list is a, b,
	 * c, with b.parentId "a" and a and c having "". A bare array inside the array is flattened in
	 * place with the same parentId. Any element that is neither an object nor an array is skipped.
	 */
	private static void collectItems(List<ContentInfo> items, JSONArray arr,
			String parentId) {
		int len = arr.length();
		for (int i = 0; i < len; i++) {
			Object o = arr.opt(i);
			if (o instanceof JSONObject) {
				JSONObject json = (JSONObject) o;
				ContentInfo item = new ContentInfo();
				item.id = json.optString("id", "");
				item.parentId = parentId;
				item.name = json.optString("name", "");
				item.url = json.optString("url", "");
				item.alarmUri = json.optString("clockurl", "");
				item.cacheUri = json.optString("cacheurl", "");
				item.icon = json.optString("icon", "");
				item.level = json.optInt("level", 1);
				item.totalLevel = json.optInt("totalLevel", 1);
				// Any nonzero value counts as true, so 2 or -1 also mark the item as pinned.
				item.top = json.optInt("top", 0) != 0;
				item.width = json.optInt("w", 1);
				item.height = json.optInt("h", 1);
				// Download is allowed unless the JSON explicitly gives 0.
				item.download = json.optInt("download", 1) != 0;
				item.contentType = json.optInt("ctype", 1) - 1;
				item.playType = json.optInt("playtype", 1);
				item.random = json.optInt("random", 0) != 0;
				items.add(item);
				// Recursion depth follows the JSON nesting depth, and the children are added right
				// after their parent.
				Object sub = json.opt("Objects");
				if (sub instanceof JSONArray) {
					collectItems(items, (JSONArray) sub, item.id);
				}
			}else if (o instanceof JSONArray) {
				collectItems(items, (JSONArray) o, parentId);
			}
		}
	}

	/**
	 * Mirrors collectItems field for field, except that it also reads subject. A change to one
	 * parser usually needs the same change in the other.
	 */
	private static void collectSubjectItems(List<ContentInfo> items,
			JSONArray arr, String parentId) {
		int len = arr.length();
		for (int i = 0; i < len; i++) {
			Object o = arr.opt(i);
			if (o instanceof JSONObject) {
				JSONObject json = (JSONObject) o;
				ContentInfo item = new ContentInfo();
				item.id = json.optString("id", "");
				item.parentId = parentId;
				item.name = json.optString("name", "");
				item.subject = json.optString("subject", "");
				item.url = json.optString("url", "");
				item.alarmUri = json.optString("clockurl", "");
				item.cacheUri = json.optString("cacheurl", "");
				item.icon = json.optString("icon", "");
				item.level = json.optInt("level", 1);
				item.totalLevel = json.optInt("totalLevel", 1);
				item.top = json.optInt("top", 0) != 0;
				item.width = json.optInt("w", 1);
				item.height = json.optInt("h", 1);
				item.download = json.optInt("download", 1) != 0;
				item.contentType = json.optInt("ctype", 1) - 1;
				item.playType = json.optInt("playtype", 1);
				item.random = json.optInt("random", 0) != 0;
				items.add(item);
				Object sub = json.opt("Objects");
				if (sub instanceof JSONArray) {
					collectSubjectItems(items, (JSONArray) sub, item.id);
				}
			}else if (o instanceof JSONArray) {
				collectSubjectItems(items, (JSONArray) o, parentId);
			}
		}
	}
	
	/**
	 * Adds one entry per object element, using "" when the key is missing. Non-object elements add
	 * nothing. arr must not be null, because length is called on it directly.
	 */
	public static List<String> optStringList(JSONArray arr, String name){
		int len = arr.length();
		List<String> list = new ArrayList<String>();
		for(int i =0; i < len; i++){
			Object o = arr.opt(i);
			if (o instanceof JSONObject) {
				JSONObject json = (JSONObject) o;
				list.add(json.optString(name,""));
			}
		}
		return list;
	}
	
	/**
	 * The parentId argument is not read. Every local item, nested or not, gets "01" as its parent.
	 */
	private static void collectLocalItems(List<ContentInfo> items, JSONArray arr, String parentId){
		int len = arr.length();
		for(int i =0; i < len; i++){
			Object o = arr.opt(i);
			if (o instanceof JSONObject) {
				JSONObject json = (JSONObject) o;
				ContentInfo item = new ContentInfo();
				// The index i is the position within the current array. For example, id "7" at
				// index 2 becomes "LOCAL_NEWS_ID_PREFIX_72", and a missing id at index 0 becomes
				// "LOCAL_NEWS_ID_PREFIX_0".
				item.id = "LOCAL_NEWS_ID_PREFIX_"  + json.optString("id", "")+i;
				item.parentId = "01";
				item.name = json.optString("name", "");
				item.url = json.optString("url", "");
				item.alarmUri = json.optString("clockurl", "");
				item.cacheUri = json.optString("cacheurl", "");
				item.icon = json.optString("icon", "");
				item.level = json.optInt("level", 1);
				item.totalLevel = json.optInt("totalLevel", 1);
				item.top = json.optInt("top", 0) != 0;
				item.width = json.optInt("w", 1);
				item.height = json.optInt("h", 1);
				item.download = json.optInt("download", 1) != 0;
				// Fixed regardless of any ctype in the JSON, unlike the network parsers, which
				// subtract one from ctype.
				item.contentType = 1;
				
				
				item.playType = json.optInt("playtype", 3);// 本地内容默认播放方式为3
				item.random = json.optInt("random", 0) != 0;
				items.add(item);
				Object sub = json.opt("Objects");
				if (sub instanceof JSONArray) {
					collectLocalItems(items, (JSONArray) sub, "01");
				}
			}else if (o instanceof JSONArray) {
				collectLocalItems(items, (JSONArray) o, "01");
			}
		}
	}
	
	/**
	 * 读取.url文件，并返回
	 * @param file
	 * @return
	 */
	public static ArrayList<HashMap<String, String>> readEntries(File file){
		// The file must hold a JSON array of objects. name and url are required, and a missing one
		// throws JSONException. That exception is caught below, so the list keeps only the entries
		// read before the failure.
		ArrayList<HashMap<String, String>> localList =new ArrayList<HashMap<String,String>>();
	    try {
	    	FileInputStream fs = new FileInputStream(file);
	    	String content = CommonUtils.readStream(fs);
	    	
	    	JSONArray localInfos = new JSONArray(content);
	    	int count = localInfos.length();
	    	for(int i=0; i<count; i++){
	    		HashMap<String, String> itemMap= new HashMap<String, String>();
	    		JSONObject tempObj = localInfos.getJSONObject(i);
	    		String name=tempObj.getString("name");
	    		String url=tempObj.getString("url");
	    		try{
	    			// type is optional. When it is absent, the exception is swallowed and the map
	    			// simply has no "type" key.
	    			itemMap.put("type", tempObj.getString("type"));
	    		}catch(Exception e){}
				itemMap.put("name", name);
				itemMap.put("url", url);
				localList.add(itemMap);
	    	}
			return localList;
	    } catch (FileNotFoundException e1) {
	    	e1.printStackTrace();
	    } catch (JSONException e) {
			e.printStackTrace();
		}
	    // Reached on a missing file or bad JSON. It returns the same list object, which is either
	    // empty or partly filled.
	    return localList;
	}
	
	/**
	 * Returns one URL per entry, in file order. The result is empty when readEntries found
	 * nothing.
	 */
	public static ArrayList<String> readUrls(File file) {
		ArrayList<HashMap<String, String>> urlList = readEntries(file);
		ArrayList<String> result = new ArrayList<String>();
		for(HashMap<String, String> item:urlList){
			String url = item.get("url");
			result.add(url);
		}
		return result;
	}

	/**
	 * 获取使用中的设备号、城市ID、省份的拼接
	 * 
	 * @param url
	 * @return
	 */
	public static String appendUserParams(Context context, String url) {
		// A URL that fails isValidUrl is returned unchanged. Otherwise parameters are set in this
		// order: cityid and provinceid (only when a city is selected and the value is non-empty),
		// openid from the device id, then fmnumber.
		if (CommonUtils.isValidUrl(url)) {
			City city = CommonUtils.getSelectedCity(context);
			if (city != null) {
				if (!TextUtils.isEmpty(city.cityId)) {
					url = CommonUtils.setUrlParam(url, "cityid", city.cityId);
				}
				if (!TextUtils.isEmpty(city.provinceId)) {
					url = CommonUtils.setUrlParam(url, "provinceid", city.provinceId);
				}
			}
			String deviceId = CommonUtils.getDeviceId(context);
			url = CommonUtils.setUrlParam(url, "openid", deviceId);
			// fmnumber comes from the stored user info under "USERID" and falls back to "0" when
			// that key is absent.
			String fmnumber  = (String) UserInfoUtil
					.loadUserInfo(context).get("USERID");
			if(fmnumber == null){
				fmnumber = "0";
			}
			url = CommonUtils.setUrlParam(url, "fmnumber", fmnumber);
		}
		return url;
	}
	
	/**
	 * 获取使用中的设备号、城市ID、省份的拼接，使用传入的openid
	 * @param context
	 * @param url
	 * @return
	 */
	public static String appendCacheParamsWithOpenId(Context context,String url,String cache,String openId){
		// Same steps as appendUserParams, but openid is the caller's openId instead of the device
		// id, and cache is set last.
		if (CommonUtils.isValidUrl(url)) {
			City city = CommonUtils.getSelectedCity(context);
			if (city != null) {
				if (!TextUtils.isEmpty(city.cityId)) {
					url = CommonUtils.setUrlParam(url, "cityid", city.cityId);
				}
				if (!TextUtils.isEmpty(city.provinceId)) {
					url = CommonUtils.setUrlParam(url, "provinceid", city.provinceId);
				}
			}
			url = CommonUtils.setUrlParam(url, "openid", openId);
			String fmnumber  = (String) UserInfoUtil
					.loadUserInfo(context).get("USERID");
			if(fmnumber == null){
				fmnumber = "0";
			}
			url = CommonUtils.setUrlParam(url, "fmnumber", fmnumber);
			url =  CommonUtils.setUrlParam(url, "cache", cache);
		}
		return url;
	}
	/**
	 * 获取使用中的设备号、城市ID、省份的拼接
	 * @param context
	 * @param url
	 * @return
	 */
	public static String appendCacheParams(Context context,String url,String cache){
		// Same as appendUserParams, with the cache parameter set after fmnumber.
		if (CommonUtils.isValidUrl(url)) {
			City city = CommonUtils.getSelectedCity(context);
			if (city != null) {
				if (!TextUtils.isEmpty(city.cityId)) {
					url = CommonUtils.setUrlParam(url, "cityid", city.cityId);
				}
				if (!TextUtils.isEmpty(city.provinceId)) {
					url = CommonUtils.setUrlParam(url, "provinceid", city.provinceId);
				}
			}
			String deviceId = CommonUtils.getDeviceId(context);
			url = CommonUtils.setUrlParam(url, "openid", deviceId);
			String fmnumber  = (String) UserInfoUtil
					.loadUserInfo(context).get("USERID");
			if(fmnumber == null){
				fmnumber = "0";
			}
			url = CommonUtils.setUrlParam(url, "fmnumber", fmnumber);
			url =  CommonUtils.setUrlParam(url, "cache", cache);
		}
		return url;
	}
	
	/**
	 * 构建本地自定义节目实体
	 * 
	 * @param context
	 * @return
	 */
	public static ContentInfo createCustomContent(Context context) {
		// With id "M" at level 1 of 2, hasMoreLevels returns true for this item. parentId, url and
		// the other URIs stay at the constructor's empty values.
		ContentInfo customItem = new ContentInfo();
		customItem.name = context.getString(R.string.settings_custom_content);
		customItem.icon = "http://radio.example/upload/icon/myselfContent.png";
		customItem.level = 1;
		customItem.totalLevel = 2;
		customItem.id = "M";
		customItem.subject = "我就要独一无二的自我";
		return customItem;
	}

	/**
	 * 创建一个节目实体列表中用户添加的用来表示本地音乐的显示项
	 * 
	 * @param context
	 * @return 代表用户添加的本地音乐显示项
	 */
	public static ContentInfo createLocalMusicContent(Context context) {
		// The id is the bare prefix string with nothing after it. Level 1 of 2 makes hasMoreLevels
		// true.
		ContentInfo item = new ContentInfo();
		item.name = context.getString(R.string.content_name_local_music);
		item.id = "LOCAL_MUSIC_ID_PREFIX_";
		item.icon = "http://radio.example/upload/icon/localMusic.png";// 本地音乐图标
		item.totalLevel = 2;
		item.level = 1;
		return item;
	}
	@Override
	public String toString() {
		// Prints only the two URIs, the name, the id and the parentId, one per line. The other
		// fields are omitted.
		StringBuffer sb = new StringBuffer();
		sb.append("this.alarmUri: " + alarmUri+"\n");
		sb.append("this.cacheUri: " + cacheUri+"\n");
		sb.append("this.name: " + name+"\n");
		sb.append("this.id: " + id+"\n");
		sb.append("this.parentId: " + parentId+"\n");
		return sb.toString();
	}
	
	
}
