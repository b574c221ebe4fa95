/*
 * Shows recipes loaded from Parse in a two-page pager, with a two-sided switch kept in step with
 * the current page. Once the view exists, initGui queries every Recipe in the background. On
 * success it splits the results into cocktails and mocktails, installs the pager adapter, wires
 * the page and switch listeners, and hides the loading panel. onPageSelected and onSwitch each
 * drive the other control, and each unregisters itself while doing so, so one user action is
 * handled once. Both action bar callbacks return false.
 */
package t2d.wyb.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import t2d.wyb.R;
import t2d.wyb.activities.DashboardActivity;
import t2d.wyb.models.Recipe;
import t2d.wyb.ui.SwitchView;

public class RecipesFragment extends RoboFragment
        implements DashboardActivity.ActionBarButtonsListener, SwitchView.OnSwitchListener, ViewPager.OnPageChangeListener {


    @InjectView(R.id.root_view) private ViewGroup rootView;
    @InjectView(R.id.viewPager) private ViewPager viewPager;
    @InjectView(R.id.switchButton) private SwitchView switchButton;
    @InjectView(R.id.loading_panel) private View loadingPanel;

    private List<Recipe> cocktails;
    private List<Recipe> mocktails;

    /**
     * The arguments Bundle stays empty. The only other step is passing null to amorphRightButton
     * on the activity's action bar buttons before the fragment is returned.
     */
    public static RecipesFragment newInstance(DashboardActivity.ActionBarButtons actionBarButtons) {
        RecipesFragment fragment = new RecipesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        actionBarButtons.amorphRightButton(null);
        return fragment;
    }
    public RecipesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recipes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGui();
    }

    private void initGui() {
        ParseQuery<Recipe> recipeQuery = ParseQuery.getQuery(Recipe.class);
        // On a failed query only the alert is shown: no adapter is set, no listeners are
        // registered and the loading panel stays visible.
        recipeQuery.findInBackground(new FindCallback<Recipe>() {
            @Override
            public void done(List<Recipe> parseRecipies, ParseException e) {
                // The user may have left the screen while the recipes were fetched.
                if (getActivity() == null)
                    return;
                if(e != null) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Oops")
                            .setMessage("Something went wrong, please, try again...")
                            .show();
                } else {
                    // Both lists are rebuilt on each successful fetch. The adapter's getItem reads
                    // them, so they must be filled before the adapter is created.
                    cocktails = new ArrayList<>();
                    mocktails = new ArrayList<>();
                    for(Recipe parseRecipe : parseRecipies) {
                        // The match is exact and case-sensitive. Any type other than "cocktail",
                        // "Cocktail" included, goes into mocktails.
                        if(parseRecipe.getType().equals("cocktail")) {
                            cocktails.add(parseRecipe);
                        } else {
                            mocktails.add(parseRecipe);
                        }
                    }

                    // The adapter is created only after both lists are filled. It uses the child
                    // fragment manager, so the page fragments are nested under this fragment.
                    TabsPagerAdapter adapterViewPager = new TabsPagerAdapter(getChildFragmentManager());
                    viewPager.setAdapter(adapterViewPager);
                    // Both listeners are registered only after the adapter exists, so neither
                    // onPageSelected nor onSwitch can touch the pager before it has pages.
                    viewPager.addOnPageChangeListener(RecipesFragment.this);
                    switchButton.setOnSwitchListener(RecipesFragment.this);
                    loadingPanel.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The switch listener is detached while the switch is updated from code, so any onSwitch
        // raised by selectLeft or selectRight is not sent back to the pager. It is reattached
        // afterwards.
        switchButton.setOnSwitchListener(null);
        // Page 0 is the cocktails page and maps to the left side; every other position maps to the
        // right.
        if(position == 0) {
            switchButton.selectLeft();
        } else {
            switchButton.selectRight();
        }
        switchButton.setOnSwitchListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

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
        return false;
    }

    @Override
    public void onSwitch(SwitchView.Selection selection) {
        // This mirrors onPageSelected: the page listener is removed while the page changes, so
        // setCurrentItem does not feed back into the switch.
        viewPager.removeOnPageChangeListener(this);
        if(selection == SwitchView.Selection.LEFT) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }
        viewPager.addOnPageChangeListener(this);
    }


    /**
     * FragmentStatePagerAdapter may destroy and recreate page fragments as the user swipes.
     * getItem then builds a fresh RecipesTabFragment from the current list.
     */
    private class TabsPagerAdapter extends FragmentStatePagerAdapter {
        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ?
                    RecipesTabFragment.newInstance(cocktails) : RecipesTabFragment.newInstance(mocktails);
        }

        @Override
        public int getCount() {
            // The page count is fixed at two, one for each side of the switch.
            return 2;
        }
    }
}
