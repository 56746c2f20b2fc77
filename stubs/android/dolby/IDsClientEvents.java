// Stand-in for the Dolby audio service client's events (a device SDK, not served by any registry).
package android.dolby;

public interface IDsClientEvents {

    void onClientConnected();

    void onClientDisconnected();

    void onProfileSettingsChanged(int profile);

    void onEqSettingsChanged(int profile, int preset);

    void onProfileSelected(int profile);

    void onProfileNameChanged(int profile, String name);

    void onDsOn(boolean on);
}
