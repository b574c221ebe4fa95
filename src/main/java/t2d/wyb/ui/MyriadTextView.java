/*
 * Text view that picks one of three font files from the attribute at index 0 of
 * R.styleable.MyriadText and applies it as its typeface. "bold" and "light" select their own
 * files; any other value, or none at all, selects the regular file.
 */
package t2d.wyb.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import org.apache.commons.lang3.ObjectUtils;

import t2d.wyb.R;

public class MyriadTextView extends TextView {

    public MyriadTextView(Context context) {
        super(context);
        initGui(context, null);
    }

    public MyriadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGui(context, attrs);
    }

    public MyriadTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGui(context, attrs);
    }

    private void initGui(Context context, AttributeSet attrs) {
        String font;

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.MyriadText,
                0, 0);

        // A switch on a null String throws, so a missing attribute, including the null attrs of
        // the one-argument constructor, becomes "regular" before the comparison.
        switch (ObjectUtils.defaultIfNull(a.getString(0), "regular")) {
            case "bold":
                font = "fonts/MyriadPro-Bold.otf";
                break;
            case "light":
                font = "fonts/MyriadPro-Light.otf";
                break;
            default:
                font = "fonts/MyriadPro-Regular.otf";
        }
        a.recycle();

        setTypeface(Typeface.createFromAsset(context.getAssets(), font));
    }


}
