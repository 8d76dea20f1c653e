// Stand-in for the audio tone utilities (com.houxiyang.guitar.Utils.ToneSender), which no registry
// serves. Only the members the SDK calls: it really plays the tones, one sine burst per entry
// (256 samples, about 5.8 ms, at 44.1 kHz mono 16-bit), written to an AudioTrack as one byte[] of
// PCM per call. The links' acknowledgement threads share one sender, so playing is serialised.
package com.houxiyang.guitar.Utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class ToneSender {

	static final int SAMPLE_RATE = 44100;
	static final int TONE_SAMPLES = 256;

	private AudioTrack track;

	public ToneSender() {
	}

	public void init() {
		int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, TONE_SAMPLES * 2 * 16),
				AudioTrack.MODE_STREAM);
	}

	/** New protocol frames and the wake tone. */
	public synchronized void play(int[] hz) {
		write(hz);
	}

	/** Old protocol frames: the same tones. */
	public synchronized void playLegacy(int[] hz) {
		write(hz);
	}

	public void stop() {
		if (track != null)
			track.stop();
	}

	private void write(int[] hz) {
		if (track == null || hz == null)
			return;
		byte[] pcm = new byte[hz.length * TONE_SAMPLES * 2];
		double phase = 0;
		int k = 0;
		for (int i = 0; i < hz.length; i++) {
			double step = 2 * Math.PI * hz[i] / SAMPLE_RATE;
			for (int j = 0; j < TONE_SAMPLES; j++) {
				// The phase runs on across tones, so there is no click between them.
				short s = (short) (Math.sin(phase) * 30000);
				phase += step;
				pcm[k++] = (byte) (s & 0xFF);
				pcm[k++] = (byte) ((s >> 8) & 0xFF);
			}
		}
		track.play();
		track.write(pcm, 0, pcm.length);
	}
}
