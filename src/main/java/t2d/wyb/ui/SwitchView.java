/*
 * A two-button switch inflated from switch_view into itself, with a selected_layout indicator that
 * slides to the chosen side. Taps on either button go through onClick to selectLeft or
 * selectRight. select then changes the state, starts the slide and notifies the listener, but only
 * when the side actually changes. The state starts at LEFT.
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

/**
 * Two-way switch laid out like GenderSwitchView. Selecting a side moves the indicator and tells the
 * listener.
 */
public class SwitchView extends LinearLayout implements View.OnClickListener {

    private Selection selection = Selection.LEFT;

    @InjectView(R.id.left_button)
    private MyriadButton leftButton;

    @InjectView(R.id.right_button)
    private MyriadButton rightButton;

    @InjectView(R.id.selected_layout)
    private View selectedLayout;

    private OnSwitchListener onSwitchListener;

    public enum Selection {
        LEFT,
        RIGHT
    }

    public interface OnSwitchListener {
        void onSwitch(Selection selection);
    }

    public SwitchView(Context context) {
        super(context);
        roboInit(context);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        roboInit(context);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        roboInit(context);
    }

    private void roboInit(Context context) {
        // Inflated before injection, so the ids the fields name already exist inside this view. In
        // the layout editor, injection is skipped.
        LayoutInflater.from(getContext()).inflate(R.layout.switch_view, this, true);
        if (!isInEditMode()) {
            RoboGuice.getInjector(context).injectMembers(this);
            RoboGuice.getInjector(context).injectViewMembers(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The buttons are wired once inflation has finished, and not at all in the layout editor.
        initGui();
    }

    private void initGui() {
        if (!isInEditMode()) {
            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
        }
    }

    public void selectLeft() {
        select(Selection.LEFT, 0);
    }

    public void selectRight() {
        // The indicator moves right by its own width: at 150 px wide it slides from x 0 to x 150.
        select(Selection.RIGHT, selectedLayout.getWidth());
    }

    private void select(Selection newSelection, float x) {
        // Selecting the side already chosen does nothing, so the listener hears only real changes.
        // It hears them as the slide starts, not when it ends.
        if (selection != newSelection) {
            selection = newSelection;
            selectedLayout.animate().x(x).setInterpolator(new DecelerateInterpolator()).start();
            if (onSwitchListener != null) {
                onSwitchListener.onSwitch(selection);
            }
        }
    }

    /**
     * Null stops the notices, e.g. while the caller moves the switch itself.
     */
    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
    }

    @Override
    public void onClick(View v) {
        if (leftButton.equals(v)) {
            selectLeft();
        } else if (rightButton.equals(v)) {
            selectRight();
        }
    }
}
