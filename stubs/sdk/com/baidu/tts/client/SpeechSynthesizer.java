/*
 * Stand-in for the Baidu TTS SDK's SpeechSynthesizer: no sound; speak() keeps the text, readable through
 * getLastSpoken() and getSpeakCount(). Set-up calls succeed (0) and do nothing.
 */
package com.baidu.tts.client;

import android.content.Context;

public class SpeechSynthesizer {
	public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
	public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
	public static final String PARAM_TTS_LICENCE_FILE = "tts_licence_file";
	public static final String PARAM_SPEAKER = "spk";
	public static final String PARAM_MIX_MODE = "mix_mode";
	public static final String MIX_MODE_DEFAULT = "DEFAULT";

	private static final SpeechSynthesizer INSTANCE = new SpeechSynthesizer();
	private static String lastSpoken;
	private static int speakCount;

	public static SpeechSynthesizer getInstance() {
		return INSTANCE;
	}

	/**
	 * The TTS SDK has no such static readers; getLastSpoken and getSpeakCount let a test check
	 * what speak() received.
	 */
	public static String getLastSpoken() {
		return lastSpoken;
	}

	public static int getSpeakCount() {
		return speakCount;
	}

	/**
	 * Plays no sound, unlike the Baidu TTS SDK, which synthesizes and plays the text; it only
	 * records the text, counts the call and returns 0.
	 */
	public int speak(String text) {
		lastSpoken = text;
		speakCount++;
		return 0;
	}

	public void setContext(Context context) {
	}

	/**
	 * Ignores its arguments and reports success (0), where the real SDK applies the setting.
	 */
	public int setParam(String key, String value) {
		return 0;
	}

	public int setAppId(String appId) {
		return 0;
	}

	public void auth(TtsMode mode) {
	}

	public int initTts(TtsMode mode) {
		return 0;
	}

	public int loadEnglishModel(String textModelFile, String speechModelFile) {
		return 0;
	}

	public int pause() {
		return 0;
	}

	public int resume() {
		return 0;
	}

	public void release() {
	}
}
