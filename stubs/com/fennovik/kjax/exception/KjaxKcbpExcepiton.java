/*
 * Stand-in for the KCBP middleware client, which can't be had here: the error its calls throw.
 */
package com.fennovik.kjax.exception;

public class KjaxKcbpExcepiton extends Exception {

	public KjaxKcbpExcepiton(String message) {
		super(message);
	}
}
