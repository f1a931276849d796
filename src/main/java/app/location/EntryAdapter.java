/*
 * Binds ListRow items to entry_row views, reusing the list's recycled views. getView sets every
 * text, icon, visibility and click listener on each call, hiding empty text and missing icons, so
 * a reused view keeps nothing from the row it showed before. Item ids are the positions
 * themselves, so a row's id changes when rows before it are added or removed.
 */
package app.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.draberen.wahooshare.R;

/**
 * Shows ListRows: badge text or badge icon, title, subtitle, warning, trailing icon and the row's
 * action button. The button takes no focus, so a tap elsewhere on the row still reaches the list's
 * item click listener.
 */
public final class EntryAdapter extends BaseAdapter {
    private final Context context;
    private final List<ListRow> rows;

    public EntryAdapter(Context context, List<ListRow> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public ListRow getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with the parent but without attaching lets the parent's layout params apply
        // while the list adds the view itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.entry_row, parent, false);
        ListRow row = rows.get(position);
        setText(view.findViewById(R.id.row_badge), row.badgeText);
        setIcon(view.findViewById(R.id.row_badge_icon), row.badgeIcon);
        setText(view.findViewById(R.id.row_title), row.title);
        setText(view.findViewById(R.id.row_subtitle), row.subtitle);
        setText(view.findViewById(R.id.row_warning), row.warning);
        setIcon(view.findViewById(R.id.row_trailing), row.trailing);
        Button action = view.findViewById(R.id.row_action);
        MapAction secondary = row.secondary;
        if (secondary == null) {
            action.setVisibility(View.GONE);
            // A recycled view's button would otherwise still run the previous row's action.
            action.setOnClickListener(null);
        } else {
            action.setVisibility(View.VISIBLE);
            action.setText(secondary.label);
            action.setFocusable(false);
            // The lambda captures this row's action, so each tap invokes the onClick of the row
            // the view shows now.
            action.setOnClickListener(v -> secondary.onClick.invoke());
        }
        return view;
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Null and empty text both hide the view, so the row leaves no gap for a missing field.
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private static void setIcon(ImageView view, Integer icon) {
        if (icon == null) {
            // The old image is cleared as well as hidden, so a recycled view drops the previous
            // row's drawable.
            view.setImageDrawable(null);
            view.setVisibility(View.GONE);
        } else {
            view.setImageResource(icon);
            view.setVisibility(View.VISIBLE);
        }
    }
}
