// Stand-in for the iFlytek speech SDK's SpeechError: the error a synthesis ends with (the stand-in never fails, so it passes null).
package com.iflytek.cloud;

public class SpeechError extends Exception {

	private static final long serialVersionUID = 1L;
}
