// Stand-in for the Samsung Mobile SDK pen package (not served by any registry). Pen input is Android's own stylus
// input here, so the package always initializes; SpenView hands on the hover events that Android delivers.
package com.samsung.android.sdk.pen;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spen {

    public void initialize(Context context) throws SsdkUnsupportedException {
    }
}
