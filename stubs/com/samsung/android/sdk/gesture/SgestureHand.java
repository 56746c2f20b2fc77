// Stand-in for the Samsung Mobile SDK hand gesture listener (not served by any registry). This device has no gesture
// sensor (see Sgesture), so a started listener receives no changes.
package com.samsung.android.sdk.gesture;

import android.os.Looper;

public class SgestureHand {

    public SgestureHand(Looper looper, Sgesture gesture) {
    }

    public void start(int mode, ChangeListener listener) {
    }

    public void stop() {
    }

    public interface ChangeListener {
        void onChanged(Info info);
    }

    public static class Info {

        private final int angle;

        Info(int angle) {
            this.angle = angle;
        }

        public int getAngle() {
            return angle;
        }
    }
}
