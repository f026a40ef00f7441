/*
 * Fills each row of the about screen from an AboutItem. getView inflates the
 * about_info_preferences layout once per new row and keeps its title and summary TextViews in an
 * AboutViewHolder stored as the row's tag. On every call it rebinds both views for the item at
 * that position and shows or hides each one. Rows come back through convertView for reuse, so
 * visibility is set in both branches each time.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aastra.aastramc.gui.R;
import com.jalreto.util.CommonUtils;

import java.util.List;

/**
 * This class handles the presenting of the views.
 */
final class AboutInfoAdapter extends ArrayAdapter {

    final AboutInfo aboutInfo;
    private final Context context;
    private final int layoutResId;

    /**
     * Constructor.
     *
     * @param aboutInfo
     *            value for aboutInfo
     * @param context
     *            value for context
     * @param objects
     *            value for objects
     */
    public AboutInfoAdapter(final AboutInfo aboutInfo,
        final Context context, final List objects) {
        super(context, R.layout.about_info_preferences, objects);
        this.aboutInfo = aboutInfo;
        this.context = context;
        // This is the same layout passed to the superclass, and getView inflates from this field,
        // so both must name one layout.
        this.layoutResId = R.layout.about_info_preferences;
    }

    /**
     * Sets up the view to be presented.
     *
     * {@inheritDoc}
     */
    public final View getView(
        final int position,
        final View convertView,
        final ViewGroup parent) {
        View row = convertView;
        AboutViewHolder holder = null;

        if (null == row) {
            LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // With a null root the attachToRoot flag has no effect, so the inflated row itself is
            // returned and later handed back as convertView.
            row = inflater.inflate(layoutResId, null, true);
            holder = new AboutViewHolder();
            holder.titleView =
                (TextView) row.findViewById(R.id.aboutTitle);
            holder.summaryView =
                (TextView) row.findViewById(R.id.aboutSummary);
            row.setTag(holder);

        } else {
            holder = (AboutViewHolder) row.getTag();
        }

        final AboutItem item = (AboutItem) getItem(position);
        if (null != item) {

            // A title id of zero or below hides the title instead of loading a string resource.
            if (item.titleId > 0) {
                holder.titleView.setText(item.titleId);
                holder.titleView.setVisibility(View.VISIBLE);
                // Only the row at position 5 has its loaded title re-parsed with Html.fromHtml, so
                // markup in that string is rendered rather than shown as plain text.
                if (position == 5) {
                    holder.titleView.setText(
                            Html.fromHtml(holder.titleView.getText()
                                    .toString()));
                }
            } else {
                holder.titleView.setVisibility(View.GONE);
            }

            if (CommonUtils.isNotEmpty(item.summary)) {
                holder.summaryView.setText(item.summary);
                holder.summaryView.setVisibility(View.VISIBLE);
            } else {
                holder.summaryView.setVisibility(View.GONE);
            }
        }

        return row;
    }
}
