package com.garratro.billet.commonlib.data.dto;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Reply to v2/qr/pay: the events the payment made.
 */
@Keep
public class ListEventRaw {
    public List<EventEntryRaw> events;
}
