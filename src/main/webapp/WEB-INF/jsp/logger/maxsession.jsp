<%@ page contentType="text/html;charset=UTF-8" %>
<% if (request.getAttribute("error") != null) { %>
${error}
<% } else { %>
<img src="${pageContext.request.contextPath}/servlet/DisplayChart?filename=${fileName}" usemap="#${fileName}" border="0" />
<% } %>
