/*
 * Text entry dialog for a preference, built on PreferenceDialog. create() passes its arguments to
 * the private constructor, which hands context, caller and title to the superclass and inflates
 * the given layout into the inherited dialogBuilder. The constructor then optionally shows a
 * subtitle and bottom text, prefills an EditText and sets its keyboard input type. getInput()
 * returns whatever is currently in that EditText.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aastra.aastramc.gui.R;

public final class TextInputDialog extends PreferenceDialog {
    /**
     * Pass this value for the subtitle or bottom text resource to leave that view as the layout
     * defines it.
     */
    public static final int NO_VALUE = -1;

    private static final int SUBTITLE_ID = R.id.dialogSubtitle;
    private static final int TEXT_BOTTOM_ID = R.id.dialogTextBottom;
    private static final int EDIT_TEXT_ID = R.id.dialogEditText;
    // *** class-specific variables ***
    private View view;
    private EditText editText;

    private String initialText;

    private String tag = "TextEntryDialog";

    @Override
    public final String getInput() {
        // editText is assigned in the constructor, so this reads the user's input as it stands at
        // the moment of the call.
        return (editText.getText().toString());
    }

    /**
     * Repeats the constructor's layout steps. It inflates a fresh view, sets it on dialogBuilder,
     * and replaces the stored view, editText and initialText with the new ones.
     */
    private void setupLayout(Context context, int layoutId,
            int subtitleResId, int textBottomId, String initialText, InputType[] inputTypes) {

        view = LayoutInflater.from(context).inflate(layoutId, null);
        dialogBuilder.setView(view);
        
        if (subtitleResId != NO_VALUE) {
            TextView subtitleTextView = ((TextView) view.findViewById(SUBTITLE_ID));
            subtitleTextView.setText(subtitleResId);
            subtitleTextView.setVisibility(View.VISIBLE);
        }

        if (textBottomId != NO_VALUE) {
            TextView textBottomTextView = ((TextView) view.findViewById(TEXT_BOTTOM_ID));
            textBottomTextView.setText(textBottomId);
            textBottomTextView.setVisibility(View.VISIBLE);
        }

        this.initialText = initialText;
        editText = ((EditText) view.findViewById(EDIT_TEXT_ID));
        editText.setText(this.initialText);

        if (inputTypes != null && inputTypes.length > 0) {
            // Set the input types
            for (int i = 0; i < inputTypes.length; i++) {
                final InputType type = inputTypes[i];
                switch (type) {
                    case PASSWORD: {
                        editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                                | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        break;
                    }
                    case POSITIVE_NUMBER: {
                        editText
                                .setInputType(android.text.InputType.TYPE_CLASS_NUMBER
                                        | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        break;
                    }
                    case PHONE_NUMBER: {
                        editText.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Makes the dialog of a setting's preference; show() opens it, and OK hands the text to the
     * preference's change listener.
     */
    public static TextInputDialog create(Context context, Preference caller, int layoutId, int titleId,
            int subtitleResId, int textBottomResId, String initialText, InputType... inputTypes) {
        // Called with no input types, the varargs parameter arrives as an empty array and the
        // input type loop is skipped.
        return new TextInputDialog(context, caller, layoutId, titleId, subtitleResId, textBottomResId,
                initialText, inputTypes);
    }

    private TextInputDialog(Context context, Preference caller,
            int layoutId,
            int titleId, int subtitleResId, int textBottomResId, String initialText, InputType[] inputTypes) {
        // dialogBuilder is not declared here and comes from PreferenceDialog.
        super(context, caller, titleId);

        view = LayoutInflater.from(context).inflate(layoutId, null);
        dialogBuilder.setView(view);
        
        if (subtitleResId != NO_VALUE) {
            TextView subtitleTextView = ((TextView) view.findViewById(SUBTITLE_ID));
            subtitleTextView.setText(subtitleResId);
            subtitleTextView.setVisibility(View.VISIBLE);
        }

        if (textBottomResId != NO_VALUE) {
            TextView textBottomTextView = ((TextView) view.findViewById(TEXT_BOTTOM_ID));
            textBottomTextView.setText(textBottomResId);
            textBottomTextView.setVisibility(View.VISIBLE);
        }

        this.initialText = initialText;
        editText = ((EditText) view.findViewById(EDIT_TEXT_ID));
        // A null initialText leaves the field empty, because TextView.setText treats null as empty
        // text.
        editText.setText(this.initialText);

        // Each listed type calls setInputType again, which replaces the previous setting. For
        // example, PASSWORD followed by PHONE_NUMBER ends with the phone input type only.
        if (inputTypes != null && inputTypes.length > 0) {
            // Set the input types
            for (int i = 0; i < inputTypes.length; i++) {
                final InputType type = inputTypes[i];
                // The switch is on the InputType type used in this class, not
                // android.text.InputType. The Android constants are written fully qualified
                // because the simple name is already taken.
                switch (type) {
                    case PASSWORD: {
                        editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                                | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        break;
                    }
                    case POSITIVE_NUMBER: {
                        editText
                                .setInputType(android.text.InputType.TYPE_CLASS_NUMBER
                                        | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        break;
                    }
                    case PHONE_NUMBER: {
                        editText.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
                        break;
                    }
                }
            }
        }

    }

    /**
     * @return the tag
     */
    private String getTag ()
    {
        return tag;
    }

    /**
     * @param tag the tag to set
     */
    private void setTag (String tag)
    {
        this.tag = tag;
    }

}
