/*
 * Runs the first-run steps in order: terms, account verification, user setup, then the dashboard.
 * Each step is skipped when a saved preference flag says it is done, so onCreate may go straight
 * on to the dashboard. Each step fragment reports completion through a callback this activity
 * implements, and that callback runs the next step's check. Later steps replace the earlier one in
 * content_view.
 */
package t2d.wyb.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.ContentView;

import t2d.wyb.R;
import t2d.wyb.fragments.BeforeStartFragment;
import t2d.wyb.fragments.TermsFragment;
import t2d.wyb.fragments.VerifyAccountFragment;
import t2d.wyb.models.User;
import t2d.wyb.utils.SharedPreferenceRepository;

@ContentView(R.layout.activity_main)
public class MainActivity extends RoboFragmentActivity implements TermsFragment.TermsCallback, VerifyAccountFragment.NextStepListener, BeforeStartFragment.BeforeStartNextStepListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved steps are not brought back, as their callbacks are set only here; the step to show
        // is worked out again from the saved flags.
        super.onCreate(null);

        // Terms are shown until the TERMS_READ flag is stored. This first step is added, since the
        // container starts empty.
        if (!SharedPreferenceRepository.readBoolean(this, SharedPreferenceRepository.TERMS_READ)) {
            TermsFragment termsFragment = TermsFragment.newInstance();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.zoom_in_appear, R.anim.zoom_out_disappear);
            termsFragment.setCallback(this);
            fragmentTransaction.add(R.id.content_view, termsFragment).commit();
        } else {
            showVerifyAccount();
        }
    }

    void showVerifyAccount() {
        // Verification is skipped when the user chose unverified use or the current user is
        // verified. A null current user counts as not verified.
        if (!SharedPreferenceRepository.readBoolean(this, SharedPreferenceRepository.USE_UNVERIFIED) && (User.getCurrentUser() == null ||
                !User.getCurrentUser().isVerified())) {

            VerifyAccountFragment fr = VerifyAccountFragment.newInstance();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.zoom_in_appear, R.anim.zoom_out_disappear);
            fragmentTransaction.replace(R.id.content_view, fr);
            fr.setCallback(this);
            fragmentTransaction.commit();
        } else {
            verifyNextStep();
        }
    }

    @Override
    public void onTermsAgreed() {
        showVerifyAccount();
    }

    @Override
    public void verifyNextStep() {
        // The setup step is skipped once USER_SETUP is stored.
        if (SharedPreferenceRepository.readBoolean(this, SharedPreferenceRepository.USER_SETUP)) {
            beforeStartNextStep();
        } else {
            BeforeStartFragment fr = BeforeStartFragment.newInstance();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.zoom_in_appear, R.anim.zoom_out_disappear);
            fragmentTransaction.replace(R.id.content_view, fr);
            fr.setCallback(this);
            fragmentTransaction.commit();
        }

    }

    @Override
    public void beforeStartNextStep() {
        startActivity(new Intent(this, DashboardActivity.class));
        // Called right after startActivity so the zoom animations replace the default transition
        // into the dashboard.
        overridePendingTransition(R.anim.zoom_in_appear, R.anim.zoom_out_disappear);
    }
}
