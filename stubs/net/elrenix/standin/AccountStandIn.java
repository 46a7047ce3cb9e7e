/*
 * Stand-in for the product's account service (log in by email or user name, the user record by
 * token with an avatar image, image captcha, sign-up, password reset by an emailed code), which cannot be had here.
 * Users, tokens, captchas and reset codes live in memory. Nothing is mailed: the reset code sent to an
 * address is read with lastResetCode(email), the text of the last captcha with lastCaptchaText().
 */
package net.elrenix.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class AccountStandIn {
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Digits 0-9 drawn on a 3x5 grid, row by row. */
    private static final String[] GLYPHS = {"111101101101111", "010110010010111", "111001111100111",
            "111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
            "111101111101111", "111101111001111"};
    private static final Map<String, User> users = new ConcurrentHashMap<>();
    private static final Map<String, User> sessions = new ConcurrentHashMap<>();
    private static final Map<String, String> captchas = new ConcurrentHashMap<>();
    private static final Map<String, String> resetCodes = new ConcurrentHashMap<>();
    private static volatile String lastCaptcha;

    private static final class User {
        String uname, email, password;
        int groupId = 1;
        String groupName = "Member";
    }

    private AccountStandIn() {
    }

    /** Adds the account routes; the users of an earlier server are forgotten. */
    public static void register(StandInServer server) {
        users.clear();
        sessions.clear();
        captchas.clear();
        resetCodes.clear();
        server.route("/api/email_login", ex -> login(ex, "email"));
        server.route("/api/uname_login", ex -> login(ex, "uname"));
        server.route("/user/get_user", AccountStandIn::getUser);
        server.route("/user/avatar", AccountStandIn::avatar);
        server.route("/api/token", AccountStandIn::captchaToken);
        server.route("/api/images", AccountStandIn::captchaImage);
        server.route("/register/login", AccountStandIn::signUp);
        server.route("/password/set_email", AccountStandIn::sendResetCode);
        server.route("/password/forget/password", AccountStandIn::resetPassword);
    }

    public static String lastResetCode(String email) {
        return resetCodes.get(email);
    }

    public static String lastCaptchaText() {
        return lastCaptcha;
    }

    private static void answer(HttpExchange ex, int status, String msg) throws IOException {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", status);
        if (msg != null) map.put("msg", msg);
        StandInServer.json(ex, GSON.toJson(map));
    }

    private static boolean isPost(HttpExchange ex) throws IOException {
        if ("POST".equals(ex.getRequestMethod())) return true;
        answer(ex, 1, "POST expected");
        return false;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static User findByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    /** True when the captcha of the request's token header was answered right; a captcha serves once. */
    private static boolean captchaPassed(HttpExchange ex, String answer) {
        String token = ex.getRequestHeaders().getFirst("token");
        String text = token == null ? null : captchas.remove(token);
        return text != null && text.equalsIgnoreCase(answer == null ? "" : answer.trim());
    }

    private static void login(HttpExchange ex, String by) throws IOException {
        if (!isPost(ex)) return;
        Map<String, String> params = StandInServer.params(ex);
        String account = params.get(by), password = params.get("password");
        if (isEmpty(account) || isEmpty(password)) {
            answer(ex, 1, "Incomplete parameters");
            return;
        }
        User user = by.equals("email") ? findByEmail(account) : users.get(account);
        if (user == null || !user.password.equals(password)) {
            answer(ex, 1, "Wrong account or password");
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        answer(ex, 0, token);
    }

    private static void getUser(HttpExchange ex) throws IOException {
        String token = ex.getRequestHeaders().getFirst("Authorization");
        User user = token == null ? null : sessions.get(token);
        if (user == null) {
            answer(ex, 1, "Invalid token");
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uname", user.uname);
        data.put("email", user.email);
        data.put("groupId", user.groupId);
        data.put("groupName", user.groupName);
        data.put("avatar", "http://" + ex.getRequestHeaders().getFirst("Host") + "/user/avatar?uname="
                + URLEncoder.encode(user.uname, StandardCharsets.UTF_8));
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", 0);
        map.put("data", data);
        StandInServer.json(ex, GSON.toJson(map));
    }

    private static void captchaToken(HttpExchange ex) throws IOException {
        String token = UUID.randomUUID().toString();
        String text = String.format("%04d", RANDOM.nextInt(10000));
        captchas.put(token, text);
        lastCaptcha = text;
        answer(ex, 0, token);
    }

    private static void captchaImage(HttpExchange ex) throws IOException {
        String token = ex.getRequestHeaders().getFirst("token");
        String text = token == null ? null : captchas.get(token);
        if (text == null) {
            StandInServer.reply(ex, 404, "text/plain", "unknown captcha token".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int cell = 6;
        BufferedImage img = new BufferedImage((text.length() * 4 + 1) * cell, 7 * cell, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, 0xFFFFFF);
        for (int i = 0; i < text.length(); i++) {
            String glyph = GLYPHS[text.charAt(i) - '0'];
            for (int dot = 0; dot < 15; dot++) {
                if (glyph.charAt(dot) != '1') continue;
                int x0 = (1 + i * 4 + dot % 3) * cell, y0 = (1 + dot / 3) * cell;
                for (int y = y0; y < y0 + cell; y++) for (int x = x0; x < x0 + cell; x++) img.setRGB(x, y, 0x1A237E);
            }
        }
        png(ex, img);
    }

    private static void png(HttpExchange ex, BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        StandInServer.reply(ex, 200, "image/png", out.toByteArray());
    }

    /** A user's avatar: a square of one colour drawn from the user name. */
    private static void avatar(HttpExchange ex) throws IOException {
        String uname = StandInServer.params(ex).get("uname");
        if (uname == null || !users.containsKey(uname)) {
            StandInServer.reply(ex, 404, "text/plain", "unknown user".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, 0x404040 | uname.hashCode() & 0x7F7F7F);
        png(ex, img);
    }

    private static String field(JsonObject json, String name) {
        JsonElement e = json.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static void signUp(HttpExchange ex) throws IOException {
        if (!isPost(ex)) return;
        JsonObject json;
        try {
            json = JsonParser.parseString(new String(StandInServer.read(ex.getRequestBody()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            answer(ex, 1, "JSON body expected");
            return;
        }
        String uname = field(json, "uname"), email = field(json, "email"), password = field(json, "password");
        if (!captchaPassed(ex, field(json, "yzm"))) {
            answer(ex, 1, "Wrong captcha");
        } else if (isEmpty(uname) || isEmpty(email) || isEmpty(password)) {
            answer(ex, 1, "Incomplete parameters");
        } else if (users.containsKey(uname)) {
            answer(ex, 1, "User name already registered");
        } else if (findByEmail(email) != null) {
            answer(ex, 1, "Email already registered");
        } else {
            User user = new User();
            user.uname = uname;
            user.email = email;
            user.password = password;
            users.put(uname, user);
            answer(ex, 0, "Registered");
        }
    }

    private static void sendResetCode(HttpExchange ex) throws IOException {
        if (!isPost(ex)) return;
        Map<String, String> params = StandInServer.params(ex);
        String email = params.get("email");
        if (!captchaPassed(ex, params.get("yzm"))) {
            answer(ex, 1, "Wrong captcha");
        } else if (isEmpty(email) || findByEmail(email) == null) {
            answer(ex, 1, "Email not registered");
        } else {
            resetCodes.put(findByEmail(email).email, String.format("%06d", RANDOM.nextInt(1000000)));
            answer(ex, 0, "Code sent");
        }
    }

    private static void resetPassword(HttpExchange ex) throws IOException {
        if (!isPost(ex)) return;
        Map<String, String> params = StandInServer.params(ex);
        User user = isEmpty(params.get("email")) ? null : findByEmail(params.get("email"));
        String code = user == null ? null : resetCodes.get(user.email);
        if (code == null || !code.equals(params.get("yzm"))) {
            answer(ex, 1, "Wrong email code");
        } else if (isEmpty(params.get("password"))) {
            answer(ex, 1, "Incomplete parameters");
        } else {
            user.password = params.get("password");
            resetCodes.remove(user.email);
            answer(ex, 0, "Password changed");
        }
    }
}
