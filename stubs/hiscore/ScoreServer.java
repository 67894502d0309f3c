/*
 * Stand-in for the game's score server, which can't be had: a small HTTP server on a port of this
 * machine, "java hiscore.ScoreServer PORT". "?n=NAME&t=TOTAL&s=SAVED" keeps that player's latest
 * entry; "?list=N" answers the N entries with most saved, a line each (name, saved, total), each
 * ended by LF. Entries live in memory.
 */
package hiscore;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer
	implements HttpHandler {

	/** name to {saved, total} */
	private final Hashtable entries = new Hashtable();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new ScoreServer());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		Hashtable query = new Hashtable();
		String raw = exchange.getRequestURI().getRawQuery();
		String[] pairs = raw == null ? new String[0] : raw.split("&");
		for (int k = 0; k < pairs.length; k++) {
			int eq = pairs[k].indexOf('=');
			if (eq > 0) {
				query.put(pairs[k].substring(0, eq), URLDecoder.decode(pairs[k].substring(eq + 1), "UTF-8"));
			}
		}
		StringBuffer reply = new StringBuffer();
		if (query.containsKey("list")) {
			// names by saved count, most first
			Vector names = new Vector();
			for (Enumeration e = entries.keys(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				int at = 0;
				while (at < names.size() && saved(names.elementAt(at)) >= saved(name)) {
					at++;
				}
				names.insertElementAt(name, at);
			}
			int count = Math.min(names.size(), Integer.parseInt((String) query.get("list")));
			for (int k = 0; k < count; k++) {
				int[] entry = (int[]) entries.get(names.elementAt(k));
				reply.append(names.elementAt(k)).append(' ').append(entry[0]).append(" of ").append(entry[1]).append('\n');
			}
		} else if (query.containsKey("n")) {
			entries.put(query.get("n"), new int[] {Integer.parseInt((String) query.get("s")),
				Integer.parseInt((String) query.get("t"))});
		}
		byte[] body = reply.toString().getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length > 0 ? body.length : -1);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private int saved(Object name) {
		return ((int[]) entries.get(name))[0];
	}
}
