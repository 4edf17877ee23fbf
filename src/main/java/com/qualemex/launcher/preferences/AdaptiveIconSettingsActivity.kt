/*
 * Lets the user choose the shape of adaptive launcher icons and three related options: masking
 * legacy icons, preferring legacy icons, and icon animation. onCreate loads each option from
 * LauncherPrefs into its widget and wires listeners that redraw the preview icons in place. Built
 * preview layers are kept in iconCache, keyed by slot, and are reshaped rather than rebuilt when
 * the shape changes. currentShape is shared between the shape listener and both preview builders,
 * so it must be set before the first preview is drawn. onPause writes the widget state back to the
 * preferences and reloads the launcher's model and workspace when the shape, prefer-legacy or
 * plate setting changed.
 */
package com.qualemex.launcher.preferences

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import com.android.launcher3.BubbleTextView
import com.android.launcher3.LauncherModel
import com.qualemex.matcompat.TintableSwitchCompat
import com.qualemex.shared.poisonlollipop.activity.PoisonActionBarActivity

import app.launcher.AdaptiveIconLayer
import app.launcher.IconShape
import app.launcher.ColorUtils
import android.support.v4.content.ContextCompat
import app.launcher.DimenUtils
import android.support.v7.graphics.Palette
import app.launcher.IconShapeDrawable
import app.launcher.LauncherAppState
import app.launcher.LauncherPrefs
import app.launcher.BadgePrefs
import app.launcher.ScaledDrawable
import app.launcher.SwatchTextPicker
import app.launcher.ViewGroupChildren
import app.launcher.WindowUtils
import kotterknife.bindView

