/*
 * Drives the barcode scan and manual-entry activities under Robolectric, checks the SCAN_RESULT
 * each returns, and checks how the pager handles a product result. Scan tests build the activity
 * through scanScreen, which gives the preview callbacks a holder that returns a real Surface. They
 * then push synthetic NV21 frames from frame() through the shadow camera's preview callback. Input
 * tests fill the twelve digit fields and fire the done action. Code lookups go to the server that
 * StandIns controls, so tests wait with AppHost.idleUntil instead of asserting at once.
 */
package com.ralretec.nikeplus.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.ralretec.nikeplus.AppHost;
import com.ralretec.nikeplus.AppTestBase;
import com.ralretec.nikeplus.Constant;
import com.ralretec.nikeplus.PagerActivity;
import com.ralretec.nikeplus.R;
import com.ralretec.nikeplus.SubActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandIns;

/** Job 10, the camera scan, and job 11, manual entry, with the pager taking their results. */
public class BarcodeTest extends AppTestBase {
    /**
     * Expected SCAN_RESULT for the code 880123456789, on both the scan path and the typed path.
     */
    private static final String PRODUCT_URL = "http://m.brandshop.example/mobile/goods/showGoodsDetail.lecs?goodsNo=G100200&optionValueCode=270";

    /** The scan screen with the camera permission granted and its preview surface up. */
    private SearchBarcodeActivity scanScreen() {
        // Permissions are granted before setup so that the activity's start already sees them.
        AppHost.grantAll();
        SearchBarcodeActivity scan = Robolectric.buildActivity(SearchBarcodeActivity.class).setup().get();
        CameraPreview preview = scan.mPreview;
        // the device's display surface, which Robolectric's holder lacks
        SurfaceHolder fake = preview.getHolder();
        android.view.Surface surface = new android.view.Surface();
        // A dynamic proxy forwards every SurfaceHolder call to Robolectric's holder, except
        // getSurface, which returns the new Surface.
        SurfaceHolder holder = (SurfaceHolder) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) ->
                        method.getName().equals("getSurface") ? surface : method.invoke(fake, args));
        // Each registered callback is told the surface was created and then changed to 480 by 640,
        // in that order.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 480, 640);
        }
        scan.requestAutoFocus();
        return scan;
    }

    /**
     * A preview frame (NV21, camera orientation) of a code held upright in front of the phone in
     * portrait: the sensor sees it turned a quarter.
     */
    private static byte[] frame(SearchBarcodeActivity scan, String contents, BarcodeFormat format) throws Exception {
        int width = scan.mPreview.getCameraResolution().x;
        int height = scan.mPreview.getCameraResolution().y;
        // NV21 is a full-size luma plane followed by a half-size interleaved chroma plane, which
        // makes 3/2 bytes per pixel; for example, 640x480 gives 460800 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        // Setting every byte to 0xff gives a white luma plane; with null contents this blank frame
        // is returned and holds no code.
        java.util.Arrays.fill(data, (byte) 0xff);
        if (contents == null) return data;
        int side = Math.min(width, height) - 20;
        // The code is encoded height-20 wide so that it fits along the frame's height after the
        // quarter turn; a QR code is square, while a linear code gets width-20 as its height.
        BitMatrix code = new MultiFormatWriter().encode(contents, format, height - 20, format == BarcodeFormat.QR_CODE ? height - 20 : width - 20);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Maps frame pixel (x, y) to code column height-1-y-10 and row x-10, a quarter
                // turn with a 10-pixel margin. For example, with height 480, y=469 gives column 0
                // and x=10 gives row 0.
                int col = height - 1 - y - 10;
                int row = x - 10;
                if (col >= 0 && col < code.getWidth() && row >= 0 && row < code.getHeight() && code.get(col, row)) {
                    // Dark modules set luma to 0; only the Y plane is written, so the chroma bytes
                    // stay 0xff.
                    data[x + y * width] = 0;
                }
            }
        }
        return data;
    }

    private static void show(SearchBarcodeActivity scan, byte[] frame) {
        Camera camera = scan.mPreview.getCamera();
        // Hands the frame to the preview callback the activity set on its camera; the QR test
        // checks the result right after this, without idling.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void scannedProductBarcodeGivesTheProductPageInASubPage() throws Exception {
        PagerActivity pager = AppHost.loggedInPager(new Intent()).get();
        pager.openBarcodeActivity();
        // Takes the intent the pager started for the scan screen, so the later
        // getNextStartedActivity sees only the sub page.
        shadowOf(pager).getNextStartedActivity();

        SearchBarcodeActivity scan = scanScreen();
        show(scan, frame(scan, "880123456789", BarcodeFormat.CODE_128));
        // A product code needs a server lookup before the activity finishes, so this test idles,
        // unlike the QR test.
        AppHost.idleUntil("the lookup", scan::isFinishing);
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals(PRODUCT_URL, result.getStringExtra("SCAN_RESULT"));

        // Feeds the scan's result intent straight back to the pager as an OK result.
        pager.onActivityResult(PagerActivity.REQUEST_BARCODE, Activity.RESULT_OK, result);
        Intent sub = shadowOf(pager).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals(PRODUCT_URL, sub.getStringExtra("url"));
    }

    @Test
    public void scannedQrCodeReturnsItsText() throws Exception {
        SearchBarcodeActivity scan = scanScreen();
        show(scan, frame(scan, "https://m.brandshop.example/app/qr.lecs", BarcodeFormat.QR_CODE));
        assertTrue(scan.isFinishing());
        assertEquals("https://m.brandshop.example/app/qr.lecs", shadowOf(scan).getResultIntent().getStringExtra("SCAN_RESULT"));
        assertEquals("QR_CODE", shadowOf(scan).getResultIntent().getStringExtra("SCAN_RESULT_FORMAT"));
    }

    @Test
    public void unknownCodeShowsTheLookupFailure() throws Exception {
        SearchBarcodeActivity scan = scanScreen();
        // A code the server does not know leads to the failure dialog instead of finishing the
        // activity.
        show(scan, frame(scan, "123456789012", BarcodeFormat.CODE_128));
        AppHost.idleUntil("the dialog", () -> AppHost.managedDialog(scan) != null);
        assertEquals(scan.getString(R.string.search_barcode_failed_message), AppHost.message(AppHost.managedDialog(scan)));
    }

    @Test
    public void fiftyFramesWithoutACodeOfferManualEntry() throws Exception {
        SearchBarcodeActivity scan = scanScreen();
        byte[] blank = frame(scan, null, null);
        // Fifty blank frames, none of them decodable, must bring up the capture-failed dialog.
        for (int i = 0; i < 50; i++) show(scan, blank);
        assertEquals(scan.getString(R.string.search_capture_failed_message), AppHost.message(AppHost.managedDialog(scan)));
        // Accepting the dialog returns the user_input_code marker, the same one the keyboard
        // button gives.
        AppHost.clickDialogButton(AppHost.managedDialog(scan), AlertDialog.BUTTON_POSITIVE);
        assertEquals("user_input_code", shadowOf(scan).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void keyboardButtonAsksForManualEntry() {
        SearchBarcodeActivity scan = scanScreen();
        scan.findViewById(R.id.keyboard_btn).performClick();
        assertEquals("user_input_code", shadowOf(scan).getResultIntent().getStringExtra("SCAN_RESULT"));
        assertTrue(scan.isFinishing());
    }

    private static InputBarcodeActivity typed(String digits) {
        InputBarcodeActivity input = Robolectric.buildActivity(InputBarcodeActivity.class).setup().get();
        // Digit i goes into field i, so a shorter string leaves the later fields empty.
        int[] ids = {R.id.edit1, R.id.edit2, R.id.edit3, R.id.edit4, R.id.edit5, R.id.edit6,
                R.id.edit7, R.id.edit8, R.id.edit9, R.id.edit10, R.id.edit11, R.id.edit12};
        for (int i = 0; i < digits.length(); i++) {
            ((EditText) input.findViewById(ids[i])).setText(digits.substring(i, i + 1));
        }
        ((EditText) input.findViewById(R.id.edit12)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        return input;
    }

    private static long volleyThreads() {
        // Counts live threads whose class is in the Volley package, to tell whether a request
        // queue's dispatchers are still running.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    @Test
    public void twelveDigitsEnteredGiveTheProductPage() {
        // The baseline is taken before the lookup so that threads left over from earlier tests are
        // not counted.
        long threads = volleyThreads();
        InputBarcodeActivity input = typed("880123456789");
        AppHost.idleUntil("the lookup", input::isFinishing);
        assertEquals(PRODUCT_URL, shadowOf(input).getResultIntent().getStringExtra("SCAN_RESULT"));
        // the lookup's request queue is gone with it
        AppHost.idleUntil("the lookup's threads to end", () -> volleyThreads() == threads);
    }

    @Test
    public void deleteTakesOneDigitAtATime() {
        InputBarcodeActivity input = Robolectric.buildActivity(InputBarcodeActivity.class).setup().get();
        int[] ids = {R.id.edit1, R.id.edit2, R.id.edit3, R.id.edit4, R.id.edit5, R.id.edit6,
                R.id.edit7, R.id.edit8, R.id.edit9, R.id.edit10, R.id.edit11, R.id.edit12};
        for (int i = 0; i < ids.length; i++) {
            EditText field = input.findViewById(ids[i]);
            // Fields get the digits 0 to 9 and then 0 and 1, so edit10 holds 9, edit11 holds 0 and
            // edit12 holds 1; selection 1 puts the cursor after each digit.
            field.setText(String.valueOf(i % 10));
            field.setSelection(1);
        }
        EditText last = input.findViewById(R.id.edit12);
        EditText before = input.findViewById(R.id.edit11);
        for (int press = 0; press < 2; press++) {
            // the device reports the field that has the focus (Robolectric's activity doesn't)
            shadowOf(input).setCurrentFocus(input.getWindow().getDecorView().findFocus());
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            // the first press takes the last digit, the second the one before
            assertEquals("", last.getText().toString());
            assertEquals(press == 0 ? "0" : "", before.getText().toString());
        }
        // edit10 is untouched after the two presses.
        assertEquals("9", ((EditText) input.findViewById(R.id.edit10)).getText().toString());
    }

    @Test
    public void enteredCodeLookupFailsWithTheServerDown() throws Exception {
        // The server becomes unreachable here; finally restarts it so later tests are not
        // affected.
        StandIns.stopBrand();
        try {
            InputBarcodeActivity input = typed("880123456789");
            AppHost.idleUntil("the dialog", () -> AppHost.managedDialog(input) != null);
            assertEquals(input.getString(R.string.search_barcode_failed_message), AppHost.message(AppHost.managedDialog(input)));
        } finally {
            StandIns.startBrand();
        }
    }

    @Test
    public void cameraButtonAsksForTheScan() {
        InputBarcodeActivity input = Robolectric.buildActivity(InputBarcodeActivity.class).setup().get();
        input.findViewById(R.id.camera_btn).performClick();
        // The camera button returns scan_code, which sends the caller back to the scanner.
        assertEquals("scan_code", shadowOf(input).getResultIntent().getStringExtra("SCAN_RESULT"));
    }
}
