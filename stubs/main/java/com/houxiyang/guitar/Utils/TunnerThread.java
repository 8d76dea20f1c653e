// Stand-in for the audio tone utilities (com.houxiyang.guitar.Utils.TunnerThread), which no
// registry serves. Only the members the SDK calls. It starts itself and really listens: the mic is
// read in tone-sized chunks (256 samples at 44.1 kHz mono 16-bit, the length ToneSender plays), the
// pitch of each chunk is found from interpolated zero crossings, and PitchDecoder.decode is called
// once per tone, that is only when the band changes and never for silence. A finished frame goes to
// the dispatcher's listeners and to the decoder's listeners.
package com.houxiyang.guitar.Utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.brivaza.android.sdk.bg.audio.PitchDecoder;
import com.brivaza.android.sdk.bg.callback.ByteListener;
import com.brivaza.android.sdk.bg.callback.ByteListenerRegistry;

import java.util.Enumeration;
import java.util.Vector;

public class TunnerThread extends Thread {

	/** The chunk read before the current one. */
	public static byte[] previousBuffer;

	public ByteListenerRegistry dispatcher = new ByteListenerRegistry();
	public Decoder decoder = new Decoder();

	// Lower edges of the bands PitchDecoder.decode snaps to; below the first or from the last up
	// the chunk counts as no tone.
	private static final double[] BAND_EDGES = {500, 753, 1054, 1363, 1681, 1996, 2327, 2670, 3065,
			3482, 3921, 4315, 4636, 5008, 5445, 5966, 6597, 7378, 8371, 10000};
	private static final int SILENCE = 1000;

	private volatile boolean running = true;

	/** mode 0 = old protocol, 1 = new protocol; both decode the same tones. */
	public TunnerThread(int mode) {
		start();
	}

	public void close() {
		running = false;
	}

	@Override
	public void run() {
		int rate = ToneSender.SAMPLE_RATE;
		int minBuffer = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				Math.max(minBuffer, ToneSender.TONE_SAMPLES * 2 * 16));
		record.startRecording();
		long start = System.nanoTime();
		long samples = 0;
		int lastBand = 0;
		try {
			while (running) {
				byte[] chunk = new byte[ToneSender.TONE_SAMPLES * 2];
				int n = record.read(chunk, 0, chunk.length);
				if (n <= 0) {
					Thread.sleep(5);
					continue;
				}
				// Reads that return at once are paced to the audio clock.
				samples += n / 2;
				long ahead = samples * 1000L / rate - (System.nanoTime() - start) / 1000000L;
				if (ahead > 0)
					Thread.sleep(ahead);
				double freq = pitch(chunk, n / 2, rate);
				int band = band(freq);
				if (band != 0 && band != lastBand) {
					byte[] frame = PitchDecoder.decode(freq, chunk);
					if (frame != null) {
						dispatcher.notifyListeners(frame);
						decoder.deliver(frame);
					}
				}
				lastBand = band;
				previousBuffer = chunk;
			}
		} catch (InterruptedException e) {
		} finally {
			record.stop();
			record.release();
		}
	}

	private static int band(double freq) {
		for (int i = 0; i < BAND_EDGES.length - 1; i++)
			if (freq >= BAND_EDGES[i] && freq < BAND_EDGES[i + 1])
				return i + 1;
		return 0;
	}

	/** Frequency from the first to the last rising zero crossing, or 0 for silence. */
	private static double pitch(byte[] pcm, int count, int rate) {
		double[] x = new double[count];
		double mean = 0;
		for (int i = 0; i < count; i++) {
			x[i] = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
			mean += x[i];
		}
		mean /= count;
		double energy = 0;
		for (int i = 0; i < count; i++) {
			x[i] -= mean;
			energy += x[i] * x[i];
		}
		if (Math.sqrt(energy / count) < SILENCE)
			return 0;
		double first = -1, last = -1;
		int crossings = 0;
		for (int i = 1; i < count; i++) {
			if (x[i - 1] < 0 && x[i] >= 0) {
				double t = i - 1 + x[i - 1] / (x[i - 1] - x[i]);
				if (first < 0)
					first = t;
				last = t;
				crossings++;
			}
		}
		if (crossings < 2 || last <= first)
			return 0;
		return (crossings - 1) * rate / (last - first);
	}

	/** Listeners for finished frames; one listener given twice hears each frame once. */
	public static class Decoder {
		private Vector listeners = new Vector();

		public void setListener(ByteListener listener) {
			listeners.clear();
			listeners.add(listener);
		}

		public void addListener(ByteListener listener) {
			if (!listeners.contains(listener))
				listeners.add(listener);
		}

		void deliver(byte[] frame) {
			Enumeration e = ((Vector) listeners.clone()).elements();
			while (e.hasMoreElements())
				((ByteListener) e.nextElement()).msgByte(frame);
		}
	}
}
