/*
 * Tests the group screens against a backend reached through ParseServer. Helpers sign up users,
 * sign one in, and create Group, GroupMember and Message records. The dashboard's groups screens
 * are then opened, and what they list or write back is checked. Contacts serves three fixed names
 * to the new group screen, and the test sets their phones before the screen reads them.
 */
package t2d.wyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import t2d.wyb.activities.DashboardActivity;
import t2d.wyb.fragments.DashboardMainFragment;
import t2d.wyb.fragments.GroupFragment;
import t2d.wyb.fragments.MainGroupsFragment;
import t2d.wyb.fragments.NewGroupFragment;
import t2d.wyb.fragments.SettingsFragment;
import t2d.wyb.models.User;

/**
 * My groups, against the backend stand-in of stubs/parse-server.
 */
public class GroupsTest extends AppTestCase {

    /** A verified user on the backend; answers its id. */
    private static String user(String phone, String name) throws Exception {
        return ParseServer.signUp(phone, name).getString("objectId");
    }

    private static void signIn(String phone, String name) throws Exception {
        // ParseUser.become signs the app in with the session token from signup, so
        // User.getCurrentUser is that user.
        ParseUser.become(ParseServer.signUp(phone, name).getString("sessionToken"));
    }

    /**
     * Creates a group plus one GroupMember per user id, all with the same status, and answers the
     * group id; with no ids the group has no members.
     */
    private static String group(String name, String status, String... userIds) throws Exception {
        String groupId = ParseServer.create("Group", new JSONObject().put("name", name)).getString("objectId");
        for (String userId : userIds) {
            ParseServer.create("GroupMember", new JSONObject().put("group", ParseServer.pointer("Group", groupId))
                    .put("user", ParseServer.pointer("_User", userId)).put("status", status));
        }
        return groupId;
    }

    private static View groupsTab(DashboardActivity activity) {
        tapMenuItem(activity, R.id.groups_button);
        // Page 0 of the groups pager holds the list. The wait for the progress wheel to hide keeps
        // the test from reading a list that is still loading.
        View tab = page((ViewPager) shownIn(activity).getView().findViewById(R.id.groups_view_pager), 0);
        waitFor("the groups", () -> tab.findViewById(R.id.progress_wheel).getVisibility() == View.GONE);
        return tab;
    }

    private static View openGroup(DashboardActivity activity, int position) {
        ListView list = groupsTab(activity).findViewById(R.id.group_list);
        // The row view comes straight from the adapter, so the click works whether or not the row
        // is on screen; the idle lets the group screen replace the list.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle(1000);
        return shownIn(activity).getView();
    }

    @Test
    public void groupsListsTheUsersGroupsAndOpensThem() throws Exception {
        String phone = ParseServer.newPhone();
        signIn(phone, "Ann");
        String ann = User.getCurrentUser().getObjectId();
        DashboardActivity activity = startDashboard();
        // A signed-in user with no groups sees the empty panel.
        assertEquals(View.VISIBLE, groupsTab(activity).findViewById(R.id.empty_panel).getVisibility());
        back(activity);

        String bob = user(ParseServer.newPhone(), "Bob");
        // Ann and Bob are in Friday and Ann alone is in Saturday; Friday gets one message from
        // Bob.
        String friday = group("Friday", "member", ann, bob);
        group("Saturday", "member", ann);
        ParseServer.create("Message", new JSONObject().put("group", ParseServer.pointer("Group", friday))
                .put("user", ParseServer.pointer("_User", bob)).put("message", "See you at 8"));
        ListView list = groupsTab(activity).findViewById(R.id.group_list);
        // Each row joins title, member list and last message with ": ". Saturday has no message,
        // so its row ends in an empty field.
        List<String> rows = rows(list, R.id.title, R.id.members, R.id.last_message);
        assertEquals(2, rows.size());
        assertTrue(rows.containsAll(Arrays.asList("Friday: (2) Ann,Bob: See you at 8", "Saturday: (1) Ann: ")));

        // Rows are matched as a set, so Saturday's position is looked up instead of assumed.
        View group = openGroup(activity, rows.indexOf("Saturday: (1) Ann: "));
        assertTrue(shownIn(activity) instanceof GroupFragment);
        ViewPager pager = group.findViewById(R.id.group_view_pager);
        // The three buttons switch the pager: messages to page 1, settings to page 2, people back
        // to page 0.
        group.findViewById(R.id.messages_button).performClick();
        assertEquals(1, pager.getCurrentItem());
        group.findViewById(R.id.settings_button).performClick();
        assertEquals(2, pager.getCurrentItem());
        group.findViewById(R.id.people_button).performClick();
        assertEquals(0, pager.getCurrentItem());

        activity.findViewById(R.id.backButton).performClick();
        idle(1000);
        // Back removes the group screen from the fragment manager, so no fragment is left under
        // its tag.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("GroupFragment") == null);
        // On the groups list, the menu button opens NewGroupFragment.
        activity.findViewById(R.id.menuButton).performClick();
        idle(1000);
        assertTrue(shownIn(activity) instanceof NewGroupFragment);
    }

