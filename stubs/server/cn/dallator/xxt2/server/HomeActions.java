// The replacement server's actions for new messages (getnewmessage, from the message store, see Messages) and
// the daily-work functions per role (getfunctions, from the seed's "home"."functions"). The UDP push server is
// PushServer.
package cn.dallator.xxt2.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class HomeActions {

	static void register(final StubServer server) {
		final Store store = server.store;
		server.on("getnewmessage", r -> {
			String receiver = r.get("Id");
			JsonArray list = new JsonArray();
			for (Messages.Message m : store.messages.takeNew(receiver)) {
				JsonObject o = new JsonObject();
				o.addProperty("Mid", m.mid);
				o.addProperty("Content", m.content);
				o.addProperty("Functionid", m.functionId);
				o.addProperty("Sendtime", String.valueOf(m.time));
				o.addProperty("Id", m.senderId);
				o.addProperty("Tname", m.senderName);
				o.addProperty("Receiverid", receiver);
				list.add(o);
			}
			JsonObject o = StubServer.ok();
			o.addProperty("Curtime", String.valueOf(System.currentTimeMillis() / 1000));
			o.addProperty("Residue", "0");
			o.add("Messages", list);
			return o;
		});
		server.on("getfunctions", r -> {
			String role = role(store, r.get("id"));
			if (role == null) {
				return StubServer.result(-1, "没有该身份");
			}
			JsonObject o = StubServer.ok();
			o.add("Functions", store.data.getAsJsonObject("home").getAsJsonObject("functions").get(role));
			return o;
		});
	}

	/** "teacher", "manager", "officer", "security" (a parent who is a school's security head or officer) or "parent". */
	static String role(Store store, String identityId) {
		JsonObject account = store.accountOf(identityId);
		if (account == null) {
			return null;
		}
		for (JsonElement e : account.getAsJsonArray("Identitys")) {
			JsonObject identity = e.getAsJsonObject();
			if (identity.get("Id").getAsString().equalsIgnoreCase(identityId)) {
				switch (identity.get("Usertype").getAsString()) {
				case "1":
					return "teacher";
				case "2":
					return "manager";
				case "10":
					return "officer";
				default:
					JsonObject student = store.studentOfParent(identityId);
					JsonElement cls = student == null ? null : student.get("Class");
					return cls != null && cls.getAsString().startsWith("安全") ? "security" : "parent";
				}
			}
		}
		return null;
	}
}
