/*
 * Renders decoded video frames from an external texture onto a full-screen quad, lets gestures and
 * device rotation pan and zoom a window into that video, and, while recording, copies each
 * displayed frame into a video encoder's input surface. prepare builds the buffers, textures and
 * shader program on the GL thread. The SurfaceTexture it creates reports frames through
 * onFrameAvailable. isFrameReady then latches the frame, rebuilds texture coordinates when the
 * shared dirty flag is set, and draws the video followed by each logo overlay. Pan and zoom
 * methods only change viewOffset, widthAspect and heightAspect and set dirty, while setSize and
 * onFormatChanged derive those values from the video and preview sizes. startRecording builds the
 * encoder, after which drawFrame blits every frame into it until flushEncoder releases it.
 */
package app.analytics;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.os.Build;
import android.util.Log;

import com.syvonex.player.sdk.exception.EncoderInitializationException;

import app.util.DebugLog;
import app.analytics.gl.EglWindowSurface;
import app.analytics.gl.GlDebug;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * GL renderer for video encoding needs.
 *
 */
public class RecordingRenderer extends TextureRenderThread implements MotionController, Loggable {

    public static final String TAG = RecordingRenderer.class.getSimpleName();

    /**
     * Vertex shader: applies the texture transform to the texture coordinates.
     */
    public static final String VERTEX_SHADER = "" +
            "attribute vec4 vPosition;"
            + "attribute vec4 vTexCoordinate;"
            + "uniform mat4 textureTransform;"
            + "varying vec2 v_TexCoordinate;"
            + "uniform bool drawLogo;"
            + "void main() {"
            + "   v_TexCoordinate = (textureTransform * vTexCoordinate).xy;"
            + "   gl_Position = vPosition;"
            + "}";

    /**
     * Fragment shader: draws either a logo overlay or the video texture; video coordinates
     * outside of [0, upperLimit] are painted black.
     */
    public static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision highp float; \n"
            + "uniform samplerExternalOES texture; \n"
            + "uniform sampler2D logo_texture; \n"
            + "varying vec2 v_TexCoordinate; \n"
            + "uniform float upperLimit; \n"
            + "uniform bool drawLogo; \n"
            + "void main () { \n"
            + "    vec4 color;\n"
            + "    if(drawLogo)\n"
            + "    {\n"
            + "        vec4 color1 = texture2D(logo_texture, v_TexCoordinate);\n"
            + "        if(color1.a > 0.5){\n"
            + "            color = vec4(color1.xyz, color1.a - 0.5);\n"
            + "        } else{\n"
            + "            color = vec4(0,0,0,0);\n"
            + "        }\n"
            + "    }\n"
            + "    else {\n"
            + "        if((v_TexCoordinate.y < 0.0000001) || (v_TexCoordinate.y > upperLimit)){\n"
            + "            color = vec4(0,0,0,1);\n"
            + "        } else {\n"
            + "            color = texture2D(texture, v_TexCoordinate);\n"
            + "        }\n"
            + "    }\n"
            + "    gl_FragColor = color;\n"
            + "}";

    /**
     * Mapping of the vertices for the texture.
     */
    public static short INDICES[] = {
            0, 1, 2
            , 0, 2, 3
    };
    /**
     * Full-screen quad vertices (x, y, z).
     */
    public static final float VERTICES[] = {
            -1.0f, 1.0f, 0.0f,
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
    };

    /**
     * Weight of the previous smoothed value in smooth; each new rotation sample contributes the
     * remaining 0.2.
     */
    public static final double SMOOTHING = 0.8;

    /**
     * Zoom cap, multiplied by heightScale in rotateBy; a 400-pixel-high video gives heightScale 2
     * and so allows zoom up to 8.
     */
    public static final double MAX_ZOOM = 4.0;

    /**
     * Multiple used with alignTo, which rounds down, so 1085 becomes 1072.
     */
    public static final int ALIGNMENT = 16;

    public static float DEFAULT_SCALE = 1f;
    /**
     * Video heights below this raise heightScale in setSize, which loosens the zoom cap for small
     * videos.
     */
    public final int REFERENCE_HEIGHT = 800;

    public final float initialScale = 1f;
    public final float initialOffsetX = 0.f;
    public final float initialOffsetY = 0.f;
    /**
     * Watermarks keyed by the id drawWatermark returns; a concurrent map lets isFrameReady iterate
     * while the synchronized add and remove methods change it.
     */
    public final Map<Integer, LogoOverlay> overlays = new ConcurrentHashMap<>();
    public FloatBuffer texCoordBuffer;
    public ShortBuffer indexBuffer;
    public FloatBuffer vertexBuffer;

