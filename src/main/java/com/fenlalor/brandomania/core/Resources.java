package com.fenlalor.brandomania.core;

import android.content.Context;
import android.graphics.Typeface;

public class Resources {
	private static Typeface font = null;

	/**
	 * The one font every screen applies, created on the first call.
	 */
	public static Typeface getFont(Context c) {
		if (font == null) {
			font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		}
		return font;
	}
}
