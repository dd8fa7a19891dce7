/*
 * Resolves wallpaper images by base name inside two app-private directories and turns them into
 * blurred bitmaps. getInstance must run first, because it creates the single instance and sets the
 * static directory fields that every lookup and loadScaledFile read. The lookups return an
 * absolute path string. They return an empty string for a null or empty path, and the existence
 * checks also return one for a missing file. The load methods decode a resource, a
 * primary-directory file or a Drawable, then pass the bitmap through StackBlur.
 */
package com.zenvator.fmclock.util.cache2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.ant.blur.StackBlur;
import com.zenvator.fmclock.util.BitmapDrawableUtil;

import java.io.File;

public class WallpaperCache {

	public static WallpaperCache instance = null;
	public static String primaryDirName   = "on_the_way_background_img1";
	public static String secondaryDirName = "on_the_way_background_img2";
	private static File primaryDir, secondaryDir;
	
	private WallpaperCache()
	{
		
	}
	
	public File getPrimaryDir()
	{
		return primaryDir;
	}
	
	public String baseName(String path)
	{
		// Keeps the text after the last slash, e.g. "/sdcard/pics/a.jpg" gives "a.jpg"; with no
		// slash lastIndexOf is -1, so the whole string is kept.
		return path.substring(path.lastIndexOf("/")+1);
	}
	
	/**
	 * 获得实例
	 * @param context
	 * @return
	 */
	public static WallpaperCache getInstance(Context context)
	{
		// Only the first call's context sets the directories; getDir creates each one if it does
		// not exist yet.
		if(instance == null)
		{
			instance = new WallpaperCache();
			primaryDir = context.getDir(primaryDirName, Context.MODE_PRIVATE);
			secondaryDir = context.getDir(secondaryDirName, Context.MODE_PRIVATE);
		}
		return instance;
	}
	
	/**
	 * 主目录中是否存在path对应的图
	 * @param context
	 * @param path
	 * @return
	 */
	public String getPrimaryPath(Context context, String path)
	{
		String res = "";
		if(path != null && !path.equals(""))
		{
			String baseName = baseName(path);
			File file = new File(primaryDir, baseName);
			if(file.exists())
				res = file.getAbsolutePath();
		}
		return res;
	}
	
	/**
	 * 副本目录中是否存在path对应的图
	 * @param context
	 * @param path
	 * @return
	 */
	public String getSecondaryPath(Context context, String path)
	{
		String res = "";
		if(path != null && !path.equals(""))
		{
			String baseName = baseName(path);
			File file = new File(secondaryDir, baseName);
			if(file.exists())
				res = file.getAbsolutePath();
		}
		return res;
	}
	/**
	 * 副本目录中path对应的图
	 * @param context
	 * @param path
	 * @return
	 */
	public String getSecondaryFilePath(Context context, String path)
	{
		String res = "";
		if(path != null && !path.equals(""))
		{
			String baseName = baseName(path);
			File file = new File(secondaryDir, baseName);
				// Unlike getSecondaryPath, the path is returned whether or not the file exists, so
				// it can name a target inside the secondary directory.
				res = file.getAbsolutePath();
		}
		return res;
	}
	
	
	
	public Bitmap loadScaledResource(Context context, int drawableId)
	{
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
		bitmap = StackBlur.blur(bitmap, 78, false);
        return bitmap;
	}
	
	public Bitmap loadScaledFile(Context context, String path)
	{
		// Only the primary directory is searched, by base name; decodeFile returns null when the
		// file is missing or cannot be decoded.
		String baseName = baseName(path);
		File file = new File(primaryDir, baseName);
		String filePath = file.getAbsolutePath();
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		bitmap = StackBlur.blur(bitmap, 78, false);
		
        return bitmap;
	}
	
	public Bitmap scaleDrawable(Context context, Drawable drawable,int level)
	{
		Bitmap bitmap = BitmapDrawableUtil.toBitmap(drawable);
		bitmap = StackBlur.blur(bitmap, level, false);
        return bitmap;
	}
}
