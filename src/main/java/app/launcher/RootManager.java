package app.launcher;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Root access for the features that need it (expanding the status bar, HTC window flags). The
 * helper binary that runs as root lives in the app's files; it is deleted when the system
 * changes, so the next use sets it up again for the new system.
 */
public final class RootManager {
    private static RootManager instance;

    private final File binaryFile;

    private RootManager(final Context context) {
        binaryFile = new File(context.getFilesDir(), "root_helper");
    }

    public static synchronized RootManager getInstance(final Context context) {
        if (instance == null) {
            instance = new RootManager(context.getApplicationContext());
        }
        return instance;
    }

    public File getBinaryFile() {
        return binaryFile;
    }

    /**
     * The root shell kept open between calls, so the user is asked only once per process.
     */
    private Process suProcess;
    private DataOutputStream suInput;

    /**
     * Opens the root shell if it is not open yet and checks that it really runs as uid 0. Throws
     * when su is missing, or when the user or the root manager app refuses. Blocks until then.
     */
    public synchronized void initialize() throws IOException {
        if (isReady()) {
            return;
        }
        final Process process = Runtime.getRuntime().exec("su");
        final DataOutputStream input = new DataOutputStream(process.getOutputStream());
        final BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
        final String uid;
        try {
            input.writeBytes("id -u\n");
            input.flush();
            uid = output.readLine();
        } catch (IOException e) {
            process.destroy();
            throw e;
        }
        if (uid == null || !"0".equals(uid.trim())) {
            process.destroy();
            throw new IOException("Root access refused");
        }
        suProcess = process;
        suInput = input;
    }

    /**
     * True while the root shell opened by initialize() is still running.
     */
    public synchronized boolean isReady() {
        if (suProcess == null) {
            return false;
        }
        try {
            suProcess.exitValue();
        } catch (IllegalThreadStateException stillRunning) {
            return true;
        }
        suProcess = null;
        suInput = null;
        return false;
    }

    /**
     * HTC's status bar service takes the transparent background through a call of its own. Its
     * code is looked up on the device, so nothing is sent where that call does not exist.
     */
    public void setBackgroundTransparent(final boolean transparent) {
        final String descriptor = "com.android.internal.statusbar.IStatusBarService";
        final Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        data.writeInt(transparent ? 1 : 0);
        transact("statusbar", descriptor + "$Stub", "TRANSACTION_setBackgroundTransparent", data);
        data.recycle();
    }

    /**
     * Sends a binder call to a system service as root, through the shell's "service call". The
     * transaction code is read from the AIDL stub class; data must start with the interface token
     * of that stub's interface (service call writes its own) and hold only plain values, which
     * are passed on as 32-bit words. Failures are logged and the call is dropped.
     */
    public synchronized void transact(final String service, final String stubClassName,
            final String codeFieldName, final Parcel data) {
        if (!isReady()) {
            return;
        }
        final int code;
        try {
            final Field field = Class.forName(stubClassName).getDeclaredField(codeFieldName);
            field.setAccessible(true);
            code = field.getInt(null);
        } catch (Exception e) {
            ErrorLogger.log(e);
            return;
        }
        final int dollar = stubClassName.lastIndexOf('$');
        final String descriptor = dollar > 0 ? stubClassName.substring(0, dollar) : stubClassName;
        final Parcel header = Parcel.obtain();
        header.writeInterfaceToken(descriptor);
        final int start = header.dataSize();
        header.recycle();

        final byte[] bytes = data.marshall();
        final ByteBuffer words = ByteBuffer.wrap(bytes, start, bytes.length - start).order(ByteOrder.nativeOrder());
        final StringBuilder command = new StringBuilder("service call ").append(service).append(' ').append(code);
        while (words.remaining() >= 4) {
            command.append(" i32 ").append(words.getInt());
        }
        command.append(" >/dev/null 2>&1\n");
        try {
            suInput.writeBytes(command.toString());
            suInput.flush();
        } catch (IOException e) {
            ErrorLogger.log(e);
            suProcess.destroy();
            suProcess = null;
            suInput = null;
        }
    }

    /**
     * Only looks for an su file on the PATH; it does not ask for root.
     */
    public static boolean hasSuBinary() {
        final String path = System.getenv("PATH");
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        for (final String dir : path.split(":")) {
            if (new File(dir, "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs a harmless command through su, which makes the root manager app ask the user. True
     * only when it was granted. Blocks until the user answers.
     */
    public static boolean requestRoot() {
        final Shell.Result result = new Shell().su.run("id");
        return result.exitCode != null && result.exitCode == 0;
    }
}
