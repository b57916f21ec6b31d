// Stand-in for the stock risk lookup that TradeHandler.getRiskCode fetches: an HTTP server on 127.0.0.1 answering "code,f1,...,f6" from risk.csv beside it.
package standin.risk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Each line of the data file is "code,거래정지,관리,시장경보(00-03),투자유의,단기과열(0 = no),정리매매"
 * ('#' starts a comment). A code is matched as a number, so "005930" and "5930" are the same stock;
 * a code not in the file answers with no flags set. Serves GET /risk?code=N; the app's risk.url
 * setting points at http://127.0.0.1:PORT/risk.
 */
public class RiskServer {
	public static final String DEFAULT_DATA = "stubs/standin/risk/risk.csv";
	private final HttpServer server;
	private final Map<Long, String[]> flags = new HashMap<Long, String[]>();

	public RiskServer(int port, Path data) throws IOException {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split(",", -1);
			if (f.length != 7)
				throw new IOException("risk data line needs 7 fields: " + line);
			flags.put(Long.parseLong(f[0].trim()), f);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/risk", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String code = null;
				String q = ex.getRequestURI().getRawQuery();
				if (q != null)
					for (String kv : q.split("&"))
						if (kv.startsWith("code="))
							code = URLDecoder.decode(kv.substring(5), "UTF-8").trim();
				int status = 200;
				String body;
				if (code == null || !code.matches("\\d{1,12}")) {
					status = 400;
					body = "bad code";
				} else {
					body = answer(code);
				}
				byte[] b = body.getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
				ex.sendResponseHeaders(status, b.length);
				OutputStream os = ex.getResponseBody();
				os.write(b);
				os.close();
			}
		});
		server.start();
	}

	String answer(String code) {
		String[] f = flags.get(Long.parseLong(code));
		StringBuilder sb = new StringBuilder(code);
		for (int i = 1; i < 7; i++)
			sb.append(',').append(f != null ? f[i].trim() : i == 3 ? "00" : i == 5 ? "0" : "N");
		return sb.toString();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void close() {
		server.stop(0);
	}

	/** args: port (0 = any free port), optionally the data file (default stubs/standin/risk/risk.csv). */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		RiskServer s = new RiskServer(port, Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA));
		System.out.println("risk stand-in on http://127.0.0.1:" + s.getPort() + "/risk");
	}
}
