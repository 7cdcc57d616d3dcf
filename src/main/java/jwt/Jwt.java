package jwt;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jose4j.base64url.Base64Url;
import org.jose4j.json.JsonUtil;
import org.jose4j.jwk.PublicJsonWebKey;

import org.jose4j.lang.JoseException;
import org.jose4j.lang.JsonHelp;

/**
 * Claims are kept in insertion order. encoded and decoded are cached strings, filled on first
 * request or by parse.
 */
public class Jwt {
    protected Base64Url parser = new Base64Url();
    private Map<String, Object> claims = new LinkedHashMap();
    private String encoded;
    private String decoded;

    /**
     * Derived from getEncoded() through parser.f and cached. After parse both fields are already
     * filled, so nothing is recomputed.
     */
    public String getDecoded() {
        if (decoded == null) {
            String encoded = getEncoded();
            decoded = parser.base64UrlEncodeUtf8ByteRepresentation(encoded);
        }
        return decoded;
    }

    public String getEncoded() {
        if (encoded == null) {
            encoded = JsonUtil.toJson(claims);
        }
        return encoded;
    }

    /**
     * Retrieve a claim value as a Long.
     *
     * @param claimName Key of the claim, for which to grab the value
     * @return the claim value identified by claim name, as a Long
     */
    public Long getLong(String claimName) {
        return JsonHelp.getLong(claims, claimName);
    }

    /**
     * @param name name of claim to return
     * @return The claim value identified by claim name, or null if not exits
     */
    public Object getClaim(String name) {
        return claims.get(name);
    }

    public PublicJsonWebKey getKey(String keyName, String mainKeyName) throws JoseException {
        // Throws ClassCastException if the claim exists but is not a map.
        Map<String, Object> claim = (Map) getClaim(keyName);
        if (claim != null) {
            PublicJsonWebKey k = PublicJsonWebKey.Factory.newPublicJwk(claim, mainKeyName);
            // Rejects the key whenever k.u() is non-null. Only keys without it are returned, and
            // an absent claim gives null.
            if (k.getPrivateKey() != null) {
                throw new JoseException(keyName + " header contains a private key, which it most definitely should not.");
            } else {
                return k;
            }
        } else {
            return null;
        }
    }

    /**
     * @param claimName name of claim, which value to return
     * @return the claim value identified by claim name, parsed as a string, or null if not exists
     */
    public String getString(String claimName) {
        return JsonHelp.getString(claims, claimName);
    }

    /**
     * Parse encoded base64 part of JWT
     *
     * @param claims base64 encoded part of jwt
     */
    void parse(String claims) throws JoseException {
        // Stores the argument as decoded, converts it with parser.c, then rebuilds claims from
        // that JSON, replacing any earlier claims.
        this.decoded = claims;
        this.encoded = parser.base64UrlDecodeToUtf8String(claims);
        this.claims = JsonUtil.parseJson(encoded);
    }
}
