/*
 * Builds the dashboard's nine-button menu from a layout and reports which entry was tapped. The
 * constructors inflate the layout and inject the button fields. onFinishInflate then routes every
 * button's click to one shared EventHandler, which maps the tapped view to a MenuItem and passes
 * it to the listener set through setMenuListener. onShrink is driven from outside with a ratio
 * between 0 and 1; it fades the button titles and collapses the two label containers together.
 */
package t2d.wyb.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

import t2d.wyb.R;

/**
 * Dashboard menu system.
 */

public class DashboardMenuView extends LinearLayout {


    /**
     * One handler serves all nine buttons and tells them apart by comparing the clicked view
     * against each field.
     */
    private EventHandler eventHandler = new EventHandler();

    @InjectView(R.id.safe_ride_button)
    public MenuButton safeRideButton;

    @InjectView(R.id.groups_button)
    private MenuButton groupsButton;

    @InjectView(R.id.recipes_button)
    private MenuButton recipesButton;

    @InjectView(R.id.drinks_button)
    private MenuButton drinksButton;

    @InjectView(R.id.timeline_button)
    private MenuButton timeLineButton;

    @InjectView(R.id.add_drink_button)
    private MenuButton addDrinkButton;

    @InjectView(R.id.achievements_button)
    private MenuButton achievementsButton;

    @InjectView(R.id.settings_button)
    private MenuButton settingsButton;

    @InjectView(R.id.disclaimer_button)
    private MenuButton disclaimerButton;

    @InjectView(R.id.myStuffLabelContainer)
    private LinearLayout myStuffLabelContainer;

    @InjectView(R.id.moreContainer)
    private LinearLayout moreContainer;

    /**
     * Set by setMenuListener and called on every click without a null check, so it must be
     * assigned before the user can tap a button.
     */
    private MenuListener menuListener;

    /**
     * Values sent to the listener; EventHandler produces the first nine, one per button, and never
     * DEFAULT.
     */
    public enum MenuItem {
        SAFE_RIDE,
        MY_GROUPS,
        ADD_DRINK,
        MY_DRINKS,
        TIMELINE,
        ACHIEVEMENTS,
        SETTINGS,
        RECIPES,
        DISCLAIMER,
        DEFAULT
    }

    public interface MenuListener {
        void menuChosen(MenuItem menuItem);
    }

    public DashboardMenuView(Context context) {
        super(context);
        roboInit(context);
    }

    public DashboardMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        roboInit(context);
    }

    public DashboardMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        roboInit(context);
    }

    private void roboInit(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.dashboard_menu_view, this, true);
        if (!isInEditMode()) {
            RoboGuice.getInjector(context).injectMembers(this);
            RoboGuice.getInjector(context).injectViewMembers(this);
        }
    }



    /**
     * Runs when this view is itself inflated from XML, after the constructor has injected the
     * fields, so the buttons exist when listeners are attached.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initGui();
    }

    /**
     * MenuButton overrides setOnClickListener to store this handler and call it from its own touch
     * handling, passing itself as the view.
     */
    private void initGui() {
        if (!isInEditMode()) {

            safeRideButton.setOnClickListener(eventHandler);
            groupsButton.setOnClickListener(eventHandler);
            addDrinkButton.setOnClickListener(eventHandler);
            drinksButton.setOnClickListener(eventHandler);
            timeLineButton.setOnClickListener(eventHandler);
            achievementsButton.setOnClickListener(eventHandler);
            settingsButton.setOnClickListener(eventHandler);
            recipesButton.setOnClickListener(eventHandler);
            disclaimerButton.setOnClickListener(eventHandler);
        }
    }


    /**
     * How far the menu is expanded.
     * @param ratio 1 = fully expanded.  0 = fully shrunk.
     */
    public void onShrink(float ratio) {
        // Title alpha follows the ratio directly: at 0.5 each label is half visible, and the icons
        // are left as they are.
        safeRideButton.setTextTransparency(ratio);
        groupsButton.setTextTransparency(ratio);
        addDrinkButton.setTextTransparency(ratio);
        drinksButton.setTextTransparency(ratio);
        timeLineButton.setTextTransparency(ratio);
        achievementsButton.setTextTransparency(ratio);
        settingsButton.setTextTransparency(ratio);
        recipesButton.setTextTransparency(ratio);
        disclaimerButton.setTextTransparency(ratio);

        // 60 dp converted to pixels for the current screen; at a density of 2.0 this is 120.
        float heightTotal = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());

        // Both label rows shrink together: on that screen a ratio of 0.5 gives 60 px each, and a
        // ratio of 0 gives 0.
        myStuffLabelContainer.getLayoutParams().height = (int) (heightTotal * ratio);
        moreContainer.getLayoutParams().height = (int) (heightTotal * ratio);
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    private class EventHandler implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Identity comparisons in button order; a view that matches none of the nine is
            // ignored.
            if (v.equals(safeRideButton)) {
                menuListener.menuChosen(MenuItem.SAFE_RIDE);
            } else if (v.equals(groupsButton)) {
                menuListener.menuChosen(MenuItem.MY_GROUPS);
            } else if (v.equals(addDrinkButton)) {
                menuListener.menuChosen(MenuItem.ADD_DRINK);
            } else if (v.equals(drinksButton)) {
                menuListener.menuChosen(MenuItem.MY_DRINKS);
            } else if (v.equals(timeLineButton)) {
                menuListener.menuChosen(MenuItem.TIMELINE);
            } else if (v.equals(achievementsButton)) {
                menuListener.menuChosen(MenuItem.ACHIEVEMENTS);
            } else if (v.equals(settingsButton)) {
                menuListener.menuChosen(MenuItem.SETTINGS);
            } else if (v.equals(recipesButton)) {
                menuListener.menuChosen(MenuItem.RECIPES);
            } else if (v.equals(disclaimerButton)) {
                menuListener.menuChosen(MenuItem.DISCLAIMER);
            }
        }
    }

}
