/*
 * Text-file helpers that read a whole file into a string, overwrite a file with a string, and
 * delete a file or directory tree. Each one logs or swallows I/O failures instead of throwing.
 */
package app.launcher;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {

    public static String TAG = "AcmeUtil";

    /**
     * Every line gets the platform line separator appended, so a non-empty result always ends with
     * one and any mix of line endings is normalized. A missing file silently returns "", and other
     * read errors are logged and also return "".
     */
    public static String readFile(String path) {
        try {
            BufferedReader br = new BufferedReader(new FileReader(path), 1024);
            String line;
            String lineSeparator = System.getProperty("line.separator");
            StringBuffer sb = new StringBuffer("");

            while ((line = br.readLine()) != null) {
                sb.append(line).append(lineSeparator);
            }
            br.close();
            return sb.toString();

        } catch (FileNotFoundException e) {
            // Ignore
        } catch (IOException e) {
            Log.w(TAG, "slurp " + e.toString());
        }
        return "";
    }

    /**
     * FileWriter truncates an existing file before writing. Any I/O failure is logged and returns
     * false.
     */
    public static boolean writeFile(String path, String value) {
        boolean success;
        File file = new File(path);

        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            bw.write(value);
            bw.close();
            success = true;

        } catch (IOException e) {
            Log.w(TAG, "clobber " + e.toString());
            success = false;
        }
        return success;
    }

    /**
     * Deletion is best effort: failures are logged at verbose level or ignored, and the caller
     * gets no report of whether the tree is gone.
     */
    public static void deleteRecursively(File f) {
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            // listFiles gives null when the directory cannot be read. In that case, as with an
            // empty directory, only the directory itself is deleted.
            if (files == null || files.length == 0) {
                if (f.exists() && !f.delete()) {
                    Log.v(TAG, "failed deleting " + f);
                }
            }
            else {
                for (File f2 : files) {
                    if (f2.isDirectory()) {
                        deleteRecursively(f2);
                    }
                    else if (f2.exists() && !f2.delete()) {
                        Log.v(TAG, "failed deleting " + f2);
                    }
                }

                String[] children = f.list();
                // Because && binds tighter than ||, this reads as children == null || (empty &&
                // exists). The directory is removed only when no child remains.
                if (children == null || children.length == 0 && f.exists()) {
                    f.delete();
                }
            }
        }
        else if (f.exists()) {
            f.delete();
        }
    }

}
