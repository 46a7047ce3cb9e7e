/*
 * Each execute starts its own thread, which fetches BASE_URL plus the archive name and streams the
 * body straight into ZipUtil.unzip. The thread then posts the outcome through a Handler on the
 * main looper. The listener field is read when the posted callback runs, so it must be set before
 * the download ends.
 */
package net.elrenix.util;

import android.os.Handler;
import android.os.Looper;

import com.androlua.util.ZipUtil;

import java.io.File;
import java.io.IOException;

import net.elrenix.network.http.HttpClientProvider;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an icon archive from the icon host and unpacks it into a directory, on a worker
 * thread; the listener hears the outcome on the main thread.
 */
public class IconArchiveTask {
    static final String BASE_URL = "https://api.appsite.example/download/";

    public interface DownloadListener {
        void onSuccess(File result);

        void onFailure(IOException e);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadListener listener;

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void execute(String zipName, String destDir) {
        new Thread(() -> {
            Request request = new Request.Builder().url(BASE_URL + zipName).build();
            // try-with-resources closes the response, and with it the body stream, on every path.
            try (Response response = HttpClientProvider.getClient().newCall(request).execute()) {
                // A non-2xx status becomes an IOException, so it reaches onFailure like a network
                // error.
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                ZipUtil.unzip(response.body().byteStream(), destDir);
                handler.post(() -> listener.onSuccess(new File(destDir)));
            } catch (IOException e) {
                handler.post(() -> listener.onFailure(e));
            }
        }).start();
    }
}
