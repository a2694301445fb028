/*
 * Renders text as a QR code bitmap and can place a logo in its centre. createQrCode encodes with
 * ZXing, paints each module into an ARGB pixel array and hands the bitmap to overlayLogo when a
 * logo is given.
 */
package com.syteza.filemanager.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QrCodeUtils {

    private static Bitmap overlayLogo(Bitmap src, Bitmap logo) {
        if (src == null) {
            return null;
        } else if (logo == null) {
            return src;
        } else {
            int srcWidth = src.getWidth();
            int srcHeight = src.getHeight();
            int logoWidth = logo.getWidth();
            int logoHeight = logo.getHeight();
            // A zero-sized code yields null, while a zero-sized logo returns the code unchanged.
            if (srcWidth != 0 && srcHeight != 0) {
                if (logoWidth != 0 && logoHeight != 0) {
                    // Scales the logo to one fifth of the code width: a 500-pixel code and a
                    // 200-pixel logo give 0.5, so the logo is drawn 100 pixels wide.
                    float scaleFactor = (float)srcWidth * 1.0F / 5.0F / (float)logoWidth;
                    Bitmap ret = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);

                    try {
                        Canvas cv = new Canvas(ret);
                        cv.drawBitmap(src, 0.0F, 0.0F, null);
                        // Scaling about the centre and then drawing the logo at its centred offset
                        // keeps the scaled logo centred.
                        cv.scale(scaleFactor, scaleFactor, srcWidth / 2, srcHeight / 2);
                        cv.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);
                        cv.save();
                        cv.restore();
                    } catch (Exception e) {
                        e.getStackTrace();
                        ret = null;
                    }

                    return ret;
                } else {
                    return src;
                }
            } else {
                return null;
            }
        }
    }

    public static Bitmap createQrCode(String str, int width, int height, Bitmap logoBitmap) {
        try {
            // Null or empty text returns null, as does a WriterException.
            if (str != null && !"".equals(str)) {
                Map<EncodeHintType, Object> hst = new HashMap<>();
                hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
                // Level H is ZXing's highest error correction, which lets the code stay readable
                // with its centre covered by a logo.
                hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, width, height, hst);
                int[] pixels = new int[width * height];

                for(int y = 0; y < height; ++y) {
                    for(int x = 0; x < width; ++x) {
                        if (matrix.get(x, y)) {
                            // Set modules become opaque black (0xFF000000) and the others opaque
                            // white, stored row by row at y*width+x.
                            pixels[y * width + x] = -16777216;
                        } else {
                            pixels[y * width + x] = -1;
                        }
                    }
                }

                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                return logoBitmap != null ? overlayLogo(bitmap, logoBitmap) : bitmap;
            } else {
                return null;
            }
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
