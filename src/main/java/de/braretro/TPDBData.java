package de.braretro;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The content of a TPDB results database read from a dispatch program's files, ready to be
 * stored: the simulation, its blocks and hydrological samples, one dispatch per sample and block,
 * the objects (an object name with a result name) and their values per dispatch.
 */
public class TPDBData {
   public static final int VALUE_NOT_FOUND = -1;

   /** Row of table SimInfo. */
   public static class SimInfo {
      public int SimulationID;
      public int InitialYear;
      public int InitialMonth;
      public int InitialDay;
      public int InitialHour;
      public int InitialBlock;
      public int BlockNumber;
      public int HydroNumber;
      public String SoftwareSource;
      public String Description;
   }

   /** Row of table objectInfo. */
   public static class objectInfo {
      public String objectName;
      public String resultName;
      public String description;
   }

   /** Row of table dispatchInfo. */
   public static class dispatchInfo {
      public int idDesp;
      public int BlockNumber;
      public int hydroID;
      public int SimulationID;
   }

   /** Row of table data. */
   public static class data {
      public int idDesp;
      public int idObject;
      public double dataValue;
   }

   public List<blockTime> blockTime = new ArrayList<blockTime>();
   public List<hydroInfo> hydroInfo = new ArrayList<hydroInfo>();
   public SimInfo SimInfo;
   public Map<Integer, objectInfo> objectInfo = new LinkedHashMap<Integer, objectInfo>();
   public Map<Integer, dispatchInfo> dispatchInfo = new LinkedHashMap<Integer, dispatchInfo>();
   public List<data> data = new ArrayList<data>();

   // lookups: "object\nresult" -> idObject, "hydro\nblock" -> idDesp
   private final Map<String, Integer> objectIDs = new HashMap<String, Integer>();
   private final Map<String, Integer> dispatchIDs = new HashMap<String, Integer>();

   public void addblockTime(int BlockNumber, String BlockName, double duration, String units, Date iniDate) {
      blockTime.add(new blockTime(BlockNumber, BlockName, duration, units, iniDate));
   }

   public void addhydroInfo(int hydroID, String description) {
      hydroInfo.add(new hydroInfo(hydroID, description));
   }

   public void addSimInfo(int SimulationID, int InitialYear, int InitialMonth, int InitialDay, int InitialHour,
                          int InitialBlock, int BlockNumber, int HydroNumber, String SoftwareSource, String Description) {
      SimInfo s = new SimInfo();
      s.SimulationID = SimulationID;
      s.InitialYear = InitialYear;
      s.InitialMonth = InitialMonth;
      s.InitialDay = InitialDay;
      s.InitialHour = InitialHour;
      s.InitialBlock = InitialBlock;
      s.BlockNumber = BlockNumber;
      s.HydroNumber = HydroNumber;
      s.SoftwareSource = SoftwareSource;
      s.Description = Description;
      this.SimInfo = s;
   }

   /** Adds the dispatch of that block and hydrological sample; dispatches are numbered from 0. */
   public void adddispatchInfo(int BlockNumber, int hydroID, int SimulationID) {
      dispatchInfo d = new dispatchInfo();
      d.idDesp = dispatchInfo.size();
      d.BlockNumber = BlockNumber;
      d.hydroID = hydroID;
      d.SimulationID = SimulationID;
      dispatchInfo.put(d.idDesp, d);
      dispatchIDs.put(hydroID + "\n" + BlockNumber, d.idDesp);
   }

   /** Adds the object of that name and result; objects are numbered from 0. */
   public void addobjectInfo(String objectName, String resultName, String description) {
      objectInfo o = new objectInfo();
      o.objectName = objectName;
      o.resultName = resultName;
      o.description = description;
      int id = objectInfo.size();
      objectInfo.put(id, o);
      objectIDs.put(objectName + "\n" + resultName, id);
   }

   public int getObjectID(String objectName, String resultName) {
      Integer id = objectIDs.get(objectName + "\n" + resultName);
      return id == null ? VALUE_NOT_FOUND : id;
   }

   /**
    * Adds the value of the object's result in the dispatch of that hydrological sample and block.
    * A value whose object or dispatch is unknown is not added.
    */
   public void adddata(String objectName, String resultName, int hydroID, int BlockNumber, double value) {
      int idObject = getObjectID(objectName, resultName);
      Integer idDesp = dispatchIDs.get(hydroID + "\n" + BlockNumber);
      if (idObject == VALUE_NOT_FOUND || idDesp == null)
         return;
      data d = new data();
      d.idDesp = idDesp;
      d.idObject = idObject;
      d.dataValue = value;
      data.add(d);
   }

   /**
    * The number of the block holding that hour; blocks follow each other from hour 1.
    * VALUE_NOT_FOUND when the hour is beyond the last block.
    */
   public int getBlockNumber(int totalHours) {
      double end = 0;
      for (blockTime block : blockTime) {
         end += block.duration;
         if (totalHours >= 1 && totalHours <= end)
            return block.BlockNumber;
      }
      return VALUE_NOT_FOUND;
   }
}
