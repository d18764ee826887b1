/*
 * Draws camera preview frames from a SurfaceTexture onto a GLSurfaceView as a full-screen textured
 * quad, with an optional half-transparent logo drawn over them. Pan, zoom and device-rotation
 * calls move or resize a visible window into the texture (viewOffset, viewWidthRatio,
 * viewHeightRatio) and set dirty; isFrameReady, called from onDrawFrame, clamps that window,
 * rebuilds texture coordinates and draws. onFrameAvailable and isFrameReady share
 * newFrameAvailable under the object's lock. setSize derives the window and zoom limits from
 * preview and view sizes, and rotateBy relies on them through baseScale and maxZoomRatio.
 */
package app.analytics;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.analytics.gl.EglWindowSurface;

public class CameraRenderer extends TextureRenderThread implements MotionController, SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {
    public static final int DEFAULT_ALPHA_BITS = 16;
    public static final double MAX_ZOOM = 3.0D;
    public static final double SMOOTHING_FACTOR = 0.8D;
    /**
     * Samples the camera's external texture unless drawLogo is set; then it samples the logo
     * texture, giving its colour at alpha 0.5 where the logo is opaque and transparent elsewhere.
     * Texture y at or beyond the 0..1 edges gives transparent black, which blanks rows when the
     * window is taller than the texture.
     */
    public static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\nprecision highp float;uniform samplerExternalOES texture;uniform sampler2D logo_texture;varying vec2 v_TexCoordinate;uniform bool drawLogo;void main () {    vec4 color; \n    if((v_TexCoordinate.y < 0.0000001) || (v_TexCoordinate.y > 0.999999)){ \n        color = vec4(0,0,0,0);\n    } else {        if(drawLogo)\n        {\n            vec4 color1 = texture2D(logo_texture, v_TexCoordinate);            if(color1.a > 0.0){\n                color = vec4(color1.xyz, 0.5);\n            } else\n{                color = vec4(0,0,0,0);\n            }\n        }\n        else\n       {\n           color = texture2D(texture, v_TexCoordinate);   \n       }   } \n gl_FragColor = color;\n}";
    /**
     * The texture coordinate goes through textureTransform and then projectionMatrix; positions
     * pass unchanged because QUAD_VERTICES are already in clip space.
     */
    public static final String VERTEX_SHADER = "attribute vec4 vPosition;attribute vec4 vTexCoordinate;uniform mat4 textureTransform;varying vec2 v_TexCoordinate;uniform mat4 projectionMatrix;uniform bool drawLogo;void main() {   v_TexCoordinate = (projectionMatrix * textureTransform * vTexCoordinate).xy;   gl_Position = vPosition;}";
    public static final String TAG = CameraRenderer.class.getSimpleName();
    /**
     * Two triangles, 0-1-2 and 0-2-3, cover the four corners of QUAD_VERTICES.
     */
    public static short[] INDICES = new short[]{0, 1, 2, 0, 2, 3};
    public static float DEFAULT_SCALE = 1.0F;
    public final float minScale = 1.0F;
    public final float minOffset = 0.0F;
    public final float applyDirtyFlag = 0.0F;
    /**
     * Corners in clip space, three floats each: top-left, bottom-left, bottom-right, top-right.
     */
    public static float[] QUAD_VERTICES = new float[]{-1.0F, 1.0F, 0.0F, -1.0F, -1.0F, 0.0F, 1.0F, -1.0F, 0.0F, 1.0F, 1.0F, 0.0F};
    public final List<Point> listeners;
    public float[] projectionMatrix;
    public SurfaceTexture cameraTexture;
    public double[] smoothedRotation;
    public VideoRecorder recorder;
    public VideoRecorder.EncoderCallback recorderCallback;
    public EglWindowSurface encoderSurface;
    public TextureMovieEncoder movieEncoder;
    public ReadyListener readyListener;
    public FloatBuffer positionBuffer;
    public int shaderProgram;
    /**
     * Upper bound for viewHeightRatio, set by setSize from the preview and view aspect ratios.
     */
    public double maxZoomRatio;
    public boolean rotationPending;
    /**
     * Texture coordinates, four floats (s, t, 0, 1) per corner in QUAD_VERTICES order;
     * updateTexCoords rewrites only s and t.
     */
    public float[] vertexCoords;
    public FloatBuffer texCoordBuffer;
    public int[] textureIds;
    /**
     * Lower-left corner of the visible window in texture coordinates; viewWidthRatio and
     * viewHeightRatio give its size.
     */
    public PointF viewOffset;
    public float viewWidthRatio;
    public float viewHeightRatio;
    public GLSurfaceView mGLView;
    public double touchX;
    public double touchY;
    public Rect viewportRect;
    public PointF logoPosition;
    public PointF logoSize;
    /**
     * Set by every pan, zoom and resize; cleared by updateTexCoords.
     */
    public AtomicBoolean dirty;
    public double zoom;
    public ShortBuffer indexBuffer;
    /**
     * NaN until RotationTask records a first valid orientation; later yaw and pitch changes are
     * measured against these.
     */
    public double referenceYaw;
    public double referencePitch;
    /**
     * Preview-to-view height ratio from setSize; rotateBy derives zoom as baseScale divided by the
     * window height.
     */
    public float baseScale;
    public boolean resetView;
    public double[] viewVector;
    public RotationTask pendingRotation;
    public LogoOverlay logoOverlay;
    public FrameRateCounter frameRateCounter;

