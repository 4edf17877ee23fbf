/*
 * Contract for a component that hosts typed API calls. It reports whether it is ready, can dump
 * its state to a writer, and is told of attach, start and destroy. apiEnqueue and submit each
 * return the same call type they receive.
 */
package app.launcher;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public interface ComponentHost {
    void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

    boolean isReady();
    <A extends Api.AnyClient, R extends Result, T extends TypedApiCall<R, A>> T apiEnqueue(T method);
    <A extends Api.AnyClient, T extends TypedApiCall<? extends Result, A>> T submit(T method);
    void onAttach();
    void onDestroy();
    void onStart();
}
