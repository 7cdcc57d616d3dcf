package app.transit.ui;

import android.view.View;
import android.widget.TextView;

import com.garratro.billet.commonlib.data.dto.Dash;

import enr.transit.maf.R;

/**
 * A dashboard chart in the dashboard's list: its description, its kind and period; a tap opens
 * it, the edit button edits it, the remove button asks to delete it.
 */
public class DashItemHolder {

    private final TextView descriptionText;
    private final TextView detailsText;
    private long dashId;

    public DashItemHolder(View itemView, TagActionListener listener) {
        this.descriptionText = itemView.findViewById(R.id.item_dash_desc);
        this.detailsText = itemView.findViewById(R.id.item_dash_details);
        itemView.setOnClickListener(v -> listener.onTagSelected(dashId));
        itemView.findViewById(R.id.item_dash_edit).setOnClickListener(v -> listener.onTagEdit(dashId));
        itemView.findViewById(R.id.item_dash_remove).setOnClickListener(v -> listener.onTagDelete(dashId));
    }

    public void bind(Dash dash) {
        dashId = dash.id;
        descriptionText.setText(dash.description);
        detailsText.setText(join(dash.diagramType, dash.grouping, dash.aggregation, dash.lastPeriod));
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(" · ");
            sb.append(part);
        }
        return sb.toString();
    }
}
