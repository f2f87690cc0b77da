/*
 * Plays one audio item through a MediaPlayer, which an AudioPlayerController wraps once the player
 * is prepared. onViewCreated reads the path arguments on a worker thread and, for local encrypted
 * content, rewrites the path through PathTranslator. It then configures the player on the UI
 * thread and calls prepareAsync. onPrepared builds the controller, wires the controls and usually
 * starts playback. A Handler refreshes the seek bar about once a second and hides the controls
 * after a timeout. Lifecycle, click, seek and audio-focus callbacks pause or resume playback, keep
 * PathTranslator's playing flag in step and ask IPlayerListener to show or remove the player
 * notification.
 */
package com.evmevia.contentviewer.views;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evmevia.contentviewer.R;
import com.evmevia.contentviewer.utils.ContentUtils;
import com.evmevia.contentviewer.utils.FileUtils;
import com.evmevia.contentviewer.utils.PathTranslator;
import com.evmevia.contentviewer.views.controllers.AudioPlayerController;
import com.evmevia.contentviewer.views.controllers.IPlayerListener;
import com.evmevia.customfontviews.RobotoRegularTextView;
import com.evmevia.logger.Log;

import java.io.IOException;

/**
 * One instance receives the player, click, seek bar, audio focus and key callbacks, so every
 * listener registration passes this fragment.
 */
public class FrmAudioPlayer extends Fragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, AudioManager.OnAudioFocusChangeListener, View.OnKeyListener {
    /**
     * Parsed from the final mSourcePath when the player is configured.
     */
    private Uri uri;

    /**
     * Starts as the "path" argument; for local encrypted content it is replaced by
     * PathTranslator's converted form before the player gets it.
     */
    private String mSourcePath;
    private Activity mActivity;
    private Context mContext;
    private MediaPlayer mMediaPlayer;
    private String mContentId;

    private boolean mIsEncrypted;
    /**
     * Set in onDestroyView so that, if the fragment later gets a new view, onCreateView runs
     * cleanUp again before anything else.
     */
    private boolean mIsCleanuprequired = false;
    /**
     * True while the user holds the seek bar thumb; setProgress then returns without updating, and
     * the refresh loop does not reschedule.
     */
    private boolean mDragging = false;
    /**
     * Whether the controls are visible; the SHOW_PROGRESS loop only reschedules itself while this
     * is true.
     */
    private boolean mShowing = false;
    private boolean mWasPlaying = false;
    /**
     * Set in onPause when the screen is off and cleared in onResume; while true, onPrepared does
     * not auto-start playback.
     */
    private boolean mWasScreenLocked = false;
    /**
     * Records whether the screen went off before preparation finished, so onResume knows it must
     * start playback itself.
     */
    private boolean mWasLockedWhileLoading = false;
    /**
     * Set on every onPause and not cleared in this class; when true, onPrepared asks the listener
     * to show the "Now Playing" notification.
     */
    private boolean mIsPausedBeforePrepared = false;
    private boolean mIsPlayerPrepared = false;
    private ProgressBar mProgress;
    private RelativeLayout mFullViewPlayerControl;
    private int mLastPlayedDuration;
    private AudioManager mAudioManager;
    private NotificationManager mNotificationManager;
    /**
     * Set on the back key so the SHOW_PROGRESS loop stops touching the released player.
     */
    private boolean mIsMediaplayerReleased = false;
    private CharSequence SPACE = " ";
    /**
     * API level 22; chooses which PathTranslator conversion is used.
     */
    private int LOLLIPOP_MR1 = 22;
    private ProgressBar mProgressbar;
    private AudioPlayerController mAudioPlayerController;

    public FrmAudioPlayer() {
    }

