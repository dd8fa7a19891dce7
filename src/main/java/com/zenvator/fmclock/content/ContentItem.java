/*
 * Plain holder for one content entry, with public fields and a toString for logging that leaves
 * out isVisible, subtitle and isLocal.
 */
package com.zenvator.fmclock.content;

/**
 * 描述：内容结构体
 */
public class ContentItem {

	/** id */
	public String itemId;
	/** title */
	public String title;
	/** subject */
	public String subject;
	public boolean isVisible = false;
	/** remainTime */
	public String remainTime;
	/** lid */
	public long lid = 0;
	/** iconUrl */
	public String iconUrl;
	/** subTitle */
	public String subtitle;
	
	
	public boolean isLocal = false;

	/**
	 * Joins the fields as "name:value" pairs separated by commas, and null fields print as "null".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("id:");
		sb.append(itemId);
		sb.append(",");
		
		sb.append("title:");
		sb.append(title);
		sb.append(",");
		

		sb.append("subject:");
		sb.append(subject);
		sb.append(",");
		

		sb.append("remainTime:");
		sb.append(remainTime);
		sb.append(",");
		

		sb.append("lid:");
		sb.append(lid);
		sb.append(",");
		
		sb.append("icon:");
		sb.append(iconUrl);
		
		return sb.toString();
	}

}
