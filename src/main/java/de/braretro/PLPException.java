package de.braretro;

/** A fault in the PLP results or in their tables: a missing bar or reservoir, an invalid file. */
public class PLPException extends Exception {

   public PLPException(String message) {
      super(message);
   }
}
