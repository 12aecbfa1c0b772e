/*
 * A cell presenter for a team member row that shows the person's role name where the base class's
 * last in/out info would appear.
 */
package io.jibble.core.jibbleframework.presenters

import io.jibble.core.jibbleframework.domain.Person

class TeamMembersCellPresenter(person: Person, dravaRexPresenter: DravaRexPresenter, pCanArchive: Boolean) : DravaRexCellPresenter(person, dravaRexPresenter, pCanArchive) {

    override fun loadLastInOutInfo() {
        loadPersonRoleInfo()
    }

    private fun loadPersonRoleInfo() {
        dravaRexCellUI.showPersonRole(person.roleName)
    }
}
