<%@ taglib uri="http://cj.com/profile" prefix="profile" %>
<html>
<head>
<title>Profile reset</title>
</head>
<body>
<% if (request.getParameter("all") != null) { %>
<profile:reset uri="*"/>
<p>All records have been removed.
<% } else if (request.getParameter("uri") != null) { %>
<profile:reset uri="${param.uri}"/>
<p>The record of the given URI has been removed.
<% } else { %>
<profile:reset/>
<p>The record of this page has been removed.
<% } %>
<p><a href="index.jsp">Profile tags</a>
</body>
</html>
