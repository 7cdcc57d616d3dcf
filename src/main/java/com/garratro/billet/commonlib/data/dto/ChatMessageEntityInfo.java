/*
 * Describes how ChatMessage objects map onto ObjectBox storage. Each static Property ties a field
 * to its position in __ALL_PROPERTIES, its model property id, its Java type and its stored name,
 * and every one of them is built against the shared instance. The store reaches this metadata
 * through the overridden getters. Those getters hand back the cursor factory that reads and writes
 * rows, and the id getter that reads an object's key.
 */
package com.garratro.billet.commonlib.data.dto;

public final class ChatMessageEntityInfo implements io.objectbox.EntityInfo<ChatMessage> {

public static final java.lang.Class<ChatMessage> __ENTITY_CLASS = ChatMessage.class;

public static final io.objectbox.internal.CursorFactory<ChatMessage> __CURSOR_FACTORY = new ChatMessageCursor.Factory();

static final ChatMessageIdGetter __ID_GETTER = new ChatMessageIdGetter();

// Created before the properties below, which reference it.
public static final ChatMessageEntityInfo instance = new ChatMessageEntityInfo();

/**
 * The true argument marks this as the key property, and no other property here passes it. The
 * first number is the ordinal (0) and the second is the model property id (1); each later ordinal
 * equals the property's index in __ALL_PROPERTIES.
 */
public static final io.objectbox.Property<ChatMessage> id =
    new io.objectbox.Property<>(instance, 0, 1, long.class, "id", true, "id");

public static final io.objectbox.Property<ChatMessage> date =
    new io.objectbox.Property<>(instance, 1, 2, java.util.Date.class, "date");

public static final io.objectbox.Property<ChatMessage> text =
    new io.objectbox.Property<>(instance, 2, 3, String.class, "text");

/**
 * The five-argument constructor uses the given name as the stored name as well, so this column is
 * called "size", not soundSize. Renaming the Java constant alone leaves the stored column
 * unchanged.
 */
public static final io.objectbox.Property<ChatMessage> soundSize =
    new io.objectbox.Property<>(instance, 3, 4, int.class, "size");

/**
 * As with soundSize, the stored name is "sound" rather than the constant's name.
 */
public static final io.objectbox.Property<ChatMessage> soundData =
    new io.objectbox.Property<>(instance, 4, 5, byte[].class, "sound");

public static final io.objectbox.Property<ChatMessage> inbound =
    new io.objectbox.Property<>(instance, 5, 6, boolean.class, "inbound");

public static final io.objectbox.Property<ChatMessage> sender =
    new io.objectbox.Property<>(instance, 6, 7, String.class, "sender");

public static final io.objectbox.Property<ChatMessage> recipient =
    new io.objectbox.Property<>(instance, 7, 8, String.class, "recipient");

@Override
public io.objectbox.Property<ChatMessage>[] getAllProperties() {
    return __ALL_PROPERTIES;
}

/**
 * Listed in ordinal order, so index N holds the property built with ordinal N (soundData is
 * ordinal 4, index 4).
 */
@SuppressWarnings("unchecked")
public static final io.objectbox.Property<ChatMessage>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
    id,
    date,
    text,
    soundSize,
    soundData,
    inbound,
    sender,
    recipient
};

public static final io.objectbox.Property<ChatMessage> __ID_PROPERTY = id;

@Override
public java.lang.Class<ChatMessage> getEntityClass() {
    return ChatMessage.class;
}

@Override
public String getDbName() {
    return "ChatMessage";
}

/**
 * Returns the fixed entity id in the store model, which is separate from the property ids declared
 * above.
 */
@Override
public int getEntityId() {
    return 37;
}

@Override

public io.objectbox.Property<ChatMessage> getIdProperty() {

    return id;

}


@Override
public io.objectbox.internal.IdGetter<ChatMessage> getIdGetter() {
    return __ID_GETTER;
}

@Override
public io.objectbox.internal.CursorFactory<ChatMessage> getCursorFactory() {
    return __CURSOR_FACTORY;
}

@Override
public String getEntityName() {
    return "ChatMessage";
}

/**
 * Reads the key field directly with no null check, so a null object raises NullPointerException.
 */
static final class ChatMessageIdGetter implements io.objectbox.internal.IdGetter<ChatMessage> {
    @Override
    public long getId(ChatMessage object) {
        return object.id;
    }
}

}
