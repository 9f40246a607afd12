package de.braretro;

/** A line maintenance entry of plpmanli.dat / pcpmanli.dat: the line's limits during one stage. */
public class plpManLiData {
   public String Name;
   public int NumeroEtapa;
   public double PotMaxAB;
   public double PotMaxBA;

   public plpManLiData(String Name, int NumeroEtapa, double PotMaxAB, double PotMaxBA) {
      this.Name = Name;
      this.NumeroEtapa = NumeroEtapa;
      this.PotMaxAB = PotMaxAB;
      this.PotMaxBA = PotMaxBA;
   }
}
