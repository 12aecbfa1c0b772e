package timesheetday

import app.dravarex.TeamMemberSwipeCallback

/**
 * Swipe callback for the day detail list: the team list's, moving the foreground of each
 * TimesheetDayDetailCellViewHolder (a SwipeableRow).
 */
typealias SwipeItemTouchCallback = TeamMemberSwipeCallback
