/*
 * Declares a contract for audio controls that an implementing class must supply: an on/off state
 * and a selected effect code, a headset type code, stream volume and mute queries, remote control
 * display registration, and headset and speaker trim profile arrays. The constants supply the int
 * codes and string names these methods take or return, grouped into separate numeric ranges so
 * each family can be told apart by value. Every constant and method carries @Deprecated, so each
 * use draws a compiler warning. No method has a body here, so every result depends on the
 * implementing class.
 */
package android.media;

/**
 * Fields in an interface are implicitly public static final and methods implicitly public
 * abstract, so the explicit modifiers below change nothing.
 */
public interface HtcIfAudioManager {
    @Deprecated
    public static final boolean isSupportBeats = true;

    @Deprecated
    public static final int STREAM_BLUETOOTH_SCO = 6;

    @Deprecated
    public static final int STREAM_NOTIFICATION = 5;

    @Deprecated
    public static final int STREAM_RING = 2;

    /**
     * These names are compared as plain strings, so a sender and a receiver match only when both
     * use exactly these values.
     */
    @Deprecated
    public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    @Deprecated
    public static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    @Deprecated
    public static final String EXTRA_VOLUME_STREAM_VALUE = "android.media.EXTRA_VOLUME_STREAM_VALUE";

    /*beats audio effect*/
    @Deprecated
    public static final String GLOBAL_BEATSEFFECT_CHANGE  = "android.media.GLOBAL_BEATSEFFECT_CHANGE";
    @Deprecated
    public static final String EXTRA_EFFECT_ID = "android.media.EXTRA_EFFECT_ID";
    @Deprecated
    public static final String EXTRA_BEATSEFFECT_STATUS = "android.media.EXTRA_BEATSEFFECT_STATUS";
    @Deprecated
    public static final String EXTRA_CALLER_NAME = "android.media.EXTRA_CALLER_NAME";

    //Global Sound Effect
    @Deprecated
    public final static int GLOBAL_SOUNDEFFECT_ERROR = -100;
    /**
     * Effect codes run from 800 for none up to 819 in steps of one, with a second group at 900 to
     * 902. The error code -100 lies outside both groups, so a negative result from getGlobalEffect
     * cannot be mistaken for a valid code.
     */
    @Deprecated
    public final static int GLOBAL_SOUNDEFFECT_NONE = 800;
    @Deprecated
    public final static int GLOBAL_SOUNDEFFECT_BASSBOOSTER= 801;
    @Deprecated
    public final static int GLOBAL_SOUNDEFFECT_MIDBOOSTER= 802;
    @Deprecated
    public final static int GLOBAL_SOUNDEFFECT_TREBLEBOOSTER= 803;
    @Deprecated
    public final static int GLOBAL_SOUNDEFFECT_LOUDNESS= 804;
    @Deprecated
    public final static int GLOBAL_SOUNDEFFECT_LIVE       = 805;
    @Deprecated
    public final static int GLOBAL_SOUNDEFFECT_DANCE      = 806;
    @Deprecated
    public final static int GLOBAL_SOUNDEFFECT_WARMTH     = 807;
    @Deprecated
    public final static int GLOBAL_SOUNDEFFECT_SWEETENER  = 808;
    @Deprecated
    public final static int GLOBAL_SOUNDEFFECT_VOCALBOOSTER  = 809;
    @Deprecated
    public final static int GLOBAL_SOUNDEFFECT_BLUES  = 810;
    @Deprecated
    public final static int GLOBAL_SOUNDEFFECT_CLASSICAL  = 811;
    @Deprecated
    public final static int GLOBAL_SOUNDEFFECT_COUNTRY  = 812;
    @Deprecated
    public final static int GLOBAL_SOUNDEFFECT_JAZZ  = 813;
    @Deprecated
    public final static int GLOBAL_SOUNDEFFECT_LATIN  = 814;
    @Deprecated
    public final static int GLOBAL_SOUNDEFFECT_NEWAGE  = 815;
    @Deprecated
    public final static int GLOBAL_SOUNDEFFECT_PIANO  = 816;
    @Deprecated
    public final static int GLOBAL_SOUNDEFFECT_POP  = 817;
    @Deprecated
    public final static int GLOBAL_SOUNDEFFECT_RNB  = 818;
    @Deprecated
    public final static int GLOBAL_SOUNDEFFECT_ROCK  = 819;
    @Deprecated
    public final static int GLOBAL_SOUNDEFFECT_BEATS  = 900;
    @Deprecated
    public final static int GLOBAL_SOUNDEFFECT_DTS  = 901;
    @Deprecated
    public final static int GLOBAL_SOUNDEFFECT_SRS  = 902;

