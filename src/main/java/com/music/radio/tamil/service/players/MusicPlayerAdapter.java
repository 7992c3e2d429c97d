/*
 * Adapts one lazily created ExoPlayer to the session's PlaybackStateCompat reporting.
 * playFromMedia loads a station's stream only when it is not already loaded, creating the player
 * and binding each audio effect to its session on first use. pause keeps the player, while stop
 * releases it, so the next play builds a new player and rebuilds the effects. Every report goes
 * through setNewState, which adds the pause or play action to match the state.
 */
package com.music.radio.tamil.service.players;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.music.radio.tamil.ApplicationClass;
import com.music.radio.tamil.equalizerCore.BassBoosts;
import com.music.radio.tamil.equalizerCore.Equalizers;
import com.music.radio.tamil.equalizerCore.Loud;
import com.music.radio.tamil.equalizerCore.Reverb;
import com.music.radio.tamil.equalizerCore.Virtualizers;
import com.music.radio.tamil.service.PlaybackInfoListener;
import com.music.radio.tamil.service.PlayerAdapter;
import com.music.radio.tamil.service.contentcatalogs.MusicLibrary;

/**
 * Streams stations with ExoPlayer. STATE_PLAYING is reported as soon as playFromMedia starts or
 * resumes a stream, so the UI and the foreground notification react at once, and again each time
 * the player becomes ready while playWhenReady is set. PAUSED, STOPPED and ERROR are reported by
 * pause(), stop() and a player error; buffering is not reported.
 */
public class MusicPlayerAdapter extends PlayerAdapter {

    /**
     * Actions offered in every state; setNewState adds either pause or play on top.
     */
    private static final long BASE_ACTIONS = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
            | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            | PlaybackStateCompat.ACTION_STOP;

    private final PlaybackInfoListener mPlaybackInfoListener;
    private final ProgressiveMediaSource.Factory mMediaSourceFactory;
    private SimpleExoPlayer mPlayer;
    private MediaMetadataCompat mCurrentMedia;
    // Media id of the stream loaded in mPlayer.
    private String mLoadedMediaId;

    /**
     * Playing is reported again when a load finishes or buffering ends while playWhenReady is
     * true, so listeners may see STATE_PLAYING twice for one start.
     */
    private final Player.Listener mPlayerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (playbackState == Player.STATE_READY && mPlayer.getPlayWhenReady()) {
                setNewState(PlaybackStateCompat.STATE_PLAYING);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.e("PLAYER ", "onPlayerError " + error.getMessage());
            // The player is left idle; the next playFromMedia finds a state other than ready or
            // buffering and loads the stream again.
            setNewState(PlaybackStateCompat.STATE_ERROR);
        }
    };

    public MusicPlayerAdapter(Context context, PlaybackInfoListener listener) {
        super(context);
        mPlaybackInfoListener = listener;
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(mContext).build();
        // mContext is the application context, so the application object must be ApplicationClass
        // or this cast fails.
        mMediaSourceFactory = new ProgressiveMediaSource.Factory(
                ((ApplicationClass) mContext).buildDataSourceFactory(bandwidthMeter));
    }

    @Override
    public void playFromMedia(MediaMetadataCompat metadata) {
        if (metadata == null) {
            Log.e("PLAYER ", "playFromMedia: no metadata");
            return;
        }
        // The current media is updated before the url lookup, so it changes even when the station
        // has no stream.
        mCurrentMedia = metadata;
        String mediaId = metadata.getDescription().getMediaId();
        // The same station resumes only while its stream is still loaded; after an error or the
        // end of the stream the player is idle or ended and the stream is loaded again.
        boolean loaded = mPlayer != null && TextUtils.equals(mediaId, mLoadedMediaId)
                && (mPlayer.getPlaybackState() == Player.STATE_READY
                || mPlayer.getPlaybackState() == Player.STATE_BUFFERING);
        if (!loaded) {
            String url = MusicLibrary.getMusicStreaming(mediaId);
            // With no url the player is not touched and only ERROR is reported.
            if (url == null) {
                Log.e("PLAYER ", "No streaming url for " + mediaId);
                setNewState(PlaybackStateCompat.STATE_ERROR);
                return;
            }
            if (mPlayer == null) {
                createPlayer();
            }
            // Recorded before loading, so a second call for the same station while it buffers
            // resumes instead of reloading.
            mLoadedMediaId = mediaId;
            mPlayer.setMediaSource(mMediaSourceFactory.createMediaSource(MediaItem.fromUri(url)));
            mPlayer.prepare();
        }
        mPlayer.setPlayWhenReady(true);
        setNewState(PlaybackStateCompat.STATE_PLAYING);
    }

    private void createPlayer() {
        mPlayer = new SimpleExoPlayer.Builder(mContext).build();
        mPlayer.addListener(mPlayerListener);
        // Each new player has its own audio session, so the five effects are rebuilt here; each
        // init releases the previous effect of its kind.
        int audioSessionId = mPlayer.getAudioSessionId();
        Equalizers.init(audioSessionId);
        BassBoosts.init(audioSessionId);
        Virtualizers.init(audioSessionId);
        Loud.init(audioSessionId);
        Reverb.init(audioSessionId);
    }

    @Override
    public MediaMetadataCompat getCurrentMedia() {
        return mCurrentMedia;
    }

    @Override
    public void pause() {
        // Without a player nothing is reported.
        if (mPlayer == null) {
            return;
        }
        mPlayer.setPlayWhenReady(false);
        setNewState(PlaybackStateCompat.STATE_PAUSED);
    }

    @Override
    public void stop() {
        if (mPlayer != null) {
            // Releasing clears the loaded id too, so the next playFromMedia always loads the
            // stream afresh.
            mPlayer.release();
            mPlayer = null;
            mLoadedMediaId = null;
        }
        // STOPPED is reported even when no player existed.
        setNewState(PlaybackStateCompat.STATE_STOPPED);
    }

    @Override
    public void seekTo(long position) {
        if (mPlayer != null) {
            mPlayer.seekTo(position);
        }
    }

    private void setNewState(int state) {
        // E.g. PLAYING gives BASE_ACTIONS plus pause, while PAUSED, STOPPED or ERROR give
        // BASE_ACTIONS plus play.
        long actions = BASE_ACTIONS | (state == PlaybackStateCompat.STATE_PLAYING
                ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY);
        // After stop the player is gone, so the position is reported as 0; the playback speed is
        // always given as 1.
        long position = mPlayer == null ? 0 : mPlayer.getCurrentPosition();
        mPlaybackInfoListener.onPlaybackStateChange(new PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(state, position, 1.0f, SystemClock.elapsedRealtime())
                .build());
    }
}
