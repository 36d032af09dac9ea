package quadetra.android.app.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays one video URL (a product's video page). Set up fluently, then prepare() loads the source;
 * once prepared it applies mute and repeat and starts when auto play is on.
 */
public class CustomVideoPlayer extends VideoView {

    private String videoUrl;
    private boolean showController;
    private boolean autoPlay;
    private boolean mute;
    private boolean repeat;
    private boolean prepared;
    private MediaPlayer mediaPlayer;

    public CustomVideoPlayer(Context context) {
        this(context, null);
    }

    public CustomVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                prepared = true;
                mp.setLooping(repeat);
                float volume = mute ? 0f : 1f;
                mp.setVolume(volume, volume);
                if (autoPlay) {
                    start();
                }
            }
        });
    }

    public CustomVideoPlayer setVideoSource(String url) {
        videoUrl = url;
        return this;
    }

    public CustomVideoPlayer setShowController(boolean show) {
        showController = show;
        return this;
    }

    public CustomVideoPlayer setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public CustomVideoPlayer setMute(boolean mute) {
        this.mute = mute;
        return this;
    }

    /** Loads the source; the player is prepared once it has loaded. */
    public void prepare() {
        prepared = false;
        mediaPlayer = null;
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        if (showController) {
            MediaController controller = new MediaController(getContext());
            controller.setAnchorView(this);
            setMediaController(controller);
        } else {
            setMediaController(null);
        }
        setVideoURI(Uri.parse(videoUrl));
    }

    public void setRepeatMode(boolean repeat) {
        this.repeat = repeat;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(repeat);
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void play() {
        start();
    }

    /** Stops playback and frees the player; prepare() loads the same source again from its start. */
    public void reset() {
        stopPlayback();
        prepared = false;
        mediaPlayer = null;
    }

    /** Stops playback, frees the player and forgets the source. */
    public void release() {
        reset();
        videoUrl = null;
    }
}
