/*
 * Stand-in for Falling's online score server, a game's server that can't be had here. It keeps
 * the scores in memory and answers the two pages that Menu calls:
 *   listscores.html   the ten best scores, best first, as alternating lines: score, name
 *   submitscore.html  stores name and score from the query string, answers the rank (1 + the
 *                     number of stored scores above it) as the first line, or "error" for a
 *                     bad or missing score
 * Run: java stubs/scores/ScoreServer.java PORT (listens on 127.0.0.1). The game reaches it through
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, so the game's URLs stay as written.
 */
package scores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
	private final List<Integer> scores = new ArrayList<>();
	private final List<String> names = new ArrayList<>();

	public static HttpServer start(int port) throws IOException {
		ScoreServer scores = new ScoreServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", scores::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Score server on 127.0.0.1:" + server.getAddress().getPort());
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		String path = exchange.getRequestURI().getPath();
		StringBuilder answer = new StringBuilder();
		int status = 200;
		if (path.endsWith("/listscores.html")) {
			List<Integer> order = new ArrayList<>();
			for (int i = 0; i < scores.size(); i++) order.add(i);
			order.sort((a, b) -> scores.get(b) - scores.get(a));
			for (int i = 0; i < order.size() && i < 10; i++)
				answer.append(scores.get(order.get(i))).append('\n').append(names.get(order.get(i))).append('\n');
		} else if (path.endsWith("/submitscore.html")) {
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			try {
				int score = Integer.parseInt(query.get("score"));
				int rank = 1;
				for (int s : scores) if (s > score) rank++;
				scores.add(score);
				names.add(query.getOrDefault("name", ""));
				answer.append(rank).append('\n');
			} catch (NumberFormatException e) {
				answer.append("error\n");
			}
		} else {
			status = 404;
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw == null) return query;
		for (String pair : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}
}
