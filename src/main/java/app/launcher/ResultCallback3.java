/*
 * Receives one result; TypedApiCall implements it to deliver failed results.
 */
package app.launcher;

public interface ResultCallback3<R> {
   void onResult(R result);
}
