/*
 * ObjectBox row that joins one fare id to one tag id. Nothing here stops duplicate pairs, so
 * linking the same fare and tag twice stores two rows.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * Links a fare to a tag (card) it was bought for.
 */
@Entity
public class LinkFareTag {
    /**
     * Zero until stored; ObjectBox assigns a new id on put.
     */
    @Id
    private long id;
    private long fareId;
    private long tagId;

    public LinkFareTag() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFareId() {
        return fareId;
    }

    public void setFareId(long fareId) {
        this.fareId = fareId;
    }

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }
}
