/*
 * Gives the inherited onItemClicked callback an empty default body, so implementers may skip it.
 */
package io.jibble.core.jibbleframework.interfaces

interface OnActivityDialogListItemClicked : OnClientDialogListItemClicked {
    override fun onItemClicked(activityName: String, position: Int) {

    }
}
