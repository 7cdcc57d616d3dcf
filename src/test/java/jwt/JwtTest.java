/*
 * Jwt.parse takes the base64url form of a claims JSON; getString and getLong read claims from it,
 * and getDecoded returns that same base64url string. getKey on a jwk claim returns a key when the
 * claim holds only public parameters and throws JoseException when it includes the private ones.
 */
package jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import java.util.Map;

import org.jose4j.base64url.Base64Url;
import org.jose4j.json.JsonUtil;
import org.jose4j.jwk.EcJwkGenerator;
import org.jose4j.jwk.JsonWebKey;
import org.jose4j.jwk.PublicJsonWebKey;
import org.jose4j.keys.EllipticCurves;
import org.jose4j.lang.JoseException;
import org.junit.Test;

public class JwtTest {
    /**
     * Encodes the JSON as UTF-8 base64url, the form parse is given.
     */
    static Jwt parsed(String json) throws JoseException {
        Jwt jwt = new Jwt();
        jwt.parse(Base64Url.encodeUtf8ByteRepresentation(json));
        return jwt;
    }

    @Test
    public void parsedClaimsAreReadBack() throws Exception {
        Jwt jwt = parsed("{\"sub\":\"rider\",\"exp\":1700000000}");
        assertEquals("rider", jwt.getString("sub"));
        assertEquals(Long.valueOf(1700000000L), jwt.getLong("exp"));
        assertEquals(Base64Url.encodeUtf8ByteRepresentation("{\"sub\":\"rider\",\"exp\":1700000000}"), jwt.getDecoded());
    }

    @Test
    public void aPublicKeyClaimIsTakenAndAPrivateOneRefused() throws Exception {
        // A fresh P-256 key each run; its public and its private parameter maps go into two
        // claims.
        PublicJsonWebKey key = EcJwkGenerator.generateJwk(EllipticCurves.P256);
        Map<String, Object> publicPart = key.toParams(JsonWebKey.OutputControlLevel.PUBLIC_ONLY);
        Map<String, Object> withPrivate = key.toParams(JsonWebKey.OutputControlLevel.INCLUDE_PRIVATE);

        assertNotNull(parsed("{\"jwk\":" + JsonUtil.toJson(publicPart) + "}").getKey("jwk", null));
        Jwt leaking = parsed("{\"jwk\":" + JsonUtil.toJson(withPrivate) + "}");
        assertThrows(JoseException.class, () -> leaking.getKey("jwk", null));
    }
}
