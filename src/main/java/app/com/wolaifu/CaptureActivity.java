/*
 * QR scanner screen. The camera is opened in onResume and released in onPause, while SurfaceHolder
 * callbacks track whether the preview surface exists; preview starts only when both are ready,
 * from whichever event comes second. Every preview frame goes to onPreviewFrame, which tries a QR
 * decode and, on success, closes the camera and finishes with the text as the result.
 */
package app.com.wolaifu;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import org.json.JSONException;

/**
 * 扫描二维码，识别出的文字以"result"返回
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private ImageButton titleLeft;
    private SurfaceHolder surfaceHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether preview
     * can start right away.
     */
    private boolean hasSurface = false;
    Camera camera;
    private QRCodeReader reader = new QRCodeReader();

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_capture);
    }

    @Override
    public void findViewById() {
        titleLeft = (ImageButton) findViewById(R.id.title_left);
        ((TextView) findViewById(R.id.title_center)).setText("扫一扫");
        surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
    }

    @Override
    public void setListener() {
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    final void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void closeCamera() {
        if (camera != null) {
            // Clearing the frame callback before release stops frames arriving for a released
            // camera; the null check makes repeated calls, as after a decode followed by onPause,
            // harmless.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // 每一帧按二维码识别，识别不出就等下一帧
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Treats the first width*height bytes of the frame as luminance over the full, unmirrored
        // preview area; a 640x480 preview reads 307200 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // The camera is closed before finishing so no further frames are decoded once the
            // result is set.
            closeCamera();
            Intent intent = new Intent();
            intent.putExtra("result", text);
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException e) {
            // reset clears the reader's state between attempts.
            reader.reset();
        }
    }

    @Override
    public void Jump_intent(Class<?> clazz, Bundle bundle) {
    }

    @Override
    public String getJSONObject() throws JSONException {
        return null;
    }
}
