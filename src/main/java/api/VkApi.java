/*
 * Builds VK API requests as GET URLs, reads the JSON reply and turns API error objects into
 * exceptions. callMethod appends the token and VERSION to every call and throws
 * TokenExpiredException for error 5 and IOException for any other error. addChatUser and
 * makeChatAdmin only shape the parameters for it.
 */
package api;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import text.Concat;

/**
 * VK API client. Blocking network calls: callers run them off the main thread.
 */
public final class VkApi {
    public static final String VERSION = "5.131";
    // Group chats' peer ids are this base plus the chat's local id.
    public static final int CHAT_PEER_BASE = 2000000000;
    public final String token;

    public VkApi(String token) {
        this.token = token;
    }

    /** Calls base + method with params (already URL-encoded) and returns the whole reply. */
    public JSONObject callMethod(String method, String params) throws IOException, JSONException, TokenExpiredException {
        // The base address is a setting, so runs and tests can point it at a stand-in.
        String base = System.getProperty("vk.api.url", "https://api.vk.com/method/");
        // Only the token is URL-encoded here, so params must arrive already encoded. The base must
        // end with a slash, as the default does, because the method name is appended directly.
        URL url = new URL(base + method + "?" + params + "&access_token="
                + URLEncoder.encode(token, "UTF-8") + "&v=" + VERSION);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        String body;
        // try-with-resources closes the stream, and finally disconnects even when reading throws.
        try (InputStream in = connection.getInputStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
        // A body that is not a JSON object throws JSONException here.
        JSONObject reply = new JSONObject(body);
        JSONObject error = reply.optJSONObject("error");
        if (error != null) {
            // 5: authorization failed or the token expired.
            if (error.optInt("error_code") == 5) {
                throw new TokenExpiredException(error.optString("error_msg"));
            }
            throw new IOException(error.optString("error_msg"));
        }
        return reply;
    }

    public JSONObject addChatUser(int chatId, int userId) throws IOException, JSONException, TokenExpiredException {
        // Example: chat 5 and user 7 give chat_id=5&user_id=7.
        return callMethod("messages.addChatUser", Concat.of(chatId, userId, "chat_id=", "&user_id="));
    }

    public JSONObject makeChatAdmin(int chatId, int userId) throws IOException, JSONException, TokenExpiredException {
        // setMemberRole takes a peer id rather than a chat id, so chat 3 becomes 2000000003.
        return callMethod("messages.setMemberRole",
                Concat.of(CHAT_PEER_BASE + chatId, userId, "peer_id=", "&member_id=") + "&role=admin");
    }
}
