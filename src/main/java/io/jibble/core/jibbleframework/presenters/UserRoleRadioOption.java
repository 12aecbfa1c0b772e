/*
 * Lists the three role choices shown as radio options. Each pairs a role name key with a numeric
 * id from 0 to 2 that follows declaration order.
 */
package io.jibble.core.jibbleframework.presenters;

public enum UserRoleRadioOption {

    ADMINSTRATOR("team_admin", 0),
    MANAGER("team_manager", 1),
    MEMBER("team_member", 2);

    private final String roleName;

    public final int getId() {
        return this.id;
    }

    public final String getRoleName() {
        return roleName;
    }

    private final int id;

    private UserRoleRadioOption(String roleName, int id) {
        this.roleName = roleName;
        this.id = id;
    }

}
