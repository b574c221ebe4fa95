package t2d.wyb.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that can be taken away while the work it started runs, and brought back after.
 */
public class BounceButton extends Button {

    public BounceButton(Context context) {
        super(context);
    }

    public BounceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BounceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
