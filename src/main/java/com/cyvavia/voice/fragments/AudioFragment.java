/*
 * Records microphone audio as a 16-bit mono 22050 Hz WAV file and plays back either that recording
 * or the original file, with a running timer and a waveform display. The record button starts a
 * background thread that writes raw samples after a zeroed 44-byte header; stopping clears a
 * volatile flag, joins the thread and only then releases the AudioRecord. Playback picks the
 * recorded file when it exists, otherwise the original, and attaches a Visualizer to the player's
 * audio session. Recording and playback stop each other before they start, and both stop in
 * onPause. Restore deletes the recording so the original file is played again.
 */
package com.cyvavia.voice.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyvavia.voice.R;
import com.cyvavia.voice.data.FileListEntry;
import com.cyvavia.voice.helpers.FormatHelper;
import com.cyvavia.voice.visualizer.VisualizerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class AudioFragment extends AbstractFragment implements MediaPlayer.OnCompletionListener
{
	public static final String ARG_ORIG_FILE = "audio_file";

	public static final int PERMISSION_REQUEST_CODE = 44;

	/**
	 * Bits per sample, matching ENCODING_PCM_16BIT; fillHeader divides it by 8 to get 2 bytes per
	 * sample.
	 */
	private static final int RECORDER_BPP = 16;

	/**
	 * Multiplies the platform minimum buffer size so each read takes twice the minimum, giving the
	 * recorder more room before the writer thread falls behind.
	 */
	private static final int BUFFER_FACTOR = 2;

	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;

	private static final int RECORDER_SAMPLERATE = 22050;

	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * Static, so every instance shares it; each onCreateView replaces both files from its own
	 * arguments.
	 */
	private static File mOriginalFile;

	private static File mRecordedFile;

	private VisualizerView mVisualizerView;

	@Nullable
	private FloatingActionButton mRecordButton = null;

	@Nullable
	private ImageView mPlayButton = null;

	@Nullable
	private AudioRecord mRecorder = null;

	@Nullable
	private MediaPlayer mPlayer = null;

	@Nullable
	private TextView mTextTimer = null;

	/**
	 * Written on the UI thread by start and stop, read by the recording thread's loop; volatile
	 * makes the change to false visible there so the loop ends.
	 */
	volatile boolean mbIsRecording = false;

	boolean mbIsPlaying = false;

	@Nullable
	private Thread mRecordingThread;

	/**
	 * Set once in onCreate; it is both the AudioRecord buffer size and the length of each read
	 * into the writer's array.
	 */
	private int mBufferSize = 0;

	/**
	 * Uptime at the last startTimer call; the timer runnable subtracts it from the current uptime.
	 */
	private long startTime = 0;

	private final Handler mHandler = new Handler();

	@Nullable
	private Visualizer mVisualizer;

	/**
	 * Minutes are unpadded, seconds padded to two digits and milliseconds to three, so (1, 5, 7)
	 * shows as 1:05:007.
	 */
	@SuppressLint("SetTextI18n")
	private void setTime(int min, int sec, int millis)
	{
		mTextTimer.setText(min + ":" + String.format("%02d", sec) + ":" + String.format("%03d", millis));
	}

	// Runnable to show timer on display
	private final Runnable updateTimerMethod = new Runnable() {

		@Override
		public void run() {
			// Example: 75250 ms gives 75 whole seconds, so min = 1, sec = 15 and millis = 250,
			// shown as 1:15:250.
			long timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
			int min = (int) (timeInMilliseconds / 1000) / 60;
			int sec = (int) (timeInMilliseconds / 1000) % 60;
			int millis = (int) (timeInMilliseconds % 1000);

			setTime(min, sec, millis);

			// repeat timer
			mHandler.postDelayed(this, 0);
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		mBufferSize = BUFFER_FACTOR * AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,
				RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_audio, container, false);

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		mVisualizerView = view.findViewById(R.id.audio_drawer);
		// The fragment depends on an ARG_ORIG_FILE path in its arguments; the recording path is
		// derived from that same path.
		String audioPath = getArguments().getString(ARG_ORIG_FILE);
		mOriginalFile = new File(audioPath);
		mRecordedFile = new File(FileListEntry.Companion.getPcmFile(audioPath));
		mRecordButton = view.findViewById(R.id.record_button);
		mPlayButton = view.findViewById(R.id.play_img);
		View playView = view.findViewById(R.id.play_btn);
		mTextTimer = view.findViewById(R.id.textTime);

		toolbar.setTitle(FormatHelper.createNameFromFile(mOriginalFile.getName()));
		toolbar.inflateMenu(R.menu.record_menu);
		// Toolbar menu clicks go through onOptionsItemSelected, so action_done is handled in the
		// same place as activity menu items.
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return onOptionsItemSelected(item);
			}
		});
		view.findViewById(R.id.restore_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionRestore();
			}
		});
		mRecordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag picks the action: a tap while recording stops, otherwise it starts.
				// onPlay uses mbIsPlaying the same way.
				onRecord(!mbIsRecording);
			}
		});
		playView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPlay(!mbIsPlaying);
			}
		});

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		stopRecording();
		stopPlaying();
	}

	@SuppressLint("MissingPermission")
	private boolean requestPermissionsIfNeeded() {
		String permission = Manifest.permission.RECORD_AUDIO;
		if (ContextCompat.checkSelfPermission(getActivity(), permission) !=
				PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
			return true;
		}
		return false;
	}

	private void onRecord(boolean start) {
		if (start) {
			startRecording();
		} else {
			stopRecording();
		}
	}

	private void onPlay(boolean start) {
		if (start) {
			startPlaying();
		} else {
			stopPlaying();
		}
	}

	private void startTimer() {
		startTime = SystemClock.uptimeMillis();
		mHandler.postDelayed(updateTimerMethod, 0);
	}

	private void stopTimer() {
		mHandler.removeCallbacks(updateTimerMethod);
	}

	private void startPlaying() {

		if(requestPermissionsIfNeeded())
			return;

		mPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_stop));
		// Ends any recording first; stopRecording joins the writer thread, so the WAV header is
		// rewritten before the file can be opened for playback.
		stopRecording();

		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(this);

		// Has to come after the MediaPlayer is created, because the Visualizer is bound to that
		// player's audio session id.
		setupVisualizer();
		mVisualizer.setEnabled(true);

		startTimer();

		mbIsPlaying = true;

		try {
			// A recording that exists takes precedence over the original file; onActionRestore
			// deletes it to switch back.
			File fileToUse = mOriginalFile;
			if(mRecordedFile.exists())
				fileToUse = mRecordedFile;
			mPlayer.setDataSource(fileToUse.getAbsolutePath());
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The icon is reset on every call, but release and the flag and timer changes happen only when
	 * a player exists, so calling it when idle is harmless.
	 */
	private void stopPlaying() {

		mPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
		if (null != mPlayer) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			mVisualizer.release();
			mbIsPlaying = false;
			stopTimer();
		}
	}

	private void startRecording() {

		if(requestPermissionsIfNeeded())
			return;

		mRecordButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_stop));

		// Playback is stopped first, so the microphone recording and a MediaPlayer do not run at
		// the same time.
		stopPlaying();

		mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
				RECORDER_SAMPLERATE, RECORDER_CHANNELS,
				RECORDER_AUDIO_ENCODING, mBufferSize);

		mRecorder.startRecording();

		mbIsRecording = true;

		startTimer();

		// Reading and writing happen on this thread, which keeps the blocking AudioRecord.read
		// calls off the UI thread.
		mRecordingThread = new Thread(new Runnable() {
			public void run() {
				writeAudioDataToFile();
			}
		}, "AudioRecorder Thread");

		mRecordingThread.start();
	}

	/**
	 * Runs on the recording thread. It writes a zero header, then appends every positive read
	 * result and counts the bytes until mbIsRecording turns false. Afterwards it reopens the file
	 * and overwrites the first 44 bytes with a header built from that count.
	 */
	private void writeAudioDataToFile() {
		// Write the output audio in byte
		String filePath = mRecordedFile.getAbsolutePath();
		byte bData[] = new byte[mBufferSize];
		int byteCount = 0;

		try {
			try (FileOutputStream os = new FileOutputStream(filePath)) {
				// Reserves room for the header at offset 0, because the data length is unknown
				// until recording ends.
				os.write(createHeaderPlaceholder(), 0, 44); // placeholder
				while (mbIsRecording) {
					int r = mRecorder.read(bData, 0, mBufferSize);
					if (r > 0) {
						os.write(bData, 0, r);
						byteCount += r;
					}
				}
			}

			// In "rw" mode the file is not truncated and the pointer starts at 0, so only the
			// placeholder bytes are overwritten and the audio data stays in place.
			try (RandomAccessFile randomAccessFile = new RandomAccessFile(filePath, "rw")) {
				randomAccessFile.write(fillHeader(byteCount), 0, 44);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void stopRecording() {

		mRecordButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic));
		mbIsRecording = false;

		stopTimer();

		// The thread leaves its read loop and finishes the WAV header before the recorder goes.
		if(null != mRecordingThread) {
			try {
				mRecordingThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if(null != mRecorder) {
			mRecorder.stop();
			mRecorder.release();
		}

		mRecorder = null;
		mRecordingThread = null;
	}

	private byte[] createHeaderPlaceholder() {
		byte[] header = new byte[44];

		Arrays.fill(header, (byte) 0);

		return header;
	}

	/**
	 * Builds a 44-byte little-endian RIFF/WAVE header for 16-bit mono PCM at RECORDER_SAMPLERATE.
	 * Every multi-byte field is written low byte first by shifting and masking. For example,
	 * byteSize 44100 (one second of audio) gives a ChunkSize of 44136 and a Subchunk2Size of
	 * 44100.
	 */
	private byte[] fillHeader(long byteSize) {
		byte[] header = new byte[44];

		final int chunkSize = 36;
		// The RIFF ChunkSize counts everything after its own 8 bytes: the 36 header bytes that
		// follow it plus the data.
		final long totalSize = byteSize + chunkSize;
		// chunk ids, stored so that little-endian byte order spells them out
		final int RIFF_HEADER = 0x46464952;
		final int RIFF_WAVE = 0x45564157;
		final int RIFF_FMT = 0x20746d66;
		final int FMT_CHUNK_SIZE = 16;
		final int RIFF_CHUNK_DATA = 0x61746164;
		final int NUM_CHANNELS = 1;

		header[0] = (byte) (RIFF_HEADER & 0xff);
		header[1] = (byte) (RIFF_HEADER >> 8 & 0xff);
		header[2] = (byte) (RIFF_HEADER >> 16 & 0xff);
		header[3] = (byte) (RIFF_HEADER >> 24 & 0xff);

		// ChunkSize
		header[4] = (byte) (totalSize & 0xff);
		header[5] = (byte) (totalSize >> 8 & 0xff);
		header[6] = (byte) (totalSize >> 16 & 0xff);
		header[7] = (byte) (totalSize >> 24 & 0xff);

		header[8] = (byte) (RIFF_WAVE & 0xff);
		header[9] = (byte) (RIFF_WAVE >> 8 & 0xff);
		header[10] = (byte) (RIFF_WAVE >> 16 & 0xff);
		header[11] = (byte) (RIFF_WAVE >> 24 & 0xff);

		header[12] = (byte) (RIFF_FMT & 0xff);
		header[13] = (byte) (RIFF_FMT >> 8 & 0xff);
		header[14] = (byte) (RIFF_FMT >> 16 & 0xff);
		header[15] = (byte) (RIFF_FMT >> 24 & 0xff);

		// Subchunk1Size
		header[16] = (byte) (FMT_CHUNK_SIZE & 0xff);
		header[17] = (byte) (FMT_CHUNK_SIZE >> 8 & 0xff);
		header[18] = (byte) (FMT_CHUNK_SIZE >> 16 & 0xff);
		header[19] = (byte) (FMT_CHUNK_SIZE >> 24 & 0xff);

		// AudioFormat
		header[20] = 1;
		header[21] = 0;

		// NumChannels
		header[22] = (byte) NUM_CHANNELS;
		header[23] = 0;

		// SampleRate
		header[24] = (byte) (RECORDER_SAMPLERATE & 0xff);
		header[25] = (byte) (RECORDER_SAMPLERATE >> 8 & 0xff);
		header[26] = (byte) (RECORDER_SAMPLERATE >> 16 & 0xff);
		header[27] = (byte) (RECORDER_SAMPLERATE >> 24 & 0xff);

		// ByteRate
		final int byteRate = RECORDER_SAMPLERATE * NUM_CHANNELS * (RECORDER_BPP / 8);

		// 22050 samples per second × 1 channel × 2 bytes = 44100 bytes per second.
		header[28] = (byte) (byteRate & 0xff);
		header[29] = (byte) (byteRate >> 8 & 0xff);
		header[30] = (byte) (byteRate >> 16 & 0xff);
		header[31] = (byte) (byteRate >> 24 & 0xff);

		// BlockAlign
		final short blockAlign = (short) (NUM_CHANNELS * RECORDER_BPP / 8);

		// 1 channel × 16 bits / 8 = 2 bytes per sample frame.
		header[32] = (byte) (blockAlign & 0xff);
		header[33] = (byte) (blockAlign >> 8 & 0xff);

		// BitsPerSample
		header[34] = (byte) (RECORDER_BPP & 0xff);
		header[35] = (byte) (RECORDER_BPP >> 8 & 0xff);

		// Subchunk2ID
		header[36] = (byte) (RIFF_CHUNK_DATA & 0xff);
		header[37] = (byte) (RIFF_CHUNK_DATA >> 8 & 0xff);
		header[38] = (byte) (RIFF_CHUNK_DATA >> 16 & 0xff);
		header[39] = (byte) (RIFF_CHUNK_DATA >> 24 & 0xff);

		// Subchunk2Size
		header[40] = (byte) (byteSize & 0xff);
		header[41] = (byte) (byteSize >> 8 & 0xff);
		header[42] = (byte) (byteSize >> 16 & 0xff);
		header[43] = (byte) (byteSize >> 24 & 0xff);

		return header;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Disabled before stopPlaying releases it with the player.
		mVisualizer.setEnabled(false);
		stopPlaying();
		mPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
		mbIsPlaying = false;
	}

	/**
	 * Captures waveform data only, at half the maximum capture rate and with the largest supported
	 * capture size, and passes each buffer to mVisualizerView. mPlayer must already exist.
	 */
	public void setupVisualizer(){
		mVisualizer = new Visualizer(mPlayer.getAudioSessionId()); // Create the Visualizer object and attach it to our media player.
		mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		mVisualizer.setDataCaptureListener(
				new Visualizer.OnDataCaptureListener() {
					public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
													  int samplingRate) {
						mVisualizerView.updateVisualizer(bytes);
					}

					public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {}
				}, Visualizer.getMaxCaptureRate() / 2, true, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only action_done is handled here; other items go to the superclass.
		if(item.getItemId() != R.id.action_done)
			return super.onOptionsItemSelected(item);
		onActionDone();
		return true;
	}

	private void onActionDone() {
		performHomeAction();
	}

	/**
	 * Stops recording or playback first so that no open writer or player is using the recording
	 * when it is deleted, then resets the timer display to 0:00:000.
	 */
	private void onActionRestore() {
		if(mbIsRecording)
			stopRecording();

		if(mbIsPlaying)
			stopPlaying();

		if(mRecordedFile.exists()) {
			// drop the recording so the original file is used again
			mRecordedFile.delete();
		}

		setTime(0, 0, 0);
	}
}
