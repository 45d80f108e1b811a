/*
 * A JSP tag that reports the largest elapsed time seen for one record. The record is the exact uri
 * key, or else the current page with its query string and then the bare path. The result goes into
 * the page attribute named by id, or into the output. It is 0 when neither the table nor the
 * record exists.
 */
package com.cj.profile;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class getMaxTimeTag extends TagSupport implements ProfileConst
{
	private String uri = null;
	/**
	 * Hides the id field inherited from TagSupport.
	 */
	private String id = null;

	public String getUri() { return uri; }
	public void setUri(String s) { uri = s; }
	public String getId() { return id; }
	public void setId(String s) { id = s; }

	public int doEndTag() throws JspException
	{
		long maxTime = 0;
		String u = uri;
		String q = getQueryString();
		Hashtable t = (Hashtable)pageContext.getAttribute(PROFILE, pageContext.APPLICATION_SCOPE);
		if (t!=null)
		{
			ProfileRecord rec = null;
			if (u != null)
			{
				rec = (ProfileRecord)t.get(u);
			}
			else
			{
				u = getURI();
				// For /a.jsp?x=1 this tries "/a.jsp?x=1" first and then "/a.jsp".
				rec = (ProfileRecord)t.get(u + "?" + q);
				if (rec == null)
					rec = (ProfileRecord)t.get(u);
			}
			if (rec != null)
			{
				try
				{
					synchronized (rec)
					{
						// Read under the record's lock, the same lock the other readers of this
						// record take.
						maxTime = rec.getMaxTime();
					}
				}
				catch (Exception e)
				{}
			}
		}
		// With id given, the value is published as a Long page attribute and not written out.
		if (id != null)
		{
			pageContext.setAttribute(id, new Long(maxTime),pageContext.PAGE_SCOPE);
		}
		else
		{
			try
			{
				pageContext.getOut().write("" + maxTime);
			}
			catch (Exception e)
			{
				throw new JspException("Profile tag: could not write data!");
			}
		}
		// Clears uri and id so that a pooled tag does not carry them into its next use.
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
		id = null;
	}

	/**
	 * Normalizes the path: "/shop/;v=1" becomes "/shop", and an empty path becomes "/".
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

	/**
	 * A null query becomes "", which gives the key "path?".
	 */
	private String getQueryString()
	{
		String query = ((HttpServletRequest)pageContext.getRequest()).getQueryString();	
		if (query == null)
			query = "";
		return query;
	}
}
