/*
 * Plays a single video in a VideoView inside a fragment and draws its own overlay controls:
 * play/pause, replay, rewind, full-screen toggle and a seek bar with elapsed and total time.
 * onViewCreated reads the path from the arguments on a background thread, where encrypted local
 * files are turned into a PathTranslator URL, and then hands the URI to the VideoView on the UI
 * thread. onPrepared builds a VideoPlayerController, which every later playback call goes through.
 * A Handler drives the once-per-second progress refresh and the auto-hide of the controls.
 * PathTranslator's playing flag and cleanup are kept in step with the fragment lifecycle.
 */
package com.evmevia.contentviewer.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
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
import android.widget.VideoView;

import com.evmevia.contentviewer.R;
import com.evmevia.contentviewer.utils.ContentUtils;
import com.evmevia.contentviewer.utils.FileUtils;
import com.evmevia.contentviewer.utils.PathTranslator;
import com.evmevia.contentviewer.utils.SimpleOrientationListener;
import com.evmevia.contentviewer.views.controllers.IVideoPlayerListeners;
import com.evmevia.contentviewer.views.controllers.VideoPlayerController;
import com.evmevia.customfontviews.RobotoRegularTextView;
import com.evmevia.logger.Log;

public class FrmVideoPlayer extends Fragment implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnInfoListener, View.OnKeyListener ,
        DialogInterface.OnCancelListener, MediaPlayer.OnErrorListener{

    private final int ONE_SEC_IN_MS = 1000;
    private final int ONE_MIN_IN_SEC = 60;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms; used as the control timeout while the seek bar is dragged, so
     * the controls stay up for the whole drag.
     */
    private final int ONE_HOUR_IN_MS = ONE_MIN_IN_SEC * ONE_MIN_IN_SEC * ONE_SEC_IN_MS;
    /**
     * Used both as the default auto-hide delay for the controls and as the amount the rewind
     * button steps back (10000 ms).
     */
    private final int TEN_MSEC = 10000;
    private final int TEN_SEC_REWIND =  TEN_MSEC;
    private final String TIME_SEPERATOR = ":";
    /**
     * FADE_OUT and SHOW_PROGRESS are the two message codes mHandler understands; removeAllMessages
     * clears both.
     */
    private final int FADE_OUT = 1;
    private final int SHOW_PROGRESS = 2;
    private final long ONE_THOUSAND = 1000;
    private final int TEN = 10;

    private String mSourcePath;
    private VideoView mPlayerView;
    private Activity mActivity;
    /**
     * Playback position in ms, taken in onPause and sought back to in onResume.
     */
    private int mLastPlayedDuration;
    private final String TAG = this.getClass().getSimpleName() +":";
    /**
     * Static so that it outlives this instance: onDestroyView sets it, and the next instance's
     * onCreateView runs cleanUp once more and clears it.
     */
    private static boolean sIsCleanUpRequired;
    private VideoPlayerController mMediaPlayerController = null;
    private RelativeLayout mFullViewPlayerControl;
    private ProgressBar mProgressBar;
    /**
     * True while the overlay controls are shown; hide() and show() keep it in step, and the
     * progress loop only reschedules while it is true.
     */
    private boolean mShowing = false;
    private boolean mWasPlaying = false;
    /**
     * Set in onPause when the screen is off; it stops onPrepared from auto-playing and is cleared
     * at the end of onResume.
     */
    private boolean mWasScreenLocked = false;
    /**
     * Records whether the screen went off before onPrepared had run, so onResume knows whether it
     * must start playback itself.
     */
    private boolean mWasLockedWhileLoading = false;
    /**
     * True while the user drags the seek bar; setProgress then does nothing and the progress loop
     * stops rescheduling itself.
     */
    private boolean mDragging = false;
    /**
     * Becomes true after the first onPrepared; later prepares therefore never auto-play.
     */
    private boolean mIsPlayerPrepared;
    private ImageView mPlayPauseToggle;
    private ProgressBar mProgress;
    private IVideoPlayerListeners mListener;
    private SimpleOrientationListener mOrientationListener;

    /*For Enc/Dec*/
    private boolean mIsEncrypted;
    /**
     * Passed to VideoPlayerController when it is created in onPrepared.
     */
    private String mContentId;

    /**
     * Runs on the thread that created the fragment, so the hide and progress updates touch views
     * safely.
     */
    private Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                int pos;
                switch (msg.what) {
                    case FADE_OUT:
                        hide();
                        break;
                    case SHOW_PROGRESS:
                        pos = setProgress();
                        // The loop keeps itself going only while controls are visible, the user is
                        // not dragging and the video is playing; otherwise it stops until show()
                        // or a seek restarts it.
                        if (!mDragging && mShowing && mMediaPlayerController.isPlaying()) {
                            msg = obtainMessage(SHOW_PROGRESS);
                            // Aligns the next tick to the next whole second of playback: at pos
                            // 12345 the delay is 1000 - 345 = 655 ms.
                            sendMessageDelayed(msg, ONE_SEC_IN_MS - (pos % ONE_SEC_IN_MS));
                        }
                        break;
                }
            }
    };

    /**
     * Checked against the source path; a path containing it is copied to a space-free file before
     * being turned into a URL.
     */
    private CharSequence SPACE = " ";
    
    /**
     * API level 22; at or above it the path goes through pathToUrlWithoutEncoding, below it
     * through pathToUrl.
     */
    private int LOLLIPOP_MR1 = 22;

    /**
     * The platform needs a public no-argument constructor to re-create fragments; an instance made
     * this way has no listener, so key handling, the orientation listener and the parent callbacks
     * stay off.
     */
    public FrmVideoPlayer() {

    }

    /**
     * Supplying a listener turns on back-key handling, orientation tracking and the completion and
     * full-screen callbacks.
     */
    public FrmVideoPlayer(final IVideoPlayerListeners listener)
    {
        mListener  = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent.
        View rootView = inflater.inflate(R.layout.content_player, null);

        mPlayerView = (VideoView)rootView.findViewById(R.id.vv_player);
        mFullViewPlayerControl = (RelativeLayout)rootView.findViewById(R.id.rl_fullview_player_control);
        mProgressBar = (ProgressBar)rootView.findViewById(R.id.pb_simple_progress);

        Log.log(3, TAG + "onCreateView()" +"source path = "+mSourcePath);

        //Support for orientation control from parent
        if ( null != mListener ){
            // The root must be focusable and focused to receive key events, which onKey needs in
            // order to catch the back key.
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.setOnKeyListener( this );
        }

        // Runs the cleanup left by a previously destroyed player view; mProgressBar is already
        // bound above, so cleanUp can hide it.
        if(sIsCleanUpRequired)
        {
            cleanUp();
            sIsCleanUpRequired = false;
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Cached because the background thread and the listeners use the activity long after this
        // call.
        mActivity = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts with controls hidden; hide() copes with mPlayPauseToggle still being null here.
        hide();

        hidePlayerControl();

        showProgressDialog(true);
        // Argument reading and path translation, which may copy a file, run off the UI thread;
        // only the VideoView setup is posted back.
        new Thread(){

            public void run() {
                super.run();

                Bundle arguments = getArguments();
                mSourcePath = arguments.getString("path");
                mIsEncrypted = arguments.getBoolean("isencrypted");
                mContentId = arguments.getString("contentId");

                Log.log(3, TAG + "onViewCreated()"+"mSourcePath = " + mSourcePath + " mIsEncrypted: " + mIsEncrypted + " mContentId: " + mContentId);

                // Only local encrypted content is rewritten into a PathTranslator URL; online or
                // unencrypted paths reach Uri.parse unchanged.
                if ( !ContentUtils.isContentOnline(mSourcePath) && mIsEncrypted){

                    PathTranslator.init();

                    if(mSourcePath.contains(SPACE))
                    {
                        //copy this file based on filename with all spaces removed
                        mSourcePath = FileUtils.createNonSpaceFileCopy(mSourcePath, mSourcePath);
                    }
                    String url = "";
                    if(Build.VERSION.SDK_INT >= LOLLIPOP_MR1)
                        url =  PathTranslator.pathToUrlWithoutEncoding(mSourcePath);
                    else
                        url = PathTranslator.pathToUrl(mSourcePath);

                    mSourcePath = url;
                }

                // VideoView methods must be called on the main thread, so the prepared path is
                // applied here.
                mActivity.runOnUiThread(new Runnable(){
                    public void run(){
                        mPlayerView.setOnPreparedListener(FrmVideoPlayer.this);
                        mPlayerView.setOnCompletionListener(FrmVideoPlayer.this);
                        // VideoView.setOnInfoListener exists only from API 17 (JELLY_BEAN_MR1),
                        // hence the guard, which is repeated in onDestroyView.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            mPlayerView.setOnInfoListener(FrmVideoPlayer.this);
                        }
                        mPlayerView.setKeepScreenOn(true);
                        Log.log(4, TAG + "onViewCreated():" + "onViewCreated setPlaying true");
                        PathTranslator.setIsPlaying(true);
                        Uri uri = Uri.parse(mSourcePath);
                        // Starts asynchronous preparation; onPrepared, onInfo or onError follow.
                        mPlayerView.setVideoURI(uri);
                        mPlayerView.setVisibility(View.VISIBLE);
                        mPlayerView.setOnErrorListener(FrmVideoPlayer.this);
                    }
                });
            }
        }.start();

        if ( null != mListener ){
            // Enabled in onResume and disabled in onPause, so orientation changes only update the
            // icon while the fragment is in the foreground.
            mOrientationListener = new SimpleOrientationListener(mActivity) {

                @Override
                public void onSimpleOrientationChanged(int orientation, int previous) {
                    // Applies only to phones and only when system auto-rotate is on (the setting
                    // reads 1); otherwise the full-screen icon is left as is.
                    if (getResources().getBoolean(R.bool.is_phone)){
                        int isRotationEnabled = Settings.System.getInt(mActivity.getContentResolver(),
                                Settings.System.ACCELEROMETER_ROTATION, 0);
                        if (isRotationEnabled == 1) {
                            // 1 is portrait
                            if (orientation == 1) {
                                updateFullScreenIcon(false);
                            } else {
                                updateFullScreenIcon(true);
                            }
                        }
                    }
                }
            };
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so the MediaPlayer does not go on to call
        // onCompletion; the message is shown in the overlay text instead.
        Log.log(3, TAG + "onError()"+"mSourcePath = " + mSourcePath + " mIsEncrypted: " + mIsEncrypted + " mContentId: " + mContentId + " what: " + what);
        String msg = mActivity.getResources().getString(R.string.msg_cant_play_video);
        showDialog(msg);
        return true;
    }

    /**
     * Reuses the full-view overlay and its text view to show the message, and hides the loading
     * spinner first.
     */
    private void showDialog(String errorMsg){
        hideSimpleProgressBar();
        mFullViewPlayerControl.setVisibility(View.VISIBLE);
        TextView tv = (TextView)getView().findViewById(R.id.tv_fullview_text);
        tv.setVisibility(View.VISIBLE);
        tv.setText(errorMsg);
    }

    @Override
    public void onDestroyView()
    {
        Log.log(4, TAG+"onDestroyView():"+"onDestroyView setPlaying false");

        // Flags the next instance's onCreateView to clean up again.
        sIsCleanUpRequired = true;

        cleanUp();

        // Listeners are detached before stopPlayback so that no callback reaches this fragment
        // once its view is gone.
        mPlayerView.setVisibility(View.GONE);
        mPlayerView.setOnPreparedListener(null);
        mPlayerView.setOnCompletionListener(null);
        mPlayerView.setOnErrorListener(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mPlayerView.setOnInfoListener(null);
        }
        mPlayerView.stopPlayback();

        // Null if the video never reached onPrepared.
        if(null != mMediaPlayerController) {
            mMediaPlayerController.cleanUp();
            mMediaPlayerController = null;
        }
        super.onDestroyView();
    }

    /**
     * Resets the shared PathTranslator state and deletes the file through FileUtils; removing
     * queued messages stops the handler from touching views after teardown.
     */
    private void cleanUp(){
        PathTranslator.setIsPlaying(false);
        PathTranslator.cleanUp();
        FileUtils.deleteFile();
        showProgressDialog(false);
        removeAllMessages();
    }

    private void showProgressDialog(boolean bToShow)
    {
        if(bToShow)
        {
            showSimpleProgressBar();
        }
        else
        {
            hideSimpleProgressBar();
        }
    }

    public void showSimpleProgressBar ( ) {

        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideSimpleProgressBar ( ) {

        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        // Makes sure the spinner is not left on screen when the fragment stops.
        showProgressDialog(false);
        super.onStop();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.log(4, TAG+"onPrepared():"+"onPrepared setPlaying true");
        // A fresh controller is made on every prepare; all later play, pause, seek and duration
        // calls go through it.
        mMediaPlayerController = new VideoPlayerController(mPlayerView, mContentId);

        PathTranslator.setIsPlaying(true);

        initPlayerControls();

        // Auto-plays only on the first prepare, and not if the screen went off while loading;
        // onResume handles that case.
        if(!mIsPlayerPrepared && !mWasScreenLocked)
        {
            mMediaPlayerController.play();
        }

        mIsPlayerPrepared = true;

        showProgressDialog(false);
    }

    private void initPlayerControls()
    {
        ((RelativeLayout)getView().findViewById(R.id.rl_content_player)).setOnClickListener(this);

        ((RobotoRegularTextView) getView().findViewById(R.id.tv_total_time)).setText(getTotalVideoDuration());
        ((RobotoRegularTextView) getView().findViewById(R.id.tv_elapsed_time)).setText(getCurrentVideoDuration());

        //init play/pause
        ((ImageView) getView().findViewById(R.id.iv_play_pause_toggle)).setOnClickListener(this);
        ((ImageView)getView().findViewById(R.id.iv_rewind_30_secs)).setOnClickListener(this);
        ((ImageView)getView().findViewById(R.id.iv_fullscreen)).setOnClickListener(this);

        //Progress bar setup
        mProgress = (ProgressBar) getView().findViewById(R.id.sb_progress);
        // The view may be a plain ProgressBar; only a SeekBar gets the drag listener. A max of
        // 1000 makes progress a per-mille of the duration.
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(this);
            }
            mProgress.setMax(ONE_SEC_IN_MS);
        }

        // Starts the once-per-second progress loop.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        //for replay button
        ((ImageView) getView().findViewById(R.id.iv_replay)).setOnClickListener(this);

        // This on-screen toggle is distinct from iv_play_pause_toggle; show() and showReplayButton
        // change its visibility.
        mPlayPauseToggle = ((ImageView) getView().findViewById(R.id.iv_play_pause));
        mPlayPauseToggle.setOnClickListener(this);
    }

    private String getCurrentVideoDuration() {
        int currentDuration = mMediaPlayerController.getCurrentDuration();
        String videoDuration = null;
        videoDuration = getstyledDurationString(currentDuration);

        return videoDuration;
    }

    private String getTotalVideoDuration(){
        int totalDuration = mMediaPlayerController.getVideoDuration();
        String videoDuration = null;
        videoDuration = getstyledDurationString(totalDuration);
        return videoDuration;
    }

    /**
     * Splits ms into hh, mm and ss and zero-pads each to two digits, leaving hours out when they
     * are zero: 3,725,000 ms gives 3725 s and "01:02:05", while 65,000 ms gives "01:05".
     */
    private String getstyledDurationString(int duration){
        duration = duration/ONE_SEC_IN_MS;
        int hh = duration/(ONE_MIN_IN_SEC * ONE_MIN_IN_SEC);
        int mm = (duration%(ONE_MIN_IN_SEC * ONE_MIN_IN_SEC))/ONE_MIN_IN_SEC;
        int ss = ((duration%(ONE_MIN_IN_SEC * ONE_MIN_IN_SEC))%ONE_MIN_IN_SEC);
        String durationValue ="";
        if(hh != 0){
            durationValue = ((hh/TEN == 0)?(0+""+hh):hh) + TIME_SEPERATOR + ((mm/TEN ==0)?(0+""+mm):mm) + TIME_SEPERATOR + ((ss/TEN ==0)?(0+""+ss):ss);
        }
        else{
            durationValue =   ((mm/TEN ==0)?(0+""+mm):mm) + TIME_SEPERATOR + ((ss/TEN ==0)?(0+""+ss):ss);
        }
        return durationValue;
    }

    private void hidePlayerControl(){
        ((RelativeLayout)getView().findViewById(R.id.rl_playerControl)).setVisibility(View.GONE);
    }
    private void showPlayerControl(){
        ((RelativeLayout)getView().findViewById(R.id.rl_playerControl)).setVisibility(View.VISIBLE);
    }

    /**
     * Hiding restores the system bars in the opposite way to show(): outside full screen the
     * status bar returns; the action bar is hidden on phones and shown on tablets.
     */
    private void hide(){
        mShowing = false;
        hidePlayerControl();
        if (isFullScreen()){
            showNotificationBar(mShowing);
        }else{
            showNotificationBar(!mShowing);
        }
        if(!isTablet()){
            showTitleBar(mShowing);

        }
        else{
            showTitleBar(!mShowing);
        }

        // Stops the progress loop while the controls are hidden.
        mHandler.removeMessages(SHOW_PROGRESS);
        if(null != mPlayPauseToggle){
            mPlayPauseToggle.setVisibility(View.GONE);
        }
    }

    private void removeAllMessages(){
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.removeMessages(FADE_OUT);

    }


    /**
     * Default show with the TEN_MSEC auto-hide timeout.
     */
    private void show(){
        show(TEN_MSEC);
    }

    private void show(int timeoutMS){
        mShowing = true;

        // Removing before sending keeps exactly one progress message queued.
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        // Replacing any pending FADE_OUT restarts the auto-hide countdown on each show.
        Message msg = mHandler.obtainMessage(FADE_OUT);
        mHandler.removeMessages(FADE_OUT);
        mHandler.sendMessageDelayed(msg, timeoutMS);

        showPlayerControl();

        if (isFullScreen()){
            showNotificationBar(!mShowing);
        }else{
            showNotificationBar(mShowing);
        }
        if(!isTablet()){
            showTitleBar(mShowing);
        }
        else{
            showTitleBar(mShowing);
        }
        // The overlay icon shows the action a tap would take: pause while playing, play otherwise.
        if(mMediaPlayerController.isPlaying()){
            mPlayPauseToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
        }
        else{
            mPlayPauseToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
        }
        mPlayPauseToggle.setVisibility(View.VISIBLE);

    }
    @Override
    public void onPause() {
        super.onPause();
        Log.log(4, TAG+"onPause() setPlaying false");

        // Playback stops being reported to PathTranslator while paused; onResume sets it again.
        PathTranslator.setIsPlaying(false);

        if ( null != mOrientationListener ){
            mOrientationListener.disable();
        }
        updatePlayPauseToggle(R.drawable.ic_play);
        // A screen that is off at pause time is treated as locked; whether the player was still
        // loading decides what onResume does.
        if(isScreenLocked())
        {
            mWasScreenLocked = true;
            mWasLockedWhileLoading = false;
            if(!mIsPlayerPrepared)
            {
                mWasLockedWhileLoading = true;
            }
        }

        showProgressDialog(false);

        // Before onPrepared there is no controller, so there is no state to save.
        if(null == mMediaPlayerController)
        {
            return;
        }

        if(mMediaPlayerController.isPlaying())
        {
            mWasPlaying = true;
            mMediaPlayerController.pause();
        } else {
            mWasPlaying = false;
        }
        // Saved so onResume can seek back to the same spot.
        mLastPlayedDuration = mMediaPlayerController.getCurrentDuration();
    }

    private boolean isScreenLocked() {
        PowerManager powerManager = (PowerManager)mActivity.getSystemService(Context.POWER_SERVICE);
        // A screen that is not on counts as locked.
        if(!powerManager.isScreenOn())
            return true;
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if ( null != mOrientationListener ){
            mOrientationListener.enable();
        }
        
        // After a lock during loading, playback starts here only if preparation has finished by
        // now; after a lock during playback the video stays paused.
        if(mWasScreenLocked)
        {
            if(!mWasLockedWhileLoading)
            {
                showProgressDialog(false);
            } else if(mIsPlayerPrepared) {
                mMediaPlayerController.play();
                showProgressDialog(false);
            }
        }
        mWasScreenLocked = false;
        // With no controller yet, the video is still loading, so the spinner and the pause icon
        // are shown until onPrepared.
        if(null != mMediaPlayerController)
        {
            mMediaPlayerController.seek(mLastPlayedDuration);
        }
        else
        {
            updatePlayPauseToggle(R.drawable.ic_pause);
            showProgressDialog(true);
        }
        Log.log(4, TAG+"onResume() setPlaying true");
        PathTranslator.setIsPlaying(true);
    }

    private int setProgress() {
        // Returns 0 and leaves the bar alone while the user drags, so the handler does not fight
        // the thumb.
        if (mPlayerView == null || mDragging) {
            return 0;
        }
        int curDuration = 0;
        int totalDuration = 0;

        curDuration = mMediaPlayerController.getCurrentDuration();

        int position = curDuration;
        totalDuration = mMediaPlayerController.getVideoDuration();

        if (mProgress != null) {
            if (totalDuration > 0) {
                // Computed in long: 1000 * position in int would overflow past about 2,147,483 ms.
                // Example: position 30,000 of 120,000 gives 250 of 1000.
                long pos = ((long)ONE_THOUSAND * position) / totalDuration;
                int finalPos = (int)pos;
                mProgress.setProgress(finalPos);
            }
            int percent = mPlayerView.getBufferPercentage();
            // Buffer percentage 0 to 100 is scaled to the 0 to 1000 range: 40% gives 400.
            mProgress.setSecondaryProgress(percent * TEN);
        }

        String elapsedTime = getstyledDurationString(position);
        ((RobotoRegularTextView) getView().findViewById(R.id.tv_elapsed_time)).setText(elapsedTime);

        // The returned position lets the handler align its next tick to a second boundary.
        return position;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.log(4, TAG+"onCompletion() setPlaying false");
        PathTranslator.setIsPlaying(false);
        // The icon and replay changes are posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePlayPauseToggle(R.drawable.ic_play);
                showReplayButton(true);
            }
        });

        // Stops the progress loop and any pending auto-hide once playback ends.
        removeAllMessages();
        if(null != mListener){
            mListener.onCompletionOfVideo();
        }
    }

    /**
     * Chooses from the controller's current state and sets the overlay icon to the opposite
     * action.
     */
    private void processPlayPauseClick(){
        if(mMediaPlayerController.isPlaying()){
            processPauseClick();
            mPlayPauseToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
        }
        else{
            processPlayClick();
            mPlayPauseToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
        }
    }
    private void processPauseClick(){
        updatePlayPauseToggle(R.drawable.ic_play);
        mMediaPlayerController.pause();
        Log.log(4, TAG+"processPauseClick() setPlaying false");
        PathTranslator.setIsPlaying(false);
        // Clears both messages so the controls neither auto-hide nor keep refreshing while paused.
        removeAllMessages();
    }
    /**
     * Shared by the replay, play and rewind paths; show() restarts the progress loop and the
     * auto-hide timer.
     */
    private void processPlayClick(){
        Log.log(4, TAG+"processPlayClick() setPlaying true");
        PathTranslator.setIsPlaying(true);
        showReplayButton(false);
        updatePlayPauseToggle(R.drawable.ic_pause);
        if(!mMediaPlayerController.isPlaying()){
            mMediaPlayerController.play();
        }
        show();

    }

    /**
     * On click event for different events
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_content_player) {
            // Tapping the video surface toggles the overlay controls.
            if (mShowing) {
                hide();
            } else {
                show();
            }
        } else if (id == R.id.iv_replay) {
            processPlayClick();
        } else if (id == R.id.iv_play_pause_toggle || id == R.id.iv_play_pause) {
            processPlayPauseClick();
        } else if (id == R.id.iv_rewind_30_secs) {
            // Steps back by TEN_MSEC (10000 ms) and then makes sure playback runs, which also
            // brings the controls up.
            mMediaPlayerController.rewind(TEN_MSEC);
            processPlayClick();
        } else if (id == R.id.iv_fullscreen) {
            // Full-screen state flips: leaving it also hides the controls, and the new state is
            // passed on to the parent listener.
            boolean fullscreen = false;
            if(isFullScreen()){
                hidePlayerControl();
            }
            else{
                fullscreen = true;
            }
            showFullScreen(fullscreen);
            if ( null != mListener ){
                mListener.onFullScreenPressed(fullscreen);
            }
        }
    }

    /**
     * Read from a resource boolean, so it varies by device configuration.
     */
    private boolean isTablet()
    {
        boolean result = getActivity().getResources().getBoolean(R.bool.isTablet);
        return result;
    }

    /**
     * Handle Status Bar visibility
     *
     * @param visible
     */
    private void showNotificationBar(boolean visible) {
        if (visible) {
            mPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        } else {
            // LOW_PROFILE dims the system bars; SYSTEM_UI_FLAG_FULLSCREEN needs API 16
            // (JELLY_BEAN).
            int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                uiOptions = uiOptions | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            mPlayerView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Called from the full-screen button and the back key; it updates the icon tag that
     * isFullScreen reads, hides the controls and sets both system bars.
     */
    public void showFullScreen(boolean fullscreen){

        updateFullScreenIcon(fullscreen);

        hidePlayerControl();

        showTitleBar(fullscreen);

        showNotificationBar(!fullscreen);
    }

    private void updateFullScreenIcon(boolean fullscreen) {
        ImageView v = (ImageView)getView().findViewById(R.id.iv_fullscreen);
        String description;
        if(fullscreen){
            v.setImageResource(R.drawable.ic_collapse);
            description = getString(R.string.fullscreen_on);
            getView().findViewById(R.id.tv_fullview_text).setVisibility(View.INVISIBLE);
        }else{
            getView().findViewById(R.id.tv_fullview_text).setVisibility(View.VISIBLE);
            v.setImageResource(R.drawable.ic_fullscreen);
            description = getString(R.string.fullscreen_off);
        }
        // The tag keeps the full-screen state as a string; isFullScreen compares it against
        // fullscreen_on.
        v.setTag(description);
    }

    /**
     * Despite the parameter name, true shows the action bar and false hides it.
     */
    private void showTitleBar(boolean fullscreen){
        if(!fullscreen){
            ((AppCompatActivity)mActivity).getSupportActionBar().hide();
        }
        else{
            ((AppCompatActivity)mActivity).getSupportActionBar().show();
        }

    }

    /**
     * Full-screen state lives in the button's tag, not in a field.
     */
    private boolean isFullScreen(){
        ImageView v = (ImageView)getView().findViewById(R.id.iv_fullscreen);
        Object description = v.getTag();
        if(description.equals(getString(R.string.fullscreen_on))){
            return true;
        }
        return false;
    }

    /**
     * Works as a toggle: the replay button is shown only when asked to and not already visible;
     * every other case hides it. The overlay play/pause icon is hidden either way.
     */
    private void showReplayButton(boolean bToshow){
        ImageView mReplay = (ImageView)getView().findViewById(R.id.iv_replay);
        mReplay.setOnClickListener(this);
        if(View.VISIBLE != mReplay.getVisibility() && bToshow){
            mReplay.setVisibility(View.VISIBLE);
        }
        else{
            mReplay.setVisibility(View.GONE);
        }
        mPlayPauseToggle.setVisibility(View.GONE);
    }

    /**
     * Changes the icon of iv_play_pause_toggle only, not mPlayPauseToggle.
     */
    private void updatePlayPauseToggle(int id)
    {
        ImageView pausePlay = (ImageView) getView().findViewById(R.id.iv_play_pause_toggle);
        pausePlay.setImageDrawable(getResources().getDrawable(id));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores changes made through setProgress so that only user drags seek.
        if (!fromUser) {
            return;
        }

        // Maps the per-mille bar back to ms: progress 250 of a 120,000 ms video seeks to 30,000
        // ms.
        long newposition = ((long) mMediaPlayerController.getVideoDuration() * progress) / ONE_SEC_IN_MS;
        mMediaPlayerController.seek( (int)newposition);
         String timeElapsed = getstyledDurationString((int)newposition);
         ((RobotoRegularTextView) getView().findViewById(R.id.tv_elapsed_time)).setText(timeElapsed);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Also stops setProgress and the handler loop from overwriting the thumb during the drag.
        mDragging = true;
         // by removing these pending progress messages we make sure
        // that a) we won't update the progress while the user adjusts
        // the seekbar and b) once the user is done dragging the thumb
        // we will post one of these messages to the queue again and
        // this ensures that there will be exactly one message queued up.
        show(ONE_HOUR_IN_MS);
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mDragging = false;
        // Refreshes the bar and time right away now that mDragging is false, then restarts the
        // normal auto-hide.
        setProgress();
        show();

         mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Shows the spinner while buffering. Returning false in all cases leaves the info
        // unhandled for other listeners.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                showProgressDialog(true);
                return false;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                showProgressDialog(false);
                return false;
            default:
                return false;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling a dialog closes the whole activity.
        mActivity.finish();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        //Back key press handling
        if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // Full screen is left before the activity handles back, so the bars and icon are
            // restored; returning true stops further handling of the key.
            showFullScreen(false);
            mActivity.onBackPressed();
            return true ;
        }
        return false;
    }
}
