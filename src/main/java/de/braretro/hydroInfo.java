package de.braretro;

/** A hydrological sample of a simulation (row of TPDB table hydroInfo). */
public class hydroInfo {
   public int hydroID;
   public String description;

   public hydroInfo(int hydroID, String description) {
      this.hydroID = hydroID;
      this.description = description;
   }
}
