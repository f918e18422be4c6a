/*
 * Checked error Base64.decode throws when the platform codec rejects its input, carrying the
 * codec's message.
 */
package com.fenlalor.brandomania.billing;

public class Base64DecoderException extends Exception {
	public Base64DecoderException(String s) {
		super(s);
	}
}
