/*
 * Loads a compact XML solution output, checks that all nine required tables appear as element
 * names, and turns each table into a VSI_dataset keyed by its identifier columns. The lookup
 * methods chain these datasets. Class names resolve to class ids, then object and collection names
 * to their ids, those to a membership, and the membership plus property and period codes to a key
 * whose position and length t_key_index holds. Period tables yield one timestamp per row, either
 * parsed from a datetime text or built from year, month, day, hour and period fields. All state is
 * set up in the constructor and only read afterwards.
 */
package de.elvotec.plexos;

import de.braretro.vsi.VSI_dataset;
import de.beldelix.StringUtil;
import de.beldelix.Utils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PLEXOS_OutXMLhandler implements PLEXOS_output{
    /**
     * Assigned last in the constructor, after parsing, checking and dataset building; getXmlFile
     * returns the path exactly as it was passed in.
     */
    private String xmlFile = null;
    
    //t_class – Object classes. This table contains one row for every object class in the solution.
    //t_object – Objects. This table contains one row for every object in the solution.
    //t_membership – Memberships. This table contains one row for every membership in the solution.
    //t_collection – Collections. This table contains one row for every collection in the solution.
    //t_property – Properties. This table contains one row for every property in the solution.
    //t_period_0 – Periods (interval identifier). This table stores a period identifier for each interval.
    //t_key – Keys. This table contains one row for every key in the solution.
    //t_period_1 – Periods (day identifier). This table stores a period identifier for each day.
    //t_key_index – Key indices. This table contains information relating to the key indices.
    private static final String[] TBL_LIST = {"t_class", "t_object", "t_key", "t_key_index","t_membership", "t_period_0", "t_period_1", "t_property", "t_collection"};
    
    /**
     * Parsed once in the constructor and read by createVSIFromXMLTable and getTableNames.
     */
    private final Document doc;
    /**
     * Maps a table name to its dataset and is filled by initComponents; every lookup method takes
     * its tables from here, so a name not put there yields a null dataset.
     */
    private final Map<String, VSI_dataset> m_vsi = new LinkedHashMap<>();
        
    /**
     * Parse, check and build must run in this order: initComponents reads from doc, and the check
     * rejects an incomplete file before any table is built. A missing table raises IOException,
     * while parse or parser-setup failures raise SAXException or ParserConfigurationException.
     */
    public PLEXOS_OutXMLhandler(String xmlFile) throws SAXException, IOException, ParserConfigurationException{
        File fXmlFile = new File(xmlFile);
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        //do not resolve external entities or DTDs
        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Each setFeature call throws ParserConfigurationException if the factory's parser does
        // not recognise the feature name, and that ends construction.
        dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbFactory.setExpandEntityReferences(false);
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        this.doc = dBuilder.parse(fXmlFile);
        // Each of the TBL_LIST names must occur as some element name in the document before any
        // dataset is built.
        if (!isCompactXML())
            throw new IOException("Invalid XML output file " + xmlFile + ". Missing some required tables");
        initComponents();
        this.xmlFile = xmlFile;
    }

    public String getXmlFile() {
        return xmlFile;
    }

    /**
     * Counts how many TBL_LIST names occur among all element names. The break stops a name that
     * occurs many times, as table rows do, from being counted more than once, so the count reaches
     * 9 only when every table is present.
     */
    private boolean isCompactXML(){
        int match = 0;
        for (String t : TBL_LIST){
            for (String s: getTableNames()){
                if (t.equals(s)){
                    match++;
                    break;
                }
            }
        }
        return match == TBL_LIST.length;
    }
    
    /**
     * Returns false for a path whose extension is not xml, ignoring case, without reading the
     * file. Otherwise the answer comes from building a handler: the constructor already throws
     * IOException when a table is missing, so a successful construction returns true and each
     * caught checked failure returns false. The whole file is parsed and all datasets are built
     * just to answer.
     */
    public static boolean isCompactXML (File xmlOutput){
        if (!"xml".equalsIgnoreCase(Utils.getFileExtension(xmlOutput.getAbsolutePath()))) return false;
        try {
            PLEXOS_OutXMLhandler plexos = new PLEXOS_OutXMLhandler(xmlOutput.getAbsolutePath());
            return plexos.isCompactXML();
        } catch (IOException ex) {
            return false;
        } catch (ParserConfigurationException ex) {
            return false;
        } catch (SAXException ex) {
            return false;
        }
    }
    
    private Map<String,String> mClassID = new LinkedHashMap<>();

    /**
     * Declares, per table, which child elements form the lookup identifier and which are stored as
     * values. Identifier order matters, because get(...) calls elsewhere pass ids in this order,
     * as getKey_Id does with t_key's six ids and with t_membership's parent, child and collection
     * ids.
     */
    private void initComponents() {
        final String[] t_classID = {"class_id"};
        final String[] t_classVal = {"name"};
        m_vsi.put( "t_class", createVSIFromXMLTable("t_class", t_classID, t_classVal) );
        
        final String[] t_collectionID = {"collection_id"};
        final String[] t_collectionVal = {"name", "parent_class_id", "child_class_id"};
        m_vsi.put( "t_collection", createVSIFromXMLTable("t_collection", t_collectionID, t_collectionVal) );
        
        final String[] t_keyID = {"membership_id", "property_id", "period_type_id", "band_id", "sample_id", "phase_id"};
        final String[] t_keyVal = {"key_id"};
        m_vsi.put( "t_key", createVSIFromXMLTable("t_key", t_keyID, t_keyVal) );
                
        final String[] t_key_indexID = {"key_id"};
        final String[] t_key_indexVal = {"position", "length"};
        m_vsi.put( "t_key_index", createVSIFromXMLTable("t_key_index", t_key_indexID, t_key_indexVal) );
        
        // For t_membership the identifier is the parent object, child object and collection
        // triple, and membership_id is the stored value, so getKey_Id can find a membership
        // directly from that triple.
        final String[] t_membershipVal = {"membership_id"};
        final String[] t_membershipID = {"parent_object_id", "child_object_id", "collection_id"};
        m_vsi.put( "t_membership", createVSIFromXMLTable("t_membership", t_membershipID, t_membershipVal) );
        
        final String[] t_objectID = {"object_id"};
        final String[] t_objectVal = {"name", "class_id", "category_id"};
        m_vsi.put( "t_object", createVSIFromXMLTable("t_object", t_objectID, t_objectVal) );
        
        final String[] t_propertyID = {"property_id"};
        final String[] t_propertyVal = {"name", "summary_name", "category_id", "collection_id"};
        m_vsi.put( "t_property", createVSIFromXMLTable("t_property", t_propertyID, t_propertyVal));
                
        final String[] t_period_0ID = {"interval_id"};
        final String[] t_period_0Val = {"year", "month_of_year", "day_of_month", "hour_of_day", "period_of_day", "datetime"};
        m_vsi.put( "t_period_0", createVSIFromXMLTable("t_period_0", t_period_0ID, t_period_0Val));
        
        final String[] t_period_1ID = {"day_id"};
        final String[] t_period_1Val = {"date", "year", "month_of_year", "day_of_month", };
        m_vsi.put( "t_period_1", createVSIFromXMLTable("t_period_1", t_period_1ID, t_period_1Val));
    }
    
    /**
     * Returns the entries of one column as the dataset's identifier set for that header; because
     * the entries come from a Set, each distinct entry appears once. The assert is only checked
     * when assertions are enabled.
     */
    private String[] getValuesInColumn(String headerName, String tbl_name){
        VSI_dataset vsiTable = m_vsi.get(tbl_name);
        assert(vsiTable != null):"Why are you calling innexistent table " + tbl_name;
        Set<String> lIds = vsiTable.getColumnIdentifiers(headerName );
        return lIds.toArray( new String[lIds.size()]);
    }
    
    /**
     * Timestamps for every interval row, read from the datetime text rather than from the separate
     * date fields.
     */
    public Date[] getDatetime_t0() throws ParseException{
        VSI_dataset vsiPeriod_0 = m_vsi.get("t_period_0");
        return getDatetime(vsiPeriod_0);
    }
    
    private Date[] getDatetime(VSI_dataset vsiPeriod) throws ParseException{
        Object[][] lo   = vsiPeriod.get();
        // Row arrays hold the identifier columns first, so a value column's position is the
        // identifier count plus its index among the value columns; the same offset is used
        // throughout this class.
        int colDate = vsiPeriod.getNumIdentifiers() + vsiPeriod.getValueColumnIndex("datetime");
        List<Date> lDatetime = new ArrayList<>();
        for (Object[] orow : lo){
            String s = orow[colDate].toString();
            // dd is the day and MM the month, so the day comes first, and HH is the 24-hour clock;
            // the first row that fails to match stops the method with ParseException.
            DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.UK); // setup date formatter
            Date d = formatter.parse(s);
            lDatetime.add(d);
        }
        return lDatetime.toArray(new Date[lDatetime.size()]);
    }
    
    /**
     * Interval timestamps assembled from the numeric year, month, day, hour and period fields.
     */
    public Date[] getDatetimeFromFields_t0(){
        VSI_dataset vsiPeriod_0 = m_vsi.get("t_period_0");
        return getDatetimeFromFields(vsiPeriod_0);
    }
    
    /**
     * Day timestamps from t_period_1, each at 00:00 because that table has no hour column.
     */
    public Date[] getDatetimeFromFields_t1(){
        VSI_dataset vsiPeriod_1 = m_vsi.get("t_period_1");
        return getDatetimeFromFields(vsiPeriod_1);
    }
    
    /**
     * Infers the number of periods per hour from the leading rows, then builds one Date per row
     * with a Calendar in the default time zone, keeping row order.
     */
    private Date[] getDatetimeFromFields(VSI_dataset vsiPeriod){
        Object[][] lo   = vsiPeriod.get();
        int nColYear    = vsiPeriod.getNumIdentifiers() + vsiPeriod.getValueColumnIndex("year");
        int nColMonth   = vsiPeriod.getNumIdentifiers() + vsiPeriod.getValueColumnIndex("month_of_year");
        int nColDay     = vsiPeriod.getNumIdentifiers() + vsiPeriod.getValueColumnIndex("day_of_month");
        int nColHour    = vsiPeriod.getNumIdentifiers() + vsiPeriod.getValueColumnIndex("hour_of_day");
        int nColPeriod  = vsiPeriod.getNumIdentifiers() + vsiPeriod.getValueColumnIndex("period_of_day");
        int periodsInHour = 1;
        double hoursInPeriod = 1.0;
        // For hour fields 1,1,1,1,2,... the loop stops at index 4, giving 4 periods per hour; for
        // 1,2,... it stays at 1. An empty table keeps the defaults and returns an empty array.
        if (lo.length > 0){
            // periodsInHour ends as the length of the leading run of rows whose hour_of_day entry
            // equals the previous row's, capped at the row count.
            while ((periodsInHour < lo.length) && (lo[periodsInHour][nColHour].equals(lo[periodsInHour-1][nColHour]))){
                periodsInHour++;
            }
            hoursInPeriod = 1.0/periodsInHour;
        }
        List<Date> lDatetime = new ArrayList<>();
        for (Object[] orow : lo){
            // Every row must hold integer text in these fields after trimming; a
            // NumberFormatException is not caught here.
            int nYear   = Integer.parseInt(orow[nColYear].toString().trim());
            // Calendar months are zero-based, so month 1 becomes index 0.
            int nMonth  = Integer.parseInt(orow[nColMonth].toString().trim())-1;
            int nDay    = Integer.parseInt(orow[nColDay].toString().trim());
            // Hour fields are taken as 1-based: hour 1 becomes 00:00 and hour 24 becomes 23:00.
            // A table with no hour column (the day table) gives 00:00.
            int nHour   = nColHour < vsiPeriod.getNumIdentifiers() ? 0 : Integer.parseInt(orow[nColHour].toString().trim())-1;
            int nPeriod = Integer.parseInt(orow[nColPeriod].toString().trim());
            Calendar c = Calendar.getInstance();
            // clear() drops the current time that getInstance filled in, so milliseconds and any
            // unset fields are zero.
            c.clear();
            if (periodsInHour == 1) 
                c.set(nYear, nMonth, nDay, nHour, 0, 0);
            else{
                // The period of the day (1-based) gives the period within the hour: with a
                // periodsInHour of 4, periods 1 to 4 start at minutes 0, 15, 30 and 45.
                int nMinutes = (nPeriod-1) % periodsInHour * (60/periodsInHour);
                c.set(nYear, nMonth, nDay, nHour, nMinutes, 0);
            }
            lDatetime.add(c.getTime());
        }
        return lDatetime.toArray(new Date[lDatetime.size()]);
    }
    
    /**
     * Looks up the key id for the ST phase.
     * @param property
     * @param collection
     * @param parentClass
     * @param parent
     * @param childClass
     * @param child
     * @param period_type_id     -> 0 = Interval, 1 = Days, 3 = Months, 4 = Year
     * @param sample_id
     * @param band_id
     * @return the key id, or -1 if not found
     */
    public int getKey_Id(String property, String collection, String parentClass, String parent, String childClass, String child, int period_type_id, int sample_id, int band_id){
        // Numeric codes 0, 1, 3 and 4 select Interval, Days, Months and Year, and any other code
        // returns -1; the phase passed on is always ST.
        switch (period_type_id){
            case 0:
                return getKey_Id(property, collection, parentClass, parent, childClass, child, PLEXOS_enums.phase_id.ST, PLEXOS_enums.period_type_id.Interval, sample_id, band_id);
            case 1:
                return getKey_Id(property, collection, parentClass, parent, childClass, child, PLEXOS_enums.phase_id.ST, PLEXOS_enums.period_type_id.Days, sample_id, band_id);
            case 3:
                return getKey_Id(property, collection, parentClass, parent, childClass, child, PLEXOS_enums.phase_id.ST, PLEXOS_enums.period_type_id.Months, sample_id, band_id);
            case 4:
                return getKey_Id(property, collection, parentClass, parent, childClass, child, PLEXOS_enums.phase_id.ST, PLEXOS_enums.period_type_id.Year, sample_id, band_id);
            default:
                return -1;
        }
    }
    
    /**
     * Resolves names to ids one table at a time, each step narrowing the next: class names, then
     * objects of those classes, then the collection joining the two classes, then the membership
     * for that object pair and collection, then the property in that collection, and last the
     * t_key row for all six ids. A step that finds nothing returns -1; the asserts before those
     * returns only fire with assertions enabled. Name comparisons are exact and case-sensitive.
     */
    public int getKey_Id(String property, String collection, String parentClass, String parent, String childClass, String child, PLEXOS_enums.phase_id phase_id, PLEXOS_enums.period_type_id period_type_id, int sample_id, int band_id){
                
        VSI_dataset vsiClass = m_vsi.get("t_class");
        VSI_dataset vsiCollection = m_vsi.get("t_collection");
        VSI_dataset vsiObject = m_vsi.get("t_object");
        VSI_dataset vsiMember = m_vsi.get("t_membership");
        VSI_dataset vsiProperty = m_vsi.get("t_property");
        VSI_dataset vsiKey = m_vsi.get("t_key");
        
        String parentclass_id = null;
        String childclass_id = null;
        String property_id = null;
        String membership_id = null;
        String collection_id = null;
        String parent_id = null;
        String child_id = null;
        
        //Find parentclass_id and childclass_id
        int indexClass = vsiClass.getNumIdentifiers() + vsiClass.getValueColumnIndex("name");
        Object[][] lo = vsiClass.get();
        // One scan serves both class names, and if both names are the same, one row sets both ids.
        // A later matching row overwrites an earlier id until both are set and the loop breaks.
        for (Object[] orow : lo){
            if (parentClass.equals(orow[indexClass]))
                parentclass_id = orow[0].toString();
            if (childClass.equals(orow[indexClass]))
                childclass_id = orow[0].toString();
            if (parentclass_id != null && childclass_id != null)
                break;
        }
        assert(parentclass_id != null && childclass_id != null): "Are you allowing class names different from same xml?";
        if (parentclass_id == null || childclass_id == null) 
            return -1;
        // Without both object names the ids stay null and the method returns -1. An object must
        // also belong to the resolved class, so equal names in other classes are skipped.
        if (parent != null && child != null){
            //find parent_id and child_id
            int indexObj = vsiObject.getNumIdentifiers() + vsiObject.getValueColumnIndex("name");
            indexClass = vsiObject.getNumIdentifiers() + vsiObject.getValueColumnIndex("class_id");
            lo = vsiObject.get();
            for (Object[] orow : lo){
                if (parent.equals(orow[indexObj]) && parentclass_id.equals(orow[indexClass]))
                    parent_id = orow[0].toString();
                if (child.equals(orow[indexObj]) && childclass_id.equals(orow[indexClass]))
                    child_id = orow[0].toString();
                if (parent_id != null && child_id != null)
                    break;
            }
        }
        assert(parent_id != null && child_id != null): "Are you allowing object names different from same xml?";
        if (parent_id == null || child_id == null)
            return -1;
        //Find collection_id
        int indexCollection = vsiCollection.getNumIdentifiers() + vsiCollection.getValueColumnIndex("name");
        int indexParentClass = vsiCollection.getNumIdentifiers() + vsiCollection.getValueColumnIndex("parent_class_id");
        int indexChildClass = vsiCollection.getNumIdentifiers() + vsiCollection.getValueColumnIndex("child_class_id");
        lo = vsiCollection.get();
        for (Object[] orow : lo){
            // The collection must match by name and by both class ids, since one collection name
            // can join different class pairs.
            if (collection.equals(orow[indexCollection]) && parentclass_id.equals(orow[indexParentClass]) && childclass_id.equals(orow[indexChildClass])){
                collection_id = orow[0].toString();
                break;
            }
        }
        assert (collection_id != null) : "Collection " + collection+" not found in this output file";
        if (collection_id == null) 
            return -1;
  
        //Find membership id
        int indexMember = vsiMember.getNumIdentifiers() + vsiMember.getValueColumnIndex("membership_id");
        // Direct lookup by the membership identifier triple in its declared order; only the first
        // returned row is used.
        lo = vsiMember.get( parent_id, child_id, collection_id);
        for (Object[] orow : lo){
            membership_id = orow[indexMember].toString();
            break;
        }
        assert (membership_id != null) : "Membership: " +collection + "[" + parent+"][" + child+"] not found in this output file";
        if (membership_id == null) 
            return -1;
        
        //Find property_id
        int indexProp = vsiProperty.getNumIdentifiers() + vsiProperty.getValueColumnIndex("name");
        indexCollection = vsiProperty.getNumIdentifiers() + vsiProperty.getValueColumnIndex("collection_id");
        lo = vsiProperty.get();
        for (Object[] orow : lo){
            // Property names are matched only within the resolved collection, so the same name in
            // another collection is not picked up.
            if (property.equals(orow[indexProp]) && collection_id.equals(orow[indexCollection])){
                property_id = orow[0].toString();
                break;
            }
        }
        if (property_id == null) 
            return -1;
        
        //Find key_id
        if (property_id == null ||  membership_id == null)
            return -1;
        
        // Arguments follow t_key's identifier order (membership, property, period type, band,
        // sample, phase), with the enum codes given as decimal text.
        lo = vsiKey.get(membership_id , property_id, String.valueOf(period_type_id.getValue()), String.valueOf(band_id), String.valueOf(sample_id), String.valueOf(phase_id.getValue()));
        if (lo.length > 0){
            // key_id is t_key's only value column, so it sits right after the identifiers; text
            // that is not an integer gives -1.
            Object oKey = lo[0][vsiKey.getNumIdentifiers()];
            return StringUtil.safeParseInt( oKey.toString(), -1);
        }
        return -1;
    }
    
    /**
     * Reads the position stored in t_key_index for a key id, such as one from getKey_Id, by direct
     * identifier lookup; text that is not an integer gives -1.
     */
    public int getPositionKey(int key){
        VSI_dataset vsiKeyIndex = m_vsi.get("t_key_index");
        if (vsiKeyIndex != null){
            int col = vsiKeyIndex.getNumIdentifiers() + vsiKeyIndex.getValueColumnIndex("position");
            Object[][] o = vsiKeyIndex.get( String.valueOf(key));
            return StringUtil.safeParseInt( (String)o[0][col], -1 );
        }
        return -1;
    }
    
    /**
     * Same lookup as getPositionKey, but reads the length column.
     */
    public int getLengthKey(int key){
        VSI_dataset vsiKeyIndex = m_vsi.get("t_key_index");
        if (vsiKeyIndex != null){
            int col = vsiKeyIndex.getNumIdentifiers() + vsiKeyIndex.getValueColumnIndex("length");
            Object[][] o = vsiKeyIndex.get( String.valueOf(key));
            return StringUtil.safeParseInt( (String)o[0][col], -1 );
        }
        return -1;
    }
    
    /**
     * Lists the names of objects whose class_id matches the named class, in table order; an
     * unknown class name gives an empty array.
     */
    public String[] getObjectList( String className ){
        VSI_dataset vsiObject = m_vsi.get("t_object");
        List<String> lObject = new ArrayList<>();
        String class_id = getIDFromName( m_vsi.get("t_class"), "class_id", "name", className);
        if (class_id != null){
            Object[][] o = vsiObject.get();
            int indexClass  = vsiObject.getNumIdentifiers() + vsiObject.getValueColumnIndex("class_id");
            int indexName   = vsiObject.getNumIdentifiers() + vsiObject.getValueColumnIndex("name");
            for (Object[] orow : o){
                if (class_id.equals( orow[indexClass] )){
                    lObject.add(orow[indexName].toString());
                }
            }
        }
        return lObject.toArray(new String[lObject.size()]);
    }
    
    /**
     * All class names in table order, including any repeats.
     */
    public String[] getClassList(  ){
        VSI_dataset vsiClass = m_vsi.get("t_class");
        List<String> lObject = new ArrayList<>();
        Object[][] o = vsiClass.get();
        int indexName   = vsiClass.getNumIdentifiers() + vsiClass.getValueColumnIndex("name");
        for (Object[] orow : o){
            lObject.add(orow[indexName].toString());
        }
        return lObject.toArray(new String[lObject.size()]);
    }
    
    /**
     * Collects every collection joining the two classes, then every property whose collection is
     * among them, taking either its name or its summary_name. Order follows the property table and
     * a name can repeat; an unknown class name gives an empty array.
     */
    public String[] getProperties( String parentClass, String childClass, boolean useSummaryName ){
        VSI_dataset vsiClass        = m_vsi.get("t_class");
        VSI_dataset vsiCollection   = m_vsi.get("t_collection");
        VSI_dataset vsiProperty     = m_vsi.get("t_property");
        String parentclass_id  = getIDFromName( vsiClass, "class_id", "name", parentClass);
        String childclass_id   =  getIDFromName( vsiClass, "class_id", "name", childClass);
        if (parentclass_id != null && childclass_id != null){
            int indexParentClass = vsiCollection.getNumIdentifiers() + vsiCollection.getValueColumnIndex("parent_class_id");
            int indexChildClass = vsiCollection.getNumIdentifiers() + vsiCollection.getValueColumnIndex("child_class_id");
            Object[][] lo = vsiCollection.get();
            List<String> lCollectionIDs = new LinkedList<>();
            for (Object[] orow : lo){
                if (parentclass_id.equals(orow[indexParentClass]) && childclass_id.equals(orow[indexChildClass])){
                    lCollectionIDs.add( orow[0].toString() );
                }
            }
            int indexName = -1;
            int indexCollection = vsiProperty.getNumIdentifiers() + vsiProperty.getValueColumnIndex("collection_id");
            if (!useSummaryName)
                indexName = vsiProperty.getNumIdentifiers() + vsiProperty.getValueColumnIndex("name");
            else
                indexName = vsiProperty.getNumIdentifiers() + vsiProperty.getValueColumnIndex("summary_name");
            lo = vsiProperty.get();
            List<String> lProperties = new LinkedList<>();
            for (Object[] orow : lo){
                String collection_id = orow[indexCollection].toString();
                if (lCollectionIDs.contains(collection_id)){
                    lProperties.add( orow[indexName].toString() );
                }
            }
            return lProperties.toArray(new String[lProperties.size()]);
        }
        return new String[0];
    }
    
    /**
     * Returns the id from the first row whose value column equals lookupName, or null when either
     * column is not declared or no row matches. The id index needs no offset because identifiers
     * lead each row.
     */
    private String getIDFromName(VSI_dataset vsi, String headerID, String headerName, String lookupName){
        int indexID     = vsi.getIdentifierColumnIndex(headerID);
        int indexName   = vsi.getValueColumnIndex(headerName);
        if (indexID != -1 && indexName != -1){
            indexName += vsi.getNumIdentifiers();
            Object[][] lo = vsi.get();
            for (Object[] orow : lo){
                if (lookupName.equals(orow[indexName])){
                    return orow[indexID].toString();
                }
            }
            return null;
        }else{
            return null;
        }
    }
    
    /**
     * Builds a dataset from all elements named tblName, reading the child nodes
     * listed in headerID as identifiers and those in headerVal as values.
     * @param tblName
     * @param headerID
     * @param headerVal
     * @return 
     */
    private VSI_dataset createVSIFromXMLTable(String tblName, String[] headerID, String[] headerVal){
        assert(doc != null): "Never call this function without succesfully parsing the xml file" ;
        // Matches elements with this name at any depth, in document order, and each match becomes
        // one row.
        NodeList lRootNodes = doc.getElementsByTagName(tblName);
        List<String> lHeaderID = new ArrayList<>( Arrays.asList(headerID));
        List<String> lHeaderVal = new ArrayList<>( Arrays.asList(headerVal));
        VSI_dataset vsi = new VSI_dataset( tblName, headerID, headerVal );
        for (int i=0; i<lRootNodes.getLength(); i++){
            Node rn = lRootNodes.item(i);
            NodeList lFields = rn.getChildNodes();
            String[] sIdent = new String[headerID.length];
            String[] sEntry = new String[headerVal.length];
            // Child nodes named in neither header, such as whitespace text nodes, are ignored, and
            // a field absent from the element stays null in its array. A name listed in both
            // headers would fill both arrays.
            for (int k=0; k<lFields.getLength(); k++){
                Node fn = lFields.item(k);
                String name = fn.getNodeName();
                String val  = fn.getTextContent();
                int n = lHeaderID.indexOf(name);
                int nVal = lHeaderVal.indexOf(name);
                if (n != -1)
                    sIdent[n] = val;
                if (nVal != -1)
                    sEntry[nVal] = val;
            }
            //Store
            for (int k=0; k<sEntry.length; k++){
                vsi.put(headerVal[k], sEntry[k], sIdent);
            }
        }
        return vsi;
    }
    
    /**
     * Returns the name of every element in the document, in document order and with repeats, so
     * the list grows with the number of rows.
     */
    private List<String> getTableNames(){
        assert(doc != null): "Never call this function without succesfully parsing the xml file" ;
        NodeList nList = doc.getElementsByTagName("*");
        List<String> tList = new LinkedList<>();
        for (int i=0; i<nList.getLength(); i++){
            Node node = nList.item(i);
            tList.add( node.getNodeName() );
        }
        return tList;
    }
    
    @Override
    public boolean isValidOutput(File outputFile) throws IOException{
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String[] getClasses() throws IOException{
        return getClassList();
    }

    @Override
    public String[] getObjects(String className) throws IOException{
        return getObjectList(className);
    }

    @Override
    public String[] getCollections() throws IOException{
        // Collection names from t_collection, each distinct name once.
        return getValuesInColumn("name", "t_collection");
    }

    @Override
    public String[] getPropertyNames(String parentClass, String childClass) throws IOException{
        return getProperties(parentClass, childClass, false);
    }

    @Override
    public String[] getPropertySummaryNames(String parentClass, String childClass) throws IOException{
        return getProperties(parentClass, childClass, true);
    }

    /**
     * phase_id unused. Returns the interval periods.
     * @param phase_id
     * @return
     * @throws IOException 
     */
    @Override
    public Date[] getDatetimePeriods(PLEXOS_enums.phase_id phase_id) throws IOException {
        return getDatetimeFromFields_t0();
    }

    @Override
    public Date[] getDatetime(PLEXOS_enums.phase_id phase_id, PLEXOS_enums.period_type_id period_type_id) throws IOException{
        switch (period_type_id){
            case Interval:
                return getDatetimeFromFields_t0();
            case Days:
                return  getDatetimeFromFields_t1();
            default:
                throw new UnsupportedOperationException("Not supported yet "+period_type_id.name());
        }
    }
    
    @Override
    public String[] getValues(String fieldName, String tblName) throws IOException{
        return getValuesInColumn(fieldName, tblName);
    }
    
}
