/*
 * Holds the title and summary views of one About row.
 */
package com.jalreto.mcclient.gui.settings;

import android.widget.TextView;

public class AboutViewHolder {

	public TextView summaryView;

	public TextView titleView;

	public AboutViewHolder() {

	}
}
