// Stand-in for a hidden interface of older Android platforms (absent from the platform that runs this program): a
// display of remote media controls. Only HtcIfAudioManager names it, as a parameter type.
package android.media;

public interface IRemoteControlDisplay {
}
