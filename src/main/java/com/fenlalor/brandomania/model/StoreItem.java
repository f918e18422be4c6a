/*
 * Holds an item's cost, item count and discount as integers.
 */
package com.fenlalor.brandomania.model;

public class StoreItem {
	public int cost;
	public int itemCount;
	public int discount;
}
