// The replacement server's actions for education news, school activities (the conduct comments' templates and
// sending are MessageActions').
package cn.dallator.xxt2.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Seed "school_info": news "categories" (per Schoolid), "news" (Newsid ascending with time; Content is the article),
 * "comments" on news and "activities" (per Schoolid, StartTime in epoch seconds).
 */
class SchoolActions {

	/** Page sizes of the news list and of a news item's comments (the app asks for more after a full page). */
	static final int NEWS_PAGE = 20;
	static final int COMMENT_PAGE = 20;

	static void register(final StubServer server) {
		final JsonObject info = server.store.data.getAsJsonObject("school_info");

		server.on("getnewscategories", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject c : objects(info, "categories")) {
				if (c.get("Schoolid").getAsString().equals(r.get("Schoolid"))) {
					list.add(copy(c, "Cid", "Cname"));
				}
			}
			JsonObject o = StubServer.ok();
			o.add("Categories", list);
			return o;
		});
		// Newest first; Newsid "0" gives the first page, another the page of older items after it.
		server.on("getnews", r -> {
			long before = after(r.get("Newsid"));
			List<JsonObject> news = new ArrayList<JsonObject>();
			for (JsonObject n : objects(info, "news")) {
				if (n.get("Cid").getAsString().equals(r.get("Cid")) && num(n, "Newsid") < before) {
					news.add(n);
				}
			}
			news.sort((a, b) -> Long.compare(num(b, "Newsid"), num(a, "Newsid")));
			JsonArray list = new JsonArray();
			for (JsonObject n : news.subList(0, Math.min(NEWS_PAGE, news.size()))) {
				JsonObject item = copy(n, "Cid", "Newsid", "Title", "Minpic", "Pic", "Url", "Istop", "Desc", "Createtime");
				item.addProperty("Commcount", String.valueOf(comments(info, n.get("Newsid").getAsString()).size()));
				list.add(item);
			}
			JsonObject o = StubServer.ok();
			o.add("News", list);
			return o;
		});
		server.on("getnewscontent", r -> {
			JsonObject n = find(info, "news", "Newsid", r.get("Newid"));
			if (n == null) {
				return StubServer.result(-1, "该资讯不存在");
			}
			List<JsonObject> comments = comments(info, r.get("Newid"));
			JsonArray list = new JsonArray();
			for (JsonObject c : comments) {
				list.add(copy(c, "Content", "Createtime", "Postname"));
			}
			JsonObject o = StubServer.ok();
			o.add("Newsid", n.get("Newsid"));
			o.add("Title", n.get("Title"));
			o.add("Pic", n.get("Pic"));
			o.add("Content", n.get("Content"));
			o.addProperty("Postcount", String.valueOf(comments.size()));
			o.add("Comments", list);
			return o;
		});
		// Newest first; Commentid "0" gives the first page, another the page of older comments after it.
		server.on("getnewscomments", r -> {
			long before = after(r.get("Commentid"));
			JsonArray list = new JsonArray();
			for (JsonObject c : comments(info, r.get("Newsid"))) {
				if (num(c, "Commentid") < before && list.size() < COMMENT_PAGE) {
					list.add(copy(c, "Content", "Commentid", "Newsid", "Createtime", "Postname"));
				}
			}
			JsonObject o = StubServer.ok();
			o.add("Comments", list);
			return o;
		});
		server.on("sendnewscomment", r -> {
			String content = r.get("Content");
			if (find(info, "news", "Newsid", r.get("Newsid")) == null) {
				return StubServer.result(-1, "该资讯不存在");
			}
			if (content == null || content.trim().isEmpty() || content.length() > 500) {
				return StubServer.result(-1, "评论内容须在1-500字之间");
			}
			long id = 0;
			for (JsonObject c : objects(info, "comments")) {
				id = Math.max(id, num(c, "Commentid"));
			}
			JsonObject c = new JsonObject();
			c.addProperty("Commentid", String.valueOf(id + 1));
			c.addProperty("Newsid", r.get("Newsid"));
			c.addProperty("Postname", r.get("SendName"));
			c.addProperty("Content", content);
			c.addProperty("Createtime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
			info.getAsJsonArray("comments").add(c);
			JsonObject o = StubServer.ok();
			o.add("Commentid", c.get("Commentid"));
			return o;
		});

		// The school's activities that start after LastDate ("0": all), newest first (DoingsBiz, its own host).
		server.on("/activity/getactivitys", r -> {
			long last = Long.parseLong(r.get("LastDate"));
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject a : objects(info, "activities")) {
				if (a.get("Schoolid").getAsString().equals(r.get("Schoolid")) && num(a, "StartTime") > last) {
					found.add(a);
				}
			}
			found.sort((a, b) -> Long.compare(num(b, "StartTime"), num(a, "StartTime")));
			JsonArray list = new JsonArray();
			for (JsonObject a : found) {
				list.add(copy(a, "ActivityId", "Title", "BigPic", "CreateDate", "Summary", "StartTime", "EndTime", "Url"));
			}
			JsonObject o = StubServer.ok();
			o.add("Activitys", list);
			return o;
		});
	}

	/** A news item's comments, newest first. */
	private static List<JsonObject> comments(JsonObject info, String newsId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : objects(info, "comments")) {
			if (c.get("Newsid").getAsString().equals(newsId)) {
				list.add(c);
			}
		}
		list.sort((a, b) -> Long.compare(num(b, "Commentid"), num(a, "Commentid")));
		return list;
	}

	/** The paging id: items before it ("0" or none: all). */
	private static long after(String id) {
		long n = num(id);
		return n <= 0 ? Long.MAX_VALUE : n;
	}

	private static List<JsonObject> objects(JsonObject parent, String name) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : parent.getAsJsonArray(name)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private static JsonObject find(JsonObject parent, String list, String field, String value) {
		for (JsonObject o : objects(parent, list)) {
			if (o.get(field).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static JsonObject copy(JsonObject from, String... fields) {
		JsonObject o = new JsonObject();
		for (String f : fields) {
			o.add(f, from.get(f));
		}
		return o;
	}

	private static long num(JsonObject o, String field) {
		return num(o.get(field).getAsString());
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
