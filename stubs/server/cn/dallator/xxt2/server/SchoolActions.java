// The replacement server's actions for J8: conduct comments, education news, school activities.
package cn.dallator.xxt2.server;

class SchoolActions {

	static void register(final StubServer server) {
	}
}
