package com.garratro.billet.commonlib.data.rest.tron;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Reply to v2/ext/events: the events, or a message and code.
 */
@Keep
public class Response_Events {
    public List<ExternalEvent> data;
    public String message;
    public String code;
}
