/*
 * Sends a backup to another app instead of storing it. save writes the backup to a temporary file
 * under the external cache, exposes it through a FileProvider URI and launches a chooser with a
 * send intent. When a result comes back, dispatchRequest schedules cleanup. The target lists no
 * entries of its own.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

public class ShareBackupTarget extends BackupTarget implements IntentDispatcher {
    private File lastSharedFile = null;
    
    public ShareBackupTarget(Context context) {
        super(R.drawable.ic_action_share, context.getString(R.string.share), "SEND");
    }
    
    @Override
    public boolean addEntries(List<BackupListAdapter.TitledItem> list) {
        // This target has nothing to restore from, so no entries are added and false is returned.
        return false;
    }
    
    @Override
    public boolean save(Host host, String filenameHint) {
        Context context = host.getContext();
        String filename = (filenameHint + ".novabackup").replace("/", "-");
        // The file goes in a fileprovider_temp subfolder of the external cache dir. FileProvider
        // can only build a URI if the authority used below is configured to serve this path.
        File toShare = new File(context.getExternalCacheDir(), "fileprovider_temp/" + filename);
        try {
            toShare.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(toShare);
            BackupUtils.writeBackup(context, fos);
        } catch (FileNotFoundException ex) {
            ErrorLogger.log(ex);
            return false;
        }
        // The URI is built and shared only once the file has been written.
        Uri uri = FileProvider.getUriForFile(context, "com.qualemex.launcher.fileprovider", toShare);
        
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/vnd.novalauncher.backup");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TITLE, filename);

        lastSharedFile = toShare;
        host.launchWith(Intent.createChooser(intent, "Send backup"), this);
        
        return true;
    }

    @Override
    public boolean dispatchRequest(Context context, int rqCode, Intent result) {
        // The cleanup runs on the background handler after 2 * 60 * 1000 = 120000 ms, which leaves
        // the receiving app two minutes to read the file.
        LauncherAppState.getBackgroundHandler().postDelayed(BackupUtils.cleanupTask, 2 * 60 * 1000);
        return true;
    }

}
