/*
 * Draws the small preview of a folder's first few icons inside a folder icon, in one of three
 * arrangements (fan, grid or depth stack) picked by a preference. setLayout must run first: it
 * turns the icon size, cell width and total width into the inner area, scale and padding that
 * computePosition relies on. computePosition gives each item an ItemPlacement (offset, scale and
 * fade) relative to the inner area. drawItems draws the background, walks the items back to front
 * placing each, and draws each through drawItem, which either crops it to a peephole circle or
 * draws it scaled. The static Matrix, Paint, HSL array and shader cache are shared by every
 * instance.
 */
package app.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.launcher3.BubbleTextView;

import java.util.List;

public class FolderPreview {

    /**
     * Maps each icon bitmap to its clamped shader so peephole drawing builds one shader per
     * bitmap; weak keys and soft values let entries go once the bitmap or memory is needed.
     */
    private static ObjectCache<Bitmap, BitmapShader> bitmapShaderCache;
    private static Paint bitmapPaint;
    /**
     * Scratch array for the folder color's hue, saturation and lightness; it is shared, so callers
     * must not draw from several threads at once.
     */
    private static final float[] hsl;
    private static Matrix matrix;
    private final Rect rect;
    private Bitmap backgroundBitmap;
    /**
     * Width of one full-size icon; every placement's size is a multiplier on this width.
     */
    private int cellWidth;
    /**
     * Side of the square area items are laid out in: the icon size less the padding on both sides.
     */
    private int innerSize;
    private int layoutSize;
    private int iconSize;
    private int paddingTop;
    /**
     * Multiplier that shrinks a cellWidth icon to the front item's size in the fan and stack
     * styles.
     */
    private float scale;
    /**
     * Depth step in pixels between the front and back items of a stack.
     */
    private float spacing;
    private Paint paint;
    /**
     * Left edge of the inner area, centring it within totalWidth; added to each placement's x when
     * drawing.
     */
    private int paddingLeft;
    private Rect oldBounds;
    /**
     * Starts at -1 so that the first setLayout call never matches the stored values, even when all
     * of its arguments are zero.
     */
    private int totalWidth;

    static {
        bitmapShaderCache = CacheSettings.create().weakKeys().softValues().build();
        matrix = new Matrix();
        bitmapPaint = new Paint(3);
        hsl = new float[3];
    }

    /**
     * Sets up the paint used for the folder background and loads the background bitmap for the
     * folder background chosen in the preferences.
     */
    public FolderPreview(Context context) {
        this.totalWidth = -1;
        this.oldBounds = new Rect();
        this.rect = new Rect();
        this.paint = new Paint();
        this.paint.setFilterBitmap(true);
        this.paint.setAntiAlias(true);
        this.paint.setAlpha(255);
        this.backgroundBitmap = BadgePrefs.DEFAULT.folderBackground.getInnerBitmap(context);
    }

    /**
     * Recomputes the layout only when one of the three sizes changes; the values also depend on
     * the preview style read at that moment. Example for layoutSize 200, cellWidth 100, totalWidth
     * 200 in STACK style: padding 11, innerSize 178, previewSize (int)(1.8 * 89) = 160, scale 160
     * / 124 ≈ 1.29, iconSize 129, spacing ≈ 31, paddingLeft 11.
     */
    public void setLayout(int newLayoutSize, int newCellWidth, int newTotalWidth) {
        if ((layoutSize != newLayoutSize) || (cellWidth != newCellWidth) || (totalWidth != newTotalWidth)) {
            cellWidth = newCellWidth;
            totalWidth = newTotalWidth;
            layoutSize = newLayoutSize;
            int size = layoutSize;
            // Keeps a 5.5% margin on each side of the icon.
            int padding = MathUtil.round(size * 0.055F);
            innerSize = (size - padding * 2);
            // innerSize / 2 is integer division, so an odd inner size loses half a pixel before
            // the 1.8 factor.
            int previewSize = (int) (1.8F * (innerSize / 2));
            float depthOffset;
            if (BadgePrefs.DEFAULT.folderPreview == BadgePrefs.SettingsTypes.FolderPreview.STACK) {
                depthOffset = 0.24F;
            } else {
                depthOffset = 0.18F;
            }
            // Sizes the front icon so that, together with the depth offset, it fills previewSize.
            scale = previewSize * 1.0F / (int) (cellWidth * (1.0F + depthOffset));
            iconSize = ((int) (cellWidth * scale));
            spacing = (depthOffset * iconSize);
            paddingLeft = (totalWidth - innerSize) / 2;
            paddingTop = padding;
        }
    }

