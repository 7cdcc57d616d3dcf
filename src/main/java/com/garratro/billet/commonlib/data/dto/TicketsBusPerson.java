/*
 * ObjectBox entity for a passenger's details on bus tickets: name parts, gender, identity
 * document, contacts, address and birthday. Apart from setId there are no setters, so code can
 * only read the fields once the store has loaded them. Birthday and the identity values are plain
 * strings, and no format is checked here.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A passenger saved for bus tickets.
 */
@Entity
public class TicketsBusPerson {
    /**
     * Zero until stored; ObjectBox assigns a new id on put.
     */
    @Id
    private long id;
    private String nameFirst;
    private String nameMiddle;
    private String nameLast;
    private String gender;
    private String idType;
    private String idNumber;
    private String phoneMobile;
    private String email;
    private String address;
    private String birthday;
    private boolean ownerPerson;

    public TicketsBusPerson() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNameFirst() {
        return nameFirst;
    }

    public String getNameMiddle() {
        return nameMiddle;
    }

    public String getNameLast() {
        return nameLast;
    }

    public String getGender() {
        return gender;
    }

    public String getIdType() {
        return idType;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getPhoneMobile() {
        return phoneMobile;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getBirthday() {
        return birthday;
    }

    public boolean isOwnerPerson() {
        return ownerPerson;
    }
}
