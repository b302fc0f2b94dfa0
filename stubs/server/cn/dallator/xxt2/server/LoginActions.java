// The replacement server's login actions: server time, authenticate, callservice, user and teacher info,
// verify codes and password reset.
package cn.dallator.xxt2.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

class LoginActions {

	static void register(final StubServer server) {
		final Store store = server.store;
		server.on("getservicetime", r -> {
			JsonObject o = StubServer.ok();
			o.addProperty("Timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			return o;
		});
		server.on("authenticate", r -> {
			JsonObject account = store.account(r.get("Mobile"));
			if (account == null) {
				return StubServer.result(-4, "手机号不存在");
			}
			if (!account.get("Pwd").getAsString().equalsIgnoreCase(r.get("Pwd"))) {
				return StubServer.result(-5, "密码错误");
			}
			store.loggedIn(account);
			JsonObject school = store.data.getAsJsonObject("school");
			JsonArray identities = new JsonArray();
			for (JsonElement e : account.getAsJsonArray("Identitys")) {
				JsonObject identity = e.getAsJsonObject().deepCopy();
				identity.addProperty("Sid", school.get("Sid").getAsString());
				identity.addProperty("Schoolname", school.get("Schoolname").getAsString());
				identity.addProperty("Photo", "0");
				identity.addProperty("Serviceurl", server.baseUrl() + "HttpHandler.ashx?");
				identity.addProperty("Smswordcount", school.get("Smswordcount").getAsInt());
				identity.addProperty("Pushserver", "localhost:" + server.port());
				identity.addProperty("Uploadurl", server.baseUrl() + "video/");
				identities.add(identity);
			}
			JsonObject o = StubServer.ok();
			o.add("Identitys", identities);
			return o;
		});
		server.on("callservice", r -> {
			JsonObject account = store.accountOf(r.get("Id"));
			return account != null && account.get("Mobile").getAsString().equals(r.get("Mobile"))
					? StubServer.ok() : StubServer.result(-1, "身份不属于该手机号");
		});
		server.on("getuserinfo", r -> {
			JsonObject student = store.studentOfParent(r.get("Id"));
			if (student == null) {
				return StubServer.result(-1, "没有该家长");
			}
			JsonObject o = StubServer.ok();
			for (Map.Entry<String, JsonElement> e : student.entrySet()) {
				if (!e.getKey().equals("parents")) {
					o.add(e.getKey(), e.getValue());
				}
			}
			JsonObject cls = store.find("classes", "Cid", student.get("Cid").getAsString());
			if (cls != null) {
				o.addProperty("Class", cls.get("Cname").getAsString());
			}
			for (JsonElement p : student.getAsJsonArray("parents")) {
				if (p.getAsJsonObject().get("Id").getAsString().equalsIgnoreCase(r.get("Id"))) {
					o.add("Relativename", p.getAsJsonObject().get("Relativename"));
				}
			}
			o.addProperty("Id", r.get("Id"));
			return o;
		});
		server.on("getteacherinfo", r -> {
			JsonObject teacher = store.find("teachers", "Id", r.get("Id"));
			if (teacher == null) {
				return StubServer.result(-1, "没有该教师");
			}
			JsonObject o = teacher.deepCopy();
			o.addProperty("Result", 0);
			return o;
		});
		server.on("getverifycode", r -> {
			String mobile = r.get("Mobile");
			if (store.account(mobile) == null) {
				return StubServer.result(-26, "该手机号未登记");
			}
			store.verifyCodes.put(mobile, String.format("%06d", new Random().nextInt(1000000)));
			return StubServer.ok();
		});
		server.on("submitverifycode", r -> {
			String mobile = r.get("Mobile");
			String code = store.verifyCodes.get(mobile);
			if (code == null || !code.equals(r.get("Verifycode"))) {
				return StubServer.result(-28, "验证码错误");
			}
			store.verifyCodes.remove(mobile);
			String token = UUID.randomUUID().toString();
			store.resetTokens.put(mobile, token);
			JsonObject o = StubServer.ok();
			o.addProperty("Token", token);
			return o;
		});
		server.on("resetpwd", r -> {
			String mobile = r.get("Mobile");
			String token = store.resetTokens.get(mobile);
			if (token == null || !token.equals(r.get("Token"))) {
				return StubServer.result(-1, "验证已过期，请重新获取验证码");
			}
			store.resetTokens.remove(mobile);
			store.account(mobile).addProperty("Pwd", r.get("Pwd"));
			return StubServer.ok();
		});
	}
}
