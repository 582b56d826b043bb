// Stand-in for the photo cropper org.hybridsquad.android.library (CropHelper), not served by any registry.
// Camera and gallery are devices: the intents ask them for a picture, and handleResult hands the
// picture they return (the result's data Uri, else the camera's output file params.uri) on to the
// CropHandler as it is, with no cropping or compressing of its own.
package org.hybridsquad.android.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class CropHelper {
	public static final int REQUEST_CROP = 127;
	public static final int REQUEST_CAMERA = 128;
	public static final int REQUEST_PICK = 129;

	private static File cacheDir() {
		return new File(Environment.getExternalStorageDirectory(), "PhotoCropper");
	}

	static Uri generateUri() {
		File dir = cacheDir();
		dir.mkdirs();
		return Uri.fromFile(new File(dir, "image-" + System.currentTimeMillis() + ".jpg"));
	}

	public static Intent buildCameraIntent(CropParams params) {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
	}

	public static Intent buildGalleryIntent(CropParams params) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
				.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
		if (params.enable) {
			intent.putExtra("crop", params.crop).putExtra("aspectX", params.aspectX)
					.putExtra("aspectY", params.aspectY);
		}
		return intent;
	}

	/**
	 * handler.handleIntent is never called here, so a camera result does not go on to a crop
	 * screen as it does in the library.
	 */
	public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA && requestCode != REQUEST_PICK) {
			return;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			handler.onCancel();
		} else if (resultCode == Activity.RESULT_OK) {
			CropParams params = handler.getCropParams();
			Uri uri = data != null && data.getData() != null ? data.getData() : params.uri;
			if (params.compress) {
				handler.onCompressed(uri);
			} else {
				handler.onPhotoCropped(uri);
			}
		}
	}

	public static void clearCacheDir() {
		File[] files = cacheDir().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
