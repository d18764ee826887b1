/*
 * Draws the external camera texture as a grid of screen tiles, each sampled through its own 3x3
 * matrix taken from a camera calibration. Input methods add Movement records to eventQueue and
 * point pendingTask at eventLoop, which feeds them into sizedCalibration and rebuilds the per-tile
 * transforms. The constructor first sets pendingTask to a task that builds the tile geometry, and
 * prepare creates the buffers, the texture and the shader program. onFrameAvailable marks a new
 * frame, which isFrameReady latches under the object's monitor before it draws every tile.
 */
package app.analytics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.syvonex.player.sdk.CameraCalibration;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Tiles are TILE_SIZE pixels nominally, but the grid is stretched over the whole viewport, so the
 * tile counts come from integer division of the preview size.
 */
public class TiledCalibrationRenderer extends TextureRenderThread implements SurfaceTexture.OnFrameAvailableListener, MotionController {
   public static final String POSITION_ATTRIB = "vPosition";
   public static final int TILE_VERTEX_COUNT = 4;
   public static final int POSITION_COMPONENTS = 3;
   public static final int TEX_COMPONENTS = 4;
   public static final String TAG;
   public short[] indices;
   public ShortBuffer indexBuffer;
   public int quadCount;
   public SurfaceTexture surfaceTexture;
   /**
    * Holds one quad of 4-component coordinates until the grid task replaces it with quadCount
    * quads.
    */
   public float[] texCoords = {0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F};
   public int[] textureIds = new int[2];
   /**
    * Overwritten by SurfaceTexture.getTransformMatrix on each latched frame and uploaded as the
    * textureTransform uniform.
    */
   public float[] transformMatrix = {1.0F, 0.0F, 0.0F, -1.0F, 0.0F, -1.0F, 0.0F, -1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 1.0F};
   public int program;
   public static float[] initialPositionCoords;
   /**
    * Static, so every instance shares it; it starts as the single full-screen quad and the grid
    * task replaces it.
    */
   public static float[] positionCoords;
   public FloatBuffer positionBuffer;
   /**
    * Set back to true by stopEncoder, so frameListener is told about a frame at most once in
    * between.
    */
   public boolean readyForFrame = true;
   public boolean frameAvailable = false;
   /**
    * Nine floats per tile in row-major order, which is why isFrameReady uploads them with
    * transpose set to true.
    */
   public float[] transforms = new float[0];
   public FloatBuffer texCoordBuffer;
   public CameraCalibration calibration;
   public boolean viewportDirty = true;
   /**
    * Built with the preview size; movements change this instance, while calibration supplies the
    * turn limits and the tile transforms.
    */
   public CameraCalibration sizedCalibration;
   /**
    * The thread-safe queue lets input threads add moves while eventLoop polls them.
    */
   public Queue<Movement> eventQueue = new LinkedBlockingQueue<>();
   // Drains queued movements into the calibration, then recomputes the per-tile transforms.
   public Runnable eventLoop = new Runnable() {
      @Override
      public void run() {
         while(true) {
            Movement movement = eventQueue.poll();
            if(movement == null) {
               break;
            }

            // Movement codes as queued below: 1 yaw, 2 pitch speed, 3 zoom, 4 pitch factor, 5
            // angles, 6 angles with reset, 7 moveTo, 8 zoomTo.
            int type = movement.move;
            // Types 7 and 8 do not continue, so after the start or end call they also reach
            // processMove below with their own code.
            if(type == 7) {
               CameraMovement cameraMovement = (CameraMovement)movement;
               sizedCalibration.startMovementFrom(cameraMovement.offsetX, cameraMovement.offsetY);
            } else if(type == 8) {
               CameraMovement cameraMovement = (CameraMovement)movement;
               sizedCalibration.endMovementAt(calibration.turnLimits(), cameraMovement.offsetX, cameraMovement.offsetY);
            }

            // Types 5 and 6 carry angle samples, not a delta, so they skip processMove.
            if(type == 5) {
               CameraMovement cameraMovement = (CameraMovement)movement;
               sizedCalibration.updateRotation(cameraMovement.samples, false, calibration.turnLimits());
               continue;
            }

            if(type == 6) {
               CameraMovement cameraMovement = (CameraMovement)movement;
               sizedCalibration.updateRotation(cameraMovement.samples, true, calibration.turnLimits());
               continue;
            }

            sizedCalibration.processMove(movement.move, movement.delta, calibration.turnLimits());
         }

         // Runs once after the queue is empty, so a burst of moves costs one transform rebuild.
         updateTransforms();
      }
   };
   public Context context;
   public double halfHeight;
   public double halfWidth;
   public ReadyListener frameListener;
   public int tilesX;
   public int tilesY;
   public double[] rawTransforms;
   public static final boolean LOG_ENABLED = false;
   public static final int TILE_SIZE = 128;
   public static final String TEXM_UNIFORM = "texm";
   public static final String TEXTURE_UNIFORM = "texture";
   public static final String TRANSFORM_UNIFORM = "textureTransform";
   public static final String TEX_COORD_ATTRIB = "vTexCoordinate";
   public static final String FRAGMENT_SHADER_SOURCE = "#extension GL_OES_EGL_image_external : require\nprecision highp float;uniform samplerExternalOES texture;uniform mat3 texm;varying vec3 v_TexCoordinate;void main () {vec3 texCoord =   texm * v_TexCoordinate; vec2 oTexCoord = vec2(texCoord.x/texCoord.z, texCoord.y/texCoord.z);if (!all(equal(clamp(oTexCoord, vec2(0.0001,0.0001), vec2(1.0,1.0)), oTexCoord)))\n      gl_FragColor = vec4(0,0,0,0);\n   else\n      gl_FragColor = texture2D(texture, oTexCoord);\n}";
   public static final String VERTEX_SHADER_SOURCE = "attribute vec4 vPosition;attribute vec4 vTexCoordinate;uniform mat4 textureTransform;varying vec3 v_TexCoordinate;void main() { v_TexCoordinate = (textureTransform * vTexCoordinate).xyz;   gl_Position = vPosition;}";
   public static short[] QUAD_INDICES;
   public static float UNIT_SCALE = 1.0F;

