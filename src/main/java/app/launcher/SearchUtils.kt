/*
 * Helpers for drawer search: a comparator that ranks app results, icon loading and badging, Hangul
 * jamo matching for initial-consonant search, and color choices for the search bar. The comparator
 * and the color helpers read shared state from DrawerSearchView.lastLaunchTime and the launcher
 * prefs, so their results follow any change there. No function keeps state of its own.
 */
package app.launcher

import com.qualemex.launcher.R

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.support.v4.content.ContextCompat

import com.qualemex.launcher.DrawerSearchView

import java.text.Normalizer

object SearchUtils {
  private fun Int.asChar() = toChar()

  /**
   * Puts AppItems before other items. Apps used after lastLaunchTime come first, most recent
   * first, and the rest follow by falling use count. Example: with lastLaunchTime 100, A used at
   * 150 comes before B used at 120; if both were used before 100, useCount 5 comes before useCount
   * 2.
   */
  val itemComparator = object : Comparator<ItemDisplay> {
    override fun compare(lhs: ItemDisplay?, rhs: ItemDisplay?): Int {
      return when {
        // Two non-app items compare equal, so a stable sort keeps their order.
        lhs !is AppItem -> if (rhs is AppItem) 1 else 0
        rhs !is AppItem -> -1
        lhs.lastUsed > DrawerSearchView.lastLaunchTime -> when {
          rhs.lastUsed > DrawerSearchView.lastLaunchTime -> when {
            lhs.lastUsed < rhs.lastUsed -> 1
            lhs.lastUsed > rhs.lastUsed -> -1
            else -> 0
          }
          else -> -1
        }
        rhs.lastUsed > DrawerSearchView.lastLaunchTime -> 1
        lhs.useCount < rhs.useCount -> 1
        lhs.useCount > rhs.useCount -> -1
        else -> 0
      }
    }
  }

  /**
   * Intents with a component use the intent icon cache. Package-only intents use the cached
   * package icon and throw NullPointerException when there is none, so a null result can only come
   * from the component path.
   */
  fun loadIntentIcon(baseIntent: Intent, user: ProfileHandle): Bitmap? {
    val cn = baseIntent.component
    return if (cn != null)
      LauncherAppState.getInstance().settingsCache.getIntentIcon(baseIntent, user)
    else
      LauncherAppState.getInstance().settingsCache.getCachedPackageIcon(baseIntent.getPackage(), true)
              ?: throw NullPointerException()
  }

  /**
   * The icon is made white (color -1 with SRC_IN) and laid over an oval tinted with the badge
   * color, wrapped in ScaledDrawable with factor 0.16666667; mutate keeps the tint from reaching
   * other users of the same drawable state.
   */
  fun createBadgedIcon(context: Context, icon: Drawable): Drawable {
    val ovalShape = ShapeDrawable(OvalShape())
    ovalShape.setColorFilter(ContextCompat.getColor(context, R.color.appsearch_contact_action_badge_color), PorterDuff.Mode.SRC_IN)
    val badge = icon.mutate()
    badge.setColorFilter(-1, PorterDuff.Mode.SRC_IN)
    return LayerDrawable(arrayOf<Drawable>(ovalShape, ScaledDrawable(badge, 0.16666667f)))
  }

  /**
   * Returns the first item whose iconKey equals key, or null; a null key matches an item whose
   * iconKey is null.
   */
  fun findMatchingItem(list: List<ItemDisplay>, key: AppLaunchKey?): ItemDisplay? = list.find { key == it.iconKey }

  // compatibility jamo consonants mapped to their leading-consonant jamo
  private val compatJamo = mapOf(
          0x3131.asChar() to 0x1100.asChar(),
          0x3134.asChar() to 0x1102.asChar(),
          0x3137.asChar() to 0x1103.asChar(),
          0x3139.asChar() to 0x1105.asChar(),
          0x3141.asChar() to 0x1106.asChar(),
          0x3142.asChar() to 0x1107.asChar(),
          0x3145.asChar() to 0x1109.asChar(),
          0x3147.asChar() to 0x110b.asChar(),
          0x3148.asChar() to 0x110c.asChar(),
          0x314a.asChar() to 0x110e.asChar(),
          0x314b.asChar() to 0x110f.asChar(),
          0x314c.asChar() to 0x1110.asChar(),
          0x314d.asChar() to 0x1111.asChar(),
          0x314e.asChar() to 0x1112.asChar())

