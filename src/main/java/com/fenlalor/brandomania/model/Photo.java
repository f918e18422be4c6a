/*
 * Holds one PhotoData object in its data field.
 */
package com.fenlalor.brandomania.model;

public class Photo {
	public PhotoData data;
}
