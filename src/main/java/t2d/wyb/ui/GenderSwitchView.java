/*
 * Two-button male/female switch with a sliding indicator. selection holds the choice, 0 for male
 * and 1 for female. Clicks and setGender change it through selectLeft and selectRight, which
 * animate the indicator to x 0 or to one indicator width. getGender turns the choice into "male"
 * or "female", and onLayout re-places the indicator for a female choice made before the view had a
 * size.
 */
package t2d.wyb.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

import t2d.wyb.R;

public class GenderSwitchView extends LinearLayout implements View.OnClickListener {
    /**
     * Starts at 0, so the switch reads "male" until something selects the other side.
     */
    private int selection = 0;

    @InjectView(R.id.male_button)
    private MyriadButton maleButton;

    @InjectView(R.id.female_button)
    private MyriadButton femaleButton;

    @InjectView(R.id.selected_layout)
    private View selectedLayout;

    public GenderSwitchView(Context context) {
        super(context);
        roboInit(context);
    }

    public GenderSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        roboInit(context);
    }

    public GenderSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        roboInit(context);
    }

    /**
     * Inflates the switch layout and injects the button and indicator fields; injection is skipped
     * in the layout editor, where the fields stay null.
     */
    private void roboInit(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.gender_switch_view, this, true);
        if (!isInEditMode()) {
            RoboGuice.getInjector(context).injectMembers(this);
            RoboGuice.getInjector(context).injectViewMembers(this);
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initGui();
    }



    private void initGui() {
        if (!isInEditMode()) {
            maleButton.setOnClickListener(this);
            femaleButton.setOnClickListener(this);
        }
    }

    private void selectLeft() {
        // Only a real change animates, so repeated taps on the already chosen side do nothing.
        if (selection != 0) {
            selection = 0;
            selectedLayout.animate().x(0).setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    private void selectRight() {
        if (selection != 1) {
            selection = 1;
            // Moves one indicator width from the left. Before the first layout getWidth() is 0;
            // onLayout then moves it.
            selectedLayout.animate().x(selectedLayout.getWidth()).setInterpolator(new DecelerateInterpolator()).start();
        }
    }


    /**
     * Places the indicator of a female selection made before this size was known.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && selection == 1) {
            selectedLayout.animate().x(selectedLayout.getWidth()).setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    /**
     * Lowercase strings, matching the exact "male" comparison in User.getIsMale.
     */
    public String getGender() { return selection == 0 ? "male" : "female"; }

    /**
     * With User.getIsMale as input, an unset gender gives false and so selects female.
     */
    public void setGender(boolean isMale) { if (isMale) selectLeft(); else selectRight(); }

    @Override
    public void onClick(View v) {
        if (maleButton.equals(v)) {
            selectLeft();
        } else if (femaleButton.equals(v)) {
            selectRight();
        }
    }

}
