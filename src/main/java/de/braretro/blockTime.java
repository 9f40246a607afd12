package de.braretro;

import java.util.Date;

/** A block (stage) of a simulation: its number, name and duration (row of TPDB table blockTime). */
public class blockTime {
   public int BlockNumber;
   public String BlockName;
   public double duration;
   public String units;
   public Date iniDate;

   public blockTime(int BlockNumber, String BlockName, double duration, String units, Date iniDate) {
      this.BlockNumber = BlockNumber;
      this.BlockName = BlockName;
      this.duration = duration;
      this.units = units;
      this.iniDate = iniDate;
   }
}
