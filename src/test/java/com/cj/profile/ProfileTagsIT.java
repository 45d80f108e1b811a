package com.cj.profile;

import static com.cj.profile.Http.get;
import static com.cj.profile.Http.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
  * The tags through the example pages index.jsp and reset.jsp, over HTTP.
  *
  */
public class ProfileTagsIT
{
	@Test
	public void getTagsShowTheCurrentPage() throws Exception
	{
		get("/profile?reset");
		get("/profile");
		// The filter records a page only after it is answered, so its first request sees count 0.
		assertTrue(get("/index.jsp").contains("<span id=\"count\">0</span>"));
		String[] r = record("/index.jsp");
		String page = get("/index.jsp");
		assertTrue(page.contains("<span id=\"count\">1</span>"));
		// The tag shows the average cut to a whole number.
		assertTrue(page.contains("<span id=\"avg\">" + (long)Double.parseDouble(r[2]) + "</span>"));
		assertTrue(page.contains("<span id=\"max\">" + r[3] + "</span>"));
		assertTrue(page.contains("<span id=\"idcount\">1</span>"));
		assertTrue(page.contains("<span id=\"servlet\">1</span>"));
		// the bare path stands in until the page has a record with its query string
		assertTrue(get("/index.jsp?t=1").contains("<span id=\"count\">2</span>"));
		// By now "/index.jsp?t=1" has its own record, holding one request.
		assertTrue(get("/index.jsp?t=1").contains("<span id=\"count\">1</span>"));
	}

	@Test
	public void forEachRecordListsEveryRecord() throws Exception
	{
		get("/t/each1");
		get("/t/each2");
		get("/t/each2");
		String page = get("/index.jsp");
		assertTrue(page.contains("<tr><td>/t/each1</td><td>1</td>"));
		assertTrue(page.contains("<tr><td>/t/each2</td><td>2</td>"));
		// a record removed while the tag iterates is skipped, and the rest still listed
		get("/t/AaAa");
		get("/t/AaBB");
		get("/t/BBAa");
		get("/t/BBBB");
		// The four paths share one String hashCode.
		page = get("/each-reset.jsp");
		assertTrue(page.contains("[/t/AaAa]"));
		assertTrue(page.contains("[/t/BBBB]"));
	}

	@Test
	public void resetRemovesWhatItNames() throws Exception
	{
		get("/t/r1");
		get("/t/r2");
		get("/reset.jsp?uri=/t/r1");
		assertNull(record("/t/r1"));
		assertEquals("1", record("/t/r2")[0]);
		// without uri: the page's key with its query string, else its bare path
		get("/reset.jsp");
		get("/reset.jsp?p=1");
		// "?p=1" had no record of its own, so the bare "/reset.jsp" was removed, and the filter
		// then recorded "/reset.jsp?p=1".
		assertNull(record("/reset.jsp"));
		get("/reset.jsp?p=1");
		// The page removes its own record, and the filter starts it again with this request.
		assertEquals("1", record("/reset.jsp?p=1")[0]);
		get("/reset.jsp?all");
		// After "all" the filter still records "/reset.jsp?all" itself.
		assertNull(record("/t/r2"));
		assertNull(record("/reset.jsp?p=1"));
	}
}
