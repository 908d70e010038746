package com.ralretec.nikeplus.manager;

import java.util.ArrayList;

/**
 * The image files attached to a comment on the sub page.
 */
public class ImageCommentManager {
	private final ArrayList<String> intent_file = new ArrayList<String>();

	public ArrayList<String> getIntent_file() {
		return intent_file;
	}
}
