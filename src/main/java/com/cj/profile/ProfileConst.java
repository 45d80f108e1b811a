/*
 * Holds the constants that the profile servlet and tags pick up by implementing this interface:
 * attribute name, keywords, lengths and footer text.
 */
package com.cj.profile;

/**
  * Various constants needed by the profile suite.
  *
  */
public interface ProfileConst
{
	public static final String PROFILE = "cjprofile2008";
	public static final String QUERY = "query";
	public static final int MAX_LENGTH = 30;
	public static final String VERSION = "ver. 1.7";
	public static final String CPR = "&nbsp;&copy;&nbsp;<a href=\"mailto:info@vendor.example\">Acme Software</a>";
}
