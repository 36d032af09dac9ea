// Stand-in for AndroidVimeoExtractor (uk.breedrapps.vimeoextractor, JitPack only), which is not served.
// The first commit names it obfuscated as com.g.a.g: a video's stream URLs keyed by quality ("540p").
package uk.breedrapps.vimeoextractor;

import java.util.Map;

public class VimeoVideo {
    private final Map<String, String> streams;

    VimeoVideo(Map<String, String> streams) {
        this.streams = streams;
    }

    public Map<String, String> getStreams() {
        return streams;
    }
}
