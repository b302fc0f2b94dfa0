// The replacement server's actions for J12: districts, school bus, school cameras.
package cn.dallator.xxt2.server;

class MapActions {

	static void register(final StubServer server) {
	}
}
