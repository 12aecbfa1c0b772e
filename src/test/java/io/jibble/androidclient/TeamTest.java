/*
 * Robolectric tests of the team screens against the backend reached through TestBackend. Members
 * are added straight through OnboardNewMemberService or through the new-member screen. The list is
 * read by forcing a tall layout on the RecyclerView and collecting each row's name text. The
 * details and role screens are built by hand from the intents the app started. Each result is
 * checked twice: in backend Person rows read with the master key, and in the list after it
 * reloads.
 */
package io.jibble.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dravarex.DravaRexFragment;
import io.jibble.androidclient.cases.createnewmember.NewMemberDetailsActivity;
import io.jibble.core.jibbleframework.service.OnboardNewMemberService;
import timesheet.TimesheetFragment;

/** The team list, adding, editing, role and removal of members, from the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest extends AppScreens {

    /**
     * createNewMember's first result is a map holding teamMemberId; that id is what stored() and
     * the backend assertions use later.
     */
    String addMember(String first, String last, String email) throws Exception {
        List<?> created = new OnboardNewMemberService().createNewMember(owner.getCompany().getObjectId(), first, last, email, "");
        return (String) ((java.util.Map<?, ?>) created.get(0)).get("teamMemberId");
    }

    /** Settings tab, then the "Team members" preference. */
    DravaRexFragment openTeamMembers() {
        openSettings().findPreference("teamMembers").performClick();
        // A non-empty list shows that the fragment has loaded its members, not just been created.
        TestBackend.await("team members", () -> screen() instanceof DravaRexFragment && !rows().isEmpty());
        return (DravaRexFragment) screen();
    }

    RecyclerView list() {
        RecyclerView list = screen().requireView().findViewById(R.id.teamRecyclerView);
        // A RecyclerView only has children for the rows it has laid out; a forced 1080 by 20000 px
        // layout leaves room for every row these tests create.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The names the list's rows show. */
    List<String> rows() {
        List<String> names = new ArrayList<>();
        // Returns an empty list while another screen shows or the view does not exist yet, so
        // await conditions can poll this early without failing.
        if (!(screen() instanceof DravaRexFragment) || screen().getView() == null) {
            return names;
        }
        RecyclerView list = list();
        // A hidden list counts as empty.
        if (list.getVisibility() != View.VISIBLE) {
            return names;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_person_name);
            // Children without a tv_person_name view are skipped.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    View row(String name) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_person_name);
            // contentEquals compares the shown CharSequence directly, without converting it first.
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        // The message lists the rows present, so a failed lookup shows what the list did contain.
        throw new AssertionError("no row " + name + " in " + rows());
    }

    /** The FAB opens the new-member screen, which is started as the app starts it. */
    NewMemberDetailsActivity openNewMemberScreen() {
        assertEquals(View.VISIBLE, screen().requireView().findViewById(R.id.fabAddTm).getVisibility());
        screen().requireView().findViewById(R.id.fabAddTm).performClick();
        // The fragment starts the screen through the tab bar activity, so the intent is taken from
        // that activity's queue; taking it also removes it from the queue.
        Intent next = shadowOf(tabBar).getNextStartedActivity();
        assertEquals(NewMemberDetailsActivity.class.getName(), next.getComponent().getClassName());
        return startAndWait(NewMemberDetailsActivity.class, next);
    }

    static <T extends Activity> T startAndWait(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume before the wait.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestBackend.await("power-ups of " + type.getSimpleName(), () -> true);
        return activity;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String latestDialogText() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        // Gives an empty string when there is no dialog or it has no standard message view, so the
        // callers' equals and contains checks never see null.
        return message == null ? "" : message.getText().toString();
    }

    JSONArray personsWithEmail(String email) throws Exception {
        // Restricted to the owner's company, so persons from other tests' companies are not
        // counted.
        return TestBackend.find("Person", new JSONObject().put("email", email)
                .put("company", TestBackend.pointer("Company", owner.getCompany().getObjectId())));
    }

    @Test
    public void theTeamTabListsTheMembersSearchFiltersThemAndATapOpensTheWeeklyTimesheet() throws Exception {
        openTabBar();
        // Thirteen members named Member01 to Member13 plus Zed Quill and the owner make the 15
        // rows awaited below.
        for (int i = 1; i <= 13; i++) {
            addMember(String.format("Member%02d", i), "Baker", "");
        }
        addMember("Zed", "Quill", "");
        tabBar.findViewById(R.id.shell_tab_timesheets).performClick();
        TestBackend.await("team list", () -> rows().size() == 15);
        assertTrue(rows().containsAll(Arrays.asList("Ann Owner", "Member01 Baker", "Zed Quill")));
        assertEquals(View.VISIBLE, screen().requireView().findViewById(R.id.ll_team_tf).getVisibility());
        // The initials come from the first and last names: Zed Quill gives ZQ.
        assertEquals("ZQ", ((TextView) row("Zed Quill").findViewById(R.id.tv_initials)).getText().toString());

        ((EditText) screen().requireView().findViewById(R.id.editText)).setText("quill");
        TestBackend.await("search", () -> rows().size() == 1);
        assertEquals(Arrays.asList("Zed Quill"), rows());

        row("Zed Quill").performClick();
        TestBackend.await("weekly timesheet", () -> screen() instanceof TimesheetFragment);
    }

    @Test
    public void saveOnTheNewMemberScreenCreatesTheMemberAndTheSameEmailAgainGivesTheExistsMessage() throws Exception {
        openTabBar();
        openTeamMembers();
        String email = TestBackend.uniqueEmail();

        NewMemberDetailsActivity screen = openNewMemberScreen();
        type(screen, R.id.et_first_name, "Cara");
        type(screen, R.id.et_last_name, "Cook");
        type(screen, R.id.et_email_address, email);
        screen.findViewById(R.id.btn_create_member).performClick();
        // Finishing the screen is the signal that the save has completed.
        TestBackend.await("member created", screen::isFinishing);
        JSONObject stored = personsWithEmail(email).getJSONObject(0);
        assertEquals("Cara", stored.getString("firstName"));
        assertEquals("Cook", stored.getString("lastName"));
        TestBackend.await("list reloaded", () -> rows().contains("Cara Cook"));

        NewMemberDetailsActivity again = openNewMemberScreen();
        type(again, R.id.et_first_name, "Cara");
        type(again, R.id.et_last_name, "Cook");
        type(again, R.id.et_email_address, email);
        again.findViewById(R.id.btn_create_member).performClick();
        // Saving the same email a second time must show the exists message and leave one stored
        // person.
        TestBackend.await("exists message", () -> latestDialogText().equals(again.getString(R.string.msg_member_already_part_of_the_team)));
        assertEquals(1, personsWithEmail(email).length());
    }

    @Test
    public void emptyNamesShowTheValidationMessageAndCreateNothing() throws Exception {
        openTabBar();
        openTeamMembers();
        String email = TestBackend.uniqueEmail();
        NewMemberDetailsActivity screen = openNewMemberScreen();
        // Only the email is filled in, so the first-name check must fail before anything is
        // created.
        type(screen, R.id.et_email_address, email);
        screen.findViewById(R.id.btn_create_member).performClick();
        TestBackend.await("validation", () -> true);
        assertEquals("Please fill the 'First Name' field.", latestDialogText());
        assertEquals(0, personsWithEmail(email).length());
    }

    /** A tap on a row of Team members opens the member's details. */
    NewMemberDetailsActivity openMember(String name) {
        row(name).performClick();
        Intent next = shadowOf(tabBar).getNextStartedActivity();
        assertEquals(NewMemberDetailsActivity.class.getName(), next.getComponent().getClassName());
        return startAndWait(NewMemberDetailsActivity.class, next);
    }

    static void pickFromList(String what, int position) {
        // Waits for a showing dialog, then clicks the item at position in its list; the cast
        // requires an androidx AlertDialog.
        TestBackend.await(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.widget.ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, position, position);
        TestBackend.await(what + " picked", () -> true);
    }

    JSONObject stored(String personId) throws Exception {
        // Reads the Person row with the master key, whoever is signed in.
        return TestBackend.master("GET", "/classes/Person/" + personId, null);
    }

    @Test
    public void aBaselinePhotoFromTheCameraIsUploadedAndSavedOnTheNewMemberAndDeleteClearsIt() throws Exception {
        openTabBar("facerecognition");
        // With camera permission granted, the photo option leads to the camera screen instead of a
        // permission request.
        shadowOf(tabBar.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        openTeamMembers();
        NewMemberDetailsActivity screen = openNewMemberScreen();
        ((android.widget.CompoundButton) screen.findViewById(R.id.sw_allow_login)).setChecked(false);
        TestBackend.await("baseline photo offered", () -> screen.findViewById(R.id.civ_baseline).getVisibility() == View.VISIBLE);
        type(screen, R.id.et_first_name, "Fay");
        type(screen, R.id.et_last_name, "Face");

        screen.findViewById(R.id.civ_baseline).performClick();
        pickFromList("photo options", 0);
        TestBackend.await("camera screen", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("io.jibble.androidclient.cases.baselinecameraphoto.BaselineCameraPhotoActivity", camera.intent.getComponent().getClassName());
        // A real 16 by 16 JPEG is written where the result extras point, standing in for what the
        // camera screen would have saved.
        java.io.File photo = new java.io.File(screen.getDir("baseline_photo", 0), "face.jpeg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The camera activity is never run; its result is delivered directly with the saved-image
        // extras.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent()
                .putExtra("is_image_saved", true).putExtra("image_local_path", "baseline_photo/face.jpeg").putExtra("file_name", "face.jpeg"));

        screen.findViewById(R.id.btn_create_member).performClick();
        TestBackend.await("member created with photo", screen::isFinishing);
        JSONArray found = TestBackend.find("Person", new JSONObject().put("firstName", "Fay")
                .put("company", TestBackend.pointer("Company", owner.getCompany().getObjectId())));
        String memberId = found.getJSONObject(0).getString("objectId");
        String url = stored(memberId).getJSONObject("providerData").getJSONObject("faceRecognition").getString("referenceImageUrl");
        // The stored URL must point to an upload, and fetching it must report a body with a
        // positive length.
        assertTrue(url, url.contains("/upload/"));
        assertTrue(((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getContentLength() > 0);

        TestBackend.await("list reloaded", () -> rows().contains("Fay Face"));
        NewMemberDetailsActivity edit = openMember("Fay Face");
        edit.findViewById(R.id.civ_baseline).performClick();
        pickFromList("photo options", 2);
        TestBackend.await("photo deleted", () -> {
            try {
                JSONObject data = stored(memberId).optJSONObject("providerData");
                // A missing providerData, a missing faceRecognition object or an empty URL all
                // count as the photo being removed.
                return data == null || data.optJSONObject("faceRecognition") == null
                        || data.getJSONObject("faceRecognition").optString("referenceImageUrl", "").isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void editingAMemberStoresTheChangedNameAndPhone() throws Exception {
        openTabBar();
        String memberId = addMember("Gus", "Green", "");
        openTeamMembers();
        NewMemberDetailsActivity edit = openMember("Gus Green");
        assertEquals("Gus", ((EditText) edit.findViewById(R.id.et_first_name)).getText().toString());
        // An existing member opens editable, with the save button shown.
        assertTrue(edit.findViewById(R.id.et_first_name).isEnabled());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_create_member).getVisibility());
        type(edit, R.id.et_first_name, "Gustav");
        type(edit, R.id.et_phone, "+49301112233");
        edit.findViewById(R.id.btn_create_member).performClick();
        TestBackend.await("member updated", edit::isFinishing);
        assertEquals("Gustav", stored(memberId).getString("firstName"));
        assertEquals("+49301112233", stored(memberId).getString("mobilePhone"));
        TestBackend.await("list shows the new name", () -> rows().contains("Gustav Green"));
    }

    @Test
    public void theRoleScreenMakesAMemberAManagerWithTwoPermissions() throws Exception {
        // The collaborators power-up is enabled so the role screen can be opened from the member's
        // details.
        openTabBar("collaborators");
        String memberId = addMember("Hal", "Hart", "");
        openTeamMembers();
        NewMemberDetailsActivity details = openMember("Hal Hart");
        assertTrue(details.findViewById(R.id.constraint_layout_role_permissions).isEnabled());
        details.findViewById(R.id.constraint_layout_role_permissions).performClick();
        // The role screen is started from the details activity itself, so its intent is taken from
        // that activity's queue.
        Intent next = shadowOf(details).getNextStartedActivity();
        Activity role = startAndWait(io.jibble.androidclient.cases.teammemberrole.TeamMemberRoleActivity.class, next);
        role.findViewById(R.id.managerRadioBtn).performClick();
        role.findViewById(R.id.manageUsersSwitch).performClick();
        role.findViewById(R.id.editTimesheetsSwitch).performClick();
        role.findViewById(R.id.saveButton).performClick();
        TestBackend.await("role saved", () -> {
            try {
                return "team_manager".equals(stored(memberId).getString("role"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The expected permissionFlags value is the bitwise OR of the four PermissionFlag values.
        int flags = io.jibble.core.jibbleframework.presenters.PermissionFlag.UPDATE_MEMBER.getValue()
                | io.jibble.core.jibbleframework.presenters.PermissionFlag.CREATE_TIME_ENTRY.getValue()
                | io.jibble.core.jibbleframework.presenters.PermissionFlag.UPDATE_TIME_ENTRY.getValue()
                | io.jibble.core.jibbleframework.presenters.PermissionFlag.DELETE_TIME_ENTRY.getValue();
        assertEquals(flags, stored(memberId).getInt("permissionFlags"));
        assertEquals("Manager", ((TextView) details.findViewById(R.id.tv_role)).getText().toString());
        // After the save, the row's last_in_out text shows the role label instead.
        TestBackend.await("list shows the role", () -> "Manager".contentEquals(((TextView) row("Hal Hart").findViewById(R.id.last_in_out)).getText()));
    }

    @Test
    public void swipingAMemberLeftAndConfirmingArchivesItAndDropsItFromTheList() throws Exception {
        openTabBar();
        String memberId = addMember("Ida", "Ives", "");
        DravaRexFragment members = openTeamMembers();
        RecyclerView list = list();
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row("Ida Ives"));
        // Calls the fragment's swipe handler directly with LEFT and the row's adapter position,
        // rather than simulating a gesture.
        members.onSwiped(holder, androidx.recyclerview.widget.ItemTouchHelper.LEFT, holder.getAdapterPosition());
        answer("remove confirmation", android.content.DialogInterface.BUTTON_POSITIVE);
        // The non-empty check keeps the wait from passing while the list is reloading and shows no
        // rows.
        TestBackend.await("row removed", () -> !rows().isEmpty() && !rows().contains("Ida Ives"));
        // Removal archives the member, so the Person row must still exist and carry archivedAt.
        assertTrue(stored(memberId).has("archivedAt"));
    }
}
