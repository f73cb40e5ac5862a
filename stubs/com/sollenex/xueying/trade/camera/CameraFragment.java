package com.sollenex.xueying.trade.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Stand-in for the trade module's card camera screen. Its camera view and card frame are not in
 * the tree: the shot is taken with the system camera, which writes the photo to the setting's
 * output path (without the frame or the tip).
 */
public class CameraFragment {

    public static Intent newIntent(Context context, CameraSetting setting) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(setting.getOutputPath())));
        return intent;
    }
}
