/*
 * Drives the dashboard and its menu screens under Robolectric, using setUpUser, startDashboard,
 * tapMenuItem, shownIn, idle, back and waitFor from AppTestCase for setup and navigation. Levels
 * are seeded through DataManager.addDrink or by writing the shared preference pair directly.
 * Drinks are written to Realm with storeDrink, so each test checks what a screen shows for known
 * data. After a tap, tests idle or wait before asserting on the screen it leads to.
 */
package t2d.wyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import t2d.wyb.activities.DashboardActivity;
import t2d.wyb.data.DataManager;
import t2d.wyb.fragments.AchievementsFragment;
import t2d.wyb.fragments.AddDrinkFragment;
import t2d.wyb.fragments.DashboardMainFragment;
import t2d.wyb.fragments.DrinksFragment;
import t2d.wyb.fragments.MainGroupsFragment;
import t2d.wyb.fragments.RecipesFragment;
import t2d.wyb.fragments.SafeRideFragment;
import t2d.wyb.fragments.SettingsFragment;
import t2d.wyb.fragments.TermsFragment;
import t2d.wyb.fragments.TimelineFragment;
import t2d.wyb.models.User;
import t2d.wyb.models.persistent.BacRecord;
import t2d.wyb.models.persistent.DrinkConsumed;
import t2d.wyb.ui.GenderSwitchView;
import t2d.wyb.utils.SharedPreferenceRepository;

public class DrinkTrackingTest extends AppTestCase {

    private static final long HOUR = 60 * 60 * 1000;

