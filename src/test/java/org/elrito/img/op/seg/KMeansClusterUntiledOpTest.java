/*
 * Runs KMeansClusterUntiledOp.processUntiledOp inside a JmvThread, as a clustering job would run
 * it. It does this once normally and once after clicking the status bar's Stop button, and checks
 * that only the stopped run reports itself stopped and that it leaves no result.
 */
package org.elrito.img.op.seg;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;

import javax.media.jai.PlanarImage;
import javax.swing.AbstractButton;

import org.elrito.img.seg.data.Zone;
import org.elrito.tools.JmvThread;
import org.junit.jupiter.api.Test;

class KMeansClusterUntiledOpTest {

    /** The clustering job of the Image Factory, run as its JmvThread runs it. */
    private static PlanarImage cluster(boolean pressStop) throws InterruptedException {
        PlanarImage img = PlanarImage.wrapRenderedImage(new BufferedImage(64, 64, BufferedImage.TYPE_BYTE_GRAY));
        KMeansClusterUntiledOp op = new KMeansClusterUntiledOp(img, 2, 10, 0.5);
        // A one-element array lets the anonymous thread hand its result back, since a captured
        // local must be effectively final.
        PlanarImage[] result = new PlanarImage[1];
        JmvThread job = new JmvThread("Clustering...", true, true) {
            @Override
            public void doProcessing() {
                result[0] = op.processUntiledOp(this, new Zone("image", img.getBounds(), Zone.RECTANGLE));
            }
        };
        if (pressStop) {
            // Stop is clicked before start(), so the job is already flagged as stopped when
            // processing begins.
            for (java.awt.Component c : job.getStatusBar().getComponents()) {
                if (c instanceof AbstractButton && "Stop".equals(((AbstractButton) c).getText())) {
                    ((AbstractButton) c).doClick();
                }
            }
        }
        job.start();
        // Waits at most 20 seconds; result[0] is read afterwards, so a job still running then
        // leaves it null.
        job.join(20000);
        assertEquals(pressStop, job.checkStoppedThread());
        return result[0];
    }

    @Test
    void aStoppedJobEndsWithoutAResult() throws InterruptedException {
        assertNotNull(cluster(false));
        assertNull(cluster(true));
    }
}
