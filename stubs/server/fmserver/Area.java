/* Part of the stand-in for the app's own server (see FmServer): one part of the app's calls. */
package fmserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.util.Map;

abstract class Area {

	final FmServer server;

	Area(FmServer server) {
		this.server = server;
	}

	/** The answer to a JSON-RPC call of this part, or null when the call is another part's. */
	Object api(String name, JSONObject p) throws Exception {
		return null;
	}

	/** The answer to a plain HTTP request of this part, or null when the path is another part's. */
	Object route(String path, Map<String, String> query, byte[] body, HttpExchange ex) throws Exception {
		return null;
	}

	/** Forgets what the app stored in this part. */
	void reset() {
	}
}
