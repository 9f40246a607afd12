package de.braretro;

import java.io.File;

/** A study run on a schematic; its output goes under the results folder. */
public class AnalysisTool {

   public static final String RESULT_FOLDER = "Results";

   protected Schematic schematic;

   public AnalysisTool(Schematic sch) {
      schematic = sch;
   }

   public boolean DirectoryExist(String path) {
      return new File(path).isDirectory();
   }

   /** Creates the folder and any missing parents; true when it exists afterwards. */
   public boolean CreateDirectory(String path) {
      File dir = new File(path);
      return dir.mkdirs() || dir.isDirectory();
   }
}
