/*
 * Display values for one timesheet day entry, all passed in as strings and fixed at construction.
 */
package io.jibble.core.jibbleframework.domain

class TimesheetDayDetail(
    private val imageUrl: String, private val actionTime: String, private val action: String,
    private val activityIndicatorColor: String, private val dailyTotalTime: String
) {
    /**
     * Every getter here declares a nullable String, but each backing field is a non-null
     * constructor parameter, so none of them ever returns null.
     */
    fun getAction(): String? {
        return action
    }

    fun getActionTime(): String? {
        return actionTime
    }

    fun getActivityIndicatorColor(): String? {
        return activityIndicatorColor
    }

    fun getDailyTotalTime(): String? {
        return dailyTotalTime
    }

    fun getImageUrl(): String? {
        return imageUrl
    }
}
