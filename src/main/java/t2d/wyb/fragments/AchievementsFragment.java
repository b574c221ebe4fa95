/*
 * Shows a swipeable pager of four achievement pages, each a fresh AchievementsTab. newInstance
 * prepares the action bar's right button, and onViewCreated then attaches the pager adapter once
 * the injected views exist. This screen does nothing for either action bar button.
 */
package t2d.wyb.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import t2d.wyb.R;
import t2d.wyb.activities.DashboardActivity;

public class AchievementsFragment extends RoboFragment implements DashboardActivity.ActionBarButtonsListener {

    @InjectView(R.id.root_view)
    private ViewGroup rootView;

    @InjectView(R.id.achievements_view_pager)
    private ViewPager achievementsViewPager;

    private EventHandler eventHandler = new EventHandler();


    /**
     * The action bar's right button is changed here, when the fragment is created, by passing null
     * to amorphRightButton, not when it is attached.
     */
    public static AchievementsFragment newInstance(DashboardActivity.ActionBarButtons actionBarButtons) {
        AchievementsFragment fragment = new AchievementsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        actionBarButtons.amorphRightButton(null);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_achievements, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGui();
    }


    private void initGui() {
        // A pager nested in a fragment needs the child fragment manager, so its pages are tied to
        // this fragment's lifecycle and not the activity's.
        achievementsViewPager.setAdapter(new TabsPagerAdapter(getChildFragmentManager()));
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onActionButtonRightClicked(ImageView src) {
        // Both action bar handlers return false and take no other action.
        return false;
    }

    @Override
    public boolean onActionButtonLeftClicked(ImageView src) {
        return false;
    }


    class EventHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }

    }

    private class TabsPagerAdapter extends FragmentStatePagerAdapter {
        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The state pager may destroy pages and ask again, so each position gets a new
            // argument-less tab. All four pages are therefore built alike.
            return new AchievementsTab();
        }

        @Override
        public int getCount() {
            // The page count is fixed at four and does not depend on any data.
            return 4;
        }
    }

}