    public float[] textureMatrix;

    public CameraRenderer(SurfaceTexture previewTexture, int width, int height, ReadyListener callback, GLSurfaceView view) {
        super(previewTexture, width, height);
        listeners = new ArrayList();
        projectionMatrix = new float[16];
        smoothedRotation = new double[9];
        maxZoomRatio = 1.0D;
        vertexCoords = new float[]{0.0F, 1.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.5F, 0.0F, 0.0F, 1.0F, 0.5F, 1.0F, 0.0F, 1.0F};
        textureIds = new int[2];
        viewOffset = new PointF(0.5F, 0.5F);
        viewWidthRatio = 0.5F;
        viewHeightRatio = 0.5F;
        dirty = new AtomicBoolean(false);
        zoom = 1.0D;
        referenceYaw = Double.NaN;
        referencePitch = Double.NaN;
        resetView = true;
        // RotationTask rotates this unit z vector into the viewing direction.
        viewVector = new double[]{0.0D, 0.0D, 1.0D};
        pendingRotation = new CameraRenderer.RotationTask();
        frameRateCounter = new FrameRateCounter();
        textureMatrix = new float[16];
        mGLView = view;
        mGLView.setEGLContextClientVersion(2);
        // Translucent, so the alpha written by the shaders reaches the window.
        mGLView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Eight bits for each colour channel and alpha, 16-bit depth, no stencil.
        mGLView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        // GLSurfaceView needs the client version and config chooser set before setRenderer, so
        // this order must stay.
        mGLView.setRenderer(this);
        readyListener = callback;
        // The counted frame rate is not used.
        frameRateCounter.setListener(new FrameRateCounter.FrameCountListener() {
            @Override
            public void onFramesCounted(int framesPerSecond) {
            }
        });
    }

    /**
     * GLES20 reads client-side arrays from direct, native-order buffers; each short takes 2 bytes
     * and each float 4, and position is reset to 0 so GL reads from the start.
     */
    private void createBuffers() {
        ByteBuffer dlb = ByteBuffer.allocateDirect(INDICES.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        indexBuffer = dlb.asShortBuffer();
        indexBuffer.put(INDICES);
        indexBuffer.position(0);
        dlb = ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4);
        dlb.order(ByteOrder.nativeOrder());
        positionBuffer = dlb.asFloatBuffer();
        positionBuffer.put(QUAD_VERTICES);
        positionBuffer.position(0);
    }

    /**
     * Clears viewportStale, so the viewport is set once per setPreviewSize, not on every frame.
     */
    private void applyViewport() {
        GLES20.glViewport(0, 0, previewWidth, previewHeight);
        viewportStale = false;
    }