    /**
     * The listener receives notification show and remove requests and the end-of-audio callback.
     */
    public FrmAudioPlayer(IPlayerListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.audio_player, null);
        mProgressbar = (ProgressBar) root.findViewById(R.id.pb_progress);
        mFullViewPlayerControl = (RelativeLayout) root.findViewById(R.id.rl_fullview_text);
        // A view recreated after onDestroyView first clears the previous playback state and
        // pending handler messages.
        if (mIsCleanuprequired) {
            cleanUp();
            mIsCleanuprequired = false;
        }
        // The root must be focusable and focused to receive key events, including the back key
        // handled in onKey.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(this);
        return root;
    }

    /**
     * Shows the error as text in the full-view area, not as a real dialog, after hiding the
     * spinner.
     */
    private void showDialog(String error) {
        hideSimpleProgressBar();
        mFullViewPlayerControl.setVisibility(View.VISIBLE);
        TextView contentTitle = (TextView) getView().findViewById(R.id.tv_fullview_text);
        contentTitle.setVisibility(View.VISIBLE);
        contentTitle.setText(error);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached because the worker thread and player callbacks use them.
        mActivity = getActivity();
        mContext = getContext();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Controls stay hidden and the spinner spins until onPrepared runs.
        hide();
        hidePlayerControl();
        showProgressDialog(true);
        // File copying and path conversion run off the UI thread; only the MediaPlayer setup is
        // posted back to the UI thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Bundle args = getArguments();
                mSourcePath = args.getString("path");
                mContentId = args.getString("contentId");
                mIsEncrypted = args.getBoolean("isencrypted");
                Log.log(3, TAG + "onViewCreated()" + "mSourcePath = " + mSourcePath + " mIsEncrypted: " + mIsEncrypted + " mContentId: " + mContentId);

                // Only content that is both local and encrypted is translated; online or
                // unencrypted paths go to the player unchanged.
                if (!ContentUtils.isContentOnline(mSourcePath) && mIsEncrypted) {
                    PathTranslator.init();
                    // A path containing a space is first copied to a space-free file, and the
                    // copy's path is used from then on.
                    if (mSourcePath.contains(SPACE)) {
                        mSourcePath = FileUtils.createNonSpaceFileCopy(mSourcePath, mSourcePath);
                    }
                    // API 22 and above use the conversion without encoding; older versions use
                    // pathToUrl.
                    if (Build.VERSION.SDK_INT >= LOLLIPOP_MR1) {
                        mSourcePath = PathTranslator.pathToUrlWithoutEncoding(mSourcePath);
                    } else {
                        mSourcePath = PathTranslator.pathToUrl(mSourcePath);
                    }
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PathTranslator.setIsPlaying(true);
                        uri = Uri.parse(mSourcePath);
                        // An existing player is reused; reset returns it to the idle state, which
                        // setDataSource requires.
                        if (null == mMediaPlayer) {
                            mMediaPlayer = new MediaPlayer();
                        }
                        mMediaPlayer.reset();
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mMediaPlayer.setOnPreparedListener(FrmAudioPlayer.this);
                        // prepareAsync returns at once, and onPrepared or onError follows later;
                        // if setDataSource throws IOException, the trace is printed and
                        // prepareAsync is not reached.
                        try {
                            mMediaPlayer.setDataSource(mContext, uri);
                            mMediaPlayer.prepareAsync();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The info listener, which drives the buffering spinner, is only
                        // registered from API 17.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            mMediaPlayer.setOnInfoListener(FrmAudioPlayer.this);
                        }
                        mMediaPlayer.setOnCompletionListener(FrmAudioPlayer.this);
                        mMediaPlayer.setOnErrorListener(FrmAudioPlayer.this);
                    }
                });
            }
        }.start();
    }

    /**
     * Truncates to whole seconds and zero-pads fields below 10. For example, 3,725,000 ms gives
     * 3725 s, so hours 1, remainder 125, minutes 2, seconds 5, and the result is "01:02:05".
     * 65,000 ms gives "01:05", because the hour field is dropped when it is zero.
     */
    private String getstyledDurationString(int duration) {
        int totalSeconds = duration / ONE_SEC_IN_MS;
        // 60 × 60 = 3600 seconds per hour.
        int hours = totalSeconds / (ONE_MIN_IN_SEC * ONE_MIN_IN_SEC);
        int remainder = totalSeconds % (ONE_MIN_IN_SEC * ONE_MIN_IN_SEC);
        int minutes = remainder / ONE_MIN_IN_SEC;
        int seconds = remainder % ONE_MIN_IN_SEC;
        if (hours != 0) {
            return ((hours / 10 == 0 ? ("0" + hours) : (hours)) + TIME_SEPERATOR + (minutes / 10 == 0 ? ("0" + minutes) : (minutes)) + TIME_SEPERATOR + (seconds / 10 == 0 ? ("0" + seconds) : (seconds)));
        } else {
            return ((minutes / 10 == 0 ? ("0" + minutes) : (minutes)) + TIME_SEPERATOR + (seconds / 10 == 0 ? ("0" + seconds) : (seconds)));
        }
    }

    @Override
    public void onDestroyView() {
        mIsCleanuprequired = true;
        cleanUp();
        if (null != mMediaPlayer) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnErrorListener(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mMediaPlayer.setOnInfoListener(null);
            }
            // A released player cannot be reset, so a recreated view builds a new one.
            mMediaPlayer = null;
        }
        if (null != mAudioPlayerController) {
            mAudioPlayerController.cleanUp();
            mAudioPlayerController = null;
        }
        // Removes the notification and gives up audio focus when the view goes away.
        mListener.removePlayerNotification(NOTIFICATION_ID);
        mAudioManager.abandonAudioFocus(this);

        super.onDestroyView();
    }

    /**
     * Resets PathTranslator's playing flag and state, calls FileUtils.deleteFile, hides the
     * spinner and cancels queued handler messages so no later update touches the old view.
     */
    private void cleanUp() {
        PathTranslator.setIsPlaying(false);
        PathTranslator.cleanUp();
        FileUtils.deleteFile();
        showProgressDialog(false);
        removeAllMessages();

    }

    /**
     * Uses getView(), so it is only valid from onViewCreated onward.
     */
    private void hidePlayerControl() {

        RelativeLayout playerControls = (RelativeLayout) getView().findViewById(R.id.audio_player_controls);
        playerControls.setVisibility(View.GONE);
    }

    private void showPlayerControl() {
        RelativeLayout playerControls = (RelativeLayout) getView().findViewById(R.id.audio_player_controls);
        playerControls.setVisibility(View.VISIBLE);
    }

    private void showProgressDialog(boolean showProgressbar) {
        if (showProgressbar)
            showSimpleProgressBar();
        else
            hideSimpleProgressBar();
    }

    private void showSimpleProgressBar() {
        mProgressbar.setVisibility(View.VISIBLE);
    }

    private void hideSimpleProgressBar() {
        mProgressbar.setVisibility(View.GONE);
    }

    /**
     * Called from onPrepared, so the controller exists and the total and elapsed times can be
     * read. The seek bar runs from 0 to 1000, in thousandths of the duration. One SHOW_PROGRESS
     * message starts the refresh loop.
     */
    private void initPlayerControls() {
        RelativeLayout relativeLayoutAudioPlayer = (RelativeLayout) getView().findViewById(R.id.rl_audio_player);
        relativeLayoutAudioPlayer.setOnClickListener(this);
        RobotoRegularTextView tv_totaltime = (RobotoRegularTextView) getView().findViewById(R.id.tv_total_time);
        tv_totaltime.setText(getTotalAudioTime());
        RobotoRegularTextView tv_elapsedtime = (RobotoRegularTextView) getView().findViewById(R.id.tv_elapsed_time);
        tv_elapsedtime.setText(getCurrentTime());
        ImageView ivPlayPause = (ImageView) getView().findViewById(R.id.iv_play_pause_toggle);
        ivPlayPause.setOnClickListener(this);
        ImageView ivRewindBy30Secs = (ImageView) getView().findViewById(R.id.iv_rewind_30_secs);
        ivRewindBy30Secs.setOnClickListener(this);
        ImageView ivFullscreen = (ImageView) getView().findViewById(R.id.iv_fullscreen);
        ivFullscreen.setVisibility(View.INVISIBLE);
        mProgress = (ProgressBar) getView().findViewById(R.id.sb_progress);

        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(this);
            }

            // With a 200,000 ms track, progress 250 stands for position 50,000 ms.
            mProgress.setMax(1000);
        }
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        // A new controller is created on every onPrepared call and wraps the fragment's current
        // player.
        mAudioPlayerController = new AudioPlayerController(mMediaPlayer, mContentId);
        PathTranslator.setIsPlaying(true);
        initPlayerControls();
        // Auto-plays only on the first preparation and only if the screen was not off at the last
        // pause; otherwise onResume starts playback through the mWasLockedWhileLoading path.
        if (!mIsPlayerPrepared && !mWasScreenLocked) {
            mAudioPlayerController.play();
        }
        mIsPlayerPrepared = true;
        if (mIsPausedBeforePrepared) {
            mListener.showPlayerNotification(PLAYING, mContentId);
        }
        showProgressDialog(false);

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Shows the error text and resets the player to idle; returning true marks the error as
        // handled, so MediaPlayer does not also call onCompletion.
        Log.log(3, TAG + "onError()" + "mSourcePath = " + mSourcePath + " mIsEncrypted: " + mIsEncrypted + " mContentId: " + mContentId + " what: " + what);
        {
            showDialog(mActivity.getResources().getString(R.string.msg_cant_play_audio));
            mp.reset();
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering start and end toggle the spinner; returning false leaves other info events
        // unhandled.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                showProgressDialog(true);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                showProgressDialog(false);
                break;
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // The icon change and notification removal are posted to the UI thread; queued refresh and
        // fade messages are dropped before the listener hears that the audio ended.
        PathTranslator.setIsPlaying(false);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePlayPauseToggle(R.drawable.ic_play);
                mListener.removePlayerNotification(NOTIFICATION_ID);
            }
        });
        removeAllMessages();
        if (mListener != null) {
            mListener.onCompletionOfAudio();
        }
    }

    /**
     * The app counts as in the background exactly when its own player notification (id "2") is
     * active. getActiveNotifications exists from API 23; below it the app never counts as in the
     * background.
     */
    private boolean isAppIsInBackGround() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        // Compares each active notification's id with NOTIFICATION_ID parsed as an int.
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] activeNotifications = mNotificationManager.getActiveNotifications();
        for (StatusBarNotification eachNotification : activeNotifications) {
            if (eachNotification.getId() == Integer.parseInt(NOTIFICATION_ID)) {
                return true;
            }
        }

        return false;
    }

    private final int ONE_SEC_IN_MS = 1000;
    private final int ONE_MIN_IN_SEC = 60;
    /**
     * Used as the fade-out delay while the seek bar is dragged, so the controls stay up during the
     * drag.
     */
    private final int ONE_HOUR_IN_MS = 3600000;
    private final long ONE_THOUSAND = 1000;
    private final String TIME_SEPERATOR = ":";
    /**
     * Titles passed to showPlayerNotification.
     */
    private final static String PLAYING = "Now Playing";
    private final static String PAUSED = "Paused";
    private final static String STOPPED = "Stopped";
    private final String TAG = this.getClass().getSimpleName() + ": ";
    private IPlayerListener mListener;
    /**
     * Kept as a string for the listener; isAppIsInBackGround parses it to the int id 2.
     */
    public static final String NOTIFICATION_ID = "2";
    private String titleForNotification;

    /**
     * On phones the action bar is hidden together with the controls; on tablets it is shown
     * instead. Either way the progress loop stops.
     */
    private void hide() {
        mShowing = false;
        hidePlayerControl();
        if (!isTablet()) {
            showTitleBar(mShowing);
        } else {
            showTitleBar(!mShowing);
        }
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    /**
     * Message codes handled by mHandler.
     */
    private final int FADE_OUT = 1;
    private final int SHOW_PROGRESS = 2;
    /**
     * 3000 ms, the default time the controls stay visible.
     */
    private final int THREE_MSEC = 3000;
    /**
     * 10,000 ms, passed to the controller's rewind by the rewind button.
     */
    private final int TEN_SEC_REWIND = (10 * ONE_SEC_IN_MS);


    private void show() {
        show(THREE_MSEC);
    }

    /**
     * Restarts the progress loop at once and replaces any pending FADE_OUT with one due after
     * timeout ms, so each call extends visibility from now.
     */
    private void show(int timeout) {
        mShowing = true;

        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        // The message is obtained before removeMessages, so only older queued FADE_OUT messages
        // are removed, not this unsent one.
        Message msg = mHandler.obtainMessage(FADE_OUT);
        mHandler.removeMessages(FADE_OUT);
        mHandler.sendMessageDelayed(msg, timeout);

        showPlayerControl();
        if (!isTablet()) {
            showTitleBar(mShowing);
        } else {
            showTitleBar(mShowing);
        }
    }

    /**
     * The icon shows the action a tap would perform: ic_pause while playing, ic_play while paused.
     */
    private void updatePlayPauseToggle(int id) {
        ImageView iv_play_pause_toggle = (ImageView) getView().findViewById(R.id.iv_play_pause_toggle);
        Drawable drawable = getResources().getDrawable(id);
        iv_play_pause_toggle.setImageDrawable(drawable);
    }

    /**
     * Chooses pause or play from the controller's isPlaying state.
     */
    private void processPlayPauseClick() {

        if (null != mMediaPlayer) {
            if (mAudioPlayerController.isPlaying()) {
                processPauseClick();
            } else {
                processPlayClick();
            }
        }
    }

    /**
     * Requests audio focus on each play, switches the icon, starts the controller only if it is
     * not already playing, and calls show(), which restarts the progress loop.
     */
    private void processPlayClick() {
        Log.log(4, TAG + "processPlayClick() setPlaying true");
        PathTranslator.setIsPlaying(true);
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        updatePlayPauseToggle(R.drawable.ic_pause);
        if (!mAudioPlayerController.isPlaying()) {
            mAudioPlayerController.play();

        }
        show();

    }

    /**
     * Both handler messages are cancelled, so the bar freezes and the controls stay as they are
     * until the next show or hide.
     */
    private void processPauseClick() {
        updatePlayPauseToggle(R.drawable.ic_play);
        mAudioPlayerController.pause();
        Log.log(4, TAG + "processPauseClick() setPlaying false");
        PathTranslator.setIsPlaying(false);
        removeAllMessages();

    }

    /**
     * Runs on the thread that constructs the fragment; FADE_OUT hides the controls, and
     * SHOW_PROGRESS updates the bar and may reschedule itself.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int pos;
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    pos = setProgress();
                    if (!mIsMediaplayerReleased && !mDragging && mShowing && mAudioPlayerController.isPlaying()) {
                        // For example, at position 12,340 ms the next update is due after 1000 −
                        // 340 = 660 ms.
                        msg = obtainMessage(SHOW_PROGRESS);
                        // next update at the start of the following second
                        sendMessageDelayed(msg, ONE_SEC_IN_MS - (pos % ONE_SEC_IN_MS));
                    }
                    break;
            }
        }
    };

    private void removeAllMessages() {
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.removeMessages(FADE_OUT);
    }

    /**
     * Read from a boolean resource, so the layout qualifiers decide phone or tablet.
     */
    private boolean isTablet() {
        return getActivity().getResources().getBoolean(R.bool.isTablet);
    }

    private boolean isFullScreen() {
        ImageView iv_fullscreen = (ImageView) (getView().findViewById(R.id.iv_fullscreen));
        if (iv_fullscreen.getTag().equals(getString(R.string.fullscreen_on)))
            return true;
        else
            return false;
    }

    /**
     * Assumes the host is an AppCompatActivity with a support action bar.
     */
    private void showTitleBar(boolean show) {

        if (!show) {
            ((AppCompatActivity) mActivity).getSupportActionBar().hide();
        } else {
            ((AppCompatActivity) mActivity).getSupportActionBar().show();
        }

    }

    /**
     * onPause compares this formatted string with getCurrentTime to decide whether the track has
     * reached its end.
     */
    public String getTotalAudioTime() {
        return (getstyledDurationString(mAudioPlayerController.getAudioDuration()));

    }


    public String getCurrentTime() {
        return (getstyledDurationString(mAudioPlayerController.getCurrentDuration()));
    }

    /**
     * If the screen was off during loading and the player is now prepared, playback starts here
     * because onPrepared skipped it. If the screen went off after preparation, only the spinner is
     * hidden. Focus is requested again and the notification removed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mWasScreenLocked) {

            if (mWasLockedWhileLoading) {
                if (mIsPlayerPrepared) {
                    mAudioPlayerController.play();
                    showProgressDialog(false);
                }
            } else {
                showProgressDialog(false);
            }
        }
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mListener.removePlayerNotification(NOTIFICATION_ID);
        mWasScreenLocked = false;

        if (null != mAudioPlayerController) {
            mAudioPlayerController.seek(mAudioPlayerController.getCurrentDuration());
        } else {
            updatePlayPauseToggle(R.drawable.ic_pause);
            showProgressDialog(true);
        }
        Log.log(4, TAG + "onResume() setPlaying true");
        PathTranslator.setIsPlaying(true);
    }

    /**
     * The screen counts as locked whenever it is off.
     */
    private boolean isScreenLocked() {
        PowerManager pm = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
        return !pm.isScreenOn();
    }

    /**
     * Records whether the screen went off and whether that happened before preparation. Once a
     * controller exists, it shows a notification titled by playback state.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.log(4, TAG + "onPause() setPlaying false");
        PathTranslator.setIsPlaying(false);
        if (isScreenLocked()) {
            mWasScreenLocked = true;
            mWasLockedWhileLoading = false;
            if (!mIsPlayerPrepared) {
                mWasLockedWhileLoading = true;
            }
        }
        mIsPausedBeforePrepared = true;
        showProgressDialog(false);
        if (null == mAudioPlayerController) {
            return;
        }

        if (null != mMediaPlayer) {


            if (mAudioPlayerController.isPlaying()) {
                mWasPlaying = true;
            } else {
                mWasPlaying = false;
            }
            if (mAudioPlayerController.isPlaying()) {
                titleForNotification = PLAYING;
            } else if (!mAudioPlayerController.isPlaying()) {
                // The check uses whole-second strings, so positions 205.4 s and 205.9 s of a 205.9
                // s track both read "03:25" and count as finished; no notification is shown then.
                if (!getCurrentTime().equalsIgnoreCase(getTotalAudioTime())) {
                    titleForNotification = PAUSED;
                } else {
                    return;
                }

            }

            mListener.showPlayerNotification(titleForNotification, mContentId);

            mLastPlayedDuration = mAudioPlayerController.getCurrentDuration();
        }
    }

    @Override
    public void onStop() {
        showProgressDialog(false);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // A tap on the player area toggles the controls.
            case R.id.rl_audio_player:
                if (mShowing) {
                    hide();
                } else {
                    show();
                }
                break;

            case R.id.iv_rewind_30_secs:
                // Moves back by TEN_SEC_REWIND, then resumes playback and shows the controls.
                mAudioPlayerController.rewind(TEN_SEC_REWIND);
                processPlayClick();
                break;
            case R.id.iv_play_pause_toggle:
                processPlayPauseClick();
                break;
        }

    }

    /**
     * Only user drags seek; programmatic updates from setProgress are ignored. It maps 0 to 1000
     * onto the duration: 200,000 ms at progress 250 gives 50,000 ms, shown as "00:50".
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (!fromUser) {
            return;
        }
        // The long cast keeps duration × progress from overflowing an int once the duration
        // exceeds 2,147,483 ms.
        long newposition = (long) mAudioPlayerController.getAudioDuration() * progress / 1000;
        mAudioPlayerController.seek((int) newposition);
        RobotoRegularTextView elapsedTimeTextView = (RobotoRegularTextView) getView().findViewById(R.id.tv_elapsed_time);
        elapsedTimeTextView.setText(getstyledDurationString((int) newposition));

    }

    /**
     * Returns 0 without updating while no player exists or during a drag. A non-positive duration
     * skips the bar but still updates the elapsed text. The return value is the position that
     * mHandler uses to align the next update.
     */
    private int setProgress() {

        if (mMediaPlayer == null || mDragging) {
            return 0;
        }

        int position = mAudioPlayerController.getCurrentDuration();
        int duration = mAudioPlayerController.getAudioDuration();

        if (mProgress != null) {
            if (duration > 0) {

                // Long arithmetic again avoids overflow: 50,000 ms of 200,000 ms gives 250.
                long val = (position * (long) 1000) / duration;

                mProgress.setProgress((int) val);

            }

        }

        RobotoRegularTextView elapsedTimeTextView = (RobotoRegularTextView) getView().findViewById(R.id.tv_elapsed_time);
        elapsedTimeTextView.setText(getstyledDurationString(position));
        return position;

    }


    /**
     * Keeps the controls up for an hour and stops the refresh loop, so the bar does not jump back
     * under the user's finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar bar) {

        mDragging = true;
        show(ONE_HOUR_IN_MS);
        mHandler.removeMessages(SHOW_PROGRESS);

    }

    /**
     * After release, refreshes the bar at once, restarts the three-second fade and restarts the
     * refresh loop.
     */
    @Override
    public void onStopTrackingTouch(SeekBar bar) {

        mDragging = false;
        setProgress();
        show();
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    /**
     * The notification is only updated when the app's own notification is already active, which is
     * what isAppIsInBackGround checks.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // While the track is still preparing there is no controller and nothing plays yet.
        if (null == mAudioPlayerController) {
            return;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                processPlayClick();
                if (isAppIsInBackGround()) {
                    mListener.showPlayerNotification(PLAYING, mContentId);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                processPauseClick();
                if (isAppIsInBackGround()) {
                    mListener.showPlayerNotification(PAUSED, mContentId);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, pause without updating the notification
                processPauseClick();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but pause playback
                processPauseClick();
                if (isAppIsInBackGround()) {
                    mListener.showPlayerNotification(PAUSED, mContentId);
                }
                break;
        }
    }

    /**
     * On release of the back key, marks the player as released so the refresh loop stops, then
     * releases and clears the player before passing the back press on. onDestroyView then finds no
     * player to stop. Returning true consumes the event.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            mIsMediaplayerReleased = true;
            hide();
            if (null != mMediaPlayer) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mActivity.onBackPressed();
            return true;
        }
        return false;
    }
}
