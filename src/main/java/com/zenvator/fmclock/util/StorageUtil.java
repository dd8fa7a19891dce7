/*
 * Measures free space in whole megabytes and records it in static maps keyed by path. It covers
 * mounted volumes, listed through reflective StorageManager calls (or only the primary external
 * storage before Honeycomb), and the data partition. Each measurement under 40 MB adds 1 to
 * lowSpaceCount. replaceWithAvailableStorage, getCacheDirectory and isStorageScanComplete read
 * only what earlier scans stored, so a scan must run first for them to see any volume.
 * getStorageStatus measures volumes itself and leaves the shared maps and counter alone.
 */
package com.zenvator.fmclock.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class StorageUtil {

	/**
	 * Entries are added or overwritten by path and never removed.
	 */
	public static Map<String, Integer> mountedStorageFreeMb = new HashMap<String, Integer>();

	public static Map<String, Integer> dataStorageFreeMb = new HashMap<String, Integer>();

	/**
	 * A repeated scan of one path overwrites its map entry but counts it again, so
	 * resetLowSpaceCount should run before a rescan if the count is to match the maps.
	 */
	public static int lowSpaceCount = 0;

	public static String NO_SPACE_MARKER = "NO_SPACE";

	public static int STATUS_LARGE = 0, STATUS_SMALL = 1, STATUS_UNKNOWN = 2;

	public static void resetLowSpaceCount() {
		lowSpaceCount = 0;
	}

	/**
	 * True when the count equals the number of recorded entries, which after a single scan means
	 * every measured volume had under 40 MB. With nothing scanned, 0 equals 0 and the result is
	 * also true.
	 */
	public static boolean isStorageScanComplete() {
		if (lowSpaceCount == mountedStorageFreeMb.size()
				+ dataStorageFreeMb.size()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Fallback for platforms before Honeycomb; it measures only the primary external storage and
	 * only when that storage is mounted.
	 */
	private static void scanExternalStorage(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			// StatFs获取文件系统的空间大小信息
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = 0;
			long availCount = 0;
			// The long getters exist from API 18; older platforms use the int versions.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				blockSize = sf.getBlockSizeLong();
				sf.getBlockCountLong();
				availCount = sf.getAvailableBlocksLong();
			} else {
				blockSize = sf.getBlockSize();
				sf.getBlockCount();
				availCount = sf.getAvailableBlocks();
			}

			// Integer division truncates: 10000 blocks of 4096 bytes are 40960000 bytes, then
			// 40000 KB, then 39 MB, which counts as low.
			int availableMb = new BigDecimal(availCount * blockSize / 1024
					/ 1024).intValue();

			if (availableMb < 40) {
				lowSpaceCount++;
			}

			mountedStorageFreeMb.put(sdcardDir.getPath(), availableMb);

		}
	}

	public static void scanStorageVolumes(Context context) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			StorageManager sm = (StorageManager) context
					.getSystemService(Context.STORAGE_SERVICE);
			String[] volumePaths = null;
			try {
				// getVolumePaths and getVolumeState are reached by reflection. Any exception from
				// them or from StatFs ends the loop silently and keeps the volumes already
				// recorded.
				volumePaths = (String[]) sm.getClass()
						.getMethod("getVolumePaths").invoke(sm);
				for (int i = 0; i < volumePaths.length; i++) {
					if (((String) sm.getClass()
							.getMethod("getVolumeState", String.class)
							.invoke(sm, volumePaths[i])).equals("mounted")) {
						StatFs sf = new StatFs(volumePaths[i]);
						long blockSize = 0;

						long availCount = 0;
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
							blockSize = sf.getBlockSizeLong();
							sf.getBlockCountLong();
							availCount = sf.getAvailableBlocksLong();
						} else {
							blockSize = sf.getBlockSize();
							sf.getBlockCount();
							availCount = sf.getAvailableBlocks();
						}

						int availableMb = new BigDecimal(availCount * blockSize
								/ 1024 / 1024).intValue();
						if (availableMb < 40) {
							lowSpaceCount++;
						}
						mountedStorageFreeMb.put(volumePaths[i], availableMb);
					}
				}

			} catch (Exception e) {
			}
		} else {
			scanExternalStorage(context);
		}

	}

	public static void scanDataStorage(Context context) {
		// Measures the data partition into dataStorageFreeMb with the same 40 MB low-space rule.
		File phoneRootDir = Environment.getDataDirectory();
		StatFs sf = new StatFs(phoneRootDir.getPath());
		long blockSize = 0;
		long availCount = 0;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = sf.getBlockSizeLong();
			sf.getBlockCountLong();
			availCount = sf.getAvailableBlocksLong();
		} else {
			blockSize = sf.getBlockSize();
			sf.getBlockCount();
			availCount = sf.getAvailableBlocks();
		}

		int availableMb = new BigDecimal(availCount * blockSize / 1024 / 1024)
				.intValue();

		if (availableMb < 40) {
			lowSpaceCount++;
		}

		dataStorageFreeMb.put(phoneRootDir.getPath(), availableMb);

	}

	public static String replaceWithAvailableStorage(String targetPath,
			String hashCode) {
		String result = null;
		int maxAvailableSpace = 40;
		String maxAvailableSpacePath = null;
		String old_path = null;
		// Picks the volume with the most space strictly above 40 MB. old_path ends as the last
		// key, in HashMap order, that targetPath contains, and targetPath must contain one
		// whenever a volume qualifies.
		for (Map.Entry<String, Integer> entry : mountedStorageFreeMb.entrySet()) {
			if (entry.getValue() > maxAvailableSpace) {
				maxAvailableSpace = entry.getValue();
				maxAvailableSpacePath = entry.getKey();
			}
			if (targetPath.contains(entry.getKey())) {
				old_path = entry.getKey();
			}
		}

		if (maxAvailableSpacePath != null) {
			// replaceAll treats old_path as a regular expression. Example: with /a at 100 and /b
			// at 300, /a/x becomes /b/x.
			result = targetPath.replaceAll(old_path,
					maxAvailableSpacePath);
		} else {
			// No volume above 40 MB gives NO_SPACE_MARKER if any volume was recorded, and null if
			// none was.
			if (mountedStorageFreeMb.size() != 0) {
				result = NO_SPACE_MARKER;
			}
		}

		return result;
	}

	/**
	 * Prefers the app's external cache directory. If that is null, it uses, and creates if needed,
	 * an fmclock folder on the first recorded volume in HashMap order that has free space, and
	 * returns null when neither exists.
	 */
	public static File getCacheDirectory(Context context) {
		File cacheDir = context.getExternalCacheDir();

		if (cacheDir == null && mountedStorageFreeMb.size() > 0) {
			for (Map.Entry<String, Integer> entry : mountedStorageFreeMb
					.entrySet()) {

				if (entry.getValue() > 0) {
					String cachDirPath = entry.getKey() + "/fmclock";
					cacheDir = new File(cachDirPath);
					if (!cacheDir.exists()) {
						cacheDir.mkdirs();
					}
					break;
				}
			}
		}

		return cacheDir;
	}

	/**
	 * Returns STATUS_LARGE as soon as one mounted volume has more than 40 MB. It returns
	 * STATUS_SMALL if StatFs fails on a mounted volume or if the mounted volumes checked all had
	 * 40 MB or less. It returns STATUS_UNKNOWN if no mounted volume was reached, including when
	 * reflection fails first.
	 */
	public static int getStorageStatus(Context context) {
		int result = STATUS_UNKNOWN;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			StorageManager sm = (StorageManager) context
					.getSystemService(Context.STORAGE_SERVICE);
			String[] volumePaths = null;
			try {
				volumePaths = (String[]) sm.getClass()
						.getMethod("getVolumePaths").invoke(sm);
				for (int i = 0; i < volumePaths.length; i++) {
					if (((String) sm.getClass()
							.getMethod("getVolumeState", String.class)
							.invoke(sm, volumePaths[i])).equals("mounted")) {
						try {
							StatFs sf = new StatFs(volumePaths[i]);
							long blockSize = 0;
							long availCount = 0;
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
								blockSize = sf.getBlockSizeLong();
								sf.getBlockCountLong();
								availCount = sf.getAvailableBlocksLong();
							} else {
								blockSize = sf.getBlockSize();
								sf.getBlockCount();
								availCount = sf.getAvailableBlocks();
							}

							int availableMb = new BigDecimal(availCount
									* blockSize / 1024 / 1024).intValue();

							// Exactly 40 MB gives STATUS_SMALL here, although the scans do not
							// count 40 MB as low.
							if (availableMb > 40) {
								return STATUS_LARGE;
							}
						} catch (Exception e) {
							return STATUS_SMALL;
						}
						result = STATUS_SMALL;

					}
				}

			} catch (Exception e) {
			}
		} else {
			// Before Honeycomb only the primary external storage is checked, and an unmounted
			// state leaves STATUS_UNKNOWN.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				File sdcardDir = Environment.getExternalStorageDirectory();
				// StatFs获取文件系统的空间大小信息
				StatFs sf = new StatFs(sdcardDir.getPath());
				long blockSize = 0;
				long availCount = 0;
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
					blockSize = sf.getBlockSizeLong();
					sf.getBlockCountLong();
					availCount = sf.getAvailableBlocksLong();
				} else {
					blockSize = sf.getBlockSize();
					sf.getBlockCount();
					availCount = sf.getAvailableBlocks();
				}

				int availableMb = new BigDecimal(availCount * blockSize / 1024
						/ 1024).intValue();

				if (availableMb > 40) {
					result = STATUS_LARGE;
				} else {
					result = STATUS_SMALL;
				}

			}
		}

		return result;
	}

	public static class StorageException extends Exception {

	}
}