class AdaptiveIconSettingsActivity : PoisonActionBarActivity() {
    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Runs before any AdaptiveIconLayer is created further down in this activity.
        AdaptiveIconLayer.initialize()
        overridePendingTransition(0, 0)
        setContentView(com.qualemex.launcher.R.layout.activity_adaptiveicon)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WindowUtils.setTranslucent(window, true, false)
            // ARGB value with alpha 0x3d over black, so the status bar becomes a partly
            // transparent dark band.
            getWindow().setStatusBarColor(0x3d000000)
        }
        actionBarBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })
        // The `!!` throws if the stored preference is null; currentShape must be set here before
        // updatePreviewIcons at the end of onCreate reads it.
        currentShape = LauncherPrefs.getInstance().adaptiveIconShape.get()!!
        // Each button's tag holds the IconShape it represents; the loop below, the group listener
        // and onPause all read it back with a cast.
        shapeDefault.setTag(IconShape.DEFAULT)
        shapeCircle.setTag(IconShape.CIRCLE)
        shapeSquircle.setTag(IconShape.SQUIRCLE)
        shapeRoundedSquare.setTag(IconShape.ROUNDED_SQUARE)
        shapeSquare.setTag(IconShape.SQUARE)
        shapeTeardrop.setTag(IconShape.TEARDROP)
        for (btn in shapeButtons) {
            val shape = btn.getTag() as IconShape
            // The shape path is drawn at 100x100 and then scaled to 48dp through setBounds; the
            // colour-state tint lets the checked state show on the drawable.
            val drawable = IconShapeDrawable(
                shape.path,
                100, 100
            )
            val csl: ColorStateList =
                ContextCompat.getColorStateList(this@AdaptiveIconSettingsActivity, com.qualemex.launcher.R.color.btn_radio_drawable_color)!!
            drawable.tint = csl
            val size: Int = DimenUtils.dpToPx(48)
            drawable.setBounds(0, 0, size, size)
            btn.setCompoundDrawables(null, drawable, null, null)
            // A shape identical to the system default is folded into the "default" button.
            if (shape != IconShape.DEFAULT && shape.matchesPath(IconShape.DEFAULT.pathData)) {
                // For example, if the circle path equals the default path, the circle button is
                // hidden and the default button reads "<circle label>\n(Default)".
                btn.setVisibility(View.GONE)
                shapeDefault.setText(btn.getText().toString() + "\n(Default)")
            }
            if (shape == LauncherPrefs.getInstance().adaptiveIconShape.get()) btn.setChecked(true)
        }
        shapeGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(radioGroup: RadioGroup, i: Int) {
                // Every other RadioButton child is cleared and redrawn by hand, so only the tapped
                // button stays checked.
                for (btn in ViewGroupChildren.children(radioGroup)) {
                    if (btn.getId() != i && btn is RadioButton) {
                        btn.setChecked(false)
                        btn.invalidate()
                    }
                }
                currentShape = (findViewById<View>(i) as RadioButton).getTag() as IconShape
                // The loop uses j as a SparseArray key, not a position, so it visits keys 0
                // through size-1; with four cached layers (keys 0–3) all four take the new shape
                // at once.
                val length: Int = iconCache.size() - 1
                if (0 <= length) {
                    var j = 0
                    while (true) {
                        iconCache.get(j).setShape(currentShape)
                        if (j == length) break
                        j++
                    }
                }
            }
        })
        maskLegacySwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
                // Masking and preferring legacy icons exclude each other: turning one on unchecks
                // the other, and that uncheck fires the other switch's own listener.
                if (z && preferLegacySwitch.isChecked()) {
                    preferLegacySwitch.setChecked(false)
                }
                updateLegacyIcon()
            }
        })
        // The listener is attached before the stored value is applied, so a stored true already
        // runs updateLegacyIcon here.
        maskLegacySwitch.setChecked(
            java.lang.Boolean.TRUE == LauncherPrefs.getInstance().adaptiveIconPlate.get()
        )
        // Tapping anywhere on the row toggles the switch, which fires its listener as a direct tap
        // would.
        findViewById<View>(com.qualemex.launcher.R.id.plate_legacy_frame)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                maskLegacySwitch.toggle()
            }
        })
        // The stored value is applied before the listener exists, so loading it does not trigger a
        // preview rebuild.
        preferLegacySwitch.setChecked(
            java.lang.Boolean.TRUE == LauncherPrefs.getInstance().adaptiveIconPreferLegacy.get()
        )
        preferLegacySwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
                if (z && maskLegacySwitch.isChecked()) {
                    maskLegacySwitch.setChecked(false)
                }
                updatePreviewIcons()
            }
        })
        adaptiveAnimSwitch.setChecked(
            LauncherPrefs.getInstance().adaptiveIconAnim.get()!!
        )
        findViewById<View>(com.qualemex.launcher.R.id.adaptive_anim_frame)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                adaptiveAnimSwitch.toggle()
            }
        })
        findViewById<View>(com.qualemex.launcher.R.id.prefer_legacy_frame)!!.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    preferLegacySwitch.toggle()
                }
            })
        // The labs section is shown only on API 26+ and only when either the experimental flag or
        // the labs preference is true.
        findViewById<View>(com.qualemex.launcher.R.id.labs)!!.setVisibility(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && (BadgePrefs.DEFAULT.prefs.getBoolean("experimental_mode", false)
                || LauncherPrefs.getInstance().labsPref.get()!!)
            ) View.VISIBLE else View.GONE
        )
        updatePreviewIcons()
    }

    /**
     * i counts every child of preview_icons, including non-BubbleTextView ones, so each slot
     * number is a child position. The legacy_icon child is handed to updateLegacyIcon. When
     * prefer-legacy is on, slots other than 0 get plain drawables that are not cached. Otherwise a
     * cached layer is reused, or a new one is built from the slot's resource: slot 0 uses the
     * default launcher icon, slot 1 settings, and later slots the calculator.
     */
    private fun updatePreviewIcons() {
        var i = 0
        for (tv in ViewGroupChildren.children(findViewById<LinearLayout>(com.qualemex.launcher.R.id.preview_icons))) {
            if (tv is BubbleTextView) {
                if (tv.getId() == com.qualemex.launcher.R.id.legacy_icon) {
                    updateLegacyIcon()
                } else if (preferLegacySwitch.isChecked && i != 0) {
                    // With prefer-legacy on, slot 1 gets the settings icon and slots 2 and above
                    // the calculator icon; slot 0 stays adaptive.
                    val imgId = if (i != 1) com.qualemex.launcher.R.drawable.ic_lptheme_calculator else com.qualemex.launcher.R.drawable.ic_lptheme_settings
                    val icon = ContextCompat.getDrawable(this@AdaptiveIconSettingsActivity, imgId)!!
                    icon.setBounds(0, 0, iconSize, iconSize)
                    tv.setIcon(icon)
                } else {
                    var layer: AdaptiveIconLayer
                    // A reused layer already carries the current shape, because the shape listener
                    // reshapes every cached layer.
                    if (iconCache.get(i) != null) {
                        layer = iconCache.get(i)
                    } else {
                        val imgId = if (i != 0) if (i != 1) com.qualemex.launcher.R.drawable.adaptive_preview_calculator else com.qualemex.launcher.R.drawable.adaptive_preview_settings else com.qualemex.launcher.R.drawable.ic_launcher_default_adaptive
                        layer = AdaptiveIconLayer.create(getResources(), imgId, null)!!
                        layer.setShape(currentShape)
                    }
                    layer.setBounds(0, 0, iconSize, iconSize)
                    tv.setIcon(layer)
                    // Storing the layer again when it came from the cache changes nothing.
                    iconCache.put(i, layer)
                }
            }
            i++
        }
    }

    private fun updateLegacyIcon() {
        // When masking is on, the legacy bitmap is placed at 0.25 scale over a solid plate inside
        // an AdaptiveIconLayer. The plate colour comes from the bitmap's palette: white if the
        // picked text colour is grayscale, otherwise that colour at 0.54 opacity. The cast throws
        // if the mipmap is not a BitmapDrawable.
        var icon: Drawable = ContextCompat.getDrawable(this@AdaptiveIconSettingsActivity, com.qualemex.launcher.R.mipmap.ic_launcher_default)!!
        if (maskLegacySwitch.isChecked()) {
            // Cache slot 3 holds the masked legacy icon.
            if (iconCache.get(3) == null) {
                val tint: Int = SwatchTextPicker.pickBodyTextColor(
                    Palette.generate(
                        (icon as BitmapDrawable).getBitmap()
                    ), false
                )
                val color: Int =
                    if (ColorUtils.isGrayscale(tint)) Color.WHITE else ColorUtils.compositeWithOpacity(tint, 0.54f)
                val layer = AdaptiveIconLayer(ColorDrawable(color), ScaledDrawable(icon, 0.25f))
                layer.setShape(currentShape)
                iconCache.put(3, layer)
            }
            icon = iconCache.get(3)
        }
        icon.setBounds(0, 0, iconSize, iconSize)
        legacyIcon.setIcon(icon)
    }

    protected override fun onPause() {
        super.onPause()
        var needsRestart = false
        // The first checked shape button wins, and the loop stops there; if no button is checked,
        // the shape preference is left unchanged.
        for (btn in shapeButtons) {
            if (btn.isChecked()) {
                val shape = btn.getTag() as IconShape
                val pref = LauncherPrefs.getInstance().adaptiveIconShape
                if (pref.get() != shape) {
                    needsRestart = true
                    pref.set(shape)
                }
                break
            }
        }
        // The prefer-legacy setting is saved only on API 26+, so on older versions the switch
        // state is discarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val enabled: Boolean = preferLegacySwitch.isChecked()
            val pref = LauncherPrefs.getInstance().adaptiveIconPreferLegacy
            if (pref.get() != enabled) {
                needsRestart = true
                pref.set(enabled)
            }
        }
        val enabled: Boolean = maskLegacySwitch.isChecked()
        val pref = LauncherPrefs.getInstance().adaptiveIconPlate
        if (pref.get() != enabled) {
            needsRestart = true
            pref.set(enabled)
        }
        val pref2 = LauncherPrefs.getInstance().adaptiveIconAnim
        // The animation flag is always written and never triggers a reload.
        pref2.set(adaptiveAnimSwitch.isChecked())
        if (needsRestart) {
            // When the shape or either legacy option changed, the settings cache is cleared and
            // the theme helper, model and workspace are reloaded so launcher icons redraw with the
            // new values.
            LauncherAppState.getInstance().settingsCache.clearCache()
            LauncherAppState.getInstance().settingsCache.reloadThemeHelper()
            LauncherModel.forceReload(this@AdaptiveIconSettingsActivity)
            LauncherAppState.reloadWorkspace()
        }
    }

    /**
     * Accessing this before onCreate assigns it throws.
     */
    private lateinit var currentShape: IconShape
    /**
     * Keys are preview child positions, plus key 3 for the masked legacy icon.
     */
    private val iconCache: SparseArray<AdaptiveIconLayer> = SparseArray<AdaptiveIconLayer>()
    private val iconSize: Int = DimenUtils.dpToPx(64)
    /**
     * bindView resolves the view on first access, so these fields are usable only after
     * setContentView.
     */
    private val actionBarBack: ImageView by bindView(com.qualemex.launcher.R.id.back)
    private val shapeGroup: RadioGroup by bindView(com.qualemex.launcher.R.id.shape_group)
    private val shapeDefault: RadioButton by bindView(com.qualemex.launcher.R.id.shape_default)
    private val shapeCircle: RadioButton by bindView(com.qualemex.launcher.R.id.shape_circle)
    private val shapeSquircle: RadioButton by bindView(com.qualemex.launcher.R.id.shape_squircle)
    private val shapeRoundedSquare: RadioButton by bindView(com.qualemex.launcher.R.id.shape_rounded_square)
    private val shapeSquare: RadioButton by bindView(com.qualemex.launcher.R.id.shape_square)
    private val shapeTeardrop: RadioButton by bindView(com.qualemex.launcher.R.id.shape_teardrop)
    /**
     * Built once on first access from the bound buttons, in the order default, circle, squircle,
     * rounded square, square, teardrop.
     */
    private val shapeButtons: Array<RadioButton> by lazy(LazyThreadSafetyMode.NONE) {
        arrayOf(
            shapeDefault,
            shapeCircle,
            shapeSquircle,
            shapeRoundedSquare,
            shapeSquare,
            shapeTeardrop
        )
    }
    private val legacyIcon: BubbleTextView by bindView(com.qualemex.launcher.R.id.legacy_icon)
    private val maskLegacySwitch: TintableSwitchCompat by bindView(com.qualemex.launcher.R.id.mask_legacy_switch)
    private val preferLegacySwitch: TintableSwitchCompat by bindView(com.qualemex.launcher.R.id.prefer_legacy_switch)
    private val adaptiveAnimSwitch: TintableSwitchCompat by bindView(com.qualemex.launcher.R.id.adaptive_anim_switch)
}
