package app.analytics;

/**
 * Dense matrix helpers on row-major double arrays.
 */
public final class MatrixMath {

    /**
     * Transform the specified matrix into its LU decomposition.
     * The decomposition is performed using partial pivoting. At the end of the
     * computation, the original matrix 'a' is modified such that it contains
     * the LU decomposition. The pivot information is stored in the 'pivot' array.
     *
     * @param a      is a matrix can be any size n-by-n
     * @param pivot output argument identifies the pivoted rows. This must NOT be
     *               longer than the length of 'a'.
     */
    public static void luDecompose(double[][] a, int[] pivot) {
        // n comes from pivot, not from a. a must be at least n by n.
        final int n = pivot.length;
        for (int i = 0; i < n; i++) pivot[i] = i;

        // s holds each row's largest magnitude for scaled pivoting. An all-zero row gives NaN
        // ratios, which never win the comparison.
        double[] s = new double[n];
        for (int i = 0; i < n; i++) {
            double max = 0.0;
            for (int j = 0; j < n; j++) {
                double abs = Math.abs(a[i][j]);
                if (abs > max) max = abs;
            }

            s[i] = max;
        }

        // the pivot row of each step; stays at k when no candidate beats zero
        int imax = 0;
        // Rows are never physically swapped. pivot[i] names the storage row of a that acts as
        // logical row i.
        for (int k = 0; k < n - 1; k++) {
            double max = 0.0;
            imax = k;
            for (int i = k; i < n; i++) {
                double abs = Math.abs(a[pivot[i]][k]);
                double sc = abs / s[pivot[i]];
                if (sc > max) {
                    max = sc;
                    imax = i;
                }
            }

            int iTmp = pivot[k];
            pivot[k] = pivot[imax];
            pivot[imax] = iTmp;
            int kp1 = k + 1;
            for (int i = kp1; i < n; i++) {
                // Multipliers overwrite the entries below the diagonal (L with an implied unit
                // diagonal), while U stays on and above it. A zero pivot produces Infinity or NaN
                // rather than an exception.
                double luij = a[pivot[i]][k] / a[pivot[k]][k];
                a[pivot[i]][k] = luij;
                for (int j = kp1; j < n; j++) {
                    a[pivot[i]][j] -= luij * a[pivot[k]][j];
                }
            }
        }
    }

    /**
     * a is overwritten with its LU factors. The inverse is returned in a new array.
     */
    public static double[][] invert (double[][] a) {
        int n = a.length;
        double[][] x = new double[n][n];
        double[][] b = new double[n][n];
        int[] index = new int[n];

        for (int i=0; i<n; i++) b[i][i] = 1;

        luDecompose(a, index);

        // Forward substitution over every column of the identity matrix, in pivot order.
        for (int i=0; i<n-1; i++) {
            int k1 = i+1;

            for (int k=k1; k<n; k++)
                for (int j=0; j<n; j++)
                    b[index[k]][j] -= a[index[k]][i]*b[index[i]][j];
        }

        // Back substitution for column i. x is written in logical order, so no unpivoting is
        // needed.
        for (int i=0; i<n; i++) {
            x[n-1][i] = b[index[n-1]][i]/a[index[n-1]][n-1];

            for (int j=n-2; j>=0; j--) {
                x[j][i] = b[index[j]][i];

                int k1 = j+1;
                for (int k=k1; k<n; k++) x[j][i] -= a[index[j]][k]*x[k][i];
                x[j][i] /= a[index[j]][j];
            }
        }

        return x;
    }

    /**
     * m is taken from a[0], so every row must have that length, and an empty a throws. For
     * example, a 2x3 matrix times a length-3 vector gives a length-2 vector.
     */
    public static double[] multiply(double[][] a, double[] b) {
        int n = a.length;
        int m = a[0].length;

        if (b.length != m) {
            throw new RuntimeException ("Illegal matrix dimensions.");
        }

        double[] c = new double[n];

        for (int i = 0; i < n; i++)
            for (int j = 0; j < m; j++) {
                c[i] += a[i][j] * b[j];
            }

        return c;
    }
}
