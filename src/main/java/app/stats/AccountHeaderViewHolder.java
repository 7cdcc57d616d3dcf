/*
 * Wraps a row view in EventListAdapter2.ItemHolder and adds no behavior of its own.
 */
package app.stats;

import android.view.View;

class AccountHeaderViewHolder extends EventListAdapter2.ItemHolder {

    public AccountHeaderViewHolder(View itemView) {
        super(itemView);
    }
}
