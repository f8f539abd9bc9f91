/*
 * Constant values inherited by AbstractDisplay and its subclasses through the interface; the
 * trailing comments give each hex limit in decimal.
 */
package com.pelreRix.selroTra;

public interface DisplayConstants
{
	public static final boolean ENABLED_M = true;
	public static final boolean ENABLED_A = true;

	/**
	 * LIMIT_N equals LIMIT_P and LIMIT_O equals LIMIT_S, so either name in a pair yields the same
	 * value.
	 */
	public static final int LIMIT_N = 0xFE70; // 65136
	public static final int LIMIT_O = 0xFEFC; // 65276
	public static final int LIMIT_P = 0xFE70; // 65136
	public static final int LIMIT_Q = 0xFE7F; // 65151
	public static final int LIMIT_R = 0xFE80; // 65152
	public static final int LIMIT_S = 0xFEFC; // 65276
	
	public static final int COUNT_B = 1;
	public static final int COUNT_E = 3;
	public static final int COUNT_L = 2;
	public static final int COUNT_M = 4;
	public static final int COUNT_N = 24;
	public static final int COUNT_H = 7;
	
	/**
	 * Same bits as ALPHA_MASK in AbstractDisplay: the top byte of a 32-bit word.
	 */
	public static final int MASK_F = 0xFF00_0000;
	
	public static final int LIMIT_L = 256;
	
	public static final int INDEX_T=0;
	public static final int INDEX_U=1;
	public static final int INDEX_V=2;
	
	public static final short LEVEL_Z = 5;
	public static final short LEVEL_A = 28;
	
	public static final int OFFSET_J = 0; 
	public static final int OFFSET_K = 1; 
	
	public static final int OFFSET_I = -3;
	
	public static final int SIZE_W = 8;
	public static final int SIZE_X = 6;
}
