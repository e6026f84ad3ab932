/*
 * Downloads a file from the update server into a fixed cache folder, shows the progress in a
 * circular dialog and, when the listener reports the end, hands the saved file to the APK
 * installer. download sets the busy flag and URL, wraps the shared OkHttp client with a progress
 * listener and enqueues the request. The response callback streams the body to disk, while the
 * listener's start, progress and finish callbacks drive the dialog. Every failure path and the
 * finish callback clear the busy flag through downloadEnded.
 */
package com.galsadex.emergency.http;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.galsadex.emergency.R;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.utils.CheckUpUtils;
import com.galsadex.emergency.widgets.CircleProgress;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 下载进度管理类
 *
 */
public class DownFilehelper {
	private Context context;
	private OkHttpClient client;
	private CircleProgress circleProgress ;
	private Dialog circleDialog;
	/**
	 * While true, download only shows the dialog again instead of starting a new request.
	 */
	private boolean downing = false;
    public static final String DESTDIR = Environment.getExternalStorageDirectory()+"/mEmergency/mp3cache/";
	private String url = "";
    public static final String DOWNLOAD_COMPLETE = "httprequestmanager.download.complete";


	public DownFilehelper(Context context) {
		super();
		this.context = context ;
		client = OkHttpClientManager.getInstance().getOkHttpClient();
	}


	public void download(final String url) {
		// A call made while busy ignores its url, so the first download keeps its file name and
		// tag.
		if(downing){
			if(circleDialog != null){
				circleDialog.show();
			}
		}else{
			downing = true;	
			this.url = url;
			UIProgressListener uiProgressResponseListener = new UIProgressListener() {

	                @Override
	                public void onUIProgress(long bytesRead, long contentLength, boolean done) {
	                    // A length of -1 means the size is unknown, so no percentage can be drawn.
	                    if (contentLength != -1) {
	                    	// Multiplying before dividing keeps integer precision: 512 of 2048
	                    	// bytes gives 51200 / 2048 = 25. circleProgress is only set once
	                    	// getCircleProgress has run in onUIStart.
	                    	circleProgress.setProgress((int)((bytesRead * 100) / contentLength));
	                    }
	                }
	                
	                @Override
	                public void onUIStart(long bytesRead, long contentLength, boolean done) {
	                	super.onUIStart(bytesRead, contentLength, done);
	                	circleProgress = getCircleProgress();
	                }
	                
	                @Override
	                public void onUIFinish(long bytesRead, long contentLength, boolean done) {
	                	super.onUIFinish(bytesRead, contentLength, done);
	                	downloadEnded();
	                	CheckUpUtils check = new CheckUpUtils();
	              		// Builds the path from DESTDIR plus the last URL segment, as onResponse
	              		// does, so the installer opens the file just written.
	              		check.installApk(context, new File(DESTDIR+getFileName(url)));
	                }
	            };			
		
			// The tag is the raw url, which lets cancal find this call with the same string.
			final Request request = new Request.Builder().url(HttpRequest.getUPDATEPATH()+url).tag(url)
					.build();

			ProgressHelper.addProgressResponseListener(client, uiProgressResponseListener)
					.newCall(request).enqueue(new Callback() {
						@Override
						public void onFailure(Request request, IOException e) {
							Log.e("TAG", "error ", e);
							downloadEnded();
						}

						@Override
						public void onResponse(Response response) throws IOException {
							InputStream is = null;
							byte[] buf = new byte[2048];
							int len = 0;
							FileOutputStream fos = null;
							try {
								
								if (!response.isSuccessful()) {
									Log.e("TAG", "error " + response.code());
									// Closes the unread body to release the connection before
									// returning.
									response.body().close();
									downloadEnded();
									return;
								}
								is = response.body().byteStream();
								
								File file = new File(DESTDIR);
								if(!file.exists()){
									file.mkdirs();
								}
								
								file = new File(file,getFileName(url));
								fos = new FileOutputStream(file);
								
								while ((len = is.read(buf)) != -1) {
									fos.write(buf, 0, len);
								}
								
								fos.flush();
								

							} catch (Exception e) {
								Log.e("TAG", "error ", e);
								downloadEnded();
							} finally {
								// Close errors are swallowed so that one stream failing to close
								// does not stop the other from closing.
								try {
									if (is != null)
										is.close();
								} catch (Exception e) {
								}
								try {
									if (fos != null)
										fos.close();
								} catch (Exception e) {
								}
							}

						}

					});
		}
	}
	
	public void cancal() {
		client.cancel(url);
	}

	/** A finished, failed or refused download frees the helper for the next one and closes its dialog. */
	private void downloadEnded() {
		downing = false;
		if (circleDialog != null) {
			circleDialog.dismiss();
		}
	}


	private String getFileName(String path) {
		int separatorIndex = path.lastIndexOf("/");
		// Keeps the text after the last slash, so "dir/app.apk" gives "app.apk", and a path with
		// no slash is returned whole.
		return (separatorIndex < 0) ? path : path.substring(separatorIndex + 1, path.length());
	}
	
	/**
	 * 创建圆形进度条
	 */
	public CircleProgress getCircleProgress(){
		// The dialog is built only once; later calls reuse it and just show it again.
		if(circleDialog == null || circleProgress == null){
			View v = View.inflate(context, R.layout.circleprogress, null);
			circleProgress = (CircleProgress)v.findViewById(R.id.view_circle_progress);
			circleDialog = new Dialog(context,R.style.dialog);	
			circleDialog.setContentView(v);
			circleDialog.setCanceledOnTouchOutside(false);
		}
		circleDialog.show();
		return circleProgress;
	}
}
