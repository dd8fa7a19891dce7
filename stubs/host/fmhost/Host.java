/*
 * The host's part of running the app under Robolectric (the host here): the replacement server,
 * and the media info that Robolectric's MediaPlayer needs for each data source.
 */
package fmhost;

import fmserver.FmServer;

import org.robolectric.shadows.ShadowMediaPlayer;

public class Host {

	/** Streams and files play for ten minutes unless the app stops them. */
	public static final int MEDIA_DURATION_MS = 10 * 60 * 1000;

	public static FmServer prepare() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(
				dataSource -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, 0));
		return FmServer.start();
	}
}
