/*
 * Value pairing a non-null login outcome with an optional resolved service name. Equality compares
 * both fields through Intrinsics.areEqual, so two null services are equal.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class LoginAttempt {
   public final LoginOutcome outcome;
   public final String resolvedService;

   public LoginAttempt(LoginOutcome outcome, String resolvedService) {
      Intrinsics.checkNotNullParameter(outcome, "outcome");
      this.outcome = outcome;
      this.resolvedService = resolvedService;
   }

   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof LoginAttempt)) {
         return false;
      } else {
         LoginAttempt attempt = (LoginAttempt)other;
         // Returns false on the first field that differs, checking outcome before service.
         return !Intrinsics.areEqual(this.outcome, attempt.outcome)?false:!Intrinsics.areEqual(this.resolvedService, attempt.resolvedService)?false:true;
      }
   }

   public int hashCode() {
      // A null service contributes 0, so equal instances with null services also hash alike.
      int serviceHash = 0;
      int outcomeHash = this.outcome.hashCode() * 31;
      String service = this.resolvedService;
      if(service != null) {
         serviceHash = service.hashCode();
      }

      // outcome's hash is multiplied by 31 before the service hash is added, so swapping field
      // values changes the result.
      return outcomeHash + serviceHash;
   }

   public String toString() {
      return "LoginAttempt(outcome=" + this.outcome + ", resolvedService=" + this.resolvedService + ")";
   }
}
