/*
 * Wraps a row view in EventListAdapter2.ItemHolder and adds no behavior of its own.
 */
package app.stats;

import android.view.View;

class AccountItemViewHolder extends EventListAdapter2.ItemHolder {

    public AccountItemViewHolder(View itemView) {
        super(itemView);
    }
}
