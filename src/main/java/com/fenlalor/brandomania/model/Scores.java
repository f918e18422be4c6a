/*
 * Wraps a list of Score entries in a public data field.
 */
package com.fenlalor.brandomania.model;

import java.util.ArrayList;

public class Scores {

	public ArrayList<Score> data;
}
