/*
 * Holds a region's id, display name, drawable icon id and locale.
 */
package com.fenlalor.brandomania.model;

import java.util.Locale;

public class Region {
	public String id;
	public String name;
	public int icon;
	public Locale locale;
}
