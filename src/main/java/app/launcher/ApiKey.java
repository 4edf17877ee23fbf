/*
 * Wraps an Api as a map key, for example for ResultCountdown's per-API results. Equality and
 * hashing both come down to instance identity.
 */
package app.launcher;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

public final class ApiKey<O extends Api.ApiOptions> {
   private final boolean isAnonymous = true;
   private final Api<O> api;
   private final O options;
   private final int identityHash;

   public ApiKey(Api<O> api) {
      this.api = api;
      this.options = null;
      this.identityHash = System.identityHashCode(this);
   }

   public final String getApiName() {
      return api.getName();
   }

   @Override
   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (!(other instanceof ApiKey)) {
         return false;
      } else {
         ApiKey key = (ApiKey)other;
         // isAnonymous is fixed at true, so this always yields false. Only the identity check
         // above can report equality, which matches the identity-based hashCode.
         return !this.isAnonymous && !key.isAnonymous && Objects.equal(this.api, key.api) && Objects.equal(this.options, key.options);
      }
   }

   @Override
   public final int hashCode() {
      return this.identityHash;
   }
}
