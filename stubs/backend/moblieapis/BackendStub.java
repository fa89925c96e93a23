/*
 * Stand-in, in stubs/: the app's backend, AkalLiveNetworkManager.DOMAIN_URL + "moblie_apis.php",
 * is a server that can't be had here. A small working replacement that listens on 127.0.0.1 at the
 * port it is given and answers the app's actions from data.json beside it, with status_code and
 * result as the app reads them. Video channels' links go out encrypted with
 * CommonParam.VIDEO_CRYPTOPASSWORD, but for links on www.youtube.com, which the app takes as they
 * are; the tokens that devices post are kept in deviceTokens.
 */
package moblieapis;

import com.RalneRia.utils.CommonParam;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves each request to /moblie_apis.php by merging query and form-body parameters (body values
 * win on a shared key) and always replying HTTP 200 with a JSON body. answerNext sets a one-shot
 * body that replaces the next answer and is then cleared. Only GET is accepted for
 * socialMediaLinks and only POST for any other action, else status_code 405, so an unknown action
 * sent by GET gets 405 rather than 400. viewEvent returns a one-item list copying the event whose
 * event_id matches eventId, with that key renamed to id, or 404. encrypt writes the
 * IV-then-cipher-text layout that VideoCrypto.Decryption splits apart.
 */
public class BackendStub {
    /** deviceToken to deviceType, as the devices posted them. */
    public final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
    private final JsonObject data;
    private final HttpServer server;
    private volatile String nextAnswer;

    public BackendStub(int port) throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(BackendStub.class.getResourceAsStream("data.json"), UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/moblie_apis.php", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The next request gets this body as it is, whatever it asks; for the app's error paths. */
    public void answerNext(String body) {
        nextAnswer = body;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
        String body = nextAnswer != null ? nextAnswer : answer(exchange.getRequestMethod(), params).toString();
        nextAnswer = null;
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JsonObject answer(String method, Map<String, String> params) {
        String action = params.getOrDefault("action", "");
        if (!method.equals(action.equals("socialMediaLinks") ? "GET" : "POST")) {
            return status(405, "Method not allowed");
        }
        switch (action) {
            case "live_radio":
            case "youtube":
            case "events":
            case "socialMediaLinks":
                return result(data.get(action));
            case "live_video":
                return result(encryptedLinks(data.getAsJsonArray(action)));
            case "token":
                if (params.getOrDefault("deviceToken", "").isEmpty()) {
                    return status(400, "deviceToken is missing");
                }
                deviceTokens.put(params.get("deviceToken"), params.getOrDefault("deviceType", ""));
                return status(200, "Device registered");
            case "viewEvent":
                for (JsonElement event : data.getAsJsonArray("events")) {
                    if (event.getAsJsonObject().get("event_id").getAsString().equals(params.get("eventId"))) {
                        JsonObject detail = event.getAsJsonObject().deepCopy();
                        detail.add("id", detail.remove("event_id"));
                        JsonArray list = new JsonArray();
                        list.add(detail);
                        return result(list);
                    }
                }
                return status(404, "No event found");
            default:
                return status(400, "Unknown action");
        }
    }

    private static JsonObject status(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status_code", code);
        answer.addProperty("result", message);
        return answer;
    }

    private static JsonObject result(JsonElement list) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status_code", 200);
        answer.add("result", list);
        return answer;
    }

    private static JsonArray encryptedLinks(JsonArray channels) {
        JsonArray encrypted = channels.deepCopy();
        for (JsonElement channel : encrypted) {
            for (String link : new String[]{"url", "high_url"}) {
                String url = channel.getAsJsonObject().get(link).getAsString();
                if (!url.isEmpty() && !url.contains("www.youtube.com")) {
                    channel.getAsJsonObject().addProperty(link, encrypt(CommonParam.VIDEO_CRYPTOPASSWORD, url));
                }
            }
        }
        return encrypted;
    }

    /** Base64 of a random 16-byte IV and the AES/CBC cipher text, keyed by the password's SHA-256. */
    static String encrypt(String password, String text) {
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password.getBytes(UTF_8)), 16);
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] cipherText = cipher.doFinal(text.getBytes(UTF_8));
            byte[] out = Arrays.copyOf(iv, 16 + cipherText.length);
            System.arraycopy(cipherText, 0, out, 16, cipherText.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(URLDecoder.decode(keyValue[0], UTF_8), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], UTF_8) : "");
        }
        return params;
    }
}
