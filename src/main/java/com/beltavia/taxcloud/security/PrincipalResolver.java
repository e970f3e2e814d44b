/*
 * Produces a UserPrincipal from a servlet request together with a JAX-RS SecurityContext.
 */
package com.beltavia.taxcloud.security;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.SecurityContext;

public interface PrincipalResolver {

	UserPrincipal resolve(HttpServletRequest request, SecurityContext context);
}
