/*
 * Callback contract for context manager results. Each overload takes a Status plus the payload of
 * one reply kind. ContextManagerPendingResultStub maps transaction codes 1, 2, 3, 5, 6, 7 and 8
 * onto these overloads, so a new overload also needs a matching code there.
 */
package app.launcher;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

public abstract interface IContextManagerPendingResult
  extends IInterface
{
  public abstract void onResult(Status paramStatus)
    throws RemoteException;

  public abstract void onResult(Status paramStatus, DataHolder paramDataHolder)
    throws RemoteException;

  /**
   * Both DataHolders arrive together under code 2, read in this order.
   */
  public abstract void onResult(Status paramStatus, DataHolder paramDataHolder1, DataHolder paramDataHolder2)
    throws RemoteException;

  public abstract void onResult(Status paramStatus, ContextBundle paramContextBundle)
    throws RemoteException;

  public abstract void onResult(Status paramStatus, ContextResponse paramContextResponse)
    throws RemoteException;

  public abstract void onResult(Status paramStatus, ContextItemList paramContextItemList)
    throws RemoteException;

  public abstract void onResult(Status paramStatus, ContextData paramContextData)
    throws RemoteException;
}
