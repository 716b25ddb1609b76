<input type="hidden" name="${parameters.name}" value="${parameters.nameValue?html}"/>
