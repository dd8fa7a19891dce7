/* Part of the stand-in for the app's own server (see FmServer): the member catalog, comments and replies, the on-the-way list. */
package fmserver;

class Content extends Area {

	Content(FmServer server) {
		super(server);
	}
}
