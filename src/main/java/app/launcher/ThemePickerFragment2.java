/*
 * Shows the list of theme sources for picking a themed item, such as an icon, and passes the
 * choice on. onCreateView reads themeType and size options from the arguments and starts a
 * ThemeLoadTask. That task later fills themes, defaultIcons and the adapter. ThemeAdapter shows an
 * optional row of default icon choices, one card per ThemeInfo, a speed-bump row and a row that
 * opens a store search. Tapping a theme asks getPickerFor for a follow-up fragment and moves to it
 * through the hosting PickerActivity. A long press launches the package's own picker, and
 * onActivityResult relays that result back to the caller.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualemex.launcher.theme.PickerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import android.support.v7.graphics.Palette;

public class ThemePickerFragment2 extends Fragment
{

    /**
     * Theme formats scanned by ThemeLoadTask. Each supplies the intent used to find theme
     * packages, or null to skip that format.
     */
    public enum ThemeApp
    {
        NOVA("com.novalauncher.THEME"),
        GO("com.gau.go.launcherex.theme"),
        APEX("")
        {
            @Override
            public Intent createIntent()
            {
                // This format is found through a MAIN action with a theme category, so its empty
                // string is never turned into an intent.
                return new Intent(Intent.ACTION_MAIN).addCategory("com.anddoes.launcher.THEME");
            }
        },
        ;

        private String packageName;
        ThemeApp(String packageName)
        {
            this.packageName = packageName;
        }

        public Intent createIntent()
        {
            // The stored string is used as the intent action; an empty or null string gives no
            // intent.
            return TextUtils.isEmpty(packageName) ? null : new Intent(packageName);
        }
    }
    List<ThemeInfo> themes;
    /**
     * Passed on to follow-up pickers as "return-data".
     */
    private boolean returnData = true;
    ThemeType themeType;
    protected int desiredWidth;
    protected int desiredHeight;
    RecyclerView recyclerView;

    /**
     * Cleared by any scroll, so entry animations play only for rows bound before the user first
     * scrolls.
     */
    private boolean animateEntries = true;
    ThemeAdapter adapter;
    protected int iconSize;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            animateEntries = false;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            animateEntries = false;
        }
    };
    /**
     * The hosting activity's intent, captured in onCreate. ThemeLoadTask reads its default-icon
     * extras from it.
     */
    Intent launchIntent;
    /**
     * Filled by ThemeLoadTask only for the icon type. While it is null or empty, no IconChoices
     * row is added.
     */
    ArrayList<Bitmap> defaultIcons = null;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        launchIntent = getActivity().getIntent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.activity_toolbar_with_stub, container, false);

        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        toolbar.setBackground(null);
        toolbar.setTitle(getString(R.string.select_theme));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });


        ViewStub stub = (ViewStub) root.findViewById(R.id.stub);
        stub.setLayoutResource(R.layout.fragment_recyclerview);
        recyclerView = (RecyclerView) stub.inflate();

        // Any scroll, or a change in scroll state, turns off entry animations for rows bound
        // afterwards.
        recyclerView.setOnScrollListener(scrollListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setMotionEventSplittingEnabled(false);
        RecyclerView.LayoutManager layoutManager = new AppGridLayoutManager(getActivity());
        layoutManager.setItemPrefetchEnabled(false);
        recyclerView.setLayoutManager(layoutManager);

        Bundle args = getArguments();
        if (args != null)
        {
            // themeType is stored as a ThemeType ordinal, and a missing key means ICON. An ordinal
            // outside the enum's range throws ArrayIndexOutOfBoundsException.
            int typeId = args.getInt("themeType", ThemeType.ICON.ordinal());
            themeType = ThemeType.values()[typeId];
            returnData = args.getBoolean("return-data", true);
            // -1 means no requested size. An iconSize of 0 makes the adapter fall back to 64dp and
            // keeps the size out of follow-up picker arguments.
            desiredWidth = args.getInt("desiredWidth", -1);
            desiredHeight = args.getInt("desiredHeight", -1);
            iconSize = args.getInt("iconSize", 0);
            args.getInt("color", -1);
        }
        else
        {
            themeType = ThemeType.ICON;
            desiredWidth = desiredHeight = -1;
            iconSize = 0;
        }


        PackageManager pm = getActivity().getApplicationContext().getPackageManager();
        // Started only after themeType is set, because the task reads it. The application's
        // PackageManager is used for all package queries.
        new ThemeLoadTask(this, pm).execute();

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        UiLock.unlock(this);
    }

    /**
     * One selectable theme source: its package name, label, icon and an optional explicit picker
     * intent. It is ordered by sortOrder and then label, and sortOrder stays 0 unless a subclass
     * sets it.
     */
    public static class ThemeInfo implements Parcelable, Comparable
    {
        public final String packageName;
        final CharSequence label;
        final int iconResId;
        final Drawable icon;
        /**
         * Set asynchronously from the icon's palette, so it can still be 0 right after
         * construction.
         */
        int accentColor = 0;
        protected int sortOrder = 0;
        /**
         * Explicit activity for the package's own picker, or null. A long press launches it, and
         * getPickerFor forwards it as "internalPicker".
         */
        Intent launchIntentInfo;

        @Override
        public int compareTo(Object o)
        {
            // Natural ordering matches ThemeLabelComparator, except that labels compare with
            // String.compareTo, which orders by UTF-16 code units and not by the locale collator.
            return compareSortOrder((ThemeInfo) o);
        }

        ThemeInfo(String packageName, final CharSequence label, int iconResId, final Drawable icon, Intent intentInfo, final boolean dark)
        {
            this.packageName = packageName;
            this.label = label;
            this.iconResId = iconResId;
            this.icon = icon;
            this.launchIntentInfo = intentInfo;
            final Bitmap bmp = BitmapIconDrawable.toBitmap(icon);
            // derive the accent color from the icon
            if (bmp != null)
            {
                // Palette generation runs in the background and sets accentColor in the callback.
                // A picked color of 0 falls back to the same 0xFF212121 used when the icon has no
                // bitmap.
                Palette.generateAsync(bmp, new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                    int c = SwatchTextPicker.pickBodyTextColor(palette, !dark);
                    if (c == 0)
                        c = 0xFF212121;
                    accentColor = c;
                    }
                });
            }
            else
            {
                accentColor = 0xFF212121;
            }
        }

        public int compareSortOrder(ThemeInfo another) {
            if (sortOrder == another.sortOrder) {
                return label.toString().compareTo(another.label.toString());
            } else {
                return sortOrder < another.sortOrder ? -1 : 1;
            }
        }

        public static final Creator CREATOR = new Creator() {
            @Override
            public ThemeInfo createFromParcel(Parcel source) {
                return new ThemeInfo(source);
            }

            @Override
            public ThemeInfo[] newArray(int size) {
                return new ThemeInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads fields in the same order writeToParcel writes them. The icon is not parcelled, so
         * a restored item has a null icon and its label becomes a plain String.
         */
        public ThemeInfo(Parcel parcel)
        {
            packageName = parcel.readString();
            label = parcel.readString();
            iconResId = parcel.readInt();
            sortOrder = parcel.readInt();
            launchIntentInfo = parcel.readParcelable(ClassLoader.getSystemClassLoader());
            accentColor = parcel.readInt();
            icon = null;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(packageName);
            parcel.writeString(label.toString());
            parcel.writeInt(iconResId);
            parcel.writeInt(sortOrder);
            parcel.writeParcelable(launchIntentInfo, flags);
            parcel.writeInt(accentColor);
        }
    }

    /**
     * A choice supplied by the theme type itself rather than found by a package query. It carries
     * an explicit sortOrder and no launch intent.
     */
    public static class BuiltinThemeInfo extends ThemeInfo
    {
        public BuiltinThemeInfo(Resources res, final CharSequence label, int iconResId, int sortOrder, boolean dark)
        {
            // Uses the app's own package name, which getPickerFor maps to AppIconPickerFragment.
            this(res, "com.qualemex.launcher", label, iconResId, sortOrder, dark);
        }


        public BuiltinThemeInfo(Resources res, String packageName,
                final CharSequence label, int iconResId, int sortOrder, final boolean dark)
        {
            // The drawable is loaded from res right away, and the super constructor starts palette
            // extraction on it.
            super(packageName, label, iconResId, res.getDrawable(iconResId), null, dark);
            // Set after super, so the subclass's sortOrder replaces the default 0 used for package
            // themes.
            this.sortOrder = sortOrder;
        }

        public BuiltinThemeInfo(Parcel parcel) {
            super(parcel);
        }

        public static final Creator CREATOR = new Creator() {
            @Override
            public BuiltinThemeInfo createFromParcel(Parcel source)
            {
                return new BuiltinThemeInfo(source);
            }

            @Override
            public BuiltinThemeInfo[] newArray(int size)
            {
                return new BuiltinThemeInfo[size];
            }
        };

        /**
         * installedThemes holds the themes ThemeLoadTask has gathered so far, including extras
         * already added. This implementation ignores it.
         */
        public boolean isAvailable(PackageManager pm, List<ThemeInfo> installedThemes) {
            // always show "builtin" choices
            return true;
        }
    }

    /**
     * Put into the "source" extra of results relayed from a package's own picker.
     */
    protected String getSourceName() {
        return "internalpicker";
    }

    /**
     * Row item holding the default icon bitmaps. The preview child at index i shows, and returns,
     * the bitmap at index i.
     */
    public static class IconChoices
    {
        List<Bitmap> bitmaps;

        public IconChoices(List<Bitmap> bitmaps)
        {
            this.bitmaps = bitmaps;
        }
    }

    /**
     * Row layout: each item in order, then the speed bump at items.size(), then the "get more
     * themes" row at items.size() + 1.
     */
    public class ThemeAdapter extends RecyclerView.Adapter
    {
        private final List<Object> items;
        private Drawable moreIcon;
        private int iconSize;
        /**
         * Scheduled start time of the latest entry animation, used to space row animations 60 ms
         * apart.
         */
        private long lastAnimationTime = 0;

        public class DefaultChoiceViewHolder extends ThemeViewHolder
        {

            ViewGroup iconContainer;
            public DefaultChoiceViewHolder(View view)
            {
                super(view);
                iconContainer = (ViewGroup) view.findViewById(R.id.icon_preview_parent);
                // Each preview child is sized to the adapter's iconSize and handles its own
                // clicks. The listeners on the card itself are removed so only the icons react.
                for (int i = 0; i < iconContainer.getChildCount(); i++)
                {
                    View child = iconContainer.getChildAt(i);
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    params.width = iconSize;
                    params.height = iconSize;
                    child.setOnClickListener(this);
                }

                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
            }

            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                Intent data = new Intent();
                // The child index selects the choice. For the icon type, index 0 returns
                // "useDefaultIcon" with no bitmap. Any other index saves defaultIcons at that
                // index to a temporary file and returns its Uri as the result data.
                int index = iconContainer.indexOfChild(v);
                if (themeType == ThemeType.ICON && index == 0)
                {
                    data.putExtra("useDefaultIcon", true);
                }
                else
                {
                    data.setData(PickerFragment.saveTempBitmap(activity, defaultIcons.get(index)));
                    data.putExtra("color", -1);
                }
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        }

        public class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
        {

            public ImageView iconView;
            public TextView titleView;
            public TextView subtitleView;
            public View rootView;

            public ThemeViewHolder(View view)
            {
                super(view);
                this.rootView = view;
                titleView = (TextView) view.findViewById(R.id.name);
                subtitleView = (TextView) view.findViewById(R.id.info);
                iconView = (ImageView) view.findViewById(R.id.icon);
                view.setOnClickListener(this);
                view.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v)
            {
                // Positions below items.size() are ThemeInfo rows, because IconChoices rows use
                // DefaultChoiceViewHolder's own onClick. The last position opens the store search,
                // and the speed bump matches neither branch.
                if (getAdapterPosition() < items.size())
                {
                    ThemeInfo item = (ThemeInfo) items.get(getAdapterPosition());

                    Fragment picker = (Fragment) getPickerFor(item);

                    PickerActivity pickerActivity = (PickerActivity) getActivity();
                    // The cast requires the host activity to be a PickerActivity; it performs the
                    // fragment transition.
                    pickerActivity.startTransition(v, ThemePickerFragment2.this, picker);

                }
                else if (getAdapterPosition() == getItemCount() - 1)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Same title-cased store query as ThemeLoadTask builds. Any failure to start
                    // the activity is reported with a toast instead of crashing.
                    intent.setData(Uri.parse("market://search?q=%23Nova.Theme+" +
                            Character.toUpperCase(themeType.name().toLowerCase(Locale.US).charAt(0)) + themeType.name().toLowerCase(Locale.US).substring(1)));
                    try
                    {
                        startActivity(intent);
                    } catch (Exception e)
                    {
                        Toast.makeText(getActivity(), "Play Store not available", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public boolean onLongClick(View v) {
                // A long press opens the package's own picker only when one was resolved. Request
                // code 123 is handled in onActivityResult.
                if (getLayoutPosition() < items.size()) {
                    ThemeInfo item = (ThemeInfo) items.get(getLayoutPosition());
                    if (item.launchIntentInfo != null) {
                        startActivityForResult(item.launchIntentInfo, 123);
                        return true;
                    }
                }
                return false;
            }
        }

        public ThemeAdapter(List<Object> items, Drawable moreIcon)
        {
            this.items = items;
            this.moreIcon = moreIcon;
            // A fragment iconSize of 0, meaning none was given, falls back to 64dp converted to
            // pixels.
            iconSize = ThemePickerFragment2.this.iconSize;
            if (iconSize == 0)
            {
                iconSize = DimenUtils.dpToPx(64);
            }
        }

        @Override
        public int getItemCount() {
            return items.size() + 2; // speed bump and "more themes" rows
        }

        /**
         * View types: 1 for the IconChoices row, 3 for the speed bump, and 0 for theme cards and
         * the trailing store row.
         */
        @Override
        public int getItemViewType(int position)
        {
            if (position == items.size()) {
                return 3;
            } else if (position < items.size() && items.get(position) instanceof IconChoices) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public ThemeViewHolder inflateHolder(ViewGroup parent, int viewType)
        {
            View rootView;
            if (viewType == 0)
            {
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_item, parent, false);
                return new ThemeViewHolder(rootView);
            }
            else if (viewType == 1)
            {
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_list_defaultchoices, parent, false);
                return new DefaultChoiceViewHolder(rootView);
            }
            // Any other type, in practice 3, inflates the speed bump. It still gets a
            // ThemeViewHolder so that onBindViewHolder's cast holds.
            rootView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.card_speed_bump, parent, false);

            return new ThemeViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ThemeViewHolder) holder, position);
        }

        public void bindItem(final ThemeViewHolder holder, int position)
        {
            // ThemeInfo rows get a label and icon. An IconChoices row fills one preview per bitmap
            // and hides unused children. The store row gets its text and the store icon, and the
            // speed bump gets no content.
            if (position < items.size())
            {
                Object item = items.get(position);
                if (item instanceof ThemeInfo) {
                    ThemeInfo themePackageInfo = (ThemeInfo) item;
                    holder.titleView.setText(themePackageInfo.label);
                    holder.iconView.setImageDrawable(themePackageInfo.icon);
                } else {
                    IconChoices choices = (IconChoices) item;
                    int i = 0;
                    DefaultChoiceViewHolder choiceViewHolder = (DefaultChoiceViewHolder) holder;
                    ViewGroup parent = (ViewGroup) choiceViewHolder.rootView.findViewById(R.id.icon_preview_parent);
                    for (; i < parent.getChildCount(); i++)
                    {
                        View view = parent.getChildAt(i);
                        // Bitmaps beyond the number of preview children are never shown.
                        if (i < choices.bitmaps.size())
                        {
                            ((ImageView) view).setImageDrawable(new BitmapIconDrawable(choices.bitmaps.get(i)));
                            view.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            view.setVisibility(View.GONE);
                        }
                    }
                }

            } else if (position > items.size()) {
                holder.titleView.setText(R.string.get_more_themes);
                holder.iconView.setImageDrawable(moreIcon);
            }
            else if (position == items.size())
            {
            }

            if (animateEntries)
            {
                final View rootView = holder.rootView;
                // Rows start three times 64dp below their place and fully transparent, then slide
                // up and fade in over 400 ms.
                rootView.setTranslationY(DimenUtils.dpToPx(64) * 3);
                rootView.setAlpha(0.0f);

                long currentTime = SystemClock.uptimeMillis();
                long startTime;
                long animationDelay = 60;
                // Scheduled starts are spaced 60 ms apart. A row bound 20 ms after the previous
                // row's start waits 40 ms, and one bound 60 ms or more later starts at once.
                if (lastAnimationTime != 0)
                    startTime = Math.max(0, animationDelay - (currentTime - lastAnimationTime));
                else
                    startTime = 0;
                lastAnimationTime = currentTime + startTime;
                rootView.animate()
                        .translationY(0.0f)
                        .alpha(1.0f)
                        .setDuration(400)
                        .setStartDelay(startTime)
                        .setInterpolator(Interpolators.exponential)
                        .setListener(UiLock.getAnimatorListener())
                        .withLayer()
                        .start();
            }
        }
    } // end adapter

    /**
     * Chooses the follow-up picker from the package name. Two suffixed names select
     * IntentPickerFragment and ActivityPickerFragment, the app's own package selects
     * AppIconPickerFragment, and anything else selects ThemePickerFragment. It then writes
     * themeType, return-data, a non-zero iconSize, the launch intent and the ThemeInfo into the
     * new fragment's arguments, which each newInstance must have created.
     */
    protected PickerActivity.PickerListener getPickerFor(ThemeInfo themeInfo)
    {
        PickerFragment picker;
        String packageName = themeInfo.packageName;

        if ("com.qualemex.launcher:GALLERY".equals(packageName))
        {
            picker = IntentPickerFragment.newInstance(themes, themeType);
        }
        else if ("com.qualemex.launcher:ADW".equals(packageName))
        {
            picker = ActivityPickerFragment.newInstance(AdwIconPack.PICK_ICON_INTENT, themes);
        }
        else if ("com.qualemex.launcher".equals(packageName))
        {
            picker = AppIconPickerFragment.newInstance2(themeInfo, themeType);
        }
        else
        {
            picker = ThemePickerFragment.newInstance(themeInfo, themeType);
        }

        ((Fragment) picker).getArguments().putInt("themeType", themeType.ordinal());
        ((Fragment) picker).getArguments().putBoolean("return-data", returnData);

        if (iconSize != 0)
            ((Fragment) picker).getArguments().putInt("iconSize", iconSize);

        ((Fragment) picker).getArguments().putParcelable("internalPicker", themeInfo.launchIntentInfo);
        ((Fragment) picker).getArguments().putParcelable("themePackageInfo", themeInfo);
        return picker;
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data)
    {
        // Only request 123, the long-press picker, is handled here. On success its data, or an
        // empty intent, is tagged with the source name and returned to this activity's caller, and
        // the activity finishes. A cancel leaves the list open.
        switch (requestCode) {
            case 123:
                if (result == Activity.RESULT_OK) {
                    if (data == null) {
                        data = new Intent();
                    }
                    data.putExtra("source", getSourceName());
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, result, data);
                break;
        }
    }


}
