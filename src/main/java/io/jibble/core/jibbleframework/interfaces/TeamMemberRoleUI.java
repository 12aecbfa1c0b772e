/*
 * Role and permission editor that extends GenericUI. It shows a UserRoleRadioOption and a
 * permissions view for each of three roles. Three permissions are checked and unchecked by
 * separate methods rather than by a boolean.
 */
package io.jibble.core.jibbleframework.interfaces;

import io.jibble.core.jibbleframework.generic.GenericUI;
import io.jibble.core.jibbleframework.presenters.UserRoleRadioOption;

public interface TeamMemberRoleUI extends GenericUI{
    void showPersonName(String fullName);
    void showUserRoleOption(UserRoleRadioOption userRoleRadioOption);
    void showPermissionsForAdminRole();
    void showPermissionsForManagerRole();
    void showPermissionsForMemberRole();
    void personRoleAndPermissionUpdated();
    void checkPermissionForManageUsers();
    void checkPermissionForEditTimesheets();
    void checkPermissionForEditSubscription();
    void unCheckPermissionForManageUsers();
    void unCheckPermissionForEditTimesheets();
    void unCheckPermissionForEditSubscription();
}
