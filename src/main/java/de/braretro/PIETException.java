package de.braretro;

/** An error in the data or options of a PIET model run. */
public class PIETException extends Exception {
   public PIETException(String message) {
      super(message);
   }
}
