/*
 * ObjectBox entity for a bank card, tied to an account by accountId. Apart from setId, no setters
 * exist, so code can only read the card's fields.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A bank card linked to an account.
 */
@Entity
public class BankCard {
    /**
     * Zero until the card is stored; ObjectBox then assigns a new id on put.
     */
    @Id
    private long id;
    private long accountId;
    private String expiry;
    private String panClear;
    private String panStarred;
    private String name;
    private String type;

    public BankCard() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAccountId() {
        return accountId;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getPanClear() {
        return panClear;
    }

    public String getPanStarred() {
        return panStarred;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
