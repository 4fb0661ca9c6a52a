// Stand-in for Twitter's servers, which can't be reached here: the OAuth sign-in and
// statuses/update_with_media, as twitter4j calls them. Tests start it on a free port of 127.0.0.1
// and point twitter4j at it through twitter4j's own system properties.
package twitterserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer implements HttpHandler {
	public final List<String> statuses = new ArrayList<String>();
	public final List<byte[]> images = new ArrayList<byte[]>();

	private final String screenName;
	private final HttpServer server;
	private final Map<String, String> callbacks = new HashMap<String, String>();
	private final Map<String, String> verifiers = new HashMap<String, String>();
	private final Set<String> accessTokens = new HashSet<String>();

	public TwitterServer(String screenName) throws IOException {
		this.screenName = screenName;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized String issueAccessToken() {
		String token = "at-" + UUID.randomUUID();
		accessTokens.add(token);
		return token;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		// Only oauth_token is read from the Authorization header; the signature, nonce and
		// timestamp that Twitter checks are never verified here.
		Map<String, String> oauth = params(header == null ? "" : header.replaceFirst("^OAuth ", "").replace("\"", ""), ",\\s*");
		if (path.equals("/oauth/request_token")) {
			String token = "rt-" + UUID.randomUUID();
			callbacks.put(token, params(body, "&").get("oauth_callback"));
			send(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=s" + token + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize")) {
			String token = params(exchange.getRequestURI().getRawQuery(), "&").get("oauth_token");
			if (!callbacks.containsKey(token)) {
				send(exchange, 404, "unknown request token");
				return;
			}
			String verifier = "v-" + UUID.randomUUID();
			verifiers.put(verifier, token);
			exchange.getResponseHeaders().set("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
			send(exchange, 302, "");
		} else if (path.equals("/oauth/access_token")) {
			String token = verifiers.remove(params(body, "&").get("oauth_verifier"));
			if (token == null || !token.equals(oauth.get("oauth_token"))) {
				send(exchange, 401, "Invalid request token or verifier");
				return;
			}
			// The token secret and user_id are fixed values, unlike Twitter's.
			send(exchange, 200, "oauth_token=" + issueAccessToken() + "&oauth_token_secret=secret&user_id=42&screen_name=" + screenName);
		} else if (path.equals("/1.1/statuses/update_with_media.json")) {
			if (!accessTokens.contains(oauth.get("oauth_token"))) {
				send(exchange, 401, "{\"errors\":[{\"message\":\"Invalid or expired token\",\"code\":89}]}");
				return;
			}
			String status = "";
			byte[] image = null;
			String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceFirst(".*boundary=", "");
			for (String part : body.split("--" + Pattern.quote(boundary))) {
				int start = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
				if (start < 0 || !name.find()) {
					continue;
				}
				byte[] content = part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				if (name.group(1).equals("status")) {
					status = new String(content, StandardCharsets.UTF_8);
				} else if (name.group(1).equals("media[]")) {
					image = content;
				}
			}
			statuses.add(status);
			images.add(image);
			send(exchange, 200, "{\"id\":" + statuses.size() + ",\"text\":\"" + status.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
		} else {
			send(exchange, 404, "{\"errors\":[{\"message\":\"Sorry, that page does not exist\",\"code\":34}]}");
		}
	}

	private static Map<String, String> params(String text, String separator) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : text == null ? new String[0] : text.split(separator)) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length == 2) {
				params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
