package de.elvotec.plexos;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Reads a compact XML solution: its tables through PLEXOS_OutXMLhandler, its values from the
 * t_data_&lt;period type&gt;.BIN files beside the XML (little-endian doubles, each key's run
 * starting at the byte position t_key_index gives).
 */
public class PLEXOSmanager {
    private final String solutionFile;
    private final PLEXOS_OutXMLhandler handler;

    public PLEXOSmanager(String solutionFile) throws IOException {
        this.solutionFile = solutionFile;
        try {
            this.handler = new PLEXOS_OutXMLhandler(solutionFile);
        } catch (SAXException | ParserConfigurationException ex) {
            throw new IOException("Not a compact XML solution: " + solutionFile + " (" + ex.getMessage() + ")", ex);
        }
    }

    public String[] getObjects(String className) throws IOException {
        return handler.getObjects(className);
    }

    /** The start of each interval period. */
    public Date[] getDatetime_t0() throws IOException {
        try {
            return handler.getDatetime_t0();
        } catch (ParseException ex) {
            throw new IOException("Invalid interval date in " + solutionFile + ": " + ex.getMessage(), ex);
        }
    }

    /** The day periods. */
    public Date[] getDatetime_t1() throws IOException {
        return handler.getDatetime(PLEXOS_enums.phase_id.ST, PLEXOS_enums.period_type_id.Days);
    }

    /**
     * The values of the property of the parent-child membership for that period type, sample and
     * band; an empty array when the solution has no such key.
     */
    public double[] getValues_t0(String property, String collection, String parentClass, String parent,
                                 String childClass, String child, int periodTypeId, int sampleId, int bandId) throws IOException {
        int key = handler.getKey_Id(property, collection, parentClass, parent, childClass, child, periodTypeId, sampleId, bandId);
        if (key == -1)
            return new double[0];
        int position = handler.getPositionKey(key);
        int length = handler.getLengthKey(key);
        File bin = new File(new File(solutionFile).getAbsoluteFile().getParentFile(), "t_data_" + periodTypeId + ".BIN");
        byte[] bytes = new byte[length * Double.BYTES];
        try (RandomAccessFile raf = new RandomAccessFile(bin, "r")) {
            raf.seek(position);
            raf.readFully(bytes);
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        double[] values = new double[length];
        for (int i = 0; i < length; i++)
            values[i] = buffer.getDouble();
        return values;
    }
}
