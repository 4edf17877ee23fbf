/*
 * Lets the user edit the dock background: its shape, a flat colour or an image, how the image is
 * filled, its transparency, whether it draws behind the navigation bar, and whether the dock is
 * styled at all. The activity seeds its fields from the stored dock style and previews every
 * change live on one ShapeStyle drawable. Images come back from PickerActivity through
 * onActivityResult and colours from a picker dialog. Both paths, and the fill-mode radios, go
 * through applyBackground, which keeps the fields, the preview and the controls in step. On stop,
 * the fields are written to shared preferences and a PNG file, the dock style is reloaded, and the
 * running launcher is asked to refresh its dock.
 */
package com.qualemex.launcher.preferences;

import com.qualemex.launcher.R;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.colorpicker.ColorPickerPalette;
import com.qualemex.launcher.NovaLauncher;
import com.qualemex.launcher.theme.PickerActivity;
import com.qualemex.launcher.widget.FitWindowableFrameLayout;
import com.qualemex.matcompat.TintableSwitchCompat;
import com.qualemex.shared.colorpicker.ColorPickerTextView;
import com.qualemex.shared.poisonlollipop.activity.PoisonActionBarActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.NumberFormat;

import app.launcher.CircularReveal;
import app.launcher.ColorPickerDialog;
import app.launcher.ColorUtils;
import app.launcher.DockBackgroundClickListener;
import app.launcher.DockBackgroundSwitchListener;
import app.launcher.ErrorLogger;
import app.launcher.IntentLogger;
import app.launcher.BadgePrefs;
import app.launcher.MathUtil;
import app.launcher.ShapeStyle;
import app.launcher.ThemeColors2;
import app.launcher.ThemeType;
import app.launcher.WindowUtils;

/**
 * Also serves as the preview view's inset listener through setInsets, which decides whether the
 * draw-behind-navbar row is shown.
 */
public class DockBackgroundSettingsActivity extends PoisonActionBarActivity implements View.OnClickListener, CircularReveal
{
    /**
     * Current dock image, or null when the dock uses a flat colour; on stop it is resized and
     * saved as dock_back.png.
     */
    Bitmap backgroundBitmap = null;
    /**
     * Set when the user picks a new image or colour, so onStop rewrites or deletes the saved
     * image; otherwise the file on disk is left as is.
     */
    boolean hasNewBitmap;
    private int accentColor;
    private int primaryTextColor;
    /**
     * True only while no bitmap is selected; onClick uses it to decide whether to pass the current
     * colour to the picker.
     */
    private boolean canChangeColor = false;
    /**
     * Whether the fill-mode radios are shown; it is true only for gallery images, and it also
     * feeds isBackgroundAllowed.
     */
    boolean canChangeFillMode = false;

