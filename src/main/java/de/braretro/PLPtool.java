package de.braretro;

/** The tools of the PLP result viewers: mydbm reads the result tables of the data source PLPRes. */
class PLPtool {

   PLPdbm mydbm = new PLPdbm();
}
