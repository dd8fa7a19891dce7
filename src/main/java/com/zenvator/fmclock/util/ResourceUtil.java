package com.zenvator.fmclock.util;

import android.content.Context;

/**
 * 
 * 资源util
 */
public class ResourceUtil {

	/**
	 * export ResourceId
	 * 
	 * @param context
	 * @param name
	 * @return
	 */
	public static int getStringResourceId(Context context, String name) {
		// getIdentifier gives 0 when no string matches, and an exception also yields 0. Callers
		// must test for 0, which is never a valid resource id.
		int id = 0;
		try {
			id = context.getResources().getIdentifier(name, "string",
					context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * export ResourceId
	 * 
	 * @param context
	 * @param name
	 * @return
	 */
	public static int getDrawableResourceId(Context context, String name) {
		// Same lookup for drawables; 0 means no match or a failed lookup.
		int id = 0;
		try {
			id = context.getResources().getIdentifier(name, "drawable",
					context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

}
