/*
 * Single achievements page that only inflates its layout. It runs no setup and holds no data, so
 * every instance AchievementsFragment creates looks the same.
 */
package t2d.wyb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import t2d.wyb.R;

public class AchievementsTab extends RoboFragment {

    @InjectView(R.id.root_view)
    private ViewGroup rootView;

    private EventHandler eventHandler = new EventHandler();


    public static AchievementsTab newInstance() {
        AchievementsTab fragment = new AchievementsTab();
        Bundle args = new Bundle();
        // Arguments are an empty bundle, so nothing varies between instances.
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragments_achievements_tab, container, false);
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


    class EventHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }

    }


}
