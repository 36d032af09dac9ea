// Stand-in for AndroidVimeoExtractor (uk.breedrapps.vimeoextractor, JitPack only), which is not served.
// The first commit names it obfuscated as com.g.a.a_2.
package uk.breedrapps.vimeoextractor;

public interface OnVimeoExtractionListener {
    void onSuccess(VimeoVideo video);

    void onFailure(Throwable throwable);
}
