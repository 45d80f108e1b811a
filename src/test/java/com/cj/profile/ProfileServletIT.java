/*
 * Exercises the profile filter and servlet together over HTTP, reading the servlet's JSON through
 * Http.record and its XML and HTML views through Http.get. Each test requests its own paths, so
 * the counts it checks come from its own calls.
 */
package com.cj.profile;

import static com.cj.profile.Http.get;
import static com.cj.profile.Http.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
  * The filter and the servlet as web.xml joins them, over HTTP.
  *
  */
public class ProfileServletIT
{
	@Test
	public void jsonShowsRecordedRequests() throws Exception
	{
		get("/t/json");
		get("/t/json");
		String[] r = record("/t/json");
		assertEquals("2", r[0]);
		double avg = Double.parseDouble(r[2]);
		// Times vary from run to run, so only min <= avg <= max is checked.
		assertTrue(Long.parseLong(r[1]) <= avg && avg <= Long.parseLong(r[3]));
	}

	@Test
	public void xmlShowsTheSameRecord() throws Exception
	{
		get("/t/xml");
		String[] r = record("/t/xml");
		assertTrue(get("/profile?xml").contains("<uri>/t/xml</uri>\n<count>1</count>\n<minTime>" + r[1]
			+ "</minTime>\n<avgTime>" + r[2] + "</avgTime>\n<maxTime>" + r[3] + "</maxTime>"));
	}

	@Test
	public void htmlShowsRowsWithShortenedEscapedLinks() throws Exception
	{
		String longUri = "/t/a-page-whose-uri-is-longer-than-the-limit";
		get(longUri);
		get("/t/html?a=1&b='2'");
		String html = get("/profile");
		// A key longer than MAX_LENGTH is cut to that many characters plus " ...", while the full
		// key stays in href and title.
		assertTrue(html.contains("<a href=\"" + longUri + "\" title=\"" + longUri + "\" target=\"_blank\">"
			+ longUri.substring(0, ProfileConst.MAX_LENGTH) + " ...</a></td>\n<td nowarp>1</td>"));
		assertTrue(html.contains(">/t/html?a=1&amp;b=&#39;2&#39;</a>"));
	}

	@Test
	public void resetClearsEveryRecord() throws Exception
	{
		get("/t/reset");
		assertTrue(get("/profile?reset").contains("Profile data have been deleted"));
		String json = get("/profile?json");
		// only the reset request itself, recorded after it was answered, is left
		assertTrue(json.contains("\"uri\":\"/profile?reset\""));
		// Equal first and last indexes mean exactly one record is listed.
		assertEquals(json.indexOf("\"uri\""), json.lastIndexOf("\"uri\""));
	}

	@Test
	public void keysAreNormalisedAndKeepQueryStringsApart() throws Exception
	{
		get("/t/key/");
		get("/t/key;x=1");
		get("/t/key?");
		get("/t/key?a=1");
		get("/t/key?a=2");
		// The trailing slash, the path parameter and the empty query all fold into /t/key, while
		// a=1 and a=2 stay apart.
		assertEquals("3", record("/t/key")[0]);
		assertEquals("1", record("/t/key?a=1")[0]);
		assertEquals("1", record("/t/key?a=2")[0]);
		assertNull(record("/t/key/"));
	}
}
