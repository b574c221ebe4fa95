/*
 * Tests the first screens of MainActivity: terms, phone verification and setup. Preference flags
 * are written beforehand to skip the terms or the verification. Helpers build the activity, read
 * the fragment in content_view, and clear earlier dialogs before tapping, so a dialog check sees
 * only the dialog that tap raised. Verification and setup go to a backend through ParseServer,
 * which also answers the code sent to a phone.
 */
package t2d.wyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import t2d.wyb.activities.DashboardActivity;
import t2d.wyb.activities.MainActivity;
import t2d.wyb.fragments.BeforeStartFragment;
import t2d.wyb.fragments.VerifyAccountFragment;
import t2d.wyb.models.User;
import t2d.wyb.utils.SharedPreferenceRepository;

/**
 * The first screens, against the backend stand-in of stubs/parse-server.
 */
public class OnboardingTest extends AppTestCase {

    /**
     * setup takes the activity through create, start and resume; the idle lets its first fragment
     * be added.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        return activity;
    }

    private static Fragment shownIn(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_view);
    }

    private static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Clears recorded dialogs first so a later dialog check cannot see one from an earlier tap.
     */
    private static void tapContinue(MainActivity activity) {
        ShadowDialog.reset();
        activity.findViewById(R.id.continue_button).performClick();
    }

    @Test
    public void agreeingToTheTermsLeadsToVerificationAndIsRemembered() {
        MainActivity activity = start();
        activity.findViewById(R.id.agree_button).performClick();
        idle(1000);
        assertTrue(shownIn(activity) instanceof VerifyAccountFragment);

        // A second activity also opens on verification, so agreeing to the terms was stored.
        assertTrue(shownIn(start()) instanceof VerifyAccountFragment);
    }

    @Test
    public void aRotatedTermsScreenStillLeadsToVerification() {
        // The activity is recreated before the first tap, so the button belongs to the rebuilt
        // screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        idle(1000);
        activity.findViewById(R.id.agree_button).performClick();
        idle(1000);
        // One child in the content view means the rebuilt activity added no second fragment.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.content_view)).getChildCount());
        assertTrue(shownIn(activity) instanceof VerifyAccountFragment);
    }

    @Test
    public void leavingWhileTheCodeIsSentOrTheSetupIsSavedKeepsTheAppRunning() throws Exception {
        // Skips the terms screen.
        SharedPreferenceRepository.writeBoolean(RuntimeEnvironment.getApplication(), SharedPreferenceRepository.TERMS_READ, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1000);
        type(controller.get(), R.id.phone_number, ParseServer.newPhone());
        tapContinue(controller.get());
        // The activity is destroyed while the code request may still be pending. This test has no
        // asserts and passes if nothing fails when the answers arrive.
        controller.pause().stop().destroy();
        awaitAnswers();

        // Also skips verification, so this part destroys the activity while setup is being saved.
        SharedPreferenceRepository.writeBoolean(RuntimeEnvironment.getApplication(), SharedPreferenceRepository.USE_UNVERIFIED, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1000);
        type(controller.get(), R.id.weightEdt, "180");
        type(controller.get(), R.id.group_name, "Ann");
        tapFinish(controller.get());
        controller.pause().stop().destroy();
        awaitAnswers();
    }

    @Test
    public void verifyingThePhoneSignsTheUserIn() throws Exception {
        SharedPreferenceRepository.writeBoolean(RuntimeEnvironment.getApplication(), SharedPreferenceRepository.TERMS_READ, true);
        MainActivity activity = start();
        EditText field = activity.findViewById(R.id.phone_number);

        // Five digits is too short for a US number.
        type(activity, R.id.phone_number, "12345");
        tapContinue(activity);
        assertEquals("Enter a US phone number including the area code to continue.", dialogMessage());

        String phone = ParseServer.newPhone();
        // A number with a "+1 " prefix is accepted; the field's tag turns to "code" when the code
        // step begins.
        type(activity, R.id.phone_number, "+1 " + phone);
        tapContinue(activity);
        waitFor("the code field", () -> "code".equals(field.getTag()));
        assertEquals("000-000", field.getHint().toString());
        assertEquals(activity.getString(R.string.enter_the_code), text(activity.findViewById(R.id.content_view), R.id.phone_code_hint_text));

        ShadowDialog.reset();
        // Confirming that the code did not arrive returns the field to the phone step.
        activity.findViewById(R.id.code_not_received_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("phone", field.getTag());
        assertEquals(activity.getString(R.string.will_send_you), text(activity.findViewById(R.id.content_view), R.id.phone_code_hint_text));

        type(activity, R.id.phone_number, phone);
        tapContinue(activity);
        waitFor("the code field", () -> "code".equals(field.getTag()));
        // "12" is rejected with one message; "000000" is a full-length code and is rejected with
        // another.
        type(activity, R.id.phone_number, "12");
        tapContinue(activity);
        assertEquals("Check your code and try again.", dialogMessage());

        type(activity, R.id.phone_number, "000000");
        tapContinue(activity);
        assertEquals("There was a problem verifying your code. Check the code and try again", dialogMessage());

        type(activity, R.id.phone_number, ParseServer.verificationCode(phone));
        // Typing the six-digit code shows it formatted as three digits, a dash and three digits.
        assertTrue(field.getText().toString().matches("[0-9]{3}-[0-9]{3}"));
        tapContinue(activity);
        waitFor("the setup screen", () -> shownIn(activity) instanceof BeforeStartFragment);
        assertTrue(User.getCurrentUser().isVerified());
        // The user is now verified and holds the number as entered, without a prefix.
        assertEquals(phone, User.getCurrentUser().getPhone());
    }

    @Test
    public void setupSavesWeightGenderAndNameThenOpensTheDashboard() throws Exception {
        SharedPreferenceRepository.writeBoolean(RuntimeEnvironment.getApplication(), SharedPreferenceRepository.TERMS_READ, true);
        SharedPreferenceRepository.writeBoolean(RuntimeEnvironment.getApplication(), SharedPreferenceRepository.USE_UNVERIFIED, true);
        MainActivity activity = start();
        assertTrue(shownIn(activity) instanceof BeforeStartFragment);

        // Weight is checked before name, and each missing field stops at its own dialog.
        tapFinish(activity);
        assertEquals("You must enter your weight to continue.", dialogMessage());
        type(activity, R.id.weightEdt, "180");
        tapFinish(activity);
        assertEquals("You must enter your name to continue.", dialogMessage());

        type(activity, R.id.group_name, "Ann");
        // female_button selects the gender that is saved as "female".
        activity.findViewById(R.id.female_button).performClick();
        tapFinish(activity);
        // Finishing starts DashboardActivity and marks setup as done in preferences.
        waitFor("the dashboard", () -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SharedPreferenceRepository.readBoolean(activity, SharedPreferenceRepository.USER_SETUP));
        JSONObject saved = ParseServer.find("_User", new JSONObject().put("objectId", User.getCurrentUser().getObjectId())).getJSONObject(0);
        // The 180 typed in the weight field is saved as 81.
        assertEquals(81, saved.getInt("weight"));
        assertEquals("female", saved.getString("gender"));
        assertEquals("Ann", saved.getString("displayName"));
    }

    /**
     * Works like tapContinue: clears dialogs, then taps finish.
     */
    private static void tapFinish(MainActivity activity) {
        ShadowDialog.reset();
        activity.findViewById(R.id.finish_button).performClick();
    }
}