    private FrameLayout drawBehindNavbarFrame;
    public TintableSwitchCompat drawBehindNavbarSwitch;
    /**
     * Gates the save in onStop; onCreate sets it to true, so every stop after a completed onCreate
     * writes the settings back.
     */
    public boolean prefsChanged;
    public TintableSwitchCompat dockStyledSwitch;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1)
        {
        }
    };

    private SeekBar transparencySeekBar;
    private TextView selectThemeView;
    private ColorPickerTextView colorPicker;
    private NumberFormat percentFormat;
    private int dockColor;
    public ShapeStyle backgroundDrawable;

    private ShapeStyle.Shape shape;
    private View switcherContainer;

    ShapeStyle.FillMode fillMode;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Lays the content out under the status and navigation bars, so the preview can reach the
        // screen edge; setInsets then reacts to the real insets.
        WindowUtils.setTranslucent(getWindow(), false, true);
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setContentView(R.layout.activity_fragment_container);
        LayoutInflater.from(this)
                .inflate(R.layout.activity_toolbar_with_stub,
                         (ViewGroup) findViewById(R.id.fragment_container));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);


        // The settings layout is inflated into the toolbar layout's stub, so the findViewById
        // calls below only work after stub.inflate().
        final ViewStub stub = (ViewStub) findViewById(R.id.stub);
        stub.setLayoutResource(R.layout.preference_dock_background);
        stub.inflate();
        ((FitWindowableFrameLayout) findViewById(R.id.fragment_container)).setScrimNavBar(false);


        switcherContainer = findViewById(R.id.switcher_container);
        switcherContainer.setOnClickListener(this);

        dockStyledSwitch = (TintableSwitchCompat) findViewById(R.id.switcher);
        dockStyledSwitch.setChecked(BadgePrefs.DEFAULT.dockStyle.styled);
        dockStyledSwitch.setOnCheckedChangeListener(checkedChangeListener);

        accentColor = ThemeColors2.resolveColor(this, R.attr.colorAccent);
        primaryTextColor = ThemeColors2.resolveColor(this, android.R.attr.textColorPrimary);

        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);

        BadgePrefs.SettingsTypes.DockStyle dockStyle = BadgePrefs.DEFAULT.dockStyle;

        selectThemeView = (TextView) findViewById(R.id.select_theme);
        selectThemeView.setOnClickListener(this);
        colorPicker = (ColorPickerTextView) findViewById(R.id.select_color);
        colorPicker.setOnClickListener(this);
        transparencySeekBar = (SeekBar) findViewById(R.id.transparency);
        // The bar stores transparency, which is 255 minus alpha. For example, a stored alpha of
        // 191 gives a progress of 64, and the label shows 64/255 as "25%". The progress is set
        // before the listener is attached, so no change callback fires and the switch is not
        // forced on.
        transparencySeekBar.setMax(255);
        transparencySeekBar.setProgress(255 - dockStyle.alpha);
        final TextView transparencyText = (TextView) findViewById(R.id.transparency_text);
        transparencyText.setText(percentFormat.format(transparencySeekBar.getProgress() / 255.0));
        transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser)
            {
                // A bitmap background fades through the drawable's alpha. A colour background
                // instead gets the new alpha baked into its colour, because the drawable's colour
                // is the stored dock colour.
                if (backgroundDrawable.usesBitmap())
                {
                    backgroundDrawable.setAlpha(255 - progress);
                }
                else
                {
                    backgroundDrawable.setColor(ColorUtils.withAlpha(backgroundDrawable.getColor(), 255 - progress));
                }
                transparencyText.setText(percentFormat.format(progress / 255.0));
                backgroundDrawable.invalidateSelf();
                // Any transparency change turns dock styling on, because otherwise it would have
                // no visible effect.
                dockStyledSwitch.setChecked(true);
                prefsChanged = true;
            }
        });

        drawBehindNavbarSwitch = (TintableSwitchCompat) findViewById(R.id.draw_behind_navbar);
        drawBehindNavbarSwitch.setChecked(dockStyle.drawBehindNavBar);
        // The switch and its frame use helper listeners built with this activity, so they can
        // reach the public switch fields.
        drawBehindNavbarSwitch.setOnCheckedChangeListener(new DockBackgroundSwitchListener(this, dockStyle));
        drawBehindNavbarFrame = (FrameLayout) findViewById(R.id.draw_behind_navbar_frame);
        drawBehindNavbarFrame.setOnClickListener(new DockBackgroundClickListener(this));

        hasNewBitmap = false;

        // Copies the stored style into fields, so the user's edits stay local until onStop writes
        // them back.
        backgroundBitmap = dockStyle.getBitmap(this);
        dockColor = dockStyle.color;
        fillMode = dockStyle.fillMode;
        shape = dockStyle.shape;
        canChangeFillMode = dockStyle.canChangeFillMode;
        canChangeColor = dockStyle.canChangeColor;

        backgroundDrawable = new ShapeStyle(getResources());
        // The preview drawable starts from the stored style and is then adjusted by
        // applyBackground at the end of onCreate.
        dockStyle.apply(this, backgroundDrawable, true);

        DockBackgroundPreviewView previewView = (DockBackgroundPreviewView) findViewById(R.id.footer_background);
        previewView.setInstettableListener(this);
        previewView.setBackgroundDrawable(backgroundDrawable);

        final RadioGroup dockShape = (RadioGroup) findViewById(R.id.dock_shape);
        // The saved shape is checked before the group listener is attached, so restoring it does
        // not mark the dock as styled. Unknown shapes fall back to PLATFORM.
        switch (shape)
        {
            case RECT:
                ((RadioButton) findViewById(R.id.shape_rect)).setChecked(true);
                break;
            case ROUNDRECT:
                ((RadioButton) findViewById(R.id.shape_roundrect)).setChecked(true);
                break;
            case ARC:
                ((RadioButton) findViewById(R.id.shape_arc)).setChecked(true);
                break;
            case PLATFORM:
            default:
                ((RadioButton) findViewById(R.id.shape_platform)).setChecked(true);
                break;
        }
        updateRadioTypefaces(dockShape);
        dockShape.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // An unrecognised id leaves the shape as PLATFORM.
                ShapeStyle.Shape shape = ShapeStyle.Shape.PLATFORM;
                switch (checkedId)
                {
                    case R.id.shape_platform:
                        shape = ShapeStyle.Shape.PLATFORM;
                        break;
                    case R.id.shape_rect:
                        shape = ShapeStyle.Shape.RECT;
                        break;
                    case R.id.shape_roundrect:
                        shape = ShapeStyle.Shape.ROUNDRECT;
                        break;
                    case R.id.shape_arc:
                        shape = ShapeStyle.Shape.ARC;
                        break;
                }
                DockBackgroundSettingsActivity.this.shape = shape;
                backgroundDrawable.setShape(shape);
                updateRadioTypefaces(group);
                dockStyledSwitch.setChecked(true);
                // The draw-behind-navbar option depends on the new shape, so it is re-evaluated
                // after the shape field is updated.
                setDrawBehindNavbarEnabled(isBackgroundAllowed(shape));
            }
        });

        setDrawBehindNavbarEnabled(isBackgroundAllowed(shape));

        final RadioGroup bgFill = (RadioGroup) findViewById(R.id.bg_fill);
        // Restores the radio before the listener is attached, so startup does not trigger
        // applyBackground through the listener.
        checkFillMode(fillMode);

        bgFill.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // An unrecognised id leaves the mode as REPEAT.
                ShapeStyle.FillMode fillMode = ShapeStyle.FillMode.REPEAT;
                switch (checkedId)
                {
                    case R.id.fill_repeat:
                        fillMode = ShapeStyle.FillMode.REPEAT;
                        break;
                    case R.id.fill_fill:
                        fillMode = ShapeStyle.FillMode.FILL;
                        break;
                    case R.id.fill_mirror:
                        fillMode = ShapeStyle.FillMode.MIRROR;
                        break;
                }
                // Reuses the current bitmap, colour and flag, so only the fill mode changes.
                // applyBackground updates this.fillMode before the isBackgroundAllowed check below
                // reads it.
                applyBackground(backgroundBitmap, fillMode, dockColor, canChangeFillMode);
                updateRadioTypefaces(group);
                dockStyledSwitch.setChecked(true);
                setDrawBehindNavbarEnabled(isBackgroundAllowed(DockBackgroundSettingsActivity.this.shape));
            }

        });

        // Runs the initial state through the same path as later edits, so the highlighting, the
        // fill-radio visibility and the drawable's colour and alpha match the transparency bar.
        applyBackground(backgroundBitmap, fillMode, dockColor, canChangeFillMode);
        prefsChanged = true;
    }

    /**
     * Drawing behind the navigation bar is allowed only for a non-PLATFORM shape, and not when a
     * changeable-fill image is set to FILL. For example, ROUNDRECT with a REPEAT gallery image
     * allows it, but ROUNDRECT with a FILL gallery image does not.
     */
    private boolean isBackgroundAllowed(ShapeStyle.Shape shape)
    {
        return shape != ShapeStyle.Shape.PLATFORM && !(canChangeFillMode && fillMode == ShapeStyle.FillMode.FILL);
    }

    /**
     * Disables both the switch and its clickable frame, so a tap on the row cannot toggle it
     * either.
     */
    private void setDrawBehindNavbarEnabled(boolean enabled)
    {
        drawBehindNavbarSwitch.setEnabled(enabled);
        drawBehindNavbarFrame.setEnabled(enabled);
    }

    /**
     * Checks the radio that matches the mode, with REPEAT as the default, then re-bolds the group.
     * Once the bg_fill listener is attached, the check fires that listener, which calls
     * applyBackground again.
     */
    private void checkFillMode(ShapeStyle.FillMode fillMode)
    {
        int buttonId;
        switch (fillMode)
        {
            case REPEAT:
            default:
                buttonId = R.id.fill_repeat;
                break;
            case FILL:
                buttonId = R.id.fill_fill;
                break;
            case MIRROR:
                buttonId = R.id.fill_mirror;
                break;
        }
        final RadioGroup group = (RadioGroup) findViewById(R.id.bg_fill);
        ((RadioButton) findViewById(buttonId)).setChecked(true);
        updateRadioTypefaces(group);
    }

    /**
     * Central place for changing the background. It sets the picker highlight, the drawable's
     * colour, bitmap and alpha, and the fields backgroundBitmap, dockColor, canChangeFillMode,
     * canChangeColor and fillMode. The alpha is always taken from the transparency bar, so a new
     * image or colour keeps the current transparency.
     */
    final void applyBackground(final Bitmap bitmap, final ShapeStyle.FillMode fillMode, int dockColor,
                               boolean allowFillModeChanges)
    {
        final boolean hasBitmap = bitmap != null;
        final int alpha = 255 - transparencySeekBar.getProgress();

        findViewById(R.id.bg_fill).setVisibility(allowFillModeChanges ? View.VISIBLE : View.GONE);
        colorPicker.setVisibility(View.VISIBLE);

        if (hasBitmap)
        {
            // With an image, the drawable colour is set to opaque white, the image carries the
            // alpha, and the theme entry is highlighted instead of the colour swatch.
            colorPicker.setColor(0);
            setTextHighlighted(colorPicker, false);
            setTextHighlighted(selectThemeView, true);
            backgroundDrawable.setColor(Color.WHITE);
        }
        else
        {
            colorPicker.setColor(dockColor);
            // With no image, the chosen colour carries the transparency. For example, colour
            // 0xFF2196F3 with alpha 128 becomes 0x802196F3.
            backgroundDrawable.setColor(ColorUtils.withAlpha(dockColor, alpha));
            setTextHighlighted(colorPicker, true);
            setTextHighlighted(selectThemeView, false);
        }

        this.backgroundBitmap = bitmap;
        this.dockColor = dockColor;
        backgroundDrawable.setBitmap(bitmap, fillMode);
        if (hasBitmap)
        {
            backgroundDrawable.setAlpha(alpha);
        }
        this.canChangeFillMode = allowFillModeChanges;
        this.canChangeColor = !hasBitmap;
        // The field is updated before checkFillMode fires the radio listener. That listener calls
        // back with the same mode, so this branch is skipped the second time and the calls stop
        // there.
        if (fillMode != this.fillMode)
        {
            this.fillMode = fillMode;
            checkFillMode(this.fillMode);
        }
    }

    /**
     * Uses the top compound drawable, which is the icon above the label. Its tint is skipped for
     * the colour-picker view, whose icon shows the chosen colour.
     */
    private void setTextHighlighted(TextView text, boolean highlighted)
    {
        Drawable d = text.getCompoundDrawables()[1];
        if (d != null && !(text instanceof ColorPickerTextView))
        {
            d.setColorFilter(highlighted ? accentColor : primaryTextColor, PorterDuff.Mode.MULTIPLY);
        }
        text.setTextColor(highlighted ? accentColor : primaryTextColor);
        text.setTypeface(null, highlighted ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            // Request code 101 matches the picker launched from onClick.
            if (requestCode == 101 && data != null)
            {
                Uri uri = data.getData();
                String returnBitmapName = data.getStringExtra("source");
                boolean allowFillModeChanges;

                ShapeStyle.FillMode fillMode = ShapeStyle.FillMode.REPEAT;
                Bitmap bitmap = null;
                // A picker result holding an "icon" bitmap is used directly and cannot change fill
                // mode. Otherwise the image is decoded from the returned URI.
                if (data.hasExtra("icon"))
                {
                    bitmap = data.getParcelableExtra("icon");
                    hasNewBitmap = true;
                    allowFillModeChanges = false;
                    dockStyledSwitch.setChecked(true);
                }
                else
                {
                    allowFillModeChanges = false;
                    try
                    {
                        InputStream inputStream = getContentResolver().openInputStream(uri);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass reads only the image size, so the target size can be
                        // chosen before any pixels are allocated.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(inputStream, null, options);
                        int width = options.outWidth;
                        int height = options.outHeight;
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = 1;
                        final int tx;
                        final int ty;
                        final int displayDim = Math.max(getResources().getDisplayMetrics().widthPixels,
                                                        getResources().getDisplayMetrics().heightPixels);
                        final int displayDimSmall = Math.min(getResources().getDisplayMetrics().widthPixels,
                                                             getResources().getDisplayMetrics().heightPixels);
                        // The "source" extra picks the fill. PATTERN tiles with REPEAT, gallery
                        // lets the size below choose and keeps the fill radios, and any other
                        // source uses FILL.
                        if ("PATTERN".equals(returnBitmapName))
                        {
                            fillMode = ShapeStyle.FillMode.REPEAT;
                            allowFillModeChanges = false;
                        }
                        else if ("gallery".equals(returnBitmapName))
                        {
                            allowFillModeChanges = true;
                        }
                        else
                        {
                            fillMode = ShapeStyle.FillMode.FILL;
                            allowFillModeChanges = false;
                        }
                        // Target size: oversized squares and very wide images are capped to the display size
                        chk:
                        {
                            if (width == height)
                            {
                                if (allowFillModeChanges)
                                {
                                    fillMode = ShapeStyle.FillMode.REPEAT;
                                }
                                if (width <= displayDim && height <= displayDimSmall)
                                {
                                    tx = width;
                                    ty = height;
                                    break chk;
                                }
                                else
                                {
                                    tx = ty = displayDim;
                                }
                            }
                            else if (width / height >= 4)
                            {
                                if (allowFillModeChanges)
                                {
                                    fillMode = ShapeStyle.FillMode.FILL;
                                }
                                if (width > displayDim)
                                {
                                    tx = displayDim;
                                    ty = MathUtil.round((float) height / width * tx);
                                }
                                else
                                {
                                    tx = width;
                                    ty = height;
                                    break chk;
                                }
                            }
                            else
                            {
                                tx = width;
                                ty = height;
                                break chk;
                            }
                            // Subsampling is used only when the source is more than twice the
                            // display's long side. In that example, 4000 > 3840 gives an
                            // inSampleSize of 4000/1920 = 2, so the decode is about 2000 wide
                            // before the exact scale below.
                            if (width > displayDim * 2)
                            {
                                options.inSampleSize = width / tx;
                            }
                        }
                        // The bounds pass has consumed the stream, so the URI is opened again for
                        // the real decode.
                        inputStream.close();
                        inputStream = getContentResolver().openInputStream(uri);
                        bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                        inputStream.close();
                        // Scales only when the decoded size differs from the target, for example
                        // after subsampling or when a small square is scaled up.
                        if (tx != bitmap.getWidth()
                                || ty != bitmap.getHeight())
                        {
                            bitmap = Bitmap.createScaledBitmap(bitmap, tx, ty, true);
                        }
                        hasNewBitmap = true;
                    }
                    catch (Exception e)
                    {
                        // Any failure, including a null bitmap from decodeStream or a zero height
                        // in the ratio above, is reported and drops the result, so the previous
                        // background stays.
                        ErrorLogger.reportError(e);
                        return;
                    }
                    finally
                    {
                        // Runs on success and on failure. It deletes only a temporary crop file
                        // with the file scheme that lies directly in this app's cache directory,
                        // and it ignores any error while doing so.
                        if (uri != null && "file".equals(uri.getScheme()))
                        {
                            try
                            {
                                File file = new File(uri.getPath());
                                if (file.exists() && getCacheDir().equals(file.getParentFile()))
                                {
                                    if (file.getName().startsWith("_cropImageTemp"))
                                    {
                                        file.delete();
                                    }
                                }
                            }
                            catch (Throwable e)
                            {

                            }
                        }
                    }
                }

                data.hasExtra("color");
                // Missing a "color" extra keeps the current dock colour. A non-null bitmap takes
                // precedence over the colour in applyBackground.
                applyBackground(bitmap, fillMode, data.getIntExtra("color", dockColor), allowFillModeChanges);
                if (dockStyledSwitch != null)
                {
                    dockStyledSwitch.setChecked(true);
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.select_theme:
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClass(this, PickerActivity.class);
                // The picker is told it is choosing a dock theme, and it receives the current
                // colour only when no image is in use.
                intent.putExtra("themeType", ThemeType.DOCK.ordinal());
                intent.putExtra("return-data", false);
                if (canChangeColor)
                {
                    intent.putExtra("color", dockColor);
                }
                this.startActivityForResult(intent, 101);
                break;
            case R.id.select_color:
                ColorPickerDialog cpd = ColorPickerDialog
                        .newInstance(R.string.color_picker_default_title,
                                     dockColor,
                                     false, 0);
                cpd.setOnColorSelectedListener(new ColorPickerPalette.OnColorSelectedListener()
                {
                    @Override
                    public void onColorSelected(int color)
                    {
                        // Choosing a colour drops the image and marks the change as new, so onStop
                        // deletes the saved dock_back.png.
                        hasNewBitmap = true;
                        backgroundBitmap = null;
                        canChangeFillMode = false;
                        applyBackground(backgroundBitmap, fillMode, color, canChangeFillMode);
                        dockStyledSwitch.setChecked(true);
                    }
                });
                cpd.show(this);
                break;
            case R.id.switcher_container:
                // The whole row acts as the switch, so a tap anywhere on it toggles styling.
                dockStyledSwitch.toggle();
                break;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // The stored alpha is the inverse of the bar's progress, matching how onCreate set it.
        if (prefsChanged)
        {
            SharedPreferences.Editor edit = BadgePrefs.DEFAULT.prefs.edit();
            BadgePrefs.SettingsTypes.DockStyle dockStyle = BadgePrefs.DEFAULT.dockStyle;
            if (dockStyledSwitch != null)
            {
                edit.putBoolean("dock_styled", dockStyledSwitch.isChecked());
            }
            edit.putInt("dock_alpha", 255 - transparencySeekBar.getProgress());
            edit.putBoolean("dock_background_draw_behind_navbar", drawBehindNavbarSwitch.isChecked());
            // The image file is touched only if a new image or colour was chosen. A null bitmap
            // then means colour mode, so the old file is removed.
            if (hasNewBitmap)
            {
                if (backgroundBitmap != null)
                {
                    Bitmap bitmap = backgroundBitmap;
                    Resources res = getResources();
                    // The height limit is the larger of the two dock heights. The width limit is
                    // the largest width the display reports across orientations.
                    int maxDim = Math.max(res.getDimensionPixelSize(R.dimen.dock_large_height_port),
                                          res.getDimensionPixelSize(R.dimen.dock_large_height_land));
                    Point out = new Point();
                    Point out2 = new Point();
                    getWindowManager().getDefaultDisplay().getCurrentSizeRange(out, out2);
                    int maxWidth = out2.x;
                    // Tiled images are cropped rather than scaled, keeping a centred window at
                    // most maxDim tall and maxWidth wide. For example, a 2000-wide tile with
                    // maxWidth 1080 starts at clamp(1000-540, 0, 920) = 460.
                    if (fillMode == ShapeStyle.FillMode.REPEAT || fillMode == ShapeStyle.FillMode.MIRROR)
                    {
                        final int sourceHeight = bitmap.getHeight();
                        final int sourceWidth = bitmap.getWidth();
                        final int newHeight = bitmap.getHeight() <= maxDim ? sourceHeight : maxDim;
                        final int newWidth = bitmap.getWidth() <= maxWidth ? sourceWidth : maxWidth;
                        if (bitmap.getWidth() != newWidth || bitmap.getHeight() != newHeight)
                        {
                            final int left = MathUtil.clamp(bitmap.getWidth() / 2 - newWidth / 2, 0,
                                                            bitmap.getWidth() - newWidth);
                            final int top = MathUtil
                                    .clamp(bitmap.getHeight() / 2 - newHeight / 2, 0, bitmap.getHeight() - newHeight);
                            IntentLogger
                                    .verbose("Nova.Dock",
                                             "createBitmap " + left + " " + top + " " + newWidth + "x" + newHeight +
                                                     " src " + bitmap.getWidth() + " " + bitmap.getHeight());
                            bitmap = Bitmap.createBitmap(bitmap, left, top, newWidth, newHeight);
                        }
                    }
                    else
                    {
                        // Fill images are scaled with their aspect ratio kept, first to the height
                        // limit, then to the width limit. For example, 3000x300 with maxDim 200
                        // and maxWidth 1080 becomes 2000x200, then 1080x108.
                        int height = bitmap.getHeight();
                        int width = bitmap.getWidth();
                        if (bitmap.getHeight() > maxDim)
                        {
                            width = MathUtil.round(width * ((float) maxDim / height));
                            height = maxDim;
                        }
                        if (width > maxWidth)
                        {
                            height = MathUtil.round((float) maxWidth / width * height);
                            width = maxWidth;
                        }
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    }
                    try
                    {
                        FileOutputStream bgStream = openFileOutput("dock_back.png", 0);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bgStream);
                        bgStream.close();
                    }
                    catch (FileNotFoundException e1)
                    {
                        ErrorLogger.reportError(e1);
                    }
                    catch (Throwable e1)
                    {
                        ErrorLogger.reportError(e1);
                    }
                }
                else
                {
                    deleteFile("dock_back.png");
                }
            }
            // The remaining fields are saved on every stop, whether or not the image changed.
            edit.putBoolean("dock_canChangeColor", canChangeColor);
            edit.putBoolean("dock_canChangeFillMode", canChangeFillMode);
            edit.putInt("dock_color", dockColor);
            edit.putString("dock_fillmode", fillMode.name());
            edit.putString("dock_shape", shape.name());
            edit.apply();

            // Reloads the shared dock style from the just-applied preferences, so readers of
            // BadgePrefs.DEFAULT.dockStyle see the edits before the launcher refreshes.
            dockStyle.load(BadgePrefs.DEFAULT.prefs);

            // The launcher may not be running; its dock is refreshed only when an instance exists.
            NovaLauncher nova = NovaLauncher.getInstance();
            if (nova != null)
            {
                nova.refreshDock();
            }
        }
    }

    /**
     * Bolds the checked radio and un-bolds the rest. Children that are not radio buttons are
     * skipped.
     */
    private void updateRadioTypefaces(RadioGroup radioGroup)
    {
        for (int i = 0; i < radioGroup.getChildCount(); i++)
        {
            View child = radioGroup.getChildAt(i);
            if (child instanceof RadioButton)
            {
                RadioButton rb = (RadioButton) child;
                if (rb.isChecked())
                {
                    rb.setTypeface(null, Typeface.BOLD);
                }
                else
                {
                    rb.setTypeface(null, Typeface.NORMAL);
                }
            }
        }
    }

    @Override
    public void setInsets(Rect insets)
    {
        // With no bottom or right inset there is no navigation bar area to draw behind, so the
        // option is hidden.
        drawBehindNavbarFrame.setVisibility(
                insets.bottom == 0 && insets.right == 0 ? View.GONE : View.VISIBLE);
    }
}