    /**
     * Fills in an existing placement when one is given and allocates one only when placement is
     * null, so a caller can reuse one object for every item. x and y are relative to the inner
     * area's top-left, and size multiplies cellWidth. alpha is the fade strength, with 0 meaning
     * none.
     */
    public ItemPlacement computePosition(int index, int count, ItemPlacement placement) {
        int alpha = 0;
        float itemScale = 1.0F;
        if (BadgePrefs.DEFAULT.folderPreview == BadgePrefs.SettingsTypes.FolderPreview.FAN) {
            // The front item is full size, the ones behind it are smaller and faded
            if (index != 0) {
                itemScale = 0.8F;
            }
            // Example with iconSize 129 for a back item: scaledIconSize is 103.2, and with the
            // platform preview y = 178 - 129 + 12.9 = 61.9, so the smaller icon sits centred on
            // the front icon's row.
            float scaledIconSize = iconSize * itemScale;
            float size = scale * itemScale;
            float scaledWidth = size * cellWidth;
            float y;
            if (BadgePrefs.DEFAULT.folderBackground.usesPlatformPreview(BadgePrefs.DEFAULT.folderPreview)) {
                y = innerSize - iconSize + (iconSize - scaledIconSize) / 2.0F;
            } else {
                y = innerSize / 2 - scaledIconSize / 2.0F;
            }
            float x = 0.0F;
            // Index 0 is centred, index 1 ends at the centre line and index 2 starts at it; any
            // higher index stays at x = 0.
            if (index == 0) {
                x = innerSize / 2.0F - scaledWidth / 2.0F;
            } else if (index == 1) {
                x = innerSize / 2.0F - scaledWidth;
            } else if (index == 2) {
                x = innerSize / 2.0F;
            }
            if (index != 0) {
                alpha = 40;
            }
            if (placement == null) {
                placement = new ItemPlacement(x, y, size, alpha);
            } else {
                placement.x = x;
                placement.y = y;
                placement.size = size;
                placement.alpha = alpha;
            }
        } else if (BadgePrefs.DEFAULT.folderPreview.getBase() == BadgePrefs.SettingsTypes.FolderPreview.GRID) {
            // Two rows: indices 0 and 1 form the larger front row, and 2 and 3 the smaller, faded
            // row behind it. Example with innerSize 178 and cellWidth 100: a front item has size
            // 178 / 220 ≈ 0.81, so its width is ≈ 80.9 and the gap is (178 - 161.8) / 4 ≈ 4.05.
            if (BadgePrefs.DEFAULT.folderBackground.usesPlatformPreview(BadgePrefs.DEFAULT.folderPreview)) {
                boolean backRow = index >= 2;
                float size = innerSize / ((backRow ? 2.5F : 2.2F) * cellWidth);
                float scaledWidth = cellWidth * size;
                float gap = (innerSize - 2.0F * scaledWidth) / 4.0F;
                if (backRow) {
                    alpha = 50;
                }
                float y;
                float x;
                if (!backRow) {
                    y = innerSize / 2 + gap;
                    if (index == 0) {
                        x = innerSize / 2 - (scaledWidth + gap);
                    } else {
                        x = innerSize / 2 + gap;
                    }
                } else {
                    // The back row sits above the centre line and is pulled closer horizontally (a
                    // third of the gap) so it peeks out between the front icons.
                    y = innerSize / 2 - (scaledWidth / 2.0F + gap);
                    if (index == 2) {
                        x = innerSize / 2 - (scaledWidth + gap / 3.0F);
                    } else {
                        x = innerSize / 2 + gap / 3.0F;
                    }
                }
                if (placement == null) {
                    placement = new ItemPlacement(x, y, size, alpha);
                } else {
                    placement.x = x;
                    placement.y = y;
                    placement.size = size;
                    placement.alpha = alpha;
                }
            } else {
                // Slots count back from the preview's item capacity: with capacity 4, index 0 is
                // slot 3 (top-left) and index 3 is slot 0 (bottom-right). Slots 0 and 1 form the
                // lower row, and slots 2 and 3 the upper one.
                int slot = BadgePrefs.DEFAULT.folderPreview.getItemCount() - index - 1;
                boolean peephole = BadgePrefs.DEFAULT.folderBackground == BadgePrefs.SettingsTypes.FolderBackground.PEEPHOLE;
                // The factor is the share of innerSize each icon's width takes up. Inside a
                // peephole, fewer items get bigger icons (0.53 for up to two, 0.48 for three);
                // otherwise it is 0.45, which for innerSize 178 is ≈ 80.1 px with gaps of (178 -
                // 160.2) / 4 = 4.45.
                float size = (peephole && count <= 3 ? count <= 2 ? 0.53F : 0.48F : 0.45F)
                        * innerSize / cellWidth;
                float scaledWidth = size * cellWidth;
                float xGap;
                float yGap;
                float centerY;
                if (peephole && count < 4) {
                    switch (count) {
                        case 1:
                        case 2:
                            yGap = 0.0F;
                            xGap = 0.04F * innerSize;
                            centerY = innerSize / 2.0F + scaledWidth / 2.0F;
                            break;
                        default:
                            xGap = innerSize * 0.04F;
                            yGap = 0.008F * innerSize;
                            centerY = innerSize * 0.59F;
                            break;
                    }
                } else {
                    // Without the peephole special case, the two rows and columns are spaced
                    // evenly: four equal gaps share the space left over by two icons.
                    yGap = (innerSize - 2.0F * scaledWidth) / 4.0F;
                    centerY = innerSize / 2.0F;
                    xGap = yGap;
                }
                float y;
                float x;
                if (slot < 2) {
                    y = centerY + yGap;
                    if (slot == 1) {
                        // With three or fewer items, slot 1 is centred horizontally instead of
                        // taking the left column.
                        if (count <= 3) {
                            x = innerSize / 2 - scaledWidth / 2.0F;
                        } else {
                            x = innerSize / 2 - (scaledWidth + xGap);
                        }
                    } else {
                        x = innerSize / 2 + xGap;
                    }
                } else {
                    y = centerY - (scaledWidth + yGap);
                    if (slot == 3) {
                        x = innerSize / 2 - (scaledWidth + xGap);
                    } else {
                        x = innerSize / 2 + xGap;
                    }
                }
                if (placement == null) {
                    placement = new ItemPlacement(x, y, size, 0);
                } else {
                    placement.x = x;
                    placement.y = y;
                    placement.size = size;
                    placement.alpha = 0;
                }
            }
        } else {
            // Stacked items: the further back, the smaller, higher and more faded
            float depth = (BadgePrefs.DEFAULT.folderPreview.getItemCount() - index - 1) * 1.0F
                    / (BadgePrefs.DEFAULT.folderPreview.getItemCount() - 1);
            float depthScale = 1.0F - 0.35F * (1.0F - depth);
            float offset = (1.0F - depth) * spacing;
            float scaledIconSize = iconSize * depthScale;
            float shrink = (1.0F - depthScale) * iconSize;
            float y = innerSize - (offset + scaledIconSize + shrink);
            float x;
            if (BadgePrefs.DEFAULT.folderPreview == BadgePrefs.SettingsTypes.FolderPreview.STACK) {
                // STACK shifts back items right by their depth offset, while the other stacked
                // style keeps every item centred horizontally.
                x = offset + shrink;
            } else {
                x = (innerSize - scaledIconSize) / 2.0F;
            }
            float size = depthScale * scale;
            int fade = (int) ((1.0F - depth) * 80.0F);
            if (placement == null) {
                placement = new ItemPlacement(x, y, size, fade);
            } else {
                placement.x = x;
                placement.y = y;
                placement.size = size;
                placement.alpha = fade;
            }
        }
        return placement;
    }

