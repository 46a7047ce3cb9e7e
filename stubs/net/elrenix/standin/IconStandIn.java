/*
 * Stand-in for the icon archive host (material-icons.zip), which cannot be had here. It serves a
 * small zip of its own, built from the SVG files shipped beside this class (icons/<category>/),
 * in the layout the icon library unpacks: one folder per category.
 */
package net.elrenix.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class IconStandIn {
    static final String[] ICONS = {
            "action/ic_search_24px.svg", "alert/ic_warning_24px.svg", "av/ic_play_arrow_24px.svg",
            "communication/ic_chat_24px.svg", "content/ic_add_24px.svg", "device/ic_battery_full_24px.svg",
            "editor/ic_format_bold_24px.svg", "file/ic_folder_24px.svg", "hardware/ic_keyboard_24px.svg",
            "image/ic_image_24px.svg", "maps/ic_place_24px.svg", "navigation/ic_menu_24px.svg",
            "notification/ic_sync_24px.svg", "places/ic_home_24px.svg", "social/ic_person_24px.svg",
            "toggle/ic_star_24px.svg"
    };

    public static void register(StandInServer server) {
        server.route("/download/", exchange -> {
            if (!exchange.getRequestURI().getPath().equals("/download/material-icons.zip")) {
                StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            StandInServer.reply(exchange, 200, "application/zip", archive());
        });
    }

    private static byte[] archive() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String icon : ICONS) {
                zip.putNextEntry(new ZipEntry(icon));
                try (InputStream in = IconStandIn.class.getResourceAsStream("icons/" + icon)) {
                    zip.write(StandInServer.read(in));
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
