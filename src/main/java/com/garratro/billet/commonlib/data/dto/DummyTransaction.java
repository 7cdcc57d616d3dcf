/*
 * Transaction entity linking a route, merchant, bus and clippie, with a date, cash flag, amount
 * and currency. Field initializers run before the constructor body, so a new object starts with no
 * date, cash false, amount 0 and the AppSettings currency code. The constructor then binds each
 * relation to this object.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToOne;

import com.garratro.billet.commonlib.model.settings.AppSettings;

import java.util.Date;

@Entity
public class DummyTransaction {

    transient BoxStore __boxStore;

    public long id;

    public ToOne<DummyRoute> route;

    public ToOne<DummyMerchant> merchant;

    public ToOne<DummyBus> bus;

    public ToOne<DummyClippie> clippie;

    public Date date = null;

    public boolean cash = false;

    public double amount = 0.0d;

    /**
     * Read from the AppSettings singleton each time an object is constructed.
     */
    public String currency = AppSettings.getInstance().getCurrencyCode();

    public DummyTransaction() {
        route = new ToOne<>(this, DummyTransactionEntityInfo.route);
        merchant = new ToOne<>(this, DummyTransactionEntityInfo.merchant);
        bus = new ToOne<>(this, DummyTransactionEntityInfo.bus);
        clippie = new ToOne<>(this, DummyTransactionEntityInfo.clippie);
    }
}
