package com.belrato.ffmpeg;

import android.graphics.Bitmap;

/**
 * A decoded video frame and its presentation time in seconds.
 */
class Frame {
	Bitmap bitmap;
	double timestamp;
}
