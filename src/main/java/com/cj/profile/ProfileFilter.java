package com.cj.profile;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
  * Times each request and keeps its statistics in the profile data.<br>
  * With the init parameter "query" set to "true" a URI with a query string is kept apart from
  * the bare path.<br>
  *
  */
public class ProfileFilter implements Filter, ProfileConst
{
	private ServletContext context = null;
	private boolean query = false;

	public void init(FilterConfig config) throws ServletException
	{
		context = config.getServletContext();
		query = "true".equals(config.getInitParameter(QUERY));
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
		throws IOException, ServletException
	{
		// Timing wraps the whole chain, so the elapsed time includes every filter, servlet and
		// page after this one.
		long start = System.currentTimeMillis();
		chain.doFilter(request, response);
		long elapsedTime = System.currentTimeMillis() - start;
		String key = getKey((HttpServletRequest)request);
		Hashtable t = null;
		ProfileRecord rec = null;
		// Locking the context keeps two first requests from each creating a table and one of them
		// being lost.
		synchronized (context)
		{
			t = (Hashtable)context.getAttribute(PROFILE);
			if (t == null)
			{
				t = new Hashtable();
				context.setAttribute(PROFILE, t);
			}
		}
		// The record is looked up after the chain, so one that the page removed starts again.
		synchronized (t)
		{
			rec = (ProfileRecord)t.get(key);
			if (rec == null)
			{
				rec = new ProfileRecord();
				t.put(key, rec);
			}
		}
		// Locking the record keeps concurrent requests for one key from interleaving the count,
		// sum, min and max.
		synchronized (rec)
		{
			rec.update(elapsedTime);
		}
	}

	public void destroy()
	{
	}

	// The same key form as the tags' getURI(), with the query string appended in query mode
	private String getKey(HttpServletRequest request)
	{
		String s = request.getRequestURI();
		int i = s.indexOf("?");
		// Cuts only past the first character. For example, "/t/key;x=1" and "/t/key/" both become
		// "/t/key", and "" becomes "/".
		if (i > 0)
			s = s.substring(0,i);
		i = s.indexOf(";");
		if (i > 0)
			s = s.substring(0,i);
		if ((s.length()>1) && (s.endsWith("/")) )
			s = s.substring(0,s.length()-1);
		if (s.length() == 0)
			s = "/";
		String q = request.getQueryString();
		// An empty query, as in "/t/key?", keeps the bare path.
		if (query && (q != null) && (q.length() > 0))
			s = s + "?" + q;
		return s;
	}
}
