/*
 * Renders the profile table kept in the application attribute named PROFILE, a Hashtable that maps
 * URI strings to ProfileRecord objects. doGet, which doPost also uses, picks a content type from
 * the raw query string. It then writes an HTML error page when no table exists, or it empties the
 * table on "reset", or it renders XML, JSON or an HTML table. Each renderer walks the table's keys
 * and locks each record while reading its four statistics, so that they are read together. URIs
 * pass through escapeMarkup or escapeJson before they go into the output.
 */
package com.cj.profile;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

/**
  * Displays the profile data in HTML/XML/JSON format.<br>
  * The output depends on the query string ("xml", "json" or "reset", HTML otherwise)<br>
  *
  */
public class ProfileServlet extends HttpServlet implements ProfileConst
{
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
	}

	/**
	 * POST is answered exactly like GET, so the format still comes from the URL's query string.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		doGet(request,response);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		// Anything from '?' on is cut, so the HTML page's refresh target is the bare servlet URL.
		String url = HttpUtils.getRequestURL(request).toString();
		int i = url.indexOf("?");
		if (i > 0)
			url = url.substring(0,i);
		// The whole query string is compared as one value, so "xml&x=1" or a null query both fall
		// through to HTML.
		String query = request.getQueryString();
		Hashtable t = (Hashtable)getServletContext().getAttribute(PROFILE);
		if ("xml".equals(query))
		{
			response.setContentType("text/xml");
		}
		else if ("json".equals(query))
		{
			response.setContentType("text/javascript");
		}
		else
		{	
			response.setContentType("text/html");                               
		}
		PrintWriter out = response.getWriter();
		if (t == null)
		{
			// When no table exists, the error page is sent as HTML whatever format was asked for.
			response.setContentType("text/html");
			out.println(errorData());
		}
		else
		{
			// The no-cache headers and the past Expires date are sent only with real data, so that
			// a browser never shows stale statistics.
			response.setHeader("Pragma","No-cache");
			response.setHeader("Cache-Control","no-cache");
			response.setDateHeader("Expires", 1);
			if ("reset".equals(query))
			{
				// "reset" clears every URI's statistics at once, not just one entry.
				out.println(resetData(t));
			}
			else if ("xml".equals(query))
			{
				out.println(xmlData(t));
			}
			else if ("json".equals(query))
			{
				out.println(jsonData(t));
			}
			else
			{
				out.println(profileData(t,url));
			}
		}
		out.flush();
		out.close();	
	}

	private String errorData()
	{
		StringBuffer b = new StringBuffer("");
		b.append("<html>\n");
		b.append("<head>\n");
		b.append("<title>Profile data</title>\n");
		b.append("</head>\n");
		b.append("<body>\n");
		b.append("<p><font face=\"Arial\" size=+2>Could not find profile data</font>");
		b.append("<p>" + CPR + " " + VERSION);
		b.append("</body>\n");
		b.append("</html>\n");
		return b.toString();
	}

	private String xmlData(Hashtable t)
	{
		StringBuffer b = new StringBuffer("");
		b.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n");
		b.append("<profile>\n");
		// A Hashtable key enumeration does not fail on concurrent change. A key removed after
		// keys() makes get return null, and synchronized(null) then throws NullPointerException,
		// which the empty catch swallows, leaving an empty record element.
		Enumeration keys = t.keys();
		String uri = null;
		ProfileRecord rec = null;
		while (keys.hasMoreElements())
		{
			// The opening tag is written outside the try, so every key still yields a closed
			// record element.
			b.append("<record>\n");
			try
			{
				uri = (String)keys.nextElement();
				rec = (ProfileRecord)t.get(uri);
				synchronized (rec)
				{
					b.append("<uri>");
					b.append(escapeMarkup(uri));
					b.append("</uri>\n");
					b.append("<count>" + rec.getCount() + "</count>\n");
					b.append("<minTime>" + rec.getMinTime() + "</minTime>\n");
					b.append("<avgTime>" + rec.getAvgTime() + "</avgTime>\n");
					b.append("<maxTime>" + rec.getMaxTime() + "</maxTime>\n");
				}
			}
			catch (Exception e){}
			b.append("</record>\n");
		}
		b.append("</profile>\n");
		return b.toString();
	}

	private String jsonData(Hashtable t)
	{
		StringBuffer b = new StringBuffer("");
		b.append("[\n");
		Enumeration keys = t.keys();
		String uri = null;
		ProfileRecord rec = null;
		int j=0;
		while (keys.hasMoreElements())
		{
			j++;
			// j counts the objects written, and a comma goes before every object except the first,
			// so the array has no trailing comma; numbers are written as quoted strings.
			if (j>1) b.append(",");
			b.append("{\n");
			try
			{
				uri = (String)keys.nextElement();
				rec = (ProfileRecord)t.get(uri);
				synchronized (rec)
				{
					b.append("\"uri\":\"");
					b.append(escapeJson(uri));
					b.append("\",");
					b.append("\"count\":\"" + rec.getCount() + "\",");
					b.append("\"minTime\":\"" + rec.getMinTime() + "\",");
					b.append("\"avgTime\":\"" + rec.getAvgTime() + "\",");
					b.append("\"maxTime\":\"" + rec.getMaxTime() + "\"");
				}
			}
			catch (Exception e){}
			b.append("}\n");
		}
		b.append("]\n");
		return b.toString();
	}

 	private String resetData(Hashtable t)
	{

		StringBuffer b = new StringBuffer("");
		t.clear();
		b.append("<html>\n");
		b.append("<head>\n");
		b.append("<title>Profile data</title>\n");
		b.append("</head>\n");
		b.append("<body>\n");
		b.append("<p><font face=\"Arial\" size=+2>Profile data have been deleted </font>");
		b.append("<p>" + CPR + " " + VERSION);
		b.append("</body>\n");
		b.append("</html>\n");
		return b.toString();
	}
 
	private String profileData(Hashtable t, String url)
	{
		StringBuffer b = new StringBuffer("");
		String color = "#FFFFF";
		b.append("<html>\n");
		b.append("<head>\n");
		// The page reloads itself every 300 seconds. The URL is escaped because it sits inside an
		// attribute value.
		b.append("<META HTTP-EQUIV=\"REFRESH\" CONTENT=\"300;URL=" + escapeMarkup(url) + "\">\n");
		b.append("<title>Profile data</title>\n");
		b.append("</head>\n");
		b.append("<body>\n");
		b.append("<center><font face=\"Arial\" size=+2><b>Profile data</b></font></center>\n");
		b.append("<p><table border=0 cellspacing=0 width=\"100%\">\n");
		b.append("<tr bgcolor=\"#CCCCFF\">\n");
		b.append("<td><font face=\"Arial\" size=+1><b>URI</b></font></td>\n");
		b.append("<td><font face=\"Arial\" size=+1><b>Requests</b></font></td>\n");
		b.append("<td><font face=\"Arial\" size=+1><b>Min. time</b></font></td>\n");
		b.append("<td><font face=\"Arial\" size=+1><b>Avg. time</b></font></td>\n");
		b.append("<td><font face=\"Arial\" size=+1><b>Max. time</b></font></td>\n");
		b.append("</tr>\n");
		Enumeration keys = t.keys();
		String uri = null;
		ProfileRecord rec = null;
		while (keys.hasMoreElements())
		{
			b.append("<tr bgcolor=\"" + color + "\">\n");
			if (color.equals("#FFFFF"))
				color = "#CCCCCC";
			else
				color = "#FFFFF";
			// The key is read outside the try, so the link cell is still written when the record
			// lookup then fails.
			uri = (String)keys.nextElement();
			b.append("<td nowrap>");
			b.append(getLink(uri));
			b.append("</td>\n");
			try
			{
				rec = (ProfileRecord)t.get(uri);
				synchronized (rec)
				{
					b.append("<td nowarp>" + rec.getCount() + "</td>\n");
					b.append("<td nowarp>" + rec.getMinTime() + "</td>\n");
					b.append("<td nowarp>" + rec.getAvgTime() + "</td>\n");
					b.append("<td nowarp>" + rec.getMaxTime() + "</td>\n");
				}
			}
			catch (Exception e){}
			b.append("</tr>\n");
		}
		b.append("</table>\n");
		b.append("<p>" + CPR + " " + VERSION);
		b.append("</body>\n");
		b.append("</html>\n");
		return b.toString();
	}

	/**
	 * href and title get the full escaped URI. The visible text is cut to MAX_LENGTH characters
	 * and then escaped, so an entity is never split. A 40-character URI shows its first 30
	 * characters followed by " ...".
	 */
	private String getLink(String uri)
	{
		StringBuffer b = new StringBuffer("");
		b.append("<a href=\"");
		b.append(escapeMarkup(uri));
		b.append("\" title=\"");
		b.append(escapeMarkup(uri));
		b.append("\" target=\"_blank\">");
		if (uri.length()>MAX_LENGTH)
		{
			b.append(escapeMarkup(uri.substring(0,MAX_LENGTH)));
			b.append(" ...");
		}
		else
		{
			b.append(escapeMarkup(uri));
		}
		b.append("</a>");
		return b.toString();
	}

	// Escapes text for use in HTML/XML content and attributes
	private String escapeMarkup(String s)
	{
		// Replaces each of & < > " ' with its entity in a single pass, so "a<b" becomes "a&lt;b"
		// and nothing is escaped twice.
		StringBuffer b = new StringBuffer("");
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '&') b.append("&amp;");
			else if (c == '<') b.append("&lt;");
			else if (c == '>') b.append("&gt;");
			else if (c == '"') b.append("&quot;");
			else if (c == '\'') b.append("&#39;");
			else b.append(c);
		}
		return b.toString();
	}

	// Escapes text for use inside a JSON string literal
	private String escapeJson(String s)
	{
		StringBuffer b = new StringBuffer("");
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20 || c == '<' || c == '>') b.append("\\u" + Integer.toHexString(0x10000 | c).substring(1));
			else b.append(c);
		}
		return b.toString();
	}
}
