/*
 * Declares one change-history cell's view: old and new values for date, client, notes and
 * activity, plus author, created-by and deleted-by text and a change-reason note. It also has a
 * show/hide pair for each of the four containers: date-time action, notes, client and activity.
 */
package io.jibble.core.jibbleframework.interfaces;

public interface ChangeHistoryCellUI  {

    void showOldChangeHistoryDate(String oldChangeHistoryDate);

    void showNewChangeHistoryDate(String newChangeHistoryDate);

    void showCreatedByInfo(String createdByInfo);

    void showDeletedByInfo(String deletedByInfo);

    void showOldChangeHistoryClient(String oldChangeHistoryClient);

    void showNewChangeHistoryClient(String newChangeHistoryClient);

    void showChangeReasonNote(String changeReasonNote);

    void showOldChangeHistoryNotes(String oldChangeHistoryNotes);

    void showNewChangeHistoryNotes(String newChangeHistoryNotes);

    void showOldChangeHistoryActivity(String oldChangeHistoryActivity);

    /**
     * Only the new activity value carries an int colour; the old one is plain text.
     */
    void showNewChangeHistoryActivity(String newChangeHistoryActivity, int color);

    void showDateTimeActionContainer();

    void hideDateTimeActionContainer();

    void showNotesContainer();

    void hideNotesContainer();

    void showClientContainer();

    void hideClientContainer();

    void showActivityContainer();

    void hideActivityContainer();

    void showAuthor(String author);

}
