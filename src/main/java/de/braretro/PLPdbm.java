package de.braretro;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.beldelix.Utils;

/**
 * The tables of the PLP results read through the ODBC data source PLPRes: the reservoirs of
 * plpemb.csv and their volume-elevation functions, the points (Vol, Cota) of cotavol.csv.
 */
class PLPdbm {

   static final String DSN = "jdbc:odbc:PLPRes";

   String[] reservoirs = new String[0];
   /** For each reservoir: [0] = volumes in ascending order, [1] = their elevations. */
   Map<String, double[][]> funcCotaVol = new HashMap<String, double[][]>();

   private Connection open() throws ClassNotFoundException, SQLException {
      Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
      return DriverManager.getConnection(DSN, "", "");
   }

   /** The names of the reservoirs in the results (plpemb.csv). */
   String[] getReservoirs() throws ClassNotFoundException, SQLException {
      List<String> names = new ArrayList<String>();
      try (Connection con = open();
           Statement s = con.createStatement();
           ResultSet r = s.executeQuery("SELECT DISTINCT EmbNom FROM plpemb.csv ORDER BY EmbNom")) {
         while (r.next())
            names.add(r.getString("EmbNom"));
      }
      reservoirs = names.toArray(new String[names.size()]);
      return reservoirs;
   }

   /** Loads the volume-elevation points of every reservoir from cotavol.csv. */
   void loadFuncCotaVol() throws ClassNotFoundException, SQLException {
      funcCotaVol.clear();
      try (Connection con = open();
           PreparedStatement ps = con.prepareStatement("SELECT Vol, Cota FROM cotavol.csv WHERE EmbNom = ? ORDER BY Vol ASC")) {
         for (String name : reservoirs) {
            ps.setString(1, name);
            List<double[]> points = new ArrayList<double[]>();
            try (ResultSet r = ps.executeQuery()) {
               while (r.next())
                  points.add(new double[] {r.getDouble("Vol"), r.getDouble("Cota")});
            }
            if (points.isEmpty())
               continue;
            double[][] f = new double[2][points.size()];
            for (int k = 0; k < points.size(); k++) {
               f[0][k] = points.get(k)[0];
               f[1][k] = points.get(k)[1];
            }
            funcCotaVol.put(name, f);
         }
      }
   }

   /**
    * The elevation (msnm) of a volume (Mm³) of the reservoir: linear between the two points
    * around the volume, and along the first or last segment outside them.
    */
   double evalVol2Cota(double volume, String reservoir) throws PLPException {
      double[][] f = funcCotaVol.get(reservoir);
      if (f == null)
         throw new PLPException("Embalse sin función cota-volumen: " + reservoir);
      int n = f[0].length;
      if (n == 1)
         return f[1][0];
      int k = 1;
      while (k < n - 1 && volume > f[0][k])
         k++;
      return f[1][k - 1] + (volume - f[0][k - 1]) * Utils.safeDivision(f[1][k] - f[1][k - 1], f[0][k] - f[0][k - 1]);
   }
}
