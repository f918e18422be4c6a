/*
 * Wraps a list of Friend objects in a public data field.
 */
package com.fenlalor.brandomania.model;

import java.util.ArrayList;

public class Friends {
	public ArrayList<Friend> data;
}
