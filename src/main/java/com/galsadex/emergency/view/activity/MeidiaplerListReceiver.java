/*
 * On each broadcast, prepares a new MediaPlayer on a raw sound resource, then plays it for the
 * OPEN_BING action or vibrates for OPEN_SHAKE. A player that fails to prepare is released and set
 * to null, which is why the OPEN_BING branch checks for null.
 */
package com.galsadex.emergency.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.galsadex.emergency.R;

import java.io.IOException;

public class MeidiaplerListReceiver extends BroadcastReceiver {

	private Vibrator vibrator;
	private MediaPlayer mediaPlayer;
	@Override
	public void onReceive(Context context, Intent intent) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.seekTo(0);
				mp.release();
			}
		});

		AssetFileDescriptor file = context.getResources().openRawResourceFd(R.raw.videorecord);
		try {
			mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			// The descriptor is closed once the data source is set, and the error path closes it
			// too.
			file.close();
			mediaPlayer.setVolume(0, 100);
			mediaPlayer.prepare();
		} catch (IOException e) {
			try {
				file.close();
			} catch (IOException ignored) {
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if(intent.getAction().equals("OPEN_BING")){
			if (mediaPlayer != null) {
				mediaPlayer.start();
			}
		} else if(intent.getAction().equals("OPEN_SHAKE") && vibrator.hasVibrator()){
			// Waits 100 ms, vibrates 300 ms, waits 100 ms and vibrates 300 ms. A repeat index of
			// -1 plays the pattern once.
			vibrator.vibrate(new long[] {100,300,100,300}, -1);
		}
		// A player that was not started, as in the OPEN_SHAKE case, is released at once. A started
		// one is released by its completion listener.
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.release();
		}
	}
}
