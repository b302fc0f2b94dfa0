// The replacement server's actions for contacts (teachers, classes, class members), "my classes" and custom groups.
package cn.dallator.xxt2.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Teachers and officers come from "teachers" and contacts.staff (officers: Position "a-b-c-d"); a class's teachers
 * are those whose Classes hold it, titled 班主任 (its Classteacher) or 科任老师. Custom groups (contacts.groups)
 * belong to an owner identity and a Grouptype (1: students/parents by Sid, 2: teachers by Id).
 */
class ContactActions {

	static void register(final StubServer server) {
		final Store store = server.store;
		if (!store.data.has("contacts")) {
			store.data.add("contacts", new JsonObject());
		}
		final JsonObject seed = store.data.getAsJsonObject("contacts");
		if (!seed.has("groups")) {
			seed.add("groups", new JsonArray());
		}
		final JsonArray groups = seed.getAsJsonArray("groups");
		// "My classes" chosen per identity (Commonlyclassmng); a teacher's default is the classes taught.
		if (!seed.has("commonly")) {
			seed.add("commonly", new JsonObject());
		}
		final JsonObject commonClasses = seed.getAsJsonObject("commonly");
		final int[] nextGroup = {1};

		server.on("getteachers", r -> {
			String cid = r.get("cid");
			JsonObject me = person(store, seed, r.get("id"));
			JsonArray users = new JsonArray();
			for (JsonObject t : people(store, seed)) {
				String position = t.get("Position").getAsString();
				if (cid != null && !cid.isEmpty()) {
					if (!split(t.get("Classes").getAsString()).contains(cid)) {
						continue;
					}
					position = cid.equals(t.get("Classteacher").getAsString()) ? "班主任" : "科任老师";
				} else if (me == null ? !isOfficer(t) || !"security".equals(HomeActions.role(store, r.get("id")))
						: isOfficer(t) && !isOfficer(me)) {
					continue; // a school's security staff reach the officers
				}
				JsonObject u = new JsonObject();
				u.add("Id", t.get("Id"));
				u.add("Tname", t.get("Tname"));
				u.addProperty("Position", position);
				u.addProperty("Sex", t.get("Sex").getAsInt());
				u.addProperty("Birthdate", new SimpleDateFormat("yyyy-MM-dd").parse(
						t.get("Birthdate").getAsString()).getTime() / 1000);
				u.addProperty("Photo", t.get("Photo").getAsInt());
				u.add("Subject", t.get("Subjects"));
				u.add("Telephone", t.get("Telephone"));
				u.add("Classes", t.get("Classes"));
				u.add("Classteacher", t.get("Classteacher"));
				u.addProperty("IsActivate", "1");
				users.add(u);
			}
			JsonObject o = StubServer.ok();
			JsonObject cls = cid == null || cid.isEmpty() ? null : store.find("classes", "Cid", cid);
			o.addProperty("Class", cls == null ? "" : cls.get("Cname").getAsString());
			o.add("Users", users);
			return o;
		});
		server.on("getclasslist", r -> {
			List<String> only = split(r.get("Cid"));
			JsonArray classes = new JsonArray();
			for (JsonElement e : store.list("classes")) {
				JsonObject c = e.getAsJsonObject();
				if (only.isEmpty() || only.contains(c.get("Cid").getAsString())) {
					JsonObject o = new JsonObject();
					o.add("Cid", c.get("Cid"));
					o.add("Cname", c.get("Cname"));
					o.add("Gname", c.get("Gname"));
					classes.add(o);
				}
			}
			JsonObject o = StubServer.ok();
			o.add("Classes", classes);
			return o;
		});
		server.on("getcommonlyclass", r -> {
			JsonObject me = store.find("teachers", "Id", r.get("Id"));
			if (me == null) {
				return StubServer.result(-1, "没有该教师");
			}
			JsonElement ids = commonClasses.get(r.get("Id"));
			JsonArray list = new JsonArray();
			for (String cid : split((ids != null ? ids : me.get("Classes")).getAsString())) {
				JsonObject c = store.find("classes", "Cid", cid);
				JsonObject g = new JsonObject();
				g.add("Gradename", c.get("Gname"));
				g.add("Classname", c.get("Cname"));
				g.add("Classid", c.get("Cid"));
				list.add(g);
			}
			JsonObject o = StubServer.ok();
			o.add("Classgroup", list);
			return o;
		});
		server.on("commonlyclassmng", r -> {
			List<String> ids = split(r.get("Ids"));
			if (store.find("teachers", "Id", r.get("Id")) == null || ids.isEmpty()) {
				return StubServer.result(-1, "参数错误");
			}
			for (String cid : ids) {
				if (store.find("classes", "Cid", cid) == null) {
					return StubServer.result(-1, "没有该班级");
				}
			}
			commonClasses.addProperty(r.get("Id"), String.join(",", ids));
			return StubServer.ok();
		});
		server.on("getclassuser", r -> {
			JsonArray classes = new JsonArray();
			for (String cid : split(r.get("Cid"))) {
				JsonObject c = store.find("classes", "Cid", cid);
				if (c == null) {
					continue;
				}
				JsonArray users = new JsonArray();
				for (JsonElement s : store.list("students")) {
					if (cid.equals(s.getAsJsonObject().get("Cid").getAsString())) {
						users.add(studentUser(s.getAsJsonObject()));
					}
				}
				JsonObject m = new JsonObject();
				m.add("Class", c.get("Cname"));
				m.add("Users", users);
				classes.add(m);
			}
			JsonObject o = StubServer.ok();
			o.add("Classes", classes);
			return o;
		});
		server.on("getcustomgroup", r -> {
			String owner = r.get("Id");
			String type = r.get("Grouptype");
			JsonArray list = new JsonArray();
			synchronized (groups) {
				for (JsonElement e : groups) {
					JsonObject g = e.getAsJsonObject();
					if (g.get("Grouptype").getAsString().equals(type)
							&& (type.equals("0") || g.get("Owner").getAsString().equals(owner))) {
						JsonObject o = new JsonObject();
						o.add("Groupname", g.get("Groupname"));
						o.addProperty("GroupType", type);
						o.add("Groupid", g.get("Groupid"));
						JsonArray items = new JsonArray();
						for (String id : split(g.get("Ids").getAsString())) {
							items.add(member(store, seed, type, id));
						}
						o.add("Items", items);
						list.add(o);
					}
				}
			}
			JsonObject o = StubServer.ok();
			o.add("Customgroup", list);
			return o;
		});
		server.on("customgroupmng", r -> {
			String owner = r.get("Id");
			String type = r.get("Grouptype");
			String action = r.get("Action");
			String name = r.get("Groupname");
			List<String> ids = split(r.get("Ids"));
			if (!"1".equals(type) && !"2".equals(type) || store.accountOf(owner) == null) {
				return StubServer.result(-1, "参数错误");
			}
			for (String id : ids) {
				if (member(store, seed, type, id) == null) {
					return StubServer.result(-1, "成员不存在: " + id);
				}
			}
			synchronized (groups) {
				JsonObject group = null;
				for (JsonElement e : groups) {
					JsonObject g = e.getAsJsonObject();
					if (g.get("Owner").getAsString().equals(owner) && g.get("Grouptype").getAsString().equals(type)
							&& g.get("Groupid").getAsString().equals(r.get("Groupid"))) {
						group = g;
					}
				}
				if ("0".equals(action)) {
					if (name == null || name.trim().isEmpty() || ids.isEmpty()) {
						return StubServer.result(-1, "群组名和成员不能为空");
					}
					group = new JsonObject();
					group.addProperty("Groupid", "cg" + nextGroup[0]++);
					group.addProperty("Owner", owner);
					group.addProperty("Grouptype", type);
					groups.add(group);
				} else if (group == null) {
					return StubServer.result(-1, "群组不存在");
				} else if ("2".equals(action)) {
					groups.remove(group);
					return StubServer.ok();
				} else if (!"1".equals(action) || ids.isEmpty()) {
					return StubServer.result(-1, "参数错误");
				}
				if (name != null && !name.trim().isEmpty()) {
					group.addProperty("Groupname", name);
				}
				group.addProperty("Ids", String.join(",", ids));
				JsonObject o = StubServer.ok();
				o.add("Groupid", group.get("Groupid"));
				return o;
			}
		});
	}

