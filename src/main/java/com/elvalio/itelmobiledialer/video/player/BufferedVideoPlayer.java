/*
 * Separates receiving from decoding. playFrame puts copies of frames into a queue of at most 30,
 * and a thread started in the constructor takes them in order and passes each to decode.
 */
package com.elvalio.itelmobiledialer.video.player;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import android.content.Context;
import android.util.Log;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/** Decodes the queued frames on its own thread; a failure asks for a new decoder. */
public class BufferedVideoPlayer extends VideoPlayer {
	private final BlockingQueue<Object[]> frames = new ArrayBlockingQueue<Object[]>(30);
	private final Thread thread = new DecodeThread();

	public BufferedVideoPlayer(int codec, Context context) {
		super(codec, context);
		thread.start();
	}

	@Override
	public void playFrame(byte[] frame, int length, long timeUs) {
		// Copies only the used length, because VideoController reuses its frame array for the next
		// frame.
		Object[] item = { Arrays.copyOf(frame, length), timeUs };
		// When the queue is full, the oldest frames are dropped until the new one fits, so the
		// most recent frames are kept.
		while (!frames.offer(item)) {
			frames.poll();
		}
	}

	@Override
	public void stopPlaying() {
		thread.interrupt();
		try {
			thread.join(1000);
		} catch (InterruptedException e) {
			// Catching the exception clears the caller's interrupt flag, so it is set again here.
			Thread.currentThread().interrupt();
		}
	}

	private class DecodeThread extends Thread {
		@Override
		public void run() {
			try {
				while (true) {
					Object[] item = frames.take();
					byte[] frame = (byte[]) item[0];
					decode(frame, frame.length, (Long) item[1]);
				}
			} catch (InterruptedException e) {
				// stopPlaying
			} catch (Exception e) {
				// Any other failure ends this thread and broadcasts a request for a new decoder;
				// frames queued after that are not decoded here.
				Log.e("BufferedVideoPlayer", "decode", e);
				VideoCallFrameActivity.sendOpenDecoderBroadcast(context);
			}
		}
	}
}