    /**
     * Encoder output sizes that startRecording tries in order until one initializes; each start
     * clears it and adds a single 1280x720 entry.
     */
    public final List<Point> candidateSizes = new ArrayList<>();
    /**
     * Running 3x3 rotation matrix in row-major order kept by smooth; it starts at zero, so the
     * first sample enters at only a fifth of its value.
     */
    public double[] smoothedMatrix = new double[9];
    public TextureMovieEncoder movieEncoder;
    /**
     * Position stored by moveTo and read by zoomTo, which pans by the difference to a requested
     * point.
     */
    public double offsetX;
    public double offsetY;
    /**
     * EGL surface wrapping the encoder's input surface; drawFrame blits into it and flushEncoder
     * releases it.
     */
    public EglWindowSurface encoderSurface;
    public VideoRecorder.EncoderCallback encoderListener;
    public VideoRecorder fileEncoder;
    /**
     * Set when OrientationTask receives a recenter request, and cleared once the next valid yaw
     * and pitch become the reference.
     */
    public boolean recenterPending;
    /**
     * Window height, in texture units, when the window spans the full video width; it exceeds 1
     * when the preview is proportionally taller than the video, and it bounds heightAspect and
     * viewOffset.y.
     */
    public double maxAspect = 1.0f;
    /**
     * Destination rectangle in the encoder surface, set to the output size by startEncoder.
     */
    public Rect blitRect;
    /**
     * Four vertices of four floats each, matching the four-component vTexCoordinate attribute;
     * updateTextureCoords overwrites each x and y, and every z stays 0 and every w stays 1 so the
     * transform matrix's translation applies.
     */
    public float[] texCoords =
            {
                    0.0f, 1.0f,
                    0.0f, 1.0f,
                    0.0f, 0.0f,
                    0.0f, 1.0f,

                    0.5f, 0.0f,
                    0.0f, 1.0f,
                    0.5f, 1.0f,
                    0.0f, 1.0f
            };
    /**
     * Index 0 is the external video texture behind videoSurfaceTexture; index 1 is the 2D texture
     * that each overlay bitmap is uploaded into.
     */
    public int[] textures = new int[2];
    public int program;
    public SurfaceTexture videoSurfaceTexture;
    /**
     * Lower-left corner, in texture coordinates, of the visible window into the video;
     * updateTextureCoords clamps it before use.
     */
    public PointF viewOffset = new PointF(0.5f, 0.5f);
    /**
     * Size of the visible window in texture units; zooming in shrinks both values and zooming out
     * grows them.
     */
    public float widthAspect = 0.5f;
    public float heightAspect = 0.5f;
    /**
     * Set by every pan, zoom, resize and watermark removal, and cleared by updateTextureCoords; it
     * also makes isFrameReady redraw when no new video frame arrived.
     */
    public AtomicBoolean dirty = new AtomicBoolean(false);
    public ReadyListener readyListener;
    public double zoom = 1f;
    /**
     * Last yaw and pitch seen by OrientationTask, in radians; NaN until the first recenter sets
     * them.
     */
    public double referenceYaw = Double.NaN;
    public double referencePitch = Double.NaN;
    /**
     * While true, the next frame arrival calls readyListener.
     */
    public boolean awaitingStart = true;
    /**
     * Unit z vector that OrientationTask maps through the rotation to get a direction for yaw and
     * pitch.
     */
    public double[] viewVector = {0, 0, 1};
    /**
     * A single instance that is reused; updateAngles overwrites its fields before scheduling it.
     */
    public OrientationTask orientationTask = new OrientationTask();
    public FrameRateCounter frameRateCounter = new FrameRateCounter();
    /**
     * Largest texture y the shader samples from the video; fragments above it, or below zero, are
     * painted black.
     */
    public float cropLimit = 0.999999f;
    /**
     * Preview height over video height from setSize; zoom is derived as baseAspect divided by
     * heightAspect.
     */
    public float baseAspect;

    public float heightScale = 1;

    /**
     * 4x4 texture transform from the SurfaceTexture, refreshed after each updateTexImage and
     * passed to the vertex shader.
     */
    public float[] transformMatrix = new float[16];