    //Headset type
    @Deprecated
    public static final int HEADSET_ERROR = -1001;

    /**
     * Wired headset codes sit between 1000 and 1010, leaving 1008 and 1009 unassigned.
     * HEADSET_ERROR, declared above, is negative, so it never collides with these codes.
     */
    @Deprecated
    public static final int UR_BEATS_HEADSET = 1000;

    @Deprecated
    public static final int SOLO_BEATS_HEADSET = 1001;

    @Deprecated
    public static final int STUDIO_BEATS_HEADSET = 1002;

    @Deprecated
    public static final int PRO_BEATS_HEADSET = 1003;

    @Deprecated
    public static final int UR_BEATS_HEADSET2_0 = 1004;

    @Deprecated
    public static final int SOLO_BEATS_HEADSET2_0 = 1005;

    @Deprecated
    public static final int HTC_STOCK_EARBUDS = 1006;

    @Deprecated
    public static final int HTC_MIDTIER_HEADSET = 1007;

    @Deprecated
    public static final int OTHER_HEADSET = 1010;

    //Beats Outable devices: BT
    @Deprecated
    public static final int BEATS_PILL_BT_SPEAKER = 2000;

    /**
     * Bluetooth device codes occupy 2000 to 2010, one thousand above the wired headset codes.
     * Integer division by 1000 therefore separates the groups: for example, 2001 / 1000 = 2 and
     * 1005 / 1000 = 1.
     */
    @Deprecated
    public static final int BEATS_WIRELESS_BT_HEADSET = 2001;

    @Deprecated
    public static final int BEATBOX_BT_SPEAKER = 2002;

    @Deprecated
    public static final int GENERIC_BT_DEVICE = 2010;

    @Deprecated
    public void setBeatsState(boolean on_off, String caller_name);
    @Deprecated
    public boolean getBeatsState();
    /**
     * Takes one of the int codes above, but the parameter type does not restrict it, so range
     * checking is left to implementers.
     */
    @Deprecated
    public void setBeatsHeadset(int headsettype);
    @Deprecated
    public int getBeatsHeadset();
    @Deprecated
    public boolean isBTConnected();
    @Deprecated
    public void setGlobalEffect(int current_effect, String caller_name);
    @Deprecated
    public int getGlobalEffect();

    /**
     * Registering and unregistering take the same parameter type, so a caller can pass the same
     * object to both.
     */
    @Deprecated
    public void registerRemoteControlDisplay(IRemoteControlDisplay rcd);
    @Deprecated
    public void unregisterRemoteControlDisplay(IRemoteControlDisplay rcd);

    @Deprecated
    public int[] queryGlobalEffectList();
    @Deprecated
    public int getLastAudibleStreamVolume(int streamType);
    @Deprecated
    public boolean isStreamMute(int streamType);

    @Deprecated
    public void setCSCallVolumeOn(boolean bCallVolumeOn);
    
    @Deprecated
    public boolean isHeadsetPlugged();
    @Deprecated
    public boolean isBeatsHeadset();
    @Deprecated
    public boolean isBeatsHeadsetBT();

    /**
     * Unlike the other setters, this one returns an int, and the interface does not define what
     * that value means.
     */
    @Deprecated
    public int setIgnoreNotificationMuteSetting(boolean muteSetting);

    // volume panel control begin
    @Deprecated
    public void setVolumePanelOrientation(int orientation);
    /**
     * Profiles are passed as int arrays in matching set and get pairs, and the interface
     * constrains neither the array length nor the element values.
     */
    @Deprecated
    public void setHeadsetProfile(int[] trimProfile);
    @Deprecated
    public int[] getHeadsetProfile();
    @Deprecated
    public void setSpeakerProfile(int[] trimProfile);
    @Deprecated
    public int[] getSpeakerProfile();
    // volume panel control end
    
}
