/*
 * Supplies LTCTheme items to a list view, showing each theme's manifest name in a row inflated
 * from list_theme.
 */
package com.alvitec.ltc.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hedoturkoglu5tb.ltc3.R;
import com.alvitec.ltc.model.LTCTheme;

import java.util.List;

public class LTCThemeListAdapter extends ArrayAdapter<LTCTheme> {
    public LTCThemeListAdapter(Context context, List<LTCTheme> themes) {
        // Resource id 0 is passed because getView inflates its own layout and does not use the
        // ArrayAdapter default.
        super(context, 0, themes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LTCTheme theme = getItem(position);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A new row is inflated on every call; convertView is not reused.
        View listTheme = inflater.inflate(R.layout.list_theme, null);

        TextView nameTextView = (TextView) listTheme.findViewById(R.id.nameTextView);
        nameTextView.setText(theme.getTheme().getManifest().getName());

        return listTheme;
    }

}
