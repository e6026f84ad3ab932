/*
 * Wraps a single OkHttpClient for two jobs: posting forms and parsing the JSON reply with Gson,
 * and downloading files. Every callback is delivered on the main thread through mDelivery, so
 * callers can touch views in onResponse and onError. doPost snapshots the current and sosid fields
 * when it is called, and on success runs save before the callback so that list, doctor and
 * hospital replies are stored in the database. Downloads write to a temp file and rename it into
 * place; voice downloads also record the local path on the MP3InfoEntity and its database row.
 */
package com.galsadex.emergency.http;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.bean.DocListEntity;
import com.galsadex.emergency.bean.HospitalList;
import com.galsadex.emergency.bean.MP3InfoEntity;
import com.galsadex.emergency.bean.SOSEntityList;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.domain.datebase.EmergencyDBManager;
import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.litepal.crud.DataSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * OkHttp封装：异步表单POST（Gson解析返回的JSON）和文件下载，回调在主线程执行
 */
public class OkHttpClientManager {
    private static final String TAG = "OkHttpClientManager";
    private static OkHttpClientManager mInstance;
    private OkHttpClient mOkHttpClient;
    private Handler mDelivery;
    private Gson mGson;
    /** 下一次急救列表请求的类型（0 最新，1 历史），用于存库 */
    private volatile int current;
    /** 下一次医生列表请求的sosid，0表示按医院查询（不存库） */
    private volatile int sosid;

    /**
     * Timeouts are 10 s to connect and 30 s per read or write, and they apply to every request
     * made through this client.
     */
    private OkHttpClientManager() {
        mOkHttpClient = new OkHttpClient();
        mOkHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
        // Handler on the main Looper; every parsed result, success path and error is posted
        // through it.
        mDelivery = new Handler(Looper.getMainLooper());
        mGson = new Gson();
    }

