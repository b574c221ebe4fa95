/*
 * Shows one dashboard message card whose content depends on the TYPE passed to setType before the
 * view is created. The countdown type runs a one-second CountDownTimer that writes the time left
 * as hh:mm:ss. Snack and water show fixed text, and safe ride shows its text and makes the whole
 * card open the safe-ride menu entry. The timer is cancelled when the view is rebuilt or
 * destroyed.
 */
package t2d.wyb.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import t2d.wyb.R;
import t2d.wyb.activities.DashboardActivity;
import t2d.wyb.data.DataManager;

public class DashboardMessageFragment extends RoboFragment {
    @InjectView(R.id.message)
    private TextView message;

    @InjectView(R.id.count_down_to_sober)
    private TextView countDownToSober;

    @InjectView(R.id.root_view)
    private View rootView;

    private CountDownTimer countDownTimer;
    /**
     * Read only in initGui, so setType has to be called before onViewCreated; if it stays null, no
     * branch runs and the layout shows as inflated.
     */
    private TYPE type;

    public enum TYPE {
        COUNTDOWN("Countdown"),
        SNACK("HAVE SNACK"),
        SAFERIDE("SAFE RIDE"),
        WATER("DRINK WATER");

        String message;

        TYPE(String message) {
            this.message = message;
        }

    }

    public void setType(TYPE type) {
        this.type = type;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGui();
    }


    private void initGui() {
        // Cancels any earlier timer so a rebuilt view never has two countdowns writing to it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }


        if (type == TYPE.COUNTDOWN) {
            // Seconds derived from the adjusted value: 0.017 gives 0.017 / 170 × 10000 = 1, and 1
            // × 60 × 60 = 3600 seconds.
            long secsLeft =
                    (long) (DataManager.getAdjustedBac(getActivity()) / 170.0 * 10000 * 60 * 60);

            countDownTimer = new CountDownTimer(secsLeft * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    int secs = (int) (millisUntilFinished / 1000);
                    // Splits whole seconds into hours, minutes and seconds: 3725 shows as
                    // 01:02:05.
                    message.setText(String.format(Locale.US, "%02d:%02d:%02d", (secs / 60) / 60, (secs / 60) % 60, secs % 60));
                }

                @Override
                public void onFinish() {

                }
            };
            countDownTimer.start();
        } else if (type == TYPE.SNACK || type == TYPE.WATER) {
            message.setText(type.message);
            countDownToSober.setVisibility(View.GONE);
        } else if (type == TYPE.SAFERIDE) {
            message.setText(type.message);
            countDownToSober.setVisibility(View.GONE);
            // Requires the host activity to be a DashboardActivity, which receives the same
            // SAFE_RIDE choice that the menu's safe-ride button sends.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((DashboardActivity) getActivity()).menuChosen(DashboardMenuView.MenuItem.SAFE_RIDE);
                }
            });
        }
    }

    /**
     * The countdown writes into this view, so it stops with it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dashboard_message_view, container, false);
    }

}
