package com.cj.profile;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
  * Requests pages of the web app that mvn verify runs in Jetty on the port "test.port".
  *
  */
class Http
{
	static String get(String path) throws IOException
	{
		URL url = new URL("http://localhost:" + System.getProperty("test.port", "8089") + path);
		HttpURLConnection c = (HttpURLConnection)url.openConnection();
		// For a status of 400 or more, getInputStream throws, so the body comes from the error
		// stream.
		InputStream in = (c.getResponseCode() < 400) ? c.getInputStream() : c.getErrorStream();
		// The "\A" delimiter makes the whole stream one token. An empty body gives "".
		Scanner s = new Scanner(in, "ISO-8859-1").useDelimiter("\\A");
		String body = s.hasNext() ? s.next() : "";
		s.close();
		return body;
	}

	// The count, minTime, avgTime and maxTime of uri in the servlet's JSON, or null without it
	static String[] record(String uri) throws IOException
	{
		// The regular expression depends on this field order and on every value being a quoted
		// string. The quote lets "?" in a uri match literally.
		Matcher m = Pattern.compile("\"uri\":\"" + Pattern.quote(uri)
			+ "\",\"count\":\"(\\d+)\",\"minTime\":\"(\\d+)\",\"avgTime\":\"([^\"]+)\",\"maxTime\":\"(\\d+)\"")
			.matcher(get("/profile?json"));
		if (!m.find())
			return null;
		return new String[] { m.group(1), m.group(2), m.group(3), m.group(4) };
	}
}
