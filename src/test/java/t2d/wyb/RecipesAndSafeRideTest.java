/*
 * Robolectric tests that seed rows on the local Parse backend through ParseServer, start the
 * dashboard, tap a menu item and check what the screen it opens lists. Each test marks its rows
 * with a fresh random phone number, so rows added by other runs are told apart from its own. The
 * loaded helper waits for the loading panel to disappear and idles before any list is read, and
 * every list assertion comes after it.
 */
package t2d.wyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import t2d.wyb.activities.DashboardActivity;

/**
 * Against the backend stand-in of stubs/parse-server, holding rows this run adds.
 */
public class RecipesAndSafeRideTest extends AppTestCase {

    private static ListView shownList(View screen, int id) {
        return ((ListView) screen.findViewById(id));
    }

    private static View loaded(DashboardActivity activity) {
        View screen = shownIn(activity).getView();
        // Waiting on the loading panel alone is not enough; the extra idle lets the lists receive
        // their rows before they are read.
        waitFor("the screen to load", () -> screen.findViewById(R.id.loading_panel).getVisibility() == View.GONE);
        idle(1000);
        return screen;
    }

    private static List<String> rows(ListView list) {
        // Each row is read from its title and details views; the checks below expect text such as
        // "Mojito 5551000234: rum, mint".
        return rows(list, R.id.title, R.id.details);
    }

    @Test
    public void recipesListCocktailsAndMocktailsOnTheirTabs() throws Exception {
        String run = ParseServer.newPhone();
        // Mojito gets two ingredients and Negroni none, so Negroni's expected row ends in ": "
        // with nothing after it.
        ParseServer.create("Recipe", new JSONObject().put("name", "Mojito " + run).put("type", "cocktail")
                .put("ingredients", new JSONArray().put("rum").put("mint")));
        ParseServer.create("Recipe", new JSONObject().put("name", "Negroni " + run).put("type", "cocktail"));
        ParseServer.create("Recipe", new JSONObject().put("name", "Virgin Mary " + run).put("type", "mocktail"));
        DashboardActivity activity = startDashboard();
        tapMenuItem(activity, R.id.recipes_button);
        View screen = loaded(activity);
        ViewPager pager = screen.findViewById(R.id.viewPager);

        // containsAll rather than equality, since recipes from other runs may be listed too; page
        // 0 must hold this run's cocktails.
        List<String> cocktails = rows(shownList(page(pager, 0), R.id.recipe_list));
        assertTrue(cocktails.containsAll(Arrays.asList("Mojito " + run + ": rum, mint", "Negroni " + run + ": ")));
        // The mocktail must stay off the cocktail tab.
        assertFalse(cocktails.contains("Virgin Mary " + run + ": "));

        // The right button is expected to move the pager from page 0 to page 1, where the mocktail
        // is listed.
        screen.findViewById(R.id.right_button).performClick();
        idle(1000);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(rows(shownList(page(pager, 1), R.id.recipe_list)).contains("Virgin Mary " + run + ": "));

        // Going back to page 0 and pressing right again must land on page 1 once more, so the
        // button works on repeat use and not only on the first press.
        pager.setCurrentItem(0);
        idle(1000);
        screen.findViewById(R.id.right_button).performClick();
        idle(1000);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void safeRideListsCabsToCall() throws Exception {
        String number = ParseServer.newPhone();
        // City Cabs reuses a fixed number on every run, so the test only checks that such a row is
        // listed.
        ParseServer.create("Cabs", new JSONObject().put("companyName", "City Cabs").put("companyNumber", "5550001111").put("county", "Kings"));
        ParseServer.create("Cabs", new JSONObject().put("companyName", "Night Taxi").put("companyNumber", number).put("county", "Queens"));
        DashboardActivity activity = startDashboard();
        tapMenuItem(activity, R.id.safe_ride_button);
        View screen = loaded(activity);
        ListView cabs = shownList(screen, R.id.cabs_list);

        List<String> rows = rows(cabs);
        assertTrue(rows.contains("City Cabs: Kings"));
        // The Night Taxi row is found by lastIndexOf; the phone check then confirms it is the row
        // added in this run, since only that row carries this run's number.
        int position = rows.lastIndexOf("Night Taxi: Queens");
        assertEquals(number, text(cabs.getAdapter().getView(position, null, cabs), R.id.phone));
        // Clicking the row must start a dial intent whose data is "tel:" followed by the cab's
        // number.
        cabs.performItemClick(cabs.getAdapter().getView(position, null, cabs), position, 0);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());

        // Only the action of the started intent is checked, not its target.
        screen.findViewById(R.id.uber_button).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
