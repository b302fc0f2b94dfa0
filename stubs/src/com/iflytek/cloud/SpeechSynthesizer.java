// Stand-in for the iFlytek speech SDK's SpeechSynthesizer: keeps its parameters and reports each text as spoken through the listener; it makes no sound.
package com.iflytek.cloud;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

/**
 * Text-to-speech. startSpeaking reports, before it returns, that the whole text was buffered and
 * spoken.
 */
public class SpeechSynthesizer {

	private final Map<String, String> mParams = new HashMap<String, String>();

	private SpeechSynthesizer() {
	}

	/** A new synthesizer; listener (may be null) hears when it is ready. */
	public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		if (listener != null) {
			listener.onInit(0);
		}
		return synthesizer;
	}

	/** Sets a parameter such as voice_name, speed, engine_type or tts_audio_path. */
	public boolean setParameter(String key, String value) {
		mParams.put(key, value);
		return true;
	}

	public String getParameter(String key) {
		return mParams.get(key);
	}

	/** Speaks text; returns 0 (success). */
	public int startSpeaking(String text, SynthesizerListener listener) {
		int length = text == null ? 0 : text.length();
		if (listener != null) {
			// The callbacks run at once on the caller's thread and no audio plays; the SDK calls
			// them over time while it synthesizes and speaks.
			listener.onSpeakBegin();
			listener.onBufferProgress(100, 0, length, null);
			listener.onSpeakProgress(100, 0, length);
			listener.onCompleted(null);
		}
		return 0;
	}
}