    /**
     * Clamps the window into range, then writes its corners into vertexCoords and a new
     * texCoordBuffer.
     */
    private void updateTexCoords() {
        // Cleared first, so a pan or zoom made while this runs is drawn on the next frame.
        dirty.set(false);
        if (viewOffset.x < 0.0F) {
            viewOffset.x = 0.0F;
        }

        if (viewHeightRatio < 1.0F) {
            if (viewOffset.y < 0.0F) {
                viewOffset.y = 0.0F;
            }
        } else {
            // A window taller than the texture is centred vertically: a height of 1.5 gives y =
            // -0.25, spanning -0.25 to 1.25, and the shader blanks the rows outside 0..1.
            viewOffset.y = 0.0F - (viewHeightRatio - 1.0F) / 2.0F;
        }

        // Runs after the lower clamp, so when viewWidthRatio exceeds 1 this clamp wins and x
        // becomes negative.
        if (viewOffset.x + viewWidthRatio > 1.0F) {
            viewOffset.x = 1.0F - viewWidthRatio;
        }

        if (viewHeightRatio < 1.0F) {
            if (viewOffset.y + viewHeightRatio > 1.0F) {
                viewOffset.y = 1.0F - viewHeightRatio;
            }
        } else if (viewOffset.y + viewHeightRatio > maxZoomRatio) {
            viewOffset.y = (float) maxZoomRatio - viewHeightRatio;
        }

        // Corners go in QUAD_VERTICES order, four floats apart: top-left (x, y+h), bottom-left (x,
        // y), bottom-right (x+w, y), top-right (x+w, y+h).
        vertexCoords[0] = viewOffset.x;
        vertexCoords[1] = viewOffset.y + viewHeightRatio;
        vertexCoords[4] = viewOffset.x;
        vertexCoords[5] = viewOffset.y;
        vertexCoords[8] = viewOffset.x + viewWidthRatio;
        vertexCoords[9] = viewOffset.y;
        vertexCoords[12] = viewOffset.x + viewWidthRatio;
        vertexCoords[13] = viewOffset.y + viewHeightRatio;
        // A new direct buffer replaces texCoordBuffer on each call, and isFrameReady passes it to
        // glVertexAttribPointer after this returns.
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertexCoords.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        texCoordBuffer = vbb.asFloatBuffer();
        texCoordBuffer.put(vertexCoords);
        texCoordBuffer.position(0);
    }


