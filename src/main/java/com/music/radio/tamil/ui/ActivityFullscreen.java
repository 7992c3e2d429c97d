/*
 * Shows a fullscreen now-playing screen for the stream run by MusicService and sends the user's
 * transport, favourite and sleep-timer actions back to it. MediaBrowserConnection binds to the
 * service between onStart and onStop, and MediaBrowserListener copies each metadata and
 * playback-state update into the views. The listener also keeps the latest metadata, which the
 * favourite button later reads, and sets mIsPlaying, which decides whether the play/pause button
 * sends pause or play. The sleep-timer dialog stores the chosen duration in PrefStore and sends
 * SET_ALARM or RESET_ALARM intents to the service. A banner ad view is created in onCreate and
 * destroyed in onDestroy.
 */
package com.music.radio.tamil.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.music.radio.tamil.Croller.Croller;
import com.music.radio.tamil.Croller.OnCrollerChangeListener;
import com.music.radio.tamil.R;
import com.music.radio.tamil.client.MediaBrowserHelper;
import com.music.radio.tamil.database.SQLiteHelper;
import com.music.radio.tamil.service.MusicService;
import com.music.radio.tamil.service.contentcatalogs.MusicLibrary;
import com.music.radio.tamil.utils.Constants;
import com.music.radio.tamil.utils.PrefStore;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ActivityFullscreen extends AppCompatActivity {

    /**
     * Created once in onCreate and connected or disconnected by onStart and onStop; every button
     * handler sends its command through its transport controls.
     */
    private MediaBrowserHelper mMediaBrowserHelper;
    /**
     * Written only by onPlaybackStateChanged; stays false until the first STATE_PLAYING update
     * arrives.
     */
    private boolean mIsPlaying;
    private ImageView img_fm_icon, img_skipToPrevious, img_playPause, img_skipToNext, img_favourite, img_sleep,img_back;
    private TextView tv_fmName, tv_language;
    private PrefStore prefStore;
    private SQLiteHelper sqLiteHelper;
    private AdView adView;
    /**
     * Latest non-null metadata from the session, or null before the first onMetadataChanged call.
     */
    private MediaMetadataCompat metadata;

    public MediaMetadataCompat getMetadata() {
        return metadata;
    }

    public void setMetadata(MediaMetadataCompat metadata) {
        this.metadata = metadata;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        prefStore = PrefStore.with(this);
        sqLiteHelper = new SQLiteHelper(this);
        mMediaBrowserHelper = new MediaBrowserConnection(this);
        // The listener is registered here, before onStart calls mMediaBrowserHelper.onStart() to
        // open the connection.
        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());
        // Binds the views and their click handlers before the ad view is added to the layout.
        init();
        // A standard banner
        adView = new AdView(this, getString(R.string.Banner_ad_fb), AdSize.BANNER_HEIGHT_50);
        // The ad view is added to the container first and then told to load.
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void init() {
        img_fm_icon = findViewById(R.id.img_fm_icon);
        img_skipToPrevious = findViewById(R.id.img_skipToPrevious);
        img_playPause = findViewById(R.id.img_playPause);
        img_skipToNext = findViewById(R.id.img_skipToNext);
        img_favourite = findViewById(R.id.img_favourite);
        img_sleep = findViewById(R.id.img_sleep);
        img_back = findViewById(R.id.img_back);
        tv_fmName = findViewById(R.id.tv_fmName);
        tv_language = findViewById(R.id.tv_language);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        img_skipToNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMediaBrowserHelper.getTransportControls().skipToNext();
            }
        });

        img_skipToPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMediaBrowserHelper.getTransportControls().skipToPrevious();
            }
        });

        // The choice follows mIsPlaying, which reflects the last state the session reported rather
        // than the icon on the button.
        img_playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsPlaying) {
                    mMediaBrowserHelper.getTransportControls().pause();
                } else {
                    mMediaBrowserHelper.getTransportControls().play();
                }

            }
        });
        img_sleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSeekDialog();
            }
        });

        img_favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getMetadata() stays null until the first onMetadataChanged; a tap before then
                // does nothing.
                if (getMetadata() == null) {
                    return;
                }
                String mediaId = getMetadata().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
                String title = getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE);

                String iconUrl = getMetadata().getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
                // The stream URL is looked up from the media id instead of being read from the
                // metadata.
                String url = MusicLibrary.getMusicFilename(mediaId);

                // The lookup is keyed by title and returns a numeric string; null or "0" counts as
                // not a favourite, so a tap adds it, and any other number counts as a favourite,
                // so a tap removes it.
                String fav = sqLiteHelper.checkWhetherFavoriteAdded(title);
                if (fav != null && Integer.parseInt(fav) != 0) {
                    sqLiteHelper.deleteFavorite(title);
                    img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
                } else {
                    // Stored with the value 1, the only value for which onMetadataChanged shows
                    // the selected icon.
                    sqLiteHelper.addFavoriteFm(title, iconUrl, url, 1);
                    final Animation myAnim = AnimationUtils.loadAnimation(ActivityFullscreen.this, R.anim.bounce);
                    // Amplitude 0.2 and frequency 20 give a fast, quickly settling wobble; see
                    // getInterpolation below.
                    MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                    myAnim.setInterpolator(interpolator);
                    img_favourite.startAnimation(myAnim);
                    img_favourite.setImageResource(R.drawable.ic_favorite_selected1);
                }


            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mMediaBrowserHelper != null) {
            mMediaBrowserHelper.onStart();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mMediaBrowserHelper != null) {
            mMediaBrowserHelper.onStop();
        }
    }


    /**
     * Ties MediaBrowserHelper to MusicService; both overrides only call the base class, and
     * onConnected also logs the event.
     */
    private class MediaBrowserConnection extends MediaBrowserHelper {
        private MediaBrowserConnection(Context context) {
            super(context, MusicService.class);
        }


        @Override
        protected void onConnected(@NonNull MediaControllerCompat mediaController) {
            super.onConnected(mediaController);
            Log.e("META_DATA ", "onConnected()");
        }

        @Override
        protected void onChildrenLoaded(@NonNull String parentId,
                                        @NonNull List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);
        }
    }

    /**
     * Receives session updates and copies them into this screen's views and its mIsPlaying and
     * metadata fields.
     */
    private class MediaBrowserListener extends MediaControllerCompat.Callback {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // A null update is ignored, so the previous metadata, icons and text stay as they
            // were.
            if (metadata == null) {
                return;
            }

            setMetadata(metadata);
            String title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            String artist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            String iconUrl = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);

            String fav = sqLiteHelper.checkWhetherFavoriteAdded(title);
            // Value 1 shows the selected icon, null or 0 shows the unselected icon, and any other
            // number leaves the icon as it was.
            if (fav != null && Integer.parseInt(fav) != 0) {
                if (Integer.parseInt(fav) == 1) {
                    img_favourite.setImageResource(R.drawable.ic_favorite_selected1);
                }

            } else {
                img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
            }

            // The placeholder stays visible until the artwork URI has loaded into the icon view.
            Picasso.get().load(iconUrl).placeholder(R.drawable.ic_default).into(img_fm_icon);

            // The title is split on hyphens: "Name-Lang" fills the name and language fields from
            // the two parts and hides the favourite button, while a title without a hyphen becomes
            // the whole name, the artist is shown as the language and the button is visible. In
            // "a-b-c" only "a" and "b" are used.
            String[] arr = title.split("-");
            if (arr.length > 1) {
                String fm_name = arr[0];
                String lan = arr[1];
                tv_fmName.setText(fm_name);
                tv_language.setText(lan);
                img_favourite.setVisibility(View.INVISIBLE);

            } else {
                tv_fmName.setText(arr[0]);
                tv_language.setText(artist);
                img_favourite.setVisibility(View.VISIBLE);
            }


        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            if (state == null) {
                return;
            }
            // States not handled here, such as buffering, leave both the icon and mIsPlaying
            // unchanged.
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_PLAYING: {
                    img_playPause.setImageResource(R.drawable.ic_pause);
                    mIsPlaying = true;
                    break;
                }
                case PlaybackStateCompat.STATE_NONE: {
                    img_playPause.setImageResource(R.drawable.ic_play);
                    mIsPlaying = false;
                    break;
                }
                case PlaybackStateCompat.STATE_PAUSED: {
                    img_playPause.setImageResource(R.drawable.ic_play);
                    mIsPlaying = false;
                    break;
                }
                // An error is treated as paused, so the next tap on the play/pause button sends
                // play.
                case PlaybackStateCompat.STATE_ERROR: {
                    img_playPause.setImageResource(R.drawable.ic_play);
                    mIsPlaying = false;
                    Toast.makeText(ActivityFullscreen.this, "Unable to Reach Streaming server", Toast.LENGTH_LONG).show();
                    break;
                }
                case PlaybackStateCompat.STATE_STOPPED: {
                    // On API 21 and later the task is also removed from recents; older versions
                    // can only finish the activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }
                    break;
                }
            }

        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);
        }
    }

    public void showSeekDialog() {
        // SLEEP_TIME holds the last chosen duration in milliseconds, with 0 meaning none set. The
        // same key is written by the set and reset buttons.
        int sleepVal = prefStore.getIntegerData(Constants.SLEEP_TIME, 0);

        final AlertDialog popDialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = this.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialogue_sleep_timer, null);

        final Croller croller = v.findViewById(R.id.croller);
        TextView tv_sleepValue = v.findViewById(R.id.tv_sleepValue);

        Button but_setSleepTime = v.findViewById(R.id.but_setSleepTime);
        Button but_cancelSleepTime = v.findViewById(R.id.but_cancelSleepTime);
        Button but_reset = v.findViewById(R.id.but_reset);

        // With 0 stored, the dial and the value text keep their layout defaults.
        if (sleepVal > 0) {
            int min = sleepVal / (60 * 1000);
            croller.setProgress(min);
            tv_sleepValue.setText(min + "");

        }
        // The buttons are wired after show(); this still works because the views already exist
        // from inflate.
        popDialog.setView(v);
        popDialog.show();

        but_setSleepTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int sleepMinutes = croller.getProgress();
                // The dial value is in minutes; for example 30 becomes 1,800,000 ms, and stopTime
                // is an absolute wall-clock time, which the service receives under the TIME extra.
                int sleepMillis = sleepMinutes * (60 * 1000);

                long stopTime = System.currentTimeMillis() + sleepMillis;

                Intent stopIntent = new Intent(ActivityFullscreen.this, MusicService.class);
                stopIntent.putExtra("TIME", stopTime);
                stopIntent.setAction("SET_ALARM");

                startService(stopIntent);
                // The duration, not stopTime, is saved, so reopening the dialog shows the chosen
                // minutes rather than the time left.
                prefStore.setIntegerData(Constants.SLEEP_TIME, croller.getProgress() * (60 * 1000));
                Toast.makeText(ActivityFullscreen.this, "Sleep Timer has been set", Toast.LENGTH_SHORT).show();
                popDialog.dismiss();
            }
        });

        but_cancelSleepTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without changing the stored value or any timer already set.
                popDialog.dismiss();
            }
        });

        but_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast is shown before the try block, so it appears even if clearing the
                // preference or starting the service throws.
                Toast.makeText(ActivityFullscreen.this, "Sleep Timer Cancelled", Toast.LENGTH_SHORT).show();
                try {
                    // Clearing the stored value to 0 makes the next dialog skip presetting the
                    // dial.
                    prefStore.setIntegerData(Constants.SLEEP_TIME, 0);
                    Intent stopIntent = new Intent(ActivityFullscreen.this, MusicService.class);
                    stopIntent.setAction("RESET_ALARM");

                    startService(stopIntent);
                    popDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        croller.setOnCrollerChangeListener(new OnCrollerChangeListener() {
            @Override
            public void onProgressChanged(Croller croller, int progress) {
                Log.e("PROGRESS ", progress + "");
                // Only the dial label follows the drag; the chosen minutes are read from
                // getProgress when the set button is tapped.
                croller.setLabel(progress + " minutes");
            }

            @Override
            public void onStartTrackingTouch(Croller croller) {
            }

            @Override
            public void onStopTrackingTouch(Croller croller) {

            }
        });

    }

    /**
     * Computes 1 minus e^(-t/amplitude) times cos(frequency·t). At t = 0 it returns 0; with
     * amplitude 0.2 and frequency 20, at t = 1 the decay factor is about 0.0067 and cos(20) is
     * about 0.41, giving about 0.997, so the value swings around 1 and settles there.
     */
    private class MyBounceInterpolator implements Interpolator {
        /**
         * These defaults are always replaced by the constructor's arguments, the only way the
         * class is built.
         */
        private double mAmplitude = 1;
        private double mFrequency = 10;

        MyBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        public float getInterpolation(float time) {
            return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                    Math.cos(mFrequency * time) + 1);
        }
    }

}