   /**
    * Example: 1920x1080 gives tilesX 15, tilesY 8 (1080 / 128 is 8.4375) and quadCount 120. A side
    * below 128 pixels gives zero tiles, and then nothing is drawn.
    */
   public TiledCalibrationRenderer(Context aContext, SurfaceTexture texture, int width, int height, String aCalibrationPath, ReadyListener listener) {
      super(texture, width, height);
      this.indices = QUAD_INDICES;
      // Half sizes turn pixel deltas into fractions of half the view in rotateYaw and setSpeed.
      this.halfWidth = width * 0.5;
      this.halfHeight = height * 0.5;
      this.tilesX = width / TILE_SIZE;
      this.tilesY = height / TILE_SIZE;
      this.frameListener = listener;
      this.quadCount = this.tilesX * this.tilesY;
      this.context = aContext;
      this.calibration = new CameraCalibration(aCalibrationPath);
      this.sizedCalibration = new CameraCalibration(aCalibrationPath, width, height);
      // Builds the tile grid geometry on the render thread.
      this.pendingTask = new Runnable() {
         @Override
         public void run() {
            texCoords = new float[quadCount * TILE_VERTEX_COUNT * TEX_COMPONENTS];
            // For 120 quads this is 1440 position floats and 1920 texture floats.
            positionCoords = new float[quadCount * TILE_VERTEX_COUNT * POSITION_COMPONENTS];
            // positionCoords must be filled before initBuffers copies it into positionBuffer. In
            // the same way, texCoordBuffer is built only after texCoords is filled.
            fillPositionGrid(tilesX, tilesY, -1.0F, 1.0F, positionCoords);
            initBuffers();
            fillTexCoordGrid(tilesX, tilesY, 0.0F, 1.0F, 0.0F, 1.0F, texCoords);
            updateTransforms();
            // Rebuilt here because createTexture builds texCoordBuffer from whatever texCoords
            // holds when prepare runs.
            ByteBuffer bb = ByteBuffer.allocateDirect(texCoords.length * 4);
            bb.order(ByteOrder.nativeOrder());
            texCoordBuffer = bb.asFloatBuffer();
            texCoordBuffer.put(texCoords);
            texCoordBuffer.position(0);
         }
      };
   }

