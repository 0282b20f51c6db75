package org.elrito.img.op.watershed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class OrderedQueueTest {

    @Test
    void levelsComeOutInOrderAndNeverGoBackwards() {
        // One level for each byte value, 0 to 255.
        OrderedQueue queue = new OrderedQueue(256);
        int[] levels = {7, 0, 255, 3, 3, 120, 1};
        for (int i = 0; i < levels.length; i++)
            queue.addPoint(i, 0, levels[i], levels[i]);

        int last = -1;
        // Of the seven points, the first three served are levels 0, 1 and one of the two 3s.
        for (int n = 0; n < 3; n++) { // levels 0, 1 and 3 are served in order
            SimplePoint p = queue.remove();
            assertTrue(p.marker >= last, "level " + p.marker + " after " + last);
            last = p.marker;
        }
        assertEquals(3, last);
        // A point pushed below the level being drained joins that level, it is not served later.
        queue.addPoint(99, 0, 0, 3);
        int served = 0;
        for (SimplePoint p; (p = queue.remove()) != null; served++) {
            assertTrue(p.marker >= last, "level " + p.marker + " after " + last);
            last = p.marker;
        }
        // 7 - 3 = 4 points were left (the other 3, then 7, 120 and 255), plus the one added at
        // level 0.
        assertEquals(levels.length - 3 + 1, served);
        assertEquals(255, last);
        assertNull(queue.remove());
    }
}
