package de.braretro;

/** A centroid of a PIET schematic: a zone (its name) and the region it belongs to. */
public class tdb_centroid extends comp {
   public String region;

   public tdb_centroid(String name, String region) {
      setName(name);
      this.region = region;
   }
}
