<%@ taglib uri="http://cj.com/profile" prefix="profile" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<head>
<title>Profile tags</title>
</head>
<body>
<p>This page: <span id="count"><profile:getCount/></span> requests,
average <span id="avg"><profile:getAvgTime/></span> ms,
maximum <span id="max"><profile:getMaxTime/></span> ms.
<profile:getCount id="pageCount"/>
<p>Taken with id: <span id="idcount">${pageCount}</span> requests.
<p>The profile servlet: <span id="servlet"><profile:getCount uri="${pageContext.request.contextPath}/profile"/></span> requests.
<p><table border=1>
<tr><th>URI</th><th>Requests</th><th>Min. time</th><th>Avg. time</th><th>Max. time</th></tr>
<profile:forEachRecord>
<tr><td><c:out value="${uri}"/></td><td>${count}</td><td>${minTime}</td><td>${avgTime}</td><td>${maxTime}</td></tr>
</profile:forEachRecord>
</table>
<p><a href="profile">Profile data</a> | <a href="reset.jsp?all">Remove all records</a>
</body>
</html>
