// The replacement server's actions for meals, timetable, score lines (photos go up and down through
// SettingActions' upfile and getfile; the class lists are ContactActions').
package cn.dallator.xxt2.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;

class DailyActions {

	private static final int PAGE = 10;

	static void register(final StubServer server) {
		final JsonObject daily = server.store.data.getAsJsonObject("daily");

		server.on("getmeal", r -> {
			JsonObject meal = meal(daily, r.get("Schoolid"), day(r.get("Mealdate")), false);
			JsonObject reply = StubServer.ok();
			reply.addProperty("SumPost", meal.getAsJsonArray("Posts").size());
			JsonObject m = new JsonObject();
			for (String f : new String[] {"Schoolid", "Mealdate", "Lastdate", "Goods", "Bads", "Userid", "Items"}) {
				m.add(f, meal.get(f));
			}
			m.addProperty("Isitem", flags(meal)[0] + "");
			m.addProperty("Ispic", flags(meal)[1] + "");
			m.add("Posts", page(meal.getAsJsonArray("Posts"), null));
			reply.add("Meal", m);
			return reply;
		});
		server.on("getmeallist", r -> {
			String from = day(r.get("Startdate")), to = day(r.get("Enddate"));
			JsonArray list = new JsonArray();
			for (JsonElement e : daily.getAsJsonArray("meals")) {
				JsonObject meal = e.getAsJsonObject();
				String date = meal.get("Mealdate").getAsString();
				if (meal.get("Schoolid").getAsString().equals(r.get("Schoolid")) && date.compareTo(from) >= 0
						&& date.compareTo(to) <= 0) {
					JsonObject o = new JsonObject();
					o.addProperty("Mealdate", date);
					o.addProperty("Isitem", flags(meal)[0]);
					o.addProperty("Ispic", flags(meal)[1]);
					list.add(o);
				}
			}
			JsonObject reply = StubServer.ok();
			reply.add("Meallist", list);
			return reply;
		});
		server.on("submitmeal", r -> {
			if (server.store.find("teachers", "Id", r.get("Uid")) == null) {
				return StubServer.result(-1, "没有发布餐单的权限");
			}
			JsonElement content = JsonParser.parseString(r.get("Content"));
			if (!content.isJsonArray()) {
				return StubServer.result(-1, "餐单格式错误");
			}
			JsonArray items = new JsonArray();
			for (JsonElement e : content.getAsJsonArray()) {
				JsonObject in = e.getAsJsonObject(), item = new JsonObject();
				int type = in.get("Itemtype").getAsInt();
				if (type < 0 || type > 4) {
					return StubServer.result(-1, "餐次错误");
				}
				item.add("Itemname", in.get("Itemname"));
				item.addProperty("Itemtype", type);
				item.add("Pics", in.has("Pics") ? in.get("Pics") : new JsonArray());
				item.add("Contents", in.has("Contents") ? in.get("Contents") : new JsonArray());
				items.add(item);
			}
			JsonObject meal = meal(daily, r.get("Schoolid"), day(r.get("Mealdate")), true);
			meal.add("Items", items);
			meal.addProperty("Userid", r.get("Uid"));
			meal.addProperty("Lastdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			return StubServer.ok();
		});
		server.on("postmeal", r -> {
			JsonObject meal = meal(daily, r.get("Schoolid"), day(r.get("Mealdate")), false);
			String action = r.get("Action"), uid = r.get("Uid");
			if (meal.getAsJsonArray("Items").size() == 0) {
				return StubServer.result(-1, "当天没有餐单");
			}
			JsonObject reply = StubServer.ok();
			if ("good".equals(action) || "bad".equals(action)) {
				JsonArray voters = meal.getAsJsonArray("voters");
				if (voters.contains(new JsonPrimitive(uid))) {
					return StubServer.result(-1, "今天已经评价过了");
				}
				voters.add(uid);
				String field = "good".equals(action) ? "Goods" : "Bads";
				meal.addProperty(field, meal.get(field).getAsInt() + 1);
			} else if ("post".equals(action)) {
				String text = r.get("Value");
				if (text == null || text.trim().isEmpty()) {
					return StubServer.result(-1, "内容不能为空");
				}
				JsonObject post = new JsonObject();
				post.addProperty("Postid", String.valueOf(daily.get("nextPostid").getAsInt()));
				daily.addProperty("nextPostid", daily.get("nextPostid").getAsInt() + 1);
				post.addProperty("Postdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				post.addProperty("Content", text);
				post.addProperty("Username", r.get("UserName"));
				post.addProperty("Userid", uid);
				JsonArray posts = new JsonArray();
				posts.add(post);
				posts.addAll(meal.getAsJsonArray("Posts"));
				meal.add("Posts", posts);
				reply.add("Commentid", post.get("Postid"));
			} else {
				return StubServer.result(-1, "未知操作");
			}
			return reply;
		});
		server.on("getmealposts", r -> {
			JsonObject meal = meal(daily, r.get("Schoolid"), day(r.get("Mealdate")), false);
			JsonObject reply = StubServer.ok();
			reply.add("Mealdate", meal.get("Mealdate"));
			reply.add("Posts", page(meal.getAsJsonArray("Posts"), r.get("Postid")));
			return reply;
		});
		server.on("getsyllabus", r -> {
			if (server.store.find("classes", "Cid", r.get("Classid")) == null) {
				return StubServer.result(-1, "班级不存在");
			}
			JsonObject reply = StubServer.ok();
			reply.addProperty("Classid", r.get("Classid"));
			JsonObject table = find(daily.getAsJsonArray("syllabus"), "Classid", r.get("Classid"));
			for (String f : new String[] {"Version", "Editdate", "Userid", "Content", "UserName"}) {
				reply.addProperty(f, table == null ? ("Version".equals(f) ? "0" : "") : table.get(f).getAsString());
			}
			return reply;
		});
		server.on("setsyllabus", r -> {
			if (server.store.find("classes", "Cid", r.get("Classid")) == null) {
				return StubServer.result(-1, "班级不存在");
			}
			JsonElement content = JsonParser.parseString(r.get("Content"));
			if (!content.isJsonObject()) {
				return StubServer.result(-1, "课程表格式错误");
			}
			JsonObject table = find(daily.getAsJsonArray("syllabus"), "Classid", r.get("Classid"));
			if (table == null) {
				table = new JsonObject();
				table.addProperty("Classid", r.get("Classid"));
				table.addProperty("Version", "0");
				daily.getAsJsonArray("syllabus").add(table);
			}
			table.addProperty("Version", String.valueOf(table.get("Version").getAsInt() + 1));
			table.addProperty("Content", content.toString());
			table.addProperty("Editdate", String.valueOf(System.currentTimeMillis() / 1000));
			table.addProperty("Userid", r.get("Uid"));
			table.addProperty("UserName", r.get("Username"));
			JsonObject reply = StubServer.ok();
			reply.addProperty("ClassId", r.get("Classid"));
			reply.add("Version", table.get("Version"));
			return reply;
		});

		server.on("getscoreline", r -> {
			JsonArray lines = new JsonArray();
			for (JsonElement e : daily.getAsJsonArray("scorelines")) {
				JsonObject line = new JsonObject();
				for (String f : new String[] {"Scorelinetype", "Scorelinename", "Scorelineid"}) {
					line.add(f, e.getAsJsonObject().get(f));
				}
				lines.add(line);
			}
			JsonObject reply = StubServer.ok();
			reply.add("Scoreline", lines);
			return reply;
		});
		server.on("getentranceexam", r -> {
			JsonObject line = find(daily.getAsJsonArray("scorelines"), "Scorelineid", r.get("Scorelineid"));
			if (line == null || !line.get("Scorelinetype").getAsString().equals(r.get("Scorelinetype"))) {
				return StubServer.result(-1, "没有该分数线");
			}
			JsonObject reply = StubServer.ok();
			reply.add("2".equals(r.get("Scorelinetype")) ? "Collegeentranceexam" : "Highschoolentranceexam",
					line.get("Years"));
			return reply;
		});

		// The class lists the timetable screen asks for; the contacts area answers them when it registers them.
	}

	/** The day ("yyyy-MM-dd", local time) of an epoch-seconds value, as the app sends Mealdate and its ranges. */
	static String day(String seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(seconds) * 1000));
	}

