package app.launcher;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Remote flag lookup. Each getter takes a name, a value of its return type and an int. init takes
 * the caller's context, wrapped.
 */
public abstract interface IContextFlags
  extends IInterface
{
  public abstract boolean getBooleanFlagValue(String paramString, boolean paramBoolean, int paramInt)
    throws RemoteException;

  public abstract int getIntFlagValue(String paramString, int paramInt1, int paramInt2)
    throws RemoteException;

  public abstract long getLongFlagValue(String paramString, long paramLong, int paramInt)
    throws RemoteException;

  public abstract String getStringFlagValue(String paramString1, String paramString2, int paramInt)
    throws RemoteException;

  public abstract void init(IObjectWrapper paramContextConfig)
    throws RemoteException;
}
