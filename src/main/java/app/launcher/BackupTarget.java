/*
 * Base for places a backup can be sent or read from. Each target keeps an id, a label that serves
 * as its title, and an extension. Subclasses list existing entries and save a new backup.
 */
package app.launcher;

import android.content.Context;

import java.util.List;

public abstract class BackupTarget implements BackupListAdapter.TitledItem {
    private final int targetId;
    private final String label;
    private final String extension;
    
    BackupTarget(int targetId, String label, String extension) {
        super();
        this.targetId = targetId;
        this.label = label;
        this.extension = extension;
    }
    
    public int getTargetId() {
        return targetId;
    }
    
    @Override
    public String getTitle(Context context) {
        return label;
    }

    public String getExtension() {
        return extension;
    }
    
    /**
     * Implementations append their entries to list and return whether they added any.
     */
    public abstract boolean addEntries(List<BackupListAdapter.TitledItem> list);
    
    public abstract boolean save(IntentDispatcher.Host host, String filenameHint);
}
