// The replacement server's message store: every message an account sends (notices, homework, chat, ...) is kept
// here once, with its receivers; ac=getnewmessage hands each receiver the messages it has not fetched yet, and
// adding a message pushes type 1 to its receivers over UDP (PushServer).
package cn.dallator.xxt2.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Messages {

	/** One stored message. */
	public static class Message {
		/** The message id: the client's Mid when it sent one, else a numeric id (chat needs a number). */
		public final String mid;
		/** Sender identity id and the name receivers see (Tname). */
		public final String senderId;
		public final String senderName;
		/** Function id ("101" homework, "102" notice to parents, "104" chat, ...). */
		public final String functionId;
		/** The content JSON as the app sent it. */
		public final String content;
		/** Send time, epoch seconds. */
		public final long time;
		/** Receiver identity id → fetched by that receiver through getnewmessage. */
		public final Map<String, Boolean> fetched = new LinkedHashMap<String, Boolean>();

		Message(String mid, String senderId, String senderName, String functionId, String content, long time) {
			this.mid = mid;
			this.senderId = senderId;
			this.senderName = senderName;
			this.functionId = functionId;
			this.content = content;
			this.time = time;
		}
	}

	/** Sends a push packet (type 1 new message, 4 logged in elsewhere) to the device of an identity. */
	public interface Pusher {
		void push(int type, String uid);
	}

	private final Store store;
	private final List<Message> messages = new ArrayList<Message>();
	private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());
	volatile Pusher pusher;

	Messages(Store store) {
		this.store = store;
	}

	/**
	 * Stores a message for its receivers and pushes type 1 to each of them.
	 *
	 * @param mid the client's message id, or null to give it a new numeric one
	 */
	public Message add(String mid, String senderId, String functionId, String content, Collection<String> receiverIds) {
		Message m = new Message(mid != null && !mid.isEmpty() ? mid : String.valueOf(nextId.incrementAndGet()),
				senderId, store.nameOf(senderId), functionId, content, System.currentTimeMillis() / 1000);
		synchronized (this) {
			for (String r : receiverIds) {
				m.fetched.put(r, false);
			}
			messages.add(m);
		}
		for (String r : receiverIds) {
			push(1, r);
		}
		return m;
	}

	/** The messages for a receiver that it has not fetched yet, oldest first; they count as fetched from now on. */
	public synchronized List<Message> takeNew(String receiverId) {
		List<Message> list = new ArrayList<Message>();
		for (Message m : messages) {
			if (Boolean.FALSE.equals(m.fetched.get(receiverId))) {
				m.fetched.put(receiverId, true);
				list.add(m);
			}
		}
		return list;
	}

	/** Every stored message, oldest first (a copy). */
	public synchronized List<Message> all() {
		return new ArrayList<Message>(messages);
	}

	void push(int type, String uid) {
		Pusher p = pusher;
		if (p != null) {
			p.push(type, uid);
		}
	}
}
