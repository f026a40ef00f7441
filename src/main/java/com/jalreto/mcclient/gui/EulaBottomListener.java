package com.jalreto.mcclient.gui;

/**
 * EulaDialog implements this to enable its buttons once the scroll view reports the end of the
 * text.
 */
public interface EulaBottomListener {
	
	/**
	 * Invoked when the user has reached the bottom of the text.
	 */
	public void onBottomReached();

}
