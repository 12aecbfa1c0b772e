package io.jibble.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.jibble.androidclient.cases.peoplelist.PeopleListFragment;
import io.jibble.androidclient.cases.tabbar.TabBarActivity;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.service.OnboardNewMemberService;
import io.jibble.core.jibbleframework.service.UserDefaults;
import io.jibble.core.jibbleframework.service.UserService;

/** Issue 10: the kiosk, from the start of the app as a device answered "kiosk". */
@RunWith(RobolectricTestRunner.class)
public class KioskTest {

    static final String PASSWORD = "secret1";

    /**
     * An owner's team with the members Bo Baker (clocked in), Cy Carter and Di Dancer, each with
     * an account of their own and the passcode 1234.
     */
    static Person teamOfThree(List<String> powerUps) throws Exception {
        String[] names = {"Bo Baker", "Cy Carter", "Di Dancer"};
        String[] emails = new String[3];
        for (int i = 0; i < 3; i++) {
            emails[i] = TestBackend.uniqueEmail();
            AtomicReference<Object> signedUp = new AtomicReference<>();
            new UserService().signUp(emails[i], PASSWORD, names[i].split(" ")[0], names[i].split(" ")[1], 0, "Europe/Berlin",
                    (user, e) -> signedUp.set(e == null ? user : e));
            TestBackend.awaitValue("member sign up", signedUp);
        }
        Person owner = TestBackend.signUpOwnerWithTeam(TestBackend.uniqueEmail(), PASSWORD, powerUps);
        String teamId = owner.getCompany().getObjectId();
        for (int i = 0; i < 3; i++) {
            String name = names[i];
            String[] parts = name.split(" ");
            List<?> created = new OnboardNewMemberService().createNewMember(teamId, parts[0], parts[1], emails[i], "");
            String memberId = (String) ((Map<?, ?>) created.get(0)).get("teamMemberId");
            TestBackend.master("PUT", "/classes/Person/" + memberId, new JSONObject().put("passcode", "1234"));
            if (i == 0) {
                TestBackend.master("POST", "/classes/TimeEntry", new JSONObject().put("action", 1)
                        .put("date", new JSONObject().put("__type", "Date").put("iso", java.time.Instant.now().minusSeconds(600).toString()))
                        .put("person", TestBackend.pointer("Person", memberId)));
            }
        }
        new UserDefaults().setSelfieDisabled(true, App.getContext());
        return owner;
    }

    static List<String> names(View list) {
        RecyclerView recycler = (RecyclerView) list;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView name = recycler.getChildAt(i).findViewById(R.id.personNameTextView);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    static View awaitRows(View root, int count) {
        View list = root.findViewById(R.id.peopleListRecyclerView);
        TestBackend.await(count + " rows", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return names(list).size() == count;
        });
        return list;
    }

    @Test
    public void searchByNameAndTheInOutTabs() throws Exception {
        teamOfThree(Arrays.asList("passcode"));
        TabBarActivity tabBar = ClockScreens.start(true);
        View root = ClockScreens.awaitScreen(tabBar, PeopleListFragment.class).requireView();
        TabLayout tabs = root.findViewById(R.id.peopleFilterTabLayout);
        awaitRows(root, 4);
        TestBackend.await("counts", () -> "In (1)".equals(String.valueOf(tabs.getTabAt(1).getText())));
        assertEquals("All (4)", tabs.getTabAt(0).getText().toString());
        assertEquals("Out (3)", tabs.getTabAt(2).getText().toString());

        ((EditText) root.findViewById(R.id.searchTermEditText)).setText("carter");
        assertEquals(Arrays.asList("Cy Carter"), names(awaitRows(root, 1)));
        ((EditText) root.findViewById(R.id.searchTermEditText)).setText("");
        awaitRows(root, 4);

        tabs.getTabAt(1).select();
        assertEquals(Arrays.asList("Bo Baker"), names(awaitRows(root, 1)));
        tabs.getTabAt(2).select();
        List<String> out = names(awaitRows(root, 3));
        assertTrue(out.contains("Cy Carter") && out.contains("Di Dancer") && !out.contains("Bo Baker"));
    }
}
