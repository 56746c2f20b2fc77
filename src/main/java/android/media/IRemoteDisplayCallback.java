/*
 * Defines a binder callback that receives each new RemoteDisplayState through onStateChanged.
 */
package android.media;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteDisplayCallback
  extends IInterface
{
  public abstract void onStateChanged(RemoteDisplayState state)
    throws RemoteException;
}
