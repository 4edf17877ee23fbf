/*
 * Shows backup locations as disabled section headers, each followed by its backups or by one
 * placeholder row, inside a list that must be an IsMeasuringListView. reload() rebuilds the flat
 * row list from BackupUtils.listLocations, letting each BackupTarget append its own entries, and
 * then notifies the list. getView draws headers and other rows as two view types. Managed entries
 * get an overflow menu whose rename and delete act on the item and then call reload again. When
 * storage permission is missing, the placeholder asks the host for it, and dispatchPermissions
 * reloads once it is granted.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.TextView;

import com.qualemex.launcher.widget.IsMeasuringListView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import com.afollestad.materialdialogs.MaterialDialog;

public class BackupListAdapter extends BaseAdapter implements PermissionDispatcher
{
    /**
     * Flat row list in which each BackupTarget is directly followed by its own entries or by one
     * of the two placeholder items; getCount, getEntry and the view type all read it.
     */
    private List<TitledItem> items;

    /**
     * Locations from the last reload, in the order listLocations returned them.
     */
    private List<BackupTarget> backups;
    private final PermissionHost host;
    /**
     * Header minimum height in pixels, used while the list measures; it is -1 until first resolved
     * from the theme and is then cached.
     */
    private int itemMinHeight = -1;


    /**
     * Loads the rows right away, so the adapter has content before any list observes it; host
     * supplies the Context for every later lookup.
     */
    public BackupListAdapter(PermissionHost host)
    {
        this.host = host;

        inflater = LayoutInflater.from(host.getContext());
        reload();
    }


    public void reload()
    {
        // false asks for readable locations, so nothing is write-tested and the share target is
        // not included.
        backups = BackupUtils.listLocations(host.getContext(), false);
        // The capacity is only a guess of about ten rows per location.
        items = new ArrayList<>(backups.size() * 10);
        for (BackupTarget backup : backups)
        {
            items.add(backup);
            // A true result skips the placeholder; on false, exactly one placeholder row follows
            // the header, so every location shows at least one row under it.
            if (backup.addEntries(items)) continue;

            // Only file locations can get the permission row, and only on Marshmallow or later
            // without write permission; every other case gets the empty row.
            if ((backup instanceof FileBackupTarget) && BuildVersionFlags.isMarshmallow &&
                ContextCompat.checkSelfPermission(host.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED)
                items.add(permissionItem);
            else
                items.add(noBackupsItem);
        }
        notifyDataSetChanged();
    }

    /**
     * Header rows are disabled, so not every row is enabled.
     */
    @Override public boolean areAllItemsEnabled() {return false;}
    @Override public int getCount() {return items.size();}
    public TitledItem getEntry(int position) {return items.get(position);}

    @Override public Object getItem(int position)             {       return getEntry(position);    }
    @Override public long getItemId(int position)             {       return position;    }
    @Override public int getViewTypeCount()                   {       return 2;    }
    /**
     * Only header rows (the BackupTarget entries) are disabled; placeholder and backup rows stay
     * enabled.
     */
    @Override public boolean isEnabled(int i)                 {       return !(items.get(i) instanceof BackupTarget);    }


    /**
     * Type 0 is a section header and type 1 is every other row; the pair must match
     * getViewTypeCount so that recycled views come back to the matching branch of getView.
     */
    @Override public int getItemViewType(int position) { return items.get(position) instanceof BackupTarget ? 0 : 1; }

    @Override
    public View getView(int position, View v, ViewGroup parent)
    {
        final TitledItem entry = getEntry(position);
        if (entry instanceof BackupTarget)
        {
            if (v == null)
            {
                // The tag of a new header points at its name TextView, so later binds skip
                // findViewById.
                v = inflater.inflate(R.layout.list_section, parent, false);
                int padding = DimenUtils.dpToPx(24);
                v.setPadding(padding, 0, padding, 0);
                v.findViewById(R.id.shadow).setVisibility(View.INVISIBLE);
                v.setTag(v.findViewById(R.id.name));
                ((TextView) v.getTag()).setTextColor(v.getContext().getResources().getColor(R.color.backup_adapter_section_text_color));
            }

            // While the list measures, headers are held to the theme's preferred item height; in
            // normal layout the minimum is reset to 0 because the view may be recycled. The cast
            // requires the parent to be an IsMeasuringListView.
            if (((IsMeasuringListView) parent).isMeasuring())
            {
                if (itemMinHeight == -1)
                {
                    TypedValue tv = new TypedValue();
                    // If the theme lacks the attribute the adapter fails rather than guess a
                    // height.
                    if (host.getContext().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, tv, true))
                        itemMinHeight = MathUtil.round(tv.getDimension(host.getContext().getResources().getDisplayMetrics()));
                    else
                        throw new IllegalStateException("Expected theme to define listPreferredItemHeight.");
                }
                v.setMinimumHeight(itemMinHeight);
            }
            else v.setMinimumHeight(0);

            TextView section = (TextView) v.getTag();
            // The 8dp top and bottom padding and the 16dp gap to the icon are applied again on
            // every bind.
            int smallPadding = DimenUtils.dpToPx(8);
            section.setCompoundDrawablePadding(DimenUtils.dpToPx(16));
            section.setPadding(0, smallPadding, 0, smallPadding);
            section.setText(entry.getTitle(host.getContext()));
            // From API 17 the icon is placed at the start edge, so it moves to the right in
            // right-to-left layouts; older versions always put it on the left. getTargetId serves
            // as the drawable resource.
            if (Build.VERSION.SDK_INT >= 17)
                section.setCompoundDrawablesRelativeWithIntrinsicBounds(((BackupTarget) entry).getTargetId(), 0, 0, 0);
            else
                section.setCompoundDrawablesWithIntrinsicBounds(((BackupTarget) entry).getTargetId(), 0, 0, 0);
        }
        else
        {
            // Item rows reset gravity, size, text, click handling and menu on every bind, because
            // a recycled row may have shown a placeholder or a backup before.
            if (v == null)
            {
                v = inflater.inflate(R.layout.backup_adapter_item_with_overflow, parent, false);
                // The tag holds the layout's own title size so a recycled row can restore it.
                v.setTag(((TextView) v.findViewById(R.id.title)).getTextSize());
            }

            TextView title = (TextView) v.findViewById(R.id.title);
            View menu = v.findViewById(R.id.menu);

            // Placeholders are recognised by identity against the two shared static items; their
            // null titles are never shown, since the text comes from string resources.
            if (entry == permissionItem)
            {
                title.setGravity(Gravity.CENTER);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.f);
                title.setText(R.string.permission_required);
                title.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The adapter passes itself as dispatcher, so the host's answer comes back
                        // to dispatchPermissions.
                        host.requestPermissions2(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, BackupListAdapter.this);
                    }
                });

                menu.setOnClickListener(null);
                menu.setVisibility(View.GONE);
            }
            else if (entry == noBackupsItem)
            {
                title.setGravity(Gravity.CENTER);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.f);
                title.setText(R.string.no_backups);
                title.setOnClickListener(null);
                title.setClickable(false);

                menu.setOnClickListener(null);
                menu.setVisibility(View.GONE);
            }
            else
            {
                title.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
                // Restores the size saved in the tag, in pixels as getTextSize reported it, which
                // undoes the 18sp left by a placeholder.
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) v.getTag());
                title.setOnClickListener(null);
                title.setClickable(false);
                title.setText(entry.getTitle(host.getContext()));

                // Only ManagedItems get the overflow menu; other entries hide it.
                if (entry instanceof ManagedItem)
                {
                    menu.setVisibility(View.VISIBLE);
                    final ManagedItem managedItem = (ManagedItem) entry;
                    menu.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The popup is anchored to the tapped overflow button.
                            PopupMenu popupMenu = new PopupMenu(host.getContext(), v);
                            popupMenu.inflate(R.menu.backup_restore);

                            popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener()
                            {

                                @Override
                                public boolean onMenuItemClick(MenuItem item)
                                {
                                    switch (item.getItemId())
                                    {
                                        case R.id.rename:
                                            final EditText text = new EditText(host.getContext());
                                            text.setText(managedItem.getTitle(host.getContext()));
                                            new MaterialDialog.Builder(host.getContext())
                                            .title(R.string.rename)
                                            .customView(text, true)
                                            .negativeText(R.string.cancel)
                                            .positiveText(R.string.ok)
                                            .callback(new MaterialDialog.ButtonCallback()
                                            {
                                                @Override
                                                public void onPositive(MaterialDialog dialog)
                                                {
                                                    // An empty name is ignored and the dialog closes
                                                    // without renaming.
                                                    if (TextUtils.isEmpty(text.getText().toString()))
                                                        return;

                                                    managedItem.rename(text.getText().toString());
                                                    // reload rebuilds every row, so the new file name
                                                    // appears in the list.
                                                    reload();
                                                }
                                            }).build().show();
                                            break;
                                        case R.id.send:
                                            Intent send = new Intent(Intent.ACTION_SEND);
                                            send.setType("application/vnd.novalauncher.backup");
                                            // Send expects a FileBackup. The shared stream is the
                                            // content uri of its file, through the FileProvider.
                                            send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(host.getContext(),
                                                    "com.qualemex.launcher.fileprovider", ((FileBackup) managedItem).getFile()));
                                            send.putExtra(Intent.EXTRA_TITLE, managedItem.getTitle(host.getContext()));
                                            host.getContext().startActivity(Intent.createChooser(send, "Send backup"));
                                            break;
                                        case R.id.delete:
                                            managedItem.delete();
                                            // The deleted entry disappears once reload rebuilds
                                            // the rows.
                                            reload();
                                            break;
                                    }
                                    // Returns false in every case, including ids not handled
                                    // above.
                                    return false;
                                }
                            });

                            popupMenu.show();
                        }
                    });
                }
                else
                {
                    menu.setVisibility(View.GONE);
                }
            }
        }

        return v;
    }

    @Override
    public boolean dispatchRequest(Context context, int requestCode, Intent data)
    {
        // No activity results are handled here; false reports the result as not handled.
        return false;
    }

    @Override
    public boolean dispatchPermissions(String[] permissions, int[] grantResults)
    {
        // Only the first result is checked, since a single storage permission is requested; the
        // method returns true for every result and reloads only when it was granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            reload();
        return true;
    }

    /**
     * Created in the constructor from the host's context and reused for every new row.
     */
    private final LayoutInflater inflater;

    /**
     * Shared, static marker row compared by identity in getView; the same instance is used by
     * every adapter.
     */
    public static TitledItem permissionItem = new TitledItem()
    {
        @Override
        public String getTitle(Context c)
        {
            return null;
        }
    };

    public static TitledItem noBackupsItem = new TitledItem()
    {
        @Override
        public String getTitle(Context c)
        {
            return null;
        }
    };

    /**
     * A backup reached through a Uri: it can be opened for restore, but rename and delete throw.
     */
    public static class UriItem implements ManagedItem
    {
        private Uri uri;

        public UriItem(Uri uri)
        {
            this.uri = uri;
        }

        @Override
        public String getTitle(Context context)
        {
            // The trailing extension is removed with a regex, so a last segment of home.novabackup
            // gives the title home.
            return uri.getLastPathSegment().replaceAll(".novabackup$", "");
        }

        @Override
        public void restore(Context context)
        {
            // Open failures are rethrown unchecked; the stream goes to restoreBackup, whose
            // ZipInputStream closes it.
            ContentResolver cr = context.getContentResolver();
            InputStream is;
            try
            {
                is = cr.openInputStream(uri);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }

            BackupUtils.restoreBackup(context, is);
        }

        @Override
        public void rename(String title)
        {
            // Renaming or deleting a plain stream is not supported and throws.
            throw new RuntimeException("Cannot rename stream");
        }

        @Override
        public void delete()
        {
            throw new RuntimeException("Cannot delete stream");
        }
    }

    /**
     * A backup stored as a local file; it is also exposed as a file Uri for restore, while rename
     * and delete work on the file itself.
     */
    public static class FileBackup extends UriItem
    {
        private final File file;

        public FileBackup(File file)
        {
            super(Uri.fromFile(file));
            this.file = file;
        }

        @Override
        public void rename(String title)
        {
            // The new name keeps the folder, adds the extension and turns slashes into dashes, so
            // a title such as a/b becomes a-b.novabackup in the same directory.
            File n = new File(file.getParentFile(), (title + ".novabackup").replace("/", "-"));
            file.renameTo(n);
        }

        @Override
        public void delete()
        {
            file.delete();
        }

        public File getFile()
        {
            return file;
        }
    }

    /**
     * Anything that can appear as a row; its title may come from resources through the Context.
     */
    public static interface TitledItem
    {
        String getTitle(Context context);
    }

    /**
     * A titled item that can also build a share Intent and supply the dispatcher for it.
     */
    public static interface ShareableItem extends TitledItem
    {
        IntentDispatcher getDispatcher();
        Intent createShareIntent();
    }

    /**
     * Entries the overflow menu can act on; restore reads the backup back into the launcher.
     */
    public static interface ManagedItem extends TitledItem
    {
        void restore(Context context);
        void rename(String title);
        void delete();
    }
}
