/*
 * Full-screen, untitled popup asking whether the user accepts push notifications. It marks the
 * question as asked and picks its background from the activityNumber extra. Either button returns
 * to the activity that number names, passing the answer in PMS_MKT_FLAG and setting PMS_ASK_POP to
 * true. Back is ignored, so the user must answer.
 */
package com.ralretec.nikeplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ralretec.nikeplus.setting.SettingActivity;

public class PushAskPopupActivity extends BaseActivity implements View.OnClickListener {

    public static final String PMS_ASK_POP = "pms_ask";
    public static final String PMS_MKT_FLAG = "pms_mkt";
    public static final String ACTIVITY_NUMBER = "activity_number";

    private ImageView      imageView;

    private int activityNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be requested before any content is set, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_push_ask);

            // Set here as well as by callers, so the popup is not offered again even when it is
            // started directly.
            MainApplication.prefs.edit().putBoolean("isPmsAsk2", true).commit();
            findViewById(R.id.pushAskNo).setOnClickListener(this);
            findViewById(R.id.pushAskYes).setOnClickListener(this);

            if (getIntent() != null) {
                activityNumber = getIntent().getIntExtra(ACTIVITY_NUMBER, 0);
            }

            imageView = (ImageView)findViewById(R.id.pushAskBg);
            // 0 shows the general background; any other number shows the marketing one.
            if (activityNumber == 0) imageView.setBackgroundResource(R.drawable.push_ask_bg);
            else                     imageView.setBackgroundResource(R.drawable.push_ask_marketing_bg);
        }
        catch(OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            finish();
        }
        
    }

    @Override
    public void onClick(View v) {
        MainApplication.prefs.edit().putBoolean("isPmsAsk2", true).commit();

        Intent intent = null;
        // 0 returns to MainActivity, 1 to PagerActivity and 2 to SettingActivity.
        switch(activityNumber) {
            case 0: {
                intent = new Intent(mContext, MainActivity.class);
                break;
            }
            case 1: {
                intent = new Intent(mContext, PagerActivity.class);
                break;
            }
            case 2: {
                intent = new Intent(mContext, SettingActivity.class);
                break;
            }
        }

        // Yes sends PMS_MKT_FLAG as true and No sends it as false.
        switch (v.getId()) {
            case R.id.pushAskYes : {
                intent.putExtra(PMS_MKT_FLAG, true);
                break;
            }
            case R.id.pushAskNo : {
                intent.putExtra(PMS_MKT_FLAG, false);
                break;
            }
        }

        intent.putExtra(PMS_ASK_POP, true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // back key is ignored while the popup is shown
    }
}
