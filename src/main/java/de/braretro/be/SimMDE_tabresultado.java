/*
 * Result record for one agent's offer, with per-hour step, energy and participation arrays indexed
 * 1 to 24.
 */
package de.braretro.be;

public class SimMDE_tabresultado {
	String cod_UP="";
	String cod_UA="";
	boolean cumpleIngMin=true;
	boolean[] participa=new boolean[25];
	int[] tramocas=new int[25];
	public double[] energiacas=new double[25];
	double[] grad_crec;
	double[] grad_decrec;
	double[] potencia;
	double[] emax;
	double[] pmax;

	public SimMDE_tabresultado(SimMDE_taboferta orig) {
		// An empty seller code means a buyer; the seller-only arrays then stay null.
		if(orig.getCod_UP().equals("")) cod_UA=orig.getCod_UA();
		else {
			cod_UP=orig.getCod_UP();
			grad_crec=new double[25];
			grad_decrec=new double[25];
			potencia=new double[25];
			emax=new double[25];
			pmax=new double[25];
		}
		int i;
		for (i=1;i<25;i++) participa[i]=true;
	}
}
