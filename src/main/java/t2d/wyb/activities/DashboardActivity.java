/*
 * Shows one dashboard screen at a time in dashboard_content_view and swaps it when the main
 * fragment's menu reports a choice through menuChosen. All screens share the two action bar image
 * buttons. Each screen gets an ActionBarButtons wrapper, which it uses to animate their icons and
 * to push or pop nested screens. Button clicks and the back key go first to the current
 * ActionBarButtonsListener, which is the last screen shown or pushed. Only when it returns false,
 * or there is none, does the activity act: it opens the main menu or goes back to the main screen.
 */
package t2d.wyb.activities;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import t2d.wyb.R;
import t2d.wyb.fragments.AchievementsFragment;
import t2d.wyb.fragments.AddDrinkFragment;
import t2d.wyb.fragments.DashboardMainFragment;
import t2d.wyb.fragments.DrinksFragment;
import t2d.wyb.fragments.MainGroupsFragment;
import t2d.wyb.fragments.NavigationRoboFragment;
import t2d.wyb.fragments.RecipesFragment;
import t2d.wyb.fragments.SafeRideFragment;
import t2d.wyb.fragments.SettingsFragment;
import t2d.wyb.fragments.TermsFragment;
import t2d.wyb.fragments.TimelineFragment;
import t2d.wyb.ui.DashboardMenuView;

@ContentView(R.layout.activity_dashboard)
public class DashboardActivity extends RoboFragmentActivity implements DashboardMenuView.MenuListener {

    /**
     * The menu button opens the menu on whichever main-screen instance was made last, since a new
     * one is made on each return to DEFAULT.
     */
    private DashboardMainFragment   mainFragment;
    /**
     * One handler serves both buttons; onClick tells them apart by which view was clicked.
     */
    private EventHandler            eventHandler = new EventHandler();
    /**
     * Starts as DEFAULT because initGui shows the main screen without going through menuChosen, so
     * choosing DEFAULT first does nothing.
     */
    private DashboardMenuView.MenuItem currentMenuItem = DashboardMenuView.MenuItem.DEFAULT;
    /**
     * The screen that gets first say over button and back-key clicks; null while the main screen
     * is shown, so the activity handles them itself.
     */
    private ActionBarButtonsListener actionBarButtonsListener;

    @InjectView(R.id.backButton)        private ImageView   backButton;
    @InjectView(R.id.menuButton)        private ImageView   menuButton;

    @InjectView(R.id.root_view)         private ViewGroup rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved screens are not brought back: they hold the action bar and their parents only in
        // fields. After a rotation the main screen starts afresh, as currentMenuItem says.
        super.onCreate(null);
        initGui();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onBackPressed() {
        // The back key is routed like the back button. When not consumed it returns to the main
        // screen, which is a no-op if already there, so this never lets the activity close through
        // back.
        if(actionBarButtonsListener == null || !actionBarButtonsListener.onActionButtonLeftClicked(backButton)){
            menuChosen(DashboardMenuView.MenuItem.DEFAULT);
        }
    }

