/*
 * Draws decoded video from a SurfaceTexture onto the display surface and, while recording, copies
 * each drawn frame into a video encoder. prepare builds the buffers, textures and shader program,
 * and it must run before isFrameReady, which reads the SurfaceTexture it creates. onFrameAvailable
 * sets newFrameAvailable under the instance lock, and isFrameReady later latches that frame.
 * isFrameReady draws one quad of the video, with texture coordinates fitted to the preview aspect,
 * and then one blended quad for each bitmap overlay. startRecording opens a VideoRecorder with an
 * EGL window surface over its input; drawFrame then blits the drawn frame into that surface at a
 * timestamp until flushEncoder drops it.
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

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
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

import app.analytics.gl.EglWindowSurface;
import app.analytics.gl.GlDebug;

/**
 * Renders frames of a surface texture, optionally with logo overlays, and records them to a video file.
 */
public class FrameRecorder extends TextureRenderThread implements MotionController, Loggable {

    public static final String TAG = FrameRecorder.class.getSimpleName();
    /**
     * With drawLogo set, the shader samples the overlay bitmap, keeps only texels whose alpha is
     * above 0.5 and lowers their alpha by 0.5, so an alpha of 0.8 blends at about 0.3 and an alpha
     * of 0.4 becomes fully transparent. Without it, the video texture is sampled, but coordinates
     * at or below zero, above upperLimit, or outside the horizontal range are painted opaque
     * black. These are the bars around a fitted video.
     */
    public static final String FRAGMENT_SHADER_SOURCE = "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float; \n" +
            "uniform samplerExternalOES texture; \n" +
            "uniform sampler2D logo_texture; \n" +
            "varying vec2 v_TexCoordinate; \n" +
            "uniform float upperLimit; \n" +
            "uniform float horizontalLimit; \n" +
            "uniform bool drawLogo; \n" +
            "void main () { \n" +
            "    vec4 color;\n" +
            "    if(drawLogo)\n    {\n" +
            "        vec4 color1 = texture2D(logo_texture, v_TexCoordinate);\n" +
            "        if(color1.a > 0.5){\n" +
            "            color = vec4(color1.xyz, color1.a - 0.5);\n        } else{\n" +
            "            color = vec4(0,0,0,0);\n        }\n    }\n" +
            "    else {\n" +
            "        if((v_TexCoordinate.y <= 0.0000001) || (v_TexCoordinate.y > upperLimit) || (v_TexCoordinate.x < 0.0000001) || (v_TexCoordinate.x > horizontalLimit)){\n" +
            "            color = vec4(0,0,0,1);\n        } else {\n" +
            "            color = texture2D(texture, v_TexCoordinate);\n        }\n" +
            "    }\n" +
            "    gl_FragColor = color;\n" +
            "}";

    /**
     * Positions are passed through unchanged, as clip-space coordinates. Each vec4 texture
     * coordinate is multiplied by textureTransform and only its xy is passed on, so the fragment
     * shader's limit tests see coordinates after that transform.
     */
    public static final String VERTEX_SHADER_SOURCE =
            "attribute vec4 vPosition;" +
            "attribute vec4 vTexCoordinate;" +
                    "uniform mat4 textureTransform;" +
                    "varying vec2 v_TexCoordinate;" +
                    "uniform bool drawLogo;" +
                    "void main() {" +
                    "   v_TexCoordinate = (textureTransform * vTexCoordinate).xy;" +
                    "   gl_Position = vPosition;" +
                    "}";


