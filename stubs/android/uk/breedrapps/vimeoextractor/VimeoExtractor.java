// Stand-in for AndroidVimeoExtractor (uk.breedrapps.vimeoextractor, JitPack only), which is not served.
// The first commit names it obfuscated as com.g.a.c_2. Reads a video's player config and hands its
// progressive streams (quality -> URL) to the listener, on a background thread.
package uk.breedrapps.vimeoextractor;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VimeoExtractor {
    private static final String CONFIG_URL = "https://player.vimeo.com/video/%s/config";
    private static VimeoExtractor instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized VimeoExtractor getInstance() {
        if (instance == null) {
            instance = new VimeoExtractor();
        }
        return instance;
    }

    public void fetchVideoWithIdentifier(String identifier, String videoPassword, OnVimeoExtractionListener listener) {
        executor.execute(() -> {
            try {
                listener.onSuccess(new VimeoVideo(fetchStreams(identifier, videoPassword)));
            } catch (Exception e) {
                listener.onFailure(e);
            }
        });
    }

    public void fetchVideoWithURL(String videoURL, String videoPassword, OnVimeoExtractionListener listener) {
        String identifier = videoURL == null ? null : Uri.parse(videoURL).getLastPathSegment();
        if (identifier == null || identifier.isEmpty()) {
            listener.onFailure(new IllegalArgumentException("No Vimeo video id in " + videoURL));
            return;
        }
        fetchVideoWithIdentifier(identifier, videoPassword, listener);
    }

    private Map<String, String> fetchStreams(String identifier, String videoPassword) throws Exception {
        String url = String.format(CONFIG_URL, Uri.encode(identifier));
        if (videoPassword != null) {
            url += "?password=" + Uri.encode(videoPassword);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Vimeo config for " + identifier + ": HTTP " + code);
            }
            // Only request.files.progressive is read, as quality to URL. The library's extractor
            // also takes the video's title, duration and thumbnails from this same config, which
            // this stub leaves out.
            JSONArray progressive = new JSONObject(read(connection.getInputStream()))
                    .getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
            Map<String, String> streams = new LinkedHashMap<>();
            for (int i = 0; i < progressive.length(); i++) {
                JSONObject stream = progressive.getJSONObject(i);
                streams.put(stream.getString("quality"), stream.getString("url"));
            }
            return streams;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
