// The replacement server's actions for school videos, video upload, ads.
package cn.dallator.xxt2.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * School videos (list, search, likes, publishing), the video upload host (paths under /video/: plain-text
 * replies, blocks written at npos, files served back by file.aspx) and the ad host (/adv).
 */
class VideoActions {

	static final int PAGE_SIZE = 10;
	/** The largest block fileupload.aspx takes, as the app sends them. */
	static final int MAX_BLOCK = 131072;

	static void register(final StubServer server) {
		final Store store = server.store;
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		server.on("getvideolist", r -> {
			int page = Math.max(1, Integer.parseInt(r.get("Pageid")));
			JsonArray all = newestFirst(store);
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
				list.add(reply(server, all.get(i).getAsJsonObject()));
			}
			JsonObject o = StubServer.ok();
			o.add("Videolist", list);
			return o;
		});
		server.on("searchvideolist", r -> {
			String key = r.get("key").trim();
			JsonArray list = new JsonArray();
			for (JsonElement e : newestFirst(store)) {
				JsonObject v = e.getAsJsonObject();
				if (v.get("Vtitle").getAsString().contains(key) || v.get("Vdesc").getAsString().contains(key)
						|| teacherName(store, v).contains(key)) {
					list.add(reply(server, v));
				}
			}
			JsonObject o = StubServer.ok();
			o.add("Videolist", list);
			return o;
		});
		server.on("setvideogood", r -> {
			JsonObject v = store.find("videos", "Vid", r.get("vid"));
			if (v == null) {
				return StubServer.result(-1, "视频不存在");
			}
			if (!v.has("Likers")) {
				v.add("Likers", new JsonArray());
			}
			for (JsonElement id : v.getAsJsonArray("Likers")) {
				if (id.getAsString().equalsIgnoreCase(r.get("Id"))) {
					return StubServer.result(-23, "您已经点过赞了");
				}
			}
			v.getAsJsonArray("Likers").add(r.get("Id"));
			v.addProperty("Goodcount", v.get("Goodcount").getAsInt() + 1);
			return StubServer.ok();
		});
		server.on("savevideoinfo", r -> {
			JsonObject teacher = store.find("teachers", "Id", r.get("id"));
			if (teacher == null || "1".equals(teacher.get("Isleave").getAsString())) {
				return StubServer.result(-1, "只有在职老师可以发布视频");
			}
			if (isEmpty(r.get("videoUrl")) || isEmpty(r.get("picUrl")) || isEmpty(r.get("title"))) {
				return StubServer.result(-1, "视频信息不完整");
			}
			int vid = 0;
			for (JsonElement e : store.list("videos")) {
				vid = Math.max(vid, e.getAsJsonObject().get("Vid").getAsInt());
			}
			JsonObject v = new JsonObject();
			v.addProperty("Vid", ++vid);
			v.addProperty("Vtitle", r.get("title"));
			v.addProperty("Vdesc", r.get("desc"));
			v.addProperty("Vurl", r.get("videoUrl"));
			v.addProperty("Vpic", r.get("picUrl"));
			v.addProperty("Tid", teacher.get("Id").getAsString());
			v.addProperty("Createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			v.addProperty("See", "0");
			v.addProperty("Goodcount", 0);
			store.list("videos").add(v);
			JsonObject o = StubServer.ok();
			o.addProperty("Vid", vid);
			return o;
		});

		// The upload host: the identity's Uploadurl, whose requests carry no action.
		server.on("/video/fileupload.aspx", r -> {
			String name = r.get("filename");
			int npos = Integer.parseInt(r.get("npos"));
			synchronized (files) {
				byte[] old = files.containsKey(name) ? files.get(name) : new byte[0];
				if (isEmpty(name) || npos < 0 || npos > old.length || r.body.length > MAX_BLOCK) {
					return "error";
				}
				byte[] now = Arrays.copyOf(old, Math.max(old.length, npos + r.body.length));
				System.arraycopy(r.body, 0, now, npos, r.body.length);
				files.put(name, now);
				return String.valueOf(now.length);
			}
		});
		server.on("/video/getfilelength.aspx", r -> {
			synchronized (files) {
				byte[] file = files.get(r.get("filename"));
				return String.valueOf(file == null ? 0 : file.length);
			}
		});
		server.on("/video/getfileurl.aspx", r -> {
			synchronized (files) {
				String name = r.get("filename");
				return files.containsKey(name) ? fileUrl(server, name) : "error";
			}
		});
		server.on("/video/file.aspx", r -> {
			synchronized (files) {
				byte[] file = files.get(r.get("name"));
				return file != null ? file : StubServer.result(-1, "文件不存在");
			}
		});

		// The ad host (AdvertisementBiz): the ads of the slots asked for, for the school.
		server.on("/adv", r -> {
			List<String> slots = Arrays.asList(r.get("Adids").split(","));
			JsonArray ads = new JsonArray();
			for (JsonElement e : store.list("ads")) {
				JsonObject ad = e.getAsJsonObject();
				if (slots.contains(ad.get("Position").getAsString())
						&& ad.get("Schoolid").getAsString().equals(r.get("Schoolid"))) {
					JsonObject reply = ad.deepCopy();
					reply.remove("Schoolid");
					ads.add(reply);
				}
			}
			if (ads.size() == 0) {
				return StubServer.result(-6, "没有广告");
			}
			JsonObject o = StubServer.ok();
			o.add("Ads", ads);
			return o;
		});
		// An ad's picture: a banner in the colour the ad names.
		server.on("/adv/image.aspx", r -> {
			BufferedImage image = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = image.getGraphics();
			g.setColor(Color.decode(r.get("color")));
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		});
	}

	/** The videos, newest first. */
	private static JsonArray newestFirst(Store store) {
		JsonArray sorted = new JsonArray();
		List<JsonElement> list = new java.util.ArrayList<JsonElement>();
		store.list("videos").forEach(list::add);
		list.sort((a, b) -> b.getAsJsonObject().get("Vid").getAsInt() - a.getAsJsonObject().get("Vid").getAsInt());
		list.forEach(sorted::add);
		return sorted;
	}

	/** A video as the app reads it, with its teacher's name. */
	private static JsonObject reply(StubServer server, JsonObject v) throws Exception {
		JsonObject o = new JsonObject();
		for (String field : new String[] {"Vtitle", "Vdesc", "Vurl", "Vpic", "Tid", "Createtime", "See"}) {
			o.add(field, v.get(field));
		}
		o.addProperty("Vid", v.get("Vid").getAsString());
		o.addProperty("Goodcount", v.get("Goodcount").getAsInt());
		o.addProperty("Tname", teacherName(server.store, v));
		return o;
	}

	private static String teacherName(Store store, JsonObject v) {
		JsonObject teacher = store.find("teachers", "Id", v.get("Tid").getAsString());
		return teacher == null ? "" : teacher.get("Tname").getAsString();
	}

	static String fileUrl(StubServer server, String name) throws Exception {
		return server.baseUrl() + "video/file.aspx?name=" + URLEncoder.encode(name, "UTF-8");
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
