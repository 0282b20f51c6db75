/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.geom.Point2D;

import Jama.Matrix;

/**
 * A polynomial mapping of the given degree from destination to source positions:
 * <pre>
 *   sx = postScaleX * sum over i, j with i + j &lt;= degree of xCoeffs[k] * X^i * Y^j
 *   sy = postScaleY * (the same with yCoeffs)
 * </pre>
 * with X = preScaleX * dx, Y = preScaleY * dy; terms ordered by total degree n = i + j, then by
 * the power of Y (1, X, Y, X^2, XY, Y^2, ...).
 */
public class WarpPolynomial extends Warp {

    private final float[] xCoeffs;
    private final float[] yCoeffs;
    private final float preScaleX;
    private final float preScaleY;
    private final float postScaleX;
    private final float postScaleY;
    private final int degree;

    private WarpPolynomial(float[] xCoeffs, float[] yCoeffs, float preScaleX, float preScaleY, float postScaleX,
            float postScaleY) {
        this.xCoeffs = xCoeffs.clone();
        this.yCoeffs = yCoeffs.clone();
        this.preScaleX = preScaleX;
        this.preScaleY = preScaleY;
        this.postScaleX = postScaleX;
        this.postScaleY = postScaleY;
        int n = 0;
        while ((n + 1) * (n + 2) / 2 < xCoeffs.length) {
            n++;
        }
        this.degree = n;
    }

    /**
     * The least-squares polynomial of the given degree mapping the destination points to the
     * source points. numCoords is the number of floats read from each array (two per point, x then
     * y), from the given offsets.
     */
    public static WarpPolynomial createWarp(float[] sourceCoords, int sourceOffset, float[] destCoords,
            int destOffset, int numCoords, float preScaleX, float preScaleY, float postScaleX, float postScaleY,
            int degree) {
        int points = numCoords / 2;
        int terms = (degree + 1) * (degree + 2) / 2;
        Matrix a = new Matrix(points, terms);
        Matrix bx = new Matrix(points, 1);
        Matrix by = new Matrix(points, 1);
        for (int p = 0; p < points; p++) {
            double x = destCoords[destOffset + 2 * p] * preScaleX;
            double y = destCoords[destOffset + 2 * p + 1] * preScaleY;
            double[] t = terms(x, y, degree);
            for (int k = 0; k < terms; k++) {
                a.set(p, k, t[k]);
            }
            bx.set(p, 0, sourceCoords[sourceOffset + 2 * p] / postScaleX);
            by.set(p, 0, sourceCoords[sourceOffset + 2 * p + 1] / postScaleY);
        }
        Matrix cx = a.solve(bx);
        Matrix cy = a.solve(by);
        float[] xc = new float[terms];
        float[] yc = new float[terms];
        for (int k = 0; k < terms; k++) {
            xc[k] = (float) cx.get(k, 0);
            yc[k] = (float) cy.get(k, 0);
        }
        // This stub always returns a plain WarpPolynomial; JAI returns a subclass chosen by the
        // degree.
        return new WarpPolynomial(xc, yc, preScaleX, preScaleY, postScaleX, postScaleY);
    }

    private static double[] terms(double x, double y, int degree) {
        double[] t = new double[(degree + 1) * (degree + 2) / 2];
        int k = 0;
        for (int n = 0; n <= degree; n++) {
            for (int j = 0; j <= n; j++) {
                t[k++] = Math.pow(x, n - j) * Math.pow(y, j);
            }
        }
        return t;
    }

    @Override
    public Point2D mapDestPoint(Point2D destPt) {
        double[] t = terms(destPt.getX() * preScaleX, destPt.getY() * preScaleY, degree);
        double sx = 0;
        double sy = 0;
        for (int k = 0; k < t.length; k++) {
            sx += xCoeffs[k] * t[k];
            sy += yCoeffs[k] * t[k];
        }
        Point2D result = (Point2D) destPt.clone();
        result.setLocation(sx * postScaleX, sy * postScaleY);
        return result;
    }
}
