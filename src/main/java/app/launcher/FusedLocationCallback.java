/*
 * Binder interface type for the fused location provider callback; it declares no methods.
 */
package app.launcher;

import android.os.IInterface;

public interface FusedLocationCallback extends IInterface {
}
