/*
 * Turns a URL into a file name: when it has no '?' and no trailing slash, the decoded text after
 * the last slash is used; otherwise the undecoded URL is used. Listed punctuation then becomes
 * underscores.
 */
package com.zenvator.fmclock.download;

import android.net.Uri;

import java.util.regex.Pattern;

public class FileNames
{
	private static final Pattern FILENAME_PATTERN = Pattern.compile("attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$", Pattern.CASE_INSENSITIVE);

	public static String fromUrl(String url)
	{
		String decoded = Uri.decode(url);
		int index;
		String fileName = null;
		if (decoded != null)
		{
			index = decoded.indexOf('?');
			if ((!decoded.endsWith("/")) && (index < 0))
			{
				index = 1 + decoded.lastIndexOf('/');
				// When there is no slash at all, index is 0, so fileName stays null and the whole
				// URL is used.
				if (index > 0) fileName = decoded.substring(index);
			}
		}
		if (fileName != null) url = fileName;
		return url.replaceAll("[()（）,：:\\|^$#_，。：=、/+《》<>*?？‘“”''\"\"]", "_");
	}
}
