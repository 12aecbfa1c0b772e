package io.jibble.core.jibbleframework.presenters

import io.jibble.core.jibbleframework.domain.Person
import io.jibble.core.jibbleframework.domain.TimeEntry
import io.jibble.core.jibbleframework.helpers.DateTimeHelper
import io.jibble.core.jibbleframework.interfaces.DravaRexCellUI

/**
 * Presenter for one row of the team list; dravaRexCellUI must be set through setUI before
 * loadData or tapped's screen is used, since lateinit throws if read unset.
 */
open class DravaRexCellPresenter(val person: Person, private val dravaRexPresenter: DravaRexPresenter, val isSwipe: Boolean) {
    lateinit var dravaRexCellUI: DravaRexCellUI

    // region Helpers

    private fun getTimeEntryStatusLabel(timeEntry: TimeEntry): String =
        when (timeEntry.action) {
            // Action 1 is shown as "In <elapsed>", action 2 as "Out <elapsed>"; any other action
            // value yields an empty label rather than an error.
            1 -> { // In
                "In ${DateTimeHelper.differenceToNowString(timeEntry.date)}"
            }
            2 -> { // Out
                "Out ${DateTimeHelper.differenceToNowString(timeEntry.date)}"
            }
            else -> {
                ""
            }
        }

    // endregion

    // region UI Helpers

    private fun loadImage() {
        // Both avatar views are hidden first so a recycled cell never shows an image and initials
        // together.
        dravaRexCellUI.hideInitials()
        dravaRexCellUI.hideImage()

        val imageUrl = person.imageUrlPreferFullImage(false)
        // A null or empty URL falls back to initials.
        if (imageUrl != null && imageUrl.isNotEmpty()) { // There is an image
            dravaRexCellUI.showImage(imageUrl)
        } else {
            dravaRexCellUI.showInitials(person.initials)
        }
    }

    // endregion

    // region Loaders

    fun loadData() {
        loadPersonFullName()
        loadImage()
        loadLastInOutInfo()
    }

    open fun loadLastInOutInfo() {
        if (person.lastTimeEntry != null) {
            // The null check above guards this !!, so it only holds while lastTimeEntry is not
            // changed between the check and the read.
            dravaRexCellUI.showLastInOut(getTimeEntryStatusLabel(person.lastTimeEntry!!))
        } else {
            dravaRexCellUI.showLastInOut("Never jibbled in")
        }
    }

    private fun loadPersonFullName() {
        dravaRexCellUI.showPersonFullName(person.fullName)
    }

    // endregion

    // region Actions

    fun tapped() {
        dravaRexPresenter.onMemberTapped(person)
    }

    // endregion

    // region Setters

    fun setUI(dravaRexCellUI: DravaRexCellUI) {
        this.dravaRexCellUI = dravaRexCellUI
    }

    // endregion
}
