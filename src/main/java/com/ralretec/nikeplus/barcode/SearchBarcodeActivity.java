/*
 * Runs a full-screen camera scanner that reads a barcode or QR code from the live preview and
 * hands the outcome back to the calling activity as a result Intent. After camera permission is
 * granted, requestAutoFocus starts a loop in which each autofocus callback schedules the next
 * focus 1.5 seconds later, and it registers previewCallback once so that each frame reaches
 * decode. decode rotates the frame in portrait and runs the multi-format reader. It then either
 * returns QR contents directly or passes other codes to BarcodeService, whose listener returns a
 * product link or raises a dialog. The flags mCaptured, failedCount and setPreviewCallback are
 * shared by these paths and are reset together whenever scanning restarts.
 */
package com.ralretec.nikeplus.barcode;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.ralretec.nikeplus.BaseActivity;
import com.ralretec.nikeplus.Constant;
import com.ralretec.nikeplus.R;
import com.ralretec.nikeplus.manager.GPAlertManager;
import com.ralretec.nikeplus.manager.NPPermissionManager;
import com.ralretec.nikeplus.manager.NPPreferenceManager;
import com.ralretec.nikeplus.service.BarcodeService;
import com.ralretec.nikeplus.service.vo.SearchBarcodeResult;
import com.ralretec.nikeplus.utils.Logger;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class SearchBarcodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key of the returned content; when the user picks manual entry, its value is the
     * EXTRA_SCAN_RESULT_USER_INPUT_CODE marker instead of scanned text.
     */
    public static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";
    public static final String EXTRA_SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";
    public static final String EXTRA_SCAN_RESULT_CODE = "scan_code";
    public static final String EXTRA_SCAN_RESULT_USER_INPUT_CODE = "user_input_code";

    protected static final int PHOTO_PICKED = 1;
    /**
     * Dialog ids for showDialog: DIALOG_ALERT_FAILED opens after 50 undecoded frames, and
     * DIALOG_ALERT shows the outcome of a service lookup.
     */
    protected static final int DIALOG_ALERT_FAILED = 0;
    protected static final int REQUEST_INPUT_BARCODE = 3;
    protected static final int DIALOG_ALERT = 10;

    protected BarcodeService service;

    protected Reader mReader;

    protected int mStatus = 0;
    /**
     * Set true once a code outside the marker case is decoded; while it is true, the focus loop
     * stops and undecoded frames are not counted.
     */
    protected boolean mCaptured = false;

    protected CameraPreview mPreview;

    protected PowerManager.WakeLock mWakeLock;
    protected DisplayMetrics metrics;
    protected GuideView mGuideView;

    /**
     * Counts frames since the last reset that produced no capture; reaching exactly 50 shows the
     * failure dialog.
     */
    protected int failedCount = 0;

    private ImageButton closeBtn;
    private LinearLayout keyboardBtn;

    private Context context;

    /**
     * True while previewCallback is registered on the camera, so requestAutoFocus registers it
     * only once and onPause clears it only when it is set.
     */
    boolean setPreviewCallback = false;

    /**
     * Handles the camera permission request made in onCreate; granting starts the wake lock and
     * the focus loop.
     */
    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            cameraOn();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            // On a denial with the stored ask flag still false, the flag is only set; a later
            // denial finds it true and shows the alert that leads to the app's settings screen.
            if(NPPreferenceManager.sharedManager(context).getCameraAsk()) {
                askCameraPermission();
            } else {
                NPPreferenceManager.sharedManager(context).setCameraAsk(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        actList.add(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_barcode);
        context = this;

        service = new BarcodeService(this);
        // Lookup results for non-QR codes come back through dataListener.
        service.setEventListener(dataListener);

        // One reader instance is reused for every frame and reset after each attempt.
        mReader = new MultiFormatReader();

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The preview fills the display's pixel size and is added first, so the guide overlay that
        // onResume adds draws above it.
        mPreview = new CameraPreview(this, 180, metrics.widthPixels, metrics.heightPixels);
        ViewGroup layout = (ViewGroup)findViewById(R.id.container);
        layout.addView(mPreview);

        closeBtn = (ImageButton)findViewById(R.id.close);
        closeBtn.setOnClickListener(this);

        keyboardBtn = (LinearLayout)findViewById(R.id.keyboard_btn);
        keyboardBtn.setOnClickListener(this);

        // Camera work begins only from the permission callback, not directly in onCreate.
        new TedPermission(context)
                .setPermissionListener(permissionListener)
                .setPermissions(Manifest.permission.CAMERA)
                .check();
    }

    private void cameraOn() {
        wakeLock(true);
        requestAutoFocus();
    }

    private void askCameraPermission() {
        GPAlertManager.sharedManager().showAlertWithTitle(context,
                getResources().getString(R.string.camera_permission_title),
                getResources().getString(R.string.camera_permission_message),
                getResources().getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        NPPermissionManager.sharedManager().startInstalledAppDetailsActivity(context);
                    }
                },
                getResources().getString(R.string.dialog_cancel_btn));
    }

    @Override
    public void onClick(View view) {
        // Close returns without a result; the keyboard button returns RESULT_OK with the
        // manual-entry marker so the caller can tell it apart from a scanned value.
        switch(view.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.keyboard_btn:
                // A focus in progress is stopped before the activity finishes.
                if(mPreview.getCamera() != null) {
                    mPreview.getCamera().cancelAutoFocus();
                }
                Intent intent = new Intent();
                intent.putExtra(EXTRA_SCAN_RESULT, EXTRA_SCAN_RESULT_USER_INPUT_CODE);
                setResult(RESULT_OK, intent);
                finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {

        // When the activity is closing, the default dialog is returned instead of building an
        // alert on it.
        if(context ==null || ((Activity)context).isFinishing()) {
            return super.onCreateDialog(id, args);
        }

        String title;
        String message;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        switch(id) {
            case DIALOG_ALERT_FAILED:
                // Shown after 50 failed frames; a supplied message (the marker case in decode)
                // replaces the default text.
                message = args.getString("message");

                builder.setTitle(R.string.search_capture_failed_title);
                if(StringUtils.isEmpty(message)) {
                    builder.setMessage(R.string.search_capture_failed_message);
                } else {
                    builder.setMessage(message);
                }
                builder.setPositiveButton(R.string.search_qrcode_direct_input_code, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mPreview.getCamera().cancelAutoFocus();
                        Intent data = new Intent();
                        data.putExtra(EXTRA_SCAN_RESULT, EXTRA_SCAN_RESULT_USER_INPUT_CODE);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
                // Closing resets the three scan flags so that decoding and failure counting start
                // from zero; clearing setPreviewCallback lets requestAutoFocus register the frame
                // callback again after decode removed it.
                builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        mCaptured = false;
                        failedCount = 0;
                        setPreviewCallback = false;

                        dialog.dismiss();
                        requestAutoFocus();
                    }
                });
                return builder.create();

            // Used for lookup results; the title is set only when given, so the not-found alert
            // appears without one.
            case DIALOG_ALERT:
                title = args.getString("title");
                message = args.getString("message");

                if(!StringUtils.isEmpty(title)) {
                    builder.setTitle(title);
                }
                builder.setMessage(message);

                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        // Same reset as the failure dialog's close button, so the scan loop
                        // resumes with the frame callback registered again.
                        mCaptured = false;
                        failedCount = 0;
                        setPreviewCallback = false;


                        dialog.dismiss();
                        requestAutoFocus();
                    }
                });
                return builder.create();
        }

        return super.onCreateDialog(id, args);

    }

    /**
     * Stops the wake lock and focus, then detaches the frame callback so no frames reach decode
     * while paused.
     */
    protected void onPause() {
        Logger.i("KOH", "search barcode PAUSE");
        wakeLock(false);

        try {
            if(mPreview != null && mPreview.getCamera() != null) {
                mPreview.getCamera().cancelAutoFocus();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        if(setPreviewCallback) {
            mPreview.getCamera().setPreviewCallback(null);
            setPreviewCallback = false;
        }
        super.onPause();
    }

    /**
     * Restarts the camera here only when permission is already held; otherwise the permission
     * listener does it once the user grants it.
     */
    protected void onResume() {
        Logger.i("KOH", "search barcode RESUME");
        wakeLock(true);

        ViewGroup layout = (ViewGroup)findViewById(R.id.container);

        Boolean permissionCheck = NPPermissionManager.sharedManager().getPermissionStatus(context, Manifest.permission.CAMERA);
        if(permissionCheck) {
            // A preview whose camera is null is replaced by a new one of the same size.
            if(mPreview != null && mPreview.getCamera() == null) {
                // the camera is gone, so build a fresh preview
                layout.removeView(mPreview);
                mPreview = null;
                mPreview = new CameraPreview(this, 180, metrics.widthPixels, metrics.heightPixels);
                layout.addView(mPreview);
            }
            cameraOn();
        }

        // The guide overlay is recreated each time and added last so it stays above the preview.
        if(mGuideView != null) {
            layout.removeView(mGuideView);
        }

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        mGuideView = new GuideView(this, display.getWidth(), display.getHeight());
        layout.addView(mGuideView);

        // Scanning restarts from a clean state on every resume.
        mCaptured = false;
        failedCount = 0;
        setPreviewCallback = false;
        super.onResume();
    }

    protected Bitmap rotateBitmap(Bitmap bmp, int rotation){
        int w = bmp.getWidth();
        int h = bmp.getHeight();

        Matrix mtx = new Matrix();
        mtx.postRotate(rotation);

        Bitmap rotatedBMP = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);
        return rotatedBMP;
    }

    /**
     * Acquiring first releases any lock still held, so calls from both the permission callback and
     * onResume leave a single lock.
     */
    protected void wakeLock(boolean acquire) {
        if(acquire){
            // XXX: The screen stays bright.
            if(mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "ViewerActivity");
            mWakeLock.acquire();
        }
        else{
            if(mWakeLock != null) mWakeLock.release();
        }
    }

    /**
     * Entry point of the focus loop; once a code is captured it does nothing, which ends the loop.
     */
    protected void requestAutoFocus() {

        if(mCaptured) {
            return;
        }

        // When the preview runs, asks for a focus and registers the frame callback once; each
        // focus completion schedules the next call.
        if(mPreview != null && mPreview.runningPreview()) {
            Log.d("requestAutoFocus", "mPreview not null");
            try {
                if(mPreview.getCamera() != null) {
                    mPreview.getCamera().autoFocus(autoFocusCallback);

                    if(!setPreviewCallback) {
                        mPreview.getCamera().setPreviewCallback(previewCallback);
                        setPreviewCallback = true;
                    }
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        } else {
            // Retries every 1.5 seconds until the preview runs; only the branch above registers
            // the frame callback.
            Log.d("requestAutoFocus", "mPreview null");
            // preview not running yet, try again later
            mPreview.postDelayed(new Runnable() {
                public void run() {
                    requestAutoFocus();
                }
            }, 1500);
        }

    }

    /**
     * Keeps the loop going only while nothing is captured and the preview is still running.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            mStatus = 1;
            if(!mCaptured){
                // refocus every 1.5 seconds while the preview is running
                mPreview.postDelayed(new Runnable() {
                    public void run() {
                        if(mPreview.runningPreview()){
                            requestAutoFocus();
                        }
                    }
                }, 1500);
            }
        }
    };

    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The preview's reported camera resolution is passed to decode as the frame's width
            // and height.
            Point cameraResolution = mPreview.getCameraResolution();
            decode(data, cameraResolution.x, cameraResolution.y);
        }
    };

    /**
     * Turns one preview frame into a decode attempt, then updates failedCount and opens the
     * failure dialog when it reaches 50.
     */
    private void decode(byte[] data, int width, int height) {
        Logger.i("KOH", "decode data.length?"+data.length+" , width?"+width+", height?"+height);
        mStatus = 0;
        PlanarYUVLuminanceSource source;
        // In landscape the frame is read as it comes from the camera.
        if (metrics.widthPixels > metrics.heightPixels) {
            source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height);
        }
        else {
            // portrait: rotate the luminance plane by 90 degrees
            byte[] rotatedData = new byte[data.length];

            // For width 4 and height 3, pixel x 1, y 0 moves to 1*3 + 3 - 0 - 1 = 5, row 1 column
            // 2 of a 3-wide image, so the frame turns clockwise; only the first width*height bytes
            // are copied, and the source gets the swapped dimensions.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotatedData[x * height + height - y - 1] = data[x + y * width];
                }
            }

            source = new PlanarYUVLuminanceSource(rotatedData, height, width, 0, 0, height, width);
        }

        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        boolean homeplus_emart = false;
        try {
            Result result = mReader.decode(bitmap);
            if (result != null) {
                // The frame callback is removed at once so no further frames are decoded while
                // this result is handled.
                mPreview.getCamera().setPreviewCallback(null);
                String contents = result.getText();
                byte[] codeBytes = result.getRawBytes();
                BarcodeFormat format = result.getBarcodeFormat();
                ResultPoint[] points = result.getResultPoints();

                // Content holding either marker substring is not accepted: failedCount 49 plus the
                // increment below gives exactly 50, which opens the failure dialog at once with
                // the alternate message.
                if(contents.contains("homeplus") || contents.contains(".emart")) {
                    mCaptured = false;
                    failedCount = 49;
                    homeplus_emart = true;

                } else {
                    mCaptured = true;

                    // QR contents are returned directly with the format name; any other format is
                    // looked up through the service, and the answer arrives in dataListener.
                    if(format.equals(BarcodeFormat.QR_CODE)){
                        dispatchScanResult(contents, format.name());
                    } else {
                        service.searchBarcode(contents);
                    }
                }
            }
        } catch(ReaderException re) {
        } catch (Exception e) {
        } finally {
            // The reader is reset after every attempt, decoded or not, before the next frame.
            mReader.reset();
        }

        if(!mCaptured) { //not captured ( NotFound )
            failedCount ++;
        }

        // The check is equality, so the dialog opens once per run even though later frames keep
        // counting; removeDialog makes onCreateDialog rebuild it with the new args.
        if(failedCount == 50) {
            Bundle args = new Bundle();
            if(homeplus_emart) {
                args.putString("message", getResources().getString(R.string.search_barcode_not_found_message2));
            }
            removeDialog(DIALOG_ALERT_FAILED);
            showDialog(DIALOG_ALERT_FAILED, args);
        }
    }


    protected void dispatchScanResult(String contents, String format) {
        Logger.i("KOH", "Barcode dispatchScanResult "+contents);
        // Null or empty contents become an empty string in the result.
        if(StringUtils.isEmpty(contents)) {
            contents = "";
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_SCAN_RESULT, contents);
        data.putExtra(EXTRA_SCAN_RESULT_FORMAT, format);
        setResult(RESULT_OK, data);
        finish();
    }


    /**
     * Not-found and failure both show DIALOG_ALERT, whose button resets the scan flags and
     * restarts focus.
     */
    protected BarcodeService.EventListener dataListener = new BarcodeService.EventListener() {

        public void searchBarcode_onResult(SearchBarcodeResult result) {
            Logger.i("KOH", "dataservice barcode "+result);
            if(result == null) { // Not Found.
                Bundle args = new Bundle();
                args.putString("message", getResources().getString(R.string.search_barcode_not_found_message));
                removeDialog(DIALOG_ALERT);
                showDialog(DIALOG_ALERT, args);
            } else {
                try {
                    if(mPreview.getCamera() != null) {
                        mPreview.getCamera().cancelAutoFocus();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                // A hit returns a product detail link built from goodsNo and optValCd, with the
                // format reported as barcode.
                dispatchScanResult(Constant.getlotteM_webName()+"/mobile/goods/showGoodsDetail.lecs?goodsNo="+result.goodsNo+"&optionValueCode="+result.optValCd, "barcode");
            }
        }

        public void searchBarcode_onFault() {
            Logger.i("KOH", "dataservice barcode failed ");
            Bundle args = new Bundle();
            args.putString("title", getResources().getString(R.string.search_capture_failed_title));
            args.putString("message", getResources().getString(R.string.search_barcode_failed_message));
            // The failure dialog is skipped when the activity is already finishing.
            if(!((Activity)context).isFinishing()) {
                removeDialog(DIALOG_ALERT);
                showDialog(DIALOG_ALERT, args);
            }

        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Back finishes the activity on the key-down event.
        if (msg.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    break;
            }
        }

        return super.onKeyDown(keyCode, msg);
    }


    /**
     * Draws a dimming overlay that leaves a centered square scan window open, then draws a border
     * and a center line over it.
     */
    class GuideView extends View {

        Rect frame;
        Paint paint;
        int width;
        int height;

        public GuideView(Context context, int w, int h) {
            super(context);

            width = w;
            height = h;

            // The square window is 85 percent of the width, centered horizontally, with its top
            // 100 scaled pixels down; width 1080 and scaled density 3 give fwidth 918, left 81,
            // top 300, frame 81,300 to 999,1218.
            int fwidth = (int)((float)width * 0.85f);
            int left = (width - fwidth)/2;
            int top = (int)(100 * getScaledDensity());

            frame = new Rect(left, top, left + fwidth, top + fwidth);
            paint = new Paint();
            paint.setARGB(216, 255, 255, 255);
        }

        /**
         * Reads the scaled density from the default display on each call.
         */
        public float getScaledDensity() {


            Display display_real = ((android.view.WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics_real = new DisplayMetrics();
            display_real.getMetrics(metrics_real);



            Logger.i("densityDpi", ""+metrics_real.densityDpi);
            return metrics_real.scaledDensity;
        }

        protected void onDraw (Canvas canvas) {
            // the guide line below leaves the paint at alpha 150: back to the mask's 216
            paint.setARGB(216, 255, 255, 255);
            // Four bands cover the areas above, left of, right of and below the frame; the +1
            // offsets leave the frame open through its right and bottom edge pixels.
            canvas.drawRect(0, 0, width, frame.top, paint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
            canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
            canvas.drawRect(0, frame.bottom + 1, width, height, paint);

            // 모서리 그리기
            canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
            // The remaining 2-pixel edge lines join the top line to outline the frame in the same
            // mask paint.
            canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
            canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
            canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);

            paint.setColor(0xFFFFFFFF);
            paint.setAlpha(150);
            // For the frame above, middle is 918/2 + 300 = 759, so the line spans rows 758 to 760
            // and stays inside the side borders.
            int middle = frame.height() / 2 + frame.top;
            canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);
        }
    }

}
