/*
 * Callback interface that receives a single boolean through onChanged.
 */
package app.launcher;

public interface BooleanCallback {
   void onChanged(boolean enabled);
}
