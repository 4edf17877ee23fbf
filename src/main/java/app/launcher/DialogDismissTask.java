/*
 * Runs when ErrorResolutionTask's update dialog should close. It first tells the host the dialog
 * is dismissed, then dismisses the dialog if it is still showing.
 */
package app.launcher;

import android.app.Dialog;

final class DialogDismissTask extends BaseAction {
   private ErrorResolutionTask parent;

   DialogDismissTask(ErrorResolutionTask task, Dialog dialog) {
      super();
      this.parent = task;
      this.dialog = dialog;
   }

   private Dialog dialog;

   @Override
   public final void execute() {
      parent.host.onDismiss();
      if (dialog.isShowing()) {
         dialog.dismiss();
      }
   }
}
