/*
 * Custom menu entry made of an icon and a title that shrinks slightly while pressed and reports
 * taps through its own listener. The constructor reads the icon and title from XML attributes and
 * injects the views. onFinishInflate fills those views and sets up a spring whose value from 0 to
 * 1 maps to a scale from 1.0 to 0.9. A touch listener drives the spring and calls the stored click
 * listener when the finger lifts inside the bounds, in place of the view's built-in click
 * handling.
 */
package t2d.wyb.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

import t2d.wyb.R;

public class MenuButton extends LinearLayout {
    @InjectView(R.id.title)
    private TextView titleTextView;

    @InjectView(R.id.icon)
    private ImageView icon;

    private int iconRes;
    private String title;
    private OnClickListener onClickListener;
    private Spring mScaleSpring;
    /**
     * Kept from the constructor so roboInit can read the styled attributes; it is null for the
     * one-argument constructor, in which case the defaults apply.
     */
    private AttributeSet attrs;

    public MenuButton(Context context) {
        super(context);
        roboInit(context);
    }

    public MenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        roboInit(context);
    }

    public MenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attrs = attrs;
        roboInit(context);
    }

    private void roboInit(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(getContext()).inflate(R.layout.menu_button_view, this, true);
        if (!isInEditMode()) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.MenuButton,
                    0, 0);
            // Indexes 0 and 1 follow the attribute order in R.styleable.MenuButton. Without an
            // icon attribute the safe-ride drawable is used, and without a title attribute the
            // title stays null.
            iconRes = a.getResourceId(0, R.drawable.menu_saferide);
            title = a.getString(1);
            a.recycle();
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
            titleTextView.setText(title);
            icon.setImageResource(iconRes);

            SpringSystem springSystem = SpringSystem.create();
            mScaleSpring = springSystem.createSpring();
            mScaleSpring.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    float value = (float) spring.getCurrentValue();
                    // A spring value of 0 gives scale 1.0, and a value of 1 gives 1 - 0.1 = 0.9,
                    // so a press shrinks the button by a tenth.
                    float scale = 1f - (value * .1f);
                    MenuButton.this.setScaleX(scale);
                    MenuButton.this.setScaleY(scale);
                }
            });
            mScaleSpring.setEndValue(1);
            // Set after the end value, so the spring starts from 0 and the button first appears at
            // full size.
            mScaleSpring.setCurrentValue(0);

            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true for ACTION_DOWN is what makes Android deliver the later
                    // ACTION_UP or ACTION_CANCEL to this listener.
                    boolean consumed = true;
                    switch(event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mScaleSpring.setEndValue(1);
                            break;
                        case MotionEvent.ACTION_UP:
                            // Fires when the finger lifts on the button; sliding off cancels. It
                            // throws if setOnClickListener was never called.
                            if (event.getX() >= 0 && event.getX() < getWidth() && event.getY() >= 0 && event.getY() < getHeight())
                                onClickListener.onClick(MenuButton.this);
                            // falls through to release the press animation
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                        case MotionEvent.ACTION_HOVER_EXIT:
                            mScaleSpring.setEndValue(0);
                            break;
                        default:
                            // Moves and other actions are left unconsumed and change nothing.
                            consumed = false;
                            break;
                    }
                    return consumed;
                }
            });

        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The superclass is not called, so clicks reach l only through the touch listener above.
        this.onClickListener = l;
    }

    public void setTextTransparency(float ratio) {
        // Fades only the title: a ratio of 1 is opaque and 0 hides it, while the icon stays
        // visible.
        titleTextView.setAlpha(ratio);
    }


}
