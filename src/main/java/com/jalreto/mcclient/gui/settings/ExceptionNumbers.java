/*
 * Edits the list of exception numbers in place. numberList comes from AppConfig at creation and
 * each click changes it. The whole list is then written back as comma-joined text under
 * "exception_numbers", and the adapter is told to redraw.
 */
package com.jalreto.mcclient.gui.settings;

import android.app.ListActivity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.aastra.aastramc.gui.R;
import com.jalreto.mcclient.AppConfig;
import com.jalreto.util.CommonUtils;

import java.util.List;

/**
 * The exception numbers: numbers that the native dialer keeps (NumberChecker). A number typed in
 * is added with the add button and deleted with its row's delete button; the list is stored at
 * once.
 */
public class ExceptionNumbers extends ListActivity implements View.OnClickListener {

	public List numberList;

	private ExceptionNumbersAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exception_numbers);
		numberList = AppConfig.getExceptionNumbers();
		adapter = new ExceptionNumbersAdapter(this, this);
		setListAdapter(adapter);
		findViewById(R.id.exceptionNumberAdd).setOnClickListener(this);
	}

	/**
	 * The add button adds the typed number; a row's delete button (its tag is the row) deletes that
	 * row's number.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.exceptionNumberAdd) {
			EditText input = (EditText) findViewById(R.id.exceptionNumberInput);
			// The number is normalised first, so input that normalises to nothing is dropped
			// without a write.
			String number = CommonUtils.normalizeNumber(input.getText().toString());
			if (number.length() == 0) {
				return;
			}
			numberList.add(number);
			input.setText("");
		} else {
			// intValue selects List.remove(int), which removes by position; the Integer itself
			// would instead look for an equal element.
			numberList.remove(((Integer) view.getTag()).intValue());
		}
		// The whole list is rewritten each time: ["100", "200"] plus "300" is stored as
		// "100,200,300".
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString("exception_numbers", TextUtils.join(",", numberList)).commit();
		adapter.notifyDataSetChanged();
	}
}
