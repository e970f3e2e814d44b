/*
 * Six named operations, each a plain constant with no fields or behaviour.
 */
package com.beltavia.taxcloud.security;

public enum Operation {
	CREATE_USER, CHANGE_PASSWORD, GRANT_OPTION, REVOKE_PRIVILEDGE, EDIT_PRIVILEDGE, UPLOAD_TEMPLATE
}
