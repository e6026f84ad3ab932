/*
 * Wraps one MediaPlayer to play voice sources by path or URL, plus a bundled raw reminder sound,
 * while swapping ImageView icons to looping frame animations and back. Two display slots share the
 * player: the owner slot (start with ower 1 or 2, tracked by path) and the second slot
 * (startPlayerVoice, tracked by pathnew). Starting either slot clears the other's path and stops
 * its animation. onPrepared starts playback only while some animation is running or the reminder
 * flag is set, and otherwise resets. completion is the shared cleanup for normal end and failures,
 * and release discards the player and descriptor until the next init rebuilds them.
 */
package com.galsadex.emergency.playervoice;

import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.UIThread;
import com.galsadex.emergency.bean.MP3InfoEntity;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.domain.datebase.EmergencyDBManager;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.widgets.PlayVoiceDialog;

import java.io.File;
import java.io.IOException;

public class UPlayer implements  MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {
	
	private static final String TAG = "UPlayer";
	private MediaPlayer mPlayer;
	private AnimationDrawable animationDrawable;
	private AnimationDrawable animationDrawable1;
	private String path = "";
	private String pathnew = "";
	private ImageView image;
	private ImageView imagenew;
	/**
	 * Selects the owner-slot animation and icon pair (1 or 2) that stopPlay and completion
	 * restore.
	 */
	private int owenr;
	private AnimationDrawable animationDrawable2;
	private PlayVoiceDialog pDialog;
	private AssetFileDescriptor file;
	/**
	 * Set by startRemind so onPrepared starts the reminder although no animation runs; cleared in
	 * completion.
	 */
	private boolean remid=false;
	
	public static final int MIC_RECODER_PLAYER_ERROR = 0X005;

	public UPlayer() {
		init();
	}

