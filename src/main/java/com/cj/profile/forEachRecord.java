package com.cj.profile;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

  /**
  * The tag iterates over all elements of the profile data, such as URI and
  * associated statistics
  *
  */
public class forEachRecord extends BodyTagSupport implements ProfileConst
{
	private Enumeration enm = null;
	private Hashtable t;

	/**
	 * Puts count, uri, minTime, avgTime and maxTime into page scope for the first record, then
	 * once per body pass; avgTime is truncated to a long.
	 */
	public int doStartTag() throws JspException
	{
		//
		// Get a reference to the profile data
		//
		t = (Hashtable)pageContext.getAttribute(PROFILE, pageContext.APPLICATION_SCOPE);

		if (t == null)
			return SKIP_BODY;

		//
		//  Put the first element in the page context
		//
		enm = t.keys();
		if (nextRecord())
			return EVAL_BODY_BUFFERED;
		return SKIP_BODY;
	}

	public int doAfterBody() throws JspException
	{
		//
		// Get next element
		//
		if (nextRecord())
			return EVAL_BODY_AGAIN;
		try
		{
			// The buffered body of all passes is written out once, at the end of iteration.
			bodyContent.writeOut(getPreviousOut());
			return SKIP_BODY;
		}
		catch (Exception e)
		{
			throw new JspException(e.toString());
		}
	}

	public int doEndTag()
	{
		dropData();
		return EVAL_PAGE;
	}

	public void release()
	{
		dropData();
	}

	// Puts the next record into page scope, or returns false when no key is left. A record
	// removed after keys() gives null; the catch skips it and the loop goes on with the next key.
	private boolean nextRecord()
	{
		while (enm.hasMoreElements())
		{
			try
			{
				String uri = (String)enm.nextElement();
				ProfileRecord rec = (ProfileRecord)t.get(uri);
				synchronized (rec)
				{
					pageContext.setAttribute("count", new Long(rec.getCount()));
					pageContext.setAttribute("uri", uri);
					pageContext.setAttribute("minTime", new Long(rec.getMinTime()));
					pageContext.setAttribute("avgTime", new Long((long)rec.getAvgTime()));
					pageContext.setAttribute("maxTime", new Long(rec.getMaxTime()));
				}
				return true;
			}
			catch (Exception e)
			{}
		}
		return false;
	}

	private void dropData()
	{
		t = null;
		enm = null;
	}
}
