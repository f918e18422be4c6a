/*
 * Holds a single picture URL string.
 */
package com.fenlalor.brandomania.model;

public class PhotoData {
	public String url;
}
