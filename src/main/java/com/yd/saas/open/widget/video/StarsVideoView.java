/*
 * Wraps a MediaPlayer that renders into a child TextureView and reports playback to a
 * VideoPlayerCallback. setVideoSource releases any old player, then creates and prepares a new one
 * asynchronously. The prepared listener applies the mute setting and starts playback if autoPlay
 * is on. The Surface is created when the texture becomes available and attached to the player,
 * whichever of the two arrives first. While the video plays, the view posts itself every 200 ms to
 * report progress and quartiles, and pause, completion, error and release remove that tick.
 * onMeasure and onLayout size and centre the texture from the video dimensions according to mode.
 */
package com.yd.saas.open.widget.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.sa.stc.player.VideoPlayerCallback;

import java.io.File;

/**
 * Video player over MediaPlayer and a TextureView. The source is the cached file (type 1, when it
 * exists) or the URL streamed. Mode 3 fits the video inside the view; mode 4 fills the width and
 * takes the video's aspect for the height (a view not given an exact height measures itself so).
 */
public class StarsVideoView extends FrameLayout implements TextureView.SurfaceTextureListener, Runnable {
    /**
     * Progress and quartile checks run at this period, so a quartile can be reported up to about
     * 200 ms late.
     */
    private static final long PROGRESS_INTERVAL_MS = 200;

    /**
     * Set by pause from its argument and cleared by start.
     */
    public boolean manualPaused;
    private final TextureView textureView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private Surface surface;
    private VideoPlayerCallback callback;
    /**
     * prepared gates every player call that needs a prepared state. started means onVideoStart has
     * fired for this play-through. completed means the end was reached, so the next start seeks to
     * 0.
     */
    private boolean prepared, autoPlay, muted, started, completed;
    /**
     * quartile counts the progress markers already reported, from 0 to 3.
     */
    private int mode, videoWidth, videoHeight, quartile;

    public StarsVideoView(Context context) {
        this(context, null);
    }

