/*
 * Shows one group's screen as a three-page pager: people, chat and settings. Pages switch by
 * swiping or by three buttons, and a highlight bar slides under the active button. newInstance
 * keeps the action bar handle and the opening GroupsTabFragment in fields, and sets the right
 * button to a plus icon. setGroupData has to be called before the view is created, because the
 * pager adapter hands the same map to each page it builds. The right action button opens the
 * new-group screen through the parent chain, and the left one removes this nested screen under the
 * tag "GroupFragment".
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
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;

import roboguice.inject.InjectView;

import t2d.wyb.R;
import t2d.wyb.activities.DashboardActivity;

public class GroupFragment extends NavigationRoboFragment implements ViewPager.OnPageChangeListener {

    @InjectView(R.id.root_view)
    private ViewGroup rootView;

    private GroupsTabFragment parentFragment;

    @InjectView(R.id.group_view_pager)
    private ViewPager groupViewPager;

    @InjectView(R.id.people_button)
    private View peopleButton;

    @InjectView(R.id.messages_button)
    private View messagesButton;

    @InjectView(R.id.settings_button)
    private View settingsButton;

    @InjectView(R.id.selector_highlight)
    private View selectorHighlight;

    private EventHandler eventHandler = new EventHandler();

    private DashboardActivity.ActionBarButtons actionBarButtons;

    private HashMap<String, Object> groupData;


    public static GroupFragment newInstance(DashboardActivity.ActionBarButtons actionBarButtons, GroupsTabFragment parentFragment) {
        GroupFragment fragment = new GroupFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.actionBarButtons = actionBarButtons;
        fragment.parentFragment = parentFragment;
        // Runs at construction, before this fragment is shown.
        actionBarButtons.amorphRightButton(R.drawable.plus);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGui();
    }

    private void initGui() {
        // Create adapter and assign to view pager
        TabsPagerAdapter tabsPagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
        groupViewPager.setAdapter(tabsPagerAdapter);

        // Setup listeners
        groupViewPager.addOnPageChangeListener(this);
        peopleButton.setOnClickListener(eventHandler);
        messagesButton.setOnClickListener(eventHandler);
        settingsButton.setOnClickListener(eventHandler);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Move highlight
        int width = rootView.getWidth() / 3;
        // Keeps the bar's current height; the new params are LinearLayout ones, so the bar's
        // parent has to be a LinearLayout.
        selectorHighlight.setLayoutParams(new LinearLayout.LayoutParams(width, selectorHighlight.getLayoutParams().height));
        float xPos = width * position;
        selectorHighlight.animate().x(xPos).setInterpolator(new DecelerateInterpolator()).start();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Requires the GroupsTabFragment parent to sit inside a MainGroupsFragment, otherwise the cast
     * throws.
     */
    public void openNewGroupFragment(){
        ((MainGroupsFragment) parentFragment.getParentFragment()).openNewGroupFragment();
    }


    @Override
    public boolean onActionButtonRightClicked(ImageView src) {

        openNewGroupFragment();

        return true;
    }

    @Override
    public boolean onActionButtonLeftClicked(ImageView src) {
        // The tag matches the one GroupsTabFragment passes to addNestedFragment when it opens this
        // screen.
        actionBarButtons.removeNestedFragment("GroupFragment", parentFragment);
        return true;
    }

    /**
     * Only the reference is stored; pages built after this call receive it, while pages already
     * built keep the map they were given.
     */
    public void setGroupData(HashMap<String, Object> groupData) {
        this.groupData = groupData;
    }


    class EventHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the three buttons share this handler, so anything other than people or messages
            // is the settings button and selects page 2.
            if(v.equals(peopleButton)){
                // A smooth scroll; the page change then triggers onPageSelected, which moves the
                // highlight.
                groupViewPager.setCurrentItem(0, true);
            }
            else if(v.equals(messagesButton)){
                groupViewPager.setCurrentItem(1, true);
            }
            else{
                groupViewPager.setCurrentItem(2, true);
            }

        }
    }

    /**
     * FragmentStatePagerAdapter may destroy off-screen pages and call getItem again later, so each
     * call builds a fresh page from the current groupData.
     */
    private class TabsPagerAdapter extends FragmentStatePagerAdapter {

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {

            switch (index) {
                case 0:
                    PeopleFragment peopleFragment = PeopleFragment.newInstance(GroupFragment.this);
                    peopleFragment.setGroupData(groupData);
                    return peopleFragment;
                case 1:
                    ChatFragment chatFr = ChatFragment.newInstance(GroupFragment.this);
                    chatFr.setGroupData(groupData);
                    return chatFr;
                // This is index 2 in practice, because getCount limits the pager to three pages.
                default:
                    GroupSettingsFragment groupSettingsFragment = GroupSettingsFragment.newInstance(GroupFragment.this);
                    groupSettingsFragment.setGroupData(groupData);
                    return groupSettingsFragment;
            }
        }

        @Override
        public int getCount() {

            // get item count - equal to number of tabs
            return 3;
        }

    }
}
