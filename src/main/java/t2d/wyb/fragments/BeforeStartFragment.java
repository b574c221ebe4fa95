/*
 * First-run setup screen that collects weight, name and gender and saves them on the current Parse
 * user. The finish click checks the input, converts pounds to kilograms, and starts a background
 * save. Only a successful save marks setup done in shared preferences and calls the listener given
 * to setCallback. That listener must be set before the save completes.
 */
package t2d.wyb.fragments;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.parse.ParseException;
import com.parse.SaveCallback;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import t2d.wyb.R;
import t2d.wyb.models.User;
import t2d.wyb.ui.BounceButton;
import t2d.wyb.ui.GenderSwitchView;
import t2d.wyb.ui.ProgressWheel;
import t2d.wyb.ui.WeightSwitchButton;
import t2d.wyb.utils.SharedPreferenceRepository;

public class BeforeStartFragment extends RoboFragment {

    @InjectView(R.id.genderSwitchButton)
    private GenderSwitchView genderSwitchButton;

    @InjectView(R.id.finish_button)
    private BounceButton finishButton;

    @InjectView(R.id.group_name)
    private EditText groupNameEdt;

    @InjectView(R.id.weightEdt)
    private EditText weightNumberEdt;

    @InjectView(R.id.weightTypeBtn)
    private WeightSwitchButton weightSwitchButton;

    @InjectView(R.id.progress_wheel)
    private ProgressWheel progressWheel;

    /**
     * Set by setCallback. done() calls it without a null check once a save succeeds.
     */
    private BeforeStartNextStepListener nextStepListener;


    public interface BeforeStartNextStepListener {
        void beforeStartNextStep();
    }

    public static BeforeStartFragment newInstance() {
        BeforeStartFragment fragment = new BeforeStartFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_before_start, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGui();
    }


    private void initGui() {
        EventHandler eventHandler = new EventHandler();
        finishButton.setOnClickListener(eventHandler);
    }


    class EventHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (v.equals(finishButton)) {
                runFinish();
            }
        }
    }

    private void runFinish() {

        int weight = 0;
        String displayName;
        String gender;

        try {
            // Only text that is not an integer, such as "72.5" or an empty field, is rejected
            // here. Zero and negative values pass.
            weight = Integer.parseInt(weightNumberEdt.getText().toString());
        } catch (Exception e) {
            new AlertDialog.Builder(getActivity()).setTitle("Oops").setMessage("You must enter your weight to continue.").show();
            return;
        }

        // The name is taken from the group_name field, trimmed, so input made only of spaces
        // counts as empty.
        displayName = groupNameEdt.getText().toString().trim();
        if (displayName.isEmpty()) {
            new AlertDialog.Builder(getActivity()).setTitle("Oops").setMessage("You must enter your name to continue.").show();
            return;
        }

        WeightSwitchButton.WeightType weightType = weightSwitchButton.getWeightType();
        if (weightType == WeightSwitchButton.WeightType.LBS) {
            // The cast truncates, so for example 180 lbs × 0.45359233 = 81.65 becomes 81 kg.
            weight = (int) (weight * 0.45359233);
        }

        gender = genderSwitchButton.getGender();

        // The button is swapped for the progress wheel while the save runs; done() swaps them back
        // on success or failure.
        finishButton.hide();
        progressWheel.show();

        User.getCurrentUser().setWeight(weight);
        User.getCurrentUser().setGender(gender);
        User.getCurrentUser().setDisplayName(displayName);
        User.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // The user may have left the screen while the save ran.
                if (getActivity() == null)
                    return;
                finishButton.show();
                progressWheel.hide();
                if (e != null) {
                    // On failure the entered values stay on the screen, so the user can tap finish
                    // again to retry.
                    new AlertDialog.Builder(getActivity()).setTitle("Oops").setMessage("Something went wrong, please, try again...").show();
                    return;
                }
                // The setup flag is written only after the server confirms the save, and before
                // the next step is started.
                SharedPreferenceRepository.writeBoolean(getActivity(), SharedPreferenceRepository.USER_SETUP, true);
                nextStepListener.beforeStartNextStep();
            }
        });
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setCallback(BeforeStartNextStepListener beforeStartNextStepListener) {
        this.nextStepListener = beforeStartNextStepListener;
    }

}
