/*
 * Full-screen dialog that plays one video URL at a time, with a seek bar, play/pause, volume and
 * download controls. The constructor wires the back and zoom buttons and the volume bar; playVideo
 * then builds a fresh VideoView, starts it, registers the player listeners and starts a thread
 * that polls the position every 100 ms while the dialog is showing. The paused flag, videoView and
 * seekBar are shared by the click handler, the seek listener, the completion listener and that
 * thread. closeVideo stops and removes the view and dismisses the dialog, which also ends the
 * polling loop.
 */
package com.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.BaseActivity;
import com.lite.reddit.R;

public class VideoDialog extends Dialog implements View.OnClickListener {
	private LinearLayout controlLayout;
	private RelativeLayout menuLayout;
	private SeekBar seekBar;

	private TextView timeText;
	private ImageButton playPauseButton;
	public static boolean showControls = true;
	Context context;
	BaseActivity activity;
	ImageButton zoomButton;
	FrameLayout videoFrame;
	private AudioManager audioManager;
	private SeekBar volumeBar;
	private int maxVolume;
	private String videoUrl;

	public VideoDialog(Context context) {
		super(context, R.style.Dialog2);
		this.context = context;
		// The context must be a BaseActivity, or this cast throws ClassCastException.
		activity = (BaseActivity) context;

		setContentView(R.layout.layout_dialog_video);

		zoomButton = (ImageButton) findViewById(R.id.zoom);

		findViewById(R.id.back_video).setOnClickListener(this);
		findViewById(R.id.zoom).setOnClickListener(this);

		// Must run before playVideo, which reads volumeBar and audioManager.
		initVolume();

		videoFrame = (FrameLayout) findViewById(R.id.video_container);
	}

	public VideoView videoView;

	public void closeVideo() {
		if (videoView != null) {
			videoView.stopPlayback();
			videoFrame.removeView(videoView);
		}

		handler.removeCallbacksAndMessages(null);
		dismiss();

	}

	public void playVideo(String url) {
		// Non-http paths hide the download button; INVISIBLE keeps its space in the layout. A null
		// url throws here.
		if (!url.startsWith("http"))
			findViewById(R.id.download_video).setVisibility(View.INVISIBLE);
		else {
			findViewById(R.id.download_video).setVisibility(View.VISIBLE);
			findViewById(R.id.download_video).setOnClickListener(this);
		}

		this.videoUrl = url;
		// Re-read because the system volume may have changed since the dialog was built.
		volumeBar.setProgress(audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC));
		videoView = new VideoView(activity);

		// Dark translucent backdrop shown until onPrepared clears it.
		videoView.setBackgroundColor(Color.parseColor("#d0000000"));

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		videoView.setLayoutParams(layoutParams);

		// Index 0 places the video beneath any children the frame already holds, so overlays stay
		// on top.
		videoFrame.addView(videoView, 0);
		videoView.setVideoPath(url);
		videoView.start();
		videoView.requestFocus();
		initControls();
		// Run again in onPrepared, once the real duration is known.
		initSeekBar();

		playPauseButton.setImageResource(R.drawable.pause);

		// Polls the playback position while the dialog is showing
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs until the dialog is dismissed, by the back button, the back key or an error.
				while (isShowing()) {

					try {
						// Any exception is swallowed so one failed read does not end the loop.
						seekBar.setProgress(videoView.getCurrentPosition());
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								timeText.setText(formatTime(videoView
										.getCurrentPosition()));
							}
						});
					} catch (Exception e) {
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();

	}

	Handler handler = new Handler();

	private void initControls() {
		playPauseButton = (ImageButton) findViewById(R.id.button_pause_play);
		controlLayout = (LinearLayout) findViewById(R.id.control);
		menuLayout = (RelativeLayout) findViewById(R.id.menu_video);
		timeText = (TextView) findViewById(R.id.seek_bar_time);
		timeText.setText(formatTime(0));
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				closeVideo();
				// Returning false reports the error as unhandled, so the completion listener also
				// runs and resets the play icon.
				return false;
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				videoView.setBackgroundColor(0);
				findViewById(R.id.progressBar1).setVisibility(View.GONE);
				// Resets the seek bar maximum now that the duration is available.
				initSeekBar();
				initPlayPauseButton();
				((TextView) findViewById(R.id.total_time))
						.setText(formatTime(videoView.getDuration()));
				mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {

						// Converts the buffered percentage to milliseconds; duration 60000 and 50%
						// give 30000.
						seekBar.setSecondaryProgress(videoView.getDuration()
								* percent / 100);

					}
				});

			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {

				// Marks playback stopped so the next play/pause click restarts it.
				paused = true;
				playPauseButton.setImageResource(R.drawable.play);

			}
		});
		videoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent me) {

				// Both overlays are toggled together, keyed on the menu's visibility; returning
				// false leaves the event unconsumed.
				if (menuLayout.getVisibility() == View.VISIBLE) {
					controlLayout.setVisibility(View.INVISIBLE);
					menuLayout.setVisibility(View.INVISIBLE);
				} else {
					controlLayout.setVisibility(View.VISIBLE);
					menuLayout.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});

	}

	private void initVolume() {
		audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumeBar = (SeekBar) findViewById(R.id.SeekBarVideo);
		// Range is 0 to the stream's maximum in volume steps, matching setStreamVolume.
		volumeBar.setMax(maxVolume);
		volumeBar.setProgress(audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Applied only when the drag ends; flag 0 shows no system volume UI.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						seekBar.getProgress(), 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});
	}

	private void initSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		// Maximum in milliseconds, so progress equals the playback position.
		seekBar.setMax(videoView.getDuration());
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing always resumes playback, even if it was paused before the drag.
				paused = false;
				videoView.start();
				playPauseButton.setImageResource(R.drawable.pause);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				videoView.pause();
				paused = true;
				playPauseButton.setImageResource(R.drawable.play);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags seek; progress set by the polling thread is ignored here.
				if (fromUser) {
					videoView.seekTo(progress);
					videoView.pause();
				}
			}
		});

	}

	private boolean paused = false;

	private void initPlayPauseButton() {
		// Play/pause clicks are only handled after the player is prepared.
		playPauseButton.setOnClickListener(this);
	}

	// Formats milliseconds as [h:]mm:ss
	public static String formatTime(int millis) {
		String output = "";
		int totalSeconds = millis / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		if (hours > 0) {
			output = hours + ":";
		}
		if (minutes < 10) {
			output = output + "0";
		}
		output = output + minutes + ":";
		if (seconds < 10) {
			output = output + "0";
		}
		output = output + seconds;
		return output;
	}

	@Override
	public void onClick(View v) {

		// Back is matched by id, play/pause by view reference, download by id.
		if (v.getId() == R.id.back_video) {
			closeVideo();

		} else {
			if (v == playPauseButton) {
				if (paused) {
					paused = false;
					videoView.start();
					playPauseButton.setImageResource(R.drawable.pause);
				} else {
					paused = true;
					videoView.pause();
					playPauseButton.setImageResource(R.drawable.play);
				}
			} else {
				if (v.getId() == R.id.download_video) {
					// Hands the current video URL and the clicked view to the activity's download
					// routine.
					activity.downloadFile(videoUrl, true, v);
				}
			}
		}

	}
}
