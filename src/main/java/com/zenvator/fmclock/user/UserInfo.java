/*
 * Plain holder for a user's profile: account and third-party ids, names, avatar, password, and
 * flags for Weibo, QQ and WeChat binding. Every field starts null or false until a caller fills it
 * in.
 */
package com.zenvator.fmclock.user;

/**
 * 用户资料
 * 
 */
public class UserInfo {
	public String fmId = null;
	public String userName = null;
	public boolean isWeiboBounded = false;
	public boolean isQQBounded = false;
	public boolean isWeiXinBounded = false;

	public String weiboId = null;
	public String qqId = null;
	public String weixinId = null;
	public String avatar = null;
	public String nickName = null;
	public String pwd = null;
	
	
	
	
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("fmId : ").append(fmId);
		buffer.append("\nuserName : ").append(userName);
		buffer.append("\nisWeiboBounded : ").append(isWeiboBounded);
		buffer.append("\nisQQBounded : ").append(isQQBounded);
		buffer.append("\nisWeiXinBounded : ").append(isWeiXinBounded);
		buffer.append("\nweiboId : ").append(weiboId);
		buffer.append("\nqqId : ").append(qqId);
		buffer.append("\nweixinId : ").append(weixinId);
		buffer.append("\navatar : ").append(avatar);
		buffer.append("\nnickName : ").append(nickName);
		buffer.append("\npwd : ").append(pwd);
		return buffer.toString();
	}
	
}