   @Override
   public void drawFrame(long ts) {
   }

   @Override
   public void setReadyListener(ReadyListener listener) {
      this.frameListener = listener;
   }

   @Override
   public int getWidth() {
      throw new IllegalStateException("This method is not implemented");
   }

   @Override
   public int getHeight() {
      throw new IllegalStateException("This method is not implemented");
   }

   @Override
   public double getZoom() {
      throw new IllegalStateException("This method is not implemented");
   }

   @Override
   public void moveBy(double dyaw, double dpitch) {
      // Both calls queue a movement and schedule eventLoop, so one drag yields a yaw and a
      // pitch-speed entry.
      this.rotateYaw(dyaw);
      this.setSpeed(dpitch);
   }

   @Override
   public void moveTo(double x, double y) {
      this.eventQueue.add(new CameraMovement(7, x, y));
      this.scheduleTask();
   }

   @Override
   public void zoom(double dz) {
      this.eventQueue.add(new Movement(3, dz));
      this.scheduleTask();
   }

   @Override
   public void rotateYaw(double dyaw) {
      // Example: a 96-pixel drag on a 1920-wide preview gives 96 / 960 = 0.1.
      double val = dyaw / this.halfWidth;
      this.eventQueue.add(new Movement(1, val));
      this.scheduleTask();
   }

   @Override
   public void rotateBy(double scale, float cx, float cy) {
   }

   @Override
   public void zoomTo(double x, double y) {
      this.eventQueue.add(new CameraMovement(8, x, y));
      this.scheduleTask();
   }

   @Override
   public void setSpeed(double dpitch) {
      double val = dpitch / this.halfHeight;
      this.eventQueue.add(new Movement(2, val));
      this.scheduleTask();
   }

   @Override
   public void movePitch(double factor) {
      this.eventQueue.add(new Movement(4, factor));
      this.scheduleTask();
   }

   @Override
   public int drawWatermark(Bitmap logo, PointF position, PointF size) {
      throw new IllegalStateException("This method is not implemented");
   }

   @Override
   public void updateAngles(double[] angles, boolean reset) {
      // The reset flag only picks the code, 6 or 5, that eventLoop passes on to updateRotation.
      if(reset) {
         this.eventQueue.add(new CameraMovement(6, angles));
      } else {
         this.eventQueue.add(new CameraMovement(5, angles));
      }

      this.scheduleTask();
   }

   @Override
   public void startRecording(File outputFile) {
   }

   @Override
   public void stopEncoder() {
      // Re-arms onFrameAvailable so the next frame notifies frameListener again.
      this.readyForFrame = true;
   }

   @Override
   public void flushEncoder() {
   }

   public void updateTransforms() {
      // Expects nine values per tile in column-major tile order, matching the offset computed in
      // isFrameReady.
      this.rawTransforms = this.calibration.tileTransforms(this.sizedCalibration, this.previewWidth, this.previewHeight, this.tilesX, this.tilesY);
      this.transforms = new float[this.rawTransforms.length];

      // GL matrix uniforms take floats, so the doubles are narrowed element by element.
      for(int i = 0; i < this.rawTransforms.length; ++i) {
         this.transforms[i] = (float)this.rawTransforms[i];
      }

   }

   @Override
   public void releaseResources() {
      GLES20.glDeleteTextures(1, this.textureIds, 0);
      GLES20.glDeleteProgram(this.program);
      this.surfaceTexture.release();
      this.surfaceTexture.setOnFrameAvailableListener(null);
   }