    /**
     * The second null check inside the lock stops a thread that was waiting on the lock from
     * building a second instance.
     */
    public static OkHttpClientManager getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpClientManager.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpClientManager();
                }
            }
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Must be set before the postAsyn call it is meant for: doPost copies the value when it builds
     * the request, so later changes do not affect requests already sent.
     */
    public void setCurrent(int current) {
        this.current = current;
    }

    /**
     * Nothing resets this value, so a nonzero sosid left from an earlier call still applies to
     * later posts until it is set again.
     */
    public void setSosid(int sosid) {
        this.sosid = sosid;
    }

    /**
     * 异步POST表单
     */
    public static void postAsyn(String url, ResultCallback callback, Map<String, String> params) {
        getInstance().doPost(url, callback, params);
    }

    private void doPost(String url, final ResultCallback callback, Map<String, String> params) {
        // Null values are sent as empty strings; a null map sends an empty form.
        FormEncodingBuilder builder = new FormEncodingBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        // Copies are taken now, before the call is queued, so save uses the values for this
        // request even if setCurrent or setSosid runs again before the reply arrives.
        final int isCurrent = current;
        final int docSosid = sosid;
        Request request;
        try {
            // A malformed or null url throws here; the failure is sent to onError on the main
            // thread instead of being thrown to the caller.
            request = new Request.Builder().url(url.trim()).post(builder.build()).build();
        } catch (Exception e) {
            sendFailed(null, e, callback);
            return;
        }
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendFailed(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A non-2xx reply closes its body to free the connection and becomes an
                    // IOException, so it takes the same onError path as a network failure.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("HTTP " + response.code());
                    }
                    String body = response.body().string();
                    // With no callback the body is read and dropped and save is skipped, so such
                    // replies are never stored.
                    if (callback == null) {
                        return;
                    }
                    // A callback typed String receives the raw text; any other type is parsed by
                    // Gson, and a parse error lands in the catch below. Example: a
                    // ResultCallback<HospitalList> gets a HospitalList.
                    final Object result = callback.mType == String.class ? body : mGson.fromJson(body, callback.mType);
                    // Gson returns null for an empty body, which would otherwise reach onResponse
                    // as a null result.
                    if (result == null) {
                        throw new IOException("empty response");
                    }
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            // save runs before onResponse and on the main thread, so the reply is
                            // stored before the callback sees it.
                            save(result, isCurrent, docSosid);
                            callback.onResponse(result);
                        }
                    });
                } catch (Exception e) {
                    // Any exception in this block, whether thrown by Gson, by reading the body or
                    // for a failure status, is reported through onError.
                    sendFailed(response.request(), e, callback);
                }
            }
        });
    }

    /** 列表请求成功时存入本地数据库，请求失败时由数据库取数据 */
    private void save(Object result, int isCurrent, int docSosid) {
        EmergencyDBManager db = EmergencyDBManager.getInstance();
        // Only replies with errorCode 0 are stored. SOS lists are saved under the list type the
        // request was made with, doctor lists only when the request carried a nonzero sosid and
        // the list is not null, and hospital lists whenever they succeed. Any other result type is
        // ignored.
        if (result instanceof SOSEntityList && ((SOSEntityList) result).getErrorCode() == 0) {
            db.saveSosList((SOSEntityList) result, isCurrent);
        } else if (result instanceof DocListEntity && docSosid != 0
                && ((DocListEntity) result).getErrorCode() == 0 && ((DocListEntity) result).getDoclist() != null) {
            db.saveDocList((DocListEntity) result, docSosid);
        } else if (result instanceof HospitalList && ((HospitalList) result).getErrorCode() == 0) {
            db.saveHospital((HospitalList) result);
        }
    }

    /**
     * 异步下载文件到destFileDir，成功时回调文件的本地路径；callback可为null
     */
    public void downloadAsyn(String url, String destFileDir, ResultCallback<String> callback) {
        download(url, destFileDir, null, callback);
    }

    /**
     * 下载录音：下载完成后记录本地路径（实体和数据库）；已下载过时直接回调
     */
    public void downloadMp3Asyn(MP3InfoEntity mp3, String destFileDir, ResultCallback<String> callback) {
        String url = mp3.getUrl();
        if (url == null || url.length() == 0) {
            sendFailed(null, new IOException("no url"), callback);
            return;
        }
        // A url that starts with http is used as it is; any other path is appended to the base
        // path from HttpRequest.
        download(url.startsWith("http") ? url : HttpRequest.getBASEPATH() + url, destFileDir, mp3, callback);
    }

    private void download(final String url, String destFileDir, final MP3InfoEntity mp3, final ResultCallback<String> callback) {
        // The local name is the last path segment of the url, so two urls ending in the same name
        // share one file.
        final File file = new File(destFileDir, getFileName(url));
        // Only voice downloads reuse an existing non-empty file; a plain downloadAsyn always
        // fetches again and replaces it.
        if (mp3 != null && file.exists() && file.length() > 0) {
            saveMp3Path(mp3, file.getAbsolutePath());
            sendSuccess(file.getAbsolutePath(), callback);
            return;
        }
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            sendFailed(null, e, callback);
            return;
        }
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendFailed(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                InputStream is = null;
                FileOutputStream fos = null;
                // Writes go to a .tmp file that is renamed on success, so a failed or partial
                // download never leaves a file the exists check above would accept as complete.
                File tmp = new File(file.getPath() + ".tmp");
                try {
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("HTTP " + response.code());
                    }
                    File dir = file.getParentFile();
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    is = response.body().byteStream();
                    fos = new FileOutputStream(tmp);
                    byte[] buf = new byte[2048];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    // Closed before the rename and set to null so that finally does not close it a
                    // second time.
                    fos.close();
                    fos = null;
                    // renameTo reports failure by returning false rather than throwing, so the
                    // failure is turned into an exception here.
                    if (!tmp.renameTo(file)) {
                        throw new IOException("cannot write " + file);
                    }
                    if (mp3 != null) {
                        saveMp3Path(mp3, file.getAbsolutePath());
                    }
                    sendSuccess(file.getAbsolutePath(), callback);
                } catch (Exception e) {
                    // Removes any partial temp file; if writing never started there is nothing to
                    // delete.
                    tmp.delete();
                    sendFailed(response.request(), e, callback);
                } finally {
                    try {
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
    }

    private void saveMp3Path(MP3InfoEntity mp3, String path) {
        mp3.setLocalUrl(path);
        // localUrl is set on the entity even when no stored row matches its url; only a matching
        // row gets its localurl column updated, by that row's id.
        MP3InfoEntity stored = EmergencyDBManager.getInstance().selectMp3(mp3.getUrl());
        if (stored != null) {
            ContentValues values = new ContentValues();
            values.put("localurl", path);
            DataSupport.update(MP3InfoEntity.class, values, stored.getId());
        }
    }

    private String getFileName(String path) {
        int separatorIndex = path.lastIndexOf("/");
        // Example: a/b/c.mp3 gives c.mp3, and a path with no slash is used whole.
        return (separatorIndex < 0) ? path : path.substring(separatorIndex + 1);
    }

    private void sendFailed(final Request request, final Exception e, final ResultCallback callback) {
        // Every failure is logged, even when there is no callback; the url is blank when the
        // request could not be built.
        MyApplication.log(TAG, "request failed: " + (request == null ? "" : request.urlString()), e);
        if (callback == null) {
            return;
        }
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    private void sendSuccess(final String path, final ResultCallback<String> callback) {
        if (callback == null) {
            return;
        }
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(path);
            }
        });
    }

    /**
     * 请求回调，T为Gson解析返回JSON所用的类型（String时直接返回文本）
     */
    public static abstract class ResultCallback<T> {
        /**
         * Set once in the constructor from the subclass's type argument; doPost reads it to choose
         * what Gson parses into.
         */
        Type mType;

        public ResultCallback() {
            mType = getSuperclassTypeParameter(getClass());
        }

        /**
         * Walks up from the concrete subclass until it reaches the parameterized ResultCallback
         * supertype. Example: new ResultCallback<HospitalList>(){} yields HospitalList, while a
         * raw subclass yields String, so its replies arrive as text.
         */
        static Type getSuperclassTypeParameter(Class<?> subclass) {
            Type superclass = subclass.getGenericSuperclass();
            while (superclass instanceof Class && superclass != ResultCallback.class) {
                superclass = ((Class<?>) superclass).getGenericSuperclass();
            }
            if (!(superclass instanceof ParameterizedType)) {
                return String.class;
            }
            // canonicalize converts the reflected type into Gson's own form so that fromJson
            // accepts it, including generic types.
            return $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
