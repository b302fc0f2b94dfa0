// The replacement server's actions for settings and account (avatars, relation, SMS switch, feedback,
// password, points), the update check with its apk download, and the file upload and download (upfile, getfile)
// that every area uses.
package cn.dallator.xxt2.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SettingActions {

	/** Path of the update check (UpdateParams' absolute URL) and of the apk its XML names. */
	static final String UPDATE_PATH = "/upgrade/Youjiaoupgrade.ashx";
	static final String APK_PATH = "/upgrade/xxt.apk";

	static void register(final StubServer server) {
		final Store store = server.store;
		final JsonObject settings = store.data.getAsJsonObject("settings");
		// Uploaded files by generated Filename, and the photo file of each user id (student Sid or teacher Id).
		final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
		final Map<String, String> photos = new ConcurrentHashMap<String, String>();
		final AtomicInteger photoNumber = new AtomicInteger(10000);

		server.on("upfile", r -> {
			if (r.body == null || r.body.length == 0) {
				return StubServer.result(-1, "没有文件");
			}
			String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
			files.put(name, r.body);
			if ("1".equals(r.get("type"))) {
				JsonObject owner = photoOwner(store, r.get("Id"));
				if (owner == null) {
					return StubServer.result(-1, "没有该用户");
				}
				photos.put(r.get("Id"), name);
				owner.addProperty("Photo", String.valueOf(photoNumber.incrementAndGet()));
			}
			JsonObject o = StubServer.ok();
			o.addProperty("Filename", name);
			return o;
		});
		server.on("getfile", r -> {
			String key = r.get("key");
			byte[] file = key == null ? null : files.get(key);
			if (file == null && key != null && photos.containsKey(key)) {
				file = files.get(photos.get(key));
			}
			return file != null ? file : StubServer.result(-1, "文件不存在");
		});
		server.on("deleteface", r -> {
			String id = r.get("Id");
			JsonObject student = "0".equals(r.get("Usertype")) ? store.studentOfParent(id) : null;
			JsonObject owner = student != null ? student : store.find("teachers", "Id", id);
			if (owner == null) {
				return StubServer.result(-1, "没有该用户");
			}
			owner.addProperty("Photo", "0");
			photos.remove(student != null ? student.get("Sid").getAsString() : id);
			JsonObject o = StubServer.ok();
			o.addProperty("Id", id);
			return o;
		});
		server.on("setrelativename", r -> {
			JsonObject parent = parent(store, r.get("id"));
			if (parent == null || r.get("Relativename") == null) {
				return StubServer.result(-1, "没有该家长");
			}
			parent.addProperty("Relativename", r.get("Relativename"));
			return StubServer.ok();
		});
		server.on("setsms", r -> {
			JsonObject student = store.studentOfParent(r.get("id"));
			String option = r.get("option");
			if (student == null || !("0".equals(option) || "1".equals(option))) {
				return StubServer.result(-1, "设置失败");
			}
			student.addProperty("Issms", option);
			return StubServer.ok();
		});
		server.on("setfeedback", r -> {
			String content = r.get("content");
			if (store.accountOf(r.get("id")) == null || content == null || content.trim().isEmpty()) {
				return StubServer.result(-1, "反馈失败");
			}
			JsonObject item = new JsonObject();
			item.addProperty("id", r.get("id"));
			item.addProperty("content", content);
			item.addProperty("Version", r.get("Version"));
			settings.getAsJsonArray("feedback").add(item);
			return StubServer.ok();
		});
		server.on("editpwd", r -> {
			JsonObject account = store.accountOf(r.get("id"));
			if (account == null) {
				return StubServer.result(-1, "没有该用户");
			}
			if (!account.get("Pwd").getAsString().equalsIgnoreCase(r.get("old"))) {
				return StubServer.result(-20, "旧密码有误");
			}
			String pwd = r.get("new");
			for (JsonElement word : settings.getAsJsonArray("limitWords")) {
				if (StubServer.md5(word.getAsString() + "YOUR_PASSWORD_SALT").equalsIgnoreCase(pwd)) {
					return StubServer.result(-21, "密码过于简单");
				}
			}
			account.addProperty("Pwd", pwd);
			return StubServer.ok();
		});
		server.on("getuserpoint", r -> {
			String mobile = r.get("Mobile");
			if (store.account(mobile) == null) {
				return StubServer.result(-1, "没有该手机号");
			}
			JsonElement point = settings.getAsJsonObject("points").get(mobile);
			JsonObject o = StubServer.ok();
			o.addProperty("Mobile", mobile);
			o.addProperty("Point", point == null ? "0" : point.getAsString());
			return o;
		});
		server.on(UPDATE_PATH, r -> {
			JsonObject u = settings.getAsJsonObject("update");
			if (!u.get("app").getAsString().equals(r.get("app"))) {
				return StubServer.result(-1, "没有该应用");
			}
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><youjiaoapp>");
			for (String tag : new String[] { "app", "version", "resolution", "need", "remark", "date" }) {
				xml.append('<').append(tag).append('>').append(u.get(tag).getAsString()).append("</").append(tag).append('>');
			}
			String host = r.exchange.getRequestURI().getHost();
			xml.append("<apkurl>http://").append(host != null ? host : "localhost:" + server.port()).append(APK_PATH)
					.append("</apkurl><size>").append(u.get("apkSize").getAsInt() / 1024).append("KB</size>")
					.append("<imgurls></imgurls></youjiaoapp>");
			return xml.toString();
		});
		server.on(APK_PATH, r -> {
			sendRange(r.exchange, apk(settings), settings.getAsJsonObject("update"));
			return StubServer.SENT;
		});
	}

	/** The user whose photo an upload of type 1 sets: a student by Sid, or a teacher (manager, officer) by Id. */
	private static JsonObject photoOwner(Store store, String id) {
		JsonObject student = store.find("students", "Sid", id);
		return student != null ? student : store.find("teachers", "Id", id);
	}

	private static JsonObject parent(Store store, String parentId) {
		JsonObject student = store.studentOfParent(parentId);
		if (student != null) {
			for (JsonElement p : student.getAsJsonArray("parents")) {
				if (p.getAsJsonObject().get("Id").getAsString().equalsIgnoreCase(parentId)) {
					return p.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** The apk's bytes: apkSize bytes of a fixed pattern, so a download can be checked byte for byte. */
	static byte[] apk(JsonObject settings) {
		byte[] apk = new byte[settings.getAsJsonObject("update").get("apkSize").getAsInt()];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 31 + i / 251);
		}
		return apk;
	}

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	/**
	 * Sends the file, or the part a "Range: bytes=a-b" header asks for (206, Content-Range), with Content-Length.
	 * A ranged reply while update.dropAfter is set stops after that many bytes and drops the connection, once.
	 */
	private static void sendRange(HttpExchange exchange, byte[] file, JsonObject update) throws IOException {
		int from = 0;
		int to = file.length - 1;
		int status = 200;
		Matcher m = RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
		if (m.matches()) {
			from = Integer.parseInt(m.group(1));
			if (!m.group(2).isEmpty()) {
				to = Math.min(to, Integer.parseInt(m.group(2)));
			}
			if (from > to) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
				exchange.sendResponseHeaders(416, -1);
				exchange.close();
				return;
			}
			status = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
		}
		int length = to - from + 1;
		int drop = status == 206 && update.has("dropAfter") ? update.remove("dropAfter").getAsInt() : length;
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		exchange.sendResponseHeaders(status, length);
		OutputStream out = exchange.getResponseBody();
		try {
			out.write(file, from, Math.min(drop, length));
			out.flush();
		} catch (IOException e) {
			// The client read the headers only (the downloader's size probe) or went away.
		} finally {
			exchange.close();
		}
	}
}
