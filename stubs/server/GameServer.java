// Stand-in for the game's web servers (update info, pack versions, config, pay orders, downloads,
// usage log): one small HTTP server on loopback. A run points the JVM at it as its HTTP proxy, so
// the app's URLs keep their host names and nothing leaves the machine. For the hosts that the app
// calls over https (HTTPS_HOSTS), a second loopback port answers the proxy's CONNECT and hands the
// tunnel to an HTTPS server with the same answers; its certificate is made by keytool when the
// server starts, and this JVM is set to trust it. Version info comes from server.json beside this
// file; the downloads (Map.bin and shareres/<md5[0..2]>/<md5>) are built from the sample pack in
// src/main/assets/game, with the files under changed/ beside this file in place of theirs (the
// newer version), and the APKs that its answers name are placeholder files. A pay order gets a new
// id and a sign over the posted preSignStr with a key made at start. Every request is kept in
// REQUESTS.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class GameServer {
	public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());
	public static final String RES = "http://res.game.example";
	/** The hosts that the app calls over https. */
	static final String[] HTTPS_HOSTS = { "api.cfg-service.example" };
	/** The pay order and notify addresses that the pay config names. */
	public static final String PAY = "http://api.gamebox.example/pay/";
	private static HttpServer server;
	private static ServerSocket tunnel;
	private static SSLContext tls;
	/** The key that signs pay orders, made at start. */
	private static final byte[] payKey = new byte[16];
	private static final AtomicInteger orders = new AtomicInteger();
	private static JSONObject info;
	/** name -> [size, md5] and md5 -> bytes of every file in the pack */
	private static final Map<String, Object[]> files = new LinkedHashMap<String, Object[]>();
	private static final Map<String, byte[]> byMd5 = new LinkedHashMap<String, byte[]>();

	/** Starts the server (once) and points this JVM's HTTP proxy at it. */
	public static synchronized void start(File project) throws Exception {
		if (server == null) {
			info = new JSONObject(new String(Files.readAllBytes(new File(project, "stubs/server/server.json").toPath()),
					StandardCharsets.UTF_8));
			readPack(new File(project, "src/main/assets/game"));
			readChanged(new File(project, "stubs/server/changed"), "");
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", GameServer::answer);
			server.start();
			new SecureRandom().nextBytes(payKey);
			tls = certificate();
			HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			https.createContext("/", GameServer::answer);
			https.start();
			tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			Thread t = new Thread(() -> connects(https.getAddress().getPort()), "GameServer CONNECT");
			t.setDaemon(true);
			t.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
	}

	/** Stops pointing the JVM at the server. */
	public static void unproxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	/**
	 * A key pair and certificate for HTTPS_HOSTS, made by the JDK's keytool in a temporary key store,
	 * in a TLS context that serves it and trusts it alone.
	 */
	private static SSLContext certificate() throws Exception {
		File store = File.createTempFile("gameserver", ".p12");
		store.delete();
		store.deleteOnExit();
		char[] pass = Long.toHexString(new SecureRandom().nextLong()).toCharArray();
		StringBuilder san = new StringBuilder("SAN=");
		for (String h : HTTPS_HOSTS)
			san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
				"-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname",
				"CN=" + HTTPS_HOSTS[0], "-ext", san.toString(), "-storetype", "PKCS12", "-keystore", store.getPath(),
				"-storepass", new String(pass)).redirectErrorStream(true).start();
		String said = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0)
			throw new IllegalStateException("keytool: " + said);
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, pass);
		}
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);
		trusted.setCertificateEntry("server", keys.getCertificate("server"));
		KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		km.init(keys, pass);
		TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tm.init(trusted);
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(km.getKeyManagers(), tm.getTrustManagers(), null);
		return c;
	}

	/** The HTTPS proxy's port: each CONNECT is answered, then its tunnel goes to the HTTPS server. */
	private static void connects(int https) {
		while (true) {
			try {
				Socket client = tunnel.accept();
				new Thread(() -> connect(client, https)).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void connect(Socket client, int https) {
		try (Socket c = client; Socket to = new Socket(InetAddress.getLoopbackAddress(), https)) {
			InputStream in = c.getInputStream();
			// "CONNECT host:port HTTP/1.1" and its headers, to the blank line
			StringBuilder head = new StringBuilder();
			while (head.indexOf("\r\n\r\n") < 0) {
				int b = in.read();
				if (b < 0)
					return;
				head.append((char) b);
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Thread back = new Thread(() -> pump(to, c));
			back.start();
			pump(c, to);
			back.join();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Copies what one socket reads to the other until it ends, then ends the other's output. */
	private static void pump(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (Exception e) {
			// the other side closed
		}
	}

	private static void readPack(File dir) throws Exception {
		ByteBuffer map = ByteBuffer.wrap(Files.readAllBytes(new File(dir, "map.oge").toPath())).order(ByteOrder.LITTLE_ENDIAN);
		byte[] game = Files.readAllBytes(new File(dir, "game.oge").toPath());
		map.position(6 + 4);
		for (int n = map.getInt(); n > 0; n--) {
			String name = string(map), md5 = string(map);
			int size = map.getInt(), start = map.getInt();
			byte[] data = new byte[size];
			System.arraycopy(game, start, data, 0, size);
			files.put(name, new Object[] { size, md5 });
			byMd5.put(md5, data);
		}
	}

	private static void readChanged(File dir, String prefix) throws Exception {
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				readChanged(f, prefix + f.getName() + "/");
				continue;
			}
			byte[] data = Files.readAllBytes(f.toPath());
			files.put(prefix + f.getName(), new Object[] { data.length, md5(data) });
			byMd5.put(md5(data), data);
		}
	}

	private static String string(ByteBuffer b) {
		byte[] s = new byte[b.getInt()];
		b.get(s);
		return new String(s, StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange ex) {
		try {
			String url = ex.getRequestURI().toString();
			String host = ex.getRequestURI().getHost(), path = ex.getRequestURI().getPath();
			if (ex instanceof HttpsExchange) {
				// through the tunnel the request names only the path; the host is in its header
				host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
				url = "https://" + host + url;
			}
			REQUESTS.add(url);
			byte[] body = null;
			if (path.endsWith("/cfg.php")) {
				body = json(new JSONObject().put("app_infos",
						new JSONObject().put("ver", info.get("client_ver")).put("url", info.get("app_url")).put("url2", info.get("app_url")))
						.put("api_base", "http://api.gamebox.example/").put("url_baseres", RES).put("enable_logout", false)
						.put("android_nowpay_single_trade", PAY + "nowpay_trade.php")
						.put("android_nowpay_single_notify", PAY + "nowpay_notify.php")
						.put("android_sdk_alipay", PAY + "alipay_notify.php"));
			} else if (url.equals(PAY + "nowpay_trade.php")) {
				body = json(order(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			} else if (path.endsWith("/get_serial_info")) {
				body = json(new JSONObject().put("status", 1).put("data", new JSONObject()
						.put("serial_info", new JSONObject().put("serial_name", info.get("serial_name"))
								.put("size", String.valueOf(info.get("size"))).put("pack_type", query(ex, "pack_type"))
								.put("add_date", info.get("add_date")).put("word_sum", info.get("word_sum"))
								.put("advert", "http://" + host + "/advert.png"))
						.put("game_info", gameInfo())));
			} else if (path.endsWith("/get_herald_info")) {
				body = json(new JSONObject().put("status", 1).put("data", new JSONObject().put("herald_info",
						new JSONObject().put("add_date", info.get("add_date")).put("word_sum", info.get("word_sum"))
								.put("introduce", info.get("introduce")).put("advert", "http://" + host + "/advert.png"))));
			} else if (path.endsWith("/get_game_info")) {
				body = json(new JSONObject().put("status", 1).put("data", new JSONObject().put("game_info", gameInfo())));
			} else if (path.endsWith("/get_pack_version_info")) {
				body = json(new JSONObject().put("status", 1).put("data", new JSONObject().put("version_info",
						new JSONObject().put("client_ver", info.get("client_ver")).put("force_switch", info.get("force_switch"))
								.put("down_url", info.get("down_url")).put("tip", info.get("tip"))
								.put("update_tips", info.get("update_tips")).put("add_time", info.get("add_time"))
								.put("content", info.get("content")).put("title", info.get("title")))));
			} else if (path.endsWith("/advert.png")) {
				body = byMd5.get(((Object[]) files.get("Graphics/Background/title.png"))[1]);
			} else if (path.endsWith("/Map.bin")) {
				body = mapBin();
			} else if (path.contains("/shareres/")) {
				body = byMd5.get(path.substring(path.lastIndexOf('/') + 1));
			} else if (path.endsWith("/oweb_log.php")) {
				body = "ok".getBytes();
			} else if (url.equals(info.get("down_url")) || url.equals(info.get("app_url"))) {
				// a placeholder for the APK at that address
				body = ("placeholder APK " + url).getBytes(StandardCharsets.UTF_8);
			}
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	/**
	 * A pay order from the posted form: a new order id, and the sign over its preSignStr with the
	 * order id that it now has, as md5(preSignStr + "&" + md5(key)).
	 */
	private static JSONObject order(String form) throws Exception {
		String preSign = null;
		for (String p : form.split("&"))
			if (p.startsWith("preSignStr="))
				preSign = URLDecoder.decode(p.substring(11), "UTF-8");
		if (preSign == null)
			return new JSONObject().put("status", 0);
		String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", orders.incrementAndGet());
		preSign = preSign.replaceFirst("mhtOrderNo=[^&]*", "mhtOrderNo=" + id);
		return new JSONObject().put("status", 1).put("data",
				new JSONObject().put("order_id", id).put("sign", md5((preSign + "&" + md5(payKey)).getBytes(StandardCharsets.UTF_8))));
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder md5 = new StringBuilder();
		for (byte d : MessageDigest.getInstance("MD5").digest(data))
			md5.append(String.format("%02x", d));
		return md5.toString();
	}

	private static JSONObject gameInfo() throws Exception {
		return new JSONObject().put("gindex", "83480").put("guid", "26911c7b141f4e235a757f1eb23a708d")
				.put("gname", "星河乐园").put("version", String.valueOf(info.get("version")));
	}

	private static String query(HttpExchange ex, String key) {
		for (String p : String.valueOf(ex.getRequestURI().getQuery()).split("&"))
			if (p.startsWith(key + "="))
				return p.substring(key.length() + 1);
		return "";
	}

	private static byte[] json(JSONObject o) {
		return o.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Map.bin: count, then name, size and md5 of every file. */
	private static byte[] mapBin() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		le(out, files.size());
		for (Map.Entry<String, Object[]> e : files.entrySet()) {
			str(out, e.getKey());
			le(out, (Integer) e.getValue()[0]);
			str(out, (String) e.getValue()[1]);
		}
		return out.toByteArray();
	}

	private static void str(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		le(out, b.length);
		out.write(b, 0, b.length);
	}

	private static void le(ByteArrayOutputStream out, int v) {
		for (int k = 0; k < 4; k++)
			out.write(v >> (8 * k));
	}
}
