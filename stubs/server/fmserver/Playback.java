/* Part of the stand-in for the app's own server (see FmServer): play lists, trial plays, ad headers, spoken weather and friends' recorded rings. */
package fmserver;

class Playback extends Area {

	Playback(FmServer server) {
		super(server);
	}
}
