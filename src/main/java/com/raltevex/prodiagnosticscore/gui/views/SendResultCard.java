/*
 * Card that shows the progress of sending results: a state of NONE, SENDING, SUCCESS or FAIL
 * selects which of an icon and a progress bar is visible and which image the icon shows. The inner
 * views are bound later through setupInnerViewElements rather than at construction. updateViews
 * acts only once both the state and those views are present, so setState and
 * setupInnerViewElements may be called in either order. Clicks on the supplied view reach the
 * registered listener unless the progress bar is showing.
 */
package com.raltevex.prodiagnosticscore.gui.views;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.R;

public class SendResultCard extends CardView {

    public enum SendResultCardState {
        NONE,
        SENDING,
        SUCCESS,
        FAIL
    }

    public interface OnSendResultCardClicked {
        void onSendResultCardClicked();
    }

    private OnSendResultCardClicked clickListener;
    protected CardView mCard;
    protected SendResultCardState state;
    protected ImageView mImage;
    protected TextView mTitle;
    protected ProgressBar mProgressBar;

    public SendResultCard(Context context) {
        super(context);
    }

    /**
     * updateViews does nothing until both state and the views are set. This call also
     * binds the views that setState needs.
     */
    public void setupInnerViewElements(ViewGroup parent, View view) {
        // Views are looked up in parent, while the click listener goes on view, so the two may
        // differ.
        mImage = (ImageView) parent.findViewById(R.id.card_image);
        mProgressBar = (ProgressBar) parent.findViewById(R.id.card_progressBar);
        mTitle = (TextView) parent.findViewById(R.id.card_title);

        updateViews();

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateViews shows the progress bar only for SENDING, so clicks are ignored while
                // a send is in progress.
                if (mProgressBar.getVisibility() == VISIBLE)
                    return;

                clickListener.onSendResultCardClicked();
            }
        });
    }

    public void setOnSendResultCardClicked(OnSendResultCardClicked clickListener) {
        this.clickListener = clickListener;
    }

    public SendResultCardState getState() {
        return state;
    }

    public void setState(SendResultCardState state) {
        this.state = state;

        updateViews();
    }

    private void updateViews() {
        // mTitle is not checked because no state changes it.
        if (state == null || mImage == null || mProgressBar == null)
            return;
        switch (state) {
            case NONE:
                mImage.setVisibility(VISIBLE);
                mProgressBar.setVisibility(INVISIBLE);
                mImage.setImageResource(R.drawable.ic_backup_black_48dp);
                break;
            case SENDING:
                mImage.setVisibility(INVISIBLE);
                mProgressBar.setVisibility(VISIBLE);
                break;
            case SUCCESS:
                mImage.setVisibility(VISIBLE);
                mProgressBar.setVisibility(INVISIBLE);
                mImage.setImageResource(R.drawable.result_pass);
                break;
            case FAIL:
                mImage.setVisibility(VISIBLE);
                mProgressBar.setVisibility(INVISIBLE);
                mImage.setImageResource(R.drawable.result_fail);
                break;
        }
    }
}
