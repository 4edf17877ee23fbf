package app.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;

/**
 * A widget provider together with the cells it takes on this launcher's grid. Besides the
 * widgets of installed apps it describes the launcher's own (custom) widgets, which no
 * AppWidgetProviderInfo of the system stands for.
 */
public class WidgetConfig extends AppWidgetProviderInfo {
    public boolean isCustomWidget;
    public int spanX;
    public int spanY;
    public int minSpanX;
    public int minSpanY;

    /**
     * One of the launcher's own widgets. Its size is held in cells, in the slots that
     * NovaWidgetInfo reads back as getDensity (width) and getHeightScale (height); its preview
     * drawable, of the launcher's resources, in the one it reads back as getId.
     */
    public WidgetConfig(final Context context, final WidgetInfo widget) {
        isCustomWidget = true;
        provider = widget.getComponent();
        label = widget.getLabel(context);
        previewImage = widget.getId();
        final CellIconSpecs cell = LauncherAppState.getInstance().getGridHolder().getGrid().profile;
        minWidth = Math.round(widget.getDensity() * cell.cellWidthPx);
        minHeight = Math.round(widget.getHeightScale() * cell.cellHeightPx);
        minResizeWidth = minWidth;
        minResizeHeight = minHeight;
        initSpans();
    }

    private WidgetConfig(final Parcel in) {
        super(in);
    }

    /**
     * A copy of the system's provider info, with its spans worked out for the current grid.
     */
    public static WidgetConfig fromProviderInfo(final Context context, final AppWidgetProviderInfo info) {
        final Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        final WidgetConfig config = new WidgetConfig(parcel);
        parcel.recycle();
        config.initSpans();
        return config;
    }

    /**
     * A span is the number of desktop cells the size needs, at least one. The minimum spans come
     * from the size the widget may be resized down to, and never exceed the default spans.
     */
    private void initSpans() {
        final DynamicGrid grid = LauncherAppState.getInstance().getGridHolder().getGrid();
        final int cellWidth = Math.max(1, grid.profile.cellWidthPx);
        final int cellHeight = Math.max(1, grid.profile.cellHeightPx);
        spanX = Math.max(1, (int) Math.ceil(minWidth / (double) cellWidth));
        spanY = Math.max(1, (int) Math.ceil(minHeight / (double) cellHeight));
        minSpanX = Math.min(spanX, Math.max(1, (int) Math.ceil(minResizeWidth / (double) cellWidth)));
        minSpanY = Math.min(spanY, Math.max(1, (int) Math.ceil(minResizeHeight / (double) cellHeight)));
    }

    /**
     * The launcher's own widgets belong to the current user; before API 21 every provider does.
     */
    public ProfileHandle getUser() {
        if (isCustomWidget || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return ProfileHandle.current();
        }
        return ProfileHandle.of(getProfile());
    }

    /**
     * A custom widget's label is set when it is made; a provider's is read from its app.
     */
    public String getLabel(final PackageManager packageManager) {
        if (isCustomWidget || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return label;
        }
        return loadLabel(packageManager);
    }
}
