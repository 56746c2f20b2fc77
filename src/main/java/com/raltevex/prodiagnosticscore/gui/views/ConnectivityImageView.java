/*
 * An image view that tints its drawable by test state: red when action is needed, green when
 * completed, and gray otherwise along with a short pulse. SRC_ATOP tints only the pixels the
 * drawable already covers. A flag ensures only one pulse runs at a time, and the animation
 * listener clears it when the pulse ends.
 */
package com.raltevex.prodiagnosticscore.gui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.raltevex.prodiagnosticscore.R;

public class ConnectivityImageView extends AppCompatImageView {

    /**
     * Kept from the constructor to look up the colour resources.
     */
    private Context context;
    private boolean pulsing = false;


    public enum TestImageState {
        COMPLETED,
        ACTION_NEEDED,
        WAITING
    }

    public ConnectivityImageView(Context context) {
        super(context);
        this.context = context;
    }

    public ConnectivityImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ConnectivityImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setColorFromImageState(TestImageState state) {
        // With no drawable there is nothing to tint, so it also skips the pulse.
        if(this.getDrawable() == null) {
            return;
        }

        int color;
        switch (state) {
            case ACTION_NEEDED:
                color = ContextCompat.getColor(this.context, R.color.red);
                break;
            case COMPLETED:
                color = ContextCompat.getColor(this.context, R.color.green);
                break;
            // The default covers WAITING. Each call in this state asks for a pulse, and the
            // request is ignored while one is still running.
            default:
                color = ContextCompat.getColor(this.context, R.color.gray);
                pulseAnimation(this, 1000);
                break;
        }

        this.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The flag belongs to this instance even when another view is passed in to animate.
     */
    public void pulseAnimation(View view, int duration) {
        if(!pulsing) {
            pulsing = true;

            Animation anim = new ScaleAnimation(
                    1f, 1.1f, // Start and end values for the X axis scaling
                    1f, 1.1f, // Start and end values for the Y axis scaling
                    Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                    Animation.RELATIVE_TO_SELF, 0.5f);// Pivot point of Y scaling
            anim.setFillAfter(false);
            anim.setDuration(duration);
            // One repeat in REVERSE mode grows the view by 10% about its centre and then shrinks
            // it back. A duration of 1000 ms therefore takes 2000 ms in all, and with fill-after
            // off the view ends at its original size.
            anim.setRepeatCount(1);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the flag here lets the next WAITING call start a new pulse.
                    pulsing = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(anim);
        }
    }
}
