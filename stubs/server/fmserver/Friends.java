/* Part of the stand-in for the app's own server (see FmServer): friends, friend requests and groups. */
package fmserver;

class Friends extends Area {

	Friends(FmServer server) {
		super(server);
	}
}
