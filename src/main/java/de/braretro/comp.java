package de.braretro;

/** A named component of a schematic. */
public class comp {
   private String name;

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }
}
