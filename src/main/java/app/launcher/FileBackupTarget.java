/*
 * Stores backups as files in one directory. addEntries turns each regular file there with the
 * backup extension into an entry. save writes a new backup straight into that directory, without
 * launching any activity.
 */
package app.launcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

public class FileBackupTarget extends BackupTarget {
    private final File directory;
    public FileBackupTarget(int targetId, String label, String extension, File directory) {
        super(targetId, label, extension);
        this.directory = directory;
    }
    @Override
    public boolean addEntries(List<BackupListAdapter.TitledItem> list) {
        boolean hasFiles = false;
        // listFiles returns null when the directory is missing or can't be read; this yields no
        // entries and false.
        File[] files = this.directory.listFiles();
        if (files != null) {
            for (File file : files) {
                // Subdirectories are skipped, as are files whose path doesn't end with the backup
                // extension.
                if (file.isFile() && file.getAbsolutePath().endsWith(".novabackup")) {
                    list.add(new BackupListAdapter.FileBackup(file));
                    hasFiles = true;
                }
            }
        }
        return hasFiles;
    }
    @Override
    public boolean save(IntentDispatcher.Host host, String filenameHint) {
        // Example: the hint "home/main" gives the file "home-main" plus the backup extension,
        // inside directory.
        String filename = (filenameHint + ".novabackup").replace("/", "-");
        File file = new File(directory, filename);
        // The mkdirs result is ignored. A directory that can't be created shows up as a logged
        // FileNotFoundException, and false is returned.
        file.getParentFile().mkdirs();
        try {
            // Only a FileNotFoundException from opening the file makes save return false.
            FileOutputStream fos = new FileOutputStream(file);
            BackupUtils.writeBackup(host.getContext(), fos);
        } catch (FileNotFoundException ex) {
            ErrorLogger.log(ex);
            return false;
        }
        return true;
    }
}