    /**
     * Two triangles, (0,1,2) and (0,2,3), cover a quad whose vertices run top-left, bottom-left,
     * bottom-right, top-right. The video quad and every overlay share this one index list.
     */
    public static final short[] DRAW_INDICES = {0, 1, 2, 0, 2, 3};
    /**
     * These are read when each instance's quadVertices array is built, so changing them afterwards
     * does not move quads that already exist.
     */
    public static float quadHalfWidth = 1.0f;
    public static float quadHalfHeight = 1.0f;
    public final float originX = 0f;
    public final float originY = 0f;
    /**
     * Used as the horizontal limit and as the default vertical limit, so a coordinate of exactly
     * 1.0 already counts as outside and is drawn black.
     */
    public final float maxLimit = 0.999999f;
    /**
     * Keys are the ids returned by drawWatermark. A concurrent map lets isFrameReady iterate while
     * overlays are added or removed, without ConcurrentModificationException.
     */
    public final Map<Integer, LogoOverlay> logoOverlays = new ConcurrentHashMap<>();
    /**
     * Encoder sizes that startRecording tries in order until one opens; it refills the list with a
     * single 1280x720 entry each time.
     */
    public final List<Point> recordSizes = new ArrayList<>();
    /**
     * Clip-space x, y, z for the four corners, in the same order as DRAW_INDICES and the rows of
     * quadTexCoords. With half-extents of 1 the quad fills the viewport.
     */
    public final float[] quadVertices = {
            -quadHalfWidth, quadHalfHeight, 0.0f,
            -quadHalfWidth, -quadHalfHeight, 0.0f,
            quadHalfWidth, -quadHalfHeight, 0.0f,
            quadHalfWidth, quadHalfHeight, 0.0f
    };
    /**
     * Four components per vertex (s, t, 0, 1) because vTexCoordinate is a vec4 multiplied by the
     * 4x4 SurfaceTexture transform; updateTexCoords rewrites only s and t.
     */
    public final float[] quadTexCoords = {
            0.0f, 1.0f, 0.0f, 1.0f,
            0.0f, 0.0f, 0.0f, 1.0f,
            1.0f, 0.0f, 0.0f, 1.0f,
            1.0f, 1.0f, 0.0f, 1.0f
    };
    /**
     * Slot 0 is the external OES texture behind the SurfaceTexture and slot 1 is the 2D texture
     * that overlay bitmaps are uploaded into; bindTextures binds them to units 0 and 1.
     */
    public final int[] textureIds = new int[2];
    /**
     * Set when texture coordinates must be rebuilt; cleared by updateTexCoords.
     */
    public AtomicBoolean frameDirty = new AtomicBoolean(false);
    /**
     * Lets onFrameAvailable call readyCallback once; stopEncoder sets it again.
     */
    public boolean awaitingFirstFrame = true;
    public FrameRateCounter frameRateCounter = new FrameRateCounter();
    public int programId;
    public SurfaceTexture videoSurfaceTexture;
    /**
     * Upper bound for the shader's vertical texture coordinate, recomputed by onFormatChanged from
     * the decoder's crop or padded height.
     */
    public float heightLimit = maxLimit;
    /**
     * Corner of the visible texture rectangle in texture units, written by updateTexCoords. It may
     * be negative when the rectangle extends beyond the video.
     */
    public PointF leftTop = new PointF(0.5f, 0.5f);
    /**
     * Width and height of the visible texture rectangle in texture units, set by setSize. After a
     * nonzero size, one of them is 1 and the other is at least 1.
     */
    public float widthAspect = 1f;
    public float heightAspect = 1f;
    public VideoRecorder videoEncoder;
    /**
     * Blit destination in the encoder surface; openEncoder sets it to the whole encoder frame.
     */
    public Rect recordRect;
    /**
     * Non-null only between a successful startRecording and flushEncoder; drawFrame does nothing
     * while it is null.
     */
    public TextureMovieEncoder frameWriter;
    public ReadyListener readyCallback;
    public EglWindowSurface windowSurface;
    public FloatBuffer positionBuffer;
    public FloatBuffer texCoordBuffer;
    public ShortBuffer indexBuffer;
    /**
     * Refilled from the SurfaceTexture each time isFrameReady latches a frame, and sent to the
     * vertex shader as textureTransform.
     */
    public float textureMatrix[] = new float[16];
    public VideoRecorder.EncoderCallback encoderListener;

