/*
 * Holds one market agent's offer, a seller's or a buyer's, as per-hour curves of price and energy
 * steps (tramos) indexed from 1, plus seller limits such as minimum income, gradients and maximum
 * power. The curves are loaded from an agent table and 24 hourly tables. verifyCompletDatos checks
 * them and recounts the steps per hour, and ingresarDatos writes back only the counted steps, so
 * running the check before the write decides which steps survive. A second constructor builds a
 * one-hour offer filled through setOffCurve or setInelastDemCurve, and write2Stream prints either
 * shape.
 */
package de.braretro.be;

import de.beldelix.StringUtil;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SimMDE_taboferta {
	/**
	 * An empty cod_UA marks a seller and a non-empty one a buyer; verifyCompletDatos and
	 * ingresarDatos choose their branch by this test alone.
	 */
	private String cod_UP="";
	private String cod_UA="";
    private double ing_min_TF=0;      /* Ingreso minimo T.Fijo   	 		*/
    private double ing_min_TV=0;      /* Ingreso minimo T.Variable 		*/
    private double grad_subida=0;     /* Gradiente de subida		*/
    private double grad_bajada=0;
    private double grad_parada=0;
    private double grad_arranque=0;
    /**
     * Starts at 10000, which passes the pmax>0 check in verifyCompletDatos if it is never set.
     */
    private double pmax=10000; 				// Pot. max de emision valida
    private boolean con_var_carga=false;   /* Bandera que indica que se tienen gradientes mayores que 0, lo */
												/* que indica que tiene variacion de carga.											*/
	private boolean[] pt_indivisible = new boolean[25];
	/**
	 * Indices 1 to 3 hold copies of one stored flag; index 0 is unused and only index 1 is written
	 * back.
	 */
	private boolean[] parada_programada = new boolean[4];
	public boolean participa=true;
    /**
     * Steps in use per hour, indices 1 to 24; the first constructor sets 1 for each hour, loading
     * sets the row count and verifyCompletDatos recounts.
     */
    private int[] numtramos=new int[25];    
    private String[] idUsuarios;
	private String Name="";
	private String[] emailAddresses;
    /**
     * Hour by tramo; rows 1 to 24 and columns 1 to 25 carry steps, and column 25 is still read as
     * the neighbour of step 24 during verification.
     */
    public SimMDE_ptocva[][] ofhora=new SimMDE_ptocva[25][26];
    
    /**
     * Fills each hour 1 to 24 with 26 new points so later reads find no null; hour row 0 stays
     * null.
     */
    public SimMDE_taboferta() {
		for(int hora=1;hora<25;hora++) {
			numtramos[hora]=1;
			for (int tramo=0;tramo<26;tramo++) {
				ofhora[hora][tramo]=new SimMDE_ptocva();	
			}
		}
	}
	
	/**
	 * Reads the seller's limits and flags, then reads each hour's steps ordered by TRAMO. Any
	 * exception, including the tramo check below, is caught at the end and only printed, so the
	 * caller gets no exception and the object can be left half loaded.
	 */
	void cargarOfVenta(Connection dbtrab,String cod_UP) throws Exception {
        boolean codigoexiste=false;
		try {
            PreparedStatement s=dbtrab.prepareStatement("SELECT * FROM PRODUCTORES WHERE (COD_UP=?)");
            s.setString(1,cod_UP);
            ResultSet r=s.executeQuery();
            while(r.next()) {
				codigoexiste=true;
				cod_UP=r.getString("COD_UP");
				ing_min_TF=r.getDouble("Ing_min_TF");
				ing_min_TV=r.getDouble("Ing_min_TV");
				grad_subida=r.getDouble("Grad_Subida");
				grad_bajada=r.getDouble("Grad_Bajada");
				grad_parada=r.getDouble("Grad_Parada");
				grad_arranque=r.getDouble("Grad_Arranque");
				pmax=r.getDouble("PMAX");
				boolean sino=r.getBoolean("Pt_indivisible");
				int i;
				for(i=1;i<25;i++) {
					pt_indivisible[i]=sino;
				}
				sino=r.getBoolean("Parada_Prog");
				for(i=1;i<4;i++) {
					parada_programada[i]=sino;
				}
				participa=r.getBoolean("PARTICIPA");
            }
			// With no matching row the hourly tables are not read, so the curves keep what they
			// held before.
			if(!codigoexiste) {
				System.out.println("No se encuentra en la base de datos a "+cod_UP);
				s.close();
				return;
			}
			s.close();
			for(int hora=1;hora<25;hora++) {
				// The table name carries the hour, so only the code value is a bound parameter.
				s=dbtrab.prepareStatement("SELECT * FROM OVHORA"+hora+" WHERE (COD_UP= ?) ORDER BY COD_UP, TRAMO, PRECIO");
				s.setString(1,cod_UP);
				r=s.executeQuery();
				int contt=0;
				while(r.next()) {
					contt++;
					int auxtramo=r.getInt("TRAMO");
					// Tramo numbers must run 1, 2, 3 with no gap or repeat; rows 1, 2, 4 fail at
					// the third row because 4 is not 3. More than 25 rows would index column 26,
					// past the array end, which also ends the load.
					if(contt!=auxtramo) throw new Exception("Base de datos corrupta");
					ofhora[hora][contt].precio=r.getDouble("PRECIO");
					ofhora[hora][contt].energia=r.getDouble("ENERGIA");
				}
				// Steps past contt keep older values but fall outside the count; an hour with no
				// rows gets 0.
				numtramos[hora]=contt;
				s.close();
			}
			System.out.println("Datos de "+cod_UP+" cargados con exito");
        } catch (Exception e) {
            System.out.println("Error al leer de MDE tabla PRODUCTORES: "+e);
        }
	}
	
	/**
	 * Follows the same flow as cargarOfVenta for a buyer, but reads only the PARTICIPA flag from
	 * the agent row; failures are likewise caught and only printed.
	 */
	void cargarOfAdquisicion(Connection dbtrab,String cod_UA) throws Exception {
        boolean codigoexiste=false;
		try {
            PreparedStatement s=dbtrab.prepareStatement("SELECT * FROM COMPRADORES WHERE (COD_UA=?)");
            s.setString(1,cod_UA);
            ResultSet r=s.executeQuery();
            while(r.next()) {
				codigoexiste=true;
				participa=r.getBoolean("PARTICIPA");
            }
			if(!codigoexiste) {
				System.out.println("No se encuentra en la base de datos a "+cod_UA);
				s.close();
				return;
			}
			s.close();
			for(int hora=1;hora<25;hora++) {
				s=dbtrab.prepareStatement("SELECT * FROM OAHORA"+hora+" WHERE (COD_UA= ?) ORDER BY COD_UA, TRAMO, PRECIO");
				s.setString(1,cod_UA);
				r=s.executeQuery();
				int contt=0;
				while(r.next()) {
					contt++;
					int auxtramo=r.getInt("TRAMO");
					if(contt!=auxtramo) throw new Exception("Base de datos corrupta");
					ofhora[hora][contt].precio=r.getDouble("PRECIO");
					ofhora[hora][contt].energia=r.getDouble("ENERGIA");
				}
				numtramos[hora]=contt;
				s.close();
			}
			System.out.println("Datos de "+cod_UA+" cargados con exito");
        } catch (Exception e) {
            System.out.println("Error al leer de MDE tabla COMPRADORES: "+e);
        }
	}
	
	/**
	 * Returns "OK" or the first error message found. It also changes state: con_var_carga and the
	 * numtramos of each hour already checked are updated even when a later check fails.
	 */
	String verifyCompletDatos() {
		int conttval=0;
		if(cod_UA.equals("")) {
			if(grad_arranque<0 || grad_subida<0 || grad_parada<0 || grad_bajada<0) {
				return "Error: existe al menos un gradiente negativo";
			} else if(grad_arranque>0 || grad_subida>0 || grad_parada>0 || grad_bajada>0) con_var_carga=true;
			else con_var_carga=false;
			if(ing_min_TF<0){
				return "Error: ingreso minimo fijo negativo";
			}
			if(ing_min_TV<0){
				return "Error: ingreso minimo variable negativo";
			}
			// A variable minimum income needs a fixed one: fixed 0 with variable 5 is rejected,
			// while fixed 0 with variable 0 passes.
			if(ing_min_TV>0 && ing_min_TF==0){
				return "Error: ingreso minimo fijo cero para ingreso minimo variable positivo";
			}
			if(pmax<=0){
				return "Error: potencia maxima no valida";
			}
			for(int hora=1;hora<25;hora++) {
				if(ofhora[hora][1].precio<0) {
					return "Error: precio no valido en hora "+hora+" en tramo 1";
				}
				if(ofhora[hora][1].energia<0) {
					return "Error: energia no valida en hora "+hora+" en tramo 1";
				}
				boolean contartramos=true;
				conttval=0;
				// Sale curves need price and energy both strictly rising from tramo to tramo. The
				// first step that does not rise is accepted only if the next tramo has zero price
				// and zero energy; that step ends the curve, and from there nothing more is counted.
				for(int tramo=1;tramo<25;tramo++) {
					// Example: steps 1 to 3 rise and step 4 is zero. Steps 1 and 2 count, the step
					// from 3 to 4 ends the curve and counts step 3 because its energy is positive,
					// so numtramos is 3. An hour of all zeros ends at the first step with energy 0
					// and gets 0.
					if(ofhora[hora][tramo].precio<ofhora[hora][tramo+1].precio && ofhora[hora][tramo].energia<ofhora[hora][tramo+1].energia) {
						if(contartramos) conttval++;
					} else {
						if(ofhora[hora][tramo+1].precio!=0) {
							return "Error: precio no creciente en hora "+hora+" entre tramos "+tramo+"y "+(tramo+1)+".";
						} else if(ofhora[hora][tramo+1].energia!=0){
							return "Error: energia no creciente en hora "+hora+" entre tramos "+tramo+"y "+(tramo+1)+".";
						} else {
							if(contartramos && ofhora[hora][tramo].energia>0) conttval++;
							// Once the curve has ended, later rising steps pass without being
							// counted, while a later non-rising step still needs a zero next
							// tramo.
							contartramos=false;
						}
					}
				}
				// Reached only when all 24 comparisons rose, adding tramo 25 for a count of 25.
				if(contartramos) conttval++;
				numtramos[hora]=conttval;
			}
			System.out.println("Datos de "+cod_UP+" correctos.");
		} else {
			// Buyer curves use the same walk and end rule, but price must fall strictly while
			// energy rises; prices 50, 40, 30 with energies 10, 20, 30 followed by zeros give 3
			// steps.
			for(int hora=1;hora<25;hora++) {
				if(ofhora[hora][1].precio<0) {
					return "Error: precio no valido en hora "+hora+" en tramo 1";
				}
				if(ofhora[hora][1].energia<0) {
					return "Error: energia no valida en hora "+hora+" en tramo 1";
				}
				boolean contartramos=true;
				conttval=0;
				for(int tramo=1;tramo<25;tramo++) {
					if(ofhora[hora][tramo].precio>ofhora[hora][tramo+1].precio && ofhora[hora][tramo].energia<ofhora[hora][tramo+1].energia) {
						if(contartramos) conttval++;
					} else {
						if (ofhora[hora][tramo+1].precio!=0) {
							return "Error: precio no decreciente en hora "+hora+" entre tramos "+tramo+" y "+(tramo+1);
						} else if(ofhora[hora][tramo+1].energia!=0){
							return "Error: energia no creciente en hora "+hora+" entre tramos "+tramo+"y "+(tramo+1)+".";
						} else {
							if(contartramos && ofhora[hora][tramo].energia>0) conttval++;
							contartramos=false;
						}
					}
				}
				if(contartramos) conttval++;
				numtramos[hora]=conttval;
			}
			System.out.println("Datos de "+cod_UA+" correctos.");
		}
		return "OK";
	}
	
	/**
	 * Replaces stored rows by deleting and then inserting. Only tramos 1 to numtramos[hora] are
	 * written, so the counts set by verifyCompletDatos decide what is kept. Nothing here rolls
	 * back, so a failed run can leave an agent's rows deleted; the failure is printed and thrown.
	 */
	void ingresarDatos(Connection dbtrab) throws Exception{
		try {
			if(cod_UA.equals("")) {
            	PreparedStatement s=dbtrab.prepareStatement("DELETE FROM PRODUCTORES WHERE (COD_UP=?)");
				s.setString(1,cod_UP);
				s.executeUpdate();
				s.close();
				// Values go into the SQL text in the same order as the column list, with arranque
				// before parada; only the code is bound.
				String filatabla="?, ";
               	filatabla+=ing_min_TF+", ";
               	filatabla+=ing_min_TV+", ";
               	filatabla+=grad_subida+", ";
               	filatabla+=grad_bajada+", ";
               	filatabla+=grad_arranque+", ";
               	filatabla+=grad_parada+", ";
               	filatabla+=pmax+", ";
               	// Only index 1 of each flag array is stored, as 1 or 0.
               	if(pt_indivisible[1]) filatabla+="1, ";else filatabla+="0, ";
               	if(parada_programada[1]) filatabla+="1, ";else filatabla+="0, ";
               	if(participa) filatabla+="1";else filatabla+="0";
				s=dbtrab.prepareStatement("INSERT INTO PRODUCTORES (Cod_UP,Ing_min_TF,Ing_min_TV,Grad_Subida,Grad_Bajada,Grad_Arranque,"+
								"Grad_Parada,PMAX,Pt_indivisible,Parada_Prog,Participa) VALUES ("+filatabla+")");
				s.setString(1,cod_UP);
				s.executeUpdate();
				s.close();
				for(int hora=1;hora<25;hora++) {
					s=dbtrab.prepareStatement("DELETE FROM OVHORA"+hora+" WHERE (COD_UP=?)");
					s.setString(1,cod_UP);
					s.executeUpdate();
					s.close();
					// One statement per row for tramos 1 to numtramos[hora]; with a count of 0 the
					// hour is only cleared.
					for(int tramo=1;tramo<=numtramos[hora];tramo++) {
               			filatabla="? ,"+tramo+" ,"+ofhora[hora][tramo].precio+" ,"+ofhora[hora][tramo].energia;
						s=dbtrab.prepareStatement("INSERT INTO OVHORA"+hora+" (COD_UP,TRAMO,PRECIO,ENERGIA) VALUES ("+filatabla+")");
						s.setString(1,cod_UP);
						s.executeUpdate();
						s.close();
					}		
				}
			} else {
				// A buyer's COMPRADORES row is left as it is; only the hourly tables are replaced.
				for(int hora=1;hora<25;hora++) {
					PreparedStatement s=dbtrab.prepareStatement("DELETE FROM OAHORA"+hora+" WHERE COD_UA = ?");
					s.setString(1,cod_UA);
					s.executeUpdate();
					s.close();
					for(int tramo=1;tramo<=numtramos[hora];tramo++) {
               			String filatabla="? ,"+tramo+" ,"+ofhora[hora][tramo].precio+" ,"+ofhora[hora][tramo].energia;
						s=dbtrab.prepareStatement("INSERT INTO OAHORA"+hora+" (COD_UA,TRAMO,PRECIO,ENERGIA)"+
						" VALUES ("+filatabla+")");
						s.setString(1,cod_UA);
						s.executeUpdate();
						s.close();
					}
				}
				System.out.println("Datos de "+cod_UA+" ingresados con exito");
			}
        } catch (Exception e) {
            System.out.println("Error al ingresar oferta en la base de datos: "+e);
            throw e;
        }
	}
	/**
	 * Builds a one-hour offer: hour row 1 has three slots, which stay null until setOffCurve or
	 * setInelastDemCurve fills them. The flag arrays keep their sizes of 25 and 4.
	 */
	public SimMDE_taboferta(String AgentName, boolean isSupp) {
		if(isSupp) cod_UP=AgentName;
		else cod_UA=AgentName;
		ofhora=new SimMDE_ptocva[2][3];
		numtramos=new int[2];
	}

	/**
	 * Stores the given array itself as hour 1, so later changes to it show here. Index 0 is a
	 * leading point and steps run from 1 to length-1, so a 4-element array gives numtramos 3.
	 */
	public void setOffCurve(SimMDE_ptocva[] offcurve) {
		ofhora[1]=offcurve;
		numtramos[1]=offcurve.length-1;
	}
	
	/**
	 * Builds a three-point curve: an empty leading point, the given demand object as step 1, and a
	 * closing step at price 0 with 0.1 more energy, so a demand of 50 gets a final point at energy
	 * 50.1.
	 */
	public void setInelastDemCurve(SimMDE_ptocva demand) {
		ofhora[1][0]=new SimMDE_ptocva();
		ofhora[1][1]=demand;
		ofhora[1][2]=new SimMDE_ptocva();
		ofhora[1][2].precio=0;
		ofhora[1][2].energia=demand.energia+0.1;
		numtramos[1]=2;
	}

	public void setParticipa(boolean val) {
		participa=val;
	}
	
	public String[] getIdUsuarios() {
	return idUsuarios;
}
public void setIdUsuarios(String[] idUsuarios) {
	this.idUsuarios=idUsuarios;
}
public String getName() {
	return Name;
}
public void setName(String Name) {
	this.Name=Name;
}
public String[] getEmailAddresses() {
	return emailAddresses;
}
public void setEmailAddresses(String[] emailAddresses) {
	this.emailAddresses=emailAddresses;
}

	/**
	 * Prints no hours for an agent with no code or one not taking part. Otherwise each hour from 1
	 * to the last row prints points 0 to numtramos[hora], index 0 included; because the loop bound
	 * follows the array, both shapes print.
	 */
	public void write2Stream(PrintWriter myPrintWriter) {
		int hora=1;
		if(cod_UP.equals("") && cod_UA.equals("")) {
			myPrintWriter.println("Empty offer");
			return;
		}
		if(cod_UA.equals(""))
			myPrintWriter.println("Sale Offer by :"+cod_UP);
		else myPrintWriter.println("Buy Offer by :"+cod_UA);
		if (!participa) {
			myPrintWriter.println("-----------> Not participate");
			return;
		}
		for(hora=1;hora<ofhora.length;hora++) {
			myPrintWriter.println("---------------------------------------- hour("+hora+") ----------------------------------------");
			int i;
			myPrintWriter.print("Prices: ");
			for (i=0;i<=numtramos[hora];i++)
				myPrintWriter.print(StringUtil.numformat(ofhora[hora][i].precio,8,1));		
			myPrintWriter.print("\nEnergy: ");
			for (i=0;i<=numtramos[hora];i++)
				myPrintWriter.print(StringUtil.numformat(ofhora[hora][i].energia,8,1));		
			myPrintWriter.println("");
		}
	}

	
//-------------------------- Getters & Setters ---------------------------	
	
	public String getCod_UP() {
		return cod_UP;
	}
	public void setCod_UP(String cod_UP) {
		this.cod_UP = cod_UP;
	}
	public String getCod_UA() {
		return cod_UA;
	}
	public void setCod_UA(String cod_UA) {
		this.cod_UA = cod_UA;
	}
	public double getIng_min_TF() {
		return ing_min_TF;
	}
	public void setIng_min_TF(double ing_min_TF) {
		this.ing_min_TF = ing_min_TF;
	}
	public double getIng_min_TV() {
		return ing_min_TV;
	}
	public void setIng_min_TV(double ing_min_TV) {
		this.ing_min_TV = ing_min_TV;
	}
	public double getGrad_subida() {
		return grad_subida;
	}
	public void setGrad_subida(double grad_subida) {
		this.grad_subida = grad_subida;
	}
	public double getGrad_bajada() {
		return grad_bajada;
	}
	public void setGrad_bajada(double grad_bajada) {
		this.grad_bajada = grad_bajada;
	}
	public double getGrad_parada() {
		return grad_parada;
	}
	public void setGrad_parada(double grad_parada) {
		this.grad_parada = grad_parada;
	}
	public double getGrad_arranque() {
		return grad_arranque;
	}
	public void setGrad_arranque(double grad_arranque) {
		this.grad_arranque = grad_arranque;
	}
	public double getPmax() {
		return pmax;
	}
	public void setPmax(double pmax) {
		this.pmax = pmax;
	}
	/**
	 * Returns the array itself, so a caller's changes alter the counts that ingresarDatos and
	 * write2Stream use.
	 */
	public int[] getNumtramos() {
		return numtramos;
	}
	public void setNumtramos(int[] numtramos) {
		this.numtramos = numtramos;
	}
	public boolean isCon_var_carga() {
		return con_var_carga;
	}
	public void setCon_var_carga(boolean con_var_carga) {
		this.con_var_carga = con_var_carga;
	}
	public boolean[] getPt_indivisible() {
		return pt_indivisible;
	}
	public void setPt_indivisible(boolean[] pt_indivisible) {
		this.pt_indivisible = pt_indivisible;
	}
	public boolean[] getParada_programada() {
		return parada_programada;
	}
	public void setParada_programada(boolean[] parada_programada) {
		this.parada_programada = parada_programada;
	}	
}
