package com.leaf.app.ai;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * Speaks Leia's answers with the device's text-to-speech engine, in its default language.
 */
public class TTS {

	private static TextToSpeech textToSpeech;

	public static void init(Context ctx) {
		if (textToSpeech == null) textToSpeech = new TextToSpeech(ctx.getApplicationContext(), null);
	}

	// A new answer cuts off the one still being spoken.
	public static void speak(String text) {
		if (textToSpeech != null) textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
	}

	public static void shutdown() {
		if (textToSpeech == null) return;
		textToSpeech.shutdown();
		textToSpeech = null;
	}
}
