/*
 * Each endpoint is built once, when the class is initialised, by appending a relative path to
 * baseUrl. serverUrl and the six legacyApiUrl fields hold the same string as apiUrl. The fields
 * are mutable copies: assigning baseUrl or apiUrl later leaves every other field pointing where it
 * already did, so a different host has to be set in each field that uses it.
 */
package com.zenvator.fmclock;

/**
 * The app server's addresses. The host names are resolved by the system; a hosts file
 * decides where they point.
 */
public class ServerUrls {

	/**
	 * This field must stay declared above the fields that read it, because Java rejects a forward
	 * reference to a static field by simple name inside a static initialiser. The appended paths
	 * have no leading slash, so they rely on baseUrl ending in one.
	 */
	public static String baseUrl = "http://radio.example/";
	public static String apiUrl = baseUrl + "servlet/ApiServlet";
	public static String serverUrl = apiUrl;
	public static String legacyApiUrl1 = apiUrl;
	public static String legacyApiUrl2 = apiUrl;
	public static String legacyApiUrl3 = apiUrl;
	public static String legacyApiUrl4 = apiUrl;
	public static String legacyApiUrl5 = apiUrl;
	public static String legacyApiUrl6 = apiUrl;

	public static String appStoreUrl = baseUrl + "intro/share.html";
	public static String playUrl = baseUrl + "play.jsp";
	public static String tryPlayUrl = baseUrl + "tryplay.jsp";
	public static String launchMenuUrl = baseUrl + "servlet/LaunchMenuServlet";
	public static String typeMenuV2CityUrl = baseUrl + "member/type_city.jsp";
	public static String typeMenuV2TypeUrl = baseUrl + "member/type_type.jsp";

	public static String uploadRingUrl = baseUrl + "servlet/UploadRingServlet";
	public static String uploadFriendRingUrl = baseUrl + "servlet/UploadFriendRingServlet";
	public static String uploadGangRingUrl = baseUrl + "servlet/UploadGangRingServlet";
	public static String uploadLogoUrl = baseUrl + "servlet/UploadLogoServlet";

	public static String remoteAlarmUrl = baseUrl + "intro/remote_alarm.jsp";
	public static String wxShareUrl = baseUrl + "intro/wx_share.jsp";
	public static String redBagIntroUrl = baseUrl + "intro/redbag.html";
	public static String redBagMusicUrl = baseUrl + "upload/music/redbag.mp3";
	public static String day1MusicUrl = baseUrl + "upload/music/day1.mp3";
	public static String day21MusicUrl = baseUrl + "upload/music/day21.mp3";
}