    /**
     * Draws one placement, offset by the padding into canvas coordinates. In peephole mode (unless
     * noClip), the icon's pixels fill only the part of the peephole circle inside the item's
     * square. Otherwise the icon is drawn at its scale with a white wash. A placement without an
     * icon draws nothing.
     */
    private void drawItem(Canvas canvas, Rect bounds, ItemPlacement placement, boolean noClip) {
        if ((!noClip) && (BadgePrefs.DEFAULT.folderBackground == BadgePrefs.SettingsTypes.FolderBackground.PEEPHOLE)) {
            canvas.save();
            Drawable icon = placement.icon;
            if (icon != null) {
                if (!(icon instanceof BitmapIconDrawable)) {
                    throw new IllegalStateException("Folder must contain FastBitmapDrawable children");
                }
                Bitmap bitmap = ((BitmapIconDrawable) icon).getBitmap();
                BitmapShader shader = bitmapShaderCache.get(bitmap);
                if (shader == null) {
                    shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    bitmapShaderCache.put(bitmap, shader);
                }
                // The matrix and paint are static and shared by every instance, so they are reset
                // and reconfigured on each call and the shader is removed afterwards.
                Matrix localMatrix = matrix;
                localMatrix.reset();
                localMatrix.preTranslate(paddingLeft + placement.x, paddingTop + placement.y);
                // Maps the bitmap onto the item's square: width placement.size * cellWidth, with
                // the same factor on both axes, so the bitmap is assumed square.
                localMatrix.preScale(placement.size * cellWidth / bitmap.getWidth(), placement.size * cellWidth / bitmap.getWidth());
                shader.setLocalMatrix(localMatrix);
                Paint shaderPaint = bitmapPaint;
                shaderPaint.setShader(shader);
                canvas.clipRect(paddingLeft + placement.x, paddingTop + placement.y, paddingLeft + placement.x + placement.size * cellWidth,
                                paddingTop + placement.y + placement.size * cellWidth);
                // Icons are only visible inside the peephole circle
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() * 0.8F / 2.0F, shaderPaint);
                shaderPaint.setShader(null);
            }
            canvas.restore();
        } else {
            canvas.save();
            canvas.translate(paddingLeft + placement.x, paddingTop + placement.y);
            canvas.scale(placement.size, placement.size);
            Drawable icon = placement.icon;
            if (icon != null) {
                // The drawable's bounds are saved and restored so that borrowing it at cellWidth
                // size for the preview leaves its own layout unchanged.
                oldBounds.set(icon.getBounds());
                icon.setBounds(0, 0, cellWidth, cellWidth);
                if ((icon instanceof BitmapIconDrawable)) {
                    ((BitmapIconDrawable) icon).drawWithAlpha(canvas, placement.alpha / 255.0F);
                } else {
                    // Overlays white at the placement's alpha on the icon's pixels, so back items
                    // look washed out, not transparent.
                    icon.setColorFilter(Color.argb(placement.alpha, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
                    icon.draw(canvas);
                    icon.clearColorFilter();
                }
                icon.setBounds(oldBounds);
            }
            canvas.restore();
        }
    }

    /**
     * Draws at full opacity, with no background color to contrast against and peephole clipping
     * on.
     */
    public void draw(Canvas canvas, List<View> views, List<IntentItemInfo> hiddenItems, boolean drawBackground, boolean drawSingle, ItemPlacement placement) {
        drawItems(canvas, views, hiddenItems, drawBackground, drawSingle, placement, 0, false);
    }

    /**
     * Draw order: background, then the items from the last visible index down to 0 so the front
     * item ends on top, then in peephole mode the outline ring over the icons. drawSingle draws
     * only the given placement, which must already carry its icon. backgroundColor 0 skips the
     * contrast adjustment.
     */
    public void drawItems(Canvas canvas, List<View> views, List<IntentItemInfo> hiddenItems, boolean drawBackground, boolean drawSingle, ItemPlacement placement, int backgroundColor, boolean noClip) {
        int size = layoutSize;
        // The background square is layoutSize wide, centred in totalWidth and touching the top
        // edge.
        int left = totalWidth / 2 - size / 2;
        this.rect.set(left, 0, left + size, size);
        int folderColor = LauncherPrefs.getInstance().getFolderColor(false);
        // Shift the lightness when the folder color is too close to the opaque background
        if ((backgroundColor != 0) && (Color.alpha(backgroundColor) > 230) && (ColorUtils.contrastRatio(folderColor, ColorUtils.withAlpha(backgroundColor, 255)) < 1.14F)) {
            // Example: a folder color with lightness 0.7 is darkened to 0.6, and one at 0.3 is
            // lightened to 0.4, so it stands out from the nearly opaque backdrop.
            android.support.v4.graphics.ColorUtils.colorToHSL(folderColor, hsl);
            if (hsl[2] > 0.5F) {
                hsl[2] -= 0.1F;
            } else {
                hsl[2] += 0.1F;
            }
            folderColor = android.support.v4.graphics.ColorUtils.HSLToColor(hsl);
        }
        // A paint alpha of 0, set by setAlpha(0), hides both the background and the ring.
        if ((drawBackground) && (this.paint.getAlpha() > 0)) {
            if (BadgePrefs.DEFAULT.folderBackground == BadgePrefs.SettingsTypes.FolderBackground.PEEPHOLE) {
                this.paint.setStyle(Paint.Style.FILL);
                this.paint.setColor(ColorUtils.withAlpha(folderColor, 160));
                // Disc diameter is 82% of the layout size.
                float radius = layoutSize * 0.82F / 2.0F;
                canvas.drawCircle(this.rect.centerX(), this.rect.centerY(), radius, this.paint);
            } else if (this.backgroundBitmap != null) {
                canvas.drawBitmap(this.backgroundBitmap, null, this.rect, this.paint);
            }
        }
        int saveCount = canvas.save(2);
        // Only as many items as the preview style holds are shown, even if the folder has more
        // views.
        int itemCount = Math.min(views.size(), BadgePrefs.DEFAULT.folderPreview.getItemCount());
        if (!drawSingle) {
            // One placement object is reused for every item; if none was passed, the first
            // computePosition call allocates it.
            ItemPlacement current = placement;
            for (int i = itemCount - 1; i >= 0; i--) {
                BubbleTextView itemView = (BubbleTextView) views.get(i);
                // Hidden items are skipped but keep their index, so the visible ones are not moved
                // up to fill the gap.
                if ((hiddenItems == null) || (!hiddenItems.contains(itemView.getTag()))) {
                    current = computePosition(i, itemCount, current);
                    current.icon = iconOf(itemView);
                    drawItem(canvas, rect, current, noClip);
                }
            }
        } else {
            drawItem(canvas, rect, placement, noClip);
        }

        canvas.restoreToCount(saveCount);
        if ((drawBackground) && (this.paint.getAlpha() > 0) && (BadgePrefs.DEFAULT.folderBackground == BadgePrefs.SettingsTypes.FolderBackground.PEEPHOLE)) {
            this.paint.setColor(ColorUtils.withAlpha(folderColor, 255));
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(DimenUtils.dpToPx(1));
            float radius = this.layoutSize * 0.82F / 2.0F;
            // Pulled in by one pixel so that the 1dp stroke stays inside the filled disc.
            canvas.drawCircle(this.rect.centerX(), this.rect.centerY(), radius - 1.0F, this.paint);
        }
    }

    /**
     * Offset added to a placement's x to get canvas coordinates, as drawItem does.
     */
    public int getPaddingLeft() {
        return paddingLeft;
    }

    /**
     * Offset added to a placement's y to get canvas coordinates.
     */
    public int getPaddingTop() {
        return paddingTop;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getInnerSize() {
        return innerSize;
    }

    public static Drawable iconOf(BubbleTextView bubbleTextView) {
        return bubbleTextView.getIcon();
    }

    /**
     * Converts a 0..1 fraction to a 0..255 paint alpha, rounding, for the background and ring.
     */
    public void setAlpha(float alpha) {
        this.paint.setAlpha(MathUtil.round(255.0F * alpha));
    }

    /**
     * Where and how one preview item is drawn: x and y relative to the inner area, size as a
     * multiplier on cellWidth, alpha as the fade amount, and the icon filled in just before
     * drawing.
     */
    public static class ItemPlacement {

        public int alpha;
        public Drawable icon;
        public float size;
        public float x;
        public float y;

        public ItemPlacement(float x, float y, float size, int alpha) {
            this.x = x;
            this.y = y;
            this.size = size;
            this.alpha = alpha;
        }
    }
}
