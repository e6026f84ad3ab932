/*
 * Records microphone audio and encodes it to MP3 while recording, using the native LAME methods,
 * on a background thread started by start(String). The thread reads 16-bit mono PCM from
 * AudioRecord, reports a level value for each chunk, encodes the chunk and appends the MP3 bytes
 * to a file in the folder the constructors create under external storage. Other threads control
 * the recording only through the volatile isRecording and isPause flags, which stop(),
 * forceStop(), pause() and restore() set and the loop polls. Status, errors and countdown ticks go
 * to the Handler from setHandle() as the MSG_ codes, and the recording ends by itself once MAXTIME
 * has passed.
 */
package com.galsadex.emergency.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

public class MP3Recorder {
	//=======================AudioRecord Default Settings=======================
	private static final int DEFAULT_AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
	private static final int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	private static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	//======================Lame Default Settings=====================
	private static final int DEFAULT_LAME_IN_CHANNEL = 1;
	private static final int DEFAULT_LAME_OUT_CHANNEL = 1;
	/**
	 * Output bitrate handed to LAME, in kbit/s.
	 */
	private static final int DEFAULT_LAME_OUT_BITRATE = 32;


	//==================================================================
	
	private static final long MAXTIME=30*1000;//录音时间
	/**
	 * At NOTICETIME the loop starts a countdown that sends one MSG_COUNT_DOWN per second. With
	 * MAXTIME at 30 s this leaves five seconds, which matches the starting count of 5.
	 */
	private static final long NOTICETIME=25*1000;//在何时提示
	
	/**
	 * Both flags are volatile because the recording thread polls them while other threads set
	 * them.
	 */
	private volatile boolean isRecording = false;
	private volatile boolean isPause=false;
	private int sampleRate;
	private String filePath;
	private Handler handler;
	
	/**
	 * Folder relative to the external storage root; the file name given to start(String) is
	 * resolved inside it.
	 */
	private String tempPathName="mEmergency/tempPathName/";
	/**
	 * Set only when external storage is mounted at construction, and null otherwise.
	 */
	private String BasefilePath;

	/**
	 * Turns the elapsed milliseconds into two-digit seconds for MSG_REC_STOPPED.
	 */
	private SimpleDateFormat format;

	//====================Msg==================
	public static final int MSG_ERROR_GET_MIN_BUFFERSIZE = -1;
	
	public static final int MSG_ERROR_CREATE_FILE = -2;
	
	public static final int MSG_ERROR_REC_START = -3;
	
	public static final int MSG_ERROR_AUDIO_RECORD = -4;
	
	public static final int MSG_ERROR_AUDIO_ENCODE = -5;
	
	public static final int MSG_ERROR_WRITE_FILE = -6;
	
	public static final int MSG_ERROR_CLOSE_FILE = -7;
	
	/**
	 * Negative codes are errors, each sent as the recording fails or ends. Positive codes are
	 * status.
	 */
	public static final int MSG_REC_STARTED = 1;
	
	public static final int MSG_REC_STOPPED = 2;
	
	public static final int MSG_REC_PAUSE = 3;
	
	public static final int MSG_REC_RESTORE = 4;
	
	/**
	 * arg1 carries the remaining count, starting at 5 and going down by one per tick.
	 */
	public static final int MSG_COUNT_DOWN=16;//设置录音提示
	
	/**
	 * obj carries the level from getDecibel as a Double.
	 */
	public static final int MSG_DECIBEL=18;

	//===================================================

