// Stand-in for Umeng social (com.umeng.socialize.media.UMImage), not served by any registry:
// the image of a share, which the stand-in sends nowhere.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Both constructors ignore their arguments, while Umeng's UMImage keeps the image.
 */
public class UMImage {
	public UMImage(Context context, Bitmap bitmap) {
	}

	public UMImage(Context context, String url) {
	}
}
