package com.zenvator.fmclock.db.ad;

import android.content.Context;
import android.database.Cursor;

import com.zenvator.fmclock.db.AppDatabaseHelper;
import com.zenvator.fmclock.db.launchbgi.LaunchBgi;
import com.zenvator.fmclock.db.launchbgi.LaunchBgi.LaunchBgiColumns;

import java.util.ArrayList;

/**
 * The ads are the launch images (LaunchBgi rows) whose show window holds the present moment.
 */
public class AdDao {

	/**
	 * Returns the current ads in row order, or null when the query fails.
	 */
	public static ArrayList<AdItem> loadAds(Context context) {
		ArrayList<AdItem> ads = new ArrayList<AdItem>();
		Cursor c = null;
		try {
			c = AppDatabaseHelper.getInstance(context).getReadableDatabase().query(
					LaunchBgi.TABLE_NAME,
					new String[] { LaunchBgiColumns.keyColumn, LaunchBgiColumns.locationColumn, LaunchBgiColumns.linkColumn },
					"? between " + LaunchBgiColumns.beginColumn + " and " + LaunchBgiColumns.endColumn,
					new String[] { String.valueOf(System.currentTimeMillis()) }, null, null, LaunchBgiColumns.idColumn);
			while (c.moveToNext()) {
				AdItem ad = new AdItem();
				ad.adId = c.getString(0);
				ad.imagePath = c.getString(1);
				ad.linkUrl = c.getString(2);
				ads.add(ad);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ads = null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ads;
	}
}
