package de.braretro;

/** A PLEXOS period: its date, interval of the day, starting hour and duration in hours. */
public class plexosPeriodID {
   public int nPeriod_id;
   public int nYear;
   public int nMonth;
   public int nDay;
   public int nInterval;
   public int nHour;
   public int nDuration;
}
