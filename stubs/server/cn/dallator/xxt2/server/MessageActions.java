// The replacement server's actions for J3/J4: publishing, the message boxes, templates and the officer, manager and security flows.
package cn.dallator.xxt2.server;

class MessageActions {

	static void register(final StubServer server) {
	}
}
