/*
 * Checks that the recent calls layout inflates in the Robolectric application with the views the
 * call history code looks up. It also checks that the history type names keep "Missed" at index 3,
 * the index the filter test picks.
 */
package com.jalreto.mcclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aastra.aastramc.gui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ResourcesTest {

	@Test
	public void recentCallsLayoutInflatesWithItsViews() {
		Context context = RuntimeEnvironment.getApplication();
		// Inflated with no parent, so the layout's own root view is returned.
		View view = LayoutInflater.from(context).inflate(R.layout.recent_calls, null);
		assertTrue(view.findViewById(android.R.id.list) instanceof ListView);
		assertTrue(view.findViewById(R.id.callTypeText) instanceof TextView);
		assertTrue(view.findViewById(R.id.callType).isClickable());
		assertEquals("Missed", context.getResources().getStringArray(R.array.history_types)[3]);
	}
}
