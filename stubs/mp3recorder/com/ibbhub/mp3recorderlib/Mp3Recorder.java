// Stand-in for com.ibbhub.mp3recorderlib.Mp3Recorder (an MP3 voice recorder on native LAME).
// Records the microphone with android.media.MediaRecorder as AAC (MPEG-4), which the platform's
// MediaPlayer plays whatever the file is named. stop() may be called more than once; a recording
// that cannot start (no microphone, no permission) leaves no recorder and is only logged.
package com.ibbhub.mp3recorderlib;

import android.media.MediaRecorder;
import android.util.Log;

public class Mp3Recorder {

	private MediaRecorder recorder;

	public void start(String path) {
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Log.w("Mp3Recorder", "cannot record to " + path, e);
			recorder.release();
			recorder = null;
		}
	}

	public void stop() {
		if (recorder == null) return;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// Stopped before any audio was recorded: the file holds no usable recording.
			Log.w("Mp3Recorder", "nothing recorded", e);
		}
		recorder.release();
		recorder = null;
	}
}
