/*
 * Opens a fresh ObjectBox store built from BilletObjectBoxModel and puts one example of each kind
 * of mapping, reading each back. It covers a plain entity with a caller-given id, a converted
 * coordinate, a string map, a query by property, and a to-one relation. Each test gets its own
 * store, which is closed and deleted afterwards.
 */
package com.garratro.billet.commonlib.data.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's ObjectBox store opens with the model of BilletObjectBoxModel and its EntityInfo and
 * Cursor files, and keeps what is put: plain fields, converted fields, maps and relations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObjectBoxModelTest {

    private BoxStore store;

    @Before
    public void open() {
        // The name carries System.nanoTime, so each run opens its own files and finds none of an
        // earlier run's data.
        store = BilletObjectBoxModel.builder()
                .androidContext(RuntimeEnvironment.getApplication())
                .name("model-test-" + System.nanoTime())
                .build();
    }

    @After
    public void close() {
        store.close();
        store.deleteAllFiles();
    }

    @Test
    public void entitiesRoundTripThroughTheModel() {
        Account account = new Account();
        account.setId(7);
        account.setName("Main");
        account.setBalance(12.5);
        account.setCurrency("KES");
        account.setValid(true);
        store.boxFor(Account.class).put(account);
        // The account was put with id 7, and reading by 7 returns that same row.
        Account read = store.boxFor(Account.class).get(7);
        assertEquals("Main", read.getName());
        assertEquals(12.5, read.getBalance(), 0);
        assertTrue(read.isValid());

        ServiceStopRaw stop = new ServiceStopRaw();
        stop.name = "Central";
        stop.latlon = new LatLonRaw(1.5f, 36.8f);
        // The stop has no id set, so put assigns one and returns it for the read.
        long stopId = store.boxFor(ServiceStopRaw.class).put(stop);
        ServiceStopRaw stopRead = store.boxFor(ServiceStopRaw.class).get(stopId);
        assertEquals("Central", stopRead.name);
        // latlon goes through its converter and back; the second constructor value comes out as y,
        // compared with a float tolerance.
        assertEquals(36.8f, stopRead.latlon.y, 0.0001f);

        SupportField field = new SupportField();
        field.name = "Obs";
        Map<String, String> params = new HashMap<>();
        params.put("delay", "15");
        field.params = params;
        long fieldId = store.boxFor(SupportField.class).put(field);
        assertEquals("15", store.boxFor(SupportField.class).get(fieldId).params.get("delay"));

        Box<AccountLimit> limits = store.boxFor(AccountLimit.class);
        // Both limits are put with id 0, so the store assigns their ids; the query on accountId
        // then finds only the row for account 7, with limit 100.
        limits.put(new AccountLimit(0L, 7L, 100.0, false));
        limits.put(new AccountLimit(0L, 8L, 5.0, false));
        AccountLimit limit = limits.query().equal(AccountLimitEntityInfo.accountId, 7L).build().findFirst();
        assertNotNull(limit);
        assertEquals(100.0, limit.limit, 0);

        DummyMerchant merchant = new DummyMerchant("Depot");
        DummyBus bus = new DummyBus();
        bus.number = "12A";
        bus.merchant.setTarget(merchant);
        // The merchant was never put on its own: putting the bus stores its new relation target
        // too, which is why the merchant box then holds exactly one row.
        long busId = store.boxFor(DummyBus.class).put(bus);
        assertEquals("Depot", store.boxFor(DummyBus.class).get(busId).merchant.getTarget().name);
        assertEquals(1, store.boxFor(DummyMerchant.class).count());
    }
}
