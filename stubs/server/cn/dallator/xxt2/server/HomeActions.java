// The replacement server's actions for J2: new messages (getnewmessage), the daily-work functions, the UDP push server.
package cn.dallator.xxt2.server;

class HomeActions {

	static void register(final StubServer server) {
	}
}
