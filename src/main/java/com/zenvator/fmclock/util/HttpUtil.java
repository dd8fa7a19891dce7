/*
 * Wraps HttpURLConnection for three request styles: a POST with no body, a GET, and a form-encoded
 * POST, each returning the response body as a string. Each method opens its own connection, reads
 * the response, and in finally closes the streams and disconnects. Failures are caught and
 * printed, and the caller gets null instead of an exception. All three share the static connect
 * timeout; only the form POST also sets a read timeout.
 */
package com.zenvator.fmclock.util;

import android.content.Context;

import com.zenvator.fmclock.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 返回字符串形式结果，内部关闭所有流和连接并捕获异常
 */
public final class HttpUtil {
	
	/**
	 * Timeout in milliseconds, 20 seconds. Every method uses it as the connect timeout, and
	 * httpPostForm also uses it as the read timeout.
	 */
	private static int timeoutMillis = 20000;
	
	private HttpUtil() {
	}

	/**
	 * @param encode
	 *            内部自带关闭连接
	 */
	public static String postToUrl(Context context, String url, String encode) {
		HttpURLConnection connection = null;
		InputStream is = null;

		try {
			// No request body is written, so the POST carries only what is in the URL.
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeoutMillis);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			// Connect and receive response from web service
			connection.connect();
			is = connection.getInputStream();
			// The body is decoded with the caller's encode charset.
			String result = CommonUtils.readStream(is, encode);
			return result;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CommonUtils.closeQuietly((Closeable) is);
			if (connection != null) {
				connection.disconnect();
			}
		}
		// Reached only after an exception, because the try block returns on success.
		return null;
	}

	/**
	 * httpGet 一个http地址，直接返回内容字符串
	 */
	public static String httpGet(String url, String charsetName) {
		HttpURLConnection conn = null;
		InputStream is = null;
		ByteArrayOutputStream byteArrayOutputStream = null;

		try {

			conn = (HttpURLConnection) new URL(url)
					.openConnection();

			conn.setRequestMethod("GET");
			conn.setConnectTimeout(timeoutMillis);
			conn.setDoInput(true);
			conn.connect();

			// Any status other than 200, for example 201 or 404, skips reading and the method
			// returns null.
			if (conn.getResponseCode() == 200) {
				is = conn.getInputStream();
				byteArrayOutputStream = new ByteArrayOutputStream();
				// Copies in 1 KB chunks until read returns -1 at end of stream; a 2500-byte body
				// takes reads of 1024, 1024 and 452 bytes.
				byte[] bytes = new byte[1024];
				int len = -1;
				while ((len = is.read(bytes)) != -1) { // 读取bytes
					byteArrayOutputStream.write(bytes, 0, len); // 写入到输出流
				}
				// Decoding runs only after all bytes are collected, so a multi-byte character
				// split across two chunks still decodes correctly.
				return new String(byteArrayOutputStream.toByteArray(), charsetName); // 得到字符串

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CommonUtils.closeQuietly(byteArrayOutputStream);
			CommonUtils.closeQuietly((Closeable) is);
			if(conn != null)
				conn.disconnect();
		}

		return null;
	}

	/**
	 * 对一个地址发送包含表单字符的POST请求,返回 HTTP 响应内容(默认UTF-8)
	 */
	public static String httpPostForm(String urlPath, String reqStr) {
		HttpURLConnection urlConn = null;
		String respStr = null;
		OutputStream os = null;
		InputStream is = null;

		try {
			urlConn = (HttpURLConnection) new URL(urlPath).openConnection();
			// reqStr must already be form-encoded, such as a=1&b=2, because it is sent unchanged.
			urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConn.setConnectTimeout(timeoutMillis);
			urlConn.setReadTimeout(timeoutMillis);
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);
			urlConn.setRequestMethod("POST");

			os = urlConn.getOutputStream();
			// getBytes() encodes the request with the platform default charset, while the response
			// is read as UTF-8.
			os.write(reqStr.getBytes());
			os.flush();

			is = urlConn.getInputStream();
			respStr = CommonUtils.readStream(is, "UTF-8");

		} catch (SocketTimeoutException e) {
			// A timeout is logged with the URL before its stack trace is printed; both catch paths
			// leave respStr null.
			DebugLog.log(null, urlPath, HttpUtil.class);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CommonUtils.closeQuietly(os);
			CommonUtils.closeQuietly((Closeable) is);
			if (urlConn != null)
				urlConn.disconnect();
		}
		return respStr;

	}

}