    public StarsVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** type 1 plays the cached file when present, otherwise (or type 2) the URL. */
    public void setVideoSource(int type, File file, String url) {
        // Releasing first resets all playback flags, so the start callback and quartiles begin
        // fresh for the new source.
        release();
        player = new MediaPlayer();
        try {
            // A type 1 request with a null or missing file falls back to the URL, as does any
            // other type.
            if (type == 1 && file != null && file.exists()) {
                player.setDataSource(file.getAbsolutePath());
            } else {
                player.setDataSource(url);
            }
        } catch (Exception e) {
            // A bad source leaves no player, so later start and pause calls do nothing and
            // position reads return 0.
            StarsLog.e(e, "video source error");
            player.release();
            player = null;
            return;
        }
        player.setOnPreparedListener(mp -> {
            prepared = true;
            applyVolume();
            // When autoPlay is set after preparation, setAutoPlay handles it instead.
            if (autoPlay) {
                start();
            }
        });
        player.setOnVideoSizeChangedListener((mp, w, h) -> {
            videoWidth = w;
            videoHeight = h;
            // New video dimensions trigger a fresh measure and layout of the texture.
            requestLayout();
        });
        player.setOnCompletionListener(mp -> {
            completed = true;
            handler.removeCallbacks(this);
            if (callback != null) {
                // A final report at the full duration, so listeners see the end even when the last
                // 200 ms tick fell short of it.
                callback.onVideoProgressUpdate(mp.getDuration(), mp.getDuration());
                callback.onVideoComplete();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            StarsLog.e("video error " + what + "/" + extra);
            handler.removeCallbacks(this);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        // If the texture is already available, its Surface is attached now; otherwise
        // onSurfaceTextureAvailable attaches it later.
        if (surface != null) {
            player.setSurface(surface);
        }
        player.prepareAsync();
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        applyVolume();
    }

    public void toggleMute() {
        setMuted(!muted);
    }

    private void applyVolume() {
        if (player != null && prepared) {
            // Volume can only be applied once the player is prepared; a mute set earlier is stored
            // and applied by the prepared listener.
            float v = muted ? 0f : 1f;
            player.setVolume(v, v);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        requestLayout();
    }

    /** With true, plays as soon as the video is ready (at once if it already is). */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (autoPlay && prepared) {
            start();
        }
    }

    public void setPlayerCallBack(VideoPlayerCallback callback) {
        this.callback = callback;
    }

    /** Plays from the current position, or from the beginning after the end. */
    public void start() {
        manualPaused = false;
        // manualPaused is cleared even when nothing can start yet.
        if (player == null || !prepared || player.isPlaying()) {
            return;
        }
        // After the end, the play-through restarts, so the quartiles and the start callback fire
        // again.
        if (completed) {
            completed = false;
            quartile = 0;
            started = false;
            player.seekTo(0);
        }
        player.start();
        if (!started) {
            started = true;
            if (callback != null) {
                callback.onVideoStart();
            }
        }
        // Removing the callback before posting keeps a single tick chain even when start is called
        // repeatedly.
        handler.removeCallbacks(this);
        handler.postDelayed(this, PROGRESS_INTERVAL_MS);
    }

    /** manual is true for a pause the user asked for; a lifecycle pause passes false. */
    public void pause(boolean manual) {
        manualPaused = manual;
        // A pause before preparation, or while already paused, updates only manualPaused and sends
        // no onVideoPause.
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            handler.removeCallbacks(this);
            if (callback != null) {
                callback.onVideoPause();
            }
        }
    }

    /** Continues a started video that was paused. */
    public void resume() {
        // Does nothing before the first start or after completion, so it neither starts a video
        // that autoPlay left idle nor replays a finished one.
        if (started && !completed) {
            start();
        }
    }

    public int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public void release() {
        handler.removeCallbacks(this);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = started = completed = false;
        quartile = 0;
    }

    @Override
    public void run() {
        // The chain stops itself once playback is no longer running.
        if (player == null || !player.isPlaying()) {
            return;
        }
        long current = player.getCurrentPosition(), duration = player.getDuration();
        if (callback != null) {
            callback.onVideoProgressUpdate(current, duration);
            // E.g. with a 20000 ms duration at position 10500, 10500*4 = 42000 passes both the
            // 20000 and 40000 thresholds. If both were pending, the first quartile and the
            // midpoint fire in the same tick, so the loop catches up after a seek or a long gap.
            while (duration > 0 && quartile < 3 && current * 4 >= duration * (quartile + 1)) {
                quartile++;
                if (quartile == 1) {
                    callback.onVideoFirstQuartile();
                } else if (quartile == 2) {
                    callback.onVideoMidPoint();
                } else {
                    callback.onVideoThirdQuartile();
                }
            }
        }
        handler.postDelayed(this, PROGRESS_INTERVAL_MS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Applies only in mode 4, with a known video size and a height the parent has not fixed.
        // E.g. a width of 1080 with a 1920 x 1080 video gives a height of 1080*1080/1920 = 607.
        if (mode == 4 && videoWidth > 0 && videoHeight > 0
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * videoHeight / videoWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // tw and th default to the full view, which is what any mode other than 3 or 4, or an
        // unknown video size, gets.
        int w = right - left, h = bottom - top, tw = w, th = h;
        if (videoWidth > 0 && videoHeight > 0) {
            if (mode == 4) {
                // In mode 4 the texture takes the full width and the aspect height, centred
                // vertically; if the view is shorter, t becomes negative and the texture overflows
                // top and bottom equally.
                th = w * videoHeight / videoWidth;
            } else if (mode == 3) {
                // E.g. a 1080 x 1080 view and a 1920 x 1080 video give scale = min(0.5625, 1.0) =
                // 0.5625, which yields a 1080 x 607 texture with 236 px above and below.
                float scale = Math.min((float) w / videoWidth, (float) h / videoHeight);
                tw = (int) (videoWidth * scale);
                th = (int) (videoHeight * scale);
            }
        }
        int l = (w - tw) / 2, t = (h - th) / 2;
        textureView.layout(l, t, l + tw, t + th);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The Surface is kept so that a player created later can be attached in setVideoSource.
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself, and a later
        // onSurfaceTextureAvailable builds a new Surface.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
