// A stand-in for the game's score server, for local runs and tests (the real one is not to be had).
// Start: java stubs/ScoreServer.java [port]   (port 18080 by default, as the shipped SCORESURL names).
// HighScores.syncOnline posts an int count and that many name (writeUTF) / score (writeInt) pairs;
// they are merged into a table kept in memory (a name and score already there is kept once), and
// the best ten (or the URL's count) are answered as name/score pairs, padded with "", 0.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ScoreServer {
	record Entry(String name, int score) {
	}

	private static final List<Entry> table = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/scores", ScoreServer::handle);
		server.start();
		System.out.println("score server on http://127.0.0.1:" + port + "/scores");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int count = 10;
		String query = exchange.getRequestURI().getQuery();
		for (String part : query == null ? new String[0] : query.split("&")) {
			if (part.startsWith("count=")) {
				count = Integer.parseInt(part.substring(6));
			}
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);
		synchronized (table) {
			if (exchange.getRequestMethod().equals("POST")) {
				DataInputStream in = new DataInputStream(exchange.getRequestBody());
				for (int i = in.readInt(); i > 0; --i) {
					Entry entry = new Entry(in.readUTF(), in.readInt());
					if (!table.contains(entry)) {
						table.add(entry);
					}
				}
				table.sort(Comparator.comparingInt(Entry::score).reversed());
			}
			for (int i = 0; i < count; ++i) {
				Entry entry = i < table.size() ? table.get(i) : new Entry("", 0);
				out.writeUTF(entry.name());
				out.writeInt(entry.score());
			}
		}
		byte[] body = buffer.toByteArray();
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
