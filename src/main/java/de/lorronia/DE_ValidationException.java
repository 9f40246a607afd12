package de.lorronia;

/** A value that the program's rules do not accept. */
public class DE_ValidationException extends Exception {
	public DE_ValidationException(String message) {
		super(message);
	}
}
