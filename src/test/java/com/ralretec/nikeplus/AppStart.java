package com.ralretec.nikeplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import standin.StandIns;

/**
 * Starts the app on its host, as a device does: MainApplication, then the launcher activity, with
 * the stand-in servers running. It plays only the host's part (the looper, the activities the app
 * starts, the web pages' callbacks and a member logging in on the login page) and prints each
 * screen with its dialog and toast texts, saving a screenshot of each under target/screens/.
 * Run it with `mvn test -Pstart`; it is not part of the test run.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private final File dir = new File("target/screens");
    private final Set<Dialog> shown = new HashSet<Dialog>();
    private int count;

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        AppHost.startServers();
        AppHost.grantAll();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        show(main);

        // The hidden login-info page loads; then the version check, the phone permission and the
        // login check follow. Nobody is logged in on a first launch: the login page comes up.
        AppHost.pageFinished(main.webViewForPrepare);
        WebView loginPage = main.findViewById(R.id.webview);
        AppHost.idleUntil("the login page", () -> loginPage.getUrl() != null);
        AppHost.pageFinished(loginPage);
        show(main);

        // A member logs in on the login page: it sets the session and hands the app the member's info.
        AppHost.loginPageSetsSession("sess-nike01");
        AppHost.callJavascript(loginPage, "loginCheck", "callAndroid", StandIns.brand().loginData("sess-nike01"));
        AppHost.idleFor(500);

        Activity pager = follow(main);
        for (Activity next = follow(pager); next != null; next = follow(pager)) {
            // the pager opens the first-run guide and the push consent popup over itself
        }
        System.out.println("Started: the pager is up for member " + MainApplication.prefs.getString("loginid", ""));
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Builds and shows the next activity that from started; null when it started none. */
    private Activity follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) return null;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        AppHost.idleFor(500);
        show(activity);
        return activity;
    }

    private void show(Activity activity) throws Exception {
        AppHost.idleFor(100);
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        save(activity.getWindow().getDecorView(), name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && shown.add(dialog)) {
            CharSequence message = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : "";
            System.out.println("   dialog: " + shadowOf(dialog).getTitle() + " / " + message);
            save(dialog.getWindow().getDecorView(), name + "-dialog");
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        TextView title = activity.findViewById(R.id.title_text);
        if (title != null) System.out.println("   title: " + title.getText());
    }

    private void save(View view, String name) throws Exception {
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(dir, String.format("%02d-%s.png", ++count, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }
}
