/*
 * Merges several media files into one MPEG-4 file by re-encoding them in turn through one H.264
 * video encoder and one AAC audio encoder, both configured from a chosen main file. transcode
 * finds the encoders and opens one extractor per input. For each file it creates decoders and
 * calls performExtraction, whose polling loop feeds samples to the decoders, draws decoded video
 * onto the encoder's input surface, copies decoded audio into the audio encoder and writes encoder
 * output to a single muxer. Shared fields hold per-file end-of-stream flags, the muxer's tracks
 * and start state, and ptsOffsetUs, which moves each later file's timestamps past the previous
 * one.
 */
package app.player.merge;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.view.Surface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One instance drives one merge. The public fields carry state between the pump methods and across
 * input files. muxerStarted, the track indexes, ptsOffsetUs, totalDurationUs, the last-written
 * timestamps, silenceBuffer and the extractors list build up over a run and nothing here resets
 * them, so the code handles one prepare call per instance.
 */
public class ResolutionChanger {

    public static final String TAG = "d";

    /**
     * Wait used by the dequeue calls, except the zero-wait output poll in encodeSilence: 10,000
     * microseconds, so an idle codec call blocks for about 10 ms at most.
     */
    public static final int TIMEOUT_US = 10_000;
    /**
     * Used for the output video only when the main file's video format has no frame-rate key.
     */
    public static final int DEFAULT_FRAME_RATE = 25;
    public static final int I_FRAME_INTERVAL = 2; // In seconds

    /**
     * Both MIME strings are looked up among encoders in transcode. The AAC one only decides which
     * audio encoder is picked; the audio output format copies the main file's own MIME.
     */
    public static final String AAC_MIME = "audio/mp4a-latm";
    public static final String AVC_MIME = "video/avc";
    /**
     * Fixed output bit rates in bits per second, set on the encoders whatever the input bit rates
     * are.
     */
    public static final int VIDEO_BITRATE = 16_777_216;
    public static final int AUDIO_BITRATE = 131_072;

    /**
     * Multiplied by the audio encoder's channel count to size the zero-filled PCM buffer that
     * becomes encoded silence.
     */
    public static final int SILENCE_BYTES_PER_CHANNEL = 512;

    public final File outputFile;

    public ProgressListener progressListener;

    /**
     * Filled by the constructor with addAll, so later changes to the caller's list do not change
     * which files are merged.
     */
    public final List<String> inputPaths = new ArrayList<>();

    /**
     * Filled by openExtractors with one extractor per input path, in the same order, each with its
     * first video track already selected; transcode releases each one after its file is processed.
     */
    public final List<MediaExtractor> extractors = new ArrayList<>();

    /**
     * Index into inputPaths of the file whose video size, frame rate and audio parameters define
     * the output; checked against the list size in the constructor.
     */
    public final int mainFileIndex;

    /**
     * Set once the muxer has been started. While an encoder has reported its format and this is
     * still false, the feed and drain methods return early; it stays true for all later files.
     */
    public boolean muxerStarted;

    /**
     * Microseconds added to later files' timestamps so their samples follow the previous file's;
     * raised at the end of each performExtraction call.
     */
    public long ptsOffsetUs;

    /**
     * Encoder buffer arrays fetched in transcode; the indexes returned by dequeue calls index into
     * them, and the drains replace them on INFO_OUTPUT_BUFFERS_CHANGED.
     */
    public ByteBuffer[] videoEncoderOutputBuffers;
    public ByteBuffer[] audioEncoderInputBuffers;
    public ByteBuffer[] audioEncoderOutputBuffers;


    public MediaCodec videoEncoder;
    public MediaCodec audioEncoder;

    /**
     * Set by cancel and checked at the top of each pump-loop pass. Once it is true, the current
     * file stops and each remaining file's loop runs zero passes.
     */
    public boolean cancelled = false;
    /**
     * Muxer track indexes, -1 until added; each is assigned once and reused for every later file.
     */
    public int videoTrackIndex = -1;
    public int audioTrackIndex = -1;

    /**
     * Per-file end-of-stream flags for each stage, reset at the start of performExtraction. The
     * pump loop ends when both encoder flags are true. For a file that is not the last, the
     * encoder flags are set without the encoder seeing end of stream, so it can take the next
     * file's input.
     */
    public boolean videoExtractorEos;
    public boolean videoDecoderEos;
    public boolean videoEncoderEos;

    public boolean audioExtractorEos;
    public boolean audioDecoderEos;
    public boolean audioEncoderEos;


    /**
     * Sum of each input's video track duration in microseconds, filled by openExtractors and used
     * as the denominator for progress percentages.
     */
    public long totalDurationUs;

    /**
     * Reused BufferInfo objects. Each dequeueOutputBuffer fills one, and the drains read its size,
     * flags and timestamp back, as does performExtraction after its loop.
     */
    public MediaCodec.BufferInfo videoDecoderBufferInfo;
    public MediaCodec.BufferInfo videoEncoderBufferInfo;
    public ByteBuffer[] videoDecoderInputBuffers;
    public ByteBuffer[] videoDecoderOutputBuffers;
    /**
     * Output formats reported by the codecs through INFO_OUTPUT_FORMAT_CHANGED, cleared per file.
     * A non-null encoder format while muxerStarted is false holds back feeding and draining until
     * the muxer starts.
     */
    public MediaFormat videoDecoderFormat;
    public MediaFormat audioEncoderFormat;

    // Buffers can not be final because we release and setup new if they change dynamically
    public ByteBuffer[] audioDecoderInputBuffers;
    public ByteBuffer[] audioDecoderOutputBuffers;

    public MediaFormat audioDecoderFormat;
    public MediaFormat videoEncoderFormat;

