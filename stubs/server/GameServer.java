// Stand-in for the game's login and prepay server (ok_config.cfg's login_url and pre_pay_url), on loopback.
// Login checks the request's MD5 sign and hands out a channel user id and token; prepay checks the RSA sign
// with the private key that matches ok_config.cfg's publicKey and opens a new order.
package server;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class GameServer extends LoopbackServer {

    /** The port ok_config.cfg names. */
    public static final int PORT = 18031;
    static final String SIGN_KEY = "YOUR_SIGN_KEY";
    static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAN8f57oo3WRvGKx6Cv42bOgLLbe8vzkeuCancuRJb7UaFxmQ9mYI+MGJeBiAaC4J6lvPavdEeFTAofSbH/xr31UtGGhDaRUbUxK8H27+1whwrJ5qQLRWJ68213PCAMuu1q37DTvesZrCZSyLmimBRcA+Fp1/8wOjpNrBfLPAjw/bAgMBAAECgYAbp722EjiWqTp6rknMhnxrKm+JNYjSEJ+sktanuv5wiQJR9ejEbto+Ssaq6sd+5VW5+XR9n2v2vUWVpuCJDenJTqWNAazP9EUMUpU1iT93ya3VhUwVG7v1IDrH3T96CgF6peVShgaWM/QHM7QOiTT4j6O/jbVHEFifmrhMWbAmYQJBAO9hywVR1r9r5hcB159Z2gRZmB8xg5jYwgpUmkGMRhkpv4UB/SFPn7XV2dnPLZXtL6qPI07OO/YQw2nZW8m9DGsCQQDunTEzUXbdFbQ8b59M7R+C/u9gmM46XAqSZ01aBu79F8efTG/0uGua8HryvPO/njihAhD6oJRyHmHtt7tdQuZRAkEAnNB/Yri96SAR1riKPAVsYLUghi61eodkdcf+VTpDIXDL2aH35L54bXHuCFVEE5cRRrYF9zX66bMJkGmnS3zgiQJAM0KjsjGbBm3GNYGJSF5ceajIxgitrQ3e24rDrEZ3CvoT0V37YyhHPZbR4tnCx3R3F+e4vA7JNSbfxNDGuIdJsQJBAKoo9QH60ob7tYv8KWcg7yQNl7rNLB0tCGn7BBu2nE78FNLm3nHYt5QDHdCyv2gOBGUTCOiW/FbB1sDQEPP7omI=";

    private final AtomicInteger orders = new AtomicInteger(1000);
    public final Map<String, Map<String, String>> requests = new TreeMap<>();

    @Override
    protected String answer(String path, Map<String, String> params) throws Exception {
        requests.put(path, params);
        JSONObject reply = new JSONObject();
        if (path.endsWith("/login")) {
            Map<String, String> signed = new TreeMap<>(params);
            String sign = signed.remove("sign");
            signed.put("key", SIGN_KEY);
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> entry : signed.entrySet()) {
                text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
            }
            String userId = params.get("userId");
            if (userId == null || userId.isEmpty() || !md5(text.toString()).equals(sign)) {
                return reply.put("ret_status", 0).put("msg", "sign error").toString();
            }
            String token = new JSONObject(params.get("data")).optString("token");
            JSONObject data = new JSONObject().put("userId", "ch_" + userId).put("token", md5(userId + token));
            return reply.put("ret_status", 1).put("data", data).toString();
        }
        if (path.endsWith("/prepay")) {
            String expected = params.get("userName") + params.get("cpId") + params.get("gameId");
            if (!expected.equals(decrypt(params.get("sign")))) {
                return reply.put("result", "0").put("msg", "sign error").toString();
            }
            String payMentId = "P" + orders.incrementAndGet();
            return reply.put("result", "1").put("payMentId", payMentId)
                    .put("expandInfo", md5(payMentId + params.get("chargeMoney") + SIGN_KEY))
                    .put("callBackURL", "http://127.0.0.1:" + PORT + "/notify").toString();
        }
        return reply.put("result", "0").put("msg", "unknown command").toString();
    }

    private static String decrypt(String sign) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(sign)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
