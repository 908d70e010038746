/*
 * Shows the member's barcode in a popup. Loading runs 100 ms after creation through handler
 * message 1, which turns the number text black and calls loadBarcode. loadBarcode reads the stored
 * "barcode" preference and shows it as "M" plus seven zero-padded digits. It then encodes the
 * number as a Code 128 bitmap, passes it through a string and back, scales it to 300x100, rotates
 * it 90 degrees and sets it as the image's background.
 */
package com.ralretec.nikeplus;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.ralretec.nikeplus.utils.Logger;
import com.ralretec.nikeplus.utils.Util;

public class CodePopupActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView barcodePicker;
    private TextView barcodeNum;
    private ImageButton close;
    /**
     * Hides BaseActivity's prefs field and is filled only inside loadBarcode.
     */
    SharedPreferences prefs;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The activity joins the shared list before super.onCreate, so GuideActivity's exit can
		// finish it.
		actList.add(this);
		
        // The no-title feature is requested before any content view is set, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
   
		setContentView(R.layout.popup_barcode);
		
		
		
		//ui bind
		barcodePicker = (ImageView)findViewById(R.id.imgPicker);
		barcodeNum = (TextView)findViewById(R.id.txt_num);
		close = (ImageButton)findViewById(R.id.close);
		
		//add event
		close.setOnClickListener(this);

        RotateAnimation animation = (RotateAnimation)AnimationUtils.loadAnimation(this, R.anim.text_rotate);
        barcodeNum.setAnimation(animation);

        // The barcode is drawn only when message 1 arrives, so the layout shows first without it.
        mHandler.sendEmptyMessageDelayed(1, 100);

	}

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case 1:
                    barcodeNum.setTextColor(Color.parseColor("#000000"));
                    loadBarcode();
                    break;
            }
        }
    };

    private void loadBarcode(){
        try{
            prefs = MainApplication.prefs;
            String str = prefs.getString("barcode", "");
            // An empty or non-numeric value throws NumberFormatException, which the catch below
            // logs, leaving the number text unset. For example, "1234" becomes "M0001234", and
            // "12345678" becomes "M12345678" because %07d pads but never truncates.
            int i = Integer.parseInt(str);
            String mNumber = "M" + String.format("%07d", i);
            barcodeNum.setText(mNumber);
            Logger.d("KOH", "loadBarcode " + mNumber);
            if (str != null && str != "") {

                Bitmap rotatedbitmap = null;
                // setNumberData returns the bitmap encoded as a string, and Util.StringToBitMap
                // turns it back before scaling.
                Bitmap bm = Bitmap.createScaledBitmap(Util.StringToBitMap(setNumberData(mNumber)), 300, 100, true);
                Matrix mat = new Matrix();
                mat.postRotate(90);
                // A 90-degree rotation swaps the sides, so the 300x100 bitmap becomes 100x300.
                rotatedbitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),mat, true);
                Drawable drawable = new BitmapDrawable(rotatedbitmap);
                barcodePicker.setBackgroundDrawable(drawable);
            }
        } catch(Exception e){
            Logger.e("KOH","Number Format Exception Message: "+e.getMessage());
        }
    }
	
	private String setNumberData(String str){
		Logger.d("KOH", "setNumberData " + str);
		
		String stringResult="";
		
		try {
			String contentsToEncode = str;
			
			// The width is SAMPLE_IMAGE_LONGEST (400) and the height 400/3, which integer division
			// makes 133.
			Bitmap bitmap = Util.encodeAsBitmap(contentsToEncode, BarcodeFormat.CODE_128, Constant.SAMPLE_IMAGE_LONGEST, Constant.SAMPLE_IMAGE_LONGEST/3);
			stringResult= Util.BitMapToString(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
		// Stays empty when encoding throws WriterException.
		return  stringResult;
	}
	
	

	@Override
	public void onClick(View v) {
		
		// Only the close button is handled; it ends the popup.
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		}
		
	} 
}