    public MediaCodec.BufferInfo audioDecoderBufferInfo;
    public MediaCodec.BufferInfo audioEncoderBufferInfo;

    /**
     * Timestamps of the last audio and video samples written to the muxer. The encoder drains use
     * them to keep each track's timestamps from going backwards.
     */
    public long lastAudioWrittenUs = 0;
    public long lastVideoWrittenUs;

    /**
     * Encoded silence made once by encodeSilence and rewound for each later write. silenceInfo
     * keeps the encoded size, while its timestamp is rewritten for each video frame.
     */
    public ByteBuffer silenceBuffer;
    public MediaCodec.BufferInfo silenceInfo;

    /**
     * Constructor.
     *
     * @param inputFiles      video files to merge.
     * @param outputFile      output merged file.
     * @param newMainFileIndex index of the file used as a source of parameters.
     */
    public ResolutionChanger(List<String> inputFiles,
                             File outputFile,
                             int newMainFileIndex) {
        inputPaths.addAll(inputFiles);
        this.outputFile = outputFile;
        // The index is checked after the paths are copied, so the bound is the size of the copied
        // list: with three paths, 0 to 2 pass and 3 throws.
        if (newMainFileIndex < 0
                || newMainFileIndex >= inputPaths.size()) {
            throw new IllegalArgumentException("Index of the main file should be in range["
                    + "0,"
                    + inputPaths.size()
                    + ").");
        }
        mainFileIndex = newMainFileIndex;
    }

    /**
     * Returns the mime type from the format.
     */
    public static String getMime(MediaFormat format) {
        // Reads the string stored under KEY_MIME. The two checks below sort a track by its prefix,
        // so audio/mp4a-latm counts as audio and video/avc as video.
        return format.getString(MediaFormat.KEY_MIME);
    }

    /**
     * Returns true if the format is for audio.
     */
    public static boolean isAudioFormat(MediaFormat format) {
        return getMime(format).startsWith("audio/");
    }

    /**
     * Returns true if the format is for video.
     */
    public static boolean isVideoFormat(MediaFormat format) {
        return getMime(format).startsWith("video/");
    }

    /**
     * Creates the output file if needed and merges the input files into it.
     *
     * @throws FileNotFoundException   Thrown if the output file can not be found or created.
     * @throws Exception   Thrown if transcoding goes wrong.
     */
    public File prepare() throws Exception {
        // The short-circuit calls createNewFile only when the file is missing; an existing file is
        // passed on to transcode as it is.
        if (outputFile.exists() || outputFile.createNewFile()) {
            transcode();
        } else {
            throw new FileNotFoundException(outputFile.getName()
                    + " can not be found and created.");
        }
        // Reached only after transcode returns without throwing.
        return outputFile;
    }

