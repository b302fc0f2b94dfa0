// The replacement server's state: seeded from stubs/server-data.json, kept in memory.
package cn.dallator.xxt2.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Store {

	public final JsonObject data;
	/** Verify codes sent by SMS, and reset tokens, per mobile. */
	public final Map<String, String> verifyCodes = new HashMap<String, String>();
	final Map<String, String> resetTokens = new HashMap<String, String>();
	/** Identities whose account has since logged in on another device. */
	private final Set<String> elsewhere = new HashSet<String>();
	/** The messages accounts have sent (getnewmessage hands them out; sendnewmsg and chat add to them). */
	public final Messages messages = new Messages(this);

	public Store(JsonObject data) {
		this.data = data;
	}

	/** Reads the seed file (stubs/server-data.json, from the project root or the path in stub.data). */
	public static Store load() throws IOException {
		File file = new File(System.getProperty("stub.data", "stubs/server-data.json"));
		return new Store(JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject());
	}

	public JsonArray list(String name) {
		return data.getAsJsonArray(name);
	}

	/** The first object of the named list whose field equals the value (case-insensitive), or null. */
	public JsonObject find(String list, String field, String value) {
		for (JsonElement e : list(list)) {
			JsonElement v = e.getAsJsonObject().get(field);
			if (v != null && value != null && v.getAsString().equalsIgnoreCase(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	public JsonObject account(String mobile) {
		return find("accounts", "Mobile", mobile);
	}

	/** The account that holds an identity id. */
	public JsonObject accountOf(String identityId) {
		for (JsonElement a : list("accounts")) {
			for (JsonElement i : a.getAsJsonObject().getAsJsonArray("Identitys")) {
				if (i.getAsJsonObject().get("Id").getAsString().equalsIgnoreCase(identityId)) {
					return a.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** The student whose parents include the parent identity, or null. */
	public JsonObject studentOfParent(String parentId) {
		for (JsonElement s : list("students")) {
			for (JsonElement p : s.getAsJsonObject().getAsJsonArray("parents")) {
				if (p.getAsJsonObject().get("Id").getAsString().equalsIgnoreCase(parentId)) {
					return s.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** Another device logged in with this mobile: its identities in use here get "logged in elsewhere". */
	public synchronized void loginElsewhere(String mobile) {
		for (JsonElement i : account(mobile).getAsJsonArray("Identitys")) {
			elsewhere.add(i.getAsJsonObject().get("Id").getAsString());
			messages.push(4, i.getAsJsonObject().get("Id").getAsString());
		}
	}

	synchronized void loggedIn(JsonObject account) {
		for (JsonElement i : account.getAsJsonArray("Identitys")) {
			elsewhere.remove(i.getAsJsonObject().get("Id").getAsString());
		}
	}

	synchronized boolean isLoggedInElsewhere(String identityId) {
		return identityId != null && elsewhere.contains(identityId);
	}

	/** The name others see for an identity: "<teacher's name> 老师", or "<child's name> 家长" for a parent. */
	public String nameOf(String identityId) {
		JsonObject teacher = find("teachers", "Id", identityId);
		if (teacher != null) {
			return teacher.get("Tname").getAsString() + " 老师";
		}
		JsonObject student = studentOfParent(identityId);
		return student != null ? student.get("Sname").getAsString() + " 家长" : identityId;
	}
}