	/**
	 * Builds the player and opens the raw descriptor only when none exists. The prepared listener
	 * is reset to this on every call, which replaces the always-start listener that start(String)
	 * installs.
	 */
	private void init() {
		try {
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setOnCompletionListener(this);
				file = MyApplication.getInstance().getResources()
						.openRawResourceFd(R.raw.videorecord);
			}
			mPlayer.setOnPreparedListener(this);
		} catch (Exception e) {
			MyApplication.log(TAG, "create", e);
			completion();
		}
	}

	/**
	 * Nulls both the player and the descriptor so a later init creates fresh ones.
	 */
	public void release() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				MyApplication.log(TAG, "release", e);
			}
			file = null;
		}
	}

	/**
	 * Acts only while audio is playing; after stop and reset it restores the static icons of the
	 * current owner slot and of the second slot.
	 */
	public void stopPlay() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.stop();
			mPlayer.reset();
			if (owenr == 1) {
				if (animationDrawable != null) {
					animationDrawable.stop();
				}
				if (image != null) {
					image.setImageResource(R.drawable.fs_icon3);
				}
			} else if (owenr == 2) {
				if (animationDrawable1 != null) {
					animationDrawable1.stop();
				}
				if (image != null) {
					image.setImageResource(R.drawable.fs_3);
				}
			}
			if (animationDrawable2 != null) {
				animationDrawable2.stop();
			}
			if (imagenew != null) {
				imagenew.setImageResource(R.drawable.voice_normal);
			}
		}
	}

	/**
	 * Dialog playback reached through startVoice, which must set pDialog first because show and
	 * dismiss are called unguarded.
	 */
	public void start(String path) {
		try {
			init();
			stopPlay();
			// Overrides the animation-gated onPrepared so dialog playback always starts once
			// prepared.
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			// Looks up the cached record by the path with the BASEPATH prefix removed, so a remote
			// URL and its relative key map to the same row.
			MP3InfoEntity mp3 = EmergencyDBManager.getInstance().selectMp3(path.replace(HttpRequest.BASEPATH, ""));
			// Prefer a cached local copy when it still exists on disk
			if(mp3 != null && !TextUtils.isEmpty(mp3.getLocalUrl())){
				if(checkUrl(mp3.getLocalUrl())){
					path = mp3.getLocalUrl();
				}else{
					// If the cached file is gone from disk, the stored local url is blanked and
					// saved, so later calls stream the remote path.
					mp3.setLocalUrl("");
					mp3.update(mp3.getId());
				}
			}
			pDialog.show();
			mPlayer.setDataSource(path);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			MyApplication.log(TAG, path, e);
			// Posted through UIThread so the failure toast is shown from the main thread whatever
			// thread called start.
			UIThread.getInstance().post(new Runnable() {
				
				@Override
				public void run() {
					ToastHint.getInstance().showHint(
							"网络异常,播放失败");
				}
			});
			pDialog.dismiss();
			completion();
		}
	}
	/**
	 * Plays the bundled reminder sound.
	 */
	public void startRemind() {
		try {
			init();
			// Only starts when nothing is playing. It relies on the player being idle, as
			// completion leaves it, and remid is what lets onPrepared start it.
			if(!mPlayer.isPlaying()){
				mPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				mPlayer.prepareAsync();
				remid = true;
			}

		} catch (IllegalStateException e) {
			MyApplication.log(TAG, "remind", e);
		} catch (Exception e) {
			completion();
		}
	}

	public void startVoice(String path, PlayVoiceDialog pDialog2) {
		this.pDialog = pDialog2;
		start(path);
	}

	/**
	 * Repeating the current path while it plays acts as a toggle: setAnimaNew resets the player
	 * and stops the animation. Any other path stops the owner-slot animation and clears path
	 * before loading.
	 */
	public void startPlayerVoice(String path, ImageView imageView) {

		if (pathnew.equals(path) && isPlaying()) {
			setAnimaNew();
		} else {
			if (animationRuning()) {
				animationClose();
			}
			pathnew = path;
			this.path = "";
			init();
			// An empty path shows a hint and returns before any data source is set.
			if(TextUtils.isEmpty(pathnew)){
				ToastHint.getInstance().showHint("无法播放");
				return;
			}
			// Resets the player if it is still playing or the old second-slot animation runs, so
			// setDataSource below receives an idle player.
			setAnimaNew();
			imagenew = imageView;
			if (imagenew != null) {
				imagenew.setImageResource(R.anim.voice_play_animation_new);
			}
			// The drawable comes from the ImageView after the animation resource is set, and
			// keeping it running is what lets onPrepared start the audio.
			animationDrawable2 = imagenew != null ? (AnimationDrawable) imagenew.getDrawable() : null;
			if (animationDrawable2 != null) {
				animationDrawable2.setOneShot(false);
				animationDrawable2.start();
			}
			try {
				mPlayer.setDataSource(path);
				mPlayer.prepareAsync();
			} catch (Exception e) {
				MyApplication.log(TAG, path, e);
				completion();
			}
		}
	}

	/**
	 * Owner-slot playback with the same toggle rule as startPlayerVoice. With an ower other than 1
	 * or 2 no animation starts, so onPrepared resets unless another animation or the reminder flag
	 * is active.
	 */
	public void start(String path, ImageView imageView, int ower) {
		this.owenr = ower;
		if (this.path.equals(path) && isPlaying()) {
			setAnima();
		} else {
			if (animationRuningNew()) {

				animationCloseNew();
			}
			pathnew = "";
			this.path = path;
			init();
			if(TextUtils.isEmpty(path)){
				return;
			}
			if (owenr == 1) {
				setAnima();
				image = imageView;
				if (image != null) {
					image.setImageResource(R.anim.voice_animation);
				}
				animationDrawable = image != null ? (AnimationDrawable) image.getDrawable() : null;
				if (animationDrawable != null) {
					animationDrawable.setOneShot(false);
					animationDrawable.start();
				}
			} else if (owenr == 2) {
				setAnima();
				image = imageView;
				image.setImageResource(R.anim.voice_animation_1);
				animationDrawable1 = (AnimationDrawable) image.getDrawable();
				if (animationDrawable1 != null) {
					animationDrawable1.setOneShot(false);
					animationDrawable1.start();
				}
			}
			try {
				mPlayer.setDataSource(path);
				mPlayer.prepareAsync();
			} catch (Exception e) {
				MyApplication.log(TAG, path, e);
				completion();
			}
		}
	}

	/**
	 * Called both to stop a repeated tap and to clear the player before loading a new owner-slot
	 * source.
	 */
	private void setAnima() {
		if (mPlayer.isPlaying() || animationRuning()) {
			mPlayer.reset();
			animationClose();
		}
	}
	private void setAnimaNew() {
		if (mPlayer.isPlaying() || animationRuningNew()) {

			mPlayer.reset();
			animationCloseNew();
		}
	}
	private boolean animationRuning() {
		if ((animationDrawable != null && animationDrawable.isRunning())
				|| (animationDrawable1 != null && animationDrawable1.isRunning())) {
			return true;
		}
		return false;
	}
	private boolean animationRuningNew() {
		Log.e("animation","start----"+(animationDrawable2 != null));
		if (animationDrawable2 != null) {
			Log.e("animation","start--nimationDrawable2.isRunning()--"+animationDrawable2.isRunning());
		}
		if (animationDrawable2 != null && animationDrawable2.isRunning()) {
			return true;
		}
		return false;
	}
	private void animationCloseNew() {

		if (animationDrawable2 != null && animationDrawable2.isRunning()
				&& imagenew != null) {
			animationDrawable2.stop();
			imagenew.setImageResource(R.drawable.voice_normal);
		}
	}
	private void animationClose() {
		if (animationDrawable != null && animationDrawable.isRunning()
				&& image != null) {
			animationDrawable.stop();
			image.setImageResource(R.drawable.fs_icon3);
		}
		if (animationDrawable1 != null && animationDrawable1.isRunning()
				&& image != null) {
			animationDrawable1.stop();
			image.setImageResource(R.drawable.fs_3);
		}
	}

	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int arg1) {

	}

	/**
	 * If the user stopped the animation during the asynchronous prepare, for example by tapping
	 * again, nothing is running, so the player is reset instead of playing.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (animationRuning() || animationRuningNew() || remid) {
			mp.start();
		} else {
			mp.reset();
		}

	}
	/**
	 * Returns true only for an existing regular file; directories and missing paths give false.
	 */
	private boolean checkUrl(String url){
		File file = new File(url);
		if(file.isFile()){
			return file.exists();
		}else{
			return false;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		completion();
	}
	/**
	 * Restores icons for the active owner slot and the second slot, dismisses any dialog, and
	 * resets the player to idle so the next setDataSource is accepted.
	 */
	private void completion(){
		remid=false;
		if (animationDrawable != null && owenr == 1) {
			animationDrawable.stop();
			image.setImageResource(R.drawable.fs_icon3);
		} else if (animationDrawable1 != null && owenr == 2) {
			animationDrawable1.stop();
			image.setImageResource(R.drawable.fs_3);
		}
		if (animationDrawable2 != null) {
			animationDrawable2.stop();
			imagenew.setImageResource(R.drawable.voice_normal);
		}
		if (pDialog != null) {
			pDialog.dismiss();
		}
		if (mPlayer != null) {
			
			mPlayer.reset();
		}
	}

}