    @Test
    public void dashboardShowsTheLevelAndOpensEveryMenuItem() {
        setUpUser(80, true);
        DashboardActivity activity = startDashboard();
        // A user with no drinks reads "0.000", with the blue zone picture shown.
        assertEquals("0.000", text(activity.findViewById(R.id.root_view), R.id.bac_text_view));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blue_zone_pic).getVisibility());

        View more = activity.findViewById(R.id.moreContainer);
        // The menu button toggles the more container: the first tap opens it to a positive height,
        // and the second closes it to zero.
        activity.findViewById(R.id.menuButton).performClick();
        assertTrue(more.getLayoutParams().height > 0);
        activity.findViewById(R.id.menuButton).performClick();
        assertEquals(0, more.getLayoutParams().height);

        // A 32oz beer counts 1.6 against the 12oz beer's 0.6, so 0.0243 × 1.6 / 0.6 ≈ 0.0648,
        // which shows to three places as "0.065".
        DataManager.addDrink(activity, new AddDrinkFragment.Drink("32oz Beer", 1.6, 0, 0, 0), new Date());
        // A fresh dashboard is started so that it reads the stored level.
        activity = startDashboard();
        assertEquals("0.065", text(activity.findViewById(R.id.root_view), R.id.bac_text_view));
        // At this level the blue picture is hidden, the green one is shown and the goal pointer
        // has moved right of its start.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.blue_zone_pic).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.green_zone_pic).getVisibility());
        assertTrue(activity.findViewById(R.id.bac_goal_pointer).getTranslationX() > 0);
        ViewGroup cards = activity.findViewById(R.id.message_container);
        // Four message cards appear. Three have fixed titles, and the fourth is a countdown found
        // by its "03:49:" prefix, since its seconds vary with how long the test took.
        assertEquals(4, cards.getChildCount());
        List<String> messages = new ArrayList<>();
        TextView countdown = null;
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView message = cards.getChildAt(i).findViewById(R.id.message);
            messages.add(message.getText().toString());
            if (message.getText().toString().matches("03:49:[0-9]{2}")) {
                countdown = message;
            }
        }
        assertTrue(messages.containsAll(Arrays.asList("HAVE SNACK", "DRINK WATER", "SAFE RIDE")));
        assertNotNull(countdown);
        // The card's position is looked up by title because the card order is not asserted.
        cards.getChildAt(messages.indexOf("SAFE RIDE")).performClick();
        idle(1000);
        assertEquals(SafeRideFragment.class, shownIn(activity).getClass());
        String left = countdown.getText().toString();
        // While the safe ride screen covers the dashboard, the countdown text stays the same over
        // five seconds of idling.
        idle(5000);
        assertEquals(left, countdown.getText().toString());
        back(activity);

        // Each menu item and the screen it must open share an index in these two arrays.
        int[] items = {R.id.safe_ride_button, R.id.groups_button, R.id.add_drink_button, R.id.drinks_button,
                R.id.timeline_button, R.id.achievements_button, R.id.settings_button, R.id.recipes_button, R.id.disclaimer_button};
        Class<?>[] screens = {SafeRideFragment.class, MainGroupsFragment.class, AddDrinkFragment.class, DrinksFragment.class,
                TimelineFragment.class, AchievementsFragment.class, SettingsFragment.class, RecipesFragment.class, TermsFragment.class};
        for (int i = 0; i < items.length; i++) {
            tapMenuItem(activity, items[i]);
            assertEquals(screens[i], shownIn(activity).getClass());
            View loading = shownIn(activity).getView().findViewById(R.id.loading_panel);
            // Screens without a loading panel pass at once; the rest pass once the panel is gone.
            waitFor("the screen to load", () -> loading == null || loading.getVisibility() == View.GONE);
            // The back button must return to DashboardMainFragment before the next item is tapped.
            activity.findViewById(R.id.backButton).performClick();
            idle(1000);
            assertEquals(DashboardMainFragment.class, shownIn(activity).getClass());
        }
    }

    /**
     * Taps the image of the drink at an adapter position. The list is scrolled there and idled
     * first, because findViewHolderForAdapterPosition only returns a holder for a row that has
     * been laid out.
     */
    private static void chooseDrink(View screen, int position) {
        RecyclerView drinks = screen.findViewById(R.id.drinkRecyclerView);
        drinks.scrollToPosition(position);
        idle(100);
        drinks.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.drink_image).performClick();
    }

    @Test
    public void addDrinkStoresTheChosenDrinkAtTheChosenTime() {
        setUpUser(80, true);
        DashboardActivity activity = startDashboard();
        tapMenuItem(activity, R.id.add_drink_button);
        View screen = shownIn(activity).getView();
        // Tapping add before choosing a drink leaves AddDrinkFragment shown.
        screen.findViewById(R.id.addDrinkButton).performClick();
        assertEquals(AddDrinkFragment.class, shownIn(activity).getClass());

        // Position 1 is the 12oz beer, as the stored name shows; one drink writes one BacRecord
        // and sets the level to 0.0243.
        chooseDrink(screen, 1);
        screen.findViewById(R.id.addDrinkButton).performClick();
        idle(1000);
        assertEquals(DashboardMainFragment.class, shownIn(activity).getClass());
        assertEquals(0.0243, SharedPreferenceRepository.readDouble(activity, SharedPreferenceRepository.BAC_LEVEL), 0.0001);
        assertEquals(1, Realm.getInstance(activity).where(BacRecord.class).findAll().size());
        assertEquals("12oz Beer", Realm.getInstance(activity).where(DrinkConsumed.class).findAll().get(0).getName());

        tapMenuItem(activity, R.id.add_drink_button);
        screen = shownIn(activity).getView();
        // Two taps move the consumption time back half an hour, as the stored time checked below
        // shows.
        screen.findViewById(R.id.timeRemoveButton).performClick();
        screen.findViewById(R.id.timeRemoveButton).performClick();
        // The shown time is read before the drink is added, so it can be compared with the stored
        // time in "h:mm a" form.
        String shownTime = text(screen, R.id.timeTextView);
        chooseDrink(screen, 4);
        screen.findViewById(R.id.addDrinkButton).performClick();
        // The drink at position 4 brings the total to about 0.0833.
        assertEquals(0.0833, SharedPreferenceRepository.readDouble(activity, SharedPreferenceRepository.BAC_LEVEL), 0.001);

        Date consumedAt = Realm.getInstance(activity).where(DrinkConsumed.class).findAll().get(1).getConsumedAt();
        // Five seconds of slack covers the time the test took between choosing the time and this
        // check.
        assertEquals(new Date().getTime() - HOUR / 2, consumedAt.getTime(), 5000);
        assertEquals(new SimpleDateFormat("h:mm a", Locale.US).format(consumedAt), shownTime);
    }

    /**
     * Writes one DrinkConsumed in its own transaction. copyToRealmOrUpdate replaces any row with
     * the same id instead of adding another.
     */
    private static void storeDrink(Realm realm, long id, Date consumedAt) {
        DrinkConsumed drink = new DrinkConsumed();
        drink.setId(id);
        drink.setName("Single Shot");
        drink.setImgResSelected(R.drawable.dac_1x_shot_glass);
        drink.setConsumedAt(consumedAt);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(drink);
        realm.commitTransaction();
    }

    @Test
    public void myDrinksListsTheDrinksUnderTheirDay() {
        setUpUser(80, true);
        DashboardActivity activity = startDashboard();
        tapMenuItem(activity, R.id.drinks_button);
        // With no drinks stored, the empty text is shown.
        assertEquals(View.VISIBLE, shownIn(activity).getView().findViewById(R.id.noDrinksText).getVisibility());
        back(activity);

        Realm realm = Realm.getInstance(activity);
        long now = new Date().getTime();
        // The first drink is 30 hours old, so it falls on an earlier day than the other two, which
        // are a minute apart.
        storeDrink(realm, 1, new Date(now - 30 * HOUR));
        storeDrink(realm, 2, new Date(now - 2 * 60 * 1000));
        storeDrink(realm, 3, new Date(now - 60 * 1000));
        tapMenuItem(activity, R.id.drinks_button);

        ListView list = shownIn(activity).getView().findViewById(R.id.drinksListView);
        ListAdapter adapter = list.getAdapter();
        int dates = 0;
        int drinks = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Drink rows are told apart from date header rows by having a drinkIcon view; headers
            // have none.
            if (adapter.getView(i, null, list).findViewById(R.id.drinkIcon) != null) {
                drinks++;
            } else {
                dates++;
            }
        }
        // Two days give two headers over the three drinks.
        assertEquals(2, dates);
        assertEquals(3, drinks);
        assertEquals(View.GONE, shownIn(activity).getView().findViewById(R.id.noDrinksText).getVisibility());
    }

    @Test
    public void timelineDrawsTheLastWeeksLevels() {
        setUpUser(80, true);
        DashboardActivity activity = startDashboard();
        tapMenuItem(activity, R.id.timeline_button);
        GraphView graph = shownIn(activity).getView().findViewById(R.id.graphView);
        // With no stored records the graph has no series.
        assertTrue(graph.getSeries().isEmpty());
        back(activity);

        DataManager.addDrink(activity, new AddDrinkFragment.Drink("12oz Beer", 0.6, 0, 0, 0), new Date());
        tapMenuItem(activity, R.id.timeline_button);
        graph = shownIn(activity).getView().findViewById(R.id.graphView);

        // After one drink the graph has one series, and its highest point is above zero.
        assertEquals(1, graph.getSeries().size());
        assertNotEquals(0, graph.getSeries().get(0).getHighestValueY(), 0);
    }

    @Test
    public void settingsShowResetAndSaveTheUser() {
        User user = setUpUser(80, true);
        // Fills the fields that the settings screen shows.
        user.setDisplayName("Sam");
        user.put("phone", "5551234567");
        user.setPassedGoalMessage("Well done");
        DashboardActivity activity = startDashboard();
        tapMenuItem(activity, R.id.settings_button);
        // Opening settings and leaving them untouched must not change the stored weight of 80.
        activity.findViewById(R.id.backButton).performClick();
        idle(1000);
        assertEquals(80, user.getWeight());
        // A fresh level of 0.1 gives the reset button something to clear.
        SharedPreferenceRepository.writeDouble(activity, SharedPreferenceRepository.BAC_LEVEL, 0.1);
        SharedPreferenceRepository.writeLong(activity, SharedPreferenceRepository.BAC_UDPATED_AT, new Date().getTime());
        tapMenuItem(activity, R.id.settings_button);
        View screen = shownIn(activity).getView();

        // The weight field does not show the stored number itself: 80 stored is shown as 176.
        assertEquals("176", text(screen, R.id.weightEdt));
        assertEquals("Sam", text(screen, R.id.group_name));
        assertEquals("5551234567", text(screen, R.id.accountNumber));
        assertEquals("Well done", text(screen, R.id.bacMessage));

        screen.findViewById(R.id.resetBacButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog clears the level, so the adjusted level reads 0.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(0, DataManager.getAdjustedBac(activity), 0);

        ((TextView) screen.findViewById(R.id.group_name)).setText("Alex");
        ((TextView) screen.findViewById(R.id.weightEdt)).setText("200");
        ((TextView) screen.findViewById(R.id.bacMessage)).setText("Home safe");
        // Leaving with back saves the edited fields; 200 in the weight field is stored as 91.
        activity.findViewById(R.id.backButton).performClick();
        idle(1000);

        assertEquals(DashboardMainFragment.class, shownIn(activity).getClass());
        assertEquals("Alex", user.getDisplayName());
        assertEquals(91, user.getWeight());
        assertEquals("Home safe", user.getPassedGoalMessage());
    }

    @Test
    public void genderSwitchShowsFemaleChosenBeforeItsFirstLayout() {
        DashboardActivity activity = startDashboard();
        GenderSwitchView gender = new GenderSwitchView(activity);
        // The gender is set before the view is attached or laid out; the asserts check that it
        // still shows once layout happens.
        gender.setGender(false);
        ((ViewGroup) activity.findViewById(R.id.root_view)).addView(gender, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        idle(1000);

        View indicator = gender.findViewById(R.id.selected_layout);
        assertTrue(indicator.getWidth() > 0);
        // After layout the indicator's x equals its own width within a pixel, the place expected
        // for the choice made with false.
        assertEquals(indicator.getWidth(), indicator.getX(), 1);
    }

    @Test
    public void achievementsShowFourTabs() {
        setUpUser(80, true);
        DashboardActivity activity = startDashboard();
        tapMenuItem(activity, R.id.achievements_button);

        ViewPager pager = shownIn(activity).getView().findViewById(R.id.achievements_view_pager);
        // The achievements pager holds four pages.
        assertEquals(4, pager.getAdapter().getCount());
    }
}
