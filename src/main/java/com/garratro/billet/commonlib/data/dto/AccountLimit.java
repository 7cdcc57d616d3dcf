package com.garratro.billet.commonlib.data.dto;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * The balance limit set for an account; notified is set once the user has been told the balance
 * fell below it.
 */
@Entity
public class AccountLimit {
    @Id
    public long id;
    public long accountId;
    public double limit;
    public boolean notified;

    public AccountLimit() {
    }

    public AccountLimit(long id, long accountId, double limit, boolean notified) {
        this.id = id;
        this.accountId = accountId;
        this.limit = limit;
        this.notified = notified;
    }
}
