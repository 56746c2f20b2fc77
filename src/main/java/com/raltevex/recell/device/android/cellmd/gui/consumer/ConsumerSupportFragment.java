/*
 * Empty fragment with no behavior beyond Fragment.
 */
package com.raltevex.recell.device.android.cellmd.gui.consumer;

import android.support.v4.app.Fragment;

public class ConsumerSupportFragment extends Fragment {

}
