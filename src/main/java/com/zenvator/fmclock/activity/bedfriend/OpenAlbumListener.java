package com.zenvator.fmclock.activity.bedfriend;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import com.zenvator.fmclock.R;

/**
 * Opens the gallery to pick an avatar. The picked image's Uri comes back in the result data under
 * request code 1.
 */
class OpenAlbumListener implements DialogInterface.OnClickListener {

    final Activity activity;

    OpenAlbumListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        final Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
        albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(albumIntent, 1);
        activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

}
