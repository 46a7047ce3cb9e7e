/*
 * Stand-in for the product's content server (the manual's articles and the About page's data),
 * which cannot be had here. Its routes join StandInServer and answer from the data files in
 * content/ (articles.json and the article files it names, about.json).
 */
package net.elrenix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ContentStandIn {

    public static void register(StandInServer server) {
        server.route("/api/article/", ContentStandIn::article);
        server.route("/api/about/", ContentStandIn::about);
    }

    /** list_table: every category with its articles (id, title, type); list?id=: one article's content. */
    private static void article(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonArray categories = JsonParser.parseString(file("articles.json")).getAsJsonArray();
        JsonObject reply = new JsonObject();
        if (path.equals("/api/article/list_table")) {
            for (JsonElement category : categories) {
                for (JsonElement article : category.getAsJsonObject().getAsJsonArray("article")) {
                    article.getAsJsonObject().remove("file");
                    article.getAsJsonObject().remove("url");
                }
            }
            reply.addProperty("status", 0);
            reply.addProperty("msg", "ok");
            reply.add("data", categories);
        } else if (path.equals("/api/article/list")) {
            JsonObject found = find(categories, StandInServer.params(exchange).get("id"));
            if (found == null) {
                reply.addProperty("status", 1);
                reply.addProperty("msg", "no such article");
            } else {
                JsonObject data = new JsonObject();
                data.addProperty("content", found.has("url") ? found.get("url").getAsString()
                        : file(found.get("file").getAsString()));
                reply.addProperty("status", 0);
                reply.add("data", data);
            }
        } else {
            StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StandInServer.json(exchange, reply.toString());
    }

    /** /api/about/{type}: {code: 0, data: the entry of about.json under type}, or code 1. */
    private static void about(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestURI().getPath().substring("/api/about/".length());
        JsonObject about = JsonParser.parseString(file("about.json")).getAsJsonObject();
        JsonObject reply = new JsonObject();
        reply.addProperty("code", about.has(type) ? 0 : 1);
        if (about.has(type)) reply.add("data", about.get(type));
        StandInServer.json(exchange, reply.toString());
    }

    private static JsonObject find(JsonArray categories, String id) {
        for (JsonElement category : categories) {
            for (JsonElement article : category.getAsJsonObject().getAsJsonArray("article")) {
                if (article.getAsJsonObject().get("id").getAsString().equals(id)) return article.getAsJsonObject();
            }
        }
        return null;
    }

    private static String file(String name) throws IOException {
        try (InputStream in = ContentStandIn.class.getResourceAsStream("content/" + name)) {
            if (in == null) throw new IOException("no data file " + name);
            return new String(StandInServer.read(in), StandardCharsets.UTF_8);
        }
    }
}
