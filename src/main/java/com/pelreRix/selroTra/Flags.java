/*
 * Boolean and int constants that any implementing class, such as AbstractDisplay or TextCell, can
 * read without qualification.
 */
package com.pelreRix.selroTra;

public interface Flags
{
	boolean FLAG_C = false;
	
	boolean FLAG_LOWER_E = true;
	
	int FLAG_I = 0x010;
	
	boolean FLAG_J = false;
	
	boolean FLAG_F = false;
	
	boolean FLAG_G = true;

	boolean FLAG_H = true;
	
	boolean FLAG_LOWER_G = false;
	
	boolean FLAG_D = false;
	
	int FLAG_K = 3;
}
