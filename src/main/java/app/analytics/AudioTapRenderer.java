/*
 * Plays audio through ExoPlayer's MediaCodec audio renderer while passing each compressed sample
 * it queues to the codec, and the end of the stream, to a listener that may be set at any time.
 * Factory builds the stock renderer set but supplies this renderer from buildAudioRenderers, and
 * keeps the created array so the caller can find the renderer after the player is built.
 * onInputFormatChanged records the current format, which onQueueInputBuffer hands to the listener
 * with every sample.
 */
package app.analytics;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;

/**
 * The player's audio renderer, which also hands each compressed sample it queues to the decoder
 * to a {@link ReadListener}: the recorder's audio source.
 */
public class AudioTapRenderer extends MediaCodecAudioRenderer {

    /**
     * Runs on the thread that queues input, inside onQueueInputBuffer; both arguments are passed
     * as the renderer holds them, not copied.
     */
    public interface ReadListener {
        void onRead(DecoderInputBuffer buffer, FormatHolder holder);

        void onEndOfStream();
    }

    /**
     * One holder for the life of the renderer; every onRead gets this same instance, whose format
     * changes when the stream's format does.
     */
    private final FormatHolder inputFormat = new FormatHolder();
    /**
     * Volatile so that a listener set from another thread is seen by the queueing thread.
     */
    private volatile ReadListener readListener;

    public AudioTapRenderer(Context context, MediaCodecSelector selector, boolean enableDecoderFallback,
                            Handler eventHandler, AudioRendererEventListener eventListener, AudioSink sink) {
        super(context, selector, enableDecoderFallback, eventHandler, eventListener, sink);
    }

    public void setReadListener(ReadListener listener) {
        readListener = listener;
    }

    /**
     * 1 while the renderer has a stream to read, else 0.
     */
    public int getTrackCount() {
        // getStream() is null while the renderer has no stream enabled.
        return getStream() == null ? 0 : 1;
    }

    @Override
    protected DecoderReuseEvaluation onInputFormatChanged(FormatHolder formatHolder) throws ExoPlaybackException {
        // Only the format is copied; the incoming holder belongs to the caller.
        inputFormat.format = formatHolder.format;
        return super.onInputFormatChanged(formatHolder);
    }

    @Override
    protected void onQueueInputBuffer(DecoderInputBuffer buffer) {
        // The codec gets the sample first; the end-of-stream flag then picks the callback.
        super.onQueueInputBuffer(buffer);
        // Read once into a local, so a listener cleared between the check and the call is not
        // dereferenced as null.
        ReadListener listener = readListener;
        if (listener != null) {
            if (buffer.isEndOfStream()) {
                listener.onEndOfStream();
            } else {
                listener.onRead(buffer, inputFormat);
            }
        }
    }

    /**
     * The default renderers with this audio renderer in place of the stock one; it keeps the last
     * renderers it made.
     */
    public static class Factory extends DefaultRenderersFactory {
        /**
         * Empty, not null, until the player asks for renderers; each createRenderers call replaces
         * it.
         */
        public Renderer[] renderers = new Renderer[0];

        public Factory(Context context) {
            super(context);
        }

        @Override
        public Renderer[] createRenderers(Handler eventHandler, VideoRendererEventListener videoListener,
                                          AudioRendererEventListener audioListener, TextOutput textOutput,
                                          MetadataOutput metadataOutput) {
            renderers = super.createRenderers(eventHandler, videoListener, audioListener, textOutput, metadataOutput);
            return renderers;
        }

        @Override
        protected void buildAudioRenderers(Context context, int extensionRendererMode, MediaCodecSelector selector,
                                           boolean enableDecoderFallback, AudioSink sink, Handler eventHandler,
                                           AudioRendererEventListener eventListener, ArrayList<Renderer> out) {
            // super is not called, so this renderer is the only one this method adds, whatever
            // extensionRendererMode says.
            out.add(new AudioTapRenderer(context, selector, enableDecoderFallback, eventHandler, eventListener, sink));
        }
    }
}
