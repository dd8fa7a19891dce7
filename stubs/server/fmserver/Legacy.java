/* Part of the stand-in for the app's own server (see FmServer): the old member-account servlets used for custom content. */
package fmserver;

class Legacy extends Area {

	Legacy(FmServer server) {
		super(server);
	}
}