   public void checkGlError(String op) {
      // This reads every pending GL error, logging each one, until none is left. Errors
      // never throw.
      while(true) {
         int error = GLES20.glGetError();
         if(error == GLES20.GL_NO_ERROR) {
            return;
         }

         Log.e(TAG, op + ": glError " + GLUtils.getEGLErrorString(error));
      }
   }

   @Override
   public boolean isFrameReady() {
      synchronized(this) {
         // While paused, the last texture is latched and redrawn even with no new frame; otherwise
         // this returns false and draws nothing.
         if(this.frameAvailable || this.paused) {
            this.surfaceTexture.updateTexImage();
            // Must follow updateTexImage so the matrix belongs to the frame just latched.
            this.surfaceTexture.getTransformMatrix(this.transformMatrix);
            this.frameAvailable = false;
         } else {
            return false;
         }
      }

      // The viewport is set once, on the first drawn frame, from the base class preview size.
      if(this.viewportDirty) {
         this.applyViewport();
      }

      // Red with zero alpha fills any area the tiles leave uncovered; the shader also outputs
      // transparent black where a tile maps outside the texture.
      GLES20.glClearColor(1.0F, 0.0F, 0.0F, 0.0F);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

      // Each tile is a separate draw call because each needs its own texm uniform. The
      // column-outer, row-inner order must match the order fillPositionGrid writes quads and
      // fillIndices picks them.
      for(int column = 0; column < this.tilesX; ++column) {
         for(int row = 0; row < this.tilesY; ++row) {
            GLES20.glUseProgram(this.program);
            int uTexture = GLES20.glGetUniformLocation(this.program, TEXTURE_UNIFORM);
            int aTextureCoord = GLES20.glGetAttribLocation(this.program, TEX_COORD_ATTRIB);
            int aPosition = GLES20.glGetAttribLocation(this.program, POSITION_ATTRIB);
            int texTransMatrixHandle = GLES20.glGetUniformLocation(this.program, TRANSFORM_UNIFORM);
            int texMatrixHandle = GLES20.glGetUniformLocation(this.program, TEXM_UNIFORM);
            GLES20.glEnableVertexAttribArray(aPosition);
            // Stride 12 is three floats of four bytes; the index buffer picks this tile's four
            // vertices out of the whole position buffer.
            GLES20.glVertexAttribPointer(aPosition, POSITION_COMPONENTS, GLES20.GL_FLOAT, false, 12, this.positionBuffer);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureIds[0]);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glUniform1i(uTexture, 0);
            GLES20.glEnableVertexAttribArray(aTextureCoord);
            // Stride 0 means tightly packed, here four floats per vertex.
            GLES20.glVertexAttribPointer(aTextureCoord, TEX_COMPONENTS, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer);
            GLES20.glUniformMatrix4fv(texTransMatrixHandle, 1, false, this.transformMatrix, 0);
            // Example: with tilesY 8, column 2 and row 3 read from 9 * 19 = 171.
            int offset = 9 * (this.tilesY * column + row);
            GLES20.glUniformMatrix3fv(texMatrixHandle, 1, true, this.transforms, offset);
            this.fillIndices(column, row);
            // The index type must match the short index buffer.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, QUAD_INDICES.length, GLES20.GL_UNSIGNED_SHORT, this.indexBuffer);
            GLES20.glDisableVertexAttribArray(aPosition);
            GLES20.glDisableVertexAttribArray(aTextureCoord);
         }
      }

