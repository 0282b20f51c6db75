/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Computed tiles kept for the images that use this cache, up to a memory size; the tiles used
 * least recently go first.
 */
public class TileCache {

    private final long memoryCapacity;
    private long memoryUsed;
    private final LinkedHashMap<Key, Raster> tiles = new LinkedHashMap<Key, Raster>(64, 0.75f, true);

    /**
     * In JAI, TileCache is an interface; this stub is a class, sized by a memory capacity in
     * bytes.
     */
    public TileCache(long memoryCapacity) {
        this.memoryCapacity = memoryCapacity;
    }

    synchronized Raster getTile(Object owner, int tx, int ty) {
        return tiles.get(new Key(owner, tx, ty));
    }

    synchronized void add(Object owner, int tx, int ty, Raster tile) {
        Raster old = tiles.put(new Key(owner, tx, ty), tile);
        if (old != null) {
            memoryUsed -= sizeOf(old);
        }
        memoryUsed += sizeOf(tile);
        Iterator<Map.Entry<Key, Raster>> it = tiles.entrySet().iterator();
        while (memoryUsed > memoryCapacity && it.hasNext()) {
            Map.Entry<Key, Raster> e = it.next();
            if (e.getValue() == tile) {
                continue;
            }
            memoryUsed -= sizeOf(e.getValue());
            it.remove();
        }
    }

    synchronized void removeTiles(Object owner) {
        Iterator<Map.Entry<Key, Raster>> it = tiles.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Key, Raster> e = it.next();
            Object o = e.getKey().owner.get();
            if (o == null || o == owner) {
                memoryUsed -= sizeOf(e.getValue());
                it.remove();
            }
        }
    }

    private static long sizeOf(Raster r) {
        DataBuffer db = r.getDataBuffer();
        return (long) db.getSize() * db.getNumBanks() * DataBuffer.getDataTypeSize(db.getDataType()) / 8;
    }

    /** A tile of an image; the image is held weakly so that the cache does not keep it alive. */
    private static final class Key {
        final WeakReference<Object> owner;
        final int hash;
        final int tx;
        final int ty;

        Key(Object owner, int tx, int ty) {
            this.owner = new WeakReference<Object>(owner);
            this.tx = tx;
            this.ty = ty;
            this.hash = (System.identityHashCode(owner) * 31 + tx) * 31 + ty;
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Key)) {
                return false;
            }
            Key k = (Key) o;
            Object a = owner.get();
            return a != null && a == k.owner.get() && tx == k.tx && ty == k.ty;
        }
    }
}
