// The replacement server's actions for J5: one-to-one chat.
package cn.dallator.xxt2.server;

class ChatActions {

	static void register(final StubServer server) {
	}
}
