/*
 * Builds the dashboard screen from three parts: a meter placed by the adjusted BAC from
 * DataManager, one message card per DashboardMessageFragment.TYPE, and the expandable menu. The
 * activity hands over the menu listener through setMenuListener and toggles the menu through
 * openMenu. Both work on the injected menu view, which exists only after onViewCreated.
 */
package t2d.wyb.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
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
import t2d.wyb.ui.DashboardMenuView;
import t2d.wyb.ui.DashboardMessageFragment;

/**
 * The dashboard: the current BAC on its meter, the message cards and the menu.
 */
public class DashboardMainFragment extends RoboFragment {

    @InjectView(R.id.root_view) private ViewGroup rootView;
    @InjectView(R.id.message_container) private ViewGroup messageContainer;
    @InjectView(R.id.bac_indicator_container) private ViewGroup bacIndicatorContainer;
    @InjectView(R.id.indicator_background) private View indicatorBackground;
    @InjectView(R.id.blue_zone_pic) private View blueZonePic;
    @InjectView(R.id.green_zone_pic) private View greenZonePic;
    @InjectView(R.id.red_zone_pic) private View redZonePic;
    @InjectView(R.id.bac_text_view) private TextView bacTextView;
    @InjectView(R.id.meter_section) private View meterSection;
    @InjectView(R.id.bac_goal_pointer) private View bacGoalPointer;
    @InjectView(R.id.dashboard_menu_view) private DashboardMenuView dashboardMenuView;
    @InjectView(R.id.dashboard_menu_view_container) private ViewGroup dashboardMenuViewContainer;

    private DashboardMenuView.MenuListener menuListener;
    /**
     * Starts false to match the onShrink(0) that initGui applies; openMenu flips it on each call.
     */
    private boolean menuExpanded = false;

    public static DashboardMainFragment newInstance() {
        DashboardMainFragment fragment = new DashboardMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGui();
    }

    private void initGui() {
        dashboardMenuView.setMenuListener(menuListener);
        // Shows the menu shrunk at first.
        dashboardMenuView.onShrink(0);

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // One card per TYPE value, in declaration order, all added in a single transaction under
        // the message container.
        for (DashboardMessageFragment.TYPE type : DashboardMessageFragment.TYPE.values()) {
            DashboardMessageFragment messageFragment = new DashboardMessageFragment();
            messageFragment.setType(type);
            fragmentTransaction.add(R.id.message_container, messageFragment);
        }
        fragmentTransaction.commit();

        showBac(DataManager.getAdjustedBac(getActivity()));
    }

    /**
     * Places the pointer on the scale the timeline uses: breaks at 0.06 and 0.25, clamped to 0..1.
     */
    private void showBac(double bac) {
        // Locale.US keeps a decimal point in any locale: 0.0834 shows as "0.083".
        bacTextView.setText(String.format(Locale.US, "%.3f", bac));
        // One zone picture shows at a time: under 0.06 blue, from 0.06 up to but not including
        // 0.25 green, and 0.25 and above red.
        blueZonePic.setVisibility(bac < 0.06 ? View.VISIBLE : View.INVISIBLE);
        greenZonePic.setVisibility(bac >= 0.06 && bac < 0.25 ? View.VISIBLE : View.INVISIBLE);
        redZonePic.setVisibility(bac >= 0.25 ? View.VISIBLE : View.INVISIBLE);

        // Worked values: 0.03 gives 0.03 / 0.3 = 0.1; 0.10 gives 0.3 + 0.333 = 0.633; 0.30 gives
        // 0.6 + 1.0 = 1.6, which the next line clamps to 1.
        double scaled = bac < 0.06 ? bac / 0.3 : bac < 0.25 ? 0.3 + bac / 0.30 : 0.6 + bac / 0.30;
        final float position = (float) Math.max(0, Math.min(1, scaled));
        // The meter has no width until it is laid out.
        meterSection.post(new Runnable() {
            @Override
            public void run() {
                // Taking off the pointer's width keeps a position of 1 from pushing the pointer
                // past the meter by its own width.
                bacGoalPointer.setTranslationX(position * (meterSection.getWidth() - bacGoalPointer.getWidth()));
            }
        });
    }

    /**
     * May be called before the view exists. The listener is then kept and applied in initGui,
     * since the menu view field is null until injection.
     */
    public void setMenuListener(DashboardMenuView.MenuListener menuListener) {
        this.menuListener = menuListener;
        if (dashboardMenuView != null) {
            dashboardMenuView.setMenuListener(menuListener);
        }
    }

    /**
     * Expands the shrunk menu, or shrinks the expanded one, and shows on the right button what the
     * next tap does.
     */
    public void openMenu(DashboardActivity.ActionBarButtons actionBarButtons) {
        menuExpanded = !menuExpanded;
        dashboardMenuView.onShrink(menuExpanded ? 1 : 0);
        dashboardMenuView.requestLayout();
        actionBarButtons.amorphRightButton(menuExpanded ? R.drawable.delete : R.drawable.menu);
    }
}
