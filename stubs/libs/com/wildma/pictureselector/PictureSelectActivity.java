// Stand-in for com.wildma.pictureselector.PictureSelectActivity (PictureSelector library, not served by a registry
// here): lets the user pick an image, crops and scales it, and writes it as JPEG to
// <external storage>/PictureSelector.temp.jpg; the result Intent carries its path as "image_Path".
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PictureSelectActivity extends Activity {
    static final String CROP = "crop";
    static final String CROP_WIDTH = "cropWidth";
    static final String CROP_HEIGHT = "cropHeight";
    static final String RATIO_WIDTH = "ratioWidth";
    static final String RATIO_HEIGHT = "ratioHeight";
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            try {
                startActivityForResult(pick, PICK);
            } catch (ActivityNotFoundException e) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK) {
            return;
        }
        File file = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            file = save(data.getData());
        }
        if (file != null) {
            setResult(RESULT_OK, new Intent().putExtra("image_Path", file.getAbsolutePath()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Decodes the picture, crops and scales it as asked, and writes the JPEG; null when that fails. */
    private File save(Uri uri) {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        Intent intent = getIntent();
        if (intent.getBooleanExtra(CROP, false)) {
            bitmap = crop(bitmap, intent.getIntExtra(RATIO_WIDTH, 1), intent.getIntExtra(RATIO_HEIGHT, 1),
                    intent.getIntExtra(CROP_WIDTH, 0), intent.getIntExtra(CROP_HEIGHT, 0));
        }
        File file = new File(Environment.getExternalStorageDirectory(), "PictureSelector.temp.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /** The largest centred part of ratioW:ratioH, scaled to cropW x cropH when both are positive. */
    private static Bitmap crop(Bitmap src, int ratioW, int ratioH, int cropW, int cropH) {
        int w = src.getWidth();
        int h = src.getHeight();
        if (ratioW > 0 && ratioH > 0) {
            if ((long) w * ratioH > (long) h * ratioW) {
                w = (int) ((long) h * ratioW / ratioH);
            } else {
                h = (int) ((long) w * ratioH / ratioW);
            }
        }
        w = Math.max(w, 1);
        h = Math.max(h, 1);
        Bitmap cut = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
        if (cropW > 0 && cropH > 0) {
            cut = Bitmap.createScaledBitmap(cut, cropW, cropH, true);
        }
        return cut;
    }
}
