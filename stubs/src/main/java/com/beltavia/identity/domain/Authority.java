// Stand-in for the identity library: the type of a permission or role that a PermissionProvider finds.
package com.beltavia.identity.domain;

public interface Authority {
}
