/*
 * Plays one video inside a fragment and drives its on-screen controls. onViewCreated reads the
 * path, encryption flag, name and id from the arguments on a worker thread, rewrites local
 * encrypted paths through PathTranslator, and then, on the UI thread, registers this class as the
 * view's listener and sets the URI. onPrepared builds a VideoPlayerController; every later play,
 * pause, seek and time query goes through it. mHandler runs two timed messages: SHOW_PROGRESS
 * refreshes the seek bar and FADE_OUT hides the controls. Full-screen state is kept only in the
 * tag of the full-screen icon, and PathTranslator's playing flag is updated on each play, pause,
 * completion and lifecycle change.
 */
package com.evmevia.contentviewer.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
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

import com.evmevia.contentviewer.R;
import com.evmevia.contentviewer.notification.ROContentViewerNotifierFactory;
import com.evmevia.contentviewer.utils.ContentUtils;
import com.evmevia.contentviewer.utils.FileUtils;
import com.evmevia.contentviewer.utils.PathTranslator;
import com.evmevia.contentviewer.utils.SimpleOrientationListener;
import com.evmevia.contentviewer.views.controllers.IVideoPlayerListeners;
import com.evmevia.contentviewer.views.controllers.VideoPlayerController;
import com.evmevia.customfontviews.RobotoRegularTextView;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.logger.Log;

