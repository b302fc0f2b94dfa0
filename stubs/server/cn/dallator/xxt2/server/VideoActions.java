// The replacement server's actions for J11: school videos, video upload, ads.
package cn.dallator.xxt2.server;

class VideoActions {

	static void register(final StubServer server) {
	}
}