	/** A group member as ClassMemResult.Users: a student (Grouptype 1, by Sid) or a teacher (2, by Id); or null. */
	private static JsonObject member(Store store, JsonObject seed, String type, String id) {
		if ("2".equals(type)) {
			JsonObject t = person(store, seed, id);
			if (t == null) {
				return null;
			}
			JsonObject u = new JsonObject();
			u.add("Sid", t.get("Id"));
			u.add("Sname", t.get("Tname"));
			u.add("Sex", t.get("Sex"));
			u.add("Position", t.get("Position"));
			u.add("Birthdate", t.get("Birthdate"));
			u.addProperty("Photo", t.get("Photo").getAsInt());
			u.add("Identityid", t.get("Id"));
			u.addProperty("Relativename", "");
			u.add("Telephone", t.get("Telephone"));
			return u;
		}
		JsonObject s = store.find("students", "Sid", id);
		return s == null ? null : studentUser(s);
	}

	/** A student as a class member: the student with the first parent's identity, relation and phone. */
	private static JsonObject studentUser(JsonObject s) {
		JsonObject parent = s.getAsJsonArray("parents").get(0).getAsJsonObject();
		JsonObject u = new JsonObject();
		u.add("Sid", s.get("Sid"));
		u.add("Sname", s.get("Sname"));
		u.add("Sex", s.get("Sex"));
		u.add("Position", s.get("Position"));
		u.add("Birthdate", s.get("Birthdate"));
		u.addProperty("Photo", s.get("Photo").getAsInt());
		u.add("Identityid", parent.get("Id"));
		u.add("Relativename", parent.get("Relativename"));
		u.add("Telephone", parent.get("Telephone"));
		return u;
	}

	/** School teachers and managers, then the officers' staff (contacts.staff). */
	private static List<JsonObject> people(Store store, JsonObject seed) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : store.list("teachers")) {
			all.add(e.getAsJsonObject());
		}
		if (seed.has("staff")) {
			for (JsonElement e : seed.getAsJsonArray("staff")) {
				all.add(e.getAsJsonObject());
			}
		}
		return all;
	}

	private static JsonObject person(Store store, JsonObject seed, String id) {
		for (JsonObject t : people(store, seed)) {
			if (t.get("Id").getAsString().equalsIgnoreCase(id)) {
				return t;
			}
		}
		return null;
	}

	/** An officer's Position reads "a-b-c-d" (unit-department-post-rank). */
	private static boolean isOfficer(JsonObject t) {
		return t.get("Position").getAsString().split("-").length == 4;
	}

	private static List<String> split(String list) {
		List<String> ids = new ArrayList<String>();
		if (list != null) {
			for (String id : Arrays.asList(list.split(","))) {
				if (!id.trim().isEmpty()) {
					ids.add(id.trim());
				}
			}
		}
		return ids;
	}
}
