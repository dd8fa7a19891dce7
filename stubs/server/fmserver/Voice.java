/* Part of the stand-in for the app's own server (see FmServer): voice messages and alarm notices shared with friends. */
package fmserver;

class Voice extends Area {

	Voice(FmServer server) {
		super(server);
	}
}
