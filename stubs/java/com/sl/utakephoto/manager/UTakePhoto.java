package com.sl.utakephoto.manager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.sl.utakephoto.compress.CompressConfig;
import com.sl.utakephoto.crop.CropOptions;

import java.io.File;
import java.util.Collections;

/**
 * Stand-in for the UTakePhoto library, which no reachable registry serves. Camera and album are the
 * device's: build() asks the system for a picture (a camera intent writing to a file of the app, or
 * an album pick) through a headless fragment, and hands the picture's Uri to takeSuccess, or calls
 * takeCancel when none comes back. Crop and compression settings are taken and not applied.
 */
public class UTakePhoto {
    private final Activity activity;
    private boolean camera;

    private UTakePhoto(Activity activity) {
        this.activity = activity;
    }

    public static UTakePhoto with(Activity activity) {
        return new UTakePhoto(activity);
    }

    public UTakePhoto openCamera() {
        camera = true;
        return this;
    }

    public UTakePhoto openAlbum() {
        camera = false;
        return this;
    }

    public UTakePhoto setCrop(CropOptions cropOptions) {
        return this;
    }

    public UTakePhoto setCompressConfig(CompressConfig compressConfig) {
        return this;
    }

    public void build(ITakePhotoResult result) {
        TakePhotoFragment fragment = new TakePhotoFragment();
        fragment.camera = camera;
        fragment.result = result;
        activity.getFragmentManager().beginTransaction().add(fragment, "UTakePhoto").commitAllowingStateLoss();
    }

    /** Starts the system's camera or album and waits for its result. */
    public static class TakePhotoFragment extends Fragment {
        boolean camera;
        ITakePhotoResult result;
        private File output;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent;
            if (camera) {
                output = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
            } else {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            startActivityForResult(intent, 1);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            Uri uri = null;
            if (resultCode == Activity.RESULT_OK) {
                if (camera) {
                    uri = output.length() > 0 ? Uri.fromFile(output) : null;
                } else if (data != null) {
                    uri = data.getData();
                }
            }
            if (uri != null) {
                result.takeSuccess(Collections.singletonList(uri));
            } else {
                result.takeCancel();
            }
        }
    }
}
