// Stand-in for the app's server (the many *.example hosts under /webservice/, Baidu's reverse
// geocoder and the image and points-mall hosts), which cannot be had. A small HTTP/1.1 server on
// 127.0.0.1, started in-process by the tests and the start; it is reached through the JVM proxy
// properties that start() sets, so requests arrive in absolute form and are answered by path
// whatever the host. The app's https URLs arrive as CONNECT and are answered over TLS with the key
// pair the build makes with keytool (system property backend.keystore, password "changeit").
// The work itself is done by Store on an in-memory store seeded from seed.json beside this file.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Unlike a real web server, each connection carries exactly one request and is closed after the
 * reply (Connection: close), and a CONNECT is answered here instead of being tunnelled on. Because
 * start() routes the JVM's HTTP and HTTPS traffic through this port, the host named in a request
 * is never contacted and no name is looked up.
 */
public final class Backend {
	private static ServerSocket server;
	private static Store store;
	private static SSLContext tls;
	private static final List<String> cleartext = new ArrayList<>();

	private Backend() {
	}

	/** Starts the server once (later calls only return the port) and points the JVM proxy settings at it. */
	public static synchronized int start() {
		if (server == null) {
			try {
				store = new Store(seed());
				server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			Thread t = new Thread(Backend::accept, "backend");
			t.setDaemon(true);
			t.start();
			String port = String.valueOf(server.getLocalPort());
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", port);
			if (System.getProperty("javax.net.ssl.trustStore") == null && new File(keystore()).isFile()) {
				System.setProperty("javax.net.ssl.trustStore", keystore());
				System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
			}
		}
		return server.getLocalPort();
	}

	/** The store behind the server, for a test to inspect (and to act as the platform's staff). */
	public static Store store() {
		start();
		return store;
	}

	/** The last SMS code sent to a mobile number, or null. */
	public static String smsCode(String mobile) {
		return store().smsCode(mobile);
	}

	/** The service calls that arrived in plain HTTP since the last call, for a test to see that none did. */
	public static synchronized List<String> cleartext() {
		List<String> out = new ArrayList<>(cleartext);
		cleartext.clear();
		return out;
	}

	private static InputStream seed() throws IOException {
		InputStream in = Backend.class.getResourceAsStream("seed.json");
		return in != null ? in : new FileInputStream("stubs/backend/backend/seed.json");
	}

	private static String keystore() {
		return System.getProperty("backend.keystore", "target/backend.jks");
	}

	private static void accept() {
		while (true) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "backend-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private static void serve(Socket s) {
		try (s) {
			InputStream in = s.getInputStream();
			String line = line(in);
			if (line == null || line.isEmpty()) {
				return;
			}
			String[] rl = line.split(" ");
			Map<String, String> head = headers(in);
			if (rl[0].equals("CONNECT")) {
				OutputStream out = s.getOutputStream();
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				// The TLS handshake presents the one key pair from backend.keystore for whatever
				// host the CONNECT named, whereas each real host presents its own certificate. The
				// client accepts it only when start() has pointed javax.net.ssl.trustStore at that
				// same keystore, which it does only if no trust store was already set.
				SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(s, "localhost", s.getPort(), false);
				ssl.setUseClientMode(false);
				in = ssl.getInputStream();
				line = line(in);
				if (line == null) {
					return;
				}
				rl = line.split(" ");
				head = headers(in);
				handle(rl, head, in, ssl.getOutputStream());
				ssl.close();
			} else {
				if (rl[1].contains("/webservice/")) {
					synchronized (Backend.class) {
						cleartext.add(rl[1]);
					}
				}
				handle(rl, head, in, s.getOutputStream());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static synchronized SSLContext tls() throws Exception {
		if (tls == null) {
			KeyStore ks = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(keystore())) {
				ks.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "changeit".toCharArray());
			tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
		}
		return tls;
	}

	private static void handle(String[] rl, Map<String, String> head, InputStream in, OutputStream out) throws Exception {
		String target = rl[1];
		int at = target.indexOf("://");
		if (at >= 0) {
			at = target.indexOf('/', at + 3);
			target = at < 0 ? "/" : target.substring(at);
		}
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		Map<String, String> p = new LinkedHashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		form(q < 0 ? null : target.substring(q + 1), p);
		byte[] body = body(in, head);
		String type = head.getOrDefault("content-type", "");
		if (type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), p);
		}
		if (path.startsWith("/webservice/") && path.endsWith(".php")) {
			String name = path.substring(12, path.length() - 4);
			Map<String, Object> reply;
			try {
				des(p);
				reply = store.call(name, p, files);
			} catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
				reply = Store.meta(400, "参数错误");
			}
			send(out, 200, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/geocoder/v2")) {
			send(out, 200, "application/json; charset=utf-8", json(store.geocode(p.get("location"))).getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/img/") || path.startsWith("/upload/")) {
			byte[] img = store.image(path);
			if (img == null) {
				send(out, 404, "text/plain", new byte[0]);
			} else {
				send(out, 200, img.length > 1 && img[1] == 'P' ? "image/png" : "image/jpeg", img);
			}
		} else if (path.startsWith("/mall") || path.startsWith("/ad/")) {
			String html = store.page(path, p);
			send(out, html == null ? 404 : 200, "text/html; charset=utf-8", (html == null ? "" : html).getBytes(StandardCharsets.UTF_8));
		} else {
			send(out, 404, "application/json; charset=utf-8", json(Store.meta(404, "接口不存在")).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(OutputStream out, int code, String type, byte[] body) throws IOException {
		String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0) {
				return b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
			}
			if (c != '\r') {
				b.write(c);
			}
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	private static Map<String, String> headers(InputStream in) throws IOException {
		Map<String, String> h = new HashMap<>();
		for (String l; (l = line(in)) != null && !l.isEmpty();) {
			int i = l.indexOf(':');
			if (i > 0) {
				h.put(l.substring(0, i).trim().toLowerCase(Locale.ROOT), l.substring(i + 1).trim());
			}
		}
		return h;
	}

	private static byte[] body(InputStream in, Map<String, String> head) throws IOException {
		if ("chunked".equalsIgnoreCase(head.get("transfer-encoding"))) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) {
				b.write(in.readNBytes(n));
			}
			line(in);
			return b.toByteArray();
		}
		return in.readNBytes(Integer.parseInt(head.getOrDefault("content-length", "0")));
	}

	private static void form(String raw, Map<String, String> p) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** Multipart fields: text parts into p, file parts into files. Bytes are carried 1:1 in ISO-8859-1 strings. */
	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary.replace("\"", ""))) {
			int i = part.indexOf("\r\n\r\n");
			if (i < 0) {
				continue;
			}
			String head = part.substring(0, i);
			byte[] data = part.substring(i + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(StandardCharsets.ISO_8859_1);
			int n = head.indexOf("name=\"");
			String name = head.substring(n + 6, head.indexOf('"', n + 6));
			if (head.contains("filename=")) {
				files.put(name, data);
			} else {
				p.put(name, new String(data, StandardCharsets.UTF_8));
			}
		}
	}

	/**
	 * The app's DesUtil: DES/CBC/PKCS5Padding, key and IV = accessToken.substring(4,12), Base64 of the
	 * UTF-8 text. The text is an unescaped query string; its values override or add to the plain ones.
	 */
	private static void des(Map<String, String> p) throws Exception {
		String data = p.remove("data");
		String token = p.get("accessToken");
		if (data == null || data.isEmpty() || token == null || token.length() < 12) {
			return;
		}
		byte[] key = token.substring(4, 12).getBytes(StandardCharsets.UTF_8);
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
		String text = new String(c.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
		for (String kv : text.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(kv.substring(0, i), kv.substring(i + 1));
			}
		}
	}

	// ---- JSON, JDK only ----

	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	private static void write(StringBuilder b, Object o) {
		if (o == null) {
			b.append("null");
		} else if (o instanceof Number || o instanceof Boolean) {
			b.append(o);
		} else if (o instanceof Map<?, ?> m) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : m.entrySet()) {
				b.append(sep);
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (o instanceof Collection<?> c) {
			b.append('[');
			String sep = "";
			for (Object e : c) {
				b.append(sep);
				write(b, e);
				sep = ",";
			}
			b.append(']');
		} else {
			b.append('"');
			for (char ch : o.toString().toCharArray()) {
				switch (ch) {
				case '"' -> b.append("\\\"");
				case '\\' -> b.append("\\\\");
				case '\n' -> b.append("\\n");
				case '\r' -> b.append("\\r");
				case '\t' -> b.append("\\t");
				default -> {
					if (ch < 0x20) {
						b.append(String.format("\\u%04x", (int) ch));
					} else {
						b.append(ch);
					}
				}
				}
			}
			b.append('"');
		}
	}

	/** Parses JSON text into LinkedHashMap, ArrayList, String, Long, Double, Boolean and null. */
	static Object parse(String s) {
		int[] at = { 0 };
		return value(s, at);
	}

	private static Object value(String s, int[] at) {
		while (Character.isWhitespace(s.charAt(at[0]))) {
			at[0]++;
		}
		char c = s.charAt(at[0]);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			at[0]++;
			while (true) {
				Object k = value(s, at);
				if (k == END) {
					return m;
				}
				skip(s, at, ':');
				m.put((String) k, value(s, at));
				if (skip(s, at, ',') == '}') {
					return m;
				}
			}
		} else if (c == '[') {
			List<Object> l = new ArrayList<>();
			at[0]++;
			while (true) {
				Object v = value(s, at);
				if (v == END) {
					return l;
				}
				l.add(v);
				if (skip(s, at, ',') == ']') {
					return l;
				}
			}
		} else if (c == '}' || c == ']') {
			at[0]++;
			return END;
		} else if (c == '"') {
			StringBuilder b = new StringBuilder();
			for (at[0]++; (c = s.charAt(at[0]++)) != '"';) {
				if (c == '\\') {
					c = s.charAt(at[0]++);
					switch (c) {
					case 'n' -> b.append('\n');
					case 't' -> b.append('\t');
					case 'r' -> b.append('\r');
					case 'b' -> b.append('\b');
					case 'f' -> b.append('\f');
					case 'u' -> {
						b.append((char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16));
						at[0] += 4;
					}
					default -> b.append(c);
					}
				} else {
					b.append(c);
				}
			}
			return b.toString();
		}
		int start = at[0];
		while (at[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(at[0])) < 0) {
			at[0]++;
		}
		String w = s.substring(start, at[0]);
		return switch (w) {
		case "true" -> Boolean.TRUE;
		case "false" -> Boolean.FALSE;
		case "null" -> null;
		default -> w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
		};
	}

	private static final Object END = new Object();

	/** Skips white space and one separator; returns the closing bracket instead if one comes first. */
	private static char skip(String s, int[] at, char sep) {
		while (Character.isWhitespace(s.charAt(at[0]))) {
			at[0]++;
		}
		char c = s.charAt(at[0]++);
		return c == sep ? sep : c;
	}
}
