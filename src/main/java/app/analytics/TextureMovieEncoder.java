package app.analytics;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Wraps a video recorder running on a dedicated thread.
 * <p>
 * The various control messages may be sent from arbitrary threads (typically the app UI thread).
 * The thread is started by the constructor.
 * <p>
 * You must call {@link #requestQuit()} to stop the encoder thread, or the
 * app will not exit cleanly.
 */
class TextureMovieEncoder implements Runnable {

    static final boolean VERBOSE = false;
    private static final String KEY_POSITION = "POSITION";
    private static final int MSG_QUIT = 1;
    private static final int MSG_SEEK = 2;
    private static final String TAG = TextureMovieEncoder.class.getSimpleName();
    // ----- this stuff should be accessed from multiple threads -----
    Object lock = new Object();
    volatile EncoderHandler handler;
    private boolean ready;
    private boolean running;
    private VideoRecorder encoder;

    /**
     * Starts the encoder thread and waits until it is ready.
     */
    public TextureMovieEncoder(VideoRecorder encoder) {
        this.encoder = encoder;

        // Blocks until run() has created the handler and set ready. Interrupts are swallowed and
        // waiting resumes.
        synchronized (lock) {
            if (running) {
                Log.w(TAG, "Encoder thread already running");
                return;
            }
            running = true;
            new Thread(this, "TextureMovieEncoder").start();
            // The loop re-checks ready because wait can return spuriously.
            while (!ready) {
                try {
                    lock.wait();
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    /**
     * Tells the video recorder to stop recording.  (Call this from the UI thread.)
     * <p>
     * Returns immediately; the encoder/muxer may not yet be finished creating the movie.
     */
    void requestQuit() {
        // run() sets handler to null when the thread ends, so calling this afterwards throws
        // NullPointerException.
        handler.sendMessage(handler.obtainMessage(MSG_QUIT));
    }

    /**
     * Asks the encoder thread to encode at the given position.
     */
    public void requestSeek(long currentPosition) {
        // Seeks requested before the thread is ready, or after it has quit, are dropped silently.
        // The handler is read under the lock, since run() clears it when the thread ends.
        final EncoderHandler handler;
        synchronized (lock) {
            if (!ready) {
                return;
            }
            handler = this.handler;
        }

        final Message message = handler.obtainMessage(MSG_SEEK);
        final Bundle data = new Bundle();
        // Sent in a Bundle because the int arg fields of Message cannot hold a long.
        data.putLong(KEY_POSITION, currentPosition);
        message.setData(data);
        handler.sendMessage(message);

    }

    @Override
    public void run() {
        // Must run before the Handler is created, because a Handler binds to the current thread's
        // Looper.
        Looper.prepare();
        synchronized (lock) {
            // Create a Handler for this thread.  It will be used to
            // feed us messages.  The handler keeps a weak reference to this encoder.
            handler = new EncoderHandler(this);
            ready = true;
            lock.notify();
        }
        // Blocks until MSG_QUIT calls quit. Afterwards the reset state makes isRunning return
        // false.
        Looper.loop();
        synchronized (lock) {
            running = false;
            ready = false;
            handler = null;
        }
    }

    private void seekTo(long currentPosition) {
        encoder.encodeVideo(currentPosition, false);
    }

    private void finishEncoding() {
        // Last encode call, with position -1 and the end flag set. release follows it.
        encoder.encodeVideo(-1, true);
        encoder.release();
    }

    /**
     * Returns true if recording has been started.
     */
    public boolean isRunning() {
        synchronized (lock) {
            return running;
        }
    }

    private static class EncoderHandler extends Handler {
        /**
         * The weak reference keeps queued messages from holding the encoder alive. Once the
         * encoder is collected, messages are dropped with a warning.
         */
        private WeakReference<TextureMovieEncoder> encoderRef;

        EncoderHandler(TextureMovieEncoder encoder) {
            encoderRef = new WeakReference<>(encoder);
        }

        @Override  // runs on encoder thread
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (VERBOSE) {
                Log.d(TextureMovieEncoder.getTag(), "EncoderHandler.handleMessage: what=" + what);
            }

            Object obj = msg.obj;
            TextureMovieEncoder encoder = encoderRef.get();
            if (encoder == null) {
                Log.w(TextureMovieEncoder.getTag(), "EncoderHandler.handleMessage: encoder is null");
                return;
            }

            switch (what) {
                case MSG_SEEK:
                    Bundle messageData = msg.getData();
                    long currentPosition = messageData.getLong(KEY_POSITION);
                    seekFromHandler(encoder, currentPosition);
                    break;
                case MSG_QUIT:
                    quitFromHandler(encoder);
                    // Drop out of the event loop so the thread can finish.
                    Looper.myLooper().quit();
                    break;
                default: {
                    // Unknown message codes throw on the encoder thread, which ends its loop.
                    throw new RuntimeException("Unhandled msg what=" + what);
                }
            }
        }
    }

    private static String getTag() {
        return TAG;
    }

    private static void quitFromHandler(TextureMovieEncoder encoder) {
        encoder.finishEncoding();
    }

    private static void seekFromHandler(TextureMovieEncoder encoder, long currentPosition) {
        encoder.seekTo(currentPosition);
    }
}