    public RecordingRenderer(SurfaceTexture surfaceTexture, int width, int height, ReadyListener listener) {
        super(surfaceTexture, width, height);
        readyListener = listener;
        frameRateCounter.setListener(counts -> {

        });
    }

    /**
     * True only when both the manufacturer and the model strings match exactly, case included.
     */
    public static boolean isRedmi4Device() {
        return Build.MANUFACTURER.equals("Xiaomi") && Build.MODEL.equals("Redmi 4");
    }

    @Override
    public int getRecordedDurationUs() {
        // Zero until an encoder has been created.
        return (fileEncoder != null) ? fileEncoder.getVideoDurationUs() : 0;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return videoSurfaceTexture;
    }

    @Override
    public void prepare() {
        createVertexBuffers();
        createTexture();
        createShaderProgram();
    }

    private void checkGlError(String label) {
        int error;
        // Loops because GL can hold several error flags; each one is logged and cleared, and
        // nothing is thrown.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("SurfaceTest", label + ": glError " + GLUtils.getEGLErrorString(error));
        }
    }

    private void createTexture() {

        // Build the texture coordinate buffer up front
        updateTextureCoords();
        // Generates both texture names; bindTextures later binds the first as external and the
        // second as 2D.
        GLES20.glGenTextures(textures.length, textures, 0);
        checkGlError("Texture generate");
        // Specify video external texture object.
        videoSurfaceTexture = new SurfaceTexture(textures[0]);
        // Each decoded frame that lands on this texture calls onFrameAvailable on this renderer.
        videoSurfaceTexture.setOnFrameAvailableListener(this);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Takes the same lock as isFrameReady, so a frame arriving while the texture is being
        // latched is not lost.
        synchronized (this) {
            newFrameAvailable = true;
        }
        // Fires the ready listener once per arming; stopEncoder re-arms it.
        if (awaitingStart) {
            awaitingStart = false;
            if (readyListener != null) {
                readyListener.onReady();
            }
        }
    }

    @Override
    public void flushEncoder() {
        // Once movieEncoder is null, drawFrame stops blitting; the encoder surface is released
        // after that.
        if (movieEncoder != null) {
            SdkLog.log(TAG, DebugLog.message("stopping recorder. Thread:").append(Thread.currentThread().getId()).toString());
            movieEncoder.requestQuit();
            movieEncoder = null;
        }
        if (encoderSurface != null) {
            encoderSurface.release();
            encoderSurface = null;
        }
    }

    @Override
    public void stopEncoder() {
        // Only re-arms the ready callback; flushEncoder is what releases the encoder and its
        // surface.
        awaitingStart = true;
    }

    @Override
    public void zoom(double scale) {

    }

    @Override
    public void zoomTo(double x, double y) {
        // Pans by the gap between the stored offset and the given point, with moveBy scaling it by
        // zoom and video size; the stored offset itself is left unchanged.
        moveBy(offsetX - x, offsetY - y);
    }

    @Override
    public void releaseResources() {
        // Must run on the GL thread that owns these names; the SurfaceTexture is released as well.
        GLES20.glDeleteTextures(textures.length, textures, 0);
        GLES20.glDeleteProgram(program);
        if (videoSurfaceTexture != null) {
            videoSurfaceTexture.release();
            videoSurfaceTexture.setOnFrameAvailableListener(null);
        }
    }

    @Override
    public boolean isFrameReady() {

        if (viewportStale) {
            // After a preview resize the viewport is reset, and when this call will then return
            // false the buffers are swapped once so the resized surface still gets presented.
            applyViewport();

            if (!(newFrameAvailable || dirty.get())) {
                surfaceDrawer.swapBuffers();
            }
        }
        // Shares the new-frame flag with onFrameAvailable under the same lock. The texture is
        // updated when a new frame arrived or the view changed, and the flag is consumed here.
        synchronized (this) {
            if (!dirty.get() && !newFrameAvailable) {
                return false;
            }
            // Runs even when only dirty is set; the latest frame is re-latched and the transform
            // re-read.
            videoSurfaceTexture.updateTexImage();
            videoSurfaceTexture.getTransformMatrix(transformMatrix);

            newFrameAvailable = false;
        }

        GLES20.glUseProgram(program);
        // Uniform and attribute locations are looked up on every frame from the single program
        // built in prepare.
        int texLoc = GLES20.glGetUniformLocation(program, "texture");
        int vTexCoordinate = GLES20.glGetAttribLocation(program, "vTexCoordinate");
        int vPosition = GLES20.glGetAttribLocation(program, "vPosition");
        int textureTransform = GLES20.glGetUniformLocation(program, "textureTransform");
        int texLogoLoc = GLES20.glGetUniformLocation(program, "logo_texture");
        int drawLogo = GLES20.glGetUniformLocation(program, "drawLogo");
        int upperLimitLoc = GLES20.glGetUniformLocation(program, "upperLimit");
        // The first pass draws the video, so the shader takes its crop branch rather than the logo
        // branch.
        GLES20.glUniform1i(drawLogo, 0);
        GLES20.glUniform1f(upperLimitLoc, cropLimit);

        bindTextures();
        GLES20.glEnableVertexAttribArray(vPosition);
        GLES20.glVertexAttribPointer(vPosition, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);

        // Blending lets the logo pass's alpha show the video beneath it.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // Sampler units follow bindTextures: unit 0 holds the video and unit 1 holds the logo.
        GLES20.glUniform1i(texLoc, 0);
        GLES20.glUniform1i(texLogoLoc, 1);

        // The texture coordinate buffer is rebuilt only when a pan or zoom is pending; otherwise
        // the last one is reused.
        if (dirty.get()) {
            updateTextureCoords();
        }
        GLES20.glEnableVertexAttribArray(vTexCoordinate);
        GLES20.glVertexAttribPointer(vTexCoordinate, 4, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glUniformMatrix4fv(textureTransform, 1, false, transformMatrix, 0);
        // Six indices draw the quad as two triangles sharing the 0–2 diagonal.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, INDICES.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);

        // Each overlay's bitmap is re-uploaded into unit 1 on every frame and drawn with its own
        // quad and coordinates; the shader shows only texels with alpha above 0.5, at that alpha
        // minus 0.5.
        for (LogoOverlay overlay : overlays.values()) {

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, overlay.bitmap, 0);

            GLES20.glVertexAttribPointer(vPosition, 3, GLES20.GL_FLOAT, false, 12, overlay.vertexBuffer);
            GLES20.glVertexAttribPointer(vTexCoordinate, 4, GLES20.GL_FLOAT, false, 0, overlay.textureBuffer);
            GLES20.glUniform1i(drawLogo, 1);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, INDICES.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        }
        GLES20.glDisableVertexAttribArray(vPosition);
        GLES20.glDisableVertexAttribArray(vTexCoordinate);
        return true;
    }

    @Override
    public double getZoom() {
        return zoom;
    }

    /**
     * Blits the current display frame into the encoder surface.
     *
     * @param timestampNs frame presentation time in nanoseconds.
     */
    @Override
    public void drawFrame(long timestampNs) {
        // Does nothing until startRecording has created movieEncoder.
        if (movieEncoder != null) {
            try {
                frameRateCounter.countFrame();
                // The encoder takes microseconds, so 33,366,666 ns becomes 33,366 µs.
                movieEncoder.requestSeek(TimeUnit.NANOSECONDS.toMicros(timestampNs));
                // Makes the encoder surface the draw target while reading from the display
                // surface, so the blit copies the frame just drawn by isFrameReady.
                encoderSurface.makeCurrentReadFrom(surfaceDrawer);
                GlDebug.checkGlError("before glBlitFramebuffer");
                // Scales the whole display surface into blitRect, which is the encoder's full
                // output size.
                GLES30.glBlitFramebuffer(0, 0, surfaceDrawer.getWidth(), surfaceDrawer.getHeight(),
                        blitRect.left, blitRect.top, blitRect.right, blitRect.bottom,
                        GLES20.GL_COLOR_BUFFER_BIT, GLES20.GL_NEAREST);
                int error = GLES30.glGetError();
                if (error != GLES20.GL_NO_ERROR) {
                    Log.w(TAG, "ERROR: glBlitFramebuffer failed: 0x" + Integer.toHexString(error));
                }
                encoderSurface.setPresentationTime(timestampNs);
                encoderSurface.swapBuffers();
                // The display surface is made current again before its swap, so the next
                // isFrameReady draws there rather than into the encoder.
                surfaceDrawer.makeCurrent();
                surfaceDrawer.swapBuffers();
            } catch (Exception e) {
                // Any failure requests release and is reported to the recording callback when one
                // is set.
                e.printStackTrace();
                requestRelease();
                RecordingCallback listener = recordingCallback;
                if (listener != null) {
                    listener.onRecordingFailed(e);
                } else {
                    Log.e(TAG, "Exception while recording");
                }
            }
        }
    }

    private void applyViewport() {
        GLES20.glViewport(0, 0, previewWidth, previewHeight);
        viewportStale = false;
    }

    private void updateTextureCoords() {
        // Cleared first, so a pan or zoom made while this runs is drawn on the next frame.
        dirty.set(false);
        if (viewOffset.x < 0) {
            viewOffset.x = 0;
        }

        if (heightAspect < 1) {
            if (viewOffset.y < 0)
                viewOffset.y = 0;
        } else
            viewOffset.y = 0 - (heightAspect - 1) / 2;

        if ((viewOffset.x + widthAspect) > 1) {
            viewOffset.x = 1 - widthAspect;
        }
        if (heightAspect < 1) {
            if (viewOffset.y + heightAspect > 1) {
                viewOffset.y = 1 - heightAspect;
            }
        } else if (viewOffset.y + heightAspect > maxAspect) {
            viewOffset.y = (float) maxAspect - heightAspect;
        }

        // Vertex 0 is the top-left screen corner, so it receives the window's high y; vertices 1
        // to 3 go counter-clockwise.
        texCoords[0] = viewOffset.x;
        texCoords[1] = viewOffset.y + heightAspect;

        texCoords[4] = viewOffset.x;
        texCoords[5] = viewOffset.y;

        texCoords[8] = viewOffset.x + widthAspect;
        texCoords[9] = viewOffset.y;

        texCoords[12] = viewOffset.x + widthAspect;
        texCoords[13] = viewOffset.y + heightAspect;

        // A fresh direct buffer in native byte order is built on every call, as GL reads client
        // arrays from native memory.
        ByteBuffer buffer = ByteBuffer.allocateDirect(texCoords.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        texCoordBuffer = buffer.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);
    }

    private void bindTextures() {
        // Unit i gets texture i, the external target for the video and 2D for the logo; edge
        // clamping keeps coordinates outside [0,1] from wrapping.
        for (int i = 0; i < textures.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            int target = i == 0 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
            GLES20.glBindTexture(target, textures[i]);
            checkGlError("Texture bind:" + i);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            checkGlError("Set parameters for texture:" + i);
        }
    }

    private void createVertexBuffers() {
        // Shorts take 2 bytes and floats take 4; native order is required for GL to read the
        // values correctly.
        ByteBuffer ibb = ByteBuffer.allocateDirect(INDICES.length * 2);
        ibb.order(ByteOrder.nativeOrder());
        indexBuffer = ibb.asShortBuffer();
        indexBuffer.put(INDICES);
        indexBuffer.position(0);
        ByteBuffer bb = ByteBuffer.allocateDirect(VERTICES.length * 4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(VERTICES);
        vertexBuffer.position(0);
    }

    private void createShaderProgram() {

        int vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(vertexShader, VERTEX_SHADER);
        GLES20.glCompileShader(vertexShader);
        checkGlError("Vertex shader compile");
        int pixelShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(pixelShader, FRAGMENT_SHADER);
        GLES20.glCompileShader(pixelShader);
        checkGlError("Pixel shader compile");
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, pixelShader);
        GLES20.glLinkProgram(program);
        checkGlError("Shader program compile");
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String error = GLES20.glGetProgramInfoLog(program);
            Log.e("SurfaceTest", "Error while linking program:\n" + error);
        }
    }

    private LogoOverlay createOverlay(Bitmap bitmap, PointF point, PointF size) {
        return new LogoOverlay(bitmap, point, size.x, size.y);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public synchronized int drawWatermark(Bitmap bitmap, PointF position, PointF size) {
        Checks.requireNonNull(size, "size");
        LogoOverlay logoOverlay = createOverlay(bitmap, position, size);
        int id = logoOverlay.hashCode();
        overlays.put(id, logoOverlay);
        return id;
    }

    @Override
    public synchronized void removeWatermark(int id) {

        // Unknown ids are ignored; setting dirty redraws without a new video frame, so the removed
        // logo disappears even while the video is paused.
        if (overlays.containsKey(id)) {
            overlays.remove(id);
            dirty.set(true);
        }
    }

    /**
     * Update angles from a rotation matrix.
     */
    @Override
    public void updateAngles(double[] rotation, boolean needInit) {
        // Fields are overwritten before the check, and samples whose element 8 lies beyond ±0.999
        // are not scheduled; accepted ones are published through pendingTask.
        orientationTask.recenter = needInit;
        orientationTask.rotation = rotation;
        if ((rotation[8] > 0 && rotation[8] > 0.999f) || (rotation[8] < 0 && rotation[8] < -0.999f))
            return;
        pendingTask = orientationTask;
    }

    @Override
    public void moveTo(double offsetX, double offsetY) {
        // Only stores the position; the view moves through moveBy or zoomTo.
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public void moveBy(double deltaX, double deltaY) {
        // Converts a pixel delta into texture units: 100 px at zoom 2 over a width of 1000 gives
        // 0.05; the y delta is subtracted.
        double currentZoom = zoom;
        float offsetX = (float) (deltaX / currentZoom) / width;
        float offsetY = (float) (deltaY / currentZoom) / height;
        // recordingActive is set once recording starts; from then on, move deltas are halved.
        if (recordingActive) {
            offsetX /= 2;
            offsetY /= 2;
        }
        viewOffset.offset(offsetX, -offsetY);
        dirty.set(true);
    }

    @Override
    public void setReadyListener(ReadyListener listener) {
        readyListener = listener;
    }

    /**
     * @param scale   zoom factor to apply.
     * @param focusX  detector center x coordinate.
     * @param focusY  detector center y coordinate.
     */
    @Override
    public void rotateBy(double scale, float focusX, float focusY) {

        // Applies a zoom factor by dividing the window size by scale, and rejects a resulting zoom
        // above heightScale*MAX_ZOOM or below 0.001.
        double tempScale = this.zoom * scale;
        if (tempScale > (heightScale * MAX_ZOOM))
            return;
        if (tempScale < 0.001)
            return;
        // We need to protect texture coordinates not to exceed [0,1] area.
        float tempHeightAspect = (float) (heightAspect / scale);
        // zoom tracks the window height: baseAspect 1.2 with heightAspect 0.6 and scale 2 gives
        // tempHeightAspect 0.3 and zoom 4.
        zoom = baseAspect / tempHeightAspect;
        float tempWidthAspect = (float) (widthAspect / scale);
        // When zooming out, the window width is capped at 1 while the height is kept, and zoom is
        // recomputed from that kept height.
        if (tempWidthAspect > 1) {
            // we resized to fit the screen.
            // width could not be larger than 1
            widthAspect = 1;
            dirty.set(true);
            zoom = baseAspect / heightAspect;
        } else if (tempWidthAspect < 0) {
            widthAspect = 0;
            dirty.set(true);
        } else if (tempHeightAspect < 0) {
            heightAspect = 0;
            dirty.set(true);
            zoom = baseAspect / tempHeightAspect;
        } else if (tempHeightAspect > maxAspect) {
            heightAspect = (float) maxAspect;
            widthAspect = 1;
            dirty.set(true);
            zoom = baseAspect / heightAspect;
        } else {
            // Focus converts to normalized coordinates; values out of range fall back to the
            // centre.
            float centerX = focusX / previewWidth;
            float centerY = focusY / previewHeight;

            if (centerX > 1) {
                centerX = 0.5f;
            }
            if (centerY > maxAspect) {
                centerY = 0.5f;
            }
            // Shifting by the size change times the focus fraction keeps the focus point fixed:
            // with widthAspect 0.5 shrinking to 0.25 at centreX 0.5, x moves right by 0.125.
            float widthDiff = (widthAspect - tempWidthAspect) * centerX;
            float heightDiff = (heightAspect - tempHeightAspect) * centerY;
            float x = viewOffset.x + widthDiff;
            float y = viewOffset.y + heightDiff;
            viewOffset = new PointF(x, y);
            widthAspect = tempWidthAspect;
            heightAspect = tempHeightAspect;
            dirty.set(true);
        }
    }

    @Override
    public void rotateYaw(double deltaX) {
        // Horizontal-only pan, scaled the same way as moveBy.
        float offsetX = (float) (deltaX / zoom) / width;
        if (recordingActive) {
            offsetX /= 2;
        }
        viewOffset.offset(offsetX, 0);
        dirty.set(true);
    }

    @Override
    public void movePitch(double factor) {
        // Zooms about the preview centre.
        rotateBy(factor, previewWidth / 2, previewHeight / 2);
    }

    /**
     * @param deltaY distance touch event moved along y axis.
     */
    @Override
    public void setSpeed(double deltaY) {
        // Vertical-only pan, scaled like moveBy, with the delta subtracted from y.
        float offsetY = (float) (deltaY / zoom) / height;
        if (recordingActive) {
            offsetY /= 2;
        }
        viewOffset.offset(0, -offsetY);
        dirty.set(true);
    }

    @Override
    public void setSize(int width, int height) {
        SdkLog.log(TAG, String.format("setVideoSize: videoWidth: %d. videoHeight: %d", width, height));
        SdkLog.log(TAG, String.format("setVideoSize: width: %d. height: %d", previewWidth, previewHeight));
        if (height < REFERENCE_HEIGHT && height > 0) {
            heightScale = REFERENCE_HEIGHT / (float) height;
        } else {
            zoom = 1.0;
            heightScale = 1;
        }
        this.width = width;
        this.height = height;
        widthAspect = previewWidth / (float) this.width;
        // calculate aspect that could be more than 1.
        heightAspect = baseAspect = previewHeight / (float) this.height;
        maxAspect = heightAspect / widthAspect;
        heightAspect = (float) maxAspect;
        widthAspect = 1;
        SdkLog.log(TAG, String.format("setVideoSize: widthAspect: %.2f. heightAspect: %.2f", widthAspect, heightAspect));
        float x = 0.5f - widthAspect / 2;
        float y = 0.5f - heightAspect / 2;
        // The negated comparison also resets NaN, which 0/0 aspects would produce.
        if (!(x >= 0)) {
            x = 0;
        }
        if (!(y >= 0)) {
            y = 0;
        }
        viewOffset = new PointF(x, y);
        dirty.set(true);
    }

    private int alignTo(int val, int alignment) {
        // Rounds down to a multiple of alignment, so 1085 with 16 gives 1072; negative values
        // round toward zero.
        return val - (val % alignment);
    }

    @Override
    public void startRecording(File file) {
        blitRect = new Rect();
        SdkLog.log(TAG, DebugLog.message("starting to record. FrameRate:").append(frameRate).toString());
        if (surfaceDrawer != null) {
            candidateSizes.clear();
            alignTo(surfaceDrawer.getWidth(), ALIGNMENT);
            alignTo(surfaceDrawer.getHeight(), ALIGNMENT);
            candidateSizes.add(new Point(1280, 720)); // 1280*720

            // On failure the recorder is released before the error is forwarded to the recording
            // callback.
            encoderListener = new VideoRecorder.EncoderCallback() {

                @Override
                public void onEncodingFinished() {
                    RecordingCallback listener = recordingCallback;
                    if (listener != null) {
                        listener.onRecordingComplete();
                    }
                }

                @Override
                public void onRecordingFailed(Exception e) {
                    if (fileEncoder != null) {
                        fileEncoder.release();
                    }
                    RecordingCallback listener = recordingCallback;
                    if (listener != null) {
                        listener.onRecordingFailed(e);
                    }
                }
            };

            int triedSizes = 0;
            // The first size that initializes ends the loop; if the last one fails, everything is
            // released and the failure is reported. An IOException from the recorder arrives as a
            // RuntimeException, which this loop does not catch.
            for (int i = 0; i < candidateSizes.size(); i++) {
                try {
                    Point next = candidateSizes.get(i);
                    int width = next.x;
                    int height = next.y;
                    int bitrate = computeBitrate(width, height);
                    startEncoder(file, width, height, bitrate);
                    break;
                } catch (EncoderInitializationException e) {
                    if (e.format != null) {
                        Log.w(TAG, DebugLog.message("Can't init codec with format:").append(e.format).toString());
                    } else {
                        Log.w(TAG, "Can't init codec.");
                    }
                    triedSizes = i + 1;
                    if (candidateSizes.size() == triedSizes) {
                        // We reach the end. Time to report error.
                        requestRelease();
                        encoderListener.onRecordingFailed(e);
                        return;
                    }
                }
            }
            if (eglCore != null) {
                // Binds an EGL surface to the recorder's input surface; from then on
                // recordingActive halves every pan.
                encoderSurface = new EglWindowSurface(eglCore, fileEncoder.getInputSurface(), true);
                movieEncoder = new TextureMovieEncoder(fileEncoder);
                recordingActive = true;
            } else {
                Log.e(TAG, "Can't start Recording because EGL wasn't initialized. Exiting..");
                requestRelease();
                return;
            }
        } else {
            Log.e(TAG, "Can't start Recording because surface wasn't initialized. Exiting.. ");
            requestRelease();
        }
    }

    @Override
    public void setPreviewSize(int surfaceWidth, int surfaceHeight) {
        // Re-derives the aspects from the current video size, and marks the viewport for reset on
        // the next isFrameReady.
        super.setPreviewSize(surfaceWidth, surfaceHeight);
        viewportStale = true;
        setSize(width, height);
    }

    @Override
    public void onFormatChanged(int textureWidth, int textureHeight, MediaFormat format) {
        setSize(textureWidth, textureHeight);
        cropLimit = 0.999999f;

        int heightMeasured = textureHeight;
        if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
            heightMeasured = format.getInteger(MediaFormat.KEY_HEIGHT);
        } else if (format.containsKey(MediaFormat.KEY_SLICE_HEIGHT) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            heightMeasured = format.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
        }
        if (format.containsKey(MediaFormat.KEY_CROP_TOP) && format.containsKey(MediaFormat.KEY_CROP_BOTTOM)) {
            int cropHeight = format.getInteger(MediaFormat.KEY_CROP_BOTTOM) + 1 - format.getInteger(MediaFormat.KEY_CROP_TOP);
            if (heightMeasured != cropHeight) {
                cropLimit = cropHeight / (float) heightMeasured - 0.001f;
            }
        } else if (heightMeasured != 0 && height != heightMeasured) {
            cropLimit = height / (float) heightMeasured - 0.001f;
        }
    }

    private void startEncoder(File file, int outWidth, int outHeight, int bitrate) {
        // blitRect is set before the recorder is built, so it matches the output size even when
        // construction fails.
        blitRect.set(0, 0, outWidth, outHeight);
        SdkLog.logFormatted(TAG, "Record video with size %d * %d with bitrate: %d", outWidth, outHeight, bitrate);
        try {

            fileEncoder = new VideoRecorder(renderer, outWidth, outHeight, bitrate, file, encoderListener, frameRate);
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Exponential smoothing of the rotation matrix.
     */
    private double[] smooth(double[] matrixRotation) {
        for (int i = 0; i < smoothedMatrix.length; i++) {
            smoothedMatrix[i] = (smoothedMatrix[i] * SMOOTHING + matrixRotation[i] * (1 - SMOOTHING));
        }
        return smoothedMatrix;
    }

    private int computeBitrate(int surfaceWidth, int surfaceHeight) {
        // 1280x720 gives 3,686,400.
        return surfaceWidth * surfaceHeight * 4;
    }

    /**
     * Turns the smoothed rotation into yaw and pitch and pans the view by how much they changed
     * since the last run, or takes them as the new reference after a recenter request.
     */
    public class OrientationTask implements Runnable {

        public volatile double[] rotation;
        public volatile boolean recenter;

        @Override
        public void run() {
            if (recenter) {
                // Latched into the outer flag, so the request survives runs in which the angles
                // come out NaN.
                recenterPending = true;
            }
            double[] matrixRotation = smooth(rotation);
            // Builds the transpose of the row-major smoothed matrix before inverting it.
            double[][] rotationMatrixInverse = MatrixMath.invert(new double[][]{
                    {matrixRotation[0], matrixRotation[3], matrixRotation[6]},
                    {matrixRotation[1], matrixRotation[4], matrixRotation[7]},
                    {matrixRotation[2], matrixRotation[5], matrixRotation[8]}
            });
            double[] directionPoint = MatrixMath.multiply(rotationMatrixInverse, viewVector);
            double pitch = Math.acos(directionPoint[2]);
            double yaw = Math.atan2(directionPoint[0], -directionPoint[1]);
            if (recenterPending && !Double.isNaN(yaw) && !Double.isNaN(pitch)) {
                recenterPending = false;
                referenceYaw = yaw;
                referencePitch = pitch;
            } else if (!Double.isNaN(yaw) && !Double.isNaN(pitch)) {
                double yawDelta = referenceYaw - yaw;
                double pitchDelta = referencePitch - pitch;
                // Changes of 30 degrees or more are not applied but still become the new
                // reference, so a jump never pans. Example: yawDelta 0.1 rad, width 1920 and zoom
                // 1 pass about 61 px; pitch is doubled.
                if (Math.abs(yawDelta) < Math.PI / 6 && Math.abs(pitchDelta) < Math.PI / 6) {
                    double deltaOffsetX = ((yawDelta * width) / Math.PI) * zoom;
                    double deltaOffsetY = ((pitchDelta * height) / Math.PI) * zoom * 2;
                    moveBy(deltaOffsetX, deltaOffsetY);
                }
                referenceYaw = yaw;
                referencePitch = pitch;
            }
        }
    }
}
