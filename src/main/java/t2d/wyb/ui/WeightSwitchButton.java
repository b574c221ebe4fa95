/*
 * A button that shows its current weight unit as its own label and flips between lbs and kg on
 * each tap; callers read the choice with getWeightType.
 */
package t2d.wyb.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the unit a weight is typed in; a tap switches between pounds and kilograms. Starts at
 * pounds.
 */
public class WeightSwitchButton extends MyriadButton implements View.OnClickListener {

    public enum WeightType {
        LBS("lbs"),
        KG("kg");

        /**
         * The text shown on the button for this unit.
         */
        String label;

        WeightType(String label) {
            this.label = label;
        }
    }

    private WeightType weightType = WeightType.LBS;

    public WeightSwitchButton(Context context) {
        super(context);
        initGui();
    }

    public WeightSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGui();
    }

    public WeightSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGui();
    }

    private void initGui() {
        setText(weightType.label);
        // The button listens to itself, so another click listener set on it would replace this one
        // and stop the toggling.
        setOnClickListener(this);
    }

    public WeightType getWeightType() {
        return weightType;
    }

    @Override
    public void onClick(View v) {
        weightType = weightType == WeightType.LBS ? WeightType.KG : WeightType.LBS;
        setText(weightType.label);
    }
}
