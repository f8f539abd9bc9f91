package com.fenreren.pelreRix;

/**
 * Something of the display system known by an int value.
 */
public interface DisplayHandle {

	int getValue();
}
