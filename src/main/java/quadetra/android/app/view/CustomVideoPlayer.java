package quadetra.android.app.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * A product video page: plays a video URL in place, configured in a chain
 * (setVideoSource(url).setShowController(true).setAutoPlay(...).setMute(...).prepare()).
 */
public class CustomVideoPlayer extends FrameLayout {

    private final VideoView videoView;
    private String videoSource;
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
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(player -> {
            mediaPlayer = player;
            prepared = true;
            player.setLooping(repeat);
            player.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
            if (autoPlay) {
                videoView.start();
            }
        });
    }

    public CustomVideoPlayer setVideoSource(String url) {
        videoSource = url;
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
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
        }
        return this;
    }

    /** Whether the video starts again when it ends. */
    public void setRepeatMode(boolean repeat) {
        this.repeat = repeat;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(repeat);
        }
    }

    /** Loads the video source; it plays once loaded when auto play is on. */
    public void prepare() {
        if (videoSource == null) {
            return;
        }
        if (showController) {
            MediaController controller = new MediaController(getContext());
            controller.setAnchorView(this);
            videoView.setMediaController(controller);
        } else {
            videoView.setMediaController(null);
        }
        prepared = false;
        videoView.setVideoURI(Uri.parse(videoSource));
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void play() {
        videoView.start();
    }

    public void pause() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /** Stops the video and goes back to its start, so a page shown again does not carry on playing. */
    public void reset() {
        videoView.pause();
        videoView.seekTo(0);
    }
}
