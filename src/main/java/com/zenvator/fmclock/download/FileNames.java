package com.zenvator.fmclock.download;

import android.net.Uri;

import java.util.regex.Pattern;

public class FileNames
{
	private static final Pattern FILENAME_PATTERN = Pattern.compile("attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$", 2);

	/**
	 * Takes the decoded text after the last '/' only when there is no '?' and no trailing '/'.
	 * Otherwise the whole undecoded string is sanitised.
	 */
	public static String fromUrl(String paramString)
	{
		String str2 = Uri.decode(paramString);
		int i;
		String str1 = null;
		if (str2 != null)
		{
			i = str2.indexOf('?');
			if ((!str2.endsWith("/")) && (i < 0))
			{
				i = 1 + str2.lastIndexOf('/');
				if (i > 0) str1 = str2.substring(i);
			}
		}
		if (str1 != null) paramString = str1;
		return paramString.replaceAll("[()（）,：:\\|^$#_，。：=、/+《》<>*?？‘“”''\"\"]", "_");
	}
}
