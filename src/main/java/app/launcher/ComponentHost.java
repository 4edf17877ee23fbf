package app.launcher;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public interface ComponentHost {
    void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

    boolean isReady();
    <A extends AppSet.Result, R extends Status, T extends TypedApiCall<R, A>> T apiEnqueue(T method);
    <A extends AppSet.Result, T extends TypedApiCall<? extends Status, A>> T submit(T method);
    void onAttach();
    void onDestroy();
    void onStart();
}
