// Stand-in for the identity library's sign-in: the caller and its roles come from a request header, "X-User: <user uuid>;role1,role2".
package com.beltavia.identity.web;

import com.beltavia.taxcloud.security.PrincipalResolver;
import com.beltavia.taxcloud.security.UserPrincipal;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.SecurityContext;

import org.apache.commons.lang.StringUtils;

public class HeaderPrincipalResolver implements PrincipalResolver {
    public static final String HEADER = "X-User";

    /** null without the header or with no user id in it: no caller */
    public UserPrincipal resolve(HttpServletRequest request, SecurityContext context) {
        String value = request.getHeader(HEADER);
        if (StringUtils.isBlank(value)) {
            return null;
        }
        UUID userId;
        try {
            userId = UUID.fromString(StringUtils.substringBefore(value, ";").trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
        List<String> roles = Arrays.asList(StringUtils.split(StringUtils.substringAfter(value, ";"), ", "));
        return new UserPrincipal() {
            public UUID getUserId() {
                return userId;
            }

            public String getUsername() {
                return userId.toString();
            }

            public String getDisplayName() {
                return getUsername();
            }

            public String getRole() {
                return roles.isEmpty() ? null : roles.get(0);
            }

            public String getTenantCode() {
                return null;
            }

            public boolean hasPermission(String operation) {
                return roles.contains(operation);
            }
        };
    }
}
