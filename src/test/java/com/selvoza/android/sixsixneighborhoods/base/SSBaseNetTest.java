/*
 * Checks the request bodies and the search URL that SSAccountNet and SSUserNet build. Each test
 * parses a builder's JSON string with Gson, asserts the plain fields, then compares the body's
 * sign with expectedSign computed over the same parsed object. Robolectric runs with a plain
 * android.app.Application, so the manifest's application class is not created for these tests.
 */
package com.selvoza.android.sixsixneighborhoods.base;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvoza.android.sixsixneighborhoods.net.SSAccountNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The signed JSON bodies the net builders send: the rule written down in the README,
 * recomputed here independently of SSBaseNet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SSBaseNetTest {

    /** MD5 over "k1=v1&...&key=YOUR_APP_KEY", keys sorted, sign left out. */
    private static String expectedSign(JsonObject body) throws Exception {
        // Every key except sign is collected, so a body built without sign still hashes over all
        // of its other fields.
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!"sign".equals(e.getKey())) keys.add(e.getKey());
        }
        // Natural String order, so for the reset-password body the signed keys run code,
        // mobilePhone, ts, type, userPassword.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            // A JSON string is appended unquoted and anything else in its JSON text. So type 2
            // gives type=2, while a nested object such as thirdParty gives its braces, quotes and
            // inner fields.
            JsonElement v = body.get(k);
            sb.append(k).append('=')
                    .append(v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() ? v.getAsString() : v.toString())
                    .append('&');
        }
        // The key pair comes last, after the trailing & of the final field. A body holding only
        // a=1 would be hashed as a=1&key=YOUR_APP_KEY.
        sb.append("key=YOUR_APP_KEY");
        byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
        // Signum 1 reads the 16 digest bytes as unsigned, and %032x pads with zeros. A digest that
        // begins with a zero byte therefore still yields 32 lowercase hex digits.
        return String.format("%032x", new BigInteger(1, md5));
    }

    @Test
    public void objectBody_keepsNumbersAndIsSigned() throws Exception {
        // The three arguments are phone, code and password, and the asserts below pin which field
        // each one lands in.
        JsonObject body = JsonParser.parseString(
                SSAccountNet.getInstance().getBodyRestPwd("13800000000", "1234", "secret1")).getAsJsonObject();

        assertEquals("13800000000", body.get("mobilePhone").getAsString());
        assertEquals("1234", body.get("code").getAsString());
        assertEquals("secret1", body.get("userPassword").getAsString());
        // type stays a JSON number in the Object-map bodies
        assertTrue(body.get("type").getAsJsonPrimitive().isNumber());
        // The caller does not pass type; the builder fills it in, with 2 for this body.
        assertEquals(2, body.get("type").getAsInt());
        // ts is only checked to be positive, not compared to any exact value.
        assertTrue(body.get("ts").getAsLong() > 0);
        assertEquals(32, body.get("sign").getAsString().length());
        assertEquals(expectedSign(body), body.get("sign").getAsString());
    }

    @Test
    public void nestedObjectAndStringMapBodies_areSigned_andNullsLeftOut() throws Exception {
        // The id contains = and &, the same separators the signed text uses. It must come through
        // unchanged inside the nested object, and the sign must still match.
        JsonObject qq = JsonParser.parseString(SSAccountNet.getInstance()
                .getBodyLoginBindPhoneAndCodeByQQ("13800000000", "5678", "open-id=1&x")).getAsJsonObject();
        JsonObject third = qq.getAsJsonObject("thirdParty");
        assertEquals("open-id=1&x", third.get("id").getAsString());
        assertEquals("qq", third.get("platform").getAsString());
        // The QQ bind body carries type 3, not the 2 of the reset-password body.
        assertEquals(3, qq.get("type").getAsInt());
        assertEquals(expectedSign(qq), qq.get("sign").getAsString());

        // String-map builder: every value is text; a null value is not sent
        JsonObject submit = JsonParser.parseString(SSUserNet.getInstance()
                .getBodyUserCommunityDoSubmit("阳光小区", "13900000000", null)).getAsJsonObject();
        // The non-ASCII name must survive the string-map builder, and the sign must match the hash
        // expectedSign takes over UTF-8 bytes.
        assertEquals("阳光小区", submit.get("communityName").getAsString());
        // The null third argument must be left out of the body, not sent as a JSON null.
        assertFalse(submit.has("note"));
        assertEquals(expectedSign(submit), submit.get("sign").getAsString());

        // a changed value gives another signature
        JsonObject login1 = JsonParser.parseString(
                SSAccountNet.getInstance().getBodyLogin("13800000000", "a")).getAsJsonObject();
        // Only userPassword changes and sign stays as built. The mismatch shows the password is
        // covered by the signature.
        login1.addProperty("userPassword", "b");
        assertNotEquals(expectedSign(login1), login1.get("sign").getAsString());
    }

    @Test
    public void keywordPathSegment_isUtf8Encoded() {
        // Only the keyword is percent-encoded as UTF-8, with the space as %20 rather than +. The
        // page and token values replace their placeholders as given.
        String url = SSUserNet.getInstance().searchUser("users/search/<keyword>/<page>/<token>/", "王 小明", "1", "tk");
        assertEquals("users/search/%E7%8E%8B%20%E5%B0%8F%E6%98%8E/1/tk/", url);
    }
}
