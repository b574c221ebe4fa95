/*
 * Edits the signed-in user's profile and can reset the stored BAC level. initGui fills the fields
 * from User.getCurrentUser(), showing the stored weight in pounds, and hooks the reset button to
 * EventHandler. Saving happens only when the activity reports a left action bar button click. The
 * fields are then read back, the weight is converted to kilograms according to the weight switch,
 * and the user is queued for saving. A BAC reset asks for confirmation first, then writes a zero
 * level and the current time to shared preferences.
 */
package t2d.wyb.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Date;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import t2d.wyb.R;
import t2d.wyb.activities.DashboardActivity;
import t2d.wyb.models.User;
import t2d.wyb.ui.BounceButton;
import t2d.wyb.ui.GenderSwitchView;
import t2d.wyb.ui.ProgressWheel;
import t2d.wyb.ui.WeightSwitchButton;
import t2d.wyb.utils.SharedPreferenceRepository;

public class SettingsFragment extends RoboFragment implements DashboardActivity.ActionBarButtonsListener {

    /**
     * EventHandler handles clicks for this fragment; only the reset button is wired to it.
     */
    private EventHandler eventHandler = new EventHandler();

    @InjectView(R.id.root_view) private ViewGroup rootView;
    @InjectView(R.id.resetBacButton) private BounceButton resetBacButton;
    @InjectView(R.id.progress_wheel) private ProgressWheel progressWheel;
    @InjectView(R.id.weightEdt) private EditText weightNumberEdt;
    @InjectView(R.id.weightTypeBtn) private WeightSwitchButton weightSwitchButton;
    @InjectView(R.id.genderSwitchButton) private GenderSwitchView genderSwitchButton;
    @InjectView(R.id.bacMessage) private EditText bacMessageEdt;
    @InjectView(R.id.group_name) private EditText groupNameEdt;
    @InjectView(R.id.accountNumber) private EditText accountNumber;

    public SettingsFragment() {
        // Required empty public constructor
    }

    public static SettingsFragment newInstance(DashboardActivity.ActionBarButtons actionBarButtons) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        actionBarButtons.amorphRightButton(null);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGui();

    }

    private void initGui() {
       final User currentUser = User.getCurrentUser();

       // The stored weight is treated as kilograms. The cast truncates rather than rounds: 70 kg ×
       // 2.20462 = 154.32, shown as 154.
       final int weightInLbs = (int) (currentUser.getWeight()*2.20462);

       // The gender is applied 500 ms later through a Handler on the current thread's looper,
       // while every other field is filled at once.
       new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                genderSwitchButton.setGender(currentUser.getIsMale());
            }
        }, 500);
        // The text is always in pounds, whatever the weight switch shows. On save the same text is
        // read in the unit the switch then reports.
        weightNumberEdt.setText(String.valueOf(weightInLbs));

        groupNameEdt.setText(currentUser.getDisplayName());

        accountNumber.setText(currentUser.getPhone());

        bacMessageEdt.setText(currentUser.getPassedGoalMessage());

        resetBacButton.setOnClickListener(eventHandler);

    }


    private void resetBac() {
        // "Cancel" has no listener, so only "Reset" writes anything.
        new AlertDialog.Builder(getActivity())
                .setTitle("Reset BAC")
                .setMessage("Do you want to reset your BAC level?")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Reset", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The level is set to 0.0 and the update time to the current epoch
                        // milliseconds.
                        SharedPreferenceRepository.writeDouble(getActivity(), SharedPreferenceRepository.BAC_LEVEL, 0.0);
                        SharedPreferenceRepository.writeLong(getActivity(), SharedPreferenceRepository.BAC_UDPATED_AT, new Date().getTime());
                    }
                }).show();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onActionButtonRightClicked(ImageView src) {
        return false;
    }

    @Override
    public boolean onActionButtonLeftClicked(ImageView src) {
        User currentUser = User.getCurrentUser();

        String displayName = groupNameEdt.getText().toString().trim();
        String passedGoalMessage = bacMessageEdt.getText().toString().trim();
        // A blank display name keeps the stored one. The passed-goal message has no such fallback,
        // so a blank message is saved as empty.
        if(displayName.isEmpty()) {
            displayName = currentUser.getDisplayName();
        }

        // The weight starts as the stored value, so text that fails to parse leaves the weight
        // unchanged; the exception is only logged.
        int weightInKg = currentUser.getWeight();
        String gender = genderSwitchButton.getGender();

        try {
            if (weightSwitchButton.getWeightType() == WeightSwitchButton.WeightType.LBS) {
                // Pounds are converted and rounded: 154 × 0.453592 = 69.85, stored as 70, so a
                // value viewed and saved without edits returns to 70 kg.
                weightInKg = Math.round(Integer.parseInt(weightNumberEdt.getText().toString()) * 0.453592f);
            } else {
                // In any other unit, the text is taken as kilograms as written.
                weightInKg = Integer.parseInt(weightNumberEdt.getText().toString());
            }
        } catch (Exception e) {
            Log.e("WYB", e.getMessage(), e);
        }

        currentUser.setWeight(weightInKg);
        currentUser.setDisplayName(displayName);
        currentUser.setGender(gender);
        currentUser.setPassedGoalMessage(passedGoalMessage);
        // saveEventually queues the save instead of waiting for it, so this method returns before
        // the server has the changes.
        currentUser.saveEventually();

        // false is returned whether or not the parsing succeeded.
        return false;

    }

    class EventHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clicks on any view other than the reset button are ignored.
            if(resetBacButton.equals(v)) {
                resetBac();
            }
        }
    }

}
