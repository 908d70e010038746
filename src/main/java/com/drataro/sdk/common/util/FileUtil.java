package com.drataro.sdk.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

	/**
	 * Appends a dated line to the connection log in the app's files and keeps only its last
	 * maxLines lines.
	 */
	public void getConnectLogUtil(Context context, int maxLines, String text) throws IOException {
		File file = new File(context.getFilesDir(), "connect_log.txt");
		List<String> lines = file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
		lines.add(DateUtil.getNowDateMo() + DateUtil.getNowTime() + " " + text);
		FileWriter writer = new FileWriter(file);
		try {
			for (String line : lines.subList(Math.max(0, lines.size() - maxLines), lines.size())) {
				writer.write(line + "\n");
			}
		} finally {
			writer.close();
		}
	}
}
