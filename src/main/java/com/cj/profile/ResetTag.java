/*
 * A JSP tag that removes profile entries from the application-scope table when its end tag runs.
 * With uri "*" it clears the whole table. With any other uri it removes that exact key. Without a
 * uri it removes the current page's entry.
 */
package com.cj.profile;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class ResetTag extends TagSupport implements ProfileConst
{
	/**
	 * Cleared by dropData after each use, so that a reused tag instance does not keep an old
	 * target.
	 */
	private String uri = null;

	public String getUri() { return uri; }
	public void setUri(String s) { uri = s; }
	public String getId() { return id; }
	public void setId(String s) { id = s; }

	public int doEndTag() throws JspException
	{
		Hashtable t = (Hashtable)pageContext.getAttribute(PROFILE, pageContext.APPLICATION_SCOPE);
		if (t!=null)
		{	
			if ("*".equals(uri))
			{
				t.clear();
			}
			else if (uri != null)
			{
				t.remove(uri);
			}
			else
			{
				// With no uri, "path?query" is tried first, then the bare path. For /a.jsp?x=1
				// that means "/a.jsp?x=1" and then "/a.jsp"; with no query the first key is
				// "/a.jsp?".
				String u = getURI();
				String q = getQueryString();
				ProfileRecord rec = null;
				rec = (ProfileRecord)t.get(u + "?" + q);
				if (rec != null)
				{
					t.remove(u + "?" + q);
				}
				else
				{
					t.remove(u);
				}
			}
		}
		dropData();
		return EVAL_PAGE;
	}

	public void release()
	{
		dropData();
	}

	private void dropData()
	{
		uri = null;
	}

	/**
	 * Strips the query, any ';' parameters and a trailing slash other than the root, and turns an
	 * empty result into "/". For example, "/shop/;v=1" becomes "/shop/" and then "/shop".
	 */
	private String getURI()
	{
		String s = ((HttpServletRequest)pageContext.getRequest()).getRequestURI();
		int i = s.indexOf("?");
		if (i > 0)
			s = s.substring(0,i);
		i = s.indexOf(";");
		if (i > 0)
			s = s.substring(0,i);
		if ((s.length()>1) && (s.endsWith("/")) )
			s = s.substring(0,s.length()-1);
		if (s.length() == 0)
			s = "/";
		return s;
	}

	private String getQueryString()
	{
		String query = ((HttpServletRequest)pageContext.getRequest()).getQueryString();	
		if (query == null)
			query = "";
		return query;
	}
}