      return true;
   }

   private void applyViewport() {
      GLES20.glViewport(0, 0, this.previewWidth, this.previewHeight);
      this.viewportDirty = false;
   }

   private void fillIndices(int x, int y) {
      if(this.indexBuffer == null) {
         // Two bytes per short index; allocated once and reused for every tile.
         ByteBuffer bb = ByteBuffer.allocateDirect(QUAD_INDICES.length * 2);
         bb.order(ByteOrder.nativeOrder());
         this.indexBuffer = bb.asShortBuffer();
      }

      this.indexBuffer.clear();
      if(this.indices.length > 0) {
         // Example: quad 5 takes entries 30 to 35, which initBuffers set to 20, 21, 22, 20, 22,
         // 23.
         int offset = (x * this.tilesY + y) * QUAD_INDICES.length;

         try {
            short[] tileIndices = Arrays.copyOfRange(this.indices, offset, offset + QUAD_INDICES.length);
            this.indexBuffer.put(tileIndices);
            this.indexBuffer.position(0);
         } catch (ArrayIndexOutOfBoundsException ex) {
            Log.w(TAG, "ArrayIndexOutOfBounds. Offset:" + offset + ".Length" + this.indices.length);
         }

      }
   }

   // Writes the same full quad (uStart..uEnd horizontally, vStart..vEnd vertically) for every tile, 4 components per vertex.
   private void fillTexCoordGrid(int tilesX, int tilesY, float uStart, float uEnd, float vStart, float vEnd, float[] coords) {
      // Every tile gets the full range; the per-tile texm matrix decides which part of the image
      // appears in it.
      float du = uEnd - uStart;
      float dv = vEnd - vStart;
      int o = 0;

      for(int column = 0; column < tilesX; ++column) {
         for(int row = 0; row < tilesY; ++row) {
            float endY = vStart + dv;
            float endX = uStart + du;
            // Vertex order top-left, bottom-left, bottom-right, top-right matches
            // fillPositionGrid; z and w are 1 so the fragment shader's divide by z starts at one.
            coords[o++] = uStart;
            coords[o++] = endY;
            coords[o++] = 1.0F;
            coords[o++] = 1.0F;
            coords[o++] = uStart;
            coords[o++] = vStart;
            coords[o++] = 1.0F;
            coords[o++] = 1.0F;
            coords[o++] = endX;
            coords[o++] = vStart;
            coords[o++] = 1.0F;
            coords[o++] = 1.0F;
            coords[o++] = endX;
            coords[o++] = endY;
            coords[o++] = 1.0F;
            coords[o++] = 1.0F;
         }
      }

   }

   // Splits the range start..end into a tilesX x tilesY grid of quads, 3 components per vertex.
   private void fillPositionGrid(int tilesX, int tilesY, float start, float end, float[] coords) {
      // Both axes span start..end. For example, 15 x 8 tiles over -1..1 give dx ≈ 0.133 and dy =
      // 0.25, so tiles stretch to fill the viewport instead of being exactly TILE_SIZE pixels.
      float span = end - start;
      float dx = span / tilesX;
      float dy = span / tilesY;
      int o = 0;

      for(int column = 0; column < tilesX; ++column) {
         // Rows run from the top down, so quad row 0 of each column is its highest tile. Example:
         // with 8 rows over -1..1 the first quad spans y 0.75 to 1.
         for(int row = tilesY - 1; row >= 0; --row) {
            float startX = column * dx + start;
            float startY = row * dy + start;
            float endY = startY + dy;
            coords[o++] = startX;
            coords[o++] = endY;
            coords[o++] = 1.0F;
            coords[o++] = startX;
            coords[o++] = startY;
            coords[o++] = 1.0F;
            float endX = startX + dx;
            coords[o++] = endX;
            coords[o++] = startY;
            coords[o++] = 1.0F;
            coords[o++] = endX;
            coords[o++] = endY;
            coords[o++] = 1.0F;
         }
      }

   }

   @Override
   public void prepare() {
      // If the grid task has not run yet, this uploads the single default quad from
      // initialPositionCoords and texCoords.
      this.initBuffers();
      this.createTexture(this.context);
      this.createProgram();
   }

   private void createProgram() {
      // Compile errors are not checked here; glGetError only reports call errors, and only the
      // link status is read below.
      int vs = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
      GLES20.glShaderSource(vs, VERTEX_SHADER_SOURCE);
      GLES20.glCompileShader(vs);
      this.checkGlError("Vertex shader compile");
      int ps = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
      GLES20.glShaderSource(ps, FRAGMENT_SHADER_SOURCE);
      GLES20.glCompileShader(ps);
      this.checkGlError("Pixel shader compile");
      this.program = GLES20.glCreateProgram();
      GLES20.glAttachShader(this.program, vs);
      GLES20.glAttachShader(this.program, ps);
      GLES20.glLinkProgram(this.program);
      this.checkGlError("Shader program compile");
      int[] status = new int[1];
      GLES20.glGetProgramiv(this.program, GLES20.GL_LINK_STATUS, status, 0);
      // A failed link is logged only; the program id is kept and used anyway.
      if(status[0] != GLES20.GL_TRUE) {
         String error = GLES20.glGetProgramInfoLog(this.program);
         Log.e("SurfaceTest", "Error while linking program:\n" + error);
      }

   }

   private void createTexture(Context context) {
      ByteBuffer bb = ByteBuffer.allocateDirect(this.texCoords.length * 4);
      bb.order(ByteOrder.nativeOrder());
      this.texCoordBuffer = bb.asFloatBuffer();
      this.texCoordBuffer.put(this.texCoords);
      this.texCoordBuffer.position(0);
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      // Two names are generated, but only textureIds[0] is configured and given to the
      // SurfaceTexture.
      GLES20.glGenTextures(this.textureIds.length, this.textureIds, 0);
      this.checkGlError("Texture generate");
      GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureIds[0]);
      // External OES textures allow only nearest or linear filtering without mipmaps, so linear is
      // set for both.
      GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
      GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
      this.checkGlError("Texture bind");
      // Registers this as the listener so new camera frames reach onFrameAvailable.
      this.surfaceTexture = new SurfaceTexture(this.textureIds[0]);
      this.surfaceTexture.setOnFrameAvailableListener(this);
   }

   @Override
   public void onFrameAvailable(SurfaceTexture surfaceTexture) {
      synchronized(this) {
         this.frameAvailable = true;
      }

      // Read and written outside the lock, after frameAvailable is set under it.
      if(this.readyForFrame) {
         this.readyForFrame = false;
         this.frameListener.onReady();
      }

   }

   @Override
   public SurfaceTexture getSurfaceTexture() {
      return this.surfaceTexture;
   }

   private synchronized void scheduleTask() {
      // Repeated calls before the task runs just reassign the same runnable; the queue keeps every
      // move.
      this.pendingTask = this.eventLoop;
   }

   private void initBuffers() {
      this.indices = new short[QUAD_INDICES.length * this.quadCount];

      for(int i = 0; i < this.quadCount; ++i) {
         for(int j = 0; j < QUAD_INDICES.length; ++j) {
            // Each quad owns four consecutive vertices, so its indices are shifted by 4 per quad.
            // Shorts hold values up to 32767, which fits 8191 quads.
            this.indices[i * QUAD_INDICES.length + j] = (short)(i * TILE_VERTEX_COUNT + QUAD_INDICES[j]);
         }
      }

      // Reads the static positionCoords, so it uploads the grid only if the grid task has already
      // filled it.
      ByteBuffer bb = ByteBuffer.allocateDirect(positionCoords.length * 4);
      bb.order(ByteOrder.nativeOrder());
      this.positionBuffer = bb.asFloatBuffer();
      this.positionBuffer.put(positionCoords);
      this.positionBuffer.position(0);
   }

   @Override
   public int getRecordedDurationUs() {
      return 0;
   }

   @Override
   public void removeWatermark(int id) {
      throw new IllegalStateException("This method is not implemented");
   }

   static {
      TAG = TiledCalibrationRenderer.class.getSimpleName();
      // Two triangles, 0-1-2 and 0-2-3, over the top-left, bottom-left, bottom-right, top-right
      // vertex order, both counter-clockwise.
      QUAD_INDICES = new short[]{0, 1, 2, 0, 2, 3};
      // A single quad covering the whole clip space at z 0, used until the grid is built.
      initialPositionCoords = new float[]{-1.0F, 1.0F, 0.0F, -1.0F, -1.0F, 0.0F, 1.0F, -1.0F, 0.0F, 1.0F, 1.0F, 0.0F};
      positionCoords = initialPositionCoords;
   }
}
