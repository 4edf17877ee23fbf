/*
 * Backs up and restores through the system document picker. The constructor checks which
 * activities handle a get-content request, then records whether any does and which intent to
 * launch. addEntries exposes that intent as a browse entry. save asks the host to launch a
 * create-document request with this object as dispatcher, and dispatchRequest writes the backup to
 * the URI that comes back. The browse entry's dispatcher checks a picked file off the main thread,
 * then shows a restore dialog or a toast.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.widget.Toast;

import com.qualemex.launcher.preferences.fragments.BackupPreferences;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class DocumentBackupTarget extends BackupTarget implements IntentDispatcher {
    /**
     * Shared request templates. Each accepts several MIME types through EXTRA_MIME_TYPES and is
     * limited to openable documents. The constructor copies getContentIntent instead of changing
     * it, because the static instance is shared.
     */
    public static final Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT)
            .setType("application/vnd.novalauncher.backup")
            .putExtra(Intent.EXTRA_MIME_TYPES, new String[] {
            "application/x-zip", "application/vnd.novalauncher.backup", "application/octet-stream", "application/novabackup"
            })
            .addCategory(Intent.CATEGORY_OPENABLE);

    public static final Intent openDocumentIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
            .setType("application/vnd.novalauncher.backup")
            .putExtra(Intent.EXTRA_MIME_TYPES, new String[] {
            "application/x-zip", "application/vnd.novalauncher.backup", "application/octet-stream", "application/novabackup"
            })
            .addCategory(Intent.CATEGORY_OPENABLE);

    /**
     * Set only by the constructor: true when at least one activity resolved for a form of the
     * launch intent.
     */
    private boolean available = false;
    /**
     * The intent the browse entry launches. It may carry an explicit DocumentsUI component.
     */
    private Intent launchIntent;
    
    public DocumentBackupTarget(Context context) {
        super(R.drawable.ic_action_document, context.getString(R.string.document_storage), "DOC");
        
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(getContentIntent);
        // Only when BuildVersionFlags.isKitKat is set and the manufacturer matches is the picker
        // steered to the system DocumentsUI package, and only if that package isn't already among
        // the resolvers.
        if(BuildVersionFlags.isKitKat && "samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            // On these devices, check whether the system DocumentsUI handles GET_CONTENT.
            List<ResolveInfo> resolved = pm.queryIntentActivities(intent, 0);
            boolean foundDocumentsUI = false;
            // Any resolver at all marks the target available, even if the explicit attempt below
            // later fails.
            if(resolved != null && resolved.size() > 0) {
                available = true;
                for(ResolveInfo ri: resolved) {
                    if(ri.activityInfo != null && "com.android.documentsui".equals(ri.activityInfo.packageName)) {
                        foundDocumentsUI = true;
                    }
                }
            } 
            // Example: if the only resolver is some other file manager, available becomes true and
            // foundDocumentsUI stays false, so the explicit DocumentsUI component is tried. If
            // that doesn't resolve, the component is cleared and the implicit intent is kept, and
            // the target is still available.
            if(!foundDocumentsUI) {
                // Target the DocumentsUI activity explicitly; drop the component if it can't be resolved.
                intent.setClassName("com.android.documentsui", "com.android.documentsui.DocumentsActivity");
                resolved = pm.queryIntentActivities(intent, 0);
                if(resolved != null && resolved.size() > 0) {
                    available = true;
                } else {
                    // Clearing the component turns the intent back into an implicit one, so
                    // launching still reaches whatever resolved above.
                    intent.setComponent(null);
                }
            }
        } else {
            List<ResolveInfo> resolved = pm.queryIntentActivities(intent, 0);
            available = resolved != null && resolved.size() > 0;
        }
        this.launchIntent = intent;
    }
    
    public boolean isAvailable() {
        return available;
    }

    @Override
    public boolean addEntries(List<BackupListAdapter.TitledItem> list) {
        list.add(new DocumentBrowseEntry(launchIntent));
        return true;
    }
    
    @Override
    public boolean save(Host host, String filenameHint) {
        // Slashes in the hint become dashes so the name stays a single path segment; for example,
        // "home/main" becomes "home-main" plus the backup extension.
        String filename = (filenameHint + ".novabackup").replace("/", "-");
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.setType("application/vnd.novalauncher.backup");
        intent.putExtra(Intent.EXTRA_TITLE, filename);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Raw extra key read by the system document picker, asking it to show advanced storage
        // roots.
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        // Nothing is written here. This object is passed as the dispatcher, and the writing
        // happens in dispatchRequest once a result arrives, so true only means the request was
        // sent.
        host.launchWith(intent, this);
        return true;
    }

    @Override
    public boolean dispatchRequest(Context context, int rqCode, Intent result) {
        // Acts only when rqCode equals Activity.RESULT_OK. Any other value is ignored and still
        // reported as handled.
        if(rqCode == Activity.RESULT_OK) {
            Uri data = result.getData();
            ContentResolver cr = context.getContentResolver();
            OutputStream outputStream;
            try {
                // Mode "w" opens the chosen document for writing. If it can't be opened, the error
                // is logged, nothing is written, and true is still returned.
                outputStream = cr.openOutputStream(data, "w");
            } catch(FileNotFoundException ex) {
                ErrorLogger.log(ex);
                return true;
            }
            BackupUtils.writeBackup(context, outputStream);
        }
        return true;
    }

    /**
     * List entry whose share intent is the browse intent. The dispatcher it supplies checks the
     * file the user picks.
     */
    static class DocumentBrowseEntry implements BackupListAdapter.ShareableItem {
        private final Intent browseIntent;
        
        DocumentBrowseEntry(Intent browseIntent) {
            this.browseIntent = browseIntent;
        }
        
        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.browse);
        }

        @Override
        public Intent createShareIntent() {
            return browseIntent;
        }

        @Override
        public IntentDispatcher getDispatcher() {
            // A new dispatcher is created on each call. It uses only the context and result passed
            // to it.
            return new IntentDispatcher() {

                @Override
                public boolean dispatchRequest(
                        final Context context, 
                        int rqCode, 
                        final android.content.Intent result) {
                    if(rqCode == Activity.RESULT_OK) {
                        // File reading runs on a background thread. The integer carries the
                        // outcome to onPostExecute on the main thread: 0 means a readable backup,
                        // 1 a permission error, and 2 anything else.
                        new AsyncTask<Void,Void,Integer>() {

                            @Override
                            public Integer doInBackground(Void... unused) {
                                try {
                                    InputStream is = context.getContentResolver().openInputStream(result.getData());
                                    if(BackupUtils.containsPreferences(is)) {
                                        return 0;
                                    }
                                } catch(Throwable t) {
                                    // ErrnoException exists only from API 21, so the errno check
                                    // is guarded by SDK level; on older versions every failure
                                    // gives state 2.
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        Throwable cause = t.getCause();
                                        // Only an EACCES errno wrapped as the direct cause counts
                                        // as a permission problem. Other errnos and other causes
                                        // give state 2.
                                        if(cause instanceof ErrnoException && ((ErrnoException) cause).errno == OsConstants.EACCES) {
                                            return 1;
                                        }
                                    }
                                    // fall-through
                                }
                                // Reached both when the stream holds no preferences and when an
                                // exception wasn't a permission error.
                                return 2;
                            }

                            @Override
                            public void onPostExecute(Integer state) {
                                if(state == 0) {
                                    // The picked URI is wrapped in a UriItem so the restore dialog
                                    // can read the backup from it.
                                    BackupPreferences
                                    .createRestoreDialog(
                                            context,
                                            new BackupListAdapter.UriItem(result.getData())
                                            )
                                            .show();
                                } else if(state == 1) {
                                    Toast.makeText(context, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, "Not a valid backup file", Toast.LENGTH_SHORT).show();
                                }
                            }
                            
                        }.execute();
                    }
                    return true; 
                }
                
            };
        }
    }
}
