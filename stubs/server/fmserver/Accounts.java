/* Part of the stand-in for the app's own server (see FmServer): FM-number accounts: login, profile, platform binding, avatar upload, push registration. */
package fmserver;

class Accounts extends Area {

	Accounts(FmServer server) {
		super(server);
	}
}
