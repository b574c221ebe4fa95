/*
 * Checks DataManager's blood alcohol arithmetic directly. The level is kept in shared preferences
 * as a value plus the time it was last written. addDrink raises that value, and getAdjustedBac
 * reads it back lowered by the time since it was written. storeBac seeds the pair so each case
 * starts from a known level and age.
 */
package t2d.wyb;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import t2d.wyb.data.DataManager;
import t2d.wyb.fragments.AddDrinkFragment;
import t2d.wyb.utils.SharedPreferenceRepository;

public class DataManagerTest extends AppTestCase {

    private static final long HOUR = 60 * 60 * 1000;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * On a user set up as 80 with the flag true, this drink adds 0.0243.
     */
    private final AddDrinkFragment.Drink beer = new AddDrinkFragment.Drink("12oz Beer", 0.6, 0, 0, 0);

    /**
     * Writes both keys so getAdjustedBac sees the level as written millisAgo before now; 0 makes
     * it fresh.
     */
    private void storeBac(double level, long millisAgo) {
        SharedPreferenceRepository.writeDouble(context, SharedPreferenceRepository.BAC_LEVEL, level);
        SharedPreferenceRepository.writeLong(context, SharedPreferenceRepository.BAC_UDPATED_AT, new Date().getTime() - millisAgo);
    }

    @Test
    public void aDrinkRaisesTheLevelByBodyWaterOfTheGender() {
        setUpUser(80, true);
        DataManager.addDrink(context, beer, new Date());
        assertEquals(0.0243, DataManager.getAdjustedBac(context), 0.0001);

        // Clears the first drink so the second user's result is measured from zero.
        storeBac(0, 0);
        setUpUser(80, false);
        DataManager.addDrink(context, beer, new Date());
        // With the flag false, the same drink gives the flag-true result scaled by 0.58 / 0.49,
        // about 0.0288.
        assertEquals(0.0243 * 0.58 / 0.49, DataManager.getAdjustedBac(context), 0.0001);
    }

    @Test
    public void theLevelDecaysByAHourlyRateAndNeverBelowZero() {
        assertEquals(0, DataManager.getAdjustedBac(context), 0);

        storeBac(0.08, 2 * HOUR);
        // 0.08 written two hours ago reads 0.05, so the level falls 0.015 per hour.
        assertEquals(0.05, DataManager.getAdjustedBac(context), 0.0001);

        storeBac(0.01, 2 * HOUR);
        // 0.01 minus 0.03 would be negative; it reads 0 instead.
        assertEquals(0, DataManager.getAdjustedBac(context), 0);
    }

    @Test
    public void aDrinkThatHasWornOffAddsNothing() {
        setUpUser(80, true);
        storeBac(0.05, 0);

        // Ten hours at 0.015 per hour is 0.15, more than the 0.0243 the beer adds, so the stored
        // 0.05 stays as it is.
        DataManager.addDrink(context, beer, new Date(new Date().getTime() - 10 * HOUR));

        assertEquals(0.05, DataManager.getAdjustedBac(context), 0.0001);
    }
}
