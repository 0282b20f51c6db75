/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The fields of one image directory (IFD) of a TIFF file, read through the javax.imageio TIFF
 * reader's metadata.
 */
public class TIFFDirectory {

    private static final String FORMAT = "javax_imageio_tiff_image_1.0";

    private final Map<Integer, TIFFField> fields = new HashMap<Integer, TIFFField>();

    /**
     * Reads directory number {@code directory} (0 for the first image) of the TIFF file in the
     * stream, from its start; the stream position is put back afterwards.
     */
    public TIFFDirectory(SeekableStream stream, int directory) throws IOException {
        long pos = stream.getFilePointer();
        stream.seek(0);
        try {
            ImageInputStream in = ImageIO.createImageInputStream(stream);
            // Needs an installed javax.imageio TIFF reader and throws IOException when there is
            // none, unlike JAI, whose TIFFDirectory reads the directory from the stream's bytes
            // itself.
            Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("tiff");
            if (!readers.hasNext()) {
                throw new IOException("No TIFF reader");
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(in);
                IIOMetadata md = reader.getImageMetadata(directory);
                read(md.getAsTree(FORMAT));
            } finally {
                reader.dispose();
                in.close();
            }
        } finally {
            stream.seek(pos);
        }
    }

    /** The field of that tag, null if the directory has none. */
    public TIFFField getField(int tag) {
        return fields.get(tag);
    }

    private void read(Node root) {
        for (Node ifd = root.getFirstChild(); ifd != null; ifd = ifd.getNextSibling()) {
            if (!"TIFFIFD".equals(ifd.getNodeName())) {
                continue;
            }
            for (Node f = ifd.getFirstChild(); f != null; f = f.getNextSibling()) {
                if ("TIFFField".equals(f.getNodeName())) {
                    TIFFField field = readField(f);
                    if (field != null) {
                        fields.put(Integer.parseInt(attr(f, "number")), field);
                    }
                }
            }
            return;
        }
    }

    private static String attr(Node n, String name) {
        NamedNodeMap a = n.getAttributes();
        Node v = a == null ? null : a.getNamedItem(name);
        return v == null ? null : v.getNodeValue();
    }

    /** The values of a field element: one child holding one element per value. */
    private static TIFFField readField(Node f) {
        int tag = Integer.parseInt(attr(f, "number"));
        Node values = f.getFirstChild();
        if (values == null) {
            return null;
        }
        String kind = values.getNodeName();
        List<String> v = new ArrayList<String>();
        if ("TIFFUndefined".equals(kind)) {
            for (String s : attr(values, "value").split(",")) {
                if (!s.trim().isEmpty()) {
                    v.add(s.trim());
                }
            }
        } else {
            for (Node e = values.getFirstChild(); e != null; e = e.getNextSibling()) {
                String s = attr(e, "value");
                if (s != null) {
                    v.add(s);
                }
            }
        }
        int n = v.size();
        switch (kind) {
        case "TIFFBytes":
        case "TIFFSBytes":
        case "TIFFUndefined": {
            byte[] d = new byte[n];
            for (int i = 0; i < n; i++) {
                d[i] = (byte) Integer.parseInt(v.get(i));
            }
            int type = "TIFFBytes".equals(kind) ? TIFFField.TIFF_BYTE
                    : "TIFFSBytes".equals(kind) ? TIFFField.TIFF_SBYTE : TIFFField.TIFF_UNDEFINED;
            return new TIFFField(tag, type, d);
        }
        case "TIFFShorts": {
            char[] d = new char[n];
            for (int i = 0; i < n; i++) {
                d[i] = (char) Integer.parseInt(v.get(i));
            }
            return new TIFFField(tag, TIFFField.TIFF_SHORT, d);
        }
        case "TIFFSShorts": {
            short[] d = new short[n];
            for (int i = 0; i < n; i++) {
                d[i] = Short.parseShort(v.get(i));
            }
            return new TIFFField(tag, TIFFField.TIFF_SSHORT, d);
        }
        case "TIFFLongs": {
            long[] d = new long[n];
            for (int i = 0; i < n; i++) {
                d[i] = Long.parseLong(v.get(i));
            }
            return new TIFFField(tag, TIFFField.TIFF_LONG, d);
        }
        case "TIFFSLongs": {
            int[] d = new int[n];
            for (int i = 0; i < n; i++) {
                d[i] = Integer.parseInt(v.get(i));
            }
            return new TIFFField(tag, TIFFField.TIFF_SLONG, d);
        }
        case "TIFFRationals": {
            long[][] d = new long[n][];
            for (int i = 0; i < n; i++) {
                String[] p = v.get(i).split("/");
                d[i] = new long[] {Long.parseLong(p[0].trim()), p.length > 1 ? Long.parseLong(p[1].trim()) : 1};
            }
            return new TIFFField(tag, TIFFField.TIFF_RATIONAL, d);
        }
        case "TIFFSRationals": {
            int[][] d = new int[n][];
            for (int i = 0; i < n; i++) {
                String[] p = v.get(i).split("/");
                d[i] = new int[] {Integer.parseInt(p[0].trim()), p.length > 1 ? Integer.parseInt(p[1].trim()) : 1};
            }
            return new TIFFField(tag, TIFFField.TIFF_SRATIONAL, d);
        }
        case "TIFFFloats": {
            float[] d = new float[n];
            for (int i = 0; i < n; i++) {
                d[i] = Float.parseFloat(v.get(i));
            }
            return new TIFFField(tag, TIFFField.TIFF_FLOAT, d);
        }
        case "TIFFDoubles": {
            double[] d = new double[n];
            for (int i = 0; i < n; i++) {
                d[i] = Double.parseDouble(v.get(i));
            }
            return new TIFFField(tag, TIFFField.TIFF_DOUBLE, d);
        }
        case "TIFFAsciis":
            return new TIFFField(tag, TIFFField.TIFF_ASCII, v.toArray(new String[0]));
        default:
            return null;
        }
    }
}
