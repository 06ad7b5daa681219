/*
 * Stand-in server routes of the SDK: the new-game API (http://gc.portal.example/api/game/new) and WeChat's
 * code-for-token API (http://wx.api.example/sns/oauth2/access_token). Replies are computed from the request: the
 * newest game of an app key comes from the server's own list, the token from the code sent.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public final class SdkApi {

    /** The server's games, newest last: id, name, url, logo, summary. */
    private static final String[][] GAMES = {
            {"101", "传奇", "http://gc.portal.example/game/101/index.html", "http://gc.portal.example/img/101.png", "经典传奇"},
            {"102", "三国", "http://gc.portal.example/game/102/index.html", "http://gc.portal.example/img/102.png", "群雄逐鹿"},
    };

    private SdkApi() {
    }

    public static void install(StandInServer server) {
        server.route("/api/game/new", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = StandInServer.form(exchange);
                String appKey = form.get("appkey");
                if (appKey == null || appKey.isEmpty()) {
                    StandInServer.replyJson(exchange, "{\"code\":1001,\"message\":\"appkey missing\",\"data\":null}");
                    return;
                }
                String[] game = GAMES[GAMES.length - 1];
                StandInServer.replyJson(exchange, "{\"code\":0,\"message\":\"ok\",\"data\":{\"id\":" + game[0]
                        + ",\"name\":\"" + game[1] + "\",\"url\":\"" + game[2] + "?appkey=" + appKey
                        + "\",\"logo\":\"" + game[3] + "\",\"summary\":\"" + game[4] + "\"}}");
            }
        });
        server.route("/sns/oauth2/access_token", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = StandInServer.form(exchange);
                String code = form.get("code");
                String appId = form.get("appid");
                // Any non-null secret passes here, while WeChat's token API rejects a wrong app
                // secret.
                if (appId == null || appId.isEmpty() || form.get("secret") == null) {
                    StandInServer.replyJson(exchange, "{\"errcode\":40013,\"errmsg\":\"invalid appid\"}");
                } else if (code == null || code.isEmpty()) {
                    StandInServer.replyJson(exchange, "{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
                } else if (!"authorization_code".equals(form.get("grant_type"))) {
                    StandInServer.replyJson(exchange, "{\"errcode\":40002,\"errmsg\":\"invalid grant_type\"}");
                } else {
                    // Any non-empty code gets a token here, and the same code sent again gets the
                    // same token, whereas WeChat accepts only a code it issued and only once.
                    StandInServer.replyJson(exchange, "{\"access_token\":\"" + digest("token" + code)
                            + "\",\"expires_in\":7200,\"refresh_token\":\"" + digest("refresh" + code)
                            + "\",\"openid\":\"" + digest(appId + code).substring(0, 28) + "\",\"scope\":\"snsapi_userinfo\""
                            + ",\"unionid\":\"" + digest("union" + code).substring(0, 28) + "\"}");
                }
            }
        });
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
