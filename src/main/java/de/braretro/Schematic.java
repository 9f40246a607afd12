package de.braretro;

import java.util.Vector;

/** A schematic: the components a study runs on. */
public class Schematic {
   public Vector Components = new Vector();
}
