// The replacement server's part for the officers', managers' and security staff's flows: the replies to a
// meeting notice (607) or a report material request (609) go to the notice's sender, and a visual homework (612)
// names whole classes among its Users.
package cn.dallator.xxt2.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

class OfficeActions {

	/**
	 * The receivers of a reply: the reply screens address it to its own sender ("安全平台"), and its MeetingBackId
	 * names the notice it answers, whose sender gets it. Empty when that notice is unknown.
	 */
	static List<String> repliedTo(Store store, String content) {
		List<String> to = new ArrayList<String>();
		JsonElement back = JsonParser.parseString(content).getAsJsonObject().get("MeetingBackId");
		for (Messages.Message m : store.messages.all()) {
			if (back != null && !back.isJsonNull() && m.mid.equals(back.getAsString())) {
				to.add(m.senderId);
			}
		}
		return to;
	}

	/** The parents of a class's students. */
	static List<String> parents(Store store, String cid) {
		List<String> ids = new ArrayList<String>();
		for (JsonElement s : store.list("students")) {
			if (cid.equals(s.getAsJsonObject().get("Cid").getAsString())) {
				for (JsonElement p : s.getAsJsonObject().getAsJsonArray("parents")) {
					ids.add(p.getAsJsonObject().get("Id").getAsString());
				}
			}
		}
		return ids;
	}
}
