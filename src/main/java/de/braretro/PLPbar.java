package de.braretro;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The PLP results per bar of plpbar.csv: Data[simulation][bar][stage][0] holds the marginal
 * cost CMgBar of a row. Simulations "Sim  1".."Sim  n" are at 0..numSim-1 and the MEDIA rows
 * at numSim.
 */
class PLPbar {

   static final String HEADER = "Hidro,Etapa,TipoEtapa,BarNum,BarNom,CMgBar,DemBarP,DemBarE,PerBarP,PerBarE,BarRetP,BarRetE";

   int numEtapas = 0;
   int numbar = 0;
   int numSim = 0;
   String[] BarNom = new String[0];
   double[][][][] Data = new double[0][0][0][0];

   /** Reads plpbar.csv: a row gives its simulation (or MEDIA), stage, bar and results. */
   void read(String fileName) throws IOException, PLPException {
      List<String[]> rows = new ArrayList<String[]>();
      List<String> bars = new ArrayList<String>();
      try (BufferedReader br = new BufferedReader(new FileReader(fileName))) {
         String line = br.readLine();
         if (line == null || !line.contains(HEADER))
            throw new PLPException("Archivo de barras no es válido: " + fileName);
         while ((line = br.readLine()) != null) {
            if (line.trim().isEmpty())
               continue;
            String[] token = line.split(",");
            for (int k = 0; k < token.length; k++)
               token[k] = token[k].trim();
            rows.add(token);
            if (!bars.contains(token[4]))
               bars.add(token[4]);
            if (!token[0].equals("MEDIA"))
               numSim = Math.max(numSim, Integer.parseInt(token[0].substring(3).trim()));
            numEtapas = Math.max(numEtapas, Integer.parseInt(token[1]));
         }
      }
      numbar = bars.size();
      BarNom = bars.toArray(new String[numbar]);
      Data = new double[numSim + 1][numbar][numEtapas][1];
      for (String[] token : rows) {
         int sim = token[0].equals("MEDIA") ? numSim : Integer.parseInt(token[0].substring(3).trim()) - 1;
         Data[sim][bars.indexOf(token[4])][Integer.parseInt(token[1]) - 1][0] = Double.parseDouble(token[5]);
      }
   }

   /** The index of the bar of that name, -1 when there is none. */
   int nnumbar(String name) {
      for (int i = 0; i < numbar; i++)
         if (BarNom[i].equals(name))
            return i;
      return -1;
   }
}
