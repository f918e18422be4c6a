/*
 * Pairs a Friend user with an integer score.
 */
package com.fenlalor.brandomania.model;

public class Score {
	public Friend user;
	public int score;
}
