package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aastra.aastramc.gui.R;
import com.jalreto.mcclient.presence.PresenceIcons;
import com.jalreto.mcclient.presence.PresenceState;

/**
 * Presents the list items together with their presence icons.
 */
final class IMSettingsAdapter extends ArrayAdapter {

    final IMSettings settings;

     /**
      * Constructor.
      * @param settings - value for settings
      * @param context - value for context
      * @param objects - value for objects
      */
    IMSettingsAdapter(final IMSettings settings, final Context context,
        final String[] objects) {
        // Items are bound to the listItem TextView inside list_item_icon.
        super(context, R.layout.list_item_icon, R.id.listItem, objects);
        this.settings = settings;
    }

    /**
     * Sets up the view to be presented.
     *
     * @param position
     *             value for position
     * @param convertView
     *             value for convertView
     * @param parent
     *             value for parent
     *
     * @return the view to be presented
     */
    public final View getView(
        final int position,
        final View convertView,
        final ViewGroup parent) {
        View row = convertView;
        if (null == row) {
            // The inflater comes from settings, not from the context passed to the constructor.
            LayoutInflater inflater = (LayoutInflater) settings.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.list_item_icon, null);
        }
        TextView item = (TextView) row.findViewById(R.id.listItem);
        // Text and icon are set on every bind because rows are recycled.
        item.setText((CharSequence) getItem(position));

        ImageView presface = (ImageView) row.findViewById(
            R.id.listItemPresence);
        // The row position is used as a PresenceState index, so objects must follow the same
        // order: row 2 gets the icon for fromIndex(2).
        presface.setImageResource(
            PresenceIcons.getIconResource(PresenceState.fromIndex(position)));

        return row;
    }
}
