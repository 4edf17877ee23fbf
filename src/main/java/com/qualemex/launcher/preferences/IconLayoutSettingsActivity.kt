/*
 * Lets the user set icon size and label style for one launcher area, picked by the "category"
 * intent extra ("drawer", "folder", "dock" or "desktop"), and shows the result live on a row of
 * preview icons. onCreate paints a background that matches that area, loads the area's stored
 * values into the widgets, loads the preview icons and wires the listeners. The listeners end in
 * applySettings, which rebuilds one shared CellIconSpecs, caps the icon size at the grid's
 * computed scale and applies it to every preview icon. The widgets hold most of the state;
 * labelSizeSp and labelFontFamily are the exceptions. onPause writes everything back under keys
 * scoped to the category, then tells the launcher to refresh.
 */
package com.qualemex.launcher.preferences

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LightingColorFilter
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView

import java.text.NumberFormat

import com.android.colorpicker.ColorPickerPalette
import com.android.launcher3.BubbleTextView
import com.android.launcher3.LauncherModel
import com.qualemex.launcher.NovaLauncher
import com.qualemex.launcher.widget.DisabledSegmentSeekBar
import com.qualemex.matcompat.TintableSwitchCompat
import com.qualemex.shared.colorpicker.ColorPickerButton
import com.qualemex.shared.poisonlollipop.activity.PoisonActionBarActivity

import app.launcher.LauncherAppState
import app.launcher.BitmapIconDrawable
import app.launcher.CellIconSpecs
import app.launcher.ColorPickerDialog
import app.launcher.ColorUtils
import app.launcher.ComponentIconTheme
import app.launcher.NullIconPack
import app.launcher.DensityUtils
import app.launcher.IconPack
import app.launcher.Intents
import app.launcher.LauncherPrefs
import app.launcher.BadgePrefs
import app.launcher.MathUtil
import android.support.v4.content.ContextCompat
import app.launcher.ShapeStyle
import app.launcher.TypefaceUtils
import app.launcher.WindowUtils
import kotterknife.bindView
import com.qualemex.launcher.R

/**
 * Serves as the checked-change listener for the label switch and as the tracking listener for the
 * icon scale bar, so both reach applySettings through the overrides at the bottom.
 */