	/** A school's meal record of a day; made empty (and, when kept, stored) if there is none. */
	static synchronized JsonObject meal(JsonObject daily, String school, String date, boolean keep) {
		for (JsonElement e : daily.getAsJsonArray("meals")) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("Schoolid").getAsString().equals(school) && m.get("Mealdate").getAsString().equals(date)) {
				return m;
			}
		}
		JsonObject m = new JsonObject();
		m.addProperty("Schoolid", school);
		m.addProperty("Mealdate", date);
		m.addProperty("Lastdate", "");
		m.addProperty("Goods", 0);
		m.addProperty("Bads", 0);
		m.addProperty("Userid", "");
		m.add("Items", new JsonArray());
		m.add("Posts", new JsonArray());
		m.add("voters", new JsonArray());
		if (keep) {
			daily.getAsJsonArray("meals").add(m);
		}
		return m;
	}

	/** {Isitem, Ispic}: 1 when any meal of the day has dishes, or photos. */
	static int[] flags(JsonObject meal) {
		int[] f = new int[2];
		for (JsonElement e : meal.getAsJsonArray("Items")) {
			f[0] |= e.getAsJsonObject().getAsJsonArray("Contents").size() > 0 ? 1 : 0;
			f[1] |= e.getAsJsonObject().getAsJsonArray("Pics").size() > 0 ? 1 : 0;
		}
		return f;
	}

	/** Up to PAGE posts (newest first) older than the post whose id is the cursor, or the newest without one. */
	static JsonArray page(JsonArray posts, String cursor) {
		JsonArray out = new JsonArray();
		boolean after = cursor == null;
		for (JsonElement p : posts) {
			if (after && out.size() < PAGE) {
				out.add(p);
			}
			after |= p.getAsJsonObject().get("Postid").getAsString().equals(cursor);
		}
		return out;
	}

	static JsonObject find(JsonArray list, String field, String value) {
		for (JsonElement e : list) {
			if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
