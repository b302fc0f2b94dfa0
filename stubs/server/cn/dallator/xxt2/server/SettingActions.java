// The replacement server's actions for J10: settings and account.
package cn.dallator.xxt2.server;

class SettingActions {

	static void register(final StubServer server) {
	}
}
