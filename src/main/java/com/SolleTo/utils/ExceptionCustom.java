package com.SolleTo.utils;

/**
 * The editor's own checked exception, thrown when a toolbar is set up with fewer elements than its
 * mode needs.
 */
public class ExceptionCustom extends Exception {

	public ExceptionCustom(String message) {
		super(message);
	}
}
