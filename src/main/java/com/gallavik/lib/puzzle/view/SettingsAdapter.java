/*
 * Binds a five-row settings list in which each row shows a label and a description taken from two
 * parallel arrays. Rows 1 and 4 use a checkbox layout and the others a text-only layout. The
 * checkbox state comes from the sound and download fields. SettingsView writes new values into
 * these fields and the shared descriptions array, so that a row bound again shows the current
 * state.
 */
package com.gallavik.lib.puzzle.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gallavik.lib.puzzle.R;

public class SettingsAdapter extends ArrayAdapter<String> {
    private final String[] labels;
    private final String[] descriptions;
    /** Kept current by SettingsView as the checkboxes are toggled, so a row bound again shows it. */
    int sound;
    /**
     * 1 shows row 4's checkbox as checked, and any other value shows it unchecked.
     */
    int download;
    private LayoutInflater inflater;

    public SettingsAdapter(final Context context, final String[] labels, final String[] descriptions, final int sound, final int download) {
        // Resource id 0 is passed because getView inflates its own layouts and never uses the base
        // class's row resource.
        super(context, 0, labels);
        this.labels = labels;
        this.descriptions = descriptions;
        this.sound = sound;
        this.download = download;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int item) {
        // Positions 1 (sound) and 4 (download) map to type 1, the checkbox layout, and every other
        // position maps to type 0, the text layout.
        return (item == 1 || item == 4) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the number of distinct values from getItemViewType, so the ListView
        // hands back only a recycled row of the same layout.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no convertView. Text and checkbox are set on
        // every call, so a recycled row shows its new position.
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.menu_text, null);
                TextHolder textHolder = new TextHolder();
                textHolder.title = convertView.findViewById(R.id.title);
                textHolder.description = convertView.findViewById(R.id.description);
                convertView.setTag(textHolder);
            }

            TextHolder textHolder = (TextHolder) convertView.getTag();
            textHolder.title.setText(labels[position]);
            textHolder.description.setText(descriptions[position]);
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.menu_checkbox, null);
                CheckHolder checkHolder = new CheckHolder();
                checkHolder.title = convertView.findViewById(R.id.title);
                checkHolder.description = convertView.findViewById(R.id.description);
                checkHolder.check = convertView.findViewById(R.id.check);
                convertView.setTag(checkHolder);
            }

            CheckHolder checkHolder = (CheckHolder) convertView.getTag();
            checkHolder.title.setText(labels[position]);
            checkHolder.description.setText(descriptions[position]);
            // Position 4 reads download and position 1 reads sound. Only the value 1 checks the
            // box, so 0 or any other number leaves it unchecked.
            if ((position == 4 ? download : sound) == 1) {
                checkHolder.check.setChecked(true);
            } else {
                checkHolder.check.setChecked(false);
            }
        }

        return convertView;
    }

    /**
     * Caches the row's views in its tag so a recycled row skips findViewById.
     */
    static class TextHolder {
        public TextView title;
        public TextView description;
    }

    static class CheckHolder {
        public TextView title;
        public TextView description;
        public CheckBox check;
    }
}
