/*
 * Shows a two-page screen of groups and invites in a ViewPager. Two header buttons switch pages,
 * and a highlight bar slides under whichever page is selected. Button clicks go through the inner
 * EventHandler to setCurrentItem, and the resulting page change comes back through onPageSelected
 * to move the highlight. The fragment also listens to the action bar: onResume sets a plus icon on
 * the right button, and a right click either opens NewGroupFragment as a nested screen or offers
 * the user a way to settings. The ActionBarButtons reference comes only from newInstance and must
 * be set before onResume runs.
 */
package t2d.wyb.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import roboguice.inject.InjectView;

import t2d.wyb.R;
import t2d.wyb.activities.DashboardActivity;
import t2d.wyb.models.User;
import t2d.wyb.ui.DashboardMenuView;

public class MainGroupsFragment extends NavigationRoboFragment implements ViewPager.OnPageChangeListener {

    /**
     * Set only by newInstance and not kept in the arguments Bundle; onResume and
     * openNewGroupFragment both dereference it.
     */
    public DashboardActivity.ActionBarButtons actionBarButtons;
    private NewGroupFragment newGroupFragment;

    @InjectView(R.id.root_view) private ViewGroup rootView;
    @InjectView(R.id.groups_button) private View groupsButton;
    @InjectView(R.id.invites_button) private View invitesButton;
    @InjectView(R.id.groups_view_pager) private ViewPager groupsViewPager;
    @InjectView(R.id.selector_highlight) private View selectorHighlight;

    /**
     * One listener is shared by both tab buttons, and it tells them apart by view identity.
     */
    private EventHandler eventHandler = new EventHandler();

    public static final MainGroupsFragment newInstance(DashboardActivity.ActionBarButtons actionBarButtons)
    {
        final Bundle args = new Bundle();
        final MainGroupsFragment fragment = new MainGroupsFragment();
        fragment.setArguments(args);
        fragment.actionBarButtons = actionBarButtons;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_groups, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGui();
    }

    private void initGui() {
        // Uses the child fragment manager, so the two pages belong to this fragment and not to the
        // activity.
        TabsPagerAdapter tabsPagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
        groupsViewPager.setAdapter(tabsPagerAdapter);
        groupsViewPager.addOnPageChangeListener(this);
        groupsButton.setOnClickListener(eventHandler);
        invitesButton.setOnClickListener(eventHandler);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Restores the plus icon each time this screen resumes, because
        // NewGroupFragment.newInstance replaces it with a delete icon.
        actionBarButtons.amorphRightButton(R.drawable.plus);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) { }

    @Override
    public void onPageSelected(int position) {
        // The bar is resized to half the root width and slid to x = 0 for page 0 or to x = mid
        // otherwise. For example, a 1080 px root gives a 540 px bar that moves to x = 540 for the
        // invites page.
        int mid = rootView.getWidth()/2;
        selectorHighlight.setLayoutParams(new LinearLayout.LayoutParams(mid,
                selectorHighlight.getLayoutParams().height));
        if (position==0)
            selectorHighlight.animate().x(0).setInterpolator(new DecelerateInterpolator()).start();
        else
            selectorHighlight.animate().x(mid).setInterpolator(new DecelerateInterpolator()).start();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    public void openNewGroupFragment()
    {
        // The tag given here is the one NewGroupFragment passes to remove itself. Setting the
        // listener afterwards sends later action bar clicks to the new screen.
        newGroupFragment = NewGroupFragment.newInstance(actionBarButtons, this);
        actionBarButtons.addNestedFragment(newGroupFragment, "NewGroupFragment");
        actionBarButtons.setActionBarButtonsListener(newGroupFragment);
    }

    @Override
    public boolean onActionButtonRightClicked(ImageView src) {

        // Creating a group needs a current user with a verified number. Otherwise the dialog's
        // Verify button switches the dashboard to settings, and Cancel only closes the dialog.
        if ((User.getCurrentUser() != null) && (User.getCurrentUser().isVerified()))
            openNewGroupFragment();
        else {
            new AlertDialog.Builder(getActivity())
                    .setMessage("You have to verify your number in order to create a group")
                    .setCancelable(true)
                    .setPositiveButton("Verify",
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            ((DashboardActivity)MainGroupsFragment.this.getActivity()).menuChosen(DashboardMenuView.MenuItem.SETTINGS);
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        }
        // Returns true in both branches, so the click counts as handled.
        return true;
    }

    @Override
    public boolean onActionButtonLeftClicked(ImageView src) { return false; }

    class EventHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Any view other than groupsButton selects page 1. The animated change then reaches
            // onPageSelected, which moves the highlight.
            if (view.equals(groupsButton))
                groupsViewPager.setCurrentItem(0, true);
            else
                groupsViewPager.setCurrentItem(1, true);
        }
    }

    private class TabsPagerAdapter extends FragmentStatePagerAdapter
    {
        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 is the groups tab, which receives this fragment; every other position gives
            // the invites tab.
            if (position==0) {
                return GroupsTabFragment.newInstance(MainGroupsFragment.this);
            } else
                return InvitesTabFragment.newInstance();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