public class FrmTSVideoPlayer extends Fragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnInfoListener,
		View.OnKeyListener, DialogInterface.OnCancelListener, MediaPlayer.OnErrorListener {

	private Activity activity;
	private SimpleOrientationListener mOrientationListener;
	private IVideoPlayerListeners mListener;
	/**
	 * Static, so it outlives instances: onDestroyView sets it, and the next onCreateView of any
	 * instance runs cleanUp once more before clearing it.
	 */
	private static boolean sIsCleanUpRequired;

	/**
	 * Used when the framework recreates the fragment; mListener then stays null, which onClick
	 * checks for.
	 */
	public FrmTSVideoPlayer() {
	}

	public FrmTSVideoPlayer(IVideoPlayerListeners listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View aView = inflater.inflate(R.layout.ts_content_player, null);
		mPlayerView = (ROVideoView) aView.findViewById(R.id.vv_player);
		mFullViewPlayerControl = (RelativeLayout) aView.findViewById(R.id.rl_fullview_player_control);
		mProgressBar = (ProgressBar) aView.findViewById(R.id.pb_simple_progress);

		// mSourcePath is only set here if this instance already ran onViewCreated, because the
		// path is read there.
		Log.log(3, TAG + "onCreateView()source path = " + mSourcePath);
		// Taking focus lets onKey receive the back key on this view.
		aView.setFocusableInTouchMode(true);
		aView.requestFocus();
		aView.setOnKeyListener(this);
		if (sIsCleanUpRequired) {
			cleanUp();
			sIsCleanUpRequired = false;
		}
		return aView;
	}

	public static boolean isImmersiveAvailable() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public void showSimpleProgressBar() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	public void hideSimpleProgressBar() {
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The spinner stays on until onPrepared, a buffering-end event or a lifecycle callback
		// turns it off.
		showProgressDialog(true);
		// Argument reading and path translation run off the UI thread. Only the view wiring is
		// posted back, and it is skipped when the activity is null or finishing.
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				Bundle bundle = getArguments();
				mSourcePath = bundle.getString("path");
				mIsEncrypted = bundle.getBoolean("isencrypted");
				mContentName = bundle.getString("contentname");
				mContentId = bundle.getString("contentId");
				// Online content and unencrypted files are played from the given path; only local
				// encrypted files go through PathTranslator.
				if (!ContentUtils.isContentOnline(mSourcePath) && mIsEncrypted) {
					PathTranslator.init();
					// A path containing a space is first replaced by the path FileUtils returns,
					// and that path is the one translated.
					if (mSourcePath.contains(SPACE)) {
						mSourcePath = FileUtils.createNonSpaceFileCopy(mSourcePath, mSourcePath);
					}
					// API level 22 and above get the URL form without encoding.
					mSourcePath = Build.VERSION.SDK_INT >= LOLLIPOP_MR1 ? PathTranslator.pathToUrlWithoutEncoding(mSourcePath) : PathTranslator.pathToUrl(mSourcePath);
				}
				if (activity != null && !activity.isFinishing()) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mPlayerView.setOnPreparedListener(FrmTSVideoPlayer.this);
							mPlayerView.setOnCompletionListener(FrmTSVideoPlayer.this);
							// The info listener is attached only from API 17, matching the guarded
							// removal in onDestroyView.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
								mPlayerView.
								setOnInfoListener(FrmTSVideoPlayer.this);
							mPlayerView.setKeepScreenOn(true);
							Log.log(4, TAG + "onViewCreated():onViewCreated setPlaying true");
							PathTranslator.setIsPlaying(true);
							Uri uri = Uri.parse(mSourcePath);
							mPlayerView.setVideoURI(uri);
							mPlayerView.setOnErrorListener(FrmTSVideoPlayer.this);
							// Reacts only on phones with system auto-rotate on, and returns early
							// once the view is gone. An orientation value of 1 shows the title and
							// leaves full screen; any other value hides the title and enters full
							// screen.
							mOrientationListener = new SimpleOrientationListener(activity) {
								@Override
								public void onSimpleOrientationChanged(int orientation, int flatOrientation) {
									if (activity == null || getView() == null) {
										return;
									}

									if (activity.getResources().getBoolean(R.bool.is_phone) && android.provider
											.Settings.System.getInt(activity.getContentResolver(), Settings.System
											.ACCELEROMETER_ROTATION, 0) == 1) {
										if (orientation == 1) {
											getView().findViewById(R.id.tv_fullview_text).setVisibility(View.VISIBLE);
											showFullScreen(false);
										} else {
											getView().findViewById(R.id.tv_fullview_text).setVisibility(View.INVISIBLE);
											showFullScreen(true);
										}
									}
								}
							};
							// Paired with disable in onPause and enable in onResume.
							mOrientationListener.enable();
						}
					});
				}
			}
		};
		thread.start();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Cached because the worker thread, the MediaPlayer callbacks and the runOnUiThread calls
		// all use it.
		activity = getActivity();
	}


	/**
	 * Any error replaces playback with the message. Returning true marks the error as handled, so
	 * MediaPlayer does not go on to call onCompletion for it.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		showDialog(activity.getResources().getString(R.string.msg_cant_play_video));
		return true;
	}

	/**
	 * Reuses the full-view overlay as an error screen: the spinner goes off, the play toggle is
	 * hidden and the message appears in the title text.
	 */
	private void showDialog(String message) {
		hideSimpleProgressBar();
		mFullViewPlayerControl.setVisibility(View.VISIBLE);
		ImageView toggle = (ImageView) getView().
				findViewById(R.id.iv_fullview_playpause_toggle);
		toggle.setVisibility(View.GONE);
		TextView tv = (TextView) getView().findViewById(R.id.tv_fullview_text);
		tv.setVisibility(View.VISIBLE);
		tv.setTextColor(getResources().getColor(R.color.off_white));
		tv.setText(message);
	}

	/**
	 * Clears the playing flag before PathTranslator.cleanUp. It then calls FileUtils.deleteFile,
	 * hides the spinner and drops pending handler messages so no tick touches views after
	 * teardown.
	 */
	private void cleanUp() {
		PathTranslator.setIsPlaying(false);
		PathTranslator.cleanUp();
		FileUtils.deleteFile();
		showProgressDialog(false);
		removeAllMessages();
	}

	@Override
	public void onDestroyView() {
		Log.log(4, TAG + "onDestroyView():onDestroyView setPlaying false");
		// Flags the next onCreateView to repeat cleanUp.
		sIsCleanUpRequired = true;
		cleanUp();
		// Listeners are cleared before playback stops and the controller is released. The
		// controller is nulled afterwards so onPause returns early and onResume skips its play and
		// seek.
		mPlayerView.setOnPreparedListener(null);
		mPlayerView.setOnCompletionListener(null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			mPlayerView.
			setOnInfoListener(null);
		mPlayerView.stopPlayback();
		if (mMediaPlayerController != null) {
			mMediaPlayerController.cleanUp();
			mMediaPlayerController = null;
		}
		super.onDestroyView();
	}

	private void showProgressDialog(boolean show) {
		if (show) {
			showSimpleProgressBar();
		} else {
			hideSimpleProgressBar();
		}
	}

	@Override
	public void onStop() {
		showProgressDialog(false);
		super.onStop();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// A new controller is built on every preparation and replaces any earlier one.
		mMediaPlayerController = new VideoPlayerController(mPlayerView, mContentId);
		Log.log(4, TAG + "onPrepared():onPrepared setPlaying true");
		PathTranslator.setIsPlaying(true);
		// Autoplay happens only on the first preparation and not after a screen lock, so a later
		// preparation keeps the paused state.
		if (!mIsPlayerPrepared && !mWasScreenLocked) {
			mMediaPlayerController.play();
		}
		initPlayerControls();
		mFullViewPlayerControl.setOnClickListener(this);
		// Set after the play check, so the check above sees the first preparation.
		mIsPlayerPrepared = true;
		showProgressDialog(false);
	}

	/**
	 * Needs the controller from onPrepared, because the time labels query it.
	 */
	private void initPlayerControls() {
		RelativeLayout contentPlayer = (RelativeLayout) getView().findViewById(R.id.rl_content_player);
		contentPlayer.setOnClickListener(this);
		TextView titleText = (TextView) getView().findViewById(R.id.tv_fullview_text);
		titleText.setText(mContentName);
		titleText.setSelected(true);
		mFullViewPlayerControl.setOnClickListener(this);
		RobotoRegularTextView totalTime = (RobotoRegularTextView) getView().findViewById(R.id.tv_total_time);
		totalTime.setText(getTotalVideoDuration());
		RobotoRegularTextView elapsedTime = (RobotoRegularTextView) getView().findViewById(R.id.tv_elapsed_time);
		elapsedTime.setText(getCurrentVideoDuration());
		ImageView playPause = (ImageView) getView().findViewById(R.id.iv_play_pause_toggle);
		playPause.setOnClickListener(this);
		ImageView fullScreenView = (ImageView) getView().findViewById(R.id.iv_fullscreen);
		fullScreenView.setOnClickListener(this);
		// show() makes the controls visible and starts the fade timer; the full-view overlay that
		// show() reveals is then hidden again.
		show();
		mFullViewPlayerControl.setVisibility(View.INVISIBLE);
		mProgress = (ProgressBar) getView().findViewById(R.id.sb_progress);
		if (mProgress != null) {
			if (mProgress instanceof SeekBar) {
				SeekBar seeker = (SeekBar) mProgress;
				seeker.setOnSeekBarChangeListener(this);
			}
			// The seek bar runs from 0 to MAX_PROGRESS (1000), not in milliseconds; setProgress
			// and onProgressChanged convert between the two.
			mProgress.setMax(MAX_PROGRESS);
		}
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		ImageView replay = (ImageView) getView().findViewById(R.id.iv_replay);
		replay.setOnClickListener(this);
	}

	private String getCurrentVideoDuration() {
		return getstyledDurationString(mMediaPlayerController.getCurrentDuration());
	}

	private String getTotalVideoDuration() {
		return getstyledDurationString(mMediaPlayerController.getVideoDuration());
	}

	/**
	 * Takes milliseconds and builds hours:minutes:seconds.
	 */
	private String getstyledDurationString(final int timeInMsec) {
		StringBuilder sb = new StringBuilder();
		int hours, minutes, secondsLeft;
		int seconds = timeInMsec / ONE_SEC_IN_MS;
		// 3600 seconds in an hour
		hours = seconds / (ONE_MIN_IN_SEC * ONE_MIN_IN_SEC);
		// minutes first holds the seconds left after whole hours; the next two lines split it into
		// minutes and seconds.
		minutes = seconds % (ONE_MIN_IN_SEC * ONE_MIN_IN_SEC);
		secondsLeft = minutes % ONE_MIN_IN_SEC;
		minutes = (int) (minutes / ONE_MIN_IN_SEC);
		// Parts are not zero-padded. For 3725000 ms: seconds is 3725, hours is 1, the remainder is
		// 125, secondsLeft is 5 and minutes is 2, giving "1:2:5".
		sb.append(hours).append(TIME_SEPERATOR).append(minutes).append(TIME_SEPERATOR).
		   append(secondsLeft);
		return sb.toString();
	}

	private void hidePlayerControl() {
		RelativeLayout playerControl = (RelativeLayout) getView().findViewById(R.id.rl_playerControl);
		playerControl.setVisibility(View.GONE);
	}

	private void hideFullViewPlayPauseToggle() {
		mFullViewPlayerControl.setVisibility(View.GONE);
	}

	/**
	 * Matches both toggle icons to the controller's playing state. While paused, the title text is
	 * shown only in portrait.
	 */
	private void showFullViewPlayPauseToggle() {
		ImageView fullViewToggle = (ImageView) getView().findViewById(R.id.iv_fullview_playpause_toggle);
		ImageView toggle = (ImageView) getView().findViewById(R.id.iv_play_pause_toggle);
		if (mMediaPlayerController != null && mMediaPlayerController.isPlaying()) {
			fullViewToggle.setImageResource(R.drawable.ic_pause);
			toggle.setImageResource(R.drawable.ic_pause);
			getView().findViewById(R.id.tv_fullview_text).setVisibility(View.INVISIBLE);
		} else {
			fullViewToggle.setImageResource(R.drawable.ic_play);
			toggle.setImageResource(R.drawable.ic_play);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getView().findViewById(R.id.tv_fullview_text).setVisibility(View.INVISIBLE);
			} else {
				getView().findViewById(R.id.tv_fullview_text).setVisibility(View.VISIBLE);
			}
		}
		mFullViewPlayerControl.setVisibility(View.VISIBLE);
	}

	/**
	 * Clearing mShowing stops the SHOW_PROGRESS loop in mHandler from rescheduling, and any
	 * pending tick is removed.
	 */
	private void hide() {
		mShowing = false;
		hidePlayerControl();
		hideFullViewPlayPauseToggle();
		showTitleBar(!mShowing);
		mHandler.removeMessages(SHOW_PROGRESS);
	}

	private void removeAllMessages() {
		mHandler.removeMessages(SHOW_PROGRESS);
		mHandler.removeMessages(FADE_OUT);
	}

	private void show() {
		show(THREE_MSEC);
	}

	private void showPlayerControls() {
		RelativeLayout playerControl = (RelativeLayout) getView().findViewById(R.id.rl_playerControl);
		playerControl.setVisibility(View.VISIBLE);
	}

	/**
	 * timeout is the FADE_OUT delay in ms: 3000 for a normal show, one hour while the seek bar is
	 * dragged. Any earlier FADE_OUT is removed first, so the timer restarts.
	 */
	private void show(int timeout) {
		mShowing = true;
		showPlayerControls();
		showFullViewPlayPauseToggle();
		mHandler.removeMessages(SHOW_PROGRESS);
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		Message msg = mHandler.obtainMessage(FADE_OUT);
		mHandler.removeMessages(FADE_OUT);
		mHandler.sendMessageDelayed(msg, timeout);
		// With controls showing, the title bar is shown even in full screen, and
		// showNotificationBar(true) applies the full-screen flags.
		showTitleBar(!mShowing);
		showNotificationBar(mShowing);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.log(4, TAG + "onPause() setPlaying false");
		PathTranslator.setIsPlaying(false);
		// A pause with the screen off is remembered so onResume does not restart the video by
		// itself. mWasLockedWhileLoading marks a lock that came before onPrepared.
		if (isScreenLocked()) {
			mWasScreenLocked = true;
			mWasLockedWhileLoading = false;
			if (!mIsPlayerPrepared) {
				mWasLockedWhileLoading = true;
			}
		}
		showProgressDialog(false);
		if (mOrientationListener != null) {
			mOrientationListener.disable();
		}
		// Before onPrepared there is no controller, so the saved playing state and position keep
		// their earlier values.
		if (mMediaPlayerController == null) {
			return;
		}
		if (mMediaPlayerController.isPlaying()) {
			mWasPlaying = true;
			mMediaPlayerController.pause();
		} else {
			mWasPlaying = false;
		}
		// The position is saved for the seek in onResume.
		mLastPlayedDuration = mMediaPlayerController.getCurrentDuration();
	}

	/**
	 * Uses PowerManager.isScreenOn, so locked here means the screen is off.
	 */
	private boolean isScreenLocked() {
		boolean isScreenLocked;
		PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		isScreenLocked = !pm.isScreenOn();
		return isScreenLocked;
	}

	@Override
	public void onResume() {
		super.onResume();
		showProgressDialog(true);
		if (mOrientationListener != null) {
			mOrientationListener.enable();
		}
		// After a lock, playback resumes only if the lock came during loading, the player has
		// since been prepared and no mMaterialDialog is showing. Every other lock case just hides
		// the spinner. Without a lock, the spinner shown above stays on if the video was playing.
		if (mWasScreenLocked) {
			if (mWasLockedWhileLoading) {
				if (mMaterialDialog == null || !mMaterialDialog.isShowing()) {
					if (mIsPlayerPrepared) {
						mMediaPlayerController.play();
						showProgressDialog(false);
					}
				} else {
					showProgressDialog(false);
				}
			} else {
				showProgressDialog(false);
			}
		} else {
			if (mWasPlaying) {
				showProgressDialog(true);
			}
		}
		mWasScreenLocked = false;

		// Restores the position saved in onPause; mLastPlayedDuration is 0 if onPause never saw a
		// controller.
		if (mMediaPlayerController != null) {
			mMediaPlayerController.seek(mLastPlayedDuration);
		}
		Log.log(4, TAG + "onResume() setPlaying true");
		PathTranslator.setIsPlaying(true);
	}

	/**
	 * Returns the current position in ms, or 0 while dragging or without a player view.
	 */
	private int setProgress() {
		if (mPlayerView != null && !mDragging) {
			int position = mMediaPlayerController.getCurrentDuration();
			int duration = mMediaPlayerController.getVideoDuration();
			if (mProgress != null) {
				// Skipped when duration is not positive, which avoids division by zero. A position
				// of 30000 in 120000 ms gives 1000*30000/120000 = 250. The long cast keeps
				// 1000*position from overflowing int past about 35 minutes.
				if (duration > 0) {
					long pos = MAX_PROGRESS * (long) position / duration;
					mProgress.setProgress((int) pos);
				}

				// A buffer percentage of 0..100 times TEN maps onto the 0..1000 scale; for
				// example, 45% becomes 450.
				int percent = mPlayerView.getBufferPercentage();
				mProgress.setSecondaryProgress(percent * TEN);
			}

			RobotoRegularTextView mEndTime = (RobotoRegularTextView) getView().findViewById(R.id.tv_elapsed_time);
			mEndTime.setText(getstyledDurationString(position));

			return position;
		}
		return 0;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.log(4, TAG + "onCompletion() setPlaying false");
		PathTranslator.setIsPlaying(false);

		// The toggle and replay updates are posted to the UI thread. Handler messages are then
		// removed and the notifier gets the completion event with mContentId.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updatePlayPauseToggle(R.drawable.ic_play);
				showReplayButton(true);
			}
		});
		removeAllMessages();
		ROContentViewerNotifierFactory.getInstance().getNotifier(2001).eventNotify(11001, mContentId);
	}

	/**
	 * Decides between pause and play from the controller's current state, then updates both icons.
	 */
	private void processPlayPauseClick() {
		if (mMediaPlayerController.isPlaying()) {
			processPauseClick();
		} else {
			processPlayClick();

		}
		showFullViewPlayPauseToggle();

	}

	/**
	 * Removing FADE_OUT and SHOW_PROGRESS keeps the controls on screen and frozen while paused.
	 */
	private void processPauseClick() {
		updatePlayPauseToggle(R.drawable.ic_play);
		showFullViewPlayPauseToggle();
		mMediaPlayerController.pause();
		Log.log(4, TAG + "processPauseClick() setPlaying false");
		PathTranslator.setIsPlaying(false);
		removeAllMessages();
	}

	/**
	 * Shared by the replay and play paths. It hides the replay button, and show() restarts the
	 * progress loop and the fade timer.
	 */
	private void processPlayClick() {
		Log.log(4, TAG + "processPlayClick() setPlaying true");
		PathTranslator.setIsPlaying(true);
		showReplayButton(false);
		updatePlayPauseToggle(R.drawable.ic_pause);
		if (!mMediaPlayerController.isPlaying()) {
			mMediaPlayerController.play();
		}
		show();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tapping the video area toggles controls between showing and hidden.
		if (id == R.id.rl_content_player) {
			if (mShowing)
				hide();
			else
				show();
		} else if (id == R.id.iv_replay) {
			processPlayClick();
		} else if (id == R.id.iv_play_pause_toggle) {
			processPlayPauseClick();
		} else if (id == R.id.iv_fullscreen) {
			// Toggles from the icon tag. Leaving full screen also hides the bottom controls, and
			// the listener, when set, hears the new state.
			boolean isFullscreen;
			if (isFullScreen()) {
				isFullscreen = false;
				hidePlayerControl();
			} else {
				isFullscreen = true;
			}
			showFullScreen(isFullscreen);
			if (mListener != null) {
				mListener.onFullScreenPressed(isFullscreen);
			}
		} else if (id == R.id.rl_fullview_player_control) {
			processPlayPauseClick();
		}
	}

	/**
	 * Outside full screen the system bars are always made visible. In full screen, true applies
	 * immersive flags on KitKat and later, or plain FULLSCREEN below, and false makes them
	 * visible.
	 */
	private void showNotificationBar(boolean shouldShow) {
		if (isFullScreen()) {
			if (shouldShow) {
				int flag = isImmersiveAvailable() ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_FULLSCREEN;
				activity.getWindow()
				.getDecorView()
				.setSystemUiVisibility(flag);
			} else {
				activity
				.getWindow()
				.getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

			}
		} else {
			activity
			.getWindow()
			.getDecorView()
			.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}

	/**
	 * Full screen hides the bottom controls; leaving it shows them. The icon tag is updated first
	 * because showTitleBar and showNotificationBar read it through isFullScreen.
	 */
	public void showFullScreen(boolean show) {
		updateFullScreenIcon(show);
		if (show) {
			hidePlayerControl();
		} else {
			showPlayerControls();
		}
		showTitleBar(show);
		showNotificationBar(show);
	}

	/**
	 * The tag set here is what isFullScreen compares, so this icon is the only record of
	 * full-screen state.
	 */
	private void updateFullScreenIcon(boolean show) {
		ImageView fullScreenView = (ImageView) getView().findViewById(R.id.iv_fullscreen);
		String viewTag;
		if (show) {
			fullScreenView.setImageResource(R.drawable.ic_collapse);
			getView().findViewById(R.id.tv_fullview_text).setVisibility(View.INVISIBLE);
			viewTag = getString(R.string.fullscreen_on);
		} else {
			getView().findViewById(R.id.tv_fullview_text).setVisibility(View.VISIBLE);
			fullScreenView.setImageResource(R.drawable.ic_fullscreen);
			viewTag = getString(R.string.fullscreen_off);
		}
		fullScreenView.setTag(viewTag);
	}

	/**
	 * In full screen, true hides the action bar and false shows it; outside full screen it is
	 * always shown. The host activity must be an AppCompatActivity for the cast.
	 */
	private void showTitleBar(boolean shouldShow) {
		if (isFullScreen()) {
			if (shouldShow) {
				((AppCompatActivity) activity).getSupportActionBar().hide();
			} else {
				((AppCompatActivity) activity).getSupportActionBar().show();
			}
		} else {
			((AppCompatActivity) activity).getSupportActionBar().show();
		}
	}

	/**
	 * Compares the icon tag with the fullscreen_on string written by updateFullScreenIcon.
	 */
	private boolean isFullScreen() {
		boolean isFullScreen = false;
		ImageView fullScreenView = (ImageView) getView().findViewById(R.id.iv_fullscreen);
		if (fullScreenView.getTag().equals(getString(R.string.fullscreen_on))) {
			isFullScreen = true;
		}
		return isFullScreen;
	}

	/**
	 * The button becomes visible only when show is true and it is not already visible; any other
	 * call hides it.
	 */
	private void showReplayButton(boolean show) {
		ImageView replayView = (ImageView) getView().findViewById(R.id.iv_replay);
		replayView.setOnClickListener(this);
		if (show && replayView.getVisibility() != View.VISIBLE) {
			replayView.setVisibility(View.VISIBLE);
		} else {
			replayView.setVisibility(View.GONE);
		}
	}

	private void updatePlayPauseToggle(int id) {
		ImageView toggle = (ImageView) getView().findViewById(R.id.iv_play_pause_toggle);
		toggle.setImageDrawable(getActivity().getResources().getDrawable(id));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
		// Only user drags seek; the handler's own setProgress calls would otherwise trigger seeks.
		if (!fromuser) {
			// We're not interested in programmatically generated changes to
			// the progress bar's position.
			return;
		}
		// Converts the 0..1000 bar position back to ms: progress 250 on a 120000 ms video seeks to
		// 30000.
		long newposition = (long) mMediaPlayerController.getVideoDuration() * progress / MAX_PROGRESS;
		mMediaPlayerController.seek((int) newposition);
		RobotoRegularTextView elapsedTime = (RobotoRegularTextView) getView().findViewById(R.id.tv_elapsed_time);
		elapsedTime.setText(getstyledDurationString((int) newposition));
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		// mDragging stops setProgress from moving the bar, and the one-hour fade timeout keeps the
		// controls up during the drag.
		mDragging = true;
		show(ONE_HOUR_IN_MS);
		// Remove this message, so we don't screw up the
		// progress while user is interacting with progress bar
		mHandler.removeMessages(SHOW_PROGRESS);
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		// Clears the flag before setProgress, which does nothing while dragging.
		mDragging = false;
		setProgress();
		show();
		// Ensure that updating progress should start
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Only buffering start and end are handled, so the spinner follows stalls during playback.
		// Returning false marks the info as not handled.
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

	/**
	 * Time values are in ms unless named in seconds; THREE_MSEC is the 3000 ms default fade delay
	 * used by show().
	 */
	private final int ONE_SEC_IN_MS = 1000;
	private final int ONE_MIN_IN_SEC = 60;
	private final int ONE_HOUR_IN_MS = 3600000;
	private final int THREE_MSEC = 3000;
	private final int THIRTY_MSEC_REWIND = 30000;
	private final String TIME_SEPERATOR = ":";
	/**
	 * Message codes for mHandler.
	 */
	private final int FADE_OUT = 1;
	private final int SHOW_PROGRESS = 2;
	private final long ONE_THOUSAND = 1000;
	private final int MAX_PROGRESS = 1000;
	private final int TEN = 10;

	private final String TAG = getClass().getSimpleName() + ":";
	private VideoPlayerController mMediaPlayerController = null;
	private boolean mIsPlayerPrepared;
	private String mSourcePath;
	private ROVideoView mPlayerView;
	private ProgressBar mProgress;
	private ProgressBar mProgressBar;
	private boolean mShowing = false;
	private RelativeLayout mFullViewPlayerControl;
	private boolean mWasPlaying = false;
	private boolean mWasScreenLocked = false;
	private boolean mWasLockedWhileLoading = false;
	private boolean mDragging = false;
	private boolean mIsEncrypted;
	private int mLastPlayedDuration;
	private MaterialDialog mMaterialDialog;
	private String mContentName;
	private String mContentId;

	/**
	 * Created as a field, so it is bound to the looper of the thread that constructs the fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int pos;
			switch (msg.what) {
				case FADE_OUT:
					hide();
					break;

				// Refreshes the bar, and reschedules itself only while controls show, no drag is
				// active and the video plays. The delay lines ticks up with whole seconds: at
				// 12345 ms it waits 1000 - 345 = 655 ms.
				case SHOW_PROGRESS:
					pos = setProgress();
					if (!mDragging && mShowing && mMediaPlayerController.isPlaying()) {
						msg = obtainMessage(SHOW_PROGRESS);
						sendMessageDelayed(msg, ONE_SEC_IN_MS - (pos % ONE_SEC_IN_MS));
					}
					break;
			}
		}
	};

	private final CharSequence SPACE = " ";
	/**
	 * API level 22 (Lollipop MR1), compared with SDK_INT in onViewCreated.
	 */
	private final int LOLLIPOP_MR1 = 22;

	/**
	 * Cancelling the dialog closes the whole activity.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		getActivity().finish();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// On release of the back key, full screen is left first so the system bars and action bar
		// come back; then the back action goes to the activity and the event is consumed.
		if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			showFullScreen(false);
			getActivity().onBackPressed();
				return true;
		}
		return false;
	}
}
