// The replacement server's actions for votes (types, voter lists, publish, a voter's votes, questions, answers).
package cn.dallator.xxt2.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class VoteActions {

	static void register(final StubServer server) {
		final Store store = server.store;
		// "votes": {"types": [{id, type}], "themes": [stored votes]}; a theme's "answers" maps voter -> item ids.
		final JsonObject votes = store.data.getAsJsonObject("votes");
		server.on("getvotetype", r -> {
			if (store.find("teachers", "Id", r.get("id")) == null) {
				return StubServer.result(-1, "没有发起投票的权限");
			}
			JsonObject o = StubServer.ok();
			o.add("types", votes.get("types"));
			return o;
		});
		server.on("getclassbytype", r -> {
			JsonObject teacher = store.find("teachers", "Id", r.get("tid"));
			if (teacher == null) {
				return StubServer.result(-1, "没有该教师");
			}
			// type "1": the teacher's own classes; otherwise all classes of the school, grouped by grade.
			List<String> mine = Arrays.asList(teacher.get("Classes").getAsString().split(","));
			Map<String, JsonObject> grades = new LinkedHashMap<String, JsonObject>();
			for (JsonElement e : store.list("classes")) {
				JsonObject c = e.getAsJsonObject();
				if ("1".equals(r.get("type")) && !mine.contains(c.get("Cid").getAsString())) {
					continue;
				}
				String gid = c.get("Gid").getAsString();
				if (!grades.containsKey(gid)) {
					JsonObject g = new JsonObject();
					g.addProperty("id", gid);
					g.addProperty("name", c.get("Gname").getAsString());
					g.add("clses", new JsonArray());
					grades.put(gid, g);
				}
				JsonObject cls = new JsonObject();
				cls.addProperty("id", c.get("Cid").getAsString());
				cls.addProperty("gid", gid);
				cls.addProperty("name", c.get("Cname").getAsString());
				grades.get(gid).getAsJsonArray("clses").add(cls);
			}
			JsonArray list = new JsonArray();
			grades.values().forEach(list::add);
			JsonObject o = StubServer.ok();
			o.add("grades", list);
			return o;
		});
		server.on("getschoolteachers", r -> {
			if (store.find("teachers", "Id", r.get("tid")) == null) {
				return StubServer.result(-1, "没有该教师");
			}
			// The school's staff: teacher (1) and manager (2) identities, not the bureau's officers.
			JsonArray names = new JsonArray();
			for (JsonElement e : store.list("teachers")) {
				String id = e.getAsJsonObject().get("Id").getAsString();
				String type = usertype(store, id);
				if ("1".equals(type) || "2".equals(type)) {
					JsonObject t = new JsonObject();
					t.addProperty("id", id);
					t.addProperty("name", e.getAsJsonObject().get("Tname").getAsString());
					names.add(t);
				}
			}
			JsonObject o = StubServer.ok();
			o.add("names", names);
			return o;
		});
		server.on("setvote", r -> {
			String title = r.get("voteTitle");
			JsonArray users = r.fields.has("users") ? r.fields.getAsJsonArray("users") : new JsonArray();
			JsonArray questions = r.fields.has("votes") ? r.fields.getAsJsonArray("votes") : new JsonArray();
			if (store.find("teachers", "Id", r.get("code")) == null) {
				return StubServer.result(-1, "没有发起投票的权限");
			}
			if (title == null || title.isEmpty() || users.size() == 0 || questions.size() == 0) {
				return StubServer.result(-1, "投票主题、投票人和题目不能为空");
			}
			JsonArray stored = new JsonArray();
			for (int i = 0; i < questions.size(); i++) {
				JsonObject q = questions.get(i).getAsJsonObject();
				JsonArray items = q.has("items") ? q.getAsJsonArray("items") : new JsonArray();
				if (!q.has("title") || items.size() == 0) {
					return StubServer.result(-1, "第" + (i + 1) + "题不完整");
				}
				JsonObject question = new JsonObject();
				question.addProperty("id", String.valueOf(i + 1));
				question.add("title", q.get("title"));
				question.addProperty("isSingle", q.has("isSingle") && q.get("isSingle").getAsBoolean());
				JsonArray storedItems = new JsonArray();
				for (JsonElement e : items) {
					// Option ids are the letters A, B, ...; prefixed with the question number to be unique.
					JsonObject item = new JsonObject();
					item.addProperty("ItemId", (i + 1) + e.getAsJsonObject().get("ItemId").getAsString());
					item.add("Itemtitle", e.getAsJsonObject().get("Itemtitle"));
					storedItems.add(item);
				}
				question.add("items", storedItems);
				stored.add(question);
			}
			JsonObject theme = new JsonObject();
			synchronized (votes) {
				JsonArray themes = votes.getAsJsonArray("themes");
				theme.addProperty("id", String.valueOf(themes.size() + 1));
				theme.addProperty("typeId", r.get("typeId"));
				theme.addProperty("title", title);
				theme.addProperty("desc", r.get("voteDesc"));
				theme.addProperty("Viewresult", r.get("Viewresult"));
				theme.addProperty("Hiddenmodule", r.get("Hiddenmodule"));
				theme.addProperty("Countdays", r.get("Countdays"));
				theme.addProperty("publisher", r.get("code"));
				theme.addProperty("time", System.currentTimeMillis() / 1000);
				theme.add("voters", users);
				theme.add("questions", stored);
				theme.add("answers", new JsonObject());
				themes.add(theme);
			}
			// Each voter (a picked teacher, the parents of a picked class) gets a message of function 107.
			List<String> voters = new ArrayList<String>();
			for (JsonElement e : users) {
				JsonObject v = e.getAsJsonObject();
				voters.addAll(v.get("type").getAsInt() == 1 ? Arrays.asList(v.get("id").getAsString())
						: OfficeActions.parents(store, v.get("id").getAsString()));
			}
			JsonObject content = new JsonObject();
			content.addProperty("Title", title);
			content.addProperty("Msgcontent", title);
			store.messages.add(null, r.get("code"), "107", content.toString(), voters);
			JsonObject o = StubServer.ok();
			o.addProperty("themeId", theme.get("id").getAsString());
			return o;
		});
		server.on("getvotelist", r -> {
			// The votes whose voters include the user (code), newest first, with VoteThemeBean's fields.
			String user = r.get("code");
			long now = System.currentTimeMillis() / 1000;
			JsonArray list = new JsonArray();
			synchronized (votes) {
				JsonArray themes = votes.getAsJsonArray("themes");
				for (int i = themes.size() - 1; i >= 0; i--) {
					JsonObject theme = themes.get(i).getAsJsonObject();
					if (!inRange(store, theme, user)) {
						continue;
					}
					long time = theme.has("time") ? theme.get("time").getAsLong() : now; // a seeded vote: just published
					String publisher = theme.get("publisher").getAsString();
					JsonObject t = new JsonObject();
					t.add("id", theme.get("id"));
					t.addProperty("typeId", theme.get("typeId").getAsInt());
					t.add("title", theme.get("title"));
					t.add("content", theme.get("desc"));
					t.addProperty("publisher", store.nameOf(publisher));
					t.addProperty("publishDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000)));
					t.addProperty("lastDays", Math.max(0, theme.get("Countdays").getAsInt() - (int) ((now - time) / 86400)));
					t.addProperty("voteType", theme.getAsJsonObject("answers").has(user) ? 1
							: publisher.equalsIgnoreCase(user) ? 2 : 0);
					t.addProperty("inRange", true);
					t.addProperty("privilege", theme.get("Viewresult").getAsInt());
					t.addProperty("isAnonymous", theme.get("Hiddenmodule").getAsInt());
					list.add(t);
				}
			}
			JsonObject o = StubServer.ok();
			o.add("themes", list);
			return o;
		});
		server.on("getvoteresult", r -> {
			JsonObject theme = theme(votes, r.get("themeId"));
			if (theme == null) {
				return StubServer.result(-1, "投票不存在");
			}
			// The questions with the number of votes each option and each question has had.
			JsonArray exams = new JsonArray();
			synchronized (votes) {
				for (JsonElement e : theme.getAsJsonArray("questions")) {
					JsonObject q = e.getAsJsonObject().deepCopy();
					int voted = 0;
					for (Map.Entry<String, JsonElement> a : theme.getAsJsonObject("answers").entrySet()) {
						boolean any = false;
						for (JsonElement item : q.getAsJsonArray("items")) {
							if (a.getValue().getAsJsonArray().contains(item.getAsJsonObject().get("ItemId"))) {
								int nums = item.getAsJsonObject().has("nums") ? item.getAsJsonObject().get("nums").getAsInt() : 0;
								item.getAsJsonObject().addProperty("nums", nums + 1);
								any = true;
							}
						}
						voted += any ? 1 : 0;
					}
					q.addProperty("nums", voted);
					exams.add(q);
				}
			}
			JsonObject o = StubServer.ok();
			o.add("exams", exams);
			return o;
		});
		server.on("submitvote", r -> {
			JsonObject theme = theme(votes, r.get("themeId"));
			String voter = r.get("code");
			if (theme == null) {
				return StubServer.result(-1, "投票不存在");
			}
			if (!inRange(store, theme, voter)) {
				return StubServer.result(-1, "您不在投票范围内");
			}
			JsonArray chosen = r.fields.has("items") ? r.fields.getAsJsonArray("items") : new JsonArray();
			// Every question answered, a single-choice question once, and no option of another vote.
			int matched = 0;
			for (JsonElement e : theme.getAsJsonArray("questions")) {
				int n = 0;
				for (JsonElement item : e.getAsJsonObject().getAsJsonArray("items")) {
					n += chosen.contains(item.getAsJsonObject().get("ItemId")) ? 1 : 0;
				}
				if (n == 0 || (n > 1 && e.getAsJsonObject().get("isSingle").getAsBoolean())) {
					return StubServer.result(-1, "请回答每一道题");
				}
				matched += n;
			}
			if (matched != chosen.size()) {
				return StubServer.result(-1, "选项不属于该投票");
			}
			synchronized (votes) {
				JsonObject answers = theme.getAsJsonObject("answers");
				if (answers.has(voter)) {
					return StubServer.result(-1, "您已投过票");
				}
				answers.add(voter, chosen);
			}
			return StubServer.ok();
		});
	}

	static JsonObject theme(JsonObject votes, String id) {
		for (JsonElement e : votes.getAsJsonArray("themes")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A voter is a teacher named in the vote (type 1) or a parent of a student in a class named in it (type 2). */
	static boolean inRange(Store store, JsonObject theme, String identity) {
		JsonObject student = store.studentOfParent(identity);
		for (JsonElement e : theme.getAsJsonArray("voters")) {
			JsonObject v = e.getAsJsonObject();
			String id = v.get("id").getAsString();
			if (v.get("type").getAsInt() == 1 ? id.equalsIgnoreCase(identity)
					: student != null && id.equals(student.get("Cid").getAsString())) {
				return true;
			}
		}
		return false;
	}

	static String usertype(Store store, String identity) {
		JsonObject account = store.accountOf(identity);
		if (account != null) {
			for (JsonElement i : account.getAsJsonArray("Identitys")) {
				if (i.getAsJsonObject().get("Id").getAsString().equalsIgnoreCase(identity)) {
					return i.getAsJsonObject().get("Usertype").getAsString();
				}
			}
		}
		return null;
	}
}