  /**
   * True when this typed char matches text char key in one of three ways: exactly, as the first
   * jamo of key's NFD form, or as the leading consonant of syllable key. Example: this is
   * compatibility 0x3131 and key is 0xAC01; NFD gives 0x1100, which is not equal, but the map
   * gives 0x1100 and (1 / 588) + 0x1100 = 0x1100, so it matches.
   */
  fun Char.jamoMatches(key: Char): Boolean {
    if (this == key) return true
    // check precomposed
    val jamo = Normalizer.normalize(key.toString(), Normalizer.Form.NFD)
    // NFD splits a precomposed syllable into jamo, so a leading jamo typed alone matches syllables
    // that begin with it.
    if (jamo.isNotEmpty() && this == jamo[0]) return true
    // fixup compatibility jamo
    val cjamo = when (this) {
      in 0x1100.asChar()..0x1112.asChar() -> this
      in 0x3131.asChar()..0x314e.asChar() -> compatJamo[this] ?: 0.asChar()
      else -> 0.asChar()
    }
    // leading consonant of a precomposed Hangul syllable
    return if (cjamo != 0.asChar())
      ((key.toInt() - 0xac00) / 588 + 0x1100) == cjamo.toInt()
    else false
  }

  /**
   * True when the opaque search bar color is saturated (S at least 0.35) or mid-bright (V from 0.4
   * to 0.6), and its contrast ratio against white (-1) is above 1.65.
   */
  fun isAccentLowContrast(): Boolean {
    val accent = ColorUtils.withAlpha(LauncherPrefs.getInstance().drawerSettings.searchBarColor, 255)
    val hsv: FloatArray = FloatArray(3)
    Color.colorToHSV(accent, hsv)
    val cRatio = ColorUtils.contrastRatio(-1, accent)
    return if ((hsv[1] >= 0.35f || 0.4f <= hsv[2] && hsv[2] <= 0.6f) && cRatio > 1.65f) true else false
  }

  /**
   * Returns five colors: a main text color, then icon, hint, header and icon again from the
   * resource set that contrasts best with the opaque accent. When isAccentLowContrast is true it
   * wins over both sets, with white (-1) in every slot but the hint slot.
   */
  fun getSearchIconColors(context: Context): IntArray {
    val accent = ColorUtils.withAlpha(LauncherPrefs.getInstance().drawerSettings.searchBarColor, 255)
    val colorDarkFg = ContextCompat.getColor(context, R.color.primary_text_material_dark)
    val colorLightFg = ContextCompat.getColor(context, R.color.primary_text_material_light)
    val iconSpecs = LauncherAppState.getInstance().gridHolder.grid.drawerIconSpecs
    val backgroundColor = LauncherPrefs.getInstance().drawerSettings.backgroundColor
    // fontCollision is false only when drawer labels are visible and the opaque drawer background
    // equals the accent.
    val fontCollision = !(iconSpecs.iconTextVisible && Color.alpha(backgroundColor) == 0xff && backgroundColor == accent)
    val cRatioDark = ColorUtils.contrastRatio(colorDarkFg, accent)
    val cRatioLight = ColorUtils.contrastRatio(colorLightFg, accent)
    // && binds tighter than ||. Light-foreground colors are used when there is a collision and
    // dark text passes 1.5 contrast, or whenever dark text contrasts better; for example, light
    // 1.2 and dark 3.0 picks them.
    val lightHint = fontCollision && cRatioDark > 1.5f || cRatioLight < cRatioDark
    return when {
      SearchUtils.isAccentLowContrast() -> intArrayOf(-1, -1, 2164260863L.toInt(), -1, -1)
      lightHint -> intArrayOf(colorDarkFg, ContextCompat.getColor(context, R.color.appsearch_lightfg_icon), ContextCompat.getColor(context, R.color.appsearch_lightfg_hint), ContextCompat.getColor(context, R.color.appsearch_lightfg_header), ContextCompat.getColor(context, R.color.appsearch_lightfg_icon))
      else -> intArrayOf(colorLightFg, ContextCompat.getColor(context, R.color.appsearch_darkfg_icon), ContextCompat.getColor(context, R.color.appsearch_darkfg_hint), ContextCompat.getColor(context, R.color.appsearch_darkfg_header), ContextCompat.getColor(context, R.color.appsearch_darkfg_icon))
    }
  }
}
