package de.braretro;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The schematic the PIET models run on, read from a plain text file:
 * one centroid a line, as "name,region". Blank lines are skipped.
 */
public class PietSchematic extends Schematic {

   public PietSchematic(String fileName) throws IOException {
      try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
         String line;
         while ((line = in.readLine()) != null) {
            if (line.trim().isEmpty())
               continue;
            String[] parts = line.split(",", 2);
            Components.addElement(new tdb_centroid(parts[0].trim(), parts.length > 1 ? parts[1].trim() : ""));
         }
      }
   }
}
