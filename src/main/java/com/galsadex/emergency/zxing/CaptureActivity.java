/*
 * Reads QR codes from the camera preview and returns the first decoded text to the caller.
 * onResume opens the camera once the CAMERA permission is held, asking for it otherwise, and
 * surfaceCreated stores the surface holder. startPreview runs only when both exist, so whichever
 * of the two arrives second starts the preview. Each preview frame is passed to decode, which
 * reads only the luminance plane with a shared QRCodeReader and UTF-8 hints. The first non-null
 * result releases the camera, sets RESULT_OK with the "result" extra and finishes. onPause
 * releases the camera and clears the field, so the next onResume opens it again.
 */
package com.galsadex.emergency.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Toast;

import com.galsadex.emergency.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码: 从相机预览帧中识别二维码, 识别出的文字放在 "result" 中返回(RESULT_OK)。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final int REQUEST_CAMERA = 1;
    private Camera camera;
    private SurfaceHolder holder;
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Shared by every decode call; onCreate fills in the only hint, the character set.
     */
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zxing_capture);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, because onPause has released the camera and openCamera must run
        // again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is read, since just one permission is requested; an empty
        // array, as after a cancelled request, counts as refused and closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            Toast.makeText(this, "没有相机权限", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void openCamera() {
        // Keeps a second call, for example onResume followed by the permission callback, from
        // opening the camera twice.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open returns null when there is no back-facing camera and throws when the
            // camera is busy or fails; both outcomes lead to the same toast and finish below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Rotates only what is drawn on screen; the frames passed to onPreviewFrame keep the
        // sensor's orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        startPreview();
    }

    /**
     * The preview starts once both the camera and the surface are ready.
     */
    private void startPreview() {
        // Called from both openCamera and surfaceCreated; the call that finds the other half
        // missing returns, and the later one starts the preview.
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // The camera stays open without a preview here; onPause still releases it.
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (camera == null) {
            return;
        }
        // The preview size is read for each frame, so decode always gets the real frame
        // dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            // Releasing first clears the callback, so no further frame is decoded after the result
            // is set.
            releaseCamera();
            Intent intent = new Intent();
            intent.putExtra("result", text);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 识别一帧(NV21, 只用亮度平面), 没有二维码时返回null
     */
    private String decode(byte[] data, int width, int height) {
        // An NV21 frame holds width*height luminance bytes followed by the chroma bytes; for
        // 640x480 that is 307200 bytes out of 460800, and only those first 307200 are read, so a
        // shorter buffer is rejected.
        if (data == null || data.length < width * height) {
            return null;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                width, height, false);
        try {
            // Any ReaderException, such as a frame with no code in it or a failed checksum,
            // becomes null, and the next frame is tried.
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Resetting in finally keeps state from one frame, successful or not, out of the next
            // decode.
            reader.reset();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so onPreviewFrame is not
            // called on a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Setting camera to null in releaseCamera lets openCamera open it again on resume; the
        // holder stays set while the surface lives.
        releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing the holder makes startPreview return instead of binding a destroyed surface.
        holder = null;
    }
}
