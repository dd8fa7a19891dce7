/*
 * Downloads one image from a URL into the activity's private "bf_user_logo_avatar" directory on
 * whichever thread runs it. The bytes go to a file named after the URL's last path segment plus
 * ".fmc", which is renamed to the bare segment only after the whole stream has been copied and
 * both streams closed. Any exception is swallowed, and the finally block closes the streams and
 * deletes the temporary file whether or not the copy succeeded.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.Context;

import com.zenvator.fmclock.util.CommonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Description 下載Avatar綫程
 * 
 */
class AvatarDownloadRunnable implements Runnable
{
	
	/**
	 * Used only to find the private directory through getDir.
	 */
	final BedFriendLoginTraditionActivity activity;
	/**
	 * The text after the last "/" becomes the file name: ".../a/b.png" gives "b.png", written
	 * first as "b.png.fmc". Without a "/", lastIndexOf gives -1 and the whole string is used. The
	 * name comes from the untrimmed string, while the connection uses the trimmed one.
	 */
	private final String url;
	
	AvatarDownloadRunnable(final BedFriendLoginTraditionActivity activity, final String url)
	{
		this.activity = activity;
		this.url = url;
	}
	
	@Override
	public void run()
	{
		InputStream myStream = null;
		OutputStream myOutput = null;
		File file = null;
		try
		{
			// 下載圖片
			final URLConnection conn = new URL(url.trim()).openConnection();
			myStream = new BufferedInputStream(conn.getInputStream());
			file = new File(activity.getDir("bf_user_logo_avatar", Context.MODE_PRIVATE),
									   url.substring(url.lastIndexOf("/") + 1) + ".fmc");
			myOutput = new FileOutputStream(file);
			final byte[] data = new byte[1024];
			int count;
			// read returns -1 only at end of stream, and each pass writes exactly count bytes, so
			// a short last chunk is written without padding.
			while ((count = myStream.read(data, 0, data.length)) > -1)
			{
				myOutput.write(data, 0, count);
			}
			myOutput.flush();
			// Both streams are closed before the rename so the file is complete on disk; the
			// finally block closes them a second time.
			myOutput.close();
			myStream.close();
			// 將下載好的圖片去掉臨時后綴名，改回原文件名
			file.renameTo(new File(activity.getDir("bf_user_logo_avatar", Context.MODE_PRIVATE),
								   url.substring(url.lastIndexOf("/") + 1)));
		}
		catch (final Exception e)
		{
		}
		finally
		{
			// Runs after failures as well, so a stream opened before an exception is still
			// released.
			CommonUtils.closeQuietly(myOutput);
			CommonUtils.closeQuietly(myStream);
			// After a successful rename the temporary file no longer exists.
			if (file != null)
			{
				file.delete();
			}
		}
	}
	
}
