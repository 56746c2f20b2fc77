/*
 * Builds an alert dialog that asks where to send results. It offers a two-row list and a cancel
 * button, and tapping a row passes that row's index to the caller's listener. Both constructors
 * call configure after super, so every builder has its icon, title, list and button set as soon as
 * it is constructed.
 */
package com.raltevex.prodiagnosticscore.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import com.raltevex.prodiagnosticscore.R;

public class WizardSendResultAlertDialogBuilder extends AlertDialog.Builder
{
    @SuppressWarnings({"unused"})
    public WizardSendResultAlertDialogBuilder(Context     context,
                                              OnWizardSendResultChangedListener listener)
    {
        super(context);

        configure(context, listener);
    }

    public WizardSendResultAlertDialogBuilder(Context     context,
                                              int         themeResId,
                                              OnWizardSendResultChangedListener listener)
    {
        super(context, themeResId);

        configure(context, listener);
    }

    /**
     * The index given to the listener follows the adapter's order, 0 for Cloud and 1 for Mail, so
     * reordering the add calls changes what each index means. The listener is called without a
     * null check and must be supplied.
     */
    void configure(Context context, final OnWizardSendResultChangedListener listener)
    {
        setIcon(R.drawable.app_icon);
        setTitle(R.string.send_results);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item);
        arrayAdapter.add("Cloud");
        arrayAdapter.add("Mail");

        // Cancel only dismisses the dialog and never calls the listener.
        setNegativeButton(R.string.cancel,
                          new DialogInterface.OnClickListener()
                          {

                              @Override
                              public void onClick(DialogInterface dialog, int which)
                              {
                                  dialog.dismiss();
                              }
                          });

        // In a plain list dialog like this one, AlertDialog closes the dialog after this click
        // handler returns, so a single tap both reports the choice and dismisses it.
        setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                listener.onWizardSendResultChanged(which);
            }
        });
    }

    /**
     * Implemented by the caller to receive the index of the tapped row.
     */
    public interface OnWizardSendResultChangedListener
    {
        void onWizardSendResultChanged(int position);
    }
}
