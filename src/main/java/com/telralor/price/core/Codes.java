/*
 * Shared integer constants: 12- and 16-bit masks, base 256 with four offsets, and 0x1000.
 */
package com.telralor.price.core;

public class Codes {
	public static final int mask12Bits = 0xfff;


	public static final int codeBase = 256;
	/**
	 * codeAlt1 through codeAlt4 evaluate to 257 through 260.
	 */
	public static final int codeAlt1 = codeBase +1; 
	public static final int codeAlt2 = codeBase +2; 
	public static final int codeAlt3 = codeBase +3; 
	public static final int codeAlt4 = codeBase +4;
	public static final int codeHigh = 0x1000;

    public static final int mask16Bits = 0xffff;
    
}
