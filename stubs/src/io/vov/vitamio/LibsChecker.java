// Stand-in for the Vitamio player SDK's LibsChecker: the stand-in player needs no native libraries, so the check always passes.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	private LibsChecker() {
	}

	/** True when the player's libraries are in place and the activity may go on. */
	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
