package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

/**
 * Body of v2/acl that puts a tag on the white list.
 */
@Keep
public class RequestAddTagToAclWhite {
    public String keyHash;

    public RequestAddTagToAclWhite(String keyHash) {
        this.keyHash = keyHash;
    }
}
