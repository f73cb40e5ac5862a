package com.google.c.d.a;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Stand-in for the obfuscated QRCodeEncoder of the ZXing barcode app's code that the older "my QR
 * code" screen uses (app code, not the served zxing core; under the name the code calls): encodes
 * the intent's ENCODE_DATA in its ENCODE_FORMAT (QR code when none) with zxing core, as a square
 * bitmap of the given size.
 */
public class c {
    private final String contents;
    private final BarcodeFormat format;
    private final int dimension;

    public c(Context context, Intent intent, int dimension) throws WriterException {
        this.contents = intent.getStringExtra("ENCODE_DATA");
        String format = intent.getStringExtra("ENCODE_FORMAT");
        this.format = format == null ? BarcodeFormat.QR_CODE : BarcodeFormat.valueOf(format);
        this.dimension = dimension;
    }

    /** The encoded text. */
    public String a() {
        return contents;
    }

    /** The barcode, or null when there is nothing to encode. */
    public Bitmap b() throws WriterException {
        if (contents == null || contents.isEmpty() || dimension <= 0) {
            return null;
        }
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, dimension, dimension);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