    @Test
    public void aRotatedGroupScreenGivesOneDashboardThatStillWorks() throws Exception {
        signIn(ParseServer.newPhone(), "Ann");
        group("Friday", "member", User.getCurrentUser().getObjectId());
        // The controller is kept so the activity can be recreated while the group screen is open.
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        idle(1000);
        openGroup(controller.get(), 0);

        // Recreation must not stack a second dashboard: the content view holds one child and the
        // main screen is shown.
        DashboardActivity activity = controller.recreate().get();
        idle(1000);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.dashboard_content_view)).getChildCount());
        assertTrue(shownIn(activity) instanceof DashboardMainFragment);
        // The recreated activity must still navigate: opening a group and going back lands on the
        // groups list.
        openGroup(activity, 0);
        back(activity);
        assertTrue(shownIn(activity) instanceof MainGroupsFragment);
    }

    @Test
    public void peopleTabListsTheMembersAndPlusOpensNewGroup() throws Exception {
        String phone = ParseServer.newPhone();
        signIn(phone, "Ann");
        String bobPhone = ParseServer.newPhone();
        group("Friday", "member", User.getCurrentUser().getObjectId(), user(bobPhone, "Bob"));
        DashboardActivity activity = startDashboard();

        View group = openGroup(activity, 0);
        ListView people = page((ViewPager) group.findViewById(R.id.group_view_pager), 0).findViewById(R.id.people_list);

        // People rows join name and phone; both members appear with the numbers they signed up
        // with.
        assertTrue(rows(people, R.id.title, R.id.phone).containsAll(Arrays.asList("Ann: " + phone, "Bob: " + bobPhone)));

        // From the group screen, the menu button opens NewGroupFragment, which is found by its
        // tag.
        activity.findViewById(R.id.menuButton).performClick();
        idle(1000);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("NewGroupFragment") instanceof NewGroupFragment);
    }

    @Test
    public void chatSendsAndListsMessages() throws Exception {
        signIn(ParseServer.newPhone(), "Ann");
        String bob = user(ParseServer.newPhone(), "Bob");
        String friday = group("Friday", "member", User.getCurrentUser().getObjectId(), bob);
        DashboardActivity activity = startDashboard();
        // Page 1 of the group pager is the chat.
        View chat = page((ViewPager) openGroup(activity, 0).findViewById(R.id.group_view_pager), 1);
        waitFor("the messages", () -> chat.findViewById(R.id.progress_wheel).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.empty_panel).getVisibility());
        // Bob's message is created on the backend after the chat has loaded empty.
        ParseServer.create("Message", new JSONObject().put("group", ParseServer.pointer("Group", friday))
                .put("user", ParseServer.pointer("_User", bob)).put("message", "Chapter 3 tonight"));

        EditText field = chat.findViewById(R.id.send_edt);
        // A blank message is sent first. The final list holds only Bob's message and "hi", so the
        // whitespace-only text was not sent.
        field.setText("  ");
        chat.findViewById(R.id.send_button).performClick();
        field.setText("hi");
        chat.findViewById(R.id.send_button).performClick();
        ListView list = chat.findViewById(R.id.chat_list);
        // The send, and the refresh that also brings in Bob's message, finish asynchronously.
        waitFor("the message", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The list runs oldest first: Bob's message comes before Ann's.
        assertEquals(Arrays.asList("Bob: Chapter 3 tonight", "Ann: hi"), rows(list, R.id.title, R.id.message));
        // The field is cleared after a send.
        assertEquals("", field.getText().toString());

        activity.findViewById(R.id.backButton).performClick();
        idle(1000);
        View tab = page((ViewPager) shownIn(activity).getView().findViewById(R.id.groups_view_pager), 0);
        ListView groups = tab.findViewById(R.id.group_list);
        waitFor("the groups", () -> groups.getVisibility() == View.VISIBLE);
        // Back on the groups list, the group's last message is now "hi".
        assertEquals("hi", rows(groups, R.id.last_message).get(0));
    }

    @Test
    public void newGroupNeedsAVerifiedUser() {
        // No one is signed in here, so the user is not verified.
        DashboardActivity activity = startDashboard();
        groupsTab(activity);
        activity.findViewById(R.id.menuButton).performClick();

        assertEquals("You have to verify your number in order to create a group", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertTrue(shownIn(activity) instanceof SettingsFragment);
    }

    /** The phone's address book. */
    public static class Contacts extends ContentProvider {

        /**
         * Contact ids and names; ids run from 1 to 3, and each id picks the phone at index id
         * minus 1.
         */
        private static final String[][] PEOPLE = {{"1", "Bob Ray"}, {"2", "Cid Moe"}, {"3", "Bea Lin"}};
        /**
         * Static so the test and the provider instance share it; the test fills it before the
         * provider is queried.
         */
        static String[] phones = new String[3];

        /**
         * The contacts URI gets one row per person, each with HAS_PHONE_NUMBER "1". Any other URI
         * gets a single mobile number row for the contact whose id is args[0], so id "3" gives
         * phones[2].
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                for (String[] person : PEOPLE) {
                    cursor.addRow(new Object[] {person[0], person[1], "1"});
                }
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[] {ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, phones[Integer.parseInt(args[0]) - 1]});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void newGroupAsksForANameAndInvitesTheChosenContacts() throws Exception {
        // Three numbers are made; Bob and Bea get accounts, Cid does not.
        for (int i = 0; i < 3; i++) {
            Contacts.phones[i] = ParseServer.newPhone();
        }
        String bob = user(Contacts.phones[0], "Bob");
        String bea = user(Contacts.phones[2], "Bea");
        // Bob's contact entry gets a "+1 " prefix after signup, yet the asserts below expect him
        // matched to the account made with the bare number.
        Contacts.phones[0] = "+1 " + Contacts.phones[0];
        // Registers Contacts under the contacts authority so the app's contact queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        signIn(ParseServer.newPhone(), "Ann");
        DashboardActivity activity = startDashboard();
        groupsTab(activity);
        activity.findViewById(R.id.menuButton).performClick();
        idle(1000);
        assertTrue(shownIn(activity) instanceof NewGroupFragment);
        View screen = shownIn(activity).getView();
        // Creating without a name asks for one; dialogs are reset before the next tap so the next
        // check reads the new dialog.
        screen.findViewById(R.id.createPartyButton).performClick();
        assertEquals("Please, give your group a name", dialogMessage());
        ((EditText) screen.findViewById(R.id.groupNameEdt)).setText("Road trip " + bob);
        ShadowDialog.reset();
        screen.findViewById(R.id.createPartyButton).performClick();
        assertEquals("You should invite somebody", dialogMessage());

        ListView contacts = screen.findViewById(R.id.contactsListView);
        // Contacts load asynchronously; a non-null first item means the list has been filled.
        waitFor("the contacts", () -> contacts.getAdapter() != null && contacts.getAdapter().getItem(0) != null);
        assertEquals(3, rows(contacts, R.id.title).size());

        ((EditText) screen.findViewById(R.id.contactEditText)).setText("b");
        assertEquals(Arrays.asList("Bob Ray", "Bea Lin"), rows(contacts, R.id.title));
        // Bea's row is tapped three times and Bob's once, yet the count is 2, so repeated taps do
        // not count the same contact twice.
        for (int position : new int[] {0, 1, 1, 1}) {
            contacts.performItemClick(contacts.getAdapter().getView(position, null, contacts), position, 0);
        }
        assertEquals("2 invited", text(screen, R.id.invited_count));

        screen.findViewById(R.id.createPartyButton).performClick();

        JSONObject byName = new JSONObject().put("name", "Road trip " + bob);
        // Group creation is asynchronous, so the backend is polled. The lambda cannot throw
        // checked exceptions, so failures are rethrown unchecked.
        waitFor("the new group", () -> {
            try {
                return ParseServer.find("Group", byName).length() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        String groupId = ParseServer.find("Group", byName).getJSONObject(0).getString("objectId");
        // The creator becomes a member and the two contacts with accounts are invited; Cid has no
        // account and gets no row.
        JSONArray members = ParseServer.find("GroupMember", new JSONObject().put("group", ParseServer.pointer("Group", groupId)));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < members.length(); i++) {
            rows.add(members.getJSONObject(i).getJSONObject("user").getString("objectId") + " " + members.getJSONObject(i).getString("status"));
        }
        assertEquals(3, rows.size());
        assertTrue(rows.containsAll(Arrays.asList(User.getCurrentUser().getObjectId() + " member", bob + " invite", bea + " invite")));
    }

    @Test
    public void invitesTabCountsPendingInvites() throws Exception {
        signIn(ParseServer.newPhone(), "Ann");
        String ann = User.getCurrentUser().getObjectId();
        // Two invites and one membership; the toast counts only the invites.
        group("Friday", "invite", ann);
        group("Saturday", "invite", ann);
        group("Sunday", "member", ann);
        DashboardActivity activity = startDashboard();
        tapMenuItem(activity, R.id.groups_button);

        waitFor("the invites", () -> "Fetched: 2 invites...".equals(ShadowToast.getTextOfLatestToast()));
    }
}
