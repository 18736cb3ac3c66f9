// Stand-in for com.wildma.pictureselector.PictureSelector (PictureSelector library, not served by a registry here):
// starts PictureSelectActivity, which leaves the chosen picture in <external storage>/PictureSelector.temp.jpg.
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;

public class PictureSelector {
    private final Activity activity;
    private final int requestCode;

    private PictureSelector(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public static PictureSelector create(Activity activity, int requestCode) {
        return new PictureSelector(activity, requestCode);
    }

    /** crop: cut the picture to ratioW:ratioH and scale it to cropW x cropH. */
    public void selectPicture(boolean crop, int cropW, int cropH, int ratioW, int ratioH) {
        Intent intent = new Intent(activity, PictureSelectActivity.class)
                .putExtra(PictureSelectActivity.CROP, crop)
                .putExtra(PictureSelectActivity.CROP_WIDTH, cropW)
                .putExtra(PictureSelectActivity.CROP_HEIGHT, cropH)
                .putExtra(PictureSelectActivity.RATIO_WIDTH, ratioW)
                .putExtra(PictureSelectActivity.RATIO_HEIGHT, ratioH);
        activity.startActivityForResult(intent, requestCode);
    }
}
