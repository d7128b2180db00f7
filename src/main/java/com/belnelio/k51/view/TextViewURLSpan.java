/*
 * A clickable text span that draws in the app's name color with no underline and hands its stored
 * string to a listener when tapped.
 */
package com.belnelio.k51.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.belnelio.k51.R;

public class TextViewURLSpan extends ClickableSpan {
	
	private Context cxt;

	private OnClick listener = null;

	private String clickString;

	public TextViewURLSpan(String clickString, Context cxt) {

		this.clickString = clickString;
		this.cxt = cxt;
	}

	public void setListener(OnClick listener) {
		this.listener = listener;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Replaces the default link look: the color comes from R.color.name_color and the
		// underline is turned off.
		ds.setColor(cxt.getResources().getColor(R.color.name_color));
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View view) {
		// Without a listener, a tap does nothing.
		if (listener != null) {
			listener.onClick(view, clickString);
		}
	}

	public interface OnClick {
		public void onClick(View v, String str);
	}
}
