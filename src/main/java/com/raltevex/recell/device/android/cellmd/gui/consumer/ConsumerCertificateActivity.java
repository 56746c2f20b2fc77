/*
 * Empty activity that adds nothing to AppCompatActivity.
 */
package com.raltevex.recell.device.android.cellmd.gui.consumer;

import android.support.v7.app.AppCompatActivity;

public class ConsumerCertificateActivity extends AppCompatActivity {

}
