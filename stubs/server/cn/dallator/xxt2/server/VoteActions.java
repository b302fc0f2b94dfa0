// The replacement server's actions for J7: votes.
package cn.dallator.xxt2.server;

class VoteActions {

	static void register(final StubServer server) {
	}
}
