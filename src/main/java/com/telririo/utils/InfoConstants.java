package com.telririo.utils;

/**
 * Brush settings shared by the pad.
 */
public class InfoConstants {
	/** 1 stamps drawable brush1, 2 stamps brush4. */
	public static int paintType = 1;
	/** The thinnest stamp in px, drawn however fast the stroke is. */
	public static float minBrushSize = 2f;
}
