/*
 * Presents one person row: loadData pushes the person's name, picture or initials, last time-entry
 * label and in/out state into the attached PersonUI. tapped forwards a tap to the shared
 * PeopleListPresenter in a way that depends on which screen is active. setUI must be called before
 * loadData, since every display step goes through UI.
 */
package io.jibble.core.jibbleframework.presenters;

import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.TimeEntry;
import io.jibble.core.jibbleframework.helpers.DateTimeHelper;
import io.jibble.core.jibbleframework.interfaces.PersonUI;

public class PersonPresenter {


    public PeopleListPresenter peopleListPresenter;

    public DateTimeHelper dateTimeHelper = new DateTimeHelper();


    private Person person;
    private TimeEntry timeEntry;

    public PersonUI UI;

    public PersonPresenter(Person p, TimeEntry te, PeopleListPresenter plp) {
        this.person = p;
        this.timeEntry = te;
        this.peopleListPresenter = plp;
    }

    /**
     * Action 1 gives "In" and action 2 gives "Out", each followed by the entry's time and relative
     * date from DateTimeHelper; any other action gives an empty string.
     */
    public String getTimeEntryStatusLabel(TimeEntry timeEntry) {
        if (timeEntry.getAction()==1) {
            return "In " + dateTimeHelper.timeString(timeEntry.getDate()) + " " + DateTimeHelper.dateRelativeString(timeEntry.getDate());
        } else if (timeEntry.getAction()==2) {
            return "Out " + dateTimeHelper.timeString(timeEntry.getDate()) + " " + DateTimeHelper.dateRelativeString(timeEntry.getDate());
        }
        return "";
    }

    public void loadData() {
        UI.showName(person.getFullName());
        // Both picture views are hidden first, so exactly one of image or initials ends up shown
        // below.
        UI.hideInitials();
        UI.hideImage();

        String personImageUrl = person.imageUrlPreferFullImage(false);
        if ((personImageUrl!=null) && (personImageUrl.length()>0)) {
            UI.showImage(personImageUrl);
        } else {
            UI.showInitials(person.getInitials());
        }

        // A missing entry or action 0 counts as never clocked in; an entry whose object id is
        // still null is shown as loading rather than loaded.
        if ((this.timeEntry!=null) && (this.timeEntry.getAction() != 0)) {
            UI.showDetails(getTimeEntryStatusLabel(this.timeEntry));

            if (timeEntry.getObjectId()!=null) {
                UI.showLoadedStatus();
            } else {
                UI.showLoadingStatus();
            }

        } else {
            UI.showDetails("Never jibbled in");
            UI.showUnknownStatus();
        }

        // Only actions 1 and 2 set the in/out indicator; any other value leaves it as it was.
        if ((this.timeEntry!=null) && (this.timeEntry.getAction() == 1)) {
            UI.showInOutStatus(true);
        } else if ((this.timeEntry!=null) && (this.timeEntry.getAction() == 2)) {
            UI.showInOutStatus(false);
        }

    }

    /**
     * Unknown tags do nothing, and a null tag throws from equals.
     */
    public void tapped(String activeFragTag) {
        if (activeFragTag.equals("home_fragment")) {
            peopleListPresenter.onWhoIsInOutPersonClicked(timeEntry);
        } else if (activeFragTag.equals("people_list_fragment")) {
            peopleListPresenter.onPersonTappedForTeamSelection(this.person);

        }

    }

    /**
     * Expects a non-empty full name, since substring(0, 1) throws on an empty string; "anna" gives
     * "A".
     */
    public String personFullNameFirstLetterForSectionTitle() {
        return person.getFullName().substring(0, 1).toUpperCase();
    }

    public void setUI(PersonUI UI) {
        this.UI = UI;
    }
}
