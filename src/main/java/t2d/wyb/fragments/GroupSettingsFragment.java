/*
 * Settings page of a group's pager, built by GroupFragment's pager adapter. It inflates its own
 * layout and holds the owning GroupFragment and the group map handed to it.
 */
package t2d.wyb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import t2d.wyb.R;

public class GroupSettingsFragment extends RoboFragment {

    @InjectView(R.id.root_view)
    private ViewGroup rootView;

    private GroupFragment parentFragment;

    private EventHandler eventHandler = new EventHandler();

    private HashMap<String, Object> groupData;

    public static GroupSettingsFragment newInstance(GroupFragment parentFragment) {
        GroupSettingsFragment fragment = new GroupSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // The parent is held only in a field; the arguments Bundle stays empty.
        fragment.parentFragment = parentFragment;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGui();
    }

    private void initGui() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * GroupFragment passes the same map to all three of its pages, so this field shares it rather
     * than holding a copy.
     */
    public void setGroupData(HashMap<String, Object> groupData) {
        this.groupData = groupData;
    }


    class EventHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {


        }
    }
}
