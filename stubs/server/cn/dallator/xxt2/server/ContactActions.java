// The replacement server's actions for J6: contacts and custom groups.
package cn.dallator.xxt2.server;

class ContactActions {

	static void register(final StubServer server) {
	}
}
