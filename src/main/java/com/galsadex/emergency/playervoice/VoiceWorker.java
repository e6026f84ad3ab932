/*
 * Plays one voice source at a time through a single MediaPlayer held by a lazily created shared
 * instance, and reports start, abort and end to registered callbacks with an integer property tag.
 * createTaskAndOperate replaces the queue with one new task and calls play. While audio is
 * playing, play stops it and reports abort for the last started property, without starting the
 * task it just polled. Otherwise it prepares synchronously and starts. The completion listener
 * resets the player and reports end for the current task.
 */
package com.galsadex.emergency.playervoice;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VoiceWorker {

	public static final int TASK_START = 2;
	public static final int TASK_IDLE = 0;
	public static final int TASK_PREPARE = 1;
	public static final int TASK_PLAYTING = 3;
	public static final int TASK_END = 4;

	private static VoiceWorker worker;

	private volatile boolean mIsNeedWork = false;

	private volatile LinkedList<VoiceTask> mTasks = new LinkedList<VoiceTask>();

	private VoiceTask mCurrentTask;

	private MediaPlayer mPlayer;
	
	private PlayStateCallback playStateCallback;
	/**
	 * Tag of the last task whose playback actually started; play reports it on abort.
	 */
	private volatile int lastPropety;
	
	private List<PlayStateCallback> callBackLst;
	
	public static VoiceWorker getWorker() {
		if (worker == null) {
			worker = new VoiceWorker();
			return worker;
		}
		return worker;
	}

	public VoiceWorker() {
		mPlayer = new MediaPlayer();
		callBackLst = new ArrayList<VoiceWorker.PlayStateCallback>();
		setCompleteLisener();
	}
	
	public int getLastPropety() {
		return lastPropety;
	}

	public void setLastPropety(int lastPropety) {
		this.lastPropety = lastPropety;
	}

	/**
	 * Resetting on completion returns the player to idle so the next setDataSource is accepted.
	 */
	public void setCompleteLisener(){
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.reset();
				notifyPlayEndState(mCurrentTask.taskPropety);
			}
		});
	}

	/**
	 * Clearing before addFirst keeps at most one pending task, so play always polls this one.
	 */
	public void createTaskAndOperate(String sourcePath,int proprty){
		VoiceTask voiceTask = new VoiceTask();
		voiceTask.fileSource = sourcePath;
		voiceTask.CURRENT_PALY_STATE = TASK_PREPARE;
		voiceTask.taskPropety = proprty;
		mTasks.clear();
		mTasks.addFirst(voiceTask);
		play();
	}

	public void play() {
		mCurrentTask = mTasks.poll();
		if (mPlayer.isPlaying()) {
			mPlayer.stop();
			mPlayer.reset();
			notifyAbortPlayState(getLastPropety());
		} else {
			// Start is reported before preparing, so a failed source yields a start followed by an
			// end for the same property.
			notifyStartPlayState(mCurrentTask.taskPropety);
			try {
				mPlayer.setDataSource(mCurrentTask.fileSource);
				// prepare blocks the calling thread until the source is ready.
				mPlayer.prepare();
				mPlayer.start();
				setLastPropety(mCurrentTask.taskPropety);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				recoverFromFailedStart();
			} catch (SecurityException e) {
				e.printStackTrace();
				recoverFromFailedStart();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				recoverFromFailedStart();
			} catch (IOException e) {
				e.printStackTrace();
				recoverFromFailedStart();
			}
		}
	}
	
	/**
	 * Resets to idle after a failed set or prepare and reports end so listeners can undo their
	 * start state.
	 */
	private void recoverFromFailedStart() {
		mPlayer.reset();
		notifyPlayEndState(mCurrentTask.taskPropety);
	}

	/**
	 * Null callbacks are ignored, but the same callback registered twice receives every event
	 * twice.
	 */
	public synchronized void registCallback(PlayStateCallback playEndCallback) {
		if (playEndCallback != null) {
			callBackLst.add(playEndCallback);
		}
	}
	
	public void notifyAbortPlayState(int propety) {
		Log.e("viewstop", "notifyAbortPlayState--"+propety);
		for (PlayStateCallback playEndCallback : callBackLst) {
			playEndCallback.abortPlayCallBack(propety);
		}
	}
	
	public void notifyStartPlayState(int propety) {
		Log.e("viewstop", "notifyStartPlayState--"+propety);
		for (PlayStateCallback playEndCallback : callBackLst) {
			playEndCallback.startPlayCallBack(propety);
		}
	}
	
	public void notifyPlayEndState(int propety) {
		Log.e("viewstop", "notifyPlayEndState--"+propety);
		for (PlayStateCallback playEndCallback : callBackLst) {
			playEndCallback.playEndCallBack(propety);
		}
	}
	
	class VoiceTask {
		public int CURRENT_PALY_STATE = 0;
		public String fileSource = null;
		public int taskPropety;
	}

	/**
	 * Each method receives the property tag of the task the event concerns.
	 */
	public interface PlayStateCallback {
		public void playEndCallBack(int propety);
		public void abortPlayCallBack(int propety);
		public void startPlayCallBack(int propety);
	}
}
