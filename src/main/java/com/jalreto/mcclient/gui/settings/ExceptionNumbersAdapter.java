/*
 * Lists the entries of ExceptionNumbers.numberList, one row per number with a delete button,
 * recycling rows through convertView.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.aastra.aastramc.gui.R;

final class ExceptionNumbersAdapter extends ArrayAdapter {
    
    final ExceptionNumbers numbers;
    private final LayoutInflater inflater;
    
    public ExceptionNumbersAdapter(ExceptionNumbers numbers, Context context) {
        // The adapter is backed by numbers.numberList itself, and getView reads each row's text
        // from that same list.
        super(context, R.layout.listviewinflate, numbers.numberList );
        this.numbers = numbers;
        
        inflater = LayoutInflater.from(context);
    }
    
    public final View getView (int position, View convertView, ViewGroup parent) {
        
        View v = convertView;
        
        if (v == null) {
            v = inflater.inflate(R.layout.listviewinflate, parent, false);
            Button deleteButton = (Button) v.findViewById(R.id.ButtonDelete);
            // The click listener is attached only when a row is first inflated, since the same
            // numbers object serves every row.
            deleteButton.setOnClickListener (numbers);
        }
        
        TextView tv = (TextView) v.findViewById(R.id.TextView01);
        
        CharSequence number = (CharSequence) numbers.numberList.get(position);
        tv.setText(number);
        
        Button deleteButton = (Button) v.findViewById(R.id.ButtonDelete);
        
        // The position is written to the button's tag on every bind, because a recycled row may
        // still carry the tag of an earlier position.
        deleteButton.setTag(Integer.valueOf(position));

        return v;
        
    }

}