    /**
     * Returns the first codec capable of encoding the specified MIME type, or null if no
     * match was found.
     */
    public static MediaCodecInfo findEncoder(String mimeType) {

        // API 21 and later scan a MediaCodecList built with ALL_CODECS; older releases walk the
        // static list by index. Both branches return the first encoder whose supported types match
        // the MIME, ignoring case, or null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecInfo[] codecInfos
                    = (new MediaCodecList(MediaCodecList.ALL_CODECS)).getCodecInfos();
            for (MediaCodecInfo codecInfo : codecInfos) {
                if (!codecInfo.isEncoder()) {
                    continue;
                }

                String[] types = codecInfo.getSupportedTypes();
                for (String type : types) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        return codecInfo;
                    }
                }
            }
            return null;

        } else {
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

                if (!codecInfo.isEncoder()) {
                    continue;
                }

                String[] types = codecInfo.getSupportedTypes();
                for (String type : types) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        return codecInfo;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Opens one extractor per path, selects its first video track and adds that track's
     * KEY_DURATION to totalDurationUs. It runs before any codec is created, so an input that
     * cannot be opened fails first.
     */
    private void openExtractors() throws IOException {
        // Create video extractors and determine selected tracks That will decode and encode.
        for (int i = 0; i < inputPaths.size(); i++) {
            MediaExtractor extractor = createExtractor(inputPaths.get(i));
            MediaFormat videoFormat = extractor.getTrackFormat(selectVideoTrack(extractor));
            // Sum of the video durations, used as an estimate for progress.
            totalDurationUs += videoFormat.getLong(MediaFormat.KEY_DURATION);
            // Inserting at i into a list of size i appends, so extractors stays aligned with
            // inputPaths.
            extractors.add(i, extractor);
        }
    }


    /**
     * Transcodes all input files one after another into the output file.
     *
     * Throws exception if transcoding goes wrong.
     */
    private void transcode() throws Exception {

        MediaExtractor audioExtractor = null;
        MediaFormat audioDecoderInputAudioFormat = null;

        InputSurface inputSurface = null;

        MediaMuxer muxer = null;
        // Keeps the first exception raised while releasing resources; later ones are dropped. It
        // is thrown after cleanup only when the main body finished normally, since an exception
        // from the body propagates out of the finally block instead.
        Exception exception = null;

        // Both encoders must be found before any extractor is opened; a missing one throws
        // IllegalArgumentException before anything needs releasing.
        MediaCodecInfo videoCodecInfo = findEncoder(AVC_MIME);

        if (videoCodecInfo == null) {
            throw new IllegalArgumentException("Video encoder with such mime type cannot be found:"
                    + AVC_MIME);
        }

        MediaCodecInfo audioCodecInfo = findEncoder(AAC_MIME);

        if (audioCodecInfo == null) {
            throw new IllegalArgumentException("Audio encoder with such mime type cannot be found:"
                    + AAC_MIME);
        }

        openExtractors();

        // Create video renderer.
        SurfaceRenderer videoRenderer = null;

        try {
            // The main file's video track fixes the output width, height and frame rate; every
            // file's decoder draws into this one encoder input.
            final MediaExtractor mainExtractor = extractors.get(mainFileIndex);
            final MediaFormat inputVideoFormat = mainExtractor.getTrackFormat(
                    selectVideoTrack(mainExtractor));
            final int videoWidth = inputVideoFormat.getInteger(MediaFormat.KEY_WIDTH);
            final int videoHeight = inputVideoFormat.getInteger(MediaFormat.KEY_HEIGHT);

            MediaFormat outputVideoFormat = MediaFormat.createVideoFormat(
                    AVC_MIME,
                    videoWidth,
                    videoHeight
            );

            // COLOR_FormatSurface is set because frames reach the encoder through its input
            // surface, not through input byte buffers.
            outputVideoFormat.setInteger(
                    MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
            );
            outputVideoFormat.setInteger(MediaFormat.KEY_BIT_RATE, VIDEO_BITRATE);
            outputVideoFormat.setInteger(
                    MediaFormat.KEY_FRAME_RATE,
                    inputVideoFormat.containsKey(MediaFormat.KEY_FRAME_RATE)
                            ? inputVideoFormat.getInteger(MediaFormat.KEY_FRAME_RATE)
                            : DEFAULT_FRAME_RATE
            );
            outputVideoFormat.setInteger(
                    MediaFormat.KEY_I_FRAME_INTERVAL,
                    I_FRAME_INTERVAL
            );
            outputVideoFormat.setInteger(
                    MediaFormat.KEY_MAX_HEIGHT,
                    videoHeight
            );
            outputVideoFormat.setInteger(
                    MediaFormat.KEY_MAX_WIDTH,
                    videoWidth
            );
            // Sized at one byte per pixel of the main video: 1920 by 1080 gives 2,073,600.
            outputVideoFormat.setInteger(
                    MediaFormat.KEY_MAX_INPUT_SIZE,
                    videoWidth * videoHeight
            );

            // Carries the encoder's input surface out of createEncoderWithSurface, which returns
            // the codec itself.
            AtomicReference<Surface> surfaceReference = new AtomicReference<>();

            videoEncoder = createEncoderWithSurface(
                    videoCodecInfo,
                    outputVideoFormat,
                    surfaceReference
            );

            // makeCurrent is called before the SurfaceRenderer is built. Each file's video decoder
            // is later configured to output to the renderer's surface.
            inputSurface = new InputSurface(surfaceReference.get());
            inputSurface.makeCurrent();
            videoRenderer = new SurfaceRenderer();

            // Create audio encoder.

            audioExtractor = createExtractor(inputPaths.get(mainFileIndex));

            MediaFormat outputAudioFormat = null;

            // This extra extractor over the main file only supplies the audio format. With no
            // audio track, selectAudioTrack returns -1, no audio encoder is created and
            // audioEncoder stays null for the whole merge.
            int inputAudioTrackId = selectAudioTrack(audioExtractor);

            if (inputAudioTrackId >= 0) {
                // Audio Encoder would be coded in such a format.
                MediaFormat inputAudioFormat = audioExtractor.getTrackFormat(
                        inputAudioTrackId
                );
                // The output audio format copies the main file's MIME, sample rate and channel
                // count, plus its KEY_MAX_INPUT_SIZE and KEY_AAC_PROFILE; getInteger throws if the
                // track lacks one of those keys.
                outputAudioFormat = MediaFormat.createAudioFormat(
                        inputAudioFormat.getString(MediaFormat.KEY_MIME),
                        inputAudioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                        inputAudioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                );

                outputAudioFormat.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BITRATE);

                outputAudioFormat.setInteger(
                        MediaFormat.KEY_MAX_INPUT_SIZE,
                        inputAudioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
                );

                outputAudioFormat.setInteger(
                        MediaFormat.KEY_AAC_PROFILE,
                        inputAudioFormat.getInteger(MediaFormat.KEY_AAC_PROFILE)
                );
                audioExtractor.release();
                audioEncoder = createEncoder(audioCodecInfo, outputAudioFormat);
            }

            // Encoder buffer arrays are fetched once here. The audio arrays are fetched only when
            // an audio encoder exists.
            videoEncoderOutputBuffers = videoEncoder.getOutputBuffers();
            if (audioEncoder != null) {
                audioEncoderInputBuffers = audioEncoder.getInputBuffers();
                audioEncoderOutputBuffers = audioEncoder.getOutputBuffers();
            }

            // The muxer is created here but started later, inside performExtraction, once the
            // encoder formats are known.
            muxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            if (progressListener != null) {
                progressListener.onStarted();
            }

            // Declared outside the loop so each file's decoder, when one was created, can be
            // stopped and reset to null after that file.
            MediaCodec audioDecoder = null;

            for (int i = 0; i < inputPaths.size(); i++) {
                MediaExtractor videoExtractor = extractors.get(i);
                // A second extractor per file reads the audio track, since the video extractor has
                // only its video track selected.
                MediaExtractor justAudioExtractor = createExtractor(inputPaths.get(i));
                MediaFormat fileVideoFormat = videoExtractor.getTrackFormat(selectVideoTrack(videoExtractor));
                MediaCodec videoDecoder = createDecoderToSurface(
                        fileVideoFormat,
                        videoRenderer.getSurface()
                );

                inputAudioTrackId = selectAudioTrack(justAudioExtractor);

                if (inputAudioTrackId >= 0) {
                    audioDecoderInputAudioFormat = justAudioExtractor.getTrackFormat(
                            inputAudioTrackId
                    );
                } else {
                    audioDecoderInputAudioFormat = null;
                }
                // Audio from this file is re-encoded only when its sample rate and channel count
                // equal the output's, for example 44,100 Hz stereo into a 44,100 Hz stereo output.
                // A 48,000 Hz or mono file, or one without audio, gets a null audio decoder in
                // performExtraction and so gets encoded silence.
                boolean useFileAudio = false;

                if (audioDecoderInputAudioFormat != null && outputAudioFormat != null) {

                    final int inSampleRate = audioDecoderInputAudioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    final int inChannelCount = audioDecoderInputAudioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

                    final int outSampleRate = outputAudioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    final int outChannelCount = outputAudioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    useFileAudio = (inSampleRate == outSampleRate) & (inChannelCount == outChannelCount);

                    // The decoder is created whenever both formats exist, even if it goes unused,
                    // and is stopped and released after the file either way.
                    audioDecoder = createDecoder(audioDecoderInputAudioFormat);
                }
                // The last argument is true only for the final file, for example i == 2 of three
                // inputs; only then do the encoders receive end of stream.
                performExtraction(
                        videoExtractor,
                        !useFileAudio ? null : justAudioExtractor,
                        videoDecoder,
                        videoEncoder,
                        !useFileAudio ? null : audioDecoder,
                        audioEncoder,
                        muxer,
                        inputSurface,
                        videoRenderer,
                        fileVideoFormat,
                        audioDecoderInputAudioFormat,
                        inputPaths.size() == i + 1
                );

                // Per-file decoders and extractors are released here, while the shared encoders,
                // muxer and surfaces stay open for the next file. Extractor release failures are
                // recorded instead of thrown, so the loop goes on.
                videoDecoder.stop();
                videoDecoder.release();
                if (audioDecoder != null) {
                    audioDecoder.stop();
                    audioDecoder.release();
                    audioDecoder = null;
                }
                try {
                    videoExtractor.release();
                } catch (Exception e) {
                    if (exception == null) {
                        exception = e;
                    }
                }
                try {
                    justAudioExtractor.release();
                } catch (Exception e) {
                    if (exception == null) {
                        exception = e;
                    }
                }
            }

        } finally {
            // Cleanup runs whether the body finished, threw or was cancelled. Each step records
            // the first failure and carries on, so later resources are still released.
            if (videoRenderer != null) {
                try {
                    videoRenderer.release();
                } catch (Exception e) {
                    if (exception == null) {
                        exception = e;
                    }
                }
            }

            try {
                if (videoEncoder != null) {
                    videoEncoder.stop();
                    videoEncoder.release();
                }
            } catch (Exception e) {
                if (exception == null) {
                    exception = e;
                }
            }
            try {
                if (audioEncoder != null) {
                    audioEncoder.stop();
                    audioEncoder.release();
                }
            } catch (Exception e) {
                if (exception == null) {
                    exception = e;
                }
            }
            if (muxer != null) {
                try {
                    muxer.stop();
                    muxer.release();
                } catch (Exception e) {
                    if (exception == null) {
                        exception = e;
                    }
                }
            }
            if (inputSurface != null) {
                try {
                    inputSurface.release();
                } catch (Exception e) {
                    if (exception == null) {
                        exception = e;
                    }
                }
            }
        }
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Runs the pump loop for one file. Each pass feeds one sample to each decoder, moves at most
     * one decoded buffer per stream onward, drains one encoder output per stream to the muxer and
     * then starts the muxer if it can. Afterwards it raises ptsOffsetUs so the next file starts
     * after this one.
     */
    private void performExtraction(MediaExtractor videoExtractor, MediaExtractor audioExtractor,
                                   MediaCodec videoDecoder, MediaCodec videoEncoder,
                                   MediaCodec audioDecoder, MediaCodec audioEncoder,
                                   MediaMuxer muxer, InputSurface inputSurface,
                                   SurfaceRenderer videoRenderer,
                                   MediaFormat videoInputFormat, MediaFormat audioInputFormat,
                                   boolean isLastFile) {

        // Buffer arrays and BufferInfo objects are refreshed per file because the decoders are new
        // for each file. The encoder BufferInfos are new too, so their timestamps read zero until
        // the encoder outputs again.
        videoDecoderInputBuffers = videoDecoder.getInputBuffers();
        videoDecoderOutputBuffers = videoDecoder.getOutputBuffers();
        videoDecoderBufferInfo   = new MediaCodec.BufferInfo();
        videoEncoderBufferInfo   = new MediaCodec.BufferInfo();
        audioDecoderInputBuffers  = null;
        audioDecoderOutputBuffers = null;

        if (audioDecoder != null) {
            audioDecoderInputBuffers  = audioDecoder.getInputBuffers();
            audioDecoderOutputBuffers = audioDecoder.getOutputBuffers();
        }
        audioDecoderBufferInfo  = new MediaCodec.BufferInfo();
        audioEncoderBufferInfo  = new MediaCodec.BufferInfo();

        videoDecoderFormat = null;
        audioDecoderFormat = null;
        videoEncoderFormat = null;
        audioEncoderFormat = null;
        videoExtractorEos = false;
        videoDecoderEos   = false;
        videoEncoderEos   = false;
        // A missing extractor, decoder or encoder counts as already at end of stream, so the loop
        // waits only on stages that exist. With no audio encoder at all, audio is done from the
        // start and the loop ends on video alone.
        audioExtractorEos = audioExtractor == null;
        audioDecoderEos = audioDecoder == null;
        audioEncoderEos = audioEncoder == null;
        // Index of a decoded audio buffer still waiting for an encoder input buffer, or -1. It is
        // kept between passes through the return value of drainAudioDecoder.
        int pendingAudioDecoderOutputBufferIndex = -1;

        // Here is where all processing begins
        while ((!videoEncoderEos || !audioEncoderEos) && !cancelled) {
            // Order within a pass: feed both decoders, drain the decoders into the encoders, then
            // drain the encoders into the muxer. Each call returns early when its stage is
            // finished or must wait for the muxer.
            feedVideoInput(videoExtractor, videoDecoder);
            feedAudioInput(audioExtractor, audioDecoder);

            drainVideoDecoder( videoDecoder,  videoEncoder,  inputSurface,  videoRenderer, isLastFile );
            pendingAudioDecoderOutputBufferIndex = drainAudioDecoder(  audioDecoder,  audioEncoder, isLastFile, pendingAudioDecoderOutputBufferIndex);
            drainVideoEncoder( videoEncoder, audioDecoder, audioEncoder,  muxer);
            drainAudioEncoder(  audioDecoder, audioEncoder, muxer);
            // Tracks are added and the muxer started once for the whole output, as soon as the
            // video encoder reports its format and, when this file feeds the audio encoder, the
            // audio encoder reports its format too. Because muxerStarted and the track indexes are
            // fields, later files reuse the same tracks.
            if (!muxerStarted && videoEncoderFormat != null
                    && (audioDecoder == null || audioEncoderFormat != null)) {
                // The checks against -1 and muxerStarted keep a track from being added twice;
                // MediaMuxer accepts addTrack only before start.
                if (videoTrackIndex < 0) {
                    videoTrackIndex = muxer.addTrack(videoEncoderFormat);
                }
                // An audio track is added only once the audio encoder has reported a format. When
                // this file has no audio decoder, the muxer may start with only the video track.
                if ( audioTrackIndex < 0 && audioEncoderFormat != null) {
                    audioTrackIndex = muxer.addTrack(audioEncoderFormat);
                }
                if (!muxerStarted) {
                    muxer.start();
                    muxerStarted = true;
                }
            }
        }

        // The encoder's last output timestamp was set with the current offset already added, and
        // the next file starts 1,000 microseconds after it. A last frame at 4,960,000 gives an
        // offset of 4,961,000, so the next file's frame at 0 is stamped 4,961,000.
        if(videoEncoderBufferInfo.presentationTimeUs > ptsOffsetUs) {
            ptsOffsetUs = videoEncoderBufferInfo.presentationTimeUs + 1000;
        }

        // The audio decoder's last timestamp is compared as the decoder reported it, without the
        // offset, and replaces the offset only when it is larger.
        if(audioDecoderBufferInfo != null && audioDecoderBufferInfo.presentationTimeUs > ptsOffsetUs) {
            ptsOffsetUs =  audioDecoderBufferInfo.presentationTimeUs;
        }
    }

    /**
     * Reads the next video sample from the extractor and queues it to the video decoder.
     */
    private void feedVideoInput(MediaExtractor extractor, MediaCodec decoder) {
        // Once the video encoder has reported its format, input stops until the muxer starts, so
        // the pipeline does not run ahead of the muxer.
        if (!videoExtractorEos
                && (videoEncoderFormat == null || muxerStarted)) {
            int decoderInputBufferIndex = decoder.dequeueInputBuffer(TIMEOUT_US);

            if (decoderInputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return;
            }

            ByteBuffer decoderInputBuffer = videoDecoderInputBuffers[decoderInputBufferIndex];
            // readSampleData returns -1 once no sample is left; then nothing is queued here and
            // the end-of-stream buffer below reuses this index.
            int size = extractor.readSampleData(decoderInputBuffer, 0);
            long presentationTime = extractor.getSampleTime();

            if (size >= 0) {
                decoder.queueInputBuffer(
                        decoderInputBufferIndex,
                        0,
                        size,
                        presentationTime,
                        extractor.getSampleFlags()
                );
            }

            // When the extractor has no more samples, an empty buffer flagged end of stream is
            // queued to the decoder, on an input buffer of its own: a buffer that took the last
            // sample is already queued.
            videoExtractorEos = !extractor.advance() && size < 0;

            if (videoExtractorEos) {
                decoder.queueInputBuffer(
                        decoderInputBufferIndex,
                        0,
                        0,
                        0,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        }
    }

    /**
     * Selects the first video track as a side effect and returns its index, or -1 when the file
     * has no video track.
     */
    private int selectVideoTrack(MediaExtractor extractor) {
        final int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (isVideoFormat(format)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Only sets the flag. The pump loop stops at its next check, and transcode still runs its
     * cleanup before returning.
     */
    public void cancel() {
        this.cancelled = true;
    }


    /**
     * Configured without a surface, so decoded audio arrives in output byte buffers that
     * drainAudioDecoder copies into the encoder.
     */
    private MediaCodec createDecoder(MediaFormat inputFormat) throws IOException {
        MediaCodec decoder = MediaCodec.createDecoderByType(getMime(inputFormat));
        decoder.configure(inputFormat, null, null, 0);
        decoder.start();
        return decoder;
    }

    /**
     * Created by the exact codec name that findEncoder returned, not by MIME type, then configured
     * for encoding and started.
     */
    private MediaCodec createEncoder(MediaCodecInfo codecInfo,
                                     MediaFormat format) throws IOException {
        MediaCodec encoder = MediaCodec.createByCodecName(codecInfo.getName());
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();

        return encoder;
    }

    /**
     * Queues the same zero-filled PCM, with timestamp 0 and flags 0, until the encoder returns an
     * output buffer with data that is not codec config, then returns a copy of that first encoded
     * frame. The output poll does not wait, so several silent inputs may be queued before one
     * comes out; bufferInfoOut receives that output's size.
     */
    private ByteBuffer encodeSilence(MediaCodec encoder, int size,
                                     byte[] preBuilt, MediaCodec.BufferInfo bufferInfoOut) {
        while (true) {
            int inputBufIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
            if (inputBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                ByteBuffer dstBuf = audioEncoderInputBuffers[inputBufIndex];
                dstBuf.position(0);
                dstBuf.put(preBuilt, 0, size);
                encoder.queueInputBuffer(inputBufIndex, 0, size,  0, 0);

                int outputBufIndex = encoder.dequeueOutputBuffer( bufferInfoOut, 0);

                // Negative status codes and empty buffers lead to another pass, which queues one
                // more silent input.
                if (outputBufIndex >= 0 && bufferInfoOut.size > 0) {
                    // Codec config data is dropped, since only a playable frame is wanted.
                    if ((bufferInfoOut.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        encoder.releaseOutputBuffer(outputBufIndex, false);
                        continue;
                    }

                    // Copied out, since the codec reuses the buffer once it is released.
                    ByteBuffer output = audioEncoderOutputBuffers[outputBufIndex].duplicate();
                    output.limit(bufferInfoOut.offset + bufferInfoOut.size);
                    output.position(bufferInfoOut.offset);
                    ByteBuffer data = ByteBuffer.allocate(bufferInfoOut.size);
                    data.put(output);
                    data.flip();
                    encoder.releaseOutputBuffer(outputBufIndex, false);

                    return data;
                }
            }
        }
    }


    /**
     * Each call opens the path anew, so an input file is read through several independent
     * extractors.
     */
    private MediaExtractor createExtractor(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);

        return extractor;
    }

    /**
     * Decoded frames go to the given surface; drainVideoDecoder shows them by releasing output
     * buffers with render set to true.
     */
    private MediaCodec createDecoderToSurface(MediaFormat inputFormat, Surface surface)
            throws IOException {
        MediaCodec decoder = MediaCodec.createDecoderByType(getMime(inputFormat));
        decoder.configure(inputFormat, surface, null, 0);
        decoder.start();
        return decoder;
    }

    /**
     * createInputSurface is valid only between configure and start, which fixes the order of these
     * calls.
     */
    private MediaCodec createEncoderWithSurface(MediaCodecInfo codecInfo,
                                                MediaFormat format,
                                                AtomicReference<Surface> surfaceReference)
            throws IOException {
        MediaCodec encoder = MediaCodec.createByCodecName(codecInfo.getName());
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        surfaceReference.set(encoder.createInputSurface());
        encoder.start();
        return encoder;
    }

    /**
     * Works in two phases. When nothing is pending, it takes one decoder output: status codes
     * update the buffers or format, config buffers are dropped and a data buffer becomes pending.
     * A pending buffer is then copied into an encoder input buffer with ptsOffsetUs added; if no
     * encoder buffer is free, the index is returned so the caller retries it next pass.
     */
    private int drainAudioDecoder(MediaCodec decoder, MediaCodec encoder,
                                   boolean isLastFile, int pendingIndex) {
        if (pendingIndex == -1&&
                !audioDecoderEos
                && (audioEncoderFormat == null || muxerStarted )) {

            int decoderOutputBufferIndex = decoder.dequeueOutputBuffer(audioDecoderBufferInfo, TIMEOUT_US);

            if (decoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {

            } else if (decoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                audioDecoderOutputBuffers = decoder.getOutputBuffers();
            } else if (decoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                audioDecoderFormat = decoder.getOutputFormat();
            } else {


                if((audioDecoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    decoder.releaseOutputBuffer(decoderOutputBufferIndex, false);
                } else if ((audioDecoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 && !isLastFile) {
                    decoder.releaseOutputBuffer(decoderOutputBufferIndex, false);
                    audioEncoderEos = true;
                    return -1;
                } else {
                    pendingIndex = decoderOutputBufferIndex;
                }
            }
        }

        if(pendingIndex != -1)
        {
            int encoderInputBufferIndex = encoder.dequeueInputBuffer(TIMEOUT_US);

            if (encoderInputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                ByteBuffer encoderInputBuffer = audioEncoderInputBuffers[encoderInputBufferIndex];
                int size = audioDecoderBufferInfo.size;
                // The offset moves this file's audio after earlier files: with ptsOffsetUs at
                // 4,961,000, a decoded buffer at 23,219 is queued at 4,984,219.
                long presentationTime = audioDecoderBufferInfo.presentationTimeUs + ptsOffsetUs;
                // A zero-size buffer still goes through, so the last file's end-of-stream flag
                // reaches the encoder.
                if (size >= 0) {
                    // A duplicate is used so setting position and limit leaves the codec's own
                    // buffer as it was; put throws BufferOverflowException if the encoder input
                    // buffer holds fewer than size bytes.
                    ByteBuffer decoderOutputBuffer = audioDecoderOutputBuffers[pendingIndex]
                            .duplicate();
                    decoderOutputBuffer
                            .position(audioDecoderBufferInfo.offset);
                    decoderOutputBuffer
                            .limit(audioDecoderBufferInfo.offset + size);
                    encoderInputBuffer.position(0);
                    encoderInputBuffer.put(decoderOutputBuffer);

                    encoder.queueInputBuffer(
                            encoderInputBufferIndex,
                            0,
                            size,
                            presentationTime,
                            audioDecoderBufferInfo.flags);
                }
                // The decoder buffer is released only after its bytes are copied, since the codec
                // may reuse it at once.
                decoder.releaseOutputBuffer(pendingIndex, false);
                if ((audioDecoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    audioDecoderEos = true;
                    if(!isLastFile) {
                        audioEncoderEos = true;
                    }

                }
                return -1;
            }
        }

        // The still-pending index when the encoder had no free input buffer, or -1.
        return pendingIndex;
    }

    /**
     * Takes one decoded video frame, renders it to the renderer's surface, then draws it onto the
     * encoder's input surface with the offset timestamp and swaps. Status codes and codec-config
     * buffers just return; end of stream either ends the encoder on the last file or marks only
     * this file's video done.
     */
    private void drainVideoDecoder(MediaCodec decoder, MediaCodec encoder,
                                   InputSurface inputSurface, SurfaceRenderer videoRenderer, boolean isLastFile) {
        if (videoDecoderEos
                || (videoEncoderFormat != null && !muxerStarted)) {
            return;
        }

        int decoderOutputBufferIndex = decoder.dequeueOutputBuffer(videoDecoderBufferInfo, TIMEOUT_US);

        if (decoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            return;
        }

        if (decoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            videoDecoderOutputBuffers = decoder.getOutputBuffers();
            return;
        }

        if (decoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            videoDecoderFormat = decoder.getOutputFormat();
            return;
        }

        ByteBuffer decoderOutputBuffer = videoDecoderOutputBuffers[decoderOutputBufferIndex];

        if (
                (videoDecoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            decoder.releaseOutputBuffer(decoderOutputBufferIndex, false);
            return;
        }
        // Render is requested only for frames that carry data, so an empty end-of-stream buffer
        // draws nothing.
        decoder.releaseOutputBuffer(decoderOutputBufferIndex,
                videoDecoderBufferInfo.size != 0);

        if (videoDecoderBufferInfo.size != 0) {
            videoRenderer.awaitFrame();
            videoRenderer.drawFrame();
            // The offset timestamp is scaled by 1,000 before setPresentationTime: a frame at
            // 40,000 with an offset of 4,961,000 gives 5,001,000,000.
            inputSurface.setPresentationTime(
                    (videoDecoderBufferInfo.presentationTimeUs + ptsOffsetUs)* 1000);

            inputSurface.swapBuffers();
        }

        // Only the last file sends end of stream to the encoder. Otherwise the encoder is just
        // marked finished, so it keeps accepting frames from the next file's decoder. Audio with
        // no decoder for this file (or one already at its end) is finished together with video.
        if( (videoDecoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            videoDecoderEos = true;
            if(isLastFile) {
                encoder.signalEndOfInputStream();
            } else {
                videoEncoderEos = true;
                if (audioDecoderEos) {
                    audioEncoderEos = true;
                }
            }
        }
    }

    /**
     * Moves one encoded audio buffer to the muxer, clamping its timestamp so it never falls below
     * the previous audio write or ptsOffsetUs. Status codes update the output buffers or record
     * the format.
     */
    private void drainAudioEncoder(MediaCodec decoder, MediaCodec encoder,
                                   MediaMuxer muxer) {
        if (!audioEncoderEos
                && (audioEncoderFormat == null || muxerStarted )) {
            int encoderOutputBufferIndex = encoder.dequeueOutputBuffer(audioEncoderBufferInfo, TIMEOUT_US);

            if (encoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                audioEncoderOutputBuffers = encoder.getOutputBuffers();
            } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                audioEncoderFormat = encoder.getOutputFormat();
                // With no audio decoder for this file, the audio side has nothing more to wait for
                // once the format is known; drainVideoEncoder writes silence instead.
                if(decoder == null) {
                    audioEncoderEos = true;
                }
            } else {
                ByteBuffer encoderOutputBuffer
                        = audioEncoderOutputBuffers[encoderOutputBufferIndex];

                if ((audioEncoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    encoder.releaseOutputBuffer(encoderOutputBufferIndex, false);
                    return;
                }

                // An end-of-stream buffer that carries data is still written, and the buffer is
                // released below in either case.
                if ((audioEncoderBufferInfo.flags& MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    audioEncoderEos = true;
                }

                if (audioEncoderBufferInfo.size != 0) {

                    // After a write at 2,000,000, a buffer stamped 1,990,000 is written at
                    // 2,000,000. With ptsOffsetUs at 4,961,000, a buffer stamped 4,800,000 is
                    // written at 4,961,000; the offset is checked second, so the larger of the two
                    // wins.
                    if (lastAudioWrittenUs > audioEncoderBufferInfo.presentationTimeUs) {
                        audioEncoderBufferInfo.presentationTimeUs = lastAudioWrittenUs;
                    }
                    if (audioEncoderBufferInfo.presentationTimeUs < ptsOffsetUs) {
                        audioEncoderBufferInfo.presentationTimeUs = ptsOffsetUs;
                    }
                    muxer.writeSampleData(
                            audioTrackIndex,
                            encoderOutputBuffer,
                            audioEncoderBufferInfo
                    );

                    lastAudioWrittenUs = audioEncoderBufferInfo.presentationTimeUs;
                }
                encoder.releaseOutputBuffer(encoderOutputBufferIndex, false);
            }
        }
    }

    /**
     * Moves one encoded video buffer to the muxer, keeping timestamps from going backwards,
     * reports progress, and writes a silent audio frame beside each video frame when this file has
     * no audio decoder.
     */
    private void drainVideoEncoder(MediaCodec encoder, MediaCodec audioDecoder, MediaCodec audioEncoder,
                                   MediaMuxer muxer) {
        if (videoEncoderEos
                || (videoEncoderFormat != null && !muxerStarted)) {
            return;
        }


        int encoderOutputBufferIndex = encoder.dequeueOutputBuffer(videoEncoderBufferInfo, TIMEOUT_US);
        if (encoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {

        } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            videoEncoderOutputBuffers = encoder.getOutputBuffers();
        } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // Recording the format lets performExtraction start the muxer; until then, with
            // muxerStarted false, this method and the video feed return early.
            videoEncoderFormat = encoder.getOutputFormat();
        } else {
            ByteBuffer encoderOutputBuffer
                    = videoEncoderOutputBuffers[encoderOutputBufferIndex];

            if ((videoEncoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                encoder.releaseOutputBuffer(encoderOutputBufferIndex, false);
                return;
            }

            if (videoEncoderBufferInfo.size != 0) {

                // Only backward steps are clamped: a frame stamped 1,000,000 after a write at
                // 1,040,000 is written at 1,040,000.
                if(lastVideoWrittenUs > videoEncoderBufferInfo.presentationTimeUs) {
                    videoEncoderBufferInfo.presentationTimeUs = lastVideoWrittenUs;
                }
                muxer.writeSampleData(
                        videoTrackIndex,
                        encoderOutputBuffer,
                        videoEncoderBufferInfo
                );



                lastVideoWrittenUs = videoEncoderBufferInfo.presentationTimeUs;

                if(progressListener != null) {

                    if(lastVideoWrittenUs  <= totalDurationUs) {

                        // Percent of the summed input duration written so far: 3,000,000 of
                        // 12,000,000 gives 25. Timestamps past the total skip the update, so
                        // values stay within 0 to 100.
                        int progress = (int) (((float) lastVideoWrittenUs/ totalDurationUs) * 100);

                        progressListener.onProgressUpdate(progress);
                    }
                }

                // Without an audio decoder for this file, write encoded silence alongside each video frame.
                if(audioDecoder == null) {
                    if(audioEncoder != null) {
                        // Zero-filled PCM of 512 bytes per channel, so two channels give 1,024
                        // bytes. The channel count is the encoder's own, which is known from its
                        // configuration on, before it reports an output format.
                        int silenceSize = SILENCE_BYTES_PER_CHANNEL * audioEncoder.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);

                        // Silence is encoded only once per instance; later frames reuse the same
                        // bytes by rewinding the buffer to position 0.
                        if (silenceBuffer == null) {

                            silenceInfo = new MediaCodec.BufferInfo();

                            byte[] silenceData = new byte[silenceSize];

                            Arrays.fill(silenceData, (byte) 0);

                            MediaCodec.BufferInfo encodedSilenceInfo = new MediaCodec.BufferInfo();

                            silenceBuffer = encodeSilence(
                                    audioEncoder,
                                    silenceSize,
                                    silenceData,
                                    encodedSilenceInfo);

                            silenceInfo.size = encodedSilenceInfo.size;
                        } else {
                            silenceBuffer.position(0);
                        }

                        // Each silent frame takes the video frame's timestamp, so one silent audio
                        // frame is written per video frame.
                        silenceInfo.presentationTimeUs = videoEncoderBufferInfo.presentationTimeUs;
                        silenceInfo.offset = 0;

                        muxer.writeSampleData(
                                audioTrackIndex,
                                silenceBuffer,
                                silenceInfo
                        );
                    }
                }
            }
            // Video end of stream reaches the encoder only on the last file, so this ends the loop
            // there; with no audio decoder, the audio side ends with it.
            if((videoEncoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM)!= 0) {
                videoEncoderEos = true;
                if(audioDecoder == null) {
                    audioEncoderEos = true;
                }
            }
            encoder.releaseOutputBuffer(encoderOutputBufferIndex, false);
        }
    }

    /**
     * Mirrors feedVideoInput for the audio track. A null extractor, as passed when this file's
     * audio is not used, turns it off.
     */
    private void feedAudioInput(MediaExtractor extractor, MediaCodec decoder) {
        if (!audioExtractorEos
                && extractor != null
                && (audioEncoderFormat == null || muxerStarted)) {
            int decoderInputBufferIndex = decoder.dequeueInputBuffer(TIMEOUT_US);

            if (decoderInputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return;
            }

            ByteBuffer decoderInputBuffer = audioDecoderInputBuffers[decoderInputBufferIndex];
            int size = extractor.readSampleData(decoderInputBuffer, 0);
            long presentationTime = extractor.getSampleTime();

            if (size >= 0) {
                decoder.queueInputBuffer(
                        decoderInputBufferIndex,
                        0,
                        size,
                        presentationTime,
                        extractor.getSampleFlags()
                );
            }

            // When the extractor has no more samples, an empty buffer flagged end of stream is
            // queued to the decoder, on an input buffer of its own: a buffer that took the last
            // sample is already queued.
            audioExtractorEos = !extractor.advance() && size < 0;

            if (audioExtractorEos) {
                decoder.queueInputBuffer(
                        decoderInputBufferIndex,
                        0,
                        0,
                        0,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);

            }
        }
    }

    /**
     * Selects and returns the first audio track, or -1; callers check for -1 before reading a
     * format.
     */
    private int selectAudioTrack(MediaExtractor extractor) {
        final int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (isAudioFormat(format)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Register a progress listener.
     * @param listener Progress listener.
     */
    public void setProgressListener(ProgressListener listener) {
        // Must be set before prepare to receive onStarted, which fires once the muxer has been
        // created.
        this.progressListener = listener;
    }

    /**
     * Callback to receive progress updates when file is transcoding.
     */
    public interface ProgressListener {

        /**
         * Called once per merge, after the encoders and muxer are set up and before the first file
         * is read.
         */
        void onStarted();

        /**
         * Receives the percentage of written video time over the total input duration; the same
         * value may arrive more than once.
         */
        void onProgressUpdate(int progress);
    }
}
