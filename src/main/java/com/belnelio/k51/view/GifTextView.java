package com.belnelio.k51.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of a chat row; its faces and icons come in as image spans.
 */
public class GifTextView extends TextView {

	public GifTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
