/*
 * Builds and holds a tree of member content types fetched as JSON from the server, and turns one
 * chosen type into a ContentInfo for playback. The tree lives in the static cachedTypes field.
 * getTypes fills it lazily on the caller's thread, and refreshTypes replaces it in the background
 * through MemberTypeLoader.
 */
package com.zenvator.fmclock.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.tree.GroupNode;
import com.zenvator.fmclock.tree.TreeNode;
import com.zenvator.fmclock.tree.TypeItem;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.NetworkType;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberTypeCache {
	/**
	 * Null until the first fetch; when offline, getTypes returns it as is.
	 */
	public static TreeNode cachedTypes;
	
	/**
	 * Parses a JSON array. An object whose Objects key is missing or null becomes a TypeItem leaf,
	 * and any other is parsed recursively into a GroupNode. For groups, name is stored as code and
	 * id as name, the form buildContentItem reads back. Null content gives null, and a parse error
	 * is printed while the nodes added before it are kept.
	 */
	public static TreeNode parseTypes(String content){
    	TreeNode ret = null;
    	if(content != null){
    		ret = new GroupNode();
    		try{
    			JSONArray jarray = (new JSONArray(content));
    			for(int i=0;i<jarray.length();i++){
    				JSONObject jo = jarray.getJSONObject(i);
    				if(jo.isNull("Objects")){
    					TypeItem itm = new TypeItem(jo.getInt("level"), 
    							jo.getString("name"), 
    							jo.getString("id"), 
    							jo.getString("url"), 
    							jo.getString("icon"),
    							jo.isNull("type")?"Folder":jo.getString("type"),
    							jo.isNull("mid")?"":jo.getString("mid"));
    					ret.addChild(itm);
    				}else{
    					GroupNode grpNode = (GroupNode)parseTypes(jo.getJSONArray("Objects").toString());
    					grpNode.setId(jo.getInt("level"));
    					grpNode.setCode(jo.getString("name"));
    					grpNode.setName(jo.getString("id"));
    					grpNode.setPath(jo.getString("url"));
    					grpNode.setSummary(jo.getString("icon"));
    					grpNode.setExtra(jo.isNull("type")?"Folder":jo.getString("type"));
    					grpNode.setValue(jo.isNull("mid")?"":jo.getString("mid"));
    					ret.addChild(grpNode);
    				}
    			}
    		}catch(Exception e){e.printStackTrace();}
    	}
    	return ret;
	}
	
	public static TreeNode getTypes(Context context) {
		SharedPreferences sp = context.getSharedPreferences(AppConfig.configFileName, Context.MODE_PRIVATE);
		TreeNode ret = null;
		// Types are offered only once a user name is saved; otherwise the result is null.
		if(sp.getString("USERNAME", null) != null){
			if(NetworkType.NETWORK_NONE == NetworkType.getNetworkType(context)){
				ret = cachedTypes;
			}else{
				if(cachedTypes == null){
			    	// Fetched only when nothing is cached, as a blocking network call on the
			    	// calling thread.
			    	String content = HttpUtil.httpGet(ServerUrls.baseUrl + "member/type.jsp?openid=" + AppConfig.openId, "UTF-8");
			    	cachedTypes = parseTypes(content);
				}
				ret = cachedTypes;
			}
		}
    	return ret;
	}
	
	public static void refreshTypes(){
		new Thread(new MemberTypeLoader()).start();
	}
	
	/**
	 * Returns the child matching code, or the root itself when none matches, so an unknown code
	 * yields the whole tree.
	 */
	public static TreeNode findChildType(String code, TreeNode root){
		if(root != null){
			TreeNode parent = root.findChild(code);
			if(parent != null)root = parent;
		}
		return root;
	}
	
	public static ContentInfo buildContentItem(String code, Context context){
		ContentInfo ret = new ContentInfo();
		TreeNode root = getTypes(context);
		TreeNode dest = findChildType(code, root);
		if(dest != null){
			// If code matched nothing, dest is the root node and its fields fill the item.
			String uri = ContentInfo.appendUserParams(context, dest.getPath());
			ret.icon = "http://radio.example/upload/icon/myselfContent.png";
			ret.level = dest.getId();
			ret.totalLevel = dest.getId();
			ret.id = dest.getName();
			ret.alarmUri = uri;
			ret.cacheUri = uri;
			ret.url = uri;
			ret.name = dest.getCode();
			ret.playType = 1;
		}
		return ret;
	}
}
