/*
 * ObjectBox entity holding only a merchant name; the name constructor leaves id at zero.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.annotation.Entity;

@Entity
public class DummyMerchant {

    public long id;

    public String name;

    public DummyMerchant() {
    }

    public DummyMerchant(String name) {
        this.name = name;
    }
}
