/*
 * Company roles, each paired with a lowercase name from getUserRoleName; UNKNOWN stands beside the
 * four named roles.
 */
package io.jibble.core.jibbleframework.domain;

public enum UserRoleInCompany {
    UNKNOWN ("unknown"),
    OWNER ("owner"),
    ADMIN ("admin"),
    MEMBER ("member"),
    MANAGER ("manager");

    private final String userRoleName;

    private UserRoleInCompany(String userRoleName) {
        this.userRoleName = userRoleName;
    }

    public final String getUserRoleName() {
        return this.userRoleName;
    }
}
