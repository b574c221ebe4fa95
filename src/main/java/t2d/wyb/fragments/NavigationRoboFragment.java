/*
 * Base for injected fragments that take clicks on the dashboard action bar.
 */
package t2d.wyb.fragments;

import roboguice.fragment.RoboFragment;

import t2d.wyb.activities.DashboardActivity;

public abstract class NavigationRoboFragment extends RoboFragment
        implements DashboardActivity.ActionBarButtonsListener { }
