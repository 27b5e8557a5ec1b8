/*
 * A checked exception that carries only its message, so callers of getInstance must catch it or
 * declare it.
 */
package com.rentedex.mp3lib.exceptions;

/**
 * Thrown by MP3SDK.getInstance for an engine id that isn't one of MP3SDK's constants.
 */
public class UnKnownSearchEngine extends Exception {

	public UnKnownSearchEngine(String message) {
		super(message);
	}
}
