/*
 * Reports a horizontal scroll view's position to one registered ScrollListener. Every scroll
 * change is forwarded with its new and old offsets. The first draw also sends one call with all
 * four values zero, so the listener can react to the starting position before any scrolling.
 */
package com.torrabex.realenginesim;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {

	public interface ScrollListener {
		public void onScrolled(CustomHorizontalScrollView view, int x, int y,
				int oldx, int oldy);
	}

	/**
	 * Set after the first draw, so the zero-offset call fires once per instance; a listener
	 * registered after that draw never receives it.
	 */
	boolean drawn = false;

	public CustomHorizontalScrollView(Context context) {
		super(context);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!drawn) {
			if (listener != null) {
				listener.onScrolled(this, 0, 0, 0, 0);
			}
			drawn = true;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			listener.onScrolled(this, l, t, oldl, oldt);
		}
	}

	private ScrollListener listener = null;

	public void setOnCustomHorizontalScrollViewListener(ScrollListener listener) {
		this.listener = listener;
	}

}