    /**
     * Constructs a new instance with a specific surface texture
     *
     * @param surface  surface texture passed to the render thread
     * @param listener object that will be notified when there will be first frame available.
     */
    public FrameRecorder(SurfaceTexture surface, int width, int height, ReadyListener listener) {
        super(surface, width, height);
        this.readyCallback = listener;
        // The frame count callback is left empty, so frames are counted in drawFrame but the
        // result is not used here.
        this.frameRateCounter.setListener(new FrameRateCounter.FrameCountListener() {
            @Override
            public void onFramesCounted(int fps) {
            }
        });
    }

    /**
     * When widthAspect is 1, the rectangle is centred vertically at y = 0.5 - heightAspect/2, and
     * when heightAspect is 1 it is centred horizontally in the same way. For example, a 1440x1080
     * video in a 1920x1080 preview gives widthAspect 1.333, so x spans -0.1667 to 1.1667 and the
     * shader paints the parts outside 0 to 1 black. When neither aspect is 1, leftTop keeps its
     * last value.
     */
    private void updateTexCoords() {
        if (widthAspect == 1f) {
            leftTop.x = 0;
            leftTop.y = 0.5f - heightAspect / 2f;
            if (heightAspect < 1) {
                if (leftTop.y < 0) {
                    leftTop.y = 0;
                }
            } else {
                leftTop.y = 0 - (heightAspect - 1) / 2;
            }
            if (heightAspect < 1) {
                if (leftTop.y + heightAspect > 1) {
                    leftTop.y = 1 - heightAspect;
                }
            } else {
                if (leftTop.y + heightAspect > heightAspect) {
                    leftTop.y = 0;
                }
            }
        } else if (heightAspect == 1f) {
            leftTop.x = 0.5f - widthAspect / 2f;
            leftTop.y = 0;
            if (widthAspect < 1) {
                if (leftTop.x < 0) {
                    leftTop.x = 0;
                }
            } else {
                leftTop.x = 0 - (widthAspect - 1) / 2;
            }
            if (widthAspect < 1) {
                if (leftTop.x + widthAspect > 1) {
                    leftTop.x = 1 - widthAspect;
                }
            } else {
                if (leftTop.x + widthAspect > widthAspect) {
                    leftTop.x = 0;
                }
            }
        }

        // The corners are in vertex order: top-left at (x, y+h), bottom-left at (x, y),
        // bottom-right at (x+w, y) and top-right at (x+w, y+h).
        float[] corners = {leftTop.x, leftTop.y + heightAspect, leftTop.x, leftTop.y, leftTop.x + widthAspect, leftTop.y, leftTop.x + widthAspect, leftTop.y + heightAspect};

        // Only the s and t slots of each four-float row are written; the third and fourth slots
        // stay 0 and 1, so the 4x4 transform applies cleanly.
        quadTexCoords[0] = corners[0];
        quadTexCoords[1] = corners[1];
        quadTexCoords[4] = corners[2];
        quadTexCoords[5] = corners[3];
        quadTexCoords[8] = corners[4];
        quadTexCoords[9] = corners[5];
        quadTexCoords[12] = corners[6];
        quadTexCoords[13] = corners[7];

        // A new direct native-order buffer is made on every call, at four bytes per float, so any
        // attribute pointer to the old buffer has to be set again.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(quadTexCoords.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        texCoordBuffer = byteBuffer.asFloatBuffer();
        texCoordBuffer.put(quadTexCoords);
        ((Buffer) texCoordBuffer).position(0);

        frameDirty.set(false);
    }

