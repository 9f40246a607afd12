/*
 * Read-only queries over a solution output: class, object, collection and property names, period
 * timestamps and raw column values, each allowed to throw IOException. PLEXOS_OutXMLhandler
 * implements it over a compact XML file.
 */
package de.elvotec.plexos;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public interface PLEXOS_output {
    public boolean isValidOutput(File outputFile) throws IOException;
    public String[] getClasses() throws IOException;
    public String[] getObjects( String className ) throws IOException;
    public String[] getCollections() throws IOException;
    public String[] getPropertyNames( String parentClass, String childClass ) throws IOException;
    public String[] getPropertySummaryNames( String parentClass, String childClass ) throws IOException;
    public Date[] getDatetimePeriods(PLEXOS_enums.phase_id phase_id) throws IOException;
    public Date[] getDatetime(PLEXOS_enums.phase_id phase_id, PLEXOS_enums.period_type_id period_type_id) throws IOException;
    public String[] getValues(String fieldName, String tblName) throws IOException;
}
