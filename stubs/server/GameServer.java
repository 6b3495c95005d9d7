// Stand-in for the game's web servers (update info, pack versions, config, downloads, usage log):
// one small HTTP server on loopback. A run points the JVM at it as its HTTP proxy, so the app's
// URLs keep their host names and nothing leaves the machine. Version info comes from server.json
// beside this file; the downloads (Map.bin and shareres/<md5[0..2]>/<md5>) are built from the
// sample pack in src/main/assets/game, with the files under changed/ beside this file in place of
// theirs (the newer version), and the APKs that its answers name are placeholder files. Every
// request is kept in REQUESTS.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GameServer {
	public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());
	public static final String RES = "http://res.game.example";
	private static HttpServer server;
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
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Stops pointing the JVM at the server. */
	public static void unproxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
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
			StringBuilder md5 = new StringBuilder();
			for (byte d : MessageDigest.getInstance("MD5").digest(data))
				md5.append(String.format("%02x", d));
			files.put(prefix + f.getName(), new Object[] { data.length, md5.toString() });
			byMd5.put(md5.toString(), data);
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
			REQUESTS.add(url);
			String host = ex.getRequestURI().getHost(), path = ex.getRequestURI().getPath();
			byte[] body = null;
			if (path.endsWith("/cfg.php")) {
				body = json(new JSONObject().put("app_infos",
						new JSONObject().put("ver", info.get("client_ver")).put("url", info.get("app_url")).put("url2", info.get("app_url")))
						.put("api_base", "http://api.gamebox.example/").put("url_baseres", RES).put("enable_logout", false));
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
