package com.syvonex.player.sdk;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Scanner;

/**
 * A camera's calibration: a pinhole model with radial distortion, read from a text file of
 * whitespace-separated numbers "width height fx fy cx cy [k1 k2]" (pixels; k1 and k2 act on the
 * squared normalised radius). A calibration sized to a view is the virtual camera that the
 * calibration renderer looks through: the movements turn it by yaw and pitch (radians, positive
 * right and down) and zoom it, and {@link #tileTransforms} maps each of its tiles into the recorded image.
 */
public class CameraCalibration {
    private final double width;
    private final double height;
    private final double fx;
    private final double fy;
    private final double cx;
    private final double cy;
    private final double k1;
    private final double k2;
    private double yaw;
    private double pitch;
    private double zoom = 1;
    private double anchorX;
    private double anchorY;
    private double[] referenceRotation;
    private double referenceYaw;
    private double referencePitch;

    public CameraCalibration(String path) {
        this(path, 0, 0);
    }

    /**
     * The calibration scaled to a view of viewWidth x viewHeight pixels.
     */
    public CameraCalibration(String path, int viewWidth, int viewHeight) {
        double[] values = new double[8];
        int count = 0;
        try (Scanner scanner = new Scanner(new File(path)).useLocale(Locale.US)) {
            while (count < values.length && scanner.hasNextDouble()) {
                values[count++] = scanner.nextDouble();
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Can't read camera calibration " + path, e);
        }
        if (count < 6) {
            throw new IllegalArgumentException("Camera calibration needs width height fx fy cx cy: " + path);
        }
        double scaleX = viewWidth > 0 ? viewWidth / values[0] : 1;
        double scaleY = viewHeight > 0 ? viewHeight / values[1] : 1;
        width = values[0] * scaleX;
        height = values[1] * scaleY;
        fx = values[2] * scaleX;
        fy = values[3] * scaleY;
        cx = values[4] * scaleX;
        cy = values[5] * scaleY;
        k1 = values[6];
        k2 = values[7];
    }

    /**
     * The limits of a view turned inside this camera's image: its half fields of view {yaw, pitch}.
     */
    public double[] turnLimits() {
        return new double[]{Math.atan(cx / fx), Math.atan(cy / fy)};
    }

    public void startMovementFrom(double x, double y) {
        anchorX = x;
        anchorY = y;
    }

    /**
     * Turns so that what was seen at the anchor point is seen at (x, y).
     */
    public void endMovementAt(double[] limits, double x, double y) {
        turn(limits, angle(anchorX, cx, fx) - angle(x, cx, fx), angle(anchorY, cy, fy) - angle(y, cy, fy));
    }

    private double angle(double pixel, double centre, double focal) {
        return Math.atan((pixel - centre) / (focal * zoom));
    }

    /**
     * Kinds: 1 yaw and 2 pitch by a fraction of the half width or height, 3 zoom to, 4 zoom by;
     * others change nothing.
     */
    public void processMove(int kind, double value, double[] limits) {
        if (kind == 1) {
            turn(limits, Math.atan(value * cx / (fx * zoom)), 0);
        } else if (kind == 2) {
            turn(limits, 0, Math.atan(value * cy / (fy * zoom)));
        } else if (kind == 3) {
            zoom = value;
        } else if (kind == 4) {
            zoom *= value;
        }
    }

    /**
     * Follows the device's rotation (a row-major device-to-world matrix) since the last reset.
     */
    public void updateRotation(double[] rotation, boolean reset, double[] limits) {
        if (reset || referenceRotation == null) {
            referenceRotation = rotation.clone();
            referenceYaw = yaw;
            referencePitch = pitch;
            return;
        }
        // Where the back of the device (-z) now points, in the device's reference frame.
        double[] forward = new double[3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                forward[i] -= referenceRotation[3 * j + i] * rotation[3 * j + 2];
            }
        }
        yaw = referenceYaw;
        pitch = referencePitch;
        turn(limits, Math.atan2(forward[0], -forward[2]),
                Math.atan2(-forward[1], Math.hypot(forward[0], forward[2])));
    }

    private void turn(double[] limits, double deltaYaw, double deltaPitch) {
        yaw = Math.max(-limits[0], Math.min(limits[0], yaw + deltaYaw));
        pitch = Math.max(-limits[1], Math.min(limits[1], pitch + deltaPitch));
    }

    /**
     * Nine row-major values per tile, tiles column by column and top down in each column: the
     * projective transform from a tile's own coordinates (s right, t down, 1) to this camera's
     * normalised image coordinates of what the view sees there. The tiles split the view evenly.
     */
    public double[] tileTransforms(CameraCalibration view, int viewWidth, int viewHeight, int tilesX, int tilesY) {
        double[] transforms = new double[9 * tilesX * tilesY];
        double[] quad = new double[8];
        for (int column = 0; column < tilesX; column++) {
            for (int row = 0; row < tilesY; row++) {
                // The corners (0,0), (1,0), (1,1), (0,1) of the tile.
                for (int corner = 0; corner < 4; corner++) {
                    int s = corner == 1 || corner == 2 ? 1 : 0;
                    int t = corner / 2;
                    double[] ray = view.ray((column + s) * view.width / tilesX, (row + t) * view.height / tilesY);
                    project(ray, quad, 2 * corner);
                }
                squareToQuad(quad, transforms, 9 * (tilesY * column + row));
            }
        }
        return transforms;
    }

    /**
     * The direction seen at a view pixel, in the recording camera's frame (x right, y down, z ahead).
     */
    private double[] ray(double x, double y) {
        double rx = (x - cx) / (fx * zoom);
        double ry = (y - cy) / (fy * zoom);
        double cosYaw = Math.cos(yaw), sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch), sinPitch = Math.sin(pitch);
        return new double[]{
                rx * cosYaw - ry * sinPitch * sinYaw + sinYaw * cosPitch,
                ry * cosPitch + sinPitch,
                -rx * sinYaw - ry * sinPitch * cosYaw + cosYaw * cosPitch};
    }

    private void project(double[] ray, double[] out, int offset) {
        double x = ray[0] / ray[2];
        double y = ray[1] / ray[2];
        double r2 = x * x + y * y;
        double distortion = 1 + k1 * r2 + k2 * r2 * r2;
        out[offset] = (fx * x * distortion + cx) / width;
        out[offset + 1] = (fy * y * distortion + cy) / height;
    }

    /**
     * The projective transform taking the unit square's corners to the quad's four points.
     */
    private static void squareToQuad(double[] q, double[] out, int offset) {
        double dx1 = q[2] - q[4], dx2 = q[6] - q[4], dx3 = q[0] - q[2] + q[4] - q[6];
        double dy1 = q[3] - q[5], dy2 = q[7] - q[5], dy3 = q[1] - q[3] + q[5] - q[7];
        double det = dx1 * dy2 - dx2 * dy1;
        double g = det == 0 ? 0 : (dx3 * dy2 - dx2 * dy3) / det;
        double h = det == 0 ? 0 : (dx1 * dy3 - dx3 * dy1) / det;
        double[] m = {q[2] - q[0] + g * q[2], q[6] - q[0] + h * q[6], q[0],
                q[3] - q[1] + g * q[3], q[7] - q[1] + h * q[7], q[1], g, h, 1};
        System.arraycopy(m, 0, out, offset, 9);
    }
}
