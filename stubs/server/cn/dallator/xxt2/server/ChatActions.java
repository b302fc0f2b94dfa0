// The replacement server's actions for one-to-one chat. A chat message (function 104) is kept in the message
// store like every other message (Messages: getnewmessage hands it to its receiver); getchatmsg pages the history
// of a pair from there. Pictures and voice clips go through upfile/getfile (SettingActions).
package cn.dallator.xxt2.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class ChatActions {

	/** Messages of one history page. */
	static final int PAGE = 20;

	static void register(final StubServer server) {
		final Store store = server.store;
		// The chat of Id with ReciverId before Sdate (epoch seconds; empty: the newest): the newest PAGE of those,
		// oldest first.
		server.on("getchatmsg", r -> {
			String me = r.get("Id");
			String other = r.get("ReciverId");
			String sdate = r.get("Sdate");
			long before = sdate == null || sdate.isEmpty() ? Long.MAX_VALUE : Long.parseLong(sdate);
			List<Messages.Message> pair = new ArrayList<Messages.Message>();
			for (Messages.Message m : store.messages.all()) {
				boolean between = m.senderId.equalsIgnoreCase(me) && m.fetched.containsKey(other)
						|| m.senderId.equalsIgnoreCase(other) && m.fetched.containsKey(me);
				if ("104".equals(m.functionId) && between && m.time < before) {
					pair.add(m);
				}
			}
			JsonArray list = new JsonArray();
			for (Messages.Message m : pair.subList(Math.max(0, pair.size() - PAGE), pair.size())) {
				JsonObject o = new JsonObject();
				o.addProperty("Mid", m.mid);
				o.addProperty("Content", m.content);
				o.addProperty("Sendtime", String.valueOf(m.time));
				o.addProperty("Senderid", m.senderId);
				o.addProperty("Reciverid", m.senderId.equalsIgnoreCase(me) ? other : me);
				list.add(o);
			}
			JsonObject o = StubServer.ok();
			o.add("Messages", list);
			return o;
		});
	}
}
