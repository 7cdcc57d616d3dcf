/*
 * Stand-in for CameraX's TagBundle (androidx.camera:camera-core, not served): the tags that go
 * with a capture, by key.
 */
package androidx.camera.core.impl;

import java.util.Collections;
import java.util.Map;

public final class TagBundle {
    private static final TagBundle EMPTY = new TagBundle(Collections.emptyMap());

    private final Map<String, Object> tags;

    private TagBundle(Map<String, Object> tags) {
        this.tags = tags;
    }

    public static TagBundle emptyBundle() {
        return EMPTY;
    }

    public Object getTag(String key) {
        return tags.get(key);
    }
}
