/*
 * Pairs a ConnectionResult, which must not be null, with an error code that ErrorResolutionTask
 * passes along when starting a resolution. Both values are fixed at construction.
 */
package app.launcher;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.Preconditions;

final class ErrorResult {
   private final ConnectionResult connectionResult;
   private final int errorCode;

   ErrorResult(ConnectionResult connectionResult, int errorCode) {
      Preconditions.checkNotNull(connectionResult);
      this.connectionResult = connectionResult;
      this.errorCode = errorCode;
   }

   final ConnectionResult getConnectionResult() {
      return connectionResult;
   }

   final int getErrorCode() {
      return errorCode;
   }
}
