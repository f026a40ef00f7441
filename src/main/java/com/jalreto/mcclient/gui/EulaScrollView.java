/*
 * A ScrollView that reports a single time that the end of its content is visible. A layout pass
 * and a scroll both run the same check, so content short enough to need no scrolling is reported
 * right after its first layout.
 */
package com.jalreto.mcclient.gui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ScrollView;

/**
 * Scroll view of the EULA text. It tells its listener when the end of the text is visible,
 * whether it was scrolled there or the text fits without scrolling.
 */
public final class EulaScrollView extends ScrollView {

	private EulaBottomListener bottomListener;

	public EulaScrollView(Context context) {
		super(context);
	}

	public void setBottomListener(EulaBottomListener listener) {
		this.bottomListener = listener;
	}

	/**
	 * Tells the listener once the end of the text is visible. It is told from the message queue,
	 * after the dialog that shows this view has finished setting up its buttons.
	 */
	private void checkBottom() {
		// The end is shown when the child's bottom is at or above the visible bottom; a child 800
		// px tall in a 500 px view reaches it when scrollY is 300, since 800 <= 500 + 300.
		if (bottomListener != null && getChildCount() > 0
				&& getChildAt(0).getBottom() <= getHeight() + getScrollY()) {
			final EulaBottomListener listener = bottomListener;
			// Cleared before the post, so later layouts or scrolls find no listener and cannot
			// report a second time.
			bottomListener = null;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onBottomReached();
				}
			});
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		checkBottom();
	}

	@Override
	protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
		super.onScrollChanged(left, top, oldLeft, oldTop);
		checkBottom();
	}
}
