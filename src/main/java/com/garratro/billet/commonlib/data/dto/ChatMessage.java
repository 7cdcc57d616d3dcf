/*
 * ObjectBox entity for one chat message with public fields, stored whole, including the voice clip
 * bytes in sound; inbound marks its direction.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.util.Date;

/**
 * A text or voice message, inbound or outbound.
 */
@Entity
public class ChatMessage {
    @Id
    public long id;
    public Date date;
    public String text;
    public int size;
    public byte[] sound;
    public boolean inbound;
    public String sender;
    public String recipient;

    public ChatMessage() {
    }
}
