// The replacement server's actions for J9: meals, timetable, score lines.
package cn.dallator.xxt2.server;

class DailyActions {

	static void register(final StubServer server) {
	}
}
