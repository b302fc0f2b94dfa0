// The replacement server's actions for publishing (sendnewmsg), the message boxes (getnoticemsg) and the
// templates (gettemplate, addtemplate). Files go up and down through SettingActions' upfile and getfile.
package cn.dallator.xxt2.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A message goes to every receiver that its Users (identity ids, or student ids meaning their parents) and Classid
 * (the parents of the class's students) name; a whole-school notice (108) names none and goes to every identity.
 * The templates of the seed's "messages" are the system groups per function (106: 差评, 好评, 星级 in this order, as
 * the conduct screens index them by comment type) and the identities' own templates; a 106 template's Content is the
 * conduct JSON {"Comment","Result"}.
 */
class MessageActions {

	/** Messages per page of getnoticemsg, and templates per page of a template group. */
	static final int PAGE = 10;

	static void register(final StubServer server) {
		final Store store = server.store;
		if (!store.data.has("messages")) {
			store.data.add("messages", new JsonObject());
		}
		final JsonObject seed = store.data.getAsJsonObject("messages");
		for (String list : new String[] {"groups", "templates"}) {
			if (!seed.has(list)) {
				seed.add(list, new JsonArray());
			}
		}
		// Who a sent notice was addressed to, as its sender's box lists it: mid -> {Receivetype, Receives}.
		final Map<String, JsonObject> addressed = Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>());
		final int[] nextTemplate = {1000};

