/*
 * Base for a render loop that owns an EGL context on its own thread and drives frame drawing and
 * optional recording. start() spawns the thread. run() sets up EGL on the SurfaceTexture, or on
 * outputSurface when there is none, and calls the subclass's prepare(). It then loops about every
 * 16 ms, running one pending task and drawing or swapping buffers when a frame is ready.
 * configure() stores the recording collaborators and calls startRecording(). The loop continues
 * while running, recording or a release is pending, so clearing running alone lets a recording
 * finish, while requestRelease() makes the last pass flush the encoder; afterwards resources and
 * EGL are released and the finish listener is called.
 */
package app.analytics;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import app.analytics.gl.EglCore;
import app.analytics.gl.EglWindowSurface;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TextureRenderThread implements Runnable, SurfaceTexture.OnFrameAvailableListener, Loggable {

	public static final String TAG = TextureRenderThread.class.getSimpleName();

	public interface FinishListener {
		void onFinished();
	}

	public interface RecordingCallback {
		void onRecordingComplete();

		void onRecordingFailed(Exception ex);
	}

	public interface ReadyListener {
		void onReady();
	}

	public interface InitListener {
		void onInitSuccess();

		void onInitError(int eglErrorCode);
	}

	/**
	 * Set by start() and cleared by attachFinishListenerAndStop(); one of the three flags that
	 * keep run() looping.
	 */
	public AtomicBoolean running = new AtomicBoolean(false);
	public int frameRate = 60;
	public SurfaceTexture surfaceTexture;
	/**
	 * Drawn into when there is no surfaceTexture.
	 */
	public Surface outputSurface;
	public boolean paused = false;
	public int width;
	public boolean newFrameAvailable = false;
	public boolean viewportStale = false;
	public boolean glInitialized = false;
	public EglCore eglCore;
	public EglWindowSurface surfaceDrawer;
	public int previewWidth;
	public int previewHeight;
	/**
	 * Runs once on the render thread at the start of the next loop pass, then is cleared.
	 */
	public Runnable pendingTask;
	public int height;
	public long lastFpsTimeMs = 0;
	/**
	 * Read by the render loop and set from other threads, hence volatile.
	 */
	public volatile boolean recordingActive;
	public int frameCount;
	public RecordingCallback recordingCallback;
	public AudioTapRenderer renderer;
	public VideoPlayer player;
	public FinishListener finishListener;
	public InitListener initListener;
	/**
	 * Set by requestRelease() and cleared by the loop once the final swap, or the final draw and
	 * encoder flush when recording, is done.
	 */
	public volatile boolean releaseRequested = false;

	public abstract int drawWatermark(Bitmap bitmap, PointF position, PointF size);

	public abstract void removeWatermark(int id);

	public abstract void drawFrame(long timestampNs);

	public abstract void setReadyListener(ReadyListener readyListener);

	public abstract void startRecording(File file);

	public abstract double getZoom();

	public abstract int getRecordedDurationUs();

	public abstract SurfaceTexture getSurfaceTexture();

	public abstract void prepare();

	public abstract void flushEncoder();

	public abstract void stopEncoder();

	public abstract void releaseResources();

	public abstract boolean isFrameReady();

	/**
	 * The given size goes to the preview size; width and height stay 0 until setSize() or
	 * onFormatChanged().
	 */
	public TextureRenderThread(SurfaceTexture surfaceTexture, int width, int height) {
		this.surfaceTexture = surfaceTexture;
		this.previewWidth = width;
		this.previewHeight = height;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	private void updateFps() {
		if (lastFpsTimeMs == 0) {
			lastFpsTimeMs = System.currentTimeMillis();
		}
		frameCount++;
		if (System.currentTimeMillis() - lastFpsTimeMs > 1000) {
			lastFpsTimeMs = System.currentTimeMillis();
			frameCount = 0;
		}
	}

	public void setFinishListener(FinishListener finishListener) {
		this.finishListener = finishListener;
	}

	public void attachFinishListener(FinishListener listener) {
		this.finishListener = listener;
	}

	/**
	 * Releases the window surface before the EGL core it was made from; either may be null if init
	 * failed early.
	 */
	public void releaseGl() {
		if (surfaceDrawer != null) {
			surfaceDrawer.release();
		}

		if (eglCore != null) {
			eglCore.release();
		}
	}

	public FinishListener getFinishListener() {
		return finishListener;
	}

	public InitListener getInitListener() {
		return initListener;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Must run on the render thread: makeCurrent binds the context to the calling thread, and
	 * every later GL call in the loop relies on that.
	 */
	public void initGl() {
		eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE | EglCore.FLAG_TRY_GLES3);
		surfaceDrawer = surfaceTexture != null ? new EglWindowSurface(eglCore, surfaceTexture)
				: new EglWindowSurface(eglCore, outputSurface, false);
		surfaceDrawer.makeCurrent();
		GLES20.glClearColor(1, 0, 0, 1);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		glInitialized = true;
	}

	public boolean isRecording() {
		return recordingActive;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	/**
	 * Spawns a new thread only when not already running; a second call while running does nothing.
	 */
	public void start() {
		if (!running.get()) {
			running.set(true);
			Thread thread = new Thread(this);
			thread.start();
		}

	}

	@Override
	public void run() {
		// An init failure that no listener is told of; rethrown once GL is released below.
		RuntimeException unreported = null;
		try {
			initGl();
			prepare();
		} catch (RuntimeException ex) {
			Log.e(TAG, String.valueOf(ex.getMessage()));
			glInitialized = false;
			if (initListener != null) {
				initListener.onInitError(EGL14.eglGetError());
			} else {
				unreported = ex;
			}
		}

		//init listener callback for success init
		if (glInitialized && initListener != null) {
			initListener.onInitSuccess();
		} else {
			Log.e(TAG, " Error during initialisation happens");
		}

		// cycle until we stop it
		while (glInitialized && (running.get() || recordingActive || releaseRequested)) {
			// The loop ends only when running, recordingActive and releaseRequested are all false,
			// so a recording keeps the thread alive after running is cleared.
			long startTime = System.currentTimeMillis();
			// process pending tasks for streamer thread
			if (pendingTask != null) {
				pendingTask.run();
				pendingTask = null;
			}

			// draw when a frame is ready or a release was requested
			if (isFrameReady() || releaseRequested) {
				// While recording, the subclass draws the frame; a pending release then flushes
				// the encoder and ends the recording in the same pass.
				if (recordingActive) {
					drawFrame(System.nanoTime());
					if (releaseRequested) {
						flushEncoder();
						recordingActive = false;
						releaseRequested = false;
					}
				} else {
					surfaceDrawer.swapBuffers();
					// No recording to flush: the release is done, so the loop can end.
					releaseRequested = false;
				}
			}

			// keep each iteration at about 16 ms
			long sleepTime = 16 - (System.currentTimeMillis() - startTime);
			// Example: a pass that took 5 ms sleeps 11 ms; one that took 20 ms gives -4 and skips
			// the sleep.
			if (sleepTime > 0) {
				// Stop streamer thread for some time
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException exc) {
					exc.printStackTrace();
				}
			}
		}
		// Reached after an init failure too, so subclass resources and EGL are released before the
		// finish listener is told.
		releaseResources();
		releaseGl();
		glInitialized = false;
		if (finishListener != null) {
			finishListener.onFinished();
		}
		// Thrown only after cleanup and the finish callback, so the failure still surfaces on this
		// thread when no init listener received it.
		if (unreported != null) {
			throw unreported;
		}
	}

	public void requestRelease() {
		releaseRequested = true;
	}

	public void setInitListener(InitListener initListener) {
		this.initListener = initListener;
	}

	/**
	 * True from a successful initGl() until init fails or the loop exits.
	 */
	public boolean isMoving() {
		return glInitialized;
	}

	public void setTexture(SurfaceTexture texture) {
		this.surfaceTexture = texture;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setPreviewSize(int width, int height) {
		this.previewWidth = width;
		this.previewHeight = height;
	}

	/**
	 * Only the new size is kept; the format is not used here.
	 */
	public void onFormatChanged(int width, int height, MediaFormat mediaFormat) {
		setSize(width, height);
	}

	/**
	 * The fields are set before startRecording() so the subclass's implementation can read
	 * renderer, player, frameRate and recordingCallback.
	 */
	public void configure(AudioTapRenderer renderer, VideoPlayer player, File moviePath, RecordingCallback callback, int fps) {
		this.recordingCallback = callback;
		this.renderer = renderer;
		this.player = player;
		this.frameRate = fps;
		startRecording(moviePath);
	}

	/**
	 * Clears running, so the loop ends once no recording or release is pending; the listener is
	 * then called on the render thread after cleanup.
	 */
	public void attachFinishListenerAndStop(FinishListener listener) {
		this.finishListener = listener;
		running.set(false);
	}
}
