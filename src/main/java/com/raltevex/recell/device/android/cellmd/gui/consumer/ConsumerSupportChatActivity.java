/*
 * Empty activity with no behavior beyond AppCompatActivity.
 */
package com.raltevex.recell.device.android.cellmd.gui.consumer;

import android.support.v7.app.AppCompatActivity;

public class ConsumerSupportChatActivity extends AppCompatActivity {

}
