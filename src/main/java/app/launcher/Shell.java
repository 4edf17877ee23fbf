package app.launcher;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

/**
 * sh and su run the same code and differ only in the binary started.
 */
public class Shell {

    public ShellProcess sh = new ShellProcess("sh");
    public ShellProcess su = new ShellProcess("su");

    public Shell() {

    }

    public static class Result {

        /**
         * Null when no exit status was obtained.
         */
        public final Integer exitCode;
        public final String output;
        public final String error;

        Result(Integer exitCode, String output, String error) {
            this.exitCode = exitCode;
            this.output = output;
            this.error = error;
        }
    }

    public class ShellProcess {

        private String shellPath = "sh";

        // ctor
        public ShellProcess(String shellPath) {
            this.shellPath = shellPath;
        }

        /**
         * Starts the shell and writes "exec <command>" to its stdin so the command replaces the
         * shell. Closing stdin then ends the shell's input. The command text goes through shell
         * parsing as written. Returns null if the shell can't be started.
         */
        public Process exec2(String command) {
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(shellPath);
                DataOutputStream os = new DataOutputStream(process.getOutputStream());
                os.writeBytes("exec " + command + "\n");
                os.flush();
                os.close();
            }
            catch (Exception e) {
                process = null;
            }

            return process;
        }

        /**
         * Reads to the end of the stream and returns null when it held nothing. Lines are joined by
         * "\n" with no trailing newline.
         */
        private String readStream(InputStream inputStream) {
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            StringBuffer log = null;
            try {
                String line = dataInputStream.readLine();
                if (line != null) {
                    log = new StringBuffer(line);
                    while ((line = dataInputStream.readLine()) != null) {
                        log.append("\n").append(line);
                    }
                }
                dataInputStream.close();

            }
            catch (Exception exception) {
                Log.e("AcmeUtil", exception.getMessage());
            }
            return log != null ? log.toString() : null;
        }

        /**
         * Output is read to its end before waiting for the process, so a long output does not fill
         * its pipe and stop the command. All result fields stay null if the shell couldn't start;
         * the exit code stays null if the wait was interrupted.
         */
        public Result run(String command) {
            Process process = exec2(command);
            String output = null;
            String error = null;
            Integer exitCode = null;
            if (process != null) {
                try {
                    output = readStream(process.getInputStream());
                    error = readStream(process.getErrorStream());

                    exitCode = process.waitFor();
                }
                catch (InterruptedException ex) {
                    Log.e("AcmeUtil", "runWaitFor " + ex.toString());
                }
                catch (NullPointerException ex) {
                    Log.e("AcmeUtil", "runWaitFor " + ex.toString());
                }
            }
            return new Result(exitCode, output, error);
        }
    }
}
