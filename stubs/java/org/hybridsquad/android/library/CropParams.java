// Stand-in for the photo cropper org.hybridsquad.android.library (CropParams), not served by any registry:
// the options of one pick, and the cache file the camera is asked to write.
package org.hybridsquad.android.library;

import android.content.Context;
import android.net.Uri;

public class CropParams {
	public Uri uri;
	public String crop;
	public int aspectX;
	public int aspectY;
	public boolean enable;
	public boolean compress;

	/**
	 * Sets only uri, unlike the library's defaults.
	 */
	public CropParams(Context context) {
		uri = CropHelper.generateUri();
	}
}
