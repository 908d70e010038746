/*
 * Full-screen viewer that pages through images whose file paths arrive in an intent extra, and
 * lets the user ask for one to be deleted. onCreate decodes each file, rotates it by its EXIF
 * orientation and adds it to the horizontal pager. The screen-switch listener tracks the visible
 * index, and the delete dialog returns that index to the caller as the image_del result before
 * finishing.
 */
package com.ralretec.nikeplus.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.ralretec.nikeplus.R;
import com.ralretec.nikeplus.utils.ImageUtil;

import java.util.ArrayList;

public class ImagePopup extends Activity {
	private HorizontalPager mPager;
	Bitmap[] rotateBitmap;
	private Button deleteButton;
	
	int count = 0;
	int size = 0;
	/**
	 * Starting screen, set from whichever extra is present; it stays 10 when none of array1,
	 * array2 or array3 is supplied.
	 */
	int select = 10;
	
	boolean temp = true;
	Context mContext;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popupview);
		mContext = this;
		deleteButton = (Button)findViewById(R.id.delete);	
		intent_file = new ArrayList<String>();
		mPager = (HorizontalPager) findViewById(R.id.horizontal_pager);
		mPager.setOnScreenSwitchListener(onScreenSwitchListener);
		mPager.setBackgroundColor(Color.BLACK);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at half width and height, so a 4000x3000 photo becomes 2000x1500 and uses a
		// quarter of the memory.
		options.inSampleSize = 2;
		
		// The three extras are checked in order and a later one replaces an earlier list, so when
		// several are present the last one wins for both the paths and select.
		if(getIntent().hasExtra("array1")){
			intent_file = getIntent().getStringArrayListExtra("array1");
			size = intent_file.size();
			select = 0;
		}
		if(getIntent().hasExtra("array2")){
			intent_file = getIntent().getStringArrayListExtra("array2");
			size = intent_file.size();
			Log.e("222","222"+intent_file.get(1).toString());
			select = 1;
		}
		if(getIntent().hasExtra("array3")){
			intent_file = getIntent().getStringArrayListExtra("array3");
			size = intent_file.size();
			select = 2;
		}
		// size stays 0 without any extra, leaving the pager empty.
		rotateBitmap = new Bitmap[size];
		for(int i =0; i < size; i++){
			Bitmap bm =  BitmapFactory.decodeFile(intent_file.get(i) ,options);
			
			int orientation = ImageUtil.GetExifOrientation(intent_file.get(i));
			rotateBitmap[i] = ImageUtil.GetRotatedBitmap(bm, orientation);
			ImageView image = new ImageView(getBaseContext());
			image.setImageBitmap(rotateBitmap[i]);
			mPager.addView(image);
		}
		mPager.getSelect(select);
		deleteButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if(mContext != null && !((Activity)mContext).isFinishing()){
					AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
					alert.setTitle("사진삭제");
					alert.setMessage("이미지를 삭제하시겠습니까?");
					alert.setCancelable(true);
					alert.setPositiveButton("확인",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent in = new Intent();
									// 10 means no screen switch has happened yet, so the starting
									// screen is reported instead.
									if(current == 10)
										current = select;
									// index of the image to delete
									in.putExtra("image_del", String.valueOf(current));
									Log.e("image_del", "current = "+current);
									setResult(RESULT_OK, in);		
									finish();
								}
							});
					alert.setNeutralButton("취소", null);
					alert.setNegativeButton(null, null);
					alert.show();
				}
			}
		});
	}
	/**
	 * Index of the visible screen, 10 until the pager reports a switch.
	 */
	int current = 10;
	private final HorizontalPager.OnScreenSwitchListener onScreenSwitchListener = new HorizontalPager.OnScreenSwitchListener() {
		public void onScreenSwitched(int screen) {
			// Screens 0 to 2 are snapped to with animation; any other index is only recorded.
			current = screen;
			switch (screen) {
				case 0:
					mPager.setCurrentScreen(0, true);
					break;
				case 1:
					mPager.setCurrentScreen(1, true);
					break;
				case 2:
					mPager.setCurrentScreen(2, true);
					break;
			}
		}
	};
	ArrayList<String> intent_file;
}