	/** 
	 * 将pcm文件利用lame编码成mp3
	 */
	public native static void init(int inSamplerate, int outChannel, int outSamplerate, int outBitrate,  int quality);
	/**
	 * By their use below, encode and flush return the number of MP3 bytes placed in mp3buf, or a
	 * negative value on failure, and close shuts the encoder after the recording loop.
	 */
	public native static int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf);
	public native static int flush(byte[] mp3buf);
	public native static void close();
	
	static {
	    try {
	        // Loads the native code behind the native methods above.
	        System.loadLibrary("pcm2mp3");
	    } catch (Exception e) {
	    }
	}

	/**
	 * This form sets no filePath, so the recording file name comes through start(String).
	 */
	public MP3Recorder(int sampleRate) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			BasefilePath=Environment.getExternalStorageDirectory()+"/"+tempPathName;
			File file=new File(BasefilePath);
			if(!file.exists()){
				file.mkdirs();
			}
		}
		// The pattern "ss" keeps only the seconds field, so an elapsed time under a minute prints
		// as its seconds; for example, 12345 ms gives "12".
		format = new SimpleDateFormat("ss");
		this.sampleRate = sampleRate;
	}

	public MP3Recorder(String filePath, int sampleRate) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			BasefilePath=Environment.getExternalStorageDirectory()+"/"+tempPathName;
			File file=new File(BasefilePath);
			if(!file.exists()){
				file.mkdirs();
			}
		}
		format = new SimpleDateFormat("ss");
		this.filePath = filePath;
		this.sampleRate = sampleRate;
	}

	/**
	 * 采用lame进行同时录制和编码
	 */
	public void start() {
		start(filePath);
	}

	/**
	 * The synchronized check-and-set lets only one recording thread run at a time. A second call
	 * while recording returns at once, but it still overwrites the filePath field; the running
	 * thread keeps using its own parameter.
	 */
	public void start(final String filePath) {
		synchronized (this) {
			this.filePath=filePath;
			if (isRecording) {
				return;
			}
			isRecording = true;
		}
		new Thread() {
			// Remaining countdown value, decremented on the Timer thread each time it ticks.
			private int count;
			
			@Override
			public void run() {
				boolean isNotice = true;
				boolean isHadSendPause = false;
				long startTime;
				long endTime=0;
				Timer timer = null;
				AudioRecord audioRecord;
				
				// Urgent-audio priority helps the thread keep draining AudioRecord.
				android.os.Process.setThreadPriority(
						android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				int mBufferSize = AudioRecord.getMinBufferSize(sampleRate,
						DEFAULT_CHANNEL_CONFIG, DEFAULT_AUDIO_FORMAT);
				// A negative result is an error code from getMinBufferSize, so nothing is opened
				// and the thread ends.
				if (mBufferSize < 0) {
					if (handler != null) {
						handler.sendEmptyMessage(MSG_ERROR_GET_MIN_BUFFERSIZE);
					}
					isRecording = false;
					return;
				} else {
					// The recorder's buffer is twice the minimum size, which leaves slack between
					// reads.
					audioRecord = new AudioRecord(DEFAULT_AUDIO_SOURCE, sampleRate,
							DEFAULT_CHANNEL_CONFIG, DEFAULT_AUDIO_FORMAT,
							mBufferSize * 2);
				}
				// Holds ten seconds of mono samples; at 8000 Hz that is 1*8000*2*5 = 80000 shorts.
				short[] mPCMBuffer = new short[DEFAULT_LAME_IN_CHANNEL * sampleRate * 2 * 5];
				// The MP3 buffer is 1.25 times the PCM byte count plus 7200. At 80000 shorts that
				// gives 200000 + 7200 = 207200 bytes.
				double arrayLength = (double)(mPCMBuffer.length*2)*1.25;
				byte[] mp3Buffer = new byte[(int) (7200 + arrayLength)];
				FileOutputStream output;
				try {
					File file=new File(BasefilePath);
					if(!file.exists()){
						file.mkdirs();
					}
					// The folder is created again if it has gone missing, and the file name is
					// resolved inside it.
					output = new FileOutputStream(new File(file, filePath));
				} catch (FileNotFoundException e) {
					if (handler != null) {
						handler.sendEmptyMessage(MSG_ERROR_CREATE_FILE);
					}
					isRecording = false;
					return;
				}
				// 初始化lame
				MP3Recorder.init(sampleRate, DEFAULT_LAME_OUT_CHANNEL, sampleRate,
						DEFAULT_LAME_OUT_BITRATE);
				// The flag is set in start(), so a stop() made before this point still ends the
				// loop at once, and the file is then flushed and closed.
				isPause = false;
				// This finally closes LAME and clears isRecording on every exit after init,
				// including the start failure below.
				try {
					try {
						// If startRecording throws, the file and the recorder are released here.
						// The thread then ends with MSG_ERROR_REC_START and never sends
						// MSG_REC_STOPPED.
						audioRecord.startRecording();
					} catch (IllegalStateException e) {
						try {
							output.close();
						} catch (IOException ignored) {
						}
						audioRecord.release();
						if (handler != null) {
							handler.sendEmptyMessage(MSG_ERROR_REC_START);
						}
						return;
					}
					try {
						if (handler != null) {
							handler.sendEmptyMessage(MSG_REC_STARTED);
						}
						// Elapsed time counts from here and includes paused time, since startTime
						// is never moved.
						startTime=System.currentTimeMillis();
						while (isRecording) {
							endTime = System.currentTimeMillis() - startTime;
							// stop() only clears the flag, so the rest of this pass still reads,
							// encodes and writes one more chunk before the loop test ends it.
							if (endTime >= MAXTIME) {
								MP3Recorder.this.stop();
							}
							// isNotice makes this branch run once. The Timer then ticks every 1000
							// ms, starting at once, until the finally block cancels it.
							if (endTime >= NOTICETIME && isNotice) {
								isNotice = false;
								count = 5;
								timer = new Timer();//提示录音完成
								timer.schedule(new TimerTask() {
									
									@Override
									public void run() {
										// The field is read once into h, so a forceStop() between
										// the null check and the call cannot leave a null handler
										// in use.
										Handler h = handler;
										if (h != null) {
											h.obtainMessage(MSG_COUNT_DOWN,
													count--, 0).sendToTarget();
										}
									}
								}, 0, 1000);
							}
							// While paused, the loop spins without reading. It sends MSG_REC_PAUSE
							// once on entering the pause and MSG_REC_RESTORE once on leaving it.
							if(isPause){
								if(!isHadSendPause){
									Handler h = handler;
									if (h != null) {
										h.sendEmptyMessage(MSG_REC_PAUSE);
									}
									isHadSendPause=true;
								}
								continue;
							}else{
								if(isHadSendPause){
									Handler h = handler;
									if (h != null) {
										h.sendEmptyMessage(MSG_REC_RESTORE);
									}
									isHadSendPause=false;
								} 
								// Asks for up to mBufferSize samples. A negative count is a read
								// error and ends the loop, and a count of zero is skipped.
								int readSize = audioRecord.read(mPCMBuffer, 0, mBufferSize);//麦克风
	    	        			if (readSize < 0) {
	    	        				if (handler != null) {
	    								handler.sendEmptyMessage(MSG_ERROR_AUDIO_RECORD);
	    							}
	    	        				break;
	    	        			} else if (readSize == 0) {
	    	        				;
	    	        			} else {
	    	        				Handler h = handler;
	    	        				if (h!=null) {
	    	        					h.obtainMessage(MSG_DECIBEL,
	    								getDecibel(mPCMBuffer, readSize)).sendToTarget();
	    							}
	    	        				// The same mono buffer is passed as both the left and the
	    	        				// right input.
	    	        				int encodedSize = encode(mPCMBuffer, mPCMBuffer, readSize, mp3Buffer);
	    	        				// Zero is normal while LAME is still collecting input, so only
	    	        				// a negative result stops the recording.
	    	        				if (encodedSize < 0) {
	    	        					if (handler != null) {
	    									handler.sendEmptyMessage(MSG_ERROR_AUDIO_ENCODE);
	    								}
	    	        					break;
	    	        				} else if (encodedSize == 0) {
	    	        					;
	    	        				} else {
	    	        					try {
											output.write(mp3Buffer, 0, encodedSize);
										} catch (IOException e) {
											if (handler != null) {
				    							handler.sendEmptyMessage(MSG_ERROR_WRITE_FILE);
											}
											break;
										}
	    	        				}
	    	        			}	
							}
						}
		    			
	        			// Drains what LAME still holds so the file ends with the last frames. It
	        			// runs after every loop exit, including the error breaks.
	        			int flushResult = flush(mp3Buffer);
	        			if (flushResult < 0) {
	        				if (handler != null) {
								handler.sendEmptyMessage(MSG_ERROR_AUDIO_ENCODE);
							}
	        			}
	        			if (flushResult > 0) {
	        				try {
								output.write(mp3Buffer, 0, flushResult);
							} catch (IOException e) {
								if (timer != null) {
									timer.cancel();
									timer=null;
								}
								if (handler != null) {
	    							handler.sendEmptyMessage(MSG_ERROR_WRITE_FILE);
								}
							}
	        			}
	        			try {
							output.close();
						} catch (IOException e) {
							if (handler != null) {
    							handler.sendEmptyMessage(MSG_ERROR_CLOSE_FILE);
							}
						}
					} finally {
						// Runs even if flushing or writing throws, so the recorder and the
						// countdown timer are released on every path through the loop.
						if (audioRecord != null) {
							audioRecord.stop();
							audioRecord.release();
						}
						if(timer!=null){
							timer.cancel();
							timer=null;
						}
						if (handler!=null) {
							// Drops level messages that are still queued, so none arrive after the
							// recording ends.
							handler.removeMessages(MSG_DECIBEL);
						}
					}
				} finally {
					close();	
					isRecording = false;
				}
				// Reached only after a successful start; the early returns above skip it.
				if (handler!=null) {
			        Message msg = handler.obtainMessage(MSG_REC_STOPPED, format.format(endTime));
	        		msg.sendToTarget();
	        	}
			}
		}.start();
	}

	/**
	 * 停止录音
	 */
	public void stop() {
		// Only clears the flag. The thread then flushes and closes the file and sends
		// MSG_REC_STOPPED.
		isRecording = false;
	}

	/**
	 * 停止录音并不再发送状态信息
	 */
	public void forceStop() {
		// With the handler cleared first, the thread's null checks skip every later message,
		// including MSG_REC_STOPPED.
		handler = null;
		isRecording = false;
	}

	/**
	 * 暂停录音
	 */
	public void pause() {
		// The loop stops reading from the next pass on, for as long as the flag stays set.
		isPause = true;
	}

	/**
	 * 恢复录音
	 */
	public void restore() {
		isPause = false;
	}

	/**
	 * 判断是否正在录音
	 */
	public boolean isRecording() {
		return isRecording;
	}

	public boolean isPaus() {
		// Reports false when not recording, even if isPause was left set.
		return isRecording ? isPause : false;
	}

	/**
	 * 设置Handler以接收录音状态信息
	 *
	 * @param handler
	 */
	public void setHandle(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Sums the squares over the whole buffer, divides by readSize and returns 10*log10 of the
	 * result. For example, a sum of 1,000,000 with readSize 100 gives 10*log10(10000) = 40.
	 */
	private double getDecibel(short[] mPCMBuffer, int readSize) {
		long va = 0;
		for (int i = 0; i < mPCMBuffer.length; i++) {
			va += mPCMBuffer[i] * mPCMBuffer[i];
		}
		return 10 * Math.log10(va / (double) readSize);
	}

	/**
	 * 初始化lame
	 */
	public static void init(int inSamplerate, int outChannel, int outSamplerate, int outBitrate) {
		// Passes a fixed encoder quality of 7 to the native init.
		init(inSamplerate, outChannel, outSamplerate, outBitrate, 7);
	}
}
