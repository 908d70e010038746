/*
 * Dumps this process's log once in onCreate and shows it as small scrollable text; the log is not
 * refreshed while the screen is open.
 */
package com.ralretec.nikeplus.manager;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Shows the app's log (logcat of this process) for debugging.
 */
public class GPLogcatActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setTextSize(10);
		text.setText(readLog());
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}

	private String readLog() {
		StringBuilder log = new StringBuilder();
		try {
			// -d prints the buffered log and exits, so the read below ends; -v time puts a
			// timestamp on each line, and --pid keeps only this process's lines.
			Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time", "--pid=" + android.os.Process.myPid()});
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				log.append(line).append('\n');
			}
		} catch (Exception e) {
			// Any failure leaves the lines read so far, followed by the error message.
			log.append("logcat unavailable: ").append(e.getMessage());
		}
		return log.toString();
	}
}
