// Stand-in for the app maker's feedback server, which can't be had here. It takes the form that
// com.telririo.protocol.impl.Feedback posts (content, email, phone), keeps each feedback
// (appended to a file and printed) and answers 200, or 400 when the content is missing.
// Start: java stubs/FeedbackServer.java [port, 8086] [file, feedback.log]
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class FeedbackServer {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
		Path file = Path.of(args.length > 1 ? args[1] : "feedback.log");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/feedback", exchange -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					form.put(kv[0], URLDecoder.decode(kv[1], UTF_8));
				}
			}
			String content = form.get("content");
			int code = content == null || content.isEmpty() ? 400 : 200;
			if (code == 200) {
				String line = "content=" + content + "\temail=" + form.get("email") + "\tphone=" + form.get("phone") + "\n";
				Files.writeString(file, line, UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				System.out.print(line);
			}
			exchange.sendResponseHeaders(code, -1);
			exchange.close();
		});
		server.start();
		System.out.println("feedback server on port " + port);
	}
}
