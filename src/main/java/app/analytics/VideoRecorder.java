/*
 * Records the rendered video and a tapped audio stream into one MP4 file. Video frames enter an
 * AVC encoder through its input surface, and encodeVideo() drains the encoder's output into a
 * MediaMuxer. The first encodeVideo() call also registers a read listener on the AudioTapRenderer,
 * whose buffers are copied, queued and written on a Handler by encodeAudio(). The muxer may start
 * only once the video track and, when audio is expected, the audio track are both added, so
 * whichever format arrives second starts it. Written timestamps for both tracks come from
 * System.nanoTime() with long stalls cut out, and release() stops the muxer only if video data was
 * written.
 */
package app.analytics;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import app.util.DebugLog;

import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.syvonex.player.sdk.exception.EncoderInitializationException;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class VideoRecorder implements Loggable {

	public static final String TAG = VideoRecorder.class.getSimpleName();
	public static final String MIME_VIDEO_AVC = "video/avc";

	/**
	 * Growth of the gap, 200 ms in microseconds, beyond which a delay counts as a stall and is
	 * removed from the written timeline.
	 */
	public static final double MAX_JITTER_US = TimeUnit.MILLISECONDS.toMicros(200);

	public interface EncoderCallback {
		void onEncodingFinished();

		void onRecordingFailed(Exception ex);
	}

	/**
	 * Sum of forward video timestamp steps written to the muxer; as an int it reaches at most
	 * about 2147 s (2^31 - 1 microseconds) before wrapping.
	 */
	public int videoDurationUs = 0;
	public Surface inputSurface;
	public MediaCodec videoEncoder;
	public MediaMuxer muxer;
	public MediaCodec.BufferInfo videoBufferInfo;

	public int videoTrackIndex;
	public boolean muxerStarted;
	public long videoBytesWritten = 0;

	public AudioTapRenderer.ReadListener readListener = null;
	public AudioTapRenderer renderer;
	public Handler handler;
	public Runnable drainTask;
	public EncoderCallback callback;
	public MediaFormat audioOutputFormat = null;
	public MediaCodec audioCodec;
	/**
	 * -1 until an audio track or codec is set up, then counts audio bytes written.
	 */
	public long audioBytesWritten = -1;
	public int audioTrackIndex;
	public MediaCodec.BufferInfo audioBufferInfo;
	/**
	 * Holds up to 10 written audio buffers for reuse by the read listener; offer() drops any
	 * beyond that.
	 */
	public final BlockingQueue<DecoderInputBuffer> bufferPool = new LinkedBlockingQueue<>(10);

	/**
	 * Offset subtracted from clock time to give video timestamps; it jumps up whenever a gap
	 * exceeds it by more than MAX_JITTER_US.
	 */
	public long videoDeltaUs = 0;
	/**
	 * 0 means no frame timed yet; otherwise the first frame's clock time or the last timestamp
	 * written.
	 */
	public long lastVideoPtsUs = 0;
	public long lastAudioPtsUs = 0;
	public final long frameIntervalUs;
	public long audioDeltaUs;
	/**
	 * Copied audio buffers waiting for the drain task; filled by the read listener, emptied one
	 * per posted task.
	 */
	public BlockingQueue<DecoderInputBuffer> audioQueue = new LinkedBlockingQueue<DecoderInputBuffer>();
	/**
	 * Whether the muxer must wait for an audio track; false while audio setup runs and after it
	 * fails.
	 */
	public boolean hasAudio;


	public VideoRecorder(final AudioTapRenderer renderer, int actualWidth, int actualHeight, int actualBitrate, File moviePath,
						 EncoderCallback callback, int frameRate) throws IOException {
		// Integer division: at 30 fps 1000/30 = 33 ms, so 33000 microseconds; a frameRate of 0
		// throws ArithmeticException.
		frameIntervalUs = TimeUnit.MILLISECONDS.toMicros(1000 / frameRate);
		this.callback = callback;
		videoBufferInfo = new MediaCodec.BufferInfo();
		videoBufferInfo.flags = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
		this.renderer = renderer;
		hasAudio = renderer != null && renderer.getTrackCount() > 0;
		audioBufferInfo = new MediaCodec.BufferInfo();
		MediaFormat videoFormat = createVideoFormat(actualWidth, actualHeight, actualBitrate, frameRate);
		// The encoder is configured before createInputSurface() and started after it, the order
		// MediaCodec needs for surface input.
		videoEncoder = MediaCodec.createEncoderByType(MIME_VIDEO_AVC);
		try {
			videoEncoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		} catch (Exception ex) {
			throw new EncoderInitializationException(videoFormat);
		}
		inputSurface = videoEncoder.createInputSurface();
		videoEncoder.start();
		muxer = new MediaMuxer(moviePath.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		// -1 marks a track not yet added to the muxer.
		videoTrackIndex = -1;
		audioTrackIndex = -1;
		muxerStarted = false;
	}

	/**
	 * Needs only the video track; called where audio setup has finished or given up, so the muxer
	 * can run without audio.
	 */
	private void startMuxerIfReady() {
		if ((videoTrackIndex >= 0) && (!muxerStarted)) {
			muxer.start();
			muxerStarted = true;
		}
	}

	public Surface getInputSurface() {
		return inputSurface;
	}

	public int getVideoDurationUs() {
		return videoDurationUs;
	}

	/**
	 * Stops further audio posts and reads first, then tears down codecs, the input surface and the
	 * muxer; each codec's teardown catches IllegalStateException so one failure does not skip the
	 * rest.
	 */
	public void release() {
		if (handler != null && drainTask != null) {
			handler.removeCallbacks(drainTask);
		}
		if (renderer != null) {
			renderer.setReadListener(null);
		}

		if (VERBOSE) {
			SdkLog.log(TAG, "releasing encoder objects");
		}

		try {
			if (videoEncoder != null) {
				videoEncoder.flush();
				videoEncoder.stop();
				videoEncoder.release();
				videoEncoder = null;
			}
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		}

		if (audioCodec != null) {
			try {
				audioCodec.flush();
				audioCodec.stop();
				audioCodec.release();
				audioCodec = null;
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
			}
		}

		if (inputSurface != null) {
			inputSurface.release();
		}

		try {
			if (muxer != null) {
				// stop() throws an exception if it hasn't been fed any data,
				// so it is only called once something has been written.
				if (muxerStarted && videoBytesWritten != 0) {
					muxer.stop();
				}
				muxer.release();
				muxer = null;
				muxerStarted = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Adds the video track; the muxer starts here only if the audio track is already in or no
	 * audio is expected, otherwise onAudioFormatChanged() starts it.
	 */
	private void onVideoFormatChanged(MediaFormat newFormat) {
		SdkLog.log(TAG, "Video encoder output format changed: " + newFormat);
		videoTrackIndex = muxer.addTrack(newFormat);
		if (audioTrackIndex >= 0 || !hasAudio) {
			muxer.start();
			muxerStarted = true;
		}
	}

	/**
	 * The first call installs the audio read listener and creates the Handler on this thread's
	 * Looper, so queued audio is written on the thread that first called encodeVideo(). Failures
	 * while draining go to callback.onRecordingFailed instead of being thrown.
	 */
	public void encodeVideo(final long timeUs, boolean endOfStream) {
		if (readListener == null) {
			readListener = new AudioTapRenderer.ReadListener() {
				@Override
				public void onRead(DecoderInputBuffer buffer, FormatHolder holder) {
					// A pooled buffer is reused when available; its data field is replaced below
					// either way, so a new one's capacity of 0 does not matter.
					DecoderInputBuffer outBuffer = bufferPool.poll();
					if (outBuffer == null) {
						outBuffer = new DecoderInputBuffer(0);
					} else {
						outBuffer.clear();
					}
					// A copy of the bytes, since the renderer reuses its buffer before the posted
					// drain task writes this one.
					ByteBuffer source = buffer.data.duplicate();
					((Buffer) source).position(0);
					outBuffer.data = ByteBuffer.allocateDirect(source.limit());
					outBuffer.data.put(source);
					((Buffer) outBuffer.data).flip();
					outBuffer.data.limit(buffer.data.limit());
					outBuffer.timeUs = buffer.timeUs;
					try {
						// Created without a bound, the queue fills only at Integer.MAX_VALUE
						// items, so in practice this offer returns at once.
						boolean added = audioQueue.offer(outBuffer, 500, TimeUnit.MILLISECONDS);
						if (!added) {
							Log.e(TAG, "Value has not been added position:" + buffer.timeUs);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The task is created once and reused for every post, so it keeps the
					// FormatHolder from the first read; each run takes one queued buffer, blocking
					// if none is there.
					if (drainTask == null) {
						drainTask = new Runnable() {
							@Override
							public void run() {
								try {
									DecoderInputBuffer taken = audioQueue.take();
									if (taken != null) {
										encodeAudio(taken, holder);
									}
								} catch (final Exception ex) {
									ex.printStackTrace();
									if (callback != null) {
										callback.onRecordingFailed(ex);
									}
								}
							}
						};
					}
					handler.post(drainTask);
				}

				@Override
				public void onEndOfStream() {
				}
			};
			handler = new Handler();
			if (renderer != null) {
				renderer.setReadListener(readListener);
			}
		}
		try {
			drainEncoder(timeUs, endOfStream);
		} catch (Exception ex) {
			ex.printStackTrace();
			if (callback != null) {
				callback.onRecordingFailed(ex);
			}
		}
	}

	/**
	 * Pulls all available encoded video and writes it to the muxer. Without endOfStream it stops
	 * at the first empty dequeue; with it, it keeps waiting until the encoder flags end of stream
	 * or the retry limit passes.
	 */
	private void drainEncoder(final long timeUs, boolean endOfStream) {
		// End of stream is signalled to the encoder only once the muxer has started.
		if (endOfStream && muxerStarted) {
			if (VERBOSE) {
				SdkLog.log(TAG, "sending EOS to encoder");
			}
			videoEncoder.signalEndOfInputStream();   // signalEndOfInputStream is only avail for video encode
		}

		ByteBuffer[] encoderOutputBuffers = videoEncoder.getOutputBuffers();
		int noOutputCounter = 0;

		while (true) {
			int encoderStatus = videoEncoder.dequeueOutputBuffer(videoBufferInfo, DEQUEUE_TIMEOUT_US);
			if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
				if (!endOfStream) {
					break;
				} else {
					// Example: the counter goes from 0 to 101 across 102 empty 10 ms dequeues,
					// then the method returns without calling onEncodingFinished.
					if (noOutputCounter > MAX_DEQUEUE_RETRIES) {
						return;
					}
					noOutputCounter++;
				}
			} else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				encoderOutputBuffers = videoEncoder.getOutputBuffers();
			} else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				// A second format change throws; encodeVideo() catches and reports it.
				if (muxerStarted) {
					throw new RuntimeException("format changed twice");
				}
				onVideoFormatChanged(videoEncoder.getOutputFormat());
				// If the audio format arrived before the video track existed, its track is added
				// now, which starts the muxer.
				if (audioOutputFormat != null && audioTrackIndex < 0 && hasAudio) {
					onAudioFormatChanged(audioOutputFormat);
				}
			} else if (encoderStatus < 0) {
				Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
			} else {
				ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
				if (encodedData == null) {
					throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
				}
				// Codec config data is not written as a sample; the muxer gets it from the output
				// format passed to addTrack.
				if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					videoBufferInfo.size = 0;
				}
				if (videoBufferInfo.size != 0) {
					// With audio expected but the muxer not started, an existing audio track is an
					// error; otherwise the frame is dropped and draining ends for this call.
					if (!muxerStarted && hasAudio) {
						if (audioTrackIndex >= 0) {
							throw new RuntimeException("muxer hasn't started");
						} else {
							// It is normal situation when video track began earlier
							// than audio track.
							videoBufferInfo.flags = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
							videoEncoder.releaseOutputBuffer(encoderStatus, false);
							return;
						}
					}
					encodedData.position(videoBufferInfo.offset);
					encodedData.limit(videoBufferInfo.offset + videoBufferInfo.size);

					// Example: last written 10,000,000 with offset 0; a frame after a stall at
					// 10,500,000 gives delta 500,000, over 200,000, so the offset becomes 500,000
					// and pts is 10,000,000. The next frame at 10,533,000 gives delta 533,000,
					// only 33,000 past the offset, so pts is 10,033,000 and the stall leaves no
					// gap.
					long currentTimestampUs = TimeUnit.NANOSECONDS.toMicros(System.nanoTime());
					if (lastVideoPtsUs == 0) {
						lastVideoPtsUs = currentTimestampUs;
					}
					long deltaUs = currentTimestampUs - lastVideoPtsUs;
					// Check if delta has changed too much
					// that means there was a hiccup in timestamps
					if (deltaUs - videoDeltaUs > MAX_JITTER_US) {
						videoDeltaUs = deltaUs;
						SdkLog.logFormatted(TAG, "Delta changed: %d", deltaUs);
					}


					videoBufferInfo.presentationTimeUs = currentTimestampUs - videoDeltaUs;

					if (muxerStarted) {
						// A timestamp behind the last written one becomes last + frameIntervalUs,
						// and lastVideoPtsUs keeps the last written value.
						if (lastVideoPtsUs > videoBufferInfo.presentationTimeUs) {
							SdkLog.logFormatted(TAG, "VIDEO: Last Written Position: %d CurrentPosition: %d",
												lastVideoPtsUs, videoBufferInfo.presentationTimeUs);
							videoBufferInfo.presentationTimeUs = lastVideoPtsUs + frameIntervalUs;
						} else {
							// Duration grows only by forward steps; a clamped frame adds nothing.
							videoDurationUs += videoBufferInfo.presentationTimeUs - lastVideoPtsUs;
							lastVideoPtsUs = videoBufferInfo.presentationTimeUs;
						}

						muxer.writeSampleData(videoTrackIndex, encodedData, videoBufferInfo);
						videoBytesWritten += videoBufferInfo.size;
						SdkLog.log(TAG, DebugLog.message("VIDEO: sent ").append(videoBufferInfo.size)
							.append(" bytes to muxer, ts=").append(videoBufferInfo.presentationTimeUs).append(" delta ").append(videoDeltaUs).toString());
					} else {
						SdkLog.log(TAG, "writeVideo -> Muxer hasn't been started yet. Skip writing");
					}
				}
				videoEncoder.releaseOutputBuffer(encoderStatus, false);
			}

			// Ends the loop once the encoder flags end of stream, whether or not it was requested.
			if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				if (!endOfStream) {
					Log.w(TAG, "reached end of stream unexpectedly");
				}
				break; // out of while
			}
		}

		// Reached only by leaving the loop with break, so the retry-limit and dropped-frame
		// returns skip it.
		if (callback != null && endOfStream) {
			callback.onEncodingFinished();
		}
	}

	/**
	 * Adds the audio track and starts the muxer if the video track is already in.
	 */
	private void onAudioFormatChanged(MediaFormat newFormat) {
		SdkLog.log(TAG, "Audio encoder output format changed: " + newFormat);
		audioTrackIndex = muxer.addTrack(newFormat);
		audioBytesWritten = 0;
		startMuxerIfReady();
	}

	/**
	 * Surface color format because frames arrive through the input surface; a key frame every 1 s;
	 * max input size of one byte per pixel, e.g. 1280 x 720 gives 921600.
	 */
	private MediaFormat createVideoFormat(int actualWidth, int actualHeight, int actualBitrate, int frameRate) {
		MediaFormat result = MediaFormat.createVideoFormat(MIME_VIDEO_AVC, actualWidth, actualHeight);
		result.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		result.setInteger(MediaFormat.KEY_BIT_RATE, actualBitrate);
		result.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
		result.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		result.setInteger(MediaFormat.KEY_MAX_HEIGHT, actualHeight);
		result.setInteger(MediaFormat.KEY_MAX_WIDTH, actualWidth);
		result.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, actualWidth * actualHeight);
		return result;
	}

	/**
	 * Writes one copied audio buffer to the muxer, setting up the audio track first if needed.
	 */
	private void encodeAudio(DecoderInputBuffer buffer, FormatHolder holder) {
		audioBufferInfo.flags = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
		// The whole copied buffer is one sample, from offset 0 to its limit.
		audioBufferInfo.size = buffer.data.limit();
		audioBufferInfo.presentationTimeUs = buffer.timeUs;
		audioBufferInfo.offset = 0;
		// Setup runs while no audio output format has been obtained: on the first buffer, and
		// again on later ones if the format probe below found nothing.
		if (audioTrackIndex < 0 && audioOutputFormat == null) {
			// Cleared during setup so a failed setup leaves video able to start the muxer alone.
			hasAudio = false;
			// Built from the source FormatHolder's mime type, sample rate, channel count and
			// bitrate with the AAC LC profile; max input size is set only when positive.
			MediaFormat audioFormat = new MediaFormat();
			audioFormat.setString(MediaFormat.KEY_MIME, holder.format.sampleMimeType);
			audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, holder.format.sampleRate);
			audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, holder.format.channelCount);
			audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, holder.format.bitrate);
			int maxInputSize = holder.format.maxInputSize;
			if (maxInputSize > 0) {
				audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
			}
			// A codec from an earlier setup whose probe saw no format is replaced, not kept.
			if (audioCodec != null) {
				audioCodec.release();
			}
			try {
				audioCodec = MediaCodec.createEncoderByType(holder.format.sampleMimeType);
			} catch (IOException ex) {
				Log.e(TAG, DebugLog.message("Codec '").append(holder.format.sampleMimeType).append("' Can't be created").toString());
				// When no codec can be created, audio reads stop and the muxer starts with video
				// alone if the video track is in.
				if (renderer != null) {
					renderer.setReadListener(null);
				}
				startMuxerIfReady();
				return;
			} catch (IllegalArgumentException ex) {
				Log.e(TAG, DebugLog.message("Wrong argument for ").append(holder.format.sampleMimeType).toString());
				ex.printStackTrace();
				if (renderer != null) {
					renderer.setReadListener(null);
				}
				startMuxerIfReady();
				return;
			}
			try {
				audioCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				audioCodec.start();
				audioBytesWritten = 0;
				hasAudio = true;
			} catch (IllegalStateException | IllegalArgumentException ex) {
				Log.e(TAG, DebugLog.message("codec '").append(holder.format.sampleMimeType).append("' failed configuration.").toString());
				Log.e(TAG, "audioFormat:" + audioFormat);
				if (renderer != null) {
					renderer.setReadListener(null);
				}
				// After a configure failure hasAudio stays false, so a later video format change
				// starts the muxer without audio.
				readListener = null;
				audioCodec.release();
				audioCodec = null;
				return;
			}

			if (!VERBOSE) return;

			// The codec receives no input in this class; it runs only so its output format can
			// describe the audio track, while the copied bytes go to the muxer as they are. One 10
			// ms dequeue looks for that format; if it has not appeared, audioOutputFormat stays
			// null and the next buffer repeats the setup.
			int outBufIndex = audioCodec.dequeueOutputBuffer(audioBufferInfo, DEQUEUE_TIMEOUT_US);
			if (outBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				audioOutputFormat = audioCodec.getOutputFormat();
				// Without a video track yet, drainEncoder() adds this audio track when the video
				// format arrives.
				if (videoTrackIndex >= 0) {
					onAudioFormatChanged(audioOutputFormat);
				}
			}
		}

		// Buffers arriving before the muxer starts are neither written nor returned to the pool.
		ByteBuffer actualBuffer = buffer.data;

		if (muxerStarted && actualBuffer != null) {
			// Calculate next timestamp.
			// Timestamp from DecoderInputBuffer may be inaccurate
			// and cause big changes in the next position
			// which in turn may cause issues while merging
			// audio and video tracks into mp4 container
			long currentTime = TimeUnit.NANOSECONDS.toMicros(System.nanoTime());
			// Same stall removal as for video, with its own offset.
			if (lastAudioPtsUs == 0) {
				lastAudioPtsUs = currentTime;
			}

			long deltaUs = currentTime - lastAudioPtsUs;
			// Check if delta has changed too much
			// that means there was a hiccup in timestamps
			if (deltaUs - audioDeltaUs > MAX_JITTER_US) {
				audioDeltaUs = deltaUs;
			}
			audioBufferInfo.presentationTimeUs = currentTime - audioDeltaUs;

			// A timestamp behind the last written one is clamped to it, not advanced by a frame
			// interval, and lastAudioPtsUs stays unchanged.
			if (lastAudioPtsUs > audioBufferInfo.presentationTimeUs) {
				audioBufferInfo.presentationTimeUs = lastAudioPtsUs;
				SdkLog.logFormatted(TAG, "AUDIO: Last Written Position: %d CurrentPosition: %d",
									lastAudioPtsUs, audioBufferInfo.presentationTimeUs);
			} else {
				lastAudioPtsUs = audioBufferInfo.presentationTimeUs;
			}

			muxer.writeSampleData(audioTrackIndex, actualBuffer, audioBufferInfo);
			// Returned to the pool only after writing; dropped if the pool already holds 10.
			bufferPool.offer(buffer);
			SdkLog.log(TAG, DebugLog.message("AUDIO: sent ").append(audioBufferInfo.size)
				.append(" bytes to muxer, ts=").append(audioBufferInfo.presentationTimeUs).append(". delta ").append(audioDeltaUs).toString());
			audioBytesWritten += audioBufferInfo.size;
		}
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	public static final boolean VERBOSE = true;

	/**
	 * Each dequeue waits at most 10 ms.
	 */
	public static final int DEQUEUE_TIMEOUT_US = 10000;
	public static final int MAX_DEQUEUE_RETRIES = 100;

}
