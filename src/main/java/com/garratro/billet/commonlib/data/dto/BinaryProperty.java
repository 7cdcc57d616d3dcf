package com.garratro.billet.commonlib.data.dto;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A binary value attached to another entity, found by its id and subclass.
 */
@Entity
public class BinaryProperty {
    @Id
    public long id;
    public long entityId;
    public int entitySubclass;
    public byte[] bytes;

    public BinaryProperty() {
    }
}
