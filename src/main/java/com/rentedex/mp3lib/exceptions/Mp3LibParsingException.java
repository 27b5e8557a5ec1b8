/*
 * A checked exception that carries only its message, so every method that throws it must declare
 * it and its callers must handle it.
 */
package com.rentedex.mp3lib.exceptions;

/**
 * Thrown when an engine's search page can't be read as that engine's markup.
 */
public class Mp3LibParsingException extends Exception {

	public Mp3LibParsingException(String message) {
		super(message);
	}
}