class IconLayoutSettingsActivity : PoisonActionBarActivity(),
        CompoundButton.OnCheckedChangeListener, DisabledSegmentSeekBar.TrackingListener {

    private val previewIcons: ViewGroup by bindView(R.id.preview_icons)
    private val iconScale: DisabledSegmentSeekBar by bindView(R.id.scale_seekbar)
    private val iconScaleText: TextView by bindView(R.id.scale_textview)
    private val hint: TextView by bindView(R.id.hint)
    private val labelVisible: TintableSwitchCompat by bindView(R.id.label_visible)
    private val labelFamily: Spinner by bindView(R.id.label_family)
    private val labelColor: ColorPickerButton by bindView(R.id.label_color)
    private val labelColorFrame: ViewGroup by bindView(R.id.label_color_frame)
    private val labelColorText: CheckedTextView by bindView(R.id.label_color_text)
    private val labelShadowFrame: ViewGroup by bindView(R.id.label_shadow_frame)
    private val labelShadow: CheckedTextView by bindView(R.id.label_shadow)
    private val hintButton: Button by bindView(R.id.hint_button)
    private val smallIconsSwitch: TintableSwitchCompat by bindView(R.id.scale_switch)
    private val labelSingleLineFrame: ViewGroup by bindView(R.id.label_single_line_frame)
    private val labelSingleLine: CheckedTextView by bindView(R.id.label_single_line)
    private val labelSize: SeekBar by bindView(R.id.label_size_seekbar)
    private val labelFamilyHint: TextView by bindView(R.id.label_family_hint)
    private val labelSizeHint: TextView by bindView(R.id.label_size_hint)
    private val actionBarBack: ImageView by bindView(R.id.back)
    private val novaSettingsIcon: BubbleTextView by bindView(R.id.preview_icon_nova_settings)

    private val displayMetrics by lazy { resources.displayMetrics }

    /**
     * Holds the intent's "category" value, assigned in onCreate before any use. It scopes every
     * preference key and picks the per-area branches; reading it before assignment throws.
     */
    private lateinit var prefix: String

    /**
     * A single instance that applySettings mutates and reuses on every change. The 4dp padding set
     * here is overwritten there, depending on whether labels are visible.
     */
    private val cellSpecs by lazy {
        CellIconSpecs().apply {
            iconDrawablePaddingPx = DensityUtils.dpToPx(displayMetrics, 4)
        }
    }

    private val prefs by lazy { PreferenceManager.getDefaultSharedPreferences(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(0, 0)
        // Without a category there is nothing to key the preferences by, so the activity closes
        // before inflating any layout.
        if (intent == null || !intent.hasExtra("category")) {
            finish()
            return
        }
        // The returned grid is discarded; applySettings later reads the grid through
        // LauncherAppState's gridHolder.
        LauncherAppState.getInstance().getDynamicGrid(this, windowManager.defaultDisplay)

        setContentView(R.layout.activity_iconlayout)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WindowUtils.setTranslucent(window, true, false)
            window.setStatusBarColor(0x3d000000)
        }

        actionBarBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })



        val margin = DensityUtils.dpToPx(displayMetrics, 16)
        prefix = intent.getStringExtra("category")!!
        when (prefix) {
            "drawer" -> {
                val bgColor: Int
                // With cards on, the container gets a fixed dark translucent color and the card
                // color tints only the panel behind the icons. Otherwise the drawer's own
                // background color fills the container.
                bgColor = if (LauncherPrefs.getInstance().drawerSettings.drawerCards.get()!!) {
                    0x8c080808.toInt()
                } else {
                    LauncherPrefs.getInstance().drawerSettings.drawerBackgroundColor.get()!!
                }
                findViewById<View>(R.id.fragment_container)!!.setBackgroundColor(bgColor)
                if (LauncherPrefs.getInstance().drawerSettings.drawerCards.get()!!) {
                    // The alpha is forced opaque because LightingColorFilter multiplies RGB only.
                    // With black as the add term the panel is a pure multiply by the card color,
                    // and the card's real alpha is applied separately as the drawable alpha below.
                    val color = ColorUtils.withAlpha(LauncherPrefs.getInstance().drawerSettings.drawerCardColor.get()!!,
                        0xFF)

                    val cf: ColorFilter = LightingColorFilter(color, Color.rgb(0, 0, 0))
                    val drawable = ContextCompat.getDrawable(this, R.drawable.quantum_panel)
                    drawable!!.colorFilter = cf
                    drawable.alpha = Color.alpha(LauncherPrefs.getInstance().drawerSettings.drawerCardColor.get()!!)

                    previewIcons.background = drawable
                    previewIcons.setPadding(margin, 0, margin, 0)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.setStatusBarColor(ColorUtils.composite(0x3d000000, LauncherPrefs.getInstance().drawerSettings.drawerColor))
                    }
                } else {
                    // The drawer color is composited over a dark grey and checked against white;
                    // below a 1.5 ratio the back arrow is tinted black. A near-white drawer, for
                    // example, gives a ratio close to 1, so the arrow turns black.
                    if (ColorUtils.contrastRatio(Color.WHITE, ColorUtils.composite(LauncherPrefs.getInstance().drawerSettings.drawerColor, 0xff424242.toInt())) < 1.5) {
                        actionBarBack.setColorFilter(Color.BLACK)
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.setStatusBarColor(ColorUtils.composite(0x3d000000, LauncherPrefs.getInstance().drawerSettings.drawerColor))
                    }
                }
            }
            "folder" -> {
                // Same tint technique as the drawer cards: the folder color is made opaque for the
                // filter, and its alpha is moved onto the drawable.
                val color = ColorUtils.withAlpha(LauncherPrefs.getInstance().folderWindowColor.get()!!,
                    0xFF)

                val cf: ColorFilter = LightingColorFilter(color, Color.rgb(0, 0, 0))
                val drawable = ContextCompat.getDrawable(this, R.drawable.quantum_panel)
                drawable!!.colorFilter = cf
                drawable.alpha = Color.alpha(LauncherPrefs.getInstance().folderWindowColor.get()!!)
                previewIcons.background = drawable
                previewIcons.setPadding(margin, 0, margin, 0)
            }
            "dock" -> if (BadgePrefs.DEFAULT.dockStyle.styled) {
                val bg = ShapeStyle(resources)
                BadgePrefs.DEFAULT.dockStyle.apply(this, bg, true)

                previewIcons.background = bg
                val params = previewIcons.layoutParams as RelativeLayout.LayoutParams
                params.addRule(RelativeLayout.CENTER_VERTICAL, 1)
            }
        }

        // With a 70% minimum and 5% steps this gives a max of 16, where progress 0 is 70% and 16
        // is 150%.
        iconScale.max = (150 - MIN_ICON_SIZE) / ICON_SCALE_STEP

        val isDesktop = "desktop" == prefix
        val isDock = "dock" == prefix
        // A missing stored size means 100%, which is progress 6.
        var iconSize = prefs.getInt(BadgePrefs.SettingsTypes.join(prefix, "icon_size"), 100)
        if (!BadgePrefs.DEFAULT.unreadCountActive) {
            // Without the unlock only the dock may keep a small size; everything else uses 100%
            iconSize = if ("dock" == prefix && (iconSize == 80 || iconSize == 100)) iconSize else 100
        }
        // Set before the listener is attached below, so it does not run applySettings yet. The
        // coerced size is what onPause later saves back.
        iconScale.progress = progressFromIconSize(iconSize)

        iconScaleText.text = (Math.round(iconSize / 100.0f).toString() + "%")

        iconScale.isEnabled = BadgePrefs.DEFAULT.unreadCountActive
        // The dock's small-icons switch stands in for the slider when the scale bar is locked;
        // checked means exactly 80%.
        smallIconsSwitch.isChecked = iconSize == 80
        if ("dock" == prefix) {
            hint.setText(R.string.changing_icon_size_requires_prime_dock)
            if (!BadgePrefs.DEFAULT.unreadCountActive) {
                iconScale.visibility = View.GONE
                smallIconsSwitch.visibility = View.VISIBLE
            }
        }
        // Without the unlock the hint and the upgrade button stay visible. With it the hint is
        // hidden until applySettings finds the size capped.
        hint.visibility = if (BadgePrefs.DEFAULT.unreadCountActive) View.INVISIBLE else View.VISIBLE
        hintButton.visibility = if (BadgePrefs.DEFAULT.unreadCountActive) View.GONE else View.VISIBLE

        // Defaults per area: labels show everywhere except the dock; label color is white on
        // desktop and dock and black elsewhere; the shadow is on only for desktop.
        labelVisible.isChecked = prefs.getBoolean(BadgePrefs.SettingsTypes.join(prefix, "show_labels"),
            "dock" != prefix)

        labelFontFamily = prefs.getString(BadgePrefs.SettingsTypes.join(prefix, "label_font_family"),
            "sans-serif-condensed")!!
        labelSizeSp = prefs.getFloat(BadgePrefs.SettingsTypes.join(prefix, "label_size_sp"), 13f)
        labelColor.setColor(prefs.getInt(BadgePrefs.SettingsTypes.join(prefix, "label_color"),
            if (isDesktop || isDock) Color.WHITE else Color.BLACK))
        labelShadow.isChecked = prefs.getBoolean(BadgePrefs.SettingsTypes.join(prefix, "label_shadow"), isDesktop)
        labelSingleLine.isChecked = prefs.getBoolean(BadgePrefs.SettingsTypes.join(prefix, "label_single_line"), true)

        val iconCache = LauncherAppState.getInstance().settingsCache
        // A NullIconPack theme is replaced by the component theme, which also serves as the
        // per-icon fallback when the theme pack returns no bitmap.
        var pack: IconPack = iconCache.themeIconPack
        val pack2 = ComponentIconTheme(this)

        if (pack is NullIconPack) {
            pack = pack2
        }
        var bm: Bitmap?
        for (i in 0..previewIcons.childCount - 1) {
            val preview = previewIcons.getChildAt(i) as BubbleTextView
            bm = pack.loadIcon(this@IconLayoutSettingsActivity,
                iconCache,
                ComponentName.unflattenFromString(preview.tag as String))
            if (bm == null) {
                bm = pack2.loadIcon(this@IconLayoutSettingsActivity,
                    iconCache,
                    ComponentName.unflattenFromString(preview.tag as String))
            }
            preview.setCompoundDrawables(null, BitmapIconDrawable(bm), null, null)
        }

        iconScale.setOnSeekBarChangeListener(this)
        // Tapping the whole row flips the switch, and the checked listener registered next then
        // runs onCheckedChanged.
        findViewById<View>(R.id.label_visible_frame)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                labelVisible.toggle()
            }
        })
        labelVisible.setOnCheckedChangeListener(this)
        // CheckedTextView.toggle fires no listener, so this row and the single-line row call
        // applySettings themselves.
        labelShadowFrame.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                labelShadow.toggle()
                applySettings()
            }
        })
        labelColorFrame.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The picker opens on the current label color, and a picked color is shown in the
                // preview at once.
                val dialog = ColorPickerDialog.newInstance(R.string.dialog_color_picker,
                    labelColor.color, false, 0)
                dialog.setOnColorSelectedListener(object : ColorPickerPalette.OnColorSelectedListener {
                    override fun onColorSelected(color: Int) {
                        labelColor.setColor(color)
                        applySettings()
                    }
                })
                dialog.show(this@IconLayoutSettingsActivity)
            }
        })
        labelSingleLineFrame.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                labelSingleLine.toggle()
                applySettings()
            }
        })

        val fontValues = resources.getStringArray(R.array.pref_label_fontfamily_values)
        // fontValues and the display array are parallel by index. Both the collapsed view and the
        // drop-down rows draw each entry in its own typeface.
        val fontAdapter = object : ArrayAdapter<CharSequence>(this@IconLayoutSettingsActivity, R.layout.simple_spinner_item,
                resources.getTextArray(R.array.pref_label_fontfamily)) {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val v = super.getDropDownView(position, convertView, parent) as TextView
                v.setTypeface(TypefaceUtils.getTypeface(context, fontValues[position], Typeface.NORMAL))
                return v
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val v = super.getView(position, convertView, parent) as TextView
                v.setTypeface(TypefaceUtils.getTypeface(context, fontValues[position], Typeface.NORMAL))
                return v
            }
        }
        fontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        labelFamily.adapter = fontAdapter

        // Preselects the entry whose value equals the stored family; with no match the spinner
        // keeps its default selection.
        for (i in fontValues.indices) {
            if (labelFontFamily == fontValues[i]) {
                labelFamily.setSelection(i)
                break
            }
        }

        labelFamily.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val value = fontValues[position]
                labelFontFamily = value
                applySettings()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // Snaps the stored size to the smallest step that is not below it. For example, 15sp maps
        // to progress 4 (16sp), and anything above 21sp falls back to the default step.
        var progress: Int
        when {
            labelSizeSp <= 11 -> progress = 0
            labelSizeSp <= 12 -> progress = 1
            labelSizeSp <= 13 -> progress = 2 //default
            labelSizeSp <= 14.4f -> progress = 3
            labelSizeSp <= 16 -> progress = 4
            labelSizeSp <= 18 -> progress = 5
            labelSizeSp <= 21 -> progress = 6
            else -> progress = 2
        }
        // Set before the listener exists, so labelSizeSp keeps the stored value (15sp in the
        // example above) until the user moves the bar.
        labelSize.progress = progress
        labelSize.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The inverse of the table above; each of the 7 positions has a fixed sp size.
                when (progress) {
                    0 -> labelSizeSp = 11f
                    1 -> labelSizeSp = 12f
                    2 -> labelSizeSp = 13f
                    3 -> labelSizeSp = 14.4f
                    4 -> labelSizeSp = 16f
                    5 -> labelSizeSp = 18f
                    6 -> labelSizeSp = 21f
                }
                applySettings()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        // Called by hand to set the initial enabled state of the label controls and to draw the
        // first preview once every widget is loaded.
        onCheckedChanged(labelVisible, labelVisible.isChecked)
        hintButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val primeIntent = Intents.getStoreIntent(1, "com.qualemex.launcher.prime")
                primeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(primeIntent)
            }
        })

        // Moves the hidden scale bar to progress 2 (80%) or 6 (100%). The bar stays the single
        // source for the size that onPause saves.
        smallIconsSwitch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                iconScale.setProgress(if (smallIconsSwitch.isChecked) progressFromIconSize(80) else progressFromIconSize(100))
            }
        })
    }

    /**
     * The home button acts like back; any other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var retValue = true
        val itemId = item.itemId
        when (itemId) {
            android.R.id.home -> onBackPressed()
            else -> retValue = super.onOptionsItemSelected(item)
        }
        return retValue
    }

    /**
     * Property initializers run at construction even though they are declared after onCreate, so
     * these defaults exist before onCreate replaces them with stored values.
     */
    private var labelSizeSp: Float = 10f
    private var labelFontFamily: String = ""


    private val percentFormatter by lazy<NumberFormat> {
        NumberFormat.getInstance().apply {
            maximumFractionDigits = 0
        }
    }

    /**
     * Rebuilds the preview from the widget state in two passes. The first fills cellSpecs at the
     * base icon size so the grid can compute how far icons may grow; the second sets the scaled
     * icon size and pushes the specs to every preview.
     */
    private fun applySettings() {
        val previewBaseIconSize = resources.getDimensionPixelSize(R.dimen.app_icon_size)


        cellSpecs.let {
            it.iconTextVisible = labelVisible.isChecked
            // Hidden labels get no icon-to-label padding and a zero text size, so the grid's scale
            // computation ignores label space.
            it.iconDrawablePaddingPx = if (it.iconTextVisible) DensityUtils.dpToPx(displayMetrics, 4) else 0
            it.iconTextColor = labelColor.color
            it.iconTextShadow = labelShadow.isChecked
            it.iconFontFamily = labelFontFamily
            it.iconTextSingleLine = labelSingleLine.isChecked

            if (cellSpecs.iconTextSingleLine) {
                novaSettingsIcon.text = "Nova Settings"
            } else {
                novaSettingsIcon.text = "Nova\nSettings"
            }

            // The base size has to be in place before computeScale runs, because that call
            // measures against the unscaled specs.
            it.iconSizePx = previewBaseIconSize
            it.iconTextSizeSp = if (cellSpecs.iconTextVisible) labelSizeSp else 0f
            it.iconTextSizePx = if (cellSpecs.iconTextVisible)
                Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, labelSizeSp, displayMetrics))
            else
                0
        }

        val dynamicGrid = LauncherAppState.getInstance().gridHolder.grid
        val scale = dynamicGrid.computeScale(this, prefix, cellSpecs)

        val requestedScale = iconSizeFromProgress(iconScale.progress) / 100f
        // The smaller of the requested size and the fitting scale wins. For example, a slider at
        // 130 (1.3) with a scale of 1.23 draws icons at 1.23 times the base size.
        val usedScale = Math.min(scale, requestedScale)

        cellSpecs.let {
            it.iconSizePx = MathUtil.round(previewBaseIconSize * usedScale)
        }

        // Converts the fitting scale into a slider position. A scale of 1.23 gives 123 (capped at
        // 150), and (123 − 70) / 5 = 10.6 before MathUtil.ceil; positions past the result are
        // shown as disabled.
        val scaleThreshold = MathUtil.ceil((Math.min(150, MathUtil.ceil(scale * 100)) - MIN_ICON_SIZE) / ICON_SCALE_STEP.toFloat())
        iconScale.setDisableAfter(scaleThreshold)
        iconScaleText.text = (iconSizeFromProgress(iconScale.progress).toString() + "%")
        if (BadgePrefs.DEFAULT.unreadCountActive) {
            // Shows the "further increase" hint only when the cap falls below the slider's max and
            // the slider sits at or beyond it.
            if (scaleThreshold < iconScale.max && iconScale.progress >= scaleThreshold) {
                hint.setText(R.string.icon_layout_further_increase)
                hint.visibility = View.VISIBLE
            } else {
                hint.visibility = View.INVISIBLE
            }
        }

        for (i in 0..previewIcons.childCount - 1) {
            val preview = previewIcons.getChildAt(i) as BubbleTextView
            preview.applyIconSpecs(cellSpecs)
        }

        // A styled dock sizes its row to fit the icon, the optional label (gap plus label height)
        // and four edge margins.
        if ("dock" == prefix && BadgePrefs.DEFAULT.dockStyle.styled) {
            val cellPaddingX = resources.getDimensionPixelSize(R.dimen.dynamic_grid_icon_drawable_padding)
            val cellPaddingY = resources.getDimensionPixelSize(R.dimen.dynamic_grid_edge_margin)
            textPaint.textSize = cellSpecs.iconTextSizePx.toFloat()
            val metrics = textPaint.getFontMetrics()
            // The label height is the font's line height, rounded up, times 1 or 2.02 lines. A
            // height of 17.3px becomes 18, and two lines give 36.36, which rounds to 37.
            val labelCellHeight = Math.ceil(Math.ceil((metrics.bottom - metrics.top).toDouble()) * if (cellSpecs.iconTextSingleLine) 1.0f else 2.02f).toInt()
            val height = cellSpecs.iconSizePx + (if (cellSpecs.iconTextVisible) cellPaddingX + labelCellHeight else 0) + 4 * cellPaddingY
            previewIcons.layoutParams.height = height
        }

    }

    /**
     * Progress 6 gives 70 + 5·6 = 100; progressFromIconSize(80) gives 2. Sizes between steps are
     * truncated down by the integer division.
     */
    private fun iconSizeFromProgress(progress: Int): Int {
        return MIN_ICON_SIZE + ICON_SCALE_STEP * progress
    }

    private fun progressFromIconSize(iconSize: Int): Int {
        return (iconSize - MIN_ICON_SIZE) / ICON_SCALE_STEP
    }

    private val textPaint = Paint()

    /**
     * The scale bar has no other side effects; each change just redraws the preview.
     */
    override fun onProgressChanged2(seekBar: DisabledSegmentSeekBar, progress: Int, fromUser: Boolean) {
        applySettings()
    }

    override fun onStartTrackingTouch2(seekBar: DisabledSegmentSeekBar) {}

    override fun onStopTrackingTouch2(seekBar: DisabledSegmentSeekBar) {}

    /**
     * Turning labels off disables every label control along with its row and hint, then redraws so
     * the preview drops the labels.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        labelFamily.isEnabled = isChecked
        labelSize.isEnabled = isChecked
        labelColor.isEnabled = isChecked
        labelColorText.isEnabled = isChecked
        labelColorFrame.isEnabled = isChecked
        labelShadow.isEnabled = isChecked
        labelShadowFrame.isEnabled = isChecked
        labelSingleLine.isEnabled = isChecked
        labelSingleLineFrame.isEnabled = isChecked
        labelSizeHint.isEnabled = isChecked
        labelFamilyHint.isEnabled = isChecked
        applySettings()
    }

    /**
     * Saves on every pause rather than on explicit confirm. The size is taken from the slider
     * position, so a coerced or snapped value replaces the stored one.
     */
    override fun onPause() {
        super.onPause()
        overridePendingTransition(0, 0)
        prefs.edit()
                .putInt(BadgePrefs.SettingsTypes.join(prefix, "icon_size"), iconSizeFromProgress(iconScale.progress))
                .putBoolean(BadgePrefs.SettingsTypes.join(prefix, "show_labels"), labelVisible.isChecked)
                .putString(BadgePrefs.SettingsTypes.join(prefix, "label_font_family"), labelFontFamily)
                .putInt(BadgePrefs.SettingsTypes.join(prefix, "label_color"), labelColor.color)
                .putBoolean(BadgePrefs.SettingsTypes.join(prefix, "label_shadow"), labelShadow.isChecked)
                .putFloat(BadgePrefs.SettingsTypes.join(prefix, "label_size_sp"), labelSizeSp)
                .putBoolean(BadgePrefs.SettingsTypes.join(prefix, "label_single_line"), labelSingleLine.isChecked)
                .apply()

        // Desktop and drawer also clear the icon cache and reload the model; the other categories
        // only send the settings notification.
        if ("desktop" == prefix) {
            LauncherModel.clearIconCache(this)
            LauncherAppState.getInstance().getModel().reload(true, true)
        } else if ("drawer" == prefix) {
            LauncherModel.clearIconCache(this)
            LauncherAppState.getInstance().getModel().reload(true, true)
        }
        NovaLauncher.notifySettingsChanged()
    }

    companion object {

        /**
         * Together these set the slider range: 70% at progress 0 and 5% per step.
         */
        private val ICON_SCALE_STEP = 5
        private val MIN_ICON_SIZE = 70
    }

}