    private void initGui() {

        menuButton.setOnClickListener(eventHandler);
        backButton.setOnClickListener(eventHandler);

        // Added rather than replaced because the container starts empty. The menu listener is set
        // after commit, which only schedules the transaction, so it is in place before the
        // fragment appears.
        mainFragment = DashboardMainFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.zoom_in_appear, R.anim.zoom_out_disappear);
        fragmentTransaction.add(R.id.dashboard_content_view, mainFragment).commit();
        mainFragment.setMenuListener(this);
    }

    public void showMainMenu(){
        menuChosen(DashboardMenuView.MenuItem.DEFAULT);
    }

    @Override
    public void menuChosen(DashboardMenuView.MenuItem menuItem) {

        // A fresh wrapper over the same two buttons; the chosen screen keeps it to change icons
        // and to push nested screens.
        ActionBarButtons actionBarButtons = new ActionBarButtons();
        actionBarButtons.left = backButton;
        actionBarButtons.right = menuButton;

        // Choosing the screen already shown does nothing, so no duplicate fragment is made and no
        // animation runs.
        if(currentMenuItem != menuItem){
            currentMenuItem = menuItem;

            Log.d("WYB", "Menu chosen: "+menuItem);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.zoom_in_appear, R.anim.zoom_out_disappear);
            // Every screen but the main one gets a back arrow on the left; the DEFAULT case below
            // hides it again. The right button is left untouched for those screens.
            actionBarButtons.amorphLeftButton(R.drawable.arrow_left);
            // Each case builds the screen with the wrapper, makes it the listener and replaces the
            // content, dropping any nested screens added on top.
            switch (menuItem){
                case SAFE_RIDE:
                    SafeRideFragment sr = SafeRideFragment.newInstance(actionBarButtons);
                    actionBarButtonsListener = sr;
                    fragmentTransaction.replace(R.id.dashboard_content_view, sr);
                    fragmentTransaction.commit();
                    break;

                case MY_GROUPS:

                    MainGroupsFragment mg = MainGroupsFragment.newInstance(actionBarButtons);

                    actionBarButtonsListener = mg;
                    fragmentTransaction.replace(R.id.dashboard_content_view, mg);
                    fragmentTransaction.commit();

                    break;

                case ADD_DRINK:

                    AddDrinkFragment addDrinkFragment = AddDrinkFragment.newInstance(actionBarButtons);
                    actionBarButtonsListener = addDrinkFragment;
                    fragmentTransaction.replace(R.id.dashboard_content_view, addDrinkFragment);
                    fragmentTransaction.commit();

                    break;

                case MY_DRINKS:

                    DrinksFragment drinksFragment = DrinksFragment.newInstance(actionBarButtons);
                    actionBarButtonsListener = drinksFragment;
                    fragmentTransaction.replace(R.id.dashboard_content_view, drinksFragment);
                    fragmentTransaction.commit();

                    break;

                case TIMELINE:
                    TimelineFragment timelineFragment = TimelineFragment.newInstance(actionBarButtons);
                    actionBarButtonsListener = timelineFragment;
                    fragmentTransaction.replace(R.id.dashboard_content_view, timelineFragment);
                    fragmentTransaction.commit();
                    break;

                case ACHIEVEMENTS:
                    AchievementsFragment ach = AchievementsFragment.newInstance(actionBarButtons);
                    actionBarButtonsListener = ach;
                    fragmentTransaction.replace(R.id.dashboard_content_view, ach);
                    fragmentTransaction.commit();
                    break;

                case SETTINGS:
                    SettingsFragment set = SettingsFragment.newInstance(actionBarButtons);
                    actionBarButtonsListener = set;
                    fragmentTransaction.replace(R.id.dashboard_content_view, set);
                    fragmentTransaction.commit();
                    break;

                case RECIPES:

                    RecipesFragment recipesFragment = RecipesFragment.newInstance(actionBarButtons);
                    actionBarButtonsListener = recipesFragment;
                    fragmentTransaction.replace(R.id.dashboard_content_view, recipesFragment);
                    fragmentTransaction.commit();

                    break;

                case DISCLAIMER:

                    TermsFragment terms = TermsFragment.newInstance(actionBarButtons);
                    actionBarButtonsListener = terms;
                    // Agreeing to the terms from the menu goes straight back to the main screen.
                    terms.setCallback(new TermsFragment.TermsCallback() {
                        @Override
                        public void onTermsAgreed() {
                            menuChosen(DashboardMenuView.MenuItem.DEFAULT);
                        }
                    });
                    fragmentTransaction.replace(R.id.dashboard_content_view, terms);
                    fragmentTransaction.commit();

                    break;

                case DEFAULT:
                    // A new main fragment is made each time rather than reusing the old one.
                    mainFragment = DashboardMainFragment.newInstance();
                    fragmentTransaction.replace(R.id.dashboard_content_view, mainFragment).commit();
                    mainFragment.setMenuListener(this);
                    // The left button is hidden and the right one gets the menu icon back. Click
                    // handlers are reattached because screens hold the button views and may have
                    // replaced them.
                    actionBarButtons.amorphLeftButton(null);
                    actionBarButtons.left.setOnClickListener(eventHandler);
                    actionBarButtons.right.setOnClickListener(eventHandler);
                    actionBarButtons.amorphRightButton(R.drawable.menu);
                    // Cleared so later clicks and the back key are handled by the activity.
                    actionBarButtonsListener = null;
                    break;
            }
        }
    }

    /**
     * Gives a screen access to the shared action bar buttons and lets it push or pop nested
     * screens, changing which listener receives clicks.
     */
    public class ActionBarButtons{

        public ImageView left;
        public ImageView right;

        public void amorphRightButton(Integer state) {
            amorphButton(right, state);
        }

        public void amorphLeftButton(Integer state){
            amorphButton(left, state);
        }

        /**
         * Shrinks and fades the button out over 200 ms, then either hides it or swaps its image
         * and grows it back over another 200 ms, about 400 ms in all. The state is a drawable
         * resource id, or null to hide.
         */
        public void amorphButton(final ImageView button, final Integer state) {
            button.animate().alpha(0f).scaleX(0f).scaleY(0f).setDuration(200).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    if(state == null){
                        // Scale and alpha go back to 1 while hidden, so a later plain
                        // setVisibility(VISIBLE) shows the button at full size.
                        button.setAlpha(1f);
                        button.setScaleX(1f);
                        button.setScaleY(1f);
                        button.setVisibility(View.GONE);
                    }else {
                        button.setVisibility(View.VISIBLE);
                        button.setImageResource(state);

                        // Set to zero before growing, so the new image starts from nothing rather
                        // than jumping in.
                        button.setAlpha(0f);
                        button.setScaleX(0f);
                        button.setScaleY(0f);

                        // The listener is cleared because a ViewPropertyAnimator keeps its
                        // listener between runs. Without this, the end of this grow would call
                        // onAnimationEnd again and loop.
                        button.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(200).setListener(null).start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }

        /**
         * Adds on top with add, not replace, so the parent screen stays under it. The new screen
         * becomes the listener, and the tag is what removeNestedFragment looks it up by later.
         */
        public void addNestedFragment(NavigationRoboFragment fragment, String tag){
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.zoom_in_appear, R.anim.zoom_out_disappear);
            actionBarButtonsListener = fragment;
            fragmentTransaction.add(R.id.dashboard_content_view, fragment, tag);
            fragmentTransaction.commit();
        }

        /**
         * Gives click handling back to the parent and removes the nested screen by its tag.
         */
        public void removeNestedFragment(String tag, NavigationRoboFragment nestedParent){

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.zoom_in_appear, R.anim.zoom_out_disappear);
            actionBarButtonsListener = nestedParent;
            fragmentTransaction.remove(getSupportFragmentManager().findFragmentByTag(tag));
            fragmentTransaction.commit();

            // The parent stayed added while the nested screen was on top, so it gets no lifecycle
            // resume from the framework; onResume is called directly so it can redo its resume
            // work.
            nestedParent.onResume();
        }

        /**
         * Lets a screen hand button handling to another object, such as a nested part it manages
         * itself.
         */
        public void setActionBarButtonsListener(ActionBarButtonsListener actionBarButtonsListener) {
            DashboardActivity.this.actionBarButtonsListener = actionBarButtonsListener;
        }
    }

    /**
     * Each method returns true when it handled the click; false lets the activity fall back to its
     * default action.
     */
    public interface ActionBarButtonsListener{

        boolean onActionButtonLeftClicked(ImageView button);
        boolean onActionButtonRightClicked(ImageView button);
    }

    private class EventHandler implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            // Built here only to pass to openMenu, so the menu can change the same buttons.
            ActionBarButtons actionBarButtons = new ActionBarButtons();
            actionBarButtons.left = backButton;
            actionBarButtons.right = menuButton;

            if(v.equals(menuButton)){

                // By default the menu button opens the main fragment's menu, even while another
                // screen is shown.
                if(actionBarButtonsListener == null || !actionBarButtonsListener.onActionButtonRightClicked(menuButton)) {
                    mainFragment.openMenu(actionBarButtons);
                }
            }else if (v.equals(backButton)){

                if(actionBarButtonsListener == null || !actionBarButtonsListener.onActionButtonLeftClicked(backButton)) {
                    menuChosen(DashboardMenuView.MenuItem.DEFAULT);
                }
            }
        }
    }
}
