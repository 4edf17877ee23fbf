package com.qualemex.launcher.wallpaper.app;

import com.qualemex.launcher.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import app.launcher.ErrorLogger;
import app.launcher.PickerFragment;
import butterknife.ButterKnife;

/**
 * Lets the user cut a picked image down to the part to use as an icon, in the crop modes the
 * caller allows (a square, or a free rectangle). The result carries the cropped bitmap, scaled to
 * fit the requested size, as the "icon" extra and as a temporary file in the data.
 */
public class CropImage extends Activity {
    /**
     * The shapes the crop frame may take; the first one the caller passes is the starting mode.
     */
    public enum CropMode {
        SQUARE,
        FREE
    }

    private static final String EXTRA_OUTPUT_X = "outputX";
    private static final String EXTRA_OUTPUT_Y = "outputY";
    private static final String EXTRA_CROP_MODES = "cropModes";
    /** Images are read at most this many pixels on a side, which is plenty for an icon. */
    private static final int MAX_SOURCE_SIDE = 2048;

    ViewGroup mCropMenu;
    ImageView mCropMenuButton;
    ImageView mCropFreeButton;
    ImageView mCropSquareButton;

    private CropView cropView;
    private int outputX;
    private int outputY;
    private CropMode mode;

    public static Intent createCropIntent(final Context context, final Uri uri, final int outputX, final int outputY, final CropMode[] modes) {
        final String[] names = new String[modes.length];
        for (int i = 0; i < modes.length; i++) {
            names[i] = modes[i].name();
        }
        return new Intent(context, CropImage.class)
                .setData(uri)
                .putExtra(EXTRA_OUTPUT_X, outputX)
                .putExtra(EXTRA_OUTPUT_Y, outputY)
                .putExtra(EXTRA_CROP_MODES, names);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);
        ButterKnife.bind(this);
        cropView = (CropView) findViewById(R.id.crop_view);

        final Intent intent = getIntent();
        outputX = intent.getIntExtra(EXTRA_OUTPUT_X, 0);
        outputY = intent.getIntExtra(EXTRA_OUTPUT_Y, 0);
        final String[] names = intent.getStringArrayExtra(EXTRA_CROP_MODES);
        boolean square = false;
        boolean free = false;
        if (names != null) {
            for (final String name : names) {
                square |= CropMode.SQUARE.name().equals(name);
                free |= CropMode.FREE.name().equals(name);
            }
        }
        if (!square && !free) {
            square = true;
        }
        mode = names != null && names.length > 0 && CropMode.FREE.name().equals(names[0]) ? CropMode.FREE
                : square ? CropMode.SQUARE : CropMode.FREE;
        mCropSquareButton.setVisibility(square ? View.VISIBLE : View.GONE);
        mCropFreeButton.setVisibility(free ? View.VISIBLE : View.GONE);
        // With one mode there is nothing to choose.
        mCropMenuButton.setVisibility(square && free ? View.VISIBLE : View.GONE);
        mCropMenu.setVisibility(View.GONE);
        setMode(mode);

        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                deliverCrop();
            }
        });

        final Bitmap source = loadSource(intent.getData());
        if (source == null) {
            // Nothing readable came back from the picker.
            Toast.makeText(this, R.string.crop_image_failed, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView.setImageBitmap(source);
    }

    void onCropModeMenu() {
        mCropMenu.setVisibility(mCropMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    void onCropModeFree() {
        setMode(CropMode.FREE);
        mCropMenu.setVisibility(View.GONE);
    }

    boolean onCropModeFreeLong() {
        Toast.makeText(this, R.string.crop_mode_free, Toast.LENGTH_SHORT).show();
        return true;
    }

    void onCropModeSquare() {
        setMode(CropMode.SQUARE);
        mCropMenu.setVisibility(View.GONE);
    }

    boolean onCropModeSquareLong() {
        Toast.makeText(this, R.string.crop_mode_square, Toast.LENGTH_SHORT).show();
        return true;
    }

    private void setMode(final CropMode mode) {
        this.mode = mode;
        cropView.setSquare(mode == CropMode.SQUARE);
        mCropMenuButton.setImageDrawable(mode == CropMode.SQUARE ? mCropSquareButton.getDrawable() : mCropFreeButton.getDrawable());
    }

    /**
     * Reads the image sampled down by a power of two until it fits MAX_SOURCE_SIDE; null when
     * it cannot be read.
     */
    private Bitmap loadSource(final Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            int sample = 1;
            while (options.outWidth / sample > MAX_SOURCE_SIDE || options.outHeight / sample > MAX_SOURCE_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException | SecurityException e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    /**
     * Cuts out the framed part and scales it to fit outputX by outputY (exactly that size in
     * square mode); without a requested size the part is returned as it is.
     */
    private void deliverCrop() {
        final Rect crop = cropView.getCropRect();
        final Bitmap source = cropView.getBitmap();
        if (crop == null || source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bitmap result = Bitmap.createBitmap(source, crop.left, crop.top, crop.width(), crop.height());
        if (outputX > 0 && outputY > 0) {
            final int w;
            final int h;
            if (mode == CropMode.SQUARE) {
                w = outputX;
                h = outputY;
            } else {
                final float scale = Math.min((float) outputX / crop.width(), (float) outputY / crop.height());
                w = Math.max(1, Math.round(crop.width() * scale));
                h = Math.max(1, Math.round(crop.height() * scale));
            }
            result = Bitmap.createScaledBitmap(result, w, h, true);
        }
        final Intent data = new Intent();
        data.putExtra("icon", result);
        data.setData(PickerFragment.saveTempBitmap(this, result));
        setResult(RESULT_OK, data);
        finish();
    }
}
