// Stand-in for the Samsung Mobile SDK edge screen window (not served by any registry). This device has no edge
// screen (see Slook), so there is no sub-window and content set on it is not shown.
package com.samsung.android.sdk.look.cocktailbar;

import android.app.Activity;
import android.view.View;
import android.view.Window;

public class SlookCocktailSubWindow {

    public static Window getSubWindow(Activity activity) {
        return null;
    }

    public static void setSubContentView(Activity activity, View view) {
    }
}