    /**
     * Unit 0 gets the camera texture under the external OES target the SurfaceTexture needs; unit
     * 1 gets the logo under GL_TEXTURE_2D. Both use linear filtering and clamp-to-edge.
     */
    private void bindTextures() {
        int texId;
        for (int i = 0; i < textureIds.length; ++i) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            if (i == 0) {
                texId = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
            } else {
                texId = GLES20.GL_TEXTURE_2D;
            }

            GLES20.glBindTexture(texId, textureIds[i]);
            checkGlError("Texture bind:" + i);
            GLES20.glTexParameteri(texId, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(texId, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(texId, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(texId, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            checkGlError("Set parameters for texture:" + i);
        }

    }

    /**
     * A failed link is only logged; nothing is thrown.
     */
    private void compileShaders() {
        int vs = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(vs, VERTEX_SHADER);
        GLES20.glCompileShader(vs);
        checkGlError("Vertex shader compile");
        int fs = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(fs, FRAGMENT_SHADER);
        GLES20.glCompileShader(fs);
        checkGlError("Pixel shader compile");
        shaderProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(shaderProgram, vs);
        GLES20.glAttachShader(shaderProgram, fs);
        GLES20.glLinkProgram(shaderProgram);
        checkGlError("Shader program compile");
        int[] status = new int[1];
        GLES20.glGetProgramiv(shaderProgram, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String error = GLES20.glGetProgramInfoLog(shaderProgram);
            Log.e("SurfaceTest", "Error while linking program:\n" + error);
        }

    }

    /**
     * Texture 0 backs the SurfaceTexture that receives camera frames and texture 1 is for the
     * logo; updateTexCoords runs first so texCoordBuffer exists before the first draw.
     */
    private void setupTexture() {
        updateTexCoords();
        GLES20.glGenTextures(textureIds.length, textureIds, 0);
        checkGlError("Texture generate");
        cameraTexture = new SurfaceTexture(textureIds[0]);
        cameraTexture.setOnFrameAvailableListener(this);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public double getZoom() {

        return zoom;
    }

    @Override
    public int getRecordedDurationUs() {
        // Zero while no recorder exists.
        return recorder != null ? recorder.getVideoDurationUs() : 0;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return cameraTexture;
    }

    @Override
    public void drawFrame(long timestamp) {
    }

    /**
     * The same GL set-up as onSurfaceCreated, without the flag or callback; GL calls need a
     * current context on the calling thread.
     */
    @Override
    public void prepare() {
        createBuffers();
        setupTexture();
        compileShaders();
    }

    /**
     * Returns false without drawing when neither a new camera frame nor a view change is pending.
     * Otherwise it latches the newest frame, draws the camera quad with drawLogo off, then the
     * logo with drawLogo on, and returns true.
     */
    @Override
    public boolean isFrameReady() {
        // After setPreviewSize this resets the viewport and rebuilds the logo overlay at its
        // stored position and size.
        if (viewportStale) {
            applyViewport();
            if (logoOverlay != null) {
                createLogo(logoOverlay.bitmap, logoPosition, logoSize);
            }

            if (!newFrameAvailable || !dirty.get()) {
                cameraTexture.updateTexImage();
            }
        }

        // The lock is shared with onFrameAvailable, so a frame signalled during the check sets the
        // flag again after it is cleared, and the next call picks it up.
        synchronized (this) {
            if (!dirty.get() && !newFrameAvailable) {
                return false;
            } else {
                cameraTexture.updateTexImage();
                // This per-frame transform from the SurfaceTexture feeds the textureTransform
                // uniform.
                cameraTexture.getTransformMatrix(textureMatrix);
                newFrameAvailable = false;
            }
        }
        GLES20.glUseProgram(shaderProgram);
        int uTexture = GLES20.glGetUniformLocation(shaderProgram, "texture");
        int tex = GLES20.glGetAttribLocation(shaderProgram, "vTexCoordinate");
        int pos = GLES20.glGetAttribLocation(shaderProgram, "vPosition");
        int matrix = GLES20.glGetUniformLocation(shaderProgram, "textureTransform");
        int logoTexture = GLES20.glGetUniformLocation(shaderProgram, "logo_texture");
        int drawLogo = GLES20.glGetUniformLocation(shaderProgram, "drawLogo");
        int projectionMatrix = GLES20.glGetUniformLocation(shaderProgram, "projectionMatrix");
        GLES20.glUniform1i(drawLogo, 0);
        bindTextures();
        GLES20.glEnableVertexAttribArray(pos);
        // Three floats per vertex, 12-byte stride.
        GLES20.glVertexAttribPointer(pos, 3, GLES20.GL_FLOAT, false, 12, positionBuffer);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Alpha blending, so the logo's 0.5 alpha mixes over the camera image.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(uTexture, 0);
        GLES20.glUniform1i(logoTexture, 1);
        // Coordinates are rebuilt only when a pan, zoom or resize set dirty.
        if (dirty.get()) {
            updateTexCoords();
        }

        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glVertexAttribPointer(tex, 4, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glUniformMatrix4fv(matrix, 1, false, textureMatrix, 0);
        GLES20.glUniformMatrix4fv(projectionMatrix, 1, false, this.projectionMatrix, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, INDICES.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        // glFinish waits for the camera draw to finish before the logo pass starts.
        GLES20.glFinish();

        if (logoOverlay != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            // The logo bitmap is uploaded to unit 1 on every frame; the second draw reuses
            // indexBuffer with the logo's own vertex and texture buffers.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, logoOverlay.bitmap, 0);
            GLES20.glVertexAttribPointer(pos, 3, GLES20.GL_FLOAT, false, 12, logoOverlay.vertexBuffer);
            GLES20.glVertexAttribPointer(tex, 4, GLES20.GL_FLOAT, false, 0, logoOverlay.textureBuffer);
            GLES20.glUniform1i(drawLogo, 1);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, INDICES.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        }

        GLES20.glDisableVertexAttribArray(pos);
        GLES20.glDisableVertexAttribArray(tex);
        return true;
    }

    @Override
    public void startRecording(File videoOut) {
    }

    @Override
    public void stopEncoder() {
        // Only sets resetView.
        resetView = true;
    }

    @Override
    public void flushEncoder() {
    }

    @Override
    public void releaseResources() {
        // Must run on the thread holding the GL context that created these objects.
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        GLES20.glDeleteProgram(shaderProgram);
        if (cameraTexture != null) {
            cameraTexture.release();
            cameraTexture.setOnFrameAvailableListener(null);
        }

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        createBuffers();
        setupTexture();
        compileShaders();
        // The flag and init callback come after the buffers, texture and program exist.
        glInitialized = true;
        InitListener callback = this.getInitListener();
        if (callback != null) {
            callback.onInitSuccess();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        isFrameReady();
    }

    /**
     * SurfaceTexture may call this on any thread; it only sets the flag, and isFrameReady latches
     * the frame on the GL thread.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            newFrameAvailable = true;
        }
    }

    public void init() {
    }

    @Override
    public void start() {
    }

    @Override
    public void moveBy(double distanceX, double distanceY) {
        // Screen pixels become a fraction of the texture, divided by zoom so a pan moves less when
        // zoomed in. Example: 100 px at zoom 2 with width 1000 gives 0.05. The step is halved
        // while recordingActive is set.
        float x = (float) (distanceX / zoom) / width;
        float y = (float) (distanceY / zoom) / height;
        if (recordingActive) {
            x /= 2.0F;
            y /= 2.0F;
        }

        // The y step is negated before it moves the window; dirty makes the next frame clamp the
        // window and rebuild coordinates.
        viewOffset.offset(x, -y);
        dirty.set(true);
    }

    @Override
    public void moveTo(double x, double y) {
        touchX = x;
        touchY = y;
    }

    /**
     * A vertical-only form of moveBy; x stays 0, so halving it has no effect.
     */
    @Override
    public void setSpeed(double deltaY) {
        float x = 0.0F;
        float y = (float) (deltaY / zoom) / height;
        if (recordingActive) {
            x /= 2.0F;
            y /= 2.0F;
        }

        viewOffset.offset(x, -y);
        dirty.set(true);
    }

    /**
     * A horizontal-only form of moveBy.
     */
    @Override
    public void rotateYaw(double deltaX) {
        float x = (float) (deltaX / zoom) / width;
        float y = 0.0F;
        if (recordingActive) {
            x /= 2.0F;
            y /= 2.0F;
        }

        viewOffset.offset(x, -y);
        dirty.set(true);
    }

    @Override
    public void movePitch(double factor) {
        // Treats the value as a zoom factor anchored at the preview centre.
        rotateBy(factor, previewWidth / 2, previewHeight / 2);
    }

    @Override
    public synchronized int drawWatermark(Bitmap bitmap, PointF position, PointF size) {
        throw new IllegalStateException("Method is not implemented");
    }

    /**
     * isFrameReady calls this again each time setPreviewSize makes the viewport stale.
     */
    private void createLogo(Bitmap bitmap, PointF position, PointF size) {
        logoOverlay = new LogoOverlay(bitmap, position, size.x, size.y);
    }

    @Override
    public synchronized void removeWatermark(int id) {
        throw new IllegalStateException("Method is not implemented");
    }

    @Override
    public void updateAngles(double[] rotation, boolean reset) {
        // The same RotationTask is reused, so a later call overwrites the rotation of one that has
        // not run yet.
        pendingRotation.resetPending = reset;
        pendingRotation.rotation = rotation;
        // Orientations close to straight up or down are not scheduled
        if ((rotation[8] <= 0.0D || !(rotation[8] > 0.999f)) && (rotation[8] >= 0.0D || !(rotation[8] < -0.999f))) {
            pendingTask = pendingRotation;
        }
    }

    @Override
    public void zoom(double ratio) {
    }

    /**
     * Pans by the distance from the last moveTo point; touchX and touchY are not updated here, so
     * repeated calls measure from the same anchor.
     */
    @Override
    public void zoomTo(double newX, double newY) {
        moveBy(touchX - newX, touchY - newY);
    }

    /**
     * Zooms by factor around point (x, y). Requests that would exceed MAX_ZOOM or fall below 0.001
     * are ignored. Example: factor 2 with window 1.0 by 1.0, baseScale 1.0 and the anchor at the
     * centre gives a 0.5 by 0.5 window, zoom 2, and the offset moved by (1.0 - 0.5) * 0.5 = 0.25
     * on each axis, so the window shrinks around the anchor.
     */
    @Override
    public void rotateBy(double factor, float x, float y) {
        double desiredZoom = zoom * factor;
        if (!(desiredZoom > MAX_ZOOM)) {
            if (!(desiredZoom < 0.001D)) {
                float ratioY = (float) (viewHeightRatio / factor);
                // Zoom is set from the unclamped ratioY, before any of the clamping branches
                // below.
                zoom = baseScale / ratioY;
                float ratioX = (float) (viewWidthRatio / factor);
                // Each clamping branch adjusts only the sizes named in it and leaves viewOffset
                // alone; only the last branch moves the window.
                if (ratioX > 1.0F) {
                    viewWidthRatio = 1.0F;
                    dirty.set(true);
                } else if (ratioX < 0.0F) {
                    viewWidthRatio = 0.0F;
                    dirty.set(true);
                } else if (ratioY < 0.0F) {
                    viewHeightRatio = 0.0F;
                    dirty.set(true);
                    zoom = baseScale / ratioY;
                } else if (ratioY > maxZoomRatio) {
                    viewHeightRatio = (float) maxZoomRatio;
                    viewWidthRatio = 1.0F;
                    dirty.set(true);
                    zoom = baseScale / ratioY;
                } else {
                    // The anchor becomes a fraction of the preview size; an x fraction beyond 1
                    // falls back to the centre, and y is checked against maxZoomRatio.
                    float px = x / previewWidth;
                    float py = y / previewHeight;
                    if (px > 1.0F) {
                        px = 0.5F;
                    }

                    if (py > maxZoomRatio) {
                        py = 0.5F;
                    }

                    float offsetX = (viewWidthRatio - ratioX) * px;
                    float offsetY = (viewHeightRatio - ratioY) * py;
                    viewOffset = new PointF(viewOffset.x + offsetX, viewOffset.y + offsetY);
                    viewWidthRatio = ratioX;
                    viewHeightRatio = ratioY;
                    dirty.set(true);
                }

            }
        }
    }

    /**
     * Drains every queued GL error and logs each one; nothing is thrown.
     */
    private void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("SurfaceTest", op + ": glError " + GLUtils.getEGLErrorString(error));
        }

    }

    /**
     * Sets viewportRect to the output size, logs the settings, and wraps an IOException from
     * VideoRecorder in a RuntimeException.
     */
    private void createRecorder(File file, int width, int height, int bitrate) {
        viewportRect.set(0, 0, width, height);
        SdkLog.logFormatted(TAG, "Record video with size %d * %d with bitrate: %d", width, height, bitrate);
        try {
            recorder = new VideoRecorder(renderer, width, height, bitrate, file, recorderCallback, frameRate);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setReadyListener(ReadyListener listener) {
        readyListener = listener;
    }

    /**
     * Marks the viewport stale so the next isFrameReady resets it and rebuilds the logo, then
     * recomputes the window with the current view size.
     */
    @Override
    public void setPreviewSize(int width, int height) {
        super.setPreviewSize(width, height);
        viewportStale = true;
        setSize(this.width, this.height);
    }

    /**
     * Example: preview 1080x1920 in a 1920x1080 view gives width ratio 0.5625 and height ratio
     * 1.7778 (also baseScale), so maxZoomRatio is 1.7778 / 0.5625 = 3.1605. The window becomes 1
     * by 3.1605, y is clamped to 0 here, and updateTexCoords later centres it at -(3.1605 - 1) / 2
     * = -1.0802.
     */
    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        viewWidthRatio = previewWidth / (float) this.width;
        viewHeightRatio = previewHeight / (float) this.height;
        baseScale = viewHeightRatio;
        viewHeightRatio /= viewWidthRatio;
        maxZoomRatio = viewHeightRatio;
        viewWidthRatio = 1.0F;
        viewHeightRatio = (float) maxZoomRatio;
        float x = 0.5F - viewWidthRatio / 2.0F;
        float y = 0.5F - viewHeightRatio / 2.0F;
        if (!(x >= 0.0F)) {
            x = 0.0F;
        }

        if (!(y >= 0.0F)) {
            y = 0.0F;
        }

        viewOffset = new PointF(x, y);
        dirty.set(true);
    }

    /**
     * Exponential moving average, 80% old and 20% new, kept in smoothedRotation, which starts at
     * zeros: a steady input of 1.0 gives 0.2, then 0.36. The shared array itself is returned and
     * is overwritten on the next call; rotation must have at least nine elements.
     */
    private double[] applySmoothing(double[] rotation) {

        for (int i = 0; i < smoothedRotation.length; ++i) {
            smoothedRotation[i] = SMOOTHING_FACTOR * smoothedRotation[i] + (1.0D - SMOOTHING_FACTOR) * rotation[i];
        }

        return smoothedRotation;
    }

    /**
     * Four bytes per pixel, so 2x3 gives 24.
     */
    private int rgbaSize(int width, int height) {
        return height * width * 4;
    }


    /**
     * Example: 1085 with multiple 16 gives 1072. Java's % keeps the sign, so -5 with 4 gives -4.
     */
    private int roundDownToMultiple(int value, int multiple) {
        return value - value % multiple;
    }

    /**
     * Turns a device rotation matrix into yaw and pitch of the viewing direction and pans the view
     * by the change since the last run.
     */
    public class RotationTask implements Runnable {
        public volatile boolean resetPending;
        public volatile double[] rotation;

        @Override
        public void run() {


            // resetPending is not cleared here; updateAngles overwrites it on each call.
            if (resetPending) {
                rotationPending = true;
            }

            double[] rotation = applySmoothing(this.rotation);
            // Rows are built from columns, so this is the transpose of the row-major input; its
            // inverse then turns viewVector into the viewing direction.
            double[][] smoothedRot = new double[][]{{rotation[0], rotation[3], rotation[6]}, {rotation[1], rotation[4], rotation[7]}, {rotation[2], rotation[5], rotation[8]}};
            smoothedRot = MatrixMath.invert(smoothedRot);
            rotation = MatrixMath.multiply(smoothedRot, viewVector);
            // Pitch is the angle from the z axis and yaw the heading in the x/y plane; NaN results
            // skip the whole update.
            double pitch = Math.acos(rotation[2]);
            double yaw = Math.atan2(rotation[0], -rotation[1]);
            if (rotationPending && !Double.isNaN(yaw) && !Double.isNaN(pitch)) {
                rotationPending = false;
                referenceYaw = yaw;
                referencePitch = pitch;
            } else if (!Double.isNaN(yaw) && !Double.isNaN(pitch)) {
                double yawDelta = referenceYaw - yaw;
                double pitchDelta = referencePitch - pitch;
                // Ignore jumps of 30 degrees or more
                double maxDelta = Math.PI / 6.0D;
                if (Math.abs(yawDelta) < maxDelta && Math.abs(pitchDelta) < maxDelta) {
                    // Radians over pi times the view size times zoom; moveBy divides zoom out
                    // again. Example: a 0.1 rad yaw change with width 1000 gives 31.83 px, which
                    // moveBy turns into 0.0318 of the texture width. Pitch is scaled twice as
                    // strongly.
                    double x = yawDelta * width / Math.PI * zoom;
                    double y = pitchDelta * height / Math.PI * zoom * 2.0D;
                    moveBy(x, y);
                }

                referenceYaw = yaw;
                referencePitch = pitch;
            }

        }

    }
}
