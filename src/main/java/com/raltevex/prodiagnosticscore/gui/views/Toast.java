/*
 * Custom toast that shows text in its own inflated layout: the constructor inflates layout_toast
 * and installs it with setView, and both setText overloads write into that layout's text view
 * instead of the platform's.
 */
package com.raltevex.prodiagnosticscore.gui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.R;

@SuppressLint("ViewConstructor")
public class Toast extends android.widget.Toast {

    private TextView messageView;

    public Toast(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.layout_toast, null);
        messageView = (TextView) layout.findViewById(R.id.text);

        setView(layout);
    }

    @Override
    public void setText(int resId) {
        // messageView is null only if the layout has no view with id text; the text is then
        // dropped.
        if (messageView != null) {
            messageView.setText(resId);
        }
    }

    @Override
    public void setText(CharSequence s) {
        if (messageView != null) {
            messageView.setText(s);
        }
    }
}