		server.on("sendnewmsg", r -> {
			String sender = r.get("Id");
			String function = r.get("FunctionId");
			if (store.accountOf(sender) == null || function == null || r.get("Content") == null) {
				return StubServer.result(-1, "参数错误");
			}
			JsonArray receives = new JsonArray();
			Set<String> receivers = new LinkedHashSet<String>();
			for (String cid : split(r.get("Classid"))) {
				JsonObject cls = store.find("classes", "Cid", cid);
				if (cls == null) {
					return StubServer.result(-1, "没有该班级");
				}
				receives.add(user(cid, cls.get("Cname").getAsString()));
				for (JsonElement s : store.list("students")) {
					if (cid.equals(s.getAsJsonObject().get("Cid").getAsString())) {
						receivers.addAll(parents(s.getAsJsonObject()));
					}
				}
			}
			for (String id : split(r.get("Users"))) {
				JsonObject student = store.find("students", "Sid", id);
				JsonObject cls = store.find("classes", "Cid", id); // a visual homework names its classes here
				receives.add(user(id, student != null ? student.get("Sname").getAsString()
						: cls != null ? cls.get("Cname").getAsString() : store.nameOf(id)));
				receivers.addAll(student != null ? parents(student) : cls != null ? OfficeActions.parents(store, id)
						: Arrays.asList(id));
			}
			if ("607".equals(function) || "609".equals(function)) {
				receivers.clear(); // a reply to a meeting or a material request: to the notice's sender
				receivers.addAll(OfficeActions.repliedTo(store, r.get("Content")));
			}
			if ("108".equals(function)) {
				for (JsonElement a : store.list("accounts")) {
					for (JsonElement i : a.getAsJsonObject().getAsJsonArray("Identitys")) {
						receivers.add(i.getAsJsonObject().get("Id").getAsString());
					}
				}
				receivers.remove(sender);
			}
			if (receivers.isEmpty()) {
				return StubServer.result(-1, "没有接收人");
			}
			Messages.Message m = store.messages.add(r.get("Mid"), sender, function, r.get("Content"), receivers);
			JsonObject to = new JsonObject();
			to.addProperty("Receivetype", split(r.get("Classid")).isEmpty() ? "0" : "1");
			to.add("Receives", receives);
			addressed.put(m.mid, to);
			JsonObject o = StubServer.ok();
			o.addProperty("Mid", m.mid);
			return o;
		});
		server.on("getnoticemsg", r -> {
			String id = r.get("Id");
			boolean sent = "0".equals(r.get("GetType"));
			List<String> functions = "100".equals(r.get("Functionid")) ? Arrays.asList("102", "103")
					: Arrays.asList(r.get("Functionid"));
			String sdate = r.get("Sdate");
			long before = sdate == null || sdate.isEmpty() ? Long.MAX_VALUE : Long.parseLong(sdate);
			List<Messages.Message> page = new ArrayList<Messages.Message>();
			List<Messages.Message> all = store.messages.all();
			for (int i = all.size() - 1; i >= 0 && page.size() < PAGE; i--) {
				Messages.Message m = all.get(i);
				if (functions.contains(m.functionId) && m.time < before
						&& (sent ? m.senderId.equalsIgnoreCase(id) : m.fetched.containsKey(id))) {
					page.add(m);
				}
			}
			// The newest page before Sdate, oldest first: the box turns it round and shows its newest.
			Collections.reverse(page);
			JsonArray list = new JsonArray();
			for (Messages.Message m : page) {
				JsonObject to = addressed.get(m.mid);
				JsonObject o = new JsonObject();
				o.addProperty("Id", m.senderId);
				o.addProperty("Mid", m.mid);
				o.addProperty("Content", m.content);
				o.addProperty("Receivetype", to != null ? to.get("Receivetype").getAsString() : "0");
				o.addProperty("Functionid", m.functionId);
				o.addProperty("Sendtime", String.valueOf(m.time));
				o.addProperty("Tname", m.senderName);
				o.addProperty("Usertype", usertype(store, m.senderId));
				o.add("Receives", to != null ? to.get("Receives") : new JsonArray());
				list.add(o);
			}
			JsonObject o = StubServer.ok();
			o.add("Messages", list);
			return o;
		});
		server.on("gettemplate", r -> {
			String id = r.get("Id");
			String function = r.get("Functionid");
			JsonArray templates = new JsonArray();
			JsonArray groups = new JsonArray();
			if ("1".equals(r.get("type"))) {
				JsonObject group = null;
				for (JsonElement e : seed.getAsJsonArray("groups")) {
					if (e.getAsJsonObject().get("Groupid").getAsString().equals(r.get("Groupid"))) {
						group = e.getAsJsonObject();
					}
				}
				if (group == null) {
					return StubServer.result(-1, "没有该模板组");
				}
				String cursor = r.get("Templateid");
				long after = cursor == null || cursor.isEmpty() ? 0 : Long.parseLong(cursor);
				for (JsonElement t : group.getAsJsonArray("Templates")) {
					if (t.getAsJsonObject().get("Templateid").getAsLong() > after && templates.size() < PAGE) {
						templates.add(template(t.getAsJsonObject(), group.get("Functionid").getAsString()));
					}
				}
			} else {
				for (JsonElement e : seed.getAsJsonArray("groups")) {
					if (e.getAsJsonObject().get("Functionid").getAsString().equals(function)) {
						JsonObject g = new JsonObject();
						g.add("Groupid", e.getAsJsonObject().get("Groupid"));
						g.add("Groupname", e.getAsJsonObject().get("Groupname"));
						groups.add(g);
					}
				}
				synchronized (seed) {
					JsonArray own = seed.getAsJsonArray("templates");
					for (int i = own.size() - 1; i >= 0; i--) {
						JsonObject t = own.get(i).getAsJsonObject();
						if (t.get("Owner").getAsString().equalsIgnoreCase(id)
								&& t.get("Functionid").getAsString().equals(function)) {
							templates.add(template(t, function));
						}
					}
				}
			}
			JsonObject o = StubServer.ok();
			o.add("Sysgroup", groups);
			o.add("Templates", templates);
			return o;
		});
		server.on("addtemplate", r -> {
			String id = r.get("Id");
			String templateId = r.get("Templateid");
			if (store.accountOf(id) == null) {
				return StubServer.result(-1, "没有该用户");
			}
			synchronized (seed) {
				JsonArray own = seed.getAsJsonArray("templates");
				JsonObject o = StubServer.ok();
				if (templateId != null && !templateId.isEmpty()) {
					for (int i = 0; i < own.size(); i++) {
						JsonObject t = own.get(i).getAsJsonObject();
						if (t.get("Templateid").getAsString().equals(templateId)
								&& t.get("Owner").getAsString().equalsIgnoreCase(id)) {
							own.remove(i);
							o.addProperty("Templateid", templateId);
							return o;
						}
					}
					return StubServer.result(-1, "没有该模板");
				}
				String content = r.get("Content");
				if (content == null || content.trim().isEmpty() || r.get("Functionid") == null) {
					return StubServer.result(-1, "模板内容不能为空");
				}
				JsonObject t = new JsonObject();
				t.addProperty("Templateid", String.valueOf(++nextTemplate[0]));
				t.addProperty("Owner", id);
				t.addProperty("Functionid", r.get("Functionid"));
				t.addProperty("Content", content);
				own.add(t);
				o.add("Templateid", t.get("Templateid"));
				return o;
			}
		});
	}

	/** A template as the app reads it: a conduct template (106) also gives the comment text of its Content. */
	private static JsonObject template(JsonObject t, String function) {
		JsonObject o = new JsonObject();
		o.add("Templateid", t.get("Templateid"));
		o.add("Content", t.get("Content"));
		if ("106".equals(function)) {
			o.add("Comment", JsonParser.parseString(t.get("Content").getAsString()).getAsJsonObject().get("Comment"));
		}
		return o;
	}

	private static JsonObject user(String id, String name) {
		JsonObject u = new JsonObject();
		u.addProperty("Id", id);
		u.addProperty("Name", name);
		return u;
	}

	private static List<String> parents(JsonObject student) {
		List<String> ids = new ArrayList<String>();
		for (JsonElement p : student.getAsJsonArray("parents")) {
			ids.add(p.getAsJsonObject().get("Id").getAsString());
		}
		return ids;
	}

	/** The Usertype of an identity ("1" teacher, "0" parent, ...), "" when unknown. */
	private static String usertype(Store store, String identityId) {
		JsonObject account = store.accountOf(identityId);
		if (account != null) {
			for (JsonElement i : account.getAsJsonArray("Identitys")) {
				if (i.getAsJsonObject().get("Id").getAsString().equalsIgnoreCase(identityId)) {
					return i.getAsJsonObject().get("Usertype").getAsString();
				}
			}
		}
		return "";
	}

	private static List<String> split(String list) {
		List<String> ids = new ArrayList<String>();
		if (list != null) {
			for (String id : list.split(",")) {
				if (!id.trim().isEmpty()) {
					ids.add(id.trim());
				}
			}
		}
		return ids;
	}
}
