// Stand-in for the iFlytek speech SDK's SynthesizerListener: hears the progress of one text being spoken.
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {

	void onSpeakBegin();

	void onSpeakPaused();

	void onSpeakResumed();

	/** Progress of the audio prepared so far, in percent, with the text span it covers. */
	void onBufferProgress(int percent, int beginPos, int endPos, String info);

	/** Progress of the speaking, in percent, with the text span spoken. */
	void onSpeakProgress(int percent, int beginPos, int endPos);

	/** Speaking ended; error is null when it went well. */
	void onCompleted(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
