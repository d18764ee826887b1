package app.analytics;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static app.analytics.Checks.requireNonNull;

/**
 * Holds a logo bitmap and the vertex and texture buffers for a quad placed in normalized device
 * coordinates, where both axes run from -1 to 1.
 */
class LogoOverlay {

    private static final String TAG = LogoOverlay.class.getSimpleName();
    private static final float MIN_X = -1f;
    private static final float MIN_Y = -1f;
    private static final float MAX_X = 1f;
    private static final float MAX_Y = 1f;
    private final float[] vertexCoords = {
            0.5f ,1,  0.0f,
            0.5f,  0.65f,  0.0f,
            0.8f,  0.65f, 0.0f,
            0.8f,   1,  0.0f
    };
    private float textureCoords[] = {
            0.0f, 1.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
            0.0f, 1.0f,

            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };
    final Bitmap bitmap;
    private final PointF topLeft;
    private final float height;
    private final float width;

    FloatBuffer vertexBuffer;        // buffer holding the vertices
    FloatBuffer textureBuffer;

    /**
     * @param bitmap logo bitmap
     * @param topLeft top left corner coordinate
     * @param width width of the logo
     * @param height height of the logo
     */
    public LogoOverlay(Bitmap bitmap,
            PointF topLeft, float width, float height) {

        requireNonNull(bitmap, "bitmap");
        requireNonNull(topLeft, "topLeft");

        this.bitmap = bitmap;
        // A zero-height bitmap yields Infinity or NaN here. The negated check below rejects NaN
        // and zero.
        float normalizedAspectRatio = ((float)bitmap.getWidth()) / bitmap.getHeight();

        // Only values above 1 are rejected. Values below the window are clamped later in
        // updateBuffers.
        if (topLeft.x > 1f || topLeft.y > 1f) {
            throw new IllegalArgumentException("Logo top left corner is outside of the window:" + topLeft);
        } else {
            // Inputs are fractions of the window with y pointing down, and doubling maps them onto
            // the 2-unit span. For example, topLeft (0.25, 0.1) with width 0.3 and height 0.2
            // becomes a 0.6 x 0.4 quad whose lower-left corner is (-0.5, 0.4).
            this.width = width * 2f;
            this.height = height * 2;
            this.topLeft = new PointF(MIN_X + topLeft.x * 2, MAX_Y - (topLeft.y * 2) - this.height);
        }

        if (!(normalizedAspectRatio > 0f)) {
            throw new IllegalArgumentException("Aspect ratio is incorrect:" + normalizedAspectRatio);
        }

        updateBuffers();
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private void updateBuffers() {
        if (topLeft.x < MIN_X) {
            topLeft.x = MIN_X;
        }

        // height is already doubled at this point, so 2 means the logo spans the full window
        // height.
        if (this.height < 2) {
            if (topLeft.y < MIN_Y) {
                topLeft.y = MIN_Y;
            }
        } else {
            topLeft.y = MIN_Y - ((height - 2) / 2);
        }

        // The right-edge clamp runs after the left one, so it decides the position when width
        // exceeds 2.
        if (topLeft.x + width > MAX_X) {
            topLeft.x = MAX_X - width;
        }

        if (this.height < 1) {
            if (topLeft.y + this.height > MAX_Y) {
                topLeft.y = MAX_Y - this.height;
            }
        } else {
            if (topLeft.y + this.height > MAX_Y) {
                topLeft.y = MAX_Y - this.height;
            }
        }

        // topLeft.y is the lower edge. The vertex order is top-left, bottom-left,
        // bottom-right, top-right, and the z entries 2, 5, 8 and 11 stay 0.
        vertexCoords[0] = topLeft.x;
        vertexCoords[1] = topLeft.y + this.height;
        vertexCoords[3] = topLeft.x;
        vertexCoords[4] = topLeft.y;
        vertexCoords[6] = topLeft.x + this.width;
        vertexCoords[7] = topLeft.y;
        vertexCoords[9] = topLeft.x + this.width;
        vertexCoords[10] = topLeft.y + this.height;

        // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(vertexCoords.length * 4); // (number of coordinate values * 4 bytes per float)
        // Native order is required because the direct buffer is read as raw floats.
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        // put advances the position, so it is rewound to 0 for readers that start at the current
        // position.
        vertexBuffer.put(vertexCoords);
        ((Buffer) vertexBuffer).position(0);

        // initialize byte buffer for the texture coordinates
        ByteBuffer dlb = ByteBuffer.allocateDirect(textureCoords.length * 4);
        dlb.order(ByteOrder.nativeOrder());
        textureBuffer = dlb.asFloatBuffer();
        textureBuffer.put(textureCoords);
        ((Buffer) textureBuffer).position(0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LogoOverlay that = (LogoOverlay) o;

        // Compares the doubled size and the clamped topLeft, not the constructor arguments.
        if (Float.compare(that.height, height) != 0) return false;
        if (Float.compare(that.width, width) != 0) return false;
        if (!bitmap.equals(that.bitmap)) return false;
        return topLeft.equals(that.topLeft);

    }

    @Override
    public int hashCode() {
        int result = bitmap.hashCode();
        // -0.0f equals +0.0f under !=, so both hash to 0. That is consistent, because equals only
        // treats them as different.
        result = 31 * result + (height != +0.0f ? Float.floatToIntBits(height) : 0);
        result = 31 * result + topLeft.hashCode();
        result = 31 * result + (width != +0.0f ? Float.floatToIntBits(width) : 0);
        return result;
    }
}
