// Stand-in for the holder that the app added to android-youtube-player (obfuscated core.a.a_2; the served
// library core 11.1.0 has no such class): a page's player and the last second it reported.
package com.pierfrancescosoffritti.androidyoutubeplayer.core;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

public class YouTubePlayerHolder {
    public YouTubePlayer player;
    public float second;
}