    /**
     * Unit 0 gets the external OES video texture and unit 1 the 2D overlay texture, matching the
     * sampler units set in isFrameReady. Linear filtering and edge clamping are set on both on
     * every draw.
     */
    private void bindTextures() {
        for (int i = 0; i < textureIds.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            int type = (i == 0) ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
            GLES20.glBindTexture(type, textureIds[i]);
            checkGlError("Texture bind:" + i);
            GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            checkGlError("Set parameters for texture:" + i);
        }
    }

    /**
     * Both shaders are compiled from the constant sources and linked into programId. A failed link
     * is only logged with the program info log; nothing is thrown.
     */
    private void createProgram() {
        int vertexShaderId = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(vertexShaderId, VERTEX_SHADER_SOURCE);
        GLES20.glCompileShader(vertexShaderId);
        checkGlError("Vertex shader compile");

        int pixelShaderId = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(pixelShaderId, FRAGMENT_SHADER_SOURCE);
        GLES20.glCompileShader(pixelShaderId);
        checkGlError("Pixel shader compile");

        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexShaderId);
        GLES20.glAttachShader(programId, pixelShaderId);
        GLES20.glLinkProgram(programId);
        checkGlError("Shader program compile");

        int[] status = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String error = GLES20.glGetProgramInfoLog(programId);
            Log.e("SurfaceTest", "Error while linking program:\n" + error);
        }
    }

    /**
     * updateTexCoords runs first so that texCoordBuffer exists before any draw. The SurfaceTexture
     * is created on texture 0, so decoded frames land in the external texture, and this object
     * receives its frame callbacks. A current GL context is needed for glGenTextures.
     */
    private void setupTexture() {
        updateTexCoords();

        GLES20.glGenTextures(textureIds.length, textureIds, 0);

        checkGlError("Texture generate");

        videoSurfaceTexture = new SurfaceTexture(textureIds[0]);

        videoSurfaceTexture.setOnFrameAvailableListener(this);
    }

    /**
     * GL reads these through native memory, so they are direct and in native byte order, at two
     * bytes per short and four per float. Each position is reset to 0 so GL reads from the start.
     */
    private void setupBuffers() {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(DRAW_INDICES.length * 2);
        byteBuffer.order(ByteOrder.nativeOrder());
        indexBuffer = byteBuffer.asShortBuffer();
        indexBuffer.put(DRAW_INDICES);
        ((Buffer) indexBuffer).position(0);

        byteBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        positionBuffer = byteBuffer.asFloatBuffer();
        positionBuffer.put(quadVertices);
        ((Buffer) positionBuffer).position(0);
    }

    /**
     * Stores the video size and compares the video aspect with the preview aspect. For a video
     * narrower than the preview, widthAspect becomes screenAspect / aspect; otherwise heightAspect
     * becomes aspect / screenAspect, so the extra texture range turns into black bars. A zero
     * dimension leaves both aspects unchanged, but frameDirty is still set.
     */
    @Override
    public void setSize(int textureWidth, int textureHeight) {
        SdkLog.log(TAG, String.format("setVideoSize: videoWidth: %d. videoHeight: %d", textureWidth, textureHeight));
        SdkLog.log(TAG, String.format("setVideoSize: width: %d. height: %d", previewWidth, previewHeight));
        width = textureWidth;
        height = textureHeight;

        float screenAspect = previewWidth / (float) previewHeight;
        float aspect = textureWidth / (float) textureHeight;
        float widthRatio = previewWidth / (float) width;
        float heightRatio = previewHeight / (float) height;
        if (textureWidth != 0 && textureHeight != 0) {
            if (aspect < screenAspect) {
                SdkLog.log(TAG, "Video aspect: " + aspect + " screenAspect" + screenAspect);
                widthAspect = widthRatio / heightRatio;
                heightAspect = 1;
            } else {
                widthAspect = 1;
                heightAspect = heightRatio / widthRatio;
            }
        }

        frameDirty.set(true);
    }

    /**
     * Deletes both textures and the program, which needs the GL context to still be current, then
     * releases the SurfaceTexture.
     */
    @Override
    public void releaseResources() {
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        GLES20.glDeleteProgram(programId);

        if (videoSurfaceTexture != null) {
            videoSurfaceTexture.release();
            videoSurfaceTexture.setOnFrameAvailableListener(null);
        }
    }

    /**
     * Draws one frame of video plus overlays and returns true, or returns false and draws nothing
     * when no new frame arrived, no coordinates are pending, or the video size is still zero. The
     * viewportStale flag means the viewport must be reset after a preview size change; the display
     * buffer is swapped here when no drawn frame will follow.
     */
    @Override
    public boolean isFrameReady() {
        if (viewportStale) {
            setViewport(0, 0, previewWidth, previewHeight);
            if (!newFrameAvailable && !frameDirty.get()) {
                surfaceDrawer.swapBuffers();
            }
        }

        synchronized (this) {
            // This runs under the same lock as onFrameAvailable. Clearing newFrameAvailable while
            // still holding it means a frame that arrives after the latch sets the flag again
            // rather than being lost.
            if ((!frameDirty.get() && !newFrameAvailable) || this.height == 0 || this.width == 0) {
                return false;
            } else {
                videoSurfaceTexture.updateTexImage();

                videoSurfaceTexture.getTransformMatrix(textureMatrix);

                newFrameAvailable = false;
            }
        }

        GLES20.glUseProgram(programId);

        // Locations are looked up by name on every draw, so the names must match the shader
        // sources; a location of -1 makes GL ignore the matching set.
        int textureUniformLocation = GLES20.glGetUniformLocation(programId, "texture");
        int vTextureCoordLocation = GLES20.glGetAttribLocation(programId, "vTexCoordinate");
        int positionLocation = GLES20.glGetAttribLocation(programId, "vPosition");
        int matrixLocation = GLES20.glGetUniformLocation(programId, "textureTransform");
        int logoTextureLocation = GLES20.glGetUniformLocation(programId, "logo_texture");
        int drawLogoUniformLocation = GLES20.glGetUniformLocation(programId, "drawLogo");

        int heightLimitUniformLocation = GLES20.glGetUniformLocation(programId, "upperLimit");
        int horizontalLimitUniformLocation = GLES20.glGetUniformLocation(programId, "horizontalLimit");

        // The video pass runs with the logo branch off; vertical coordinates are cut at
        // heightLimit and horizontal ones at maxLimit.
        GLES20.glUniform1i(drawLogoUniformLocation, 0);
        GLES20.glUniform1f(heightLimitUniformLocation, heightLimit);
        GLES20.glUniform1f(horizontalLimitUniformLocation, maxLimit);

        bindTextures();

        GLES20.glEnableVertexAttribArray(positionLocation);
        // A stride of 12 is three floats of four bytes each, matching quadVertices.
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 12, positionBuffer);
        // Blending lets the overlay quads, whose shader output has lowered alpha, mix over the
        // video that was already drawn.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // The video sampler reads unit 0 and the logo sampler reads unit 1, as bindTextures
        // arranged.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(textureUniformLocation, 0);
        GLES20.glUniform1i(logoTextureLocation, 1);

        // This must run before glVertexAttribPointer below, because updateTexCoords replaces
        // texCoordBuffer with a new buffer and the pointer must refer to the current one.
        if (frameDirty.get()) {
            updateTexCoords();
        }

        // Enable texture coordinates
        GLES20.glEnableVertexAttribArray(vTextureCoordLocation);
        // Four floats for each vertex, tightly packed, matching quadTexCoords.
        GLES20.glVertexAttribPointer(vTextureCoordLocation, 4, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

        // Apply the surface texture transformation
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, textureMatrix, 0);

        // Draw the square
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, DRAW_INDICES.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);

        // For each overlay, its bitmap is uploaded again into the texture on unit 1 and the
        // attributes are pointed at its own buffers, which must use the same three-float position
        // and four-float coordinate layout. The overlay is then drawn with the shared indices.
        // textureTransform is still applied to the overlay coordinates.
        for (LogoOverlay overlay : logoOverlays.values()) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, overlay.bitmap, 0);
            GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 12, overlay.vertexBuffer);
            GLES20.glVertexAttribPointer(vTextureCoordLocation, 4, GLES20.GL_FLOAT, false, 0, overlay.textureBuffer);
            GLES20.glUniform1i(drawLogoUniformLocation, 1);

            GLES20.glDrawElements(GLES20.GL_TRIANGLES, DRAW_INDICES.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        }

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(vTextureCoordLocation);

        return true;
    }

    @Override
    public void rotateYaw(double yaw) {

    }

    @Override
    public int getRecordedDurationUs() {
        // Returns 0 when no encoder has been opened.
        if (videoEncoder != null) {
            return videoEncoder.getVideoDurationUs();
        }
        return 0;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return videoSurfaceTexture;
    }

    /**
     * Order matters: setupTexture calls updateTexCoords, which creates texCoordBuffer, and both must
     * exist before the first draw.
     */
    @Override
    public void prepare() {
        // Buffers, textures and program only need to exist before the first isFrameReady call; all
        // three need a current GL context.
        setupBuffers();
        setupTexture();
        createProgram();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // The flag is shared with isFrameReady, which reads and clears it under the same lock.
        synchronized (this) {
            newFrameAvailable = true;
        }
        // readyCallback fires on the first frame after construction or after stopEncoder, not on
        // every frame.
        if (awaitingFirstFrame) {
            awaitingFirstFrame = false;
            if (readyCallback != null) {
                readyCallback.onReady();
            }
        }
    }

    //stop the encoder
    @Override
    public void flushEncoder() {
        // requestQuit is sent before the field is cleared, and clearing it makes drawFrame stop
        // blitting at once. The encoder's window surface is then released.
        if (frameWriter != null) {
            SdkLog.log(TAG, "stopping recorder. Thread:" + Thread.currentThread().getId());
            frameWriter.requestQuit();
            frameWriter = null;
        }
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
    }

    @Override
    public void stopEncoder() {
        // Only makes readyCallback fire again on the next frame; the encoder is left open.
        awaitingFirstFrame = true;
    }

    /**
     * Draws a new frame on the encoder surface at a given timestamp
     */
    @Override
    public void drawFrame(long presentationTimeStampNs) {
        // The blit reads the frame already drawn on the display surface, so it must come before
        // that surface is swapped. The encoder surface gets the nanosecond timestamp, while
        // requestSeek gets microseconds, so 1,000,000,000 ns becomes 1,000,000. A blit error is
        // only logged, but any exception releases the thread and is reported to recordingCallback.
        if (frameWriter != null) {
            try {
                frameRateCounter.countFrame();

                // convert nanoseconds to microseconds
                frameWriter.requestSeek(TimeUnit.NANOSECONDS.toMicros(presentationTimeStampNs));
                windowSurface.makeCurrentReadFrom(surfaceDrawer);

                GlDebug.checkGlError("before glBlitFramebuffer");
                // Copies the display surface, scaled with nearest sampling, into recordRect on the
                // encoder surface; glBlitFramebuffer needs OpenGL ES 3.0.
                GLES30.glBlitFramebuffer(0, 0, surfaceDrawer.getWidth(), surfaceDrawer.getHeight(), recordRect.left, recordRect.top, recordRect.right, recordRect.bottom, GLES30.GL_COLOR_BUFFER_BIT, GLES30.GL_NEAREST);
                int gleError = GLES30.glGetError();
                if (gleError != GLES30.GL_NO_ERROR) {
                    Log.w(TAG, "ERROR: glBlitFramebuffer failed: 0x" + Integer.toHexString(gleError));
                }
                windowSurface.setPresentationTime(presentationTimeStampNs);
                windowSurface.swapBuffers();
                surfaceDrawer.makeCurrent();

                surfaceDrawer.swapBuffers();
            } catch (Exception e) {
                e.printStackTrace();
                requestRelease();
                if (recordingCallback != null) {
                    recordingCallback.onRecordingFailed(e);
                } else {
                    Log.e(TAG, "Exception while recording");
                }
            }
        }
    }

    /**
     * The MotionController movement methods do nothing here; movePitch forwards to rotateBy, which
     * is also empty, getZoom always returns 1 and isEnabled returns false.
     */
    @Override
    public void moveTo(double x, double y) {
    }

    @Override
    public void moveBy(double dx, double dy) {
    }

    @Override
    public void movePitch(double dp) {
        rotateBy(dp, previewWidth / 2, previewHeight / 2);
    }

    @Override
    public void rotateBy(double scale, float focusX, float focusY) {
    }

    @Override
    public void zoom(double zoom) {
    }

    @Override
    public void zoomTo(double x, double y) {
    }

    @Override
    public void setSpeed(double dy) {
    }

    @Override
    public double getZoom() {
        return 1;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void updateAngles(double[] angles, boolean reset) {

    }

    //create overlay logo
    private LogoOverlay createOverlay(final Bitmap bitmap, final PointF location, PointF size) {
        return new LogoOverlay(bitmap, location, size.x, size.y);
    }


    @Override
    public void startRecording(File output) {
        // The record sizes are tried in order, and the first encoder that opens ends the loop. If
        // the last size fails, the thread is released, the failure goes through encoderListener
        // and the method returns. An IOException wrapped by openEncoder is not caught here and
        // leaves this method. A missing surfaceDrawer or eglCore also releases the thread.
        recordRect = new Rect();

        SdkLog.log(TAG, "starting to record. FrameRate:" + frameRate);
        if (surfaceDrawer != null) {
            recordSizes.clear();
            recordSizes.add(new Point(1280, 720));

        encoderListener = new VideoRecorder.EncoderCallback() {
            @Override
            public void onEncodingFinished() {
                if (recordingCallback != null) {
                    recordingCallback.onRecordingComplete();
                }
            }

            @Override
            public void onRecordingFailed(Exception e) {
                // Releases the encoder before passing the failure on to recordingCallback.
                if (videoEncoder != null) {
                    videoEncoder.release();
                }
                if (recordingCallback != null) {
                    recordingCallback.onRecordingFailed(e);
                }
            }
        };

        for (int i = 0; i < recordSizes.size(); i++) {
            try {
                Point size = recordSizes.get(i);
                int w = size.x, h = size.y;
                openEncoder(output, w, h, computeBitrate(w, h));
            } catch (EncoderInitializationException e) {
                if (e.format != null) {
                    Log.w(TAG, "Can't init codec with format:" + e.format);
                } else {
                    Log.w(TAG, "Can't init codec.");
                }

                if (recordSizes.size() == i + 1) {
                    requestRelease();
                    encoderListener.onRecordingFailed(e);
                    return;
                } else {
                    continue;
                }
            }

            break;
        }
        if (eglCore != null) {
            // The EGL window surface wraps the encoder's input surface, so frames blitted by
            // drawFrame go to the encoder.
            windowSurface = new EglWindowSurface(eglCore, videoEncoder.getInputSurface(), true);
            frameWriter = new TextureMovieEncoder(videoEncoder);
            recordingActive = true;
        } else {
            Log.e(TAG, "Can't start Recording because EGL wasn't initialized. Exiting..");
            requestRelease();
        }

    } else

    {
        Log.e(TAG, "Can't start Recording because surface wasn't initialized. Exiting.. ");
        requestRelease();
    }
}

    @Override
    public synchronized int drawWatermark(final Bitmap bitmap, final PointF location, final PointF size) {
        // The overlay's hashCode is its id and map key, and removeWatermark needs it to remove the
        // overlay again.
        Checks.requireNonNull(size, "size");
        final LogoOverlay overlay = createOverlay(bitmap, location, size);
        int id = overlay.hashCode();
        logoOverlays.put(id, overlay);

        return id;
    }

    @Override
    public synchronized void removeWatermark(final int overlayId) {
        // Setting frameDirty makes isFrameReady redraw without waiting for a new video frame, so
        // the removed overlay disappears.
        if (logoOverlays.containsKey(overlayId)) {
            logoOverlays.remove(overlayId);
            frameDirty.set(true);
        }
    }

    @Override
    public void setReadyListener(ReadyListener listener) {
        readyCallback = listener;
    }

    /**
     * Setting viewportStale makes the next isFrameReady reset the viewport; the aspect is recomputed
     * with the current video size.
     */
    @Override
    public void setPreviewSize(final int width, final int height) {
        super.setPreviewSize(width, height);
        viewportStale = true;
        setSize(this.width, this.height);
    }

    @Override
    public void onFormatChanged(int width, int height, MediaFormat format) {
        // The vertical limit is reset before it is worked out again. The measured height comes
        // from KEY_HEIGHT, or from KEY_SLICE_HEIGHT on API 23 and above. Crop bounds are
        // inclusive, so top 0 and bottom 1079 give 1080 rows; with 1088 measured rows the limit
        // becomes 1080/1088 - 0.001, about 0.9916, and the padding rows are painted black.
        setSize(width, height);
        heightLimit = maxLimit;

        int heightMeasured = height;
        if (format.containsKey(MediaFormat.KEY_HEIGHT))
            heightMeasured = format.getInteger(MediaFormat.KEY_HEIGHT);
        else if (format.containsKey(MediaFormat.KEY_SLICE_HEIGHT) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            heightMeasured = format.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
        }

        // Some decoders report crop parameters in the output format


        if (format.containsKey(MediaFormat.KEY_CROP_TOP) && format.containsKey(MediaFormat.KEY_CROP_BOTTOM)) {
            int cropHeight = format.getInteger(MediaFormat.KEY_CROP_BOTTOM) + 1 - format.getInteger(MediaFormat.KEY_CROP_TOP);

            if (heightMeasured != cropHeight) {
                heightLimit = cropHeight / (float) heightMeasured - 0.001f;
            }
        } else if (heightMeasured != 0 && height != heightMeasured) {
            heightLimit = height / (float) heightMeasured - 0.001f;
        }
        SdkLog.log(TAG, "setVideoSize: Resulting limit:" + heightLimit);
    }

    //set size of viewport
    private void setViewport(float left, float top, float right, float bottom) {
        // Turns the edges into GL's x, y, width and height, then clears viewportStale so that
        // isFrameReady does not reset the viewport again.
        GLES20.glViewport((int) left, (int) top, (int) (right - left), (int) (bottom - top));
        viewportStale = false;
    }

    private void checkGlError(String op) {
        int error;
        // glGetError returns one queued error per call, so the loop drains and logs all of them.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("SurfaceTest", op + ": glError " + GLUtils.getEGLErrorString(error));
        }
    }

    private void openEncoder(File output, int videoWidth, int videoHeight, int videoBitrate) {
        // The blit destination is set to the whole encoder frame before the encoder is built. An
        // IOException is rethrown as a RuntimeException, which startRecording does not catch.
        recordRect.set(0, 0, videoWidth, videoHeight);
        SdkLog.logFormatted(TAG, "Record video with size %d * %d with bitrate: %d", videoWidth, videoHeight, videoBitrate);
        try {
            videoEncoder = new VideoRecorder(renderer, videoWidth, videoHeight, videoBitrate, output, encoderListener, frameRate);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private int computeBitrate(int width, int height) {
        // Four per pixel, so 1280x720 gives 3,686,400.
        return width * height * 4;
    }

}
