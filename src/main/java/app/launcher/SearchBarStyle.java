/*
 * Describes a quick search bar's look as four values (logo mode, shape style, background tint and
 * feature flags) and turns that description into concrete view state. A style travels as a
 * colon-joined string: describe() writes it, parse() reads it back, and prefSerializer stores it
 * in SharedPreferences. applyTo() is the main consumer. It reads the orientation of an already
 * inflated QsbFrameLayout and shows or hides child views by shape and by whether weather is both
 * flagged and permitted. It then picks the icon tint, optional baked shadows and per-button
 * backgrounds, while updateNowTab() later adjusts a pill bar once its bounds are known. Static
 * scratch objects (tmpPadding and the blur canvas and paint) are reused across calls.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.launcher3.Launcher;
import com.android.launcher3.SearchDropTargetBar;
import com.qualemex.launcher.novawidget.QuickSearchBarWidget;
import com.qualemex.launcher.quicksearchbar.DoubleShadowTextClock;
import com.qualemex.launcher.quicksearchbar.QsbFrameLayout;
import com.qualemex.launcher.quicksearchbar.WeatherTextView;
import com.qualemex.launcher.widget.TouchFeedbackLinearLayout;

import java.util.Locale;
import android.support.v4.content.ContextCompat;

public final class SearchBarStyle {

    /**
     * Preset styles. Read against the STYLE_ constants below, defaultStyle is a light-tinted
     * PILLRECT bar with a letter logo and only the mic flag, and plainColorStyle is a NONE-shaped
     * bar with a fully transparent tint.
     */
    public static SearchBarStyle defaultStyle = new SearchBarStyle(LogoMode.M_LETTER_MONO, 5, 0xfff7f7f7, 1);
    public static SearchBarStyle monoStyle = new SearchBarStyle(LogoMode.M_MONO, 1, 0xfff7f7f7, 1);
    public static SearchBarStyle letterColorStyle = new SearchBarStyle(LogoMode.M_LETTER_COLOR, 4, 0xfff7f7f7, 1);
    public static SearchBarStyle plainColorStyle = new SearchBarStyle(LogoMode.M_COLOR, 0, 0x00000000, 1);
    /**
     * Decides which search and mic icons are used and whether they keep their own colors or are
     * recolored.
     */
    public final LogoMode logo;
    /**
     * One of the STYLE_ byte values; getStyleName() reports any unknown value as ROUNDRECT.
     */
    public final int style;
    /**
     * ARGB background tint. Its alpha and saturation also decide the icon color and whether icons
     * get a shadow in applyTo().
     */
    public final int tint;
    /**
     * Bit set of FLAG_SHOW_MIC and FLAG_SHOW_WEATHER.
     */
    public final int flags;



    /**
     * True for the two rectangular variants, ROUNDRECT and PILLRECT, and false for PILL,
     * WIREFRAME, HONEYCOMB and NONE.
     */
    public static boolean isRoundStyle(int style) {
        return style == STYLE_ROUNDRECT
                || style == STYLE_PILLRECT;
    }

    public SearchBarStyle(LogoMode logo, int style, int tint, int flags) {
        this.logo = logo;
        this.style = style;
        this.tint = tint;
        this.flags = flags;
    }

    @Override
    public String toString() {
        return "SearchBarStyle{" + describe() + '}';
    }

    /**
     * Produces the five-field spec that parse() accepts: logo, style name, tint in hex after '#',
     * height and flags. For example, defaultStyle gives "M_LETTER_MONO:PILLRECT:#fff7f7f7:56:1",
     * and a zero tint becomes "#0". The height field is written, but parse() does not read it.
     */
    public String describe() {
        return logo.name() + ":" + getStyleName() + ":#" + Integer.toHexString(tint)
                + ":" + getHeight() + ":" + flags;
    }

    /**
     * Maps the style byte to the name used in specs; any value outside 0..5 is named ROUNDRECT.
     */
    private String getStyleName() {
        switch (style) {
            case STYLE_ROUNDRECT:
                return "ROUNDRECT";
            case STYLE_PILLRECT:
                return "PILLRECT";
            case STYLE_WIREFRAME:
                return "WIRE";
            case STYLE_HONEYCOMB:
                return "HONEYCOMB";
            case STYLE_PILL:
                return "PILL";
            case STYLE_NONE:
                return "NONE";
            default:
                return "ROUNDRECT";
        }
    }

    /**
     * Null or empty input returns defaultStyle, as does a spec with fewer than four ':'-separated
     * fields or an empty first field. Every exception inside, including a failure while parsing
     * the color, is logged and swallowed, so callers receive defaultStyle instead of an exception.
     */
    public static SearchBarStyle parse(String spec) throws NumberFormatException {
        int style = 4;
        if (TextUtils.isEmpty(spec)) return defaultStyle;
        try {
            final String[] split = spec.split(":");
            if (split.length >= 4 && !TextUtils.isEmpty(split[0])) {
                LogoMode logoMode;
                try {
                    // An unknown logo name falls back to M_MONO rather than to the default style's
                    // logo.
                    logoMode = LogoMode.valueOf(split[0]);
                } catch (IllegalArgumentException e) {
                    logoMode = LogoMode.M_MONO;
                }
                // Any name not listed, including the "ROUNDRECT" that describe() writes, reaches
                // the default case and becomes STYLE_ROUNDRECT.
                switch (split[1]) {
                    default:
                    case "ROUDNRECT":
                        style = STYLE_ROUNDRECT;
                        break;
                    case "PILL":
                        style = STYLE_PILL;
                        break;
                    case "NONE":
                        style = STYLE_NONE;
                        break;
                    case "WIRE":
                        style = STYLE_WIREFRAME;
                        break;
                    case "PILLRECT":
                        style = STYLE_PILLRECT;
                        break;
                    case "HONEYCOMB":
                        style = STYLE_HONEYCOMB;
                        break;
                }
                // With only four fields the flags default to 1, the mic flag alone. A fifth field
                // of "WEATHER" turns on both mic and weather, and a number such as "3" is used as
                // the raw bit set. Anything else falls back to LAUNCHER_BASE_FLAGS.
                int flags = 1;
                if (split.length >= 5) {
                    if ("WEATHER".equals(split[4])) {
                        flags = BitFlags.combine(FLAG_SHOW_MIC, FLAG_SHOW_WEATHER);
                    } else {
                        try {
                            flags = Integer.valueOf(split[4]);
                        } catch (NumberFormatException ef) {
                            flags = LAUNCHER_BASE_FLAGS;
                        }
                    }
                }
                // split[2] carries the '#'-prefixed tint; split[3], the height, is skipped.
                return new SearchBarStyle(logoMode, style, ColorUtils.parseColor(split[2]), flags);
            }
            return defaultStyle;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return defaultStyle;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final SearchBarStyle that = (SearchBarStyle) o;

        if (logo != that.logo) {
            return false;
        }
        if (style != that.style) {
            return false;
        }
        if (tint != that.tint) {
            return false;
        }
        return flags == that.flags;
    }

    @Override
    public int hashCode() {
        // Starts from the enum ordinal, a fixed number per constant, so the hash is the same on
        // every run, unlike the identity-based hashCode() of an enum.
        int result = logo.ordinal();
        result = 31 * result + style;
        result = 31 * result + tint;
        result = 31 * result + flags;
        return result;
    }

    /**
     * Only ROUNDRECT, WIREFRAME and PILLRECT have a full-bar background drawable. A result of 0
     * means none, and applyTo() then clears the background view.
     */
    public int getBackgroundRes() {
        switch (style) {
            case STYLE_ROUNDRECT:
                return R.drawable.bg_qsb_lollipop;
            case STYLE_WIREFRAME:
                return R.drawable.bg_qsb_ics;
            case STYLE_PILLRECT:
                return R.drawable.bg_qsb_pillrect;
        }
        return 0;
    }

    /**
     * PILL and PILLRECT count as pills here, whereas isRoundStyle() groups PILLRECT with
     * ROUNDRECT.
     */
    public boolean isPill() {
        return style == STYLE_PILL || style == STYLE_PILLRECT;
    }

    /**
     * The vertical argument only picks which layout to inflate; applyTo() later chooses its branch
     * from the inflated view's own orientation. The preference from LauncherPrefs is handed to the
     * view before it is styled.
     */
    public QsbFrameLayout inflate2(Context context, ViewGroup parent, boolean vertical) {
        final QsbFrameLayout qsb;

        if (vertical) {
            qsb = (QsbFrameLayout) LayoutInflater.from(context).inflate(R.layout.quicksearchbar_base_vertical, parent, false);
        } else {
            qsb = (QsbFrameLayout) LayoutInflater.from(context).inflate(R.layout.quicksearchbar_base, parent, false);
        }

        qsb.setPreference(LauncherPrefs.getInstance().qsbStyle);
        applyTo(qsb);

        return qsb;
    }

    /**
     * True when FLAG_SHOW_WEATHER (bit value 2) is set. Showing weather also needs the location
     * permission, which hasLocationPermission() checks.
     */
    public boolean needsLocation() {
        return (flags & FLAG_SHOW_WEATHER) != 0;
    }

    /**
     * Tests the flag first, so the permission is only queried for styles that want weather.
     */
    private boolean hasLocationPermission(Context context) {
        return needsLocation()
                && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Expects the view to contain the qsb_base_ children looked up below, since they are cast and
     * used directly. For vertical bars the local logo and style are rewritten. Every later step,
     * including the tint, shadow and button backgrounds, uses those rewritten values rather than
     * the fields.
     */
    public void applyTo(QsbFrameLayout view) {
        final boolean vertical = view.getOrientation() == LinearLayout.VERTICAL;
        LogoMode logo = this.logo;
        int style = this.style;

        final boolean hasLocation = hasLocationPermission(view.getContext());

        final ImageView searchButton = (ImageView) view.findViewById(R.id.qsb_base_search_button);
        final ImageView voiceButton = (ImageView) view.findViewById(R.id.qsb_base_voice_button);
        final ImageView appDrawerButton = (ImageView) view.findViewById(R.id.qsb_base_app_drawer);
        final WeatherTextView weather = (WeatherTextView) view.findViewById(R.id.qsb_weather_small);
        final TouchFeedbackLinearLayout layout = (TouchFeedbackLinearLayout) view.findViewById(R.id.qsb_base_touchfeedback);

        final LinearLayout.LayoutParams searchButtonLP = (LinearLayout.LayoutParams) searchButton.getLayoutParams();
        final LinearLayout.LayoutParams spaceLP = (LinearLayout.LayoutParams) view.findViewById(R.id.qsb_base_search_space).getLayoutParams();

        // Vertical bars always use a letter logo, and only three shapes remain. NONE and HONEYCOMB
        // stay as they are, and everything else, WIREFRAME included, becomes ROUNDRECT.
        if (vertical) {
            logo = logo.toLetterVariant();
            switch (style) {
                case STYLE_NONE:
                    style = STYLE_NONE;
                    break;
                case STYLE_ROUNDRECT:
                case STYLE_PILLRECT:
                case STYLE_PILL:
                default:
                    style = STYLE_ROUNDRECT;
                    break;
                case STYLE_HONEYCOMB:
                    style = STYLE_HONEYCOMB;
                    break;
            }
            // Honeycomb buttons sit flush; other vertical shapes get 32dp above and 16dp below the
            // search button.
            searchButtonLP.topMargin = style == STYLE_HONEYCOMB ? 0 : DimenUtils.dpToPx(32);
            searchButtonLP.bottomMargin = style == STYLE_HONEYCOMB ? 0 : DimenUtils.dpToPx(16);
            spaceLP.weight = 0;
            // In a vertical bar only honeycomb shows the app drawer button, separated by a fixed
            // 8dp space.
            if (style != STYLE_HONEYCOMB) {
                spaceLP.width = 0;
                view.findViewById(R.id.qsb_base_app_drawer_space).setVisibility(View.GONE);
                appDrawerButton.setVisibility(View.GONE);
            } else {
                spaceLP.width = DimenUtils.dpToPx(8);
                view.findViewById(R.id.qsb_base_app_drawer_space).setVisibility(View.VISIBLE);
                appDrawerButton.setVisibility(View.VISIBLE);
            }
            if (style == STYLE_HONEYCOMB) {
                weather.setShadowParams(0x44000000, DimenUtils.dpToPx(6), 0x22000000, DimenUtils.dpToPx(2), DimenUtils.floatDpToPxTruncated(-0.5f));
            } else {
                weather.setShadowLayer(0, 0, 0, 0);
            }
            weather.setVisibility(hasLocation ? View.VISIBLE : View.GONE);
        } else {
            // Horizontal bars get a fixed height of getHeight() dp, which is 56. The voice button
            // visibility set here is decided again near the end, where the mic flag is also
            // checked.
            view.getLayoutParams().height = DimenUtils.dpToPx(getHeight());
            view.findViewById(R.id.qsb_base_voice_button).setVisibility(
                    style == STYLE_PILL ? View.GONE : View.VISIBLE);
            layout.setDrawFeedback(style != STYLE_PILL);

            // The search button's side margin and the voice button's end padding use the same
            // value: 12dp for PILLRECT and 16dp otherwise.
            LayoutUtils.setSideMargin(searchButtonLP, getRightPadding());
            final int newPadding = getRightPadding();
            // setPaddingRelative exists from API 17; older releases get plain right padding.
            if (Build.VERSION.SDK_INT >= 17) {
                voiceButton.setPaddingRelative(voiceButton.getPaddingLeft(), voiceButton.getPaddingTop(), newPadding, voiceButton.getPaddingBottom());
            } else {
                voiceButton.setPadding(voiceButton.getPaddingLeft(), voiceButton.getPaddingTop(), newPadding, voiceButton.getPaddingBottom());
            }

            // For honeycomb, a fixed 8dp spacer replaces the stretching one. The now tab, date and
            // pixel weather are hidden, and the app drawer button is shown.
            if (style == STYLE_HONEYCOMB) {
                spaceLP.weight = 0;
                spaceLP.width = DimenUtils.dpToPx(8);

                view.findViewById(R.id.now_tab).setVisibility(View.GONE);
                view.findViewById(R.id.qsb_date).setVisibility(View.GONE);
                view.findViewById(R.id.qsb_weather_pixel).setVisibility(View.GONE);

                view.findViewById(R.id.qsb_base_app_drawer_space).setVisibility(View.VISIBLE);
                appDrawerButton.setVisibility(View.VISIBLE);

                weather.setVisibility(hasLocation ? View.VISIBLE : View.GONE);

                // Removing first and then inserting at the drawer button's index places the
                // weather view directly before that button, wherever it sat before.
                layout.removeView(weather);
                layout.addView(weather, layout.indexOfChild(appDrawerButton));
            } else if (style == STYLE_PILL) {
                spaceLP.weight = 0;
                spaceLP.width = 0;
                LayoutUtils.setSideMargin(searchButtonLP, 0);

                view.findViewById(R.id.qsb_weather_pixel).setVisibility(hasLocation ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.qsb_date).setVisibility(hasLocation ? View.GONE : View.VISIBLE);
                view.findViewById(R.id.qsb_base_app_drawer_space).setVisibility(View.VISIBLE);
                appDrawerButton.setVisibility(View.GONE);
                view.findViewById(R.id.now_tab).setVisibility(View.VISIBLE);
                weather.setVisibility(View.GONE);

                // Shades the now tab slightly away from the tint. Light tints get a faint black
                // overlay and dark ones a faint white overlay, each composited over the tint.
                final int nowTabColor = ColorUtils.isLight(tint) ? ColorUtils.composite(0x0d000000, tint) : ColorUtils.composite(0x18ffffff, tint);
                view.findViewById(R.id.now_tab).setBackgroundColor(nowTabColor);

                // With weather showing, a single line gets the full weekday and date. Without it,
                // the date is split into a month-and-day line and a weekday/year line built from
                // the week_day_format string.
                if (hasLocation) {
                    CharSequence f = getDatePattern("EEEE, MMMM d");
                    final DoubleShadowTextClock pixelDateText = (DoubleShadowTextClock) view.findViewById(R.id.date_line_weather);
                    pixelDateText.setFormat(f);
                } else {
                    CharSequence f = getDatePattern("MMMM d");
                    final DoubleShadowTextClock pixelDateText = (DoubleShadowTextClock) view.findViewById(R.id.date_line1);
                    if (pixelDateText != null) {
                        pixelDateText.setFormat(f);
                    }
                    f = view.getContext().getString(R.string.week_day_format, "EEEE", "yyyy");
                    ((DoubleShadowTextClock) view.findViewById(R.id.date_line2)).setFormat(f);
                }

            } else {
                // For every other shape, a stretching spacer (weight 1) pushes the buttons apart
                // and the pill and honeycomb extras are hidden. Weather is moved to sit directly
                // before the voice button.
                spaceLP.weight = 1;
                spaceLP.width = 0;
                weather.setVisibility(hasLocation ? View.VISIBLE : View.GONE);

                view.findViewById(R.id.now_tab).setVisibility(View.GONE);
                view.findViewById(R.id.qsb_date).setVisibility(View.GONE);
                view.findViewById(R.id.qsb_weather_pixel).setVisibility(View.GONE);
                view.findViewById(R.id.qsb_base_app_drawer_space).setVisibility(View.GONE);
                appDrawerButton.setVisibility(View.GONE);

                layout.removeView(weather);
                layout.addView(weather, layout.indexOfChild(voiceButton));
            }

            final View background = view.findViewById(R.id.qsb_base_background);
            if (getBackgroundRes() != 0) {
                // The drawable is mutated so its color filter leaves other users of the same
                // resource unchanged. Opaque white is skipped because multiplying by white leaves
                // colors as they are.
                Drawable bg = ContextCompat.getDrawable(view.getContext(), getBackgroundRes()).mutate();
                if (tint != 0xffffffff) {
                    bg.setColorFilter(tint, PorterDuff.Mode.MULTIPLY);
                }
                if (background != null) {
                    background.setBackground(bg);
                }
            } else {
                // Shapes without a bar drawable have the background and its padding cleared.
                view.findViewById(R.id.qsb_base_background).setBackground(null);
                if (background != null) {
                    background.setPadding(0, 0, 0, 0);
                }
            }
        }

        // Pick an icon tint that stays readable on the bar's background
        final float hsv[] = hsvBuffer;
        int finalTint;
        // Wireframe and honeycomb use the tint itself for icons. Otherwise a tint with alpha 0x9a
        // or below, such as 0x80000000 (alpha 128), gives white icons. A more opaque tint chooses
        // between grey 0x757575 and grey 0xafafaf by contrast against the tint made opaque. A
        // low-saturation tint (HSV saturation at most 0.35) takes a grey if either grey reaches a
        // 1.5 ratio; any other tint takes a grey only when white falls below 1.5 against it.
        Color.colorToHSV(tint, hsv);
        if (style == STYLE_WIREFRAME || style == STYLE_HONEYCOMB) {
            finalTint = tint;
        } else if (Color.alpha(tint) > 0x9a) {
            double darkContrast = ColorUtils.contrastRatio(0xff757575, ColorUtils.withAlpha(tint, 0xff));
            double lightContrast = ColorUtils.contrastRatio(0xffafafaf, ColorUtils.withAlpha(tint, 0xff));
            if (hsv[1] <= 0.35f && (darkContrast >= 1.5 || lightContrast >= 1.5)) {
                finalTint = darkContrast > lightContrast ? 0xff757575 : 0xffafafaf;
            } else {
                if (ColorUtils.contrastRatio(0xffffffff, ColorUtils.withAlpha(tint, 0xff)) < 1.5) {
                    finalTint = darkContrast > lightContrast ? 0xff757575 : 0xffafafaf;
                } else {
                    finalTint = 0xffffffff;
                }
            }
        } else {
            finalTint = 0xffffffff;
        }

        // Colored logos keep their own artwork with no filter. Mono ones are repainted in
        // finalTint with SRC_ATOP, which keeps each pixel's alpha and replaces its color. The same
        // filter is shared by the search, mic and app drawer icons.
        final ColorFilter tf =logo.isColored()? null: new PorterDuffColorFilter(finalTint, PorterDuff.Mode.SRC_ATOP);
        // Shadows are skipped only for a ROUNDRECT, PILL or PILLRECT shape whose tint alpha is
        // above 100. For example, defaultStyle (PILLRECT, alpha 0xff) gets no shadow, while
        // plainColorStyle (NONE) always gets one.
        final boolean doShadow = !((style == STYLE_ROUNDRECT || style == STYLE_PILL || style == STYLE_PILLRECT) && Color.alpha(tint) > 100);

        // mutate() keeps the filter off other drawables loaded from the same resource. With a
        // shadow, the icon is replaced by a bitmap that has the filter and shadow already baked
        // in.
        Drawable iconDrawable = ContextCompat.getDrawable(view.getContext(), logo.getGoogleRes()).mutate();
        iconDrawable.setColorFilter(tf);
        if (doShadow) {
            iconDrawable = new BitmapIconDrawable(withShadow(iconDrawable));
        }
        Drawable micDrawable = ContextCompat.getDrawable(view.getContext(), logo.getMicRes()).mutate();
        micDrawable.setColorFilter(tf);
        if (doShadow) {
            micDrawable = new BitmapIconDrawable(withShadow(micDrawable));
        }

        searchButton.setImageDrawable(iconDrawable);
        // createBackground is called once per button, so each button gets its own mutated
        // drawable. It returns null, clearing the background, for every case except vertical
        // ROUNDRECT and PILL.
        searchButton.setBackground(createBackground(view.getContext(), vertical, style, tint));
        // This final decision overrides the earlier one: the mic shows only when the shape is not
        // PILL and FLAG_SHOW_MIC is set.
        voiceButton.setVisibility(style != STYLE_PILL && (BitFlags.isSet(flags, FLAG_SHOW_MIC)) ? View.VISIBLE : View.GONE);
        voiceButton.setImageDrawable(micDrawable);
        voiceButton.setBackground(createBackground(view.getContext(), vertical, style, tint));
        weather.setBackground(createBackground(view.getContext(), vertical, style, tint));
        // The branches above already set weather visibility; only a visible weather view receives
        // the shadow and icon color.
        if (weather.getVisibility() == View.VISIBLE) {
            if (doShadow) {
                weather.setShadowParams(0x44000000, DimenUtils.dpToPx(6), 0x22000000, DimenUtils.dpToPx(2), DimenUtils.floatDpToPxTruncated(-0.5f));
            } else {
                weather.setShadowParams(0, 0, 0, 0, 0);
            }
            weather.setTextColor(finalTint);
        }

        // Non-letter logos get an extra offset of about 1.17dp. PILL puts it into the top padding
        // and other shapes into the top margin. The button keeps its background drawable's
        // padding, or none when the background is null.
        if (!vertical) {
            final int paddingSize = logo.isLetter() ? 0 : DimenUtils.floatDpToPxTruncated(1.17f);
            final int searchButtonExtraTopPadding = (style == STYLE_PILL) ? paddingSize : 0;
            // tmpPadding is a static scratch Rect that is overwritten on each call.
            Rect searchButtonPadding = tmpPadding;
            {
                final Drawable searchButtonBackground = searchButton.getBackground();
                if (searchButtonBackground != null) {
                    searchButtonBackground.getPadding(searchButtonPadding);
                } else {
                    searchButtonPadding.set(0, 0, 0, 0);
                }
            }
            searchButton.setPadding(searchButtonPadding.left, searchButtonPadding.top + searchButtonExtraTopPadding,
                    searchButtonPadding.right, searchButtonPadding.bottom);

            searchButtonLP.topMargin = style == STYLE_PILL ? 0 : paddingSize;
        }
        // Reapplies the layout params that both branches edited in place, so the new margins take
        // effect.
        searchButton.setLayoutParams(searchButtonLP);

        if (style == STYLE_HONEYCOMB) {
            Drawable buttonDrawable = ContextCompat.getDrawable(view.getContext(),
                    logo.isColored() ? R.drawable.ic_qsb_m_color_allapps : R.drawable.ic_qsb_m_mono_allapps).mutate();
            buttonDrawable.setColorFilter(tf);

            if (doShadow) {
                buttonDrawable = new BitmapIconDrawable(withShadow(buttonDrawable));
            }

            appDrawerButton.setImageDrawable(buttonDrawable);
        }

        // A widget host gets symmetric padding from getSidePadding(). Inside a
        // SearchDropTargetBar, whose context is cast to Launcher, the search bar controller is
        // told to refresh.
        if (view.getParent() instanceof QuickSearchBarWidget) {
            QuickSearchBarWidget widget = (QuickSearchBarWidget) view.getParent();
            int sidePadding = getSidePadding();
            widget.setPadding(sidePadding, 0, sidePadding, 0);
        } else if (view.getParent() instanceof SearchDropTargetBar) {
            SearchDropTargetBar searchBar = (SearchDropTargetBar) view.getParent();
            Launcher launcher = (Launcher) searchBar.getContext();
            launcher.getSearchBarController().update((View) searchBar);
        }
    }

    /**
     * Only PILL bars are touched, and nothing happens while both dl and dr are 0. dr - dl is taken
     * as the bar's width.
     */
    public void updateNowTab(QsbFrameLayout view, int dl, int dt, int dr, int db) {
        if ((style == STYLE_PILL) && (dl != 0 || dr != 0)) {
            final boolean hasLocation = hasLocationPermission(view.getContext());

            // Below 240dp of width, the weather or date block is hidden, whichever one matches the
            // permission state. At 240dp or more it is shown again. For example, if dpToPx(240) is
            // 720, a span from 0 to 600 hides it.
            if (dr - dl < DimenUtils.dpToPx(240)) {
                if (hasLocation) {
                    setVisibilityIfPresent(view.findViewById(R.id.qsb_weather_pixel), View.GONE);
                } else {
                    setVisibilityIfPresent(view.findViewById(R.id.qsb_date), View.GONE);
                }
            } else {
                if (hasLocation) {
                    setVisibilityIfPresent(view.findViewById(R.id.qsb_weather_pixel), View.VISIBLE);
                } else {
                    setVisibilityIfPresent(view.findViewById(R.id.qsb_date), View.VISIBLE);
                }
            }

            // The view's tag, when present, is read as an IconCache, and its container is compared
            // with -151.
            final IconCache i = (IconCache) view.getTag();
            // The now tab stays VISIBLE in three cases: inside the drop target bar, for a tag
            // container of -151 with zero dock width padding, or for a left edge of 0 in a
            // QuickSearchBarWidget when the desktop width margin is at most 0. Otherwise INVISIBLE
            // hides it while keeping its space.
            boolean m = view.getParent() instanceof SearchDropTargetBar
                    || (i != null && i.container == -151 && LauncherPrefs.getInstance().dockQsbWidthPaddingDp.get() == 0)
                    || (dl == 0 && BadgePrefs.DEFAULT.desktopWidthMargin.getSize(view.getResources()) <= 0 && (view.getParent() instanceof QuickSearchBarWidget));
            if (m) {
                setVisibilityIfPresent(view.findViewById(R.id.now_tab), View.VISIBLE);
            } else {
                setVisibilityIfPresent(view.findViewById(R.id.now_tab), View.INVISIBLE);
            }
        }
    }

    private static void setVisibilityIfPresent(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * From API 18 the skeleton becomes a locale-ordered pattern, so "MMMM d" can come back as "d
     * MMMM". Older releases use the skeleton as the literal format.
     */
    private static CharSequence getDatePattern(String s) {
        return Build.VERSION.SDK_INT>=18?DateFormat.getBestDateTimePattern(Locale.getDefault(), s):s;
    }

    /**
     * Returns a mutated, tint-multiplied circle for vertical ROUNDRECT and a pill shape for PILL;
     * every other combination yields null.
     */
    private static Drawable createBackground(Context context, boolean vertical, int style, int tint) {
        Drawable drawable = null;
        if (vertical && style == STYLE_ROUNDRECT) {
            drawable = ContextCompat.getDrawable(context, R.drawable.bg_qsb_circle).mutate();
            drawable.setColorFilter(tint, PorterDuff.Mode.MULTIPLY);
        } else if (style == STYLE_PILL) {
            drawable = ContextCompat.getDrawable(context, R.drawable.bg_qsb_pill).mutate();
            drawable.setColorFilter(tint, PorterDuff.Mode.MULTIPLY);
        }

        return drawable;
    }


    /**
     * Style codes held in style; parse() and getStyleName() map them to and from spec names.
     */
    public static final byte STYLE_NONE = 0;
    public static final byte STYLE_ROUNDRECT = 1;
    public static final byte STYLE_WIREFRAME = 2;
    public static final byte STYLE_HONEYCOMB = 3;
    public static final byte STYLE_PILL = 4;
    public static final byte STYLE_PILLRECT = 5;
    /**
     * Flag bits: 1 shows the mic and 2 asks for weather.
     */
    public static final int FLAG_SHOW_MIC = 1;
    public static final int FLAG_SHOW_WEATHER = 2;
    public static final int LAUNCHER_BASE_FLAGS = 1;

    @SuppressLint("SwitchIntDef")
    public int getSidePadding() {
        switch (style) {
            case STYLE_PILL:
                return 0;
            default:
                return DimenUtils.dpToPx(4);
        }
    }

    private int getRightPadding() {
        switch (style) {
            case STYLE_PILLRECT:
                return DimenUtils.dpToPx(12);
            default:
                return DimenUtils.dpToPx(16);
        }
    }

    private static Rect tmpPadding = new Rect();

    /**
     * A constant in dp. applyTo() converts it for horizontal bars, and describe() writes it into
     * the spec.
     */
    public int getHeight() {
        return 56;
    }

    /**
     * Built lazily on the first withShadow() call, using the density at that moment, and reused
     * for every later call.
     */
    private static BlurMaskFilter innerBlurFilter = null;
    private static BlurMaskFilter outerBlurFilter = null;
    private static Paint sBlurPaint = null;
    private static Canvas sBlurCanvas = null;
    /**
     * Renders the drawable at its intrinsic size into a bitmap that is 2*shadowBlurSize pixels
     * taller, with two blurred alpha copies behind it as a soft shadow. For example, at density 2
     * shadowOffset is 2 and shadowBlurSize is 4, so a 48x48 icon yields a 48x56 bitmap with the
     * icon drawn 4 pixels down. On OutOfMemoryError it returns a blank 1x1 bitmap.
     */
    static Bitmap withShadow(Drawable drawable) {
        float density = LauncherAppState.getInstance().getDensity();
        if (innerBlurFilter == null) {
            innerBlurFilter = new BlurMaskFilter(0.25f * density, BlurMaskFilter.Blur.NORMAL);
            outerBlurFilter = new BlurMaskFilter(0.625f * density, BlurMaskFilter.Blur.NORMAL);
            SearchBarStyle.sBlurPaint = new Paint();
            SearchBarStyle.sBlurPaint.setAntiAlias(true);
            SearchBarStyle.sBlurPaint.setFilterBitmap(true);
            SearchBarStyle.sBlurCanvas = new Canvas();
        }
        Bitmap bm;
        int saveCount = -1;
        final int shadowOffset = (int) (1.25f * density);
        final int shadowBlurSize = (int) (2f * density);
        try {
            // The intrinsic width and height must be positive, because createBitmap rejects zero
            // or negative sizes.
            bm = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + shadowBlurSize * 2, Bitmap.Config.ARGB_8888);
            sBlurCanvas.setBitmap(bm);

            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // This first draw only serves as the source for the two alpha masks; the canvas is
            // cleared afterwards.
            drawable.draw(sBlurCanvas);
            int[] innerOffset = new int[2];
            sBlurPaint.setMaskFilter(innerBlurFilter);
            sBlurPaint.setAlpha(0xff);
            // extractAlpha with a blur mask produces a larger bitmap and fills the offset array
            // with the shift that lines it up with the source.
            final Bitmap innerBlur = bm.extractAlpha(sBlurPaint, innerOffset);
            int[] outerOffset = new int[2];
            sBlurPaint.setMaskFilter(outerBlurFilter);
            final Bitmap outerBlur = bm.extractAlpha(sBlurPaint, outerOffset);

            sBlurCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            saveCount = sBlurCanvas.save();
            // The whole shadow-and-icon stack moves down by shadowBlurSize, so blur spilling above
            // the icon stays inside the bitmap.
            sBlurCanvas.translate(0, shadowBlurSize);
            int canvas = sBlurCanvas.save();
            sBlurCanvas.translate(innerOffset[0], innerOffset[1]);
            sBlurPaint.setMaskFilter(null);
            sBlurPaint.setColor(0xff000000);
            // The inner blur at alpha 30 sits directly behind the icon, while the outer blur at
            // alpha 45 is drawn shadowOffset pixels lower for a downward shadow.
            sBlurPaint.setAlpha(30);
            sBlurCanvas.drawBitmap(innerBlur, 0, 0, sBlurPaint);
            sBlurCanvas.restoreToCount(canvas);

            canvas = sBlurCanvas.save();
            sBlurCanvas.translate(outerOffset[0], outerOffset[1]);
            sBlurPaint.setMaskFilter(null);
            sBlurPaint.setColor(0xff000000);
            sBlurPaint.setAlpha(45);
            sBlurCanvas.drawBitmap(outerBlur, 0, shadowOffset, sBlurPaint);
            sBlurCanvas.restoreToCount(canvas);

            // The icon is drawn again on top of the shadows at the shifted position, because the
            // shadowBlurSize translation is still in effect here.
            drawable.draw(sBlurCanvas);

            // Detaching the bitmap frees the shared canvas for the next call, and restoring the
            // save count drops the translation.
            sBlurCanvas.setBitmap(null);
            sBlurCanvas.restoreToCount(saveCount);

            innerBlur.recycle();
        } catch (OutOfMemoryError oom) {
            // Restores and detaches the shared canvas so a later call starts clean, then returns a
            // 1x1 placeholder.
            if (saveCount != -1) {
                sBlurCanvas.restoreToCount(saveCount);
            }
            sBlurCanvas.setBitmap(null);
            System.gc();
            bm = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        return bm;
    }

    /**
     * Each mode pairs a search icon resource with a mic icon resource. It also records whether the
     * icons keep their own colors or are recolored by applyTo().
     */
    public static enum LogoMode {
        M_MONO(R.drawable.ic_qsb_m_mono_google, R.drawable.ic_qsb_m_mono_mic, false),
        M_COLOR(R.drawable.ic_qsb_m_color_google, R.drawable.ic_qsb_m_color_mic, true),
        CLASSIC_MONO(R.drawable.ic_qsb_classic_mono_google, R.drawable.ic_qsb_m_mono_mic, false),
        CLASSIC_COLOR(R.drawable.ic_qsb_classic_color_google, R.drawable.ic_qsb_m_color_mic, true),
        /**
         * Letter modes use the nopadding mic icons.
         */
        M_LETTER_MONO(R.drawable.ic_qsb_m_letter_mono_google, R.drawable.ic_qsb_m_mono_mic_nopadding, false),
        M_LETTER_COLOR(R.drawable.ic_qsb_m_letter_color_google, R.drawable.ic_qsb_m_color_mic_nopadding, true),
        CLASSIC_LETTER_MONO(R.drawable.ic_qsb_classic_letter_mono_google, R.drawable.ic_qsb_m_mono_mic_nopadding, false),
        CLASSIC_LETTER_COLOR(R.drawable.ic_qsb_classic_letter_mono_google, R.drawable.ic_qsb_m_mono_mic_nopadding, false),
        ;

        private int googleRes;
        private int micRes;
        private boolean colored;

        private LogoMode(int googleRes, int micRes, boolean colored) {
            this.googleRes = googleRes;
            this.micRes = micRes;
            this.colored = colored;
        }

        public int getGoogleRes() {
            return googleRes;
        }

        public int getMicRes() {
            return micRes;
        }

        public boolean isColored() {
            return colored;
        }

        /**
         * Used for vertical bars. Color and mono modes, M and CLASSIC alike, map to M_LETTER_COLOR
         * or M_LETTER_MONO, and modes that are already letter variants come back unchanged.
         */
        public LogoMode toLetterVariant() {
            switch (this) {
                case M_COLOR:
                    return M_LETTER_COLOR;
                case M_MONO:
                    return M_LETTER_MONO;
                case CLASSIC_COLOR:
                    return M_LETTER_COLOR;
                case CLASSIC_MONO:
                    return M_LETTER_MONO;
            }
            return this;
        }

        public boolean isLetter() {
            return this == M_LETTER_MONO
                    || this == M_LETTER_COLOR
                    || this == CLASSIC_LETTER_MONO
                    || this == CLASSIC_LETTER_COLOR;
        }
    }

    /**
     * Holds the result of getNativeStyle(), so repeated calls return the same instance.
     */
    private SearchBarStyle nativeCache = null;

    /**
     * Returns a style with the same logo, shape and flags but a fixed opaque dark grey tint of
     * 0xff303030, created on first use.
     */
    public SearchBarStyle getNativeStyle() {
        if (nativeCache == null)
            nativeCache = withTint(0xff303030);
        return nativeCache;
    }

    public SearchBarStyle withTint(int i) {
        return new SearchBarStyle(logo, style, i, flags);
    }

    /**
     * Stores a style as its describe() string and reads it back with parse(); a missing or empty
     * value reads as defaultStyle.
     */
    public static final Pref.Serializer<SearchBarStyle> prefSerializer = new Pref.Serializer<SearchBarStyle>() {
        @Override
        public SearchBarStyle read(String key, SharedPreferences prefs) {
            return readStyle(key, prefs);
        }

        @Override
        public void write(String key, SearchBarStyle obj, SharedPreferences.Editor editor) {
            writeStyle(key, obj, editor);
        }

        public SearchBarStyle readStyle(String key, SharedPreferences p) {
            String spec = p.getString(key, null);
            return TextUtils.isEmpty(spec) ? defaultStyle : SearchBarStyle.parse(spec);
        }

        public void writeStyle(String key, SearchBarStyle qsb, SharedPreferences.Editor p) {
            p.putString(key, qsb.describe());
        }
    };
    /**
     * Per-instance scratch array for Color.colorToHSV in applyTo(), overwritten on each call.
     */
    private final float hsvBuffer[] = new float[3];
}
