/*
 * Mutable pair of float width and height, with factory helpers, field-by-field equality and a "<w,
 * h>" string form.
 */
package com.meltetra.qmad.adutil;

public class adSize {
	public float width;
	public float height;
	
	private adSize()
	{
		this(0,0);
	}
	public adSize(float w,float h)
	{
		this.width=w;
		this.height= h;
	}
	public static adSize make(float w,float h)
	{
		return new adSize(w,h);
	}
	public static adSize zero()
	{
		return new adSize(0, 0);
	}
	public float getWidth()
	{
		return this.width;
	}
	public float getHeight()
	{
		return this.height;
	}
	
	public static boolean equalToSize(adSize s1,adSize s2)
	{
		// Compares with ==, so both floats must match exactly, and a null argument throws
		// NullPointerException.
		return (s1.width == s2.width) && (s1.height == s2.height);		
	}
	@Override
	public String toString()
	{
        return "<" + this.width + ", " + this.height + ">";
	}
}
