/*
 * Runs one image request per launch. onCreate picks gallery, camera or crop from the extras and
 * starts that app for result, and onActivityResult turns its answer into a path. The cache file
 * outFile, named in onCreate, is where every image lands: the camera and crop apps write it
 * through EXTRA_OUTPUT, and the gallery pick is copied into it. Every route, success or failure,
 * ends in fireAndFinish.
 */
package com.minoza.nandroidplugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Started by NAndroidPlugin.openGallery (IsPhoto false), openCamera (IsPhoto true) and
 * openImageCrop (IsPhoto true, CropFilePath). Gets the image into a file in the cache, sends
 * NAndroidPlugin.ImageFireCallback(0, path) and finishes; a cancel or failure sends a non-zero
 * result with "". Files go to other apps as content URIs of the FileProvider.
 */
public class UnityProxyActivity extends Activity {

    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_CROP = 3;
    /**
     * Any non-zero result means failure; success is sent as 0.
     */
    private static final int RESULT_FAILED = 1;

    private File outFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            boolean isPhoto = getIntent().getBooleanExtra("IsPhoto", false);
            String cropFilePath = getIntent().getStringExtra("CropFilePath");
            // The timestamp keeps names apart across launches, e.g. image_<millis>.jpg; the crop
            // source copy reuses that name after its crop_source_ prefix.
            outFile = new File(getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");

            // IsPhoto false always opens the gallery, even when CropFilePath is given.
            if (!isPhoto) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
            } else if (cropFilePath == null) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // getUriForFile throws when the file is outside the paths the provider declares;
                // the catch below turns that into a failure.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(outFile));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_CAMERA);
            } else {
                // The crop app reads a cache copy of the file, so any readable path can be cropped.
                File source = new File(getCacheDir(), "crop_source_" + outFile.getName());
                // An unreadable CropFilePath throws here, before the crop app starts.
                copy(new FileInputStream(cropFilePath), source);
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(getUri(source), "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(outFile));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_CROP);
            }
        } catch (Exception e) {
            // Any setup error still answers the caller and closes this screen.
            Util.LogW("[UnityProxyActivity] onCreate Exception: " + e.getMessage());
            fireAndFinish(RESULT_FAILED, "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancel and every other non-OK code fail without reading data.
        if (resultCode != RESULT_OK) {
            fireAndFinish(RESULT_FAILED, "");
            return;
        }

        try {
            if (requestCode == REQUEST_GALLERY) {
                // Only the gallery returns a URI that must be copied; a missing intent or URI
                // throws and is reported as failure.
                copy(getContentResolver().openInputStream(data.getData()), outFile);
            }
            fireAndFinish(0, outFile.getPath());
        } catch (Exception e) {
            Util.LogW("[UnityProxyActivity] onActivityResult Exception: " + e.getMessage());
            fireAndFinish(RESULT_FAILED, "");
        }
    }

    private Uri getUri(File file) {
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
    }

    private static void copy(InputStream in, File file) throws Exception {
        // Both streams close even on error, including the one passed in.
        try (InputStream input = in; OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                output.write(buffer, 0, n);
            }
        }
    }

    private void fireAndFinish(int result, String path) {
        NAndroidPlugin.ImageFireCallback(result, path);
        finish();
    }
}
