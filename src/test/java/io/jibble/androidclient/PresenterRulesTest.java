/*
 * Checks presenter rules directly, without screens or backend: each test builds a presenter from
 * in-memory domain objects and gives it RecordingUI proxies. The proxies keep the names of the UI
 * methods called, so assertions can inspect their order and count. The tests cover member passcode
 * retries and the free plan's limit on paging back through timesheet weeks. They also cover Parcel
 * round trips of presenters held in fragment arguments, and how a change history cell shows a
 * removed activity.
 */
package io.jibble.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.jibble.core.jibbleframework.domain.ActionLogPayload;
import io.jibble.core.jibbleframework.domain.Activity;
import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.PowerUpArray;
import io.jibble.core.jibbleframework.domain.TimeEntryDiff;
import io.jibble.core.jibbleframework.interfaces.ChangeHistoryCellUI;
import io.jibble.core.jibbleframework.interfaces.ForgotPasscodeListener;
import io.jibble.core.jibbleframework.interfaces.PasscodeListener;
import io.jibble.core.jibbleframework.interfaces.PasscodeUI;
import io.jibble.core.jibbleframework.interfaces.TimesheetUI;
import io.jibble.core.jibbleframework.presenters.ChangeHistoryCellPresenter;
import io.jibble.core.jibbleframework.presenters.PasscodePresenter;
import io.jibble.core.jibbleframework.presenters.TimesheetPresenter;

/** Presenter rules, driven through recording UIs. */
@RunWith(RobolectricTestRunner.class)
public class PresenterRulesTest {

    @Test
    public void memberPasscodeAcceptsTheRightCodeAndOffersRecoveryAfterThreeWrongOnes() {
        // The person's passcode is 1234. One RecordingUI serves both listener interfaces and
        // another serves the PasscodeUI, so listener results and UI feedback are recorded apart.
        Person person = new Person();
        person.put("passcode", "1234");
        RecordingUI listener = new RecordingUI();
        RecordingUI ui = new RecordingUI();
        PasscodePresenter presenter = new PasscodePresenter(listener.as(PasscodeListener.class),
                listener.as(ForgotPasscodeListener.class), person, App.getContext());
        presenter.UI = ui.as(PasscodeUI.class);

        // Three wrong codes of four digits each: the first two are reported as incorrect, and the
        // third ends with the forgot-passcode offer instead of a third incorrect message, while no
        // listener is called.
        for (int attempt = 0; attempt < 3; attempt++) {
            for (int digit : new int[]{9, 9, 9, 9}) {
                presenter.addDigit(digit);
            }
        }
        assertEquals(2, ui.calls.stream().filter("showIncorrectPasscode"::equals).count());
        assertEquals("showForgotPasscode", ui.calls.get(ui.calls.size() - 1));
        assertTrue(listener.calls.isEmpty());

        // After the recovery offer, the right code is still accepted, and the last listener call
        // of any name must be correctPasscode.
        for (int digit : new int[]{1, 2, 3, 4}) {
            presenter.addDigit(digit);
        }
        assertEquals("correctPasscode", listener.last(""));
    }

    @Test
    public void theFreePlanStopsPagingBackBeyondTheLastMonth() {
        // Runs the same steps for a free and a paid company; Company.setCurrentCompanyArray is
        // reset each pass so the presenter sees that pass's company.
        for (boolean freePlan : new boolean[]{true, false}) {
            Company company = new Company();
            company.put("isFreePlan", freePlan);
            Person person = new Person();
            person.put("company", company);
            Company.setCurrentCompanyArray(java.util.Collections.singletonList(company));
            RecordingUI ui = new RecordingUI();
            TimesheetPresenter presenter = new TimesheetPresenter(new PowerUpArray(), person, null, App.getContext(), false, "tab_bar");
            presenter.setUI(ui.as(TimesheetUI.class));

            // One week back is allowed on both plans; after nine more steps, ten weeks back, the
            // free plan's left arrow must be disabled while the paid plan's stays enabled.
            presenter.goPreviousWeek();
            assertEquals("showPreviousWeekLeftArrowEnabled", ui.last("showPreviousWeekLeftArrow"));
            for (int week = 0; week < 9; week++) {
                presenter.goPreviousWeek();
            }
            assertEquals(freePlan ? "showPreviousWeekLeftArrowDisabled" : "showPreviousWeekLeftArrowEnabled",
                    ui.last("showPreviousWeekLeftArrow"));
        }
    }

    /** The presenters that fragments take through their arguments can be saved with them and read back. */
    @Test
    public void presentersInFragmentArgumentsSurviveAParcel() {
        Person person = new Person();
        person.setObjectId("ann");
        android.content.Context context = App.getContext();
        // Arguments of three fragments built by their factories from presenters for the same
        // person, each fragment holding its presenter in its Bundle.
        java.util.List<android.os.Bundle> arguments = java.util.Arrays.asList(
                timesheet.TimesheetFragment.newInstance(new TimesheetPresenter(new PowerUpArray(), person, null, context, true, "tab_bar")).requireArguments(),
                io.jibble.androidclient.cases.timesheetdaydetail.TimesheetDayDetailFragment.FragmentFactory.newInstance(
                        new io.jibble.core.jibbleframework.presenters.TimesheetDayDetailPresenter(new PowerUpArray(), person, new java.util.Date(), context, true)).requireArguments(),
                app.dravarex.DravaRexFragment.Factory.newInstance(
                        new io.jibble.core.jibbleframework.presenters.DravaRexPresenter(new PowerUpArray(), person, context, true)).requireArguments());
        // Each Bundle is written to a Parcel, rewound to position 0 and read back as a new Bundle;
        // the class loader must be set before reading values, or the presenter classes in it
        // cannot be unparcelled.
        for (android.os.Bundle saved : arguments) {
            android.os.Parcel parcel = android.os.Parcel.obtain();
            saved.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            android.os.Bundle restored = android.os.Bundle.CREATOR.createFromParcel(parcel);
            restored.setClassLoader(getClass().getClassLoader());
            // Compares the class of the first value in each bundle before and after the round
            // trip, then recycles that bundle's Parcel.
            Object presenter = restored.get(restored.keySet().iterator().next());
            assertEquals(saved.get(saved.keySet().iterator().next()).getClass(), presenter.getClass());
            parcel.recycle();
        }
    }

    @Test
    public void aChangeThatRemovesTheActivityShowsTheOldActivity() {
        Activity activity = new Activity();
        activity.setObjectId("design");
        activity.put("name", "Design");
        activity.put("color", "#3f51b5");
        // The old diff holds an activity and the new one holds none, so the change removed the
        // activity; loadData must then show both the new and the old activity rows.
        ChangeHistoryCellPresenter presenter = new ChangeHistoryCellPresenter(new ActionLogPayload("Wrong activity",
                new TimeEntryDiff(null, null, activity, null, null), new TimeEntryDiff(null, null, null, null, null), null, new java.util.Date()));
        RecordingUI ui = new RecordingUI();
        presenter.setUI(ui.as(ChangeHistoryCellUI.class));

        presenter.loadData();
        assertTrue(ui.calls.contains("showNewChangeHistoryActivity"));
        assertTrue(ui.calls.contains("showOldChangeHistoryActivity"));
    }
}
