/*
 * Remote context manager service contract with one call, registerListener, which
 * ContextManagerServiceProxy sends as transaction 15.
 */
package app.launcher;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface IContextManagerService
  extends IInterface
{
  public abstract void registerListener(IContextManagerPendingResult paramIContextManagerPendingResult, String paramString1, String paramString2, String paramString3, ContextParams paramContextParams)
    throws RemoteException;
}
