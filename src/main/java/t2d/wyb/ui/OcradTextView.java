/*
 * Text view that always draws with the fonts/OCRAStd.otf asset, whatever attributes it is given.
 */
package t2d.wyb.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class OcradTextView extends TextView {

    public OcradTextView(Context context) {
        super(context);
        initGui(context);
    }

    public OcradTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGui(context);
    }

    public OcradTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGui(context);
    }

    private void initGui(Context context) {
        // Every constructor reaches this method, so each instance loads the asset through its own
        // createFromAsset call.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/OCRAStd.otf"));
    }
}
