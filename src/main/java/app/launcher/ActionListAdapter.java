package app.launcher;

import com.qualemex.launcher.R;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualemex.launcher.adapter.NovaActionRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the launcher's own actions (app drawer, notifications, screen off, ...) in the
 * pickers that choose what a gesture, a button or a new home-screen shortcut does. A tap hands the
 * listener the action as a shortcut result: name, icon and the intent that runs it.
 */
public class ActionListAdapter extends RecyclerView.Adapter<NovaActionRecyclerViewHolder> {

    /** Told which action was picked. */
    public interface ActionClickListener {
        void onActionSelected(Intent shortcut);
    }

    private final Activity activity;
    private final ActionClickListener listener;
    private final List<LauncherAction> actions = new ArrayList<>();

    /**
     * showNone adds "None" first, for settings where doing nothing is a choice; forFolder adds the
     * actions that only make sense on a folder's swipe.
     */
    public ActionListAdapter(final Activity activity, final ActionClickListener listener,
            final boolean showNone, final boolean forFolder) {
        this.activity = activity;
        this.listener = listener;
        for (LauncherAction action : LauncherAction.values()) {
            switch (action) {
                case NONE:
                    if (showNone) {
                        actions.add(action);
                    }
                    break;
                case OPEN_FOLDER:
                case FIRST_ITEM_IN_FOLDER:
                    if (forFolder) {
                        actions.add(action);
                    }
                    break;
                case SET_DEFAULT_LAUNCHER:
                    // Offered by the launcher itself, not as a pickable action.
                    break;
                default:
                    actions.add(action);
                    break;
            }
        }
    }

    /** The name shown for an action. */
    static int getTitleRes(final LauncherAction action) {
        switch (action) {
            case NONE:
                return R.string.nova_action_none;
            case APP_DRAWER:
                return R.string.nova_action_app_drawer;
            case TOGGLE_STATUS_BAR:
                return R.string.nova_action_toggle_notification_bar;
            case EXPAND_STATUS_BAR:
                return R.string.nova_action_expand_notification_bar;
            case EXPAND_STATUS_SETTINGS_BAR:
                return R.string.nova_action_expand_notification_settings_bar;
            case SHOW_PREVIEWS:
                return R.string.nova_action_show_previews;
            case GOTO_DEFAULT_SCREEN:
                return R.string.nova_action_default_screen;
            case GOTO_SCREEN:
                return R.string.nova_action_goto_screen;
            case VOICE_SEARCH:
                return R.string.nova_action_voice_search;
            case ASSIST:
                return R.string.nova_action_assist;
            case NOVA_SETTINGS:
                return R.string.nova_settings;
            case TOGGLE_DOCK:
                return R.string.nova_action_toggle_dock;
            case TEXT_SEARCH:
                return R.string.nova_action_text_search;
            case SHOW_RECENT_APPS:
                return R.string.nova_action_show_recent_apps;
            case OPEN_FOLDER:
                return R.string.nova_action_open_folder;
            case FIRST_ITEM_IN_FOLDER:
                return R.string.nova_action_folder_first_item;
            case APP_SEARCH:
                return R.string.nova_action_app_search;
            case SCREEN_OFF:
                return R.string.nova_action_screen_off;
            case GOOGLE_NOW:
                return R.string.nova_action_google_now;
            default:
                return R.string.nova_action_none;
        }
    }

    /**
     * The shortcut result for an action. NONE runs nothing, so its result carries no intent and
     * no icon, only its name.
     */
    private Intent createShortcut(final LauncherAction action) {
        final Intent shortcut = new Intent();
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(getTitleRes(action)));
        final Intent intent = action.toIntent();
        if (intent != null) {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(activity, action.getIconRes()));
        }
        return shortcut;
    }

    @Override
    public NovaActionRecyclerViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new NovaActionRecyclerViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.nova_action_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final NovaActionRecyclerViewHolder holder, final int position) {
        final LauncherAction action = actions.get(position);
        holder.name.setText(getTitleRes(action));
        holder.icon.setImageResource(action.getIconRes());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                listener.onActionSelected(createShortcut(action));
            }
        });
    }

    @Override
    public int getItemCount() {
        return actions.size();
    }
}
