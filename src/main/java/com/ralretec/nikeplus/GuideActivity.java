/*
 * Guide screen. Its close button saves "guideState" as "1" in the application's shared preferences
 * and finishes the screen. Back is handled as double-press-to-exit: the first press shows a toast
 * and arms a flag that a delayed task clears after 1800 ms. A second press while the flag is armed
 * finishes every activity in the shared list, then this one.
 */
package com.ralretec.nikeplus;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    ImageButton imgClose;

    private boolean isUserWantExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        actList.add(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        imgClose = (ImageButton) findViewById(R.id.guide_close);
        imgClose.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_close:
                SharedPreferences.Editor ed = appContext.getSharedPreferencesInstance().edit();
                ed.putString("guideState", "1");
                // commit() writes synchronously, so the state is stored before the screen
                // finishes.
                ed.commit();
                finish();
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:


                    // For example, presses at 0 s and 1.0 s exit the app, while presses at 0 s and
                    // 2.0 s show the toast twice.
                    if (isUserWantExit) {
                        isUserWantExit = false;
                        removeAllAct();
                        finish();

                        return result;

                    } else {
                        Toast.makeText(this, "'뒤로'버튼을 한번 더 누르시면 앱이 종료됩니다.", Toast.LENGTH_SHORT).show();

                        isUserWantExit = true;

                        // The new Handler is bound to the UI thread's looper, so the reset runs on
                        // the same thread as key handling.
                        Handler mExitHandler = new Handler();
                        mExitHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isUserWantExit = false;
                            }
                        }, 1800);

                        return result;


                    }
            }
        }
        // Keys other than back go to the default handling.
        result = super.onKeyDown(keyCode, event);
        return result;
    }
}
