<%@ taglib uri="http://cj.com/profile" prefix="profile" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- Test page: /t/AaAa, /t/AaBB, /t/BBAa and /t/BBBB share one hash code, so their records
     stand side by side in the Hashtable; the pass of one of the middle two removes the other. --%>
<profile:forEachRecord>
<c:if test="${uri == '/t/AaBB'}"><profile:reset uri="/t/BBAa"/></c:if>
<c:if test="${uri == '/t/BBAa'}"><profile:reset uri="/t/AaBB"/></c:if>
[${uri}]
</profile:forEachRecord>
