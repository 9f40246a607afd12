package de.braretro.be;

import com.objectplanet.chart.LineChart;

import de.braretro.AnalysisTool;
import de.braretro.DeepEdit;
import de.braretro.Schematic;
import de.beldelix.Utils;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.MessagingException;

/**
 * No singleton (simultaneous instances are allowed).
 */
public class SimMDE extends AnalysisTool implements Runnable{
        
    private SimMDEFrame MySimMDEFrame;

	private Vector AgentesVenta;
    private Vector AgentesCompra;
    private Vector MejorSolucion;
    private SimMDE_ptocva[] transaccion;
    private double[] pm_consumidor;
    private int[] tipo_interseccion;
    private SimMDE_tabresultado[] productor;
    private SimMDE_tabresultado[] consumidor;
    private Vector auxResul;
    /**
     * Holds the last getEqMerc result from getClearPrice as {PM, QD, type, PMC}.
     */
    private double[] lastEquil;
    private double lastPM , lastPMC , lastQD, lastTypInt;
    private Vector chartFrames;
    private Connection conMDE;
    private String SIMDE_RESULT_FOLDER = RESULT_FOLDER + File.separator + "MDE_RES";
    private static final String fileNamePat = "Res_";
    private String host;
    private String emailFrom;
    private String passFrom;
    private boolean createCharts = false;
 	/**
	 * The following map is populated after executing doSplitResInFiles
	 */
	private Map<String, File> createdFiles;
 	
  	/**
  	 * Opens the simulation window. The frame field is always null at this point, so a new frame is
  	 * created every time.
  	 */
  	public SimMDE(Schematic sch){ //Simulación de mercado
  		super(sch); 
  		AgentesVenta = new Vector();
        AgentesCompra = new Vector();
        MejorSolucion = new Vector();
        chartFrames = new Vector();
        System.out.println("---------- Inicio de Daily Market Simulation ------------");               

        if(MySimMDEFrame == null){
        	MySimMDEFrame = new SimMDEFrame(DeepEdit.frame, this);
        }
		MySimMDEFrame.setLocationRelativeTo(DeepEdit.frame);
		MySimMDEFrame.setVisible(true);
	}

   /**
    * The constructor for supply-curve use. It creates auxResul for addMarketAgent and initMarket,
    * and it opens no window.
    */
   public SimMDE(Schematic sch, boolean disc){ //Definiendo Market Supply Function Curves
   		super(sch); 
   		AgentesVenta = new Vector();
   		AgentesCompra = new Vector();
        auxResul = new Vector();
   	}
   
   /**
    * Supplier result tables go into auxResul in the same order as AgentesVenta, which initMarket
    * relies on. Buyers get no result entry here.
    */
   public void addMarketAgent(SimMDE_taboferta tableAgentOf, SimMDE_tabresultado tableAgentRes,
		   										boolean isSupp){
	   if(isSupp) {
		   AgentesVenta.addElement(tableAgentOf);
		   auxResul.addElement(tableAgentRes);
	   } else {
		   AgentesCompra.addElement(tableAgentOf);
	   }
   }
   
   /**
    * Loads the participating producers and buyers with their hourly offers. Returns false on a
    * query error or when either side ends up empty.
    */
   private boolean LeerDatos()
   {
      boolean participa;
        
      try
      {
           // cargando datos de las ofertas de productores
       	   // generando solo las ofertas de productores que participan en el mercado
           Statement s = conMDE.createStatement();
           // Rows with PARTICIPA false are skipped.
           ResultSet r = s.executeQuery("SELECT * FROM PRODUCTORES ORDER BY COD_UP , PARTICIPA");
           while(r.next())
           {
               participa = r.getBoolean("PARTICIPA");
               if (participa)
                       AgentesVenta.addElement(cargar_OfertaAgente(r,"PRODUCTORES"));
           }
          	       
          s.close();
          System.out.println("lectura OK de PRODUCTORES");
      }
      catch(Exception e)
      {
          System.out.println("Error al leer MDE en tabla de parametros PRODUCTORES " + e.getMessage());
          e.printStackTrace(System.out);
          return false;
      }

      try
      {
           // cargando datos de las ofertas de compradores
           // generando solo las ofertas de compradores que participan en el mercado
           Statement s = conMDE.createStatement();
           ResultSet r = s.executeQuery("SELECT * FROM COMPRADORES ORDER BY COD_UA , PARTICIPA");
           while(r.next())
           {
                participa = r.getBoolean("PARTICIPA");
                if (participa)
                    AgentesCompra.addElement(cargar_OfertaAgente(r,"COMPRADORES"));
           }

          s.close();
          System.out.println("lectura OK de COMPRADORES");
            		
      }
      catch(Exception e)
      {
          System.out.println("Error al leer MDE en tabla de parametros COMPRADORES " + e.getMessage());
          e.printStackTrace(System.out);
          return false;
      }
      
      
      // Clearing needs at least one agent on each side.
      if (AgentesCompra.isEmpty()) {
    	  System.out.println("Error: No se encontraron compradores!");
		  System.out.println("Asegurese que existen compradores en tabla COMPRADORES y que (al menos) 1 tenga Participa=true");
          return false;
      }
      if (AgentesVenta.isEmpty()) {
    	  System.out.println("Error: No se encontraron productores!");
    	  System.out.println("Asegurese que existen agentes en tabla PRODUCTORES y que (al menos) 1 tenga Participa=true");
          return false;
      }
      return true;
       
   } // fin de LeerDatos
   
   // borra las ofertas horarias de compra y venta de la base de datos MDE
   public void erase() throws SQLException
   {
      // Empties the hourly offer tables for hours 1 to 24, on both the buy side and the sell side.
      int k;
      String query="";
      if (conMDE == null) initMDEConnection();
      Statement s = conMDE.createStatement();
      for (k=1;k<25;k++) {
         query = "DELETE * FROM OAHORA" +k;
         System.out.println(query);
         s.executeUpdate(query);
         query = "DELETE * FROM OVHORA" +k;
         System.out.println(query);
         s.executeUpdate(query);
       }
       s.close();
      System.out.println("Borrado de Información de BD MDE");
   }
   
   // carga paremetros de un agente de mercado cualquiera desde su respectiva tabla de base de datos 
   // el parametro de este metodo 'agente' puede ser  'PRODUCTORES' o 'COMPRADORES'
   private SimMDE_taboferta cargar_OfertaAgente(ResultSet r0,String agente)  throws Exception
   {
   		// Reads one agent's general row and its offers for all 24 hours. Producer-only parameters
   		// are read only for PRODUCTORES.
   		SimMDE_taboferta tof;
        int contt;
        String tablahora ="";
    	
	    tof = new SimMDE_taboferta();
   	    String cod_u, cod_unid;
        
    	try
        {
            if (agente.equals("PRODUCTORES")) 
            {
                 tablahora = "OVHORA";
                 cod_u = "COD_UP ";
                 // se lee la tabla correspondiente a parametros generales
                 tof.setCod_UP(cod_unid = r0.getString("COD_UP"));
                 tof.setIng_min_TF(r0.getDouble("Ing_min_TF"));
                 tof.setIng_min_TV(r0.getDouble("Ing_min_TV"));
                 tof.setGrad_subida(r0.getDouble("Grad_Subida"));
                 tof.setGrad_bajada(r0.getDouble("Grad_Bajada"));
                 tof.setGrad_parada(r0.getDouble("Grad_Parada"));
                 tof.setGrad_arranque(r0.getDouble("Grad_Arranque"));
                 tof.setPmax(r0.getDouble("PMAX"));
                 // Ramp handling is on only when all four gradients are positive. A single zero
                 // switches it off for this producer.
                 tof.setCon_var_carga(tof.getGrad_subida() > 0 && tof.getGrad_bajada() > 0 &&
                		 											tof.getGrad_parada() > 0 && tof.getGrad_arranque() > 0);
                         
                 // NOTA: se le esta dando por defecto igual la flexibilidad operativa a todas las horas,
                 //		  luego se podria leer en todas las horas, la tabla de base de datos.
                 boolean sino = r0.getBoolean("Pt_indivisible");
                 int i;
                 // The same indivisibility flag fills hours 1 to 24. Slot 0 is left as it is.
                 for (i = 1;i<25;i++) {
                    tof.getPt_indivisible()[i] = sino; 
                 }
                 sino = r0.getBoolean("Parada_Prog");
                 // Slots 1 to 3 receive the scheduled-stop flag.
                 for (i = 1;i<4;i++) {
                    tof.getParada_programada()[i] = sino; 
                 }
         	}
         	else 
            {
              cod_u = "COD_UA ";
              tof.setCod_UA(cod_unid = r0.getString("COD_UA"));
              tablahora = "OAHORA";
            }  
          
            tof.setName(cod_unid);                                                                            
          
            // se leen los datos de la oferta para todas las horas del agente de mercado
            for (int hora = 1;hora<25;hora++) {
                // The offer steps are read in step order. Their energies are cumulative, and index
                // 0 is the zero base used by getCOV and getCOA.
                PreparedStatement s = conMDE.prepareStatement("SELECT * FROM "+ tablahora + hora + " WHERE (" +
                									cod_u + " = ?) ORDER BY " + cod_u + ", TRAMO, PRECIO");
                s.setString(1, cod_unid);
                ResultSet r1 = s.executeQuery();
                                                                               
                contt = 0;
                while(r1.next())
                {
                   contt++;
                   int auxtramo = r1.getInt("TRAMO");
                   // Steps must be numbered 1, 2, 3 with no gaps. A gap throws into the catch
                   // below, which prints it and throws it on to LeerDatos.
                   if (contt != auxtramo) {
                       SimMDE_Error("Error en MDE: tramos inconsistentes en " + 
                                tablahora + hora + ", " + cod_unid);
                   }
                   tof.ofhora[hora][auxtramo].precio = r1.getDouble("PRECIO");
                   tof.ofhora[hora][auxtramo].energia = r1.getDouble("ENERGIA");  
                }// de while
            
                // numtramos sets how many steps the curve builders and asignarProdyDem read for
                // this hour.
                tof.getNumtramos()[hora] = contt;
                s.close();
                
            }// de for
         }
         catch(Exception e)
         {
             System.out.println("Error al leer MDE en tabla " + tablahora + ": " + e);
             throw e;
         }
         
         //reading user e-mail adresses
         try{
        	 PreparedStatement s = conMDE.prepareStatement("SELECT * FROM usergeneral WHERE (utility = ?)");
        	 s.setString(1, tof.getName());
        	 ResultSet r1 = s.executeQuery();
        	 
             ArrayList<String> tempIdUser = new ArrayList<String>();
             ArrayList<String> tempEmail = new ArrayList<String>();
        	 while(r1.next()){
        		//just add users with email address
        		String tempemail = r1.getString("email");
        		// Users without an e-mail are skipped here, but their user id is still collected
        		// below.
        		if(tempemail!=null){
        			tempEmail.add(tempemail);
        		}
        		//Without caring about email address user-ids
        		String tempuserid = r1.getString("userid");
        		if(tempuserid != null){
        			tempIdUser.add(tempuserid);
        		}
        	 }
        	 
        	 // The setters are only called when something was found, so an agent without users
        	 // keeps the table's default values.
        	 if(!tempIdUser.isEmpty()){
        		 tof.setIdUsuarios(tempIdUser.toArray(
        				 new String[tempIdUser.size()]));
        	 }
        	 if(!tempEmail.isEmpty()){
        		 tof.setEmailAddresses(tempEmail.toArray(
        				 new String[tempEmail.size()]));
        	 }
         		s.close();
         }catch (SQLException e) {
        	System.out.println("Error querying user's data from usergeneral table" 
         							+ e.getMessage());
		}
         
         return tof;
   }
   
   /**
    * Clears one hour: builds both curves, optionally draws them, and stores the price, energy,
    * type and PMC for that hour. Returns false when the curves do not intersect.
    */
   public boolean casacionSimpleI(int hora)
   {
      int i,k;
      double maxEnergia = 0;
      double maxPrecio = 0;
      
      // obtiene la curva oferta de venta  y la curva oferta de compra 
      // con sus precios y energias acumulada para una hora y dia determinados 
      SimMDE_ptocva [] COV = getCOV(hora);
      SimMDE_ptocva [] COA = getCOA(hora);
      
      if(createCharts){
    	  maxEnergia = Math.max(maxEnergia,COV[COV.length-1].energia);
    	  maxEnergia = Math.max(maxEnergia,COA[COA.length-1].energia);
    	  maxPrecio = Math.max(maxPrecio,COV[COV.length-1].precio);
    	  maxPrecio = Math.max(maxPrecio,COA[COA.length-1].precio);
    	  
    	  // The axes are sized a little beyond the largest energy and price of the two curves'
    	  // last points.
    	  LineChart chart = new LineChart(2,(int)maxEnergia+200,maxPrecio+50);
    	  chart.setConnectedLinesOn(0,true);
    	  chart.setConnectedLinesOn(1,true);
    	  
    	  // Each point is drawn twice, at its energy and one unit later at the next point's price,
    	  // which draws the curve as steps.
    	  for (i = 0;i < COA.length-1;i++){
    	    chart.setSampleValue(0,(int)Math.round(COA[i].energia),COA[i].precio);
    	    chart.setSampleValue(0,(int)Math.round(COA[i].energia+1),COA[i+1].precio);
    	  }
    	  chart.setSampleValue(0,(int)Math.round(COA[COA.length-1].energia),COA[COA.length-1].precio);
    	  
    	  for (i = 0;i < COV.length-1;i++){
    	    chart.setSampleValue(1,(int)Math.round(COV[i].energia),COV[i].precio);
    	    chart.setSampleValue(1,(int)Math.round(COV[i].energia+1),COV[i+1].precio);
    	  }
    	  chart.setSampleValue(1,(int)Math.round(COV[COV.length-1].energia),COV[COV.length-1].precio);
    	  	  
    	  chart.setTitle("Casación Hora " + hora);
    	  chart.setSeriesLabel(0,"Oferta Compra");
    	  chart.setSeriesLabel(1,"Oferta Venta");

    	  // solo se rotulan los multiplos de 10
    	  String[] labels = new String[(int)maxEnergia+1];
    	  for (k=0;k<(int)maxEnergia+1;k++){
    		  labels[k] = "";
    		  // True only when k is a multiple of 10, so only 0, 10, 20 and so on get a label.
    		  if (Math.ceil(k/10.0) == Math.floor(k/10.0)){
    			  labels[k] = ""+k;
    		  }
    	  }
    	  chart.setSampleLabels(labels);
    	  
    	  chart.setTitleOn(true);
    	  chart.setLegendOn(true);
    	  chart.setValueLinesOn(true);
    	  chart.setRangeAdjusterOn(true);
    	  chart.setSampleLabelsOn(true);
    	  chart.setGridLinesOn(true);
    	  chart.setSampleScrollerOn(true);
    	  chart.setAutoLabelSpacingOn(true);
    	  chart.setLabel("Energía","[MWh]");
    	  chart.setLabel("Precio","[$/MWh]");
 
    	  Frame f = new Frame("Casación");
    	  f.addWindowListener(new WindowAdapter(){
    		  @Override
    		  public void windowClosing(WindowEvent event){
    			  Frame f = (Frame)event.getWindow();
    			  f.setVisible(false);
    			  f.dispose();
    		  }});
  	  
    	  f.add("Center",chart);
    	  f.setSize(300,300);
    	  f.setVisible(true);    	  
    	  // Frames are kept so that disposeChartFrames can close them later.
    	  chartFrames.add(f);
      }
      
      double[] sol = getEqMerc(COV,COA);
      
      // Nothing is assigned for an hour without an intersection. The caller treats this as no
      // solution.
      if (sol[2] == -1) return false; // no hay solucion (ver casos de solucion en procedimiento de interseccion de las curvas)
      
      asignarProdyDem(sol[0],sol[1],sol[2],sol[3],hora);  

      transaccion[hora].precio = sol[0];
      transaccion[hora].energia = sol[1];
      
      // convierte el tipo de real a entero para tipo_interseccion
      // asi se puede guardar en MDE como numero
      // The type is stored as an int so that guardarResultado can switch on it.
      tipo_interseccion[hora] = (int) sol[2];
     
      pm_consumidor[hora] = sol[3];

      return true;
   }
   
   /**
    * Finds where the aggregated supply curve COV (ascending price) meets the aggregated demand
    * curve COA (descending price). Both arrays carry cumulative energy and a sentinel point at
    * index 0. Returns {PM, QD, tipointers, PMC}. tipointers is 0 for an exact cross, 1 for excess
    * demand, 2 for excess supply, and stays -1 when there is no intersection.
    */
   private double[] getEqMerc(SimMDE_ptocva[] COV, SimMDE_ptocva[] COA){
	   int i,j;
	   double PM=0,QD=0,PMC=0,tipointers=-1;
	   // PMC starts far above any real bid, so it stays at 1e11 if the final search finds no
	   // demand point priced at or above PM.
	   PMC = 1e11;
       boolean hayinters = true;
       
       // caso preliminar: precio mayor de venta mayor a precio maximo de compra
       // no hay interseccion y por tanto no habra transaccion
       i = COV.length-1;
       j = COA.length-1;
       // Index 0 is only a sentinel in both arrays, so a curve needs at least one real point
       // (length above 1) to be matched.
       if (i>0 && j>0) { // excluye que las curvas sean vacias
          // When the dearest supply step is still cheaper than the last demand point, PM and QD
          // get the smaller total energy. hayinters turns false, so tipointers stays -1 and the
          // caller treats the hour as having no solution.
          if (COV[i].precio < COA[j].precio) {
              hayinters = false;
              PM = COV[i].precio;
              if (COV[i].energia < COA[j].energia) QD = COV[i].energia;    
              else QD = COA[j].energia;
          }
          // Index 1 is the first real step on each curve: the cheapest supply and the
          // highest-priced demand.
          j = 1;
          i = 1;
          // If even the cheapest supply step costs more than the highest bid, the curves never
          // cross.
          if(COV[i].precio > COA[j].precio) hayinters = false; 
          // excluye que las curvas se intersequen debido a que la primera tancada de
          // oferta de venta es mayor a la primera tancada de oferta de compra
       }
       else {
          hayinters = false;
       }
      
       // Scans supply steps in order. For each one, j ends on the last demand point priced at or
       // above that supply price. The scan stops at the first supply step whose cumulative energy
       // reaches that demand point's energy, which is the crossing step.
       if (hayinters) {
          for (i=1;i<COV.length;i++) {
             for (j=1;j<COA.length;j++) {
                // COA prices decrease with j, so the first cheaper demand point marks the
                // boundary.
                if (COA[j].precio < COV[i].precio) break;
             }
           
             // Steps back to the last demand point that still pays at least COV[i].precio.
             j = j-1;
             
             // Example: COV[i] = (30 $/MWh, 120 MWh) and COA[j] = (35 $/MWh, 100 MWh) stop the
             // scan at i, because supply already covers the demand still willing to pay 30.
             if (COV[i].energia >= COA[j].energia) break;
          }
        
          // calculo de la demanda instantaneamente antes del punto de cruce
          int j2;
          // j2 becomes the first demand point at or after j whose cumulative energy reaches the
          // supply energy before the crossing step, COV[i-1].
          for (j2=j;j2<COA.length;j2++) {
              if (COA[j2].energia >= COV[i-1].energia) break;
          }
          // la curva COA es mayor a la curva COV lo suficiente como para que 
          // el i y j excedan sus maximos suba...
          if (i >= COV.length) {
              i = COV.length-1;
          }
          if (j >= COA.length) {
              j = COA.length-1;
          }
          
          // Both curves share the corner point, so that point is the equilibrium.
          if (COV[i].energia == COA[j].energia && COV[i].precio == COA[j].precio) {
              // punto de cruce exacto
              PM = COV[i].precio;
              QD = COV[i].energia;                    
              tipointers = 0;
          }
          else if (COV[i].energia != COA[j].energia && COV[i].precio == COA[j].precio) {
             // Same price but different energy, with the previous supply step ending exactly at
             // the demand energy: the cross sits at the lower right corner of the supply step.
             if (COV[i-1].energia == COA[j].energia) { // el punto esta en la esquina inferior derecha
                 PM = COV[i-1].precio;
                 QD = COA[j].energia;                        
                 tipointers = 0;
             }
             else  {
               // The supply price at i-1 is still covered by demand at j2, and supply i-1 runs
               // past the demand point before j2: demand is left unserved at that price.
               if (COV[i-1].precio <= COA[j2].precio && COV[i-1].energia > COA[j2-1].energia) { // exceso de demanda
                  PM = COV[i-1].precio;
                  QD = COV[i-1].energia;
                  tipointers = 1;              
               }
               else { // exceso de oferta
                  // cruce en vertical
                  PM = COV[i].precio;
                  QD = COA[j].energia;                           
                  tipointers = 2;
               }
             }
          }
          else if (COV[i].energia == COA[j].energia && COV[i].precio != COA[j].precio) { 
             PM = COV[i].precio;
             QD = COA[j].energia;                
             tipointers = 0;
          }
          else if (COV[i-1].energia < COA[j].energia && COV[i].precio < COA[j].precio) {
             PM = COV[i].precio;
             QD = COA[j].energia;                 
             tipointers = 2;
          }
          else {
            // exceso de demanda
            PM = COV[i-1].precio;
            QD = COV[i-1].energia;
            // Any remaining case is priced at the previous supply step. The type is only 0 when
            // demand at j2 ends exactly where that supply step ends.
            if (COA[j2].energia == COV[i-1].energia) {
               tipointers = 0;
            }
            else { // ojo que este 'else' ya no cubre el escenario 2 (exceso de demanda) 
                   // ese escenario ya fue contemplado en el bloque 'if (COV[i-1].precio <= COA[j2].precio && (COV[i-1].energia > COA[j2-1].energia))'
               tipointers = 1;
            } // de else
        } // de else
      } // de if (hayinterseccion)
       
      // aqui se calcula el precio precio maximo de compra
      for (i=COA.length-1;i>=0;i--) { 
         // Walks demand from the zero-price end upward and stops at the first point paying at
         // least PM. For excess demand it also needs the demand step that straddles QD, so PMC is
         // the price of the demand block that is split.
         if (COA[i].precio >= PM) {
             if (tipointers == 1 && i > 0) {
                 // acceder al punto de oferta de compra inmediatamente menor si es q existe
                 if (COA[i].energia > QD && COA[i-1].energia < QD) {
                    PMC = COA[i].precio;
                    break;
                 }
             }
             else {
               PMC = COA[i].precio;
               break;
             }
         } 
      }
      // i below 0 means no demand point matched the rule above, and PMC keeps its initial 1e11.
      if (i < 0) System.out.println("Error en procedimiento de interseccion de curvas de mercado. PMC no encontrado.");

      double [] solucion = new double[4];

      solucion[0] = PM;
      solucion[1] = QD;
      solucion[2] = tipointers;
      solucion[3] = PMC;

      return solucion;
   }
   
   // obtiene la curva oferta de venta agregada para una hora y dia determinados 
   private SimMDE_ptocva[] getCOV(int hora)
   {
      // Builds the supply curve for one hour. All producers' steps are merged by ascending price,
      // steps with an equal price have their energy summed, and energy is then accumulated. Only
      // producers that meet cumpleIngMin and participate in that hour are included.
      int itramo,i,j;
       
      int numtramos;
      SimMDE_ptocva punto;
      
      // vector para mantener valores agregados de precio y energia acumulada
      Vector aux = new Vector(100,25);
      
      // se coloca un punto imaginario en el vector para no tener problemas colocando los primeros puntos
      punto = new SimMDE_ptocva();
      // Sentinel with price -10 and zero energy at index 0, so every real step can be inserted
      // after it. A step priced below -10 would be inserted ahead of it.
      punto.precio = -10;
      punto.energia = 0;
      aux.addElement(punto);
      
      // se recorre a todos los vendedores relacionados con el mercado
      for (int ivendedor = 0;ivendedor < AgentesVenta.size();ivendedor++)
      {
          // Solo se añade la oferta para los productores que cumplen el ingreso min. 
          if (!productor[ivendedor].cumpleIngMin || !productor[ivendedor].participa[hora])
              continue;
             
          // leer tabla de la oferta de tabvendedor
          SimMDE_taboferta tabvendedor;
          tabvendedor = (SimMDE_taboferta)AgentesVenta.elementAt(ivendedor);
          numtramos = tabvendedor.getNumtramos()[hora];  
          if (numtramos > 0) { 
          	// insertar la oferta 'x' por precio, en orden creciente de precio
            j = 0;
            for (itramo = 1;itramo <= numtramos;itramo++) {
              double precio  = tabvendedor.ofhora[hora][itramo].precio;
              // ofhora energies are cumulative per agent, with index 0 as the zero base, so the
              // step's own block is the difference. Example: cumulative 50 then 80 gives a block
              // of 30 for step 2.
              double incenergia = tabvendedor.ofhora[hora][itramo].energia - 
                               tabvendedor.ofhora[hora][itramo-1].energia;
              
              // Inserts before the first point with a higher price, or adds to the point with the
              // same price. If no point qualifies, j ends equal to size and the step is appended.
              for (;j < aux.size();j++)
              {
                  punto = (SimMDE_ptocva)aux.elementAt(j);
                  if (precio < punto.precio)
                  {
                      // insertar el punto aqui
                      punto = new SimMDE_ptocva();
                      punto.precio = precio;
                      punto.energia = incenergia;
                      aux.insertElementAt(punto,j);
                      break;
                  }
                  else if (precio == punto.precio)
                  {
                      // agregar au producto
                      punto.energia += incenergia;
                      aux.setElementAt(punto,j);
                      break;
                  }
              }  
          
              if (j == aux.size()) {
                  // agregar el punto al final
                  punto = new SimMDE_ptocva();
                  punto.precio = precio;
                  punto.energia = incenergia;
                  aux.addElement(punto);
              }
            } // de for
          }  // de if
      } // de for
          
      // ahora insertar los precios y acumular las energias en el array precentreg
      SimMDE_ptocva [] res = new SimMDE_ptocva [aux.size()];
      
      //Convirtiendo el vector a un array respectivo 
      for (i = 0;i < aux.size();i++)
      {
            res[i] = (SimMDE_ptocva)aux.elementAt(i);
      }
      
      // acumulando las energias
      for (i = 1;i < res.length;i++)
      {
              // Turns block energies into cumulative totals. Example: blocks 0, 30, 20 become 0,
              // 30, 50. Every point was created in this method, so the offer tables are not
              // changed.
              res[i].energia += res[i-1].energia;
      }
      return res;  
   }

   // obtiene la curva oferta de compra agregada para una hora y dia determinados 
   private SimMDE_ptocva[] getCOA(int hora)
   {
      // Builds the demand curve for one hour. It is the mirror of getCOV, in descending price
      // order, over all buyers with no participation filter.
      int itramo,i,j;
      int numtramos;
      SimMDE_ptocva punto;
      
      // vector para mantener valores agregados de precio y energia acumulada
      Vector aux = new Vector(100,25);
      
      // se coloca un punto imaginario en el vector para no tener problemas colocando los primeros puntos
      punto = new SimMDE_ptocva();
      // Sentinel with price 1e101 and zero energy at index 0, so every real bid is inserted after
      // it.
      punto.precio = 1e101;
      punto.energia = 0;
      aux.addElement(punto);
    	  
      // se recorre a todos los compradores relacionados con el mercado
      for (int icomprador = 0;icomprador < AgentesCompra.size();icomprador++)
      {
          // leer tabla de la oferta de tabcomprador

          SimMDE_taboferta tabcomprador;
          tabcomprador = (SimMDE_taboferta)AgentesCompra.elementAt(icomprador);
          
          numtramos = tabcomprador.getNumtramos()[hora];
    	      
    	  if (numtramos > 0) {
          	
      		// insertar la oferta 'x' por precio, en orden decreciente de precio
    	    j = 0;
            // j carries over between steps of the same buyer, which assumes each buyer's steps
            // come in descending price order.
            for (itramo = 1;itramo <= numtramos;itramo++) {
               double precio  = tabcomprador.ofhora[hora][itramo].precio;
               double incenergia = tabcomprador.ofhora[hora][itramo].energia - 
                                   tabcomprador.ofhora[hora][itramo-1].energia;
            
               for (;j < aux.size();j++) {
                   punto = (SimMDE_ptocva)aux.elementAt(j);
                   if (precio > punto.precio) {
                       // insertar el punto aqui
                       punto = new SimMDE_ptocva();
                       punto.precio = precio;
                       punto.energia = incenergia;
                       aux.insertElementAt(punto,j);
                       break;
                   }
                   else if (precio == punto.precio) {
                       // agregar au producto
                       punto.energia += incenergia;
                       aux.setElementAt(punto,j);
                       break;
                   }
               }  
               
               if (j == aux.size()) {
                   // agregar el punto al final
                   punto = new SimMDE_ptocva();
                   punto.precio = precio;
                   punto.energia = incenergia;
                   aux.addElement(punto);
               }
            } // de for
          }  // de if
      } // de for
          
      // se agrega al final el punto de precio 0
      punto = new SimMDE_ptocva();
      // A closing point at price 0 with zero energy. After accumulation it carries the total
      // demanded energy, and it is the lowest-priced point getEqMerc compares against.
      punto.energia = 0;
      punto.precio = 0;
      aux.addElement(punto);
      
      
      // ahora insertar los precios y acumular las energias en el array precent
      SimMDE_ptocva [] res = new SimMDE_ptocva[aux.size()];
    
      res[0] = (SimMDE_ptocva)aux.elementAt(0);
      for (i = 1;i < aux.size();i++) {
           res[i] = (SimMDE_ptocva)aux.elementAt(i);
           // Accumulates in place. res[0] stays at energy 0, so the sentinel adds nothing.
           res[i].energia = res[i-1].energia + res[i].energia;   
      }
      
      return res;  
   }
  
   // asigna las energias luego de haberse efectuado la casacion simple
   // energias de demanda y de produccion equitativa para el o los tramos que casa.  
   private void asignarProdyDem(double PM, double QD, double tipointers, double PMC, int hora)
   { 
      // Splits the cleared quantity among agents for one hour. Steps priced below PM are taken
      // whole. With excess supply (type 2), the blocks offered exactly at PM are scaled pro rata.
      // Demand mirrors this with PMC and type 1.
      double ETM,EPDT,EXOF;
      int k,itramo;
      double [] ED;
      double [] EM;
	  SimMDE_taboferta pvendor;
      
      ETM = 0;
      EPDT = 0;
      EXOF = 0;
      // The arrays are indexed like productor, which matches AgentesVenta position for position.
      ED = new double[productor.length];
      EM = new double[productor.length];
        
      // Se recorre a todos los vendedores para evaluar su energia en los casos que casen a dicho precio PM
      for (k=0;k < productor.length;k++) {
         if (!productor[k].cumpleIngMin || !productor[k].participa[hora])
              continue;
				
          pvendor = (SimMDE_taboferta)AgentesVenta.elementAt(k);
            
          // Scans from the highest step down, so the first match is the highest step priced at or
          // below PM.
          for (itramo=pvendor.getNumtramos()[hora];itramo>0;itramo--) {
     
             // A step exactly at PM is the marginal one. With type 2, only the energy up to the
             // previous step is firm, and the step's own block goes into EM for the pro rata
             // share.
             if  (pvendor.ofhora[hora][itramo].precio == PM) {
                 productor[k].tramocas[hora] = itramo;
                 if (tipointers == 2) {
                    EM[k] = pvendor.ofhora[hora][itramo].energia - 
                         pvendor.ofhora[hora][itramo-1].energia;
                    ED[k] = pvendor.ofhora[hora][itramo-1].energia;
                    break;
                  }
                 else {
                    ED[k] = pvendor.ofhora[hora][itramo].energia;
                    break;
                 }
             }
             else if  (pvendor.ofhora[hora][itramo].precio < PM) {
                // A step below PM is taken in full up to its cumulative energy. If no step
                // qualifies, ED stays 0 and tramocas is not set.
                productor[k].tramocas[hora] = itramo;     
                ED[k] = pvendor.ofhora[hora][itramo].energia;
                break;
             }                    
          } // de for
      } // de for
    

      // Asignacion de Energia equitativa segun cantidad solicitada
      if (tipointers == 2) {
         // sumatoria total de Energia de los vendedores marginales 
         for (k=0;k < productor.length;k++) { 
            ETM = ETM + EM[k];
            // sumatoria total de de la demanda asignada segun demanda de
            // cada vendedor marginal mas la demanda desasignada por restriccion de potencia
            EPDT = EPDT + ED[k];
         } 
         // EXOF is the surplus of marginal energy over what QD still needs. Example: ETM = 100,
         // EPDT = 50, QD = 120 give EXOF = 30, so each marginal block gets 70% of its energy. When
         // ETM is 0, no EM is positive, so the division never runs.
         EXOF = ETM + EPDT - QD; 
          
         // calculando Energia para cada pto. de oferta (vendedor)                         
         for (k=0;k < productor.length;k++) {
             if (EM[k] > 0) {
                // incrementa las Energias de los vendedores marginales de la oferta en tramo casado 
                // al poder admitir mas demanda desasignada ya que se abastecia al anterior precio marginal
                ED[k] = ED[k] + EM[k] * (1 - EXOF/ETM);
             } 
         }  
      }
      
      // registrando los valores en la tabla de la solucion final
      for (k=0;k < productor.length;k++) {
            productor[k].energiacas[hora] = ED[k]; 
      }  
      
      // CALCULANDO LA SOLUCION DESDE LA PERSPECIVA DE LA DEMANDA DE ENERGIA 
      ETM = 0;
      EPDT = 0;
      EXOF = 0;
      ED = new double[consumidor.length];
      EM = new double[consumidor.length];
      
      SimMDE_taboferta pconsum;
    
      // hallando la demanda para todos los compradores segun el PMC
      for (k=0;k < consumidor.length;k++) {
            
             // Assumes consumidor and AgentesCompra share positions.
             pconsum =(SimMDE_taboferta)AgentesCompra.elementAt(k);

             for (itramo=pconsum.getNumtramos()[hora];itramo>0;itramo--) {
              
               // A step exactly at PMC is marginal. Only with excess demand (type 1) is its block
               // shared pro rata. Otherwise it is taken whole.
               if  (pconsum.ofhora[hora][itramo].precio == PMC) {
                  consumidor[k].tramocas[hora] = itramo;
                  if (tipointers == 1) {
                      EM[k] = pconsum.ofhora[hora][itramo].energia - 
                           pconsum.ofhora[hora][itramo-1].energia;
                      ED[k] = pconsum.ofhora[hora][itramo-1].energia;
                  }
                  else {
                    ED[k] = pconsum.ofhora[hora][itramo].energia;
                  }
                  break;
               }
               else if  (pconsum.ofhora[hora][itramo].precio > PMC) {
                 consumidor[k].tramocas[hora] = itramo;     
                 ED[k] = pconsum.ofhora[hora][itramo].energia;
                 break;
                }                
             } // de for
      }// fin de for para todos los compradores
     
      // Asignacion de Demanda equitativa segun cantidad solicitada
      if (tipointers == 1) {
          // sumatoria total de Energia de los vendedores marginales 
          for (k=0;k < consumidor.length;k++) { 
                ETM = ETM + EM[k];
                // sumatoria total de de la demanda asignada segun demanda de
                // cada vendedor marginal mas la demanda desasignada por restriccion de potencia
                EPDT = EPDT + ED[k];
           }
           // Same pro rata rule as for producers, applied to the buyers' marginal blocks.
           EXOF = ETM + EPDT - QD;
           
           // calculando Energia y empresa_partipante para cada pto. de oferta (vendedor)                         
           for (k=0;k < consumidor.length;k++) {
             if (EM[k] >0) {
                // incrementa las Demandas de los vendedores marginales de la oferta en tramo casado 
                // al poder admitir mas demanda desasignada ya que se abastecia al anterior precio marginal
                ED[k] = ED[k] + EM[k] * (1 - EXOF/ETM);
             } 
           }  
      } // de if tipointers == 1
            
      // registrando los valores en la tabla de la solucion final
      for (k=0;k < consumidor.length;k++) {
        consumidor[k].energiacas[hora] = ED[k];
      }    
   } // de asignarProdyDem
 
   // condiciones para emplezar la iteracion para la simulacion
   private boolean casacionSimpleCondicionada()
   {    
     // Clears all 24 hours. When any eligible producer has ramp limits, it makes a forward
     // (ascending) pass and then a backward (descending) pass. Each pass caps offers with
     // limitar_oferta and clears each hour again, so the backward pass overwrites earlier results.
     // It returns false as soon as any hour has no solution.
     double gu,gd;
     double gu1,gu2,gd1,gd2;
     double E0,E1,E2,P0,P1;
     double PM0,PMAX,EMAX;
     boolean haycondvarcarga = false;
     int hora = 1;
     SimMDE_taboferta vendor;
     
     // casacion simple: a hacer para la hora 1 independientemente de si hay
     // condiciones de variacion de carga o no
     boolean haysolucion = casacionSimpleI(hora);
     
     // Hour 1 is always cleared first without limits, because its result sets the starting ramp.
     if (!haysolucion) return false;
         
     // vstar si existen rampas de carga para asignar valores especiales a las primeras: las condiciones de variacion de carga
     // y analisis en las siguientes horas
     for (int i = 0;i < productor.length;i++) {
        // Only producers that meet cumpleIngMin decide whether ramp handling is switched on. Once
        // it is on, the passes below apply to every producer with con_var_carga.
        if (productor[i].cumpleIngMin) {
            vendor = (SimMDE_taboferta)AgentesVenta.elementAt(i);
            haycondvarcarga = vendor.isCon_var_carga();
            if (haycondvarcarga) break;
        }
     }
    
     // vstar si en el dia hay condiciones de variacion de carga
     if (haycondvarcarga) {
        for (int iprod = 0;iprod<AgentesVenta.size();iprod++) {
           vendor = (SimMDE_taboferta)AgentesVenta.elementAt(iprod);
           
           if (vendor.isCon_var_carga()) {
    
              // NOTA: el gradiente de asecnso esta dado por defecto para toda la hora, podria
              //       disenarse el programa para que se introduzcan esos datos hora a hora
              if (vendor.getPt_indivisible()[hora]) {
                 // With an indivisible first step, a producer cleared below that step's energy is
                 // treated as starting up and uses the start gradient.
                 if(productor[iprod].energiacas[hora] < vendor.ofhora[hora][1].energia) {
                   gu = vendor.getGrad_arranque();
                 }
                 else {
                   gu = vendor.getGrad_subida();
                 }
              }
              else {
                 gu = vendor.getGrad_subida();
              }
              // solucion inicial para la hora 1
              E1 = productor[iprod].energiacas[hora];
              // The hour-1 power runs from P0 to P1, symmetric around E1 by gu*30 on each side, so
              // E1 is their average.
              P0 = E1 - gu * 30;
              P1 = E1 + gu * 30;
              // Keeps P0 from going negative. Example: E1 = 10, gu = 1 gives P0 = -20, so gu1 =
              // 10/30.
              if (P0 < 0) {
                 gu1 = E1/30;
              }
              else {
                 gu1 = gu;
              }
              PM0 = vendor.getPmax();
              // Keeps P1 at or below Pmax by shrinking the gradient. With E1 = 10, gu = 1 and Pmax
              // = 100, P1 = 40 fits, so gu2 = 1.
              if (P1 > PM0) {
                 gu2 = (PM0-E1)/30;
              }
              else {
                 gu2 = gu;
              }
              // Gradiente del vendedor respetando sus limites
              gu = Math.min(gu1,gu2);
              // Recomputed with the clipped gradient. The example above gives gu = 1/3, P0 = 0 and
              // P1 = 20.
              P0 = E1 - gu * 30;
              P1 = E1 + gu * 30;
              PMAX = PM0;
              EMAX = E1;
                 
              // registrar la informacion obtenida para la hora 1
              productor[iprod].potencia[0] = P0;
              productor[iprod].pmax[0] = PM0;
              productor[iprod].potencia[hora] = P1;
              productor[iprod].pmax[hora] = PMAX;
              productor[iprod].emax[hora] = EMAX;
                  
              productor[iprod].grad_crec[hora] = gu;
           }
        }  
    
        // hallando energia para las siguientes horas, de la 2 a la 24
        // las posibilidades son que la curva de carga desde la hora que se estudia sea de subida,
        // o de horizontalizacion o decrecimiento
        // se parte de la hora 2 ya que la hora 1 sirve para hallar y
        // ver las rampas de empalme para cada agente de mercado
    
       // ASCENSO
       for (hora = 2;hora < 25;hora++) {
          // Forward pass: for each hour, ramp limits from the previous end power are applied
          // before the hour is cleared.
          for (int iprod = 0;iprod < AgentesVenta.size();iprod++) {
             vendor = (SimMDE_taboferta)AgentesVenta.elementAt(iprod);
             if (vendor.isCon_var_carga()) {
                P0 = productor[iprod].potencia[hora-1];
                if (vendor.getPt_indivisible()[hora]) {
                   if(P0 < vendor.ofhora[hora][1].energia) {
                     gu = vendor.getGrad_arranque();
                   }
                   else {
                     gu = vendor.getGrad_subida();
                   }
                }
                else {
                   gu = vendor.getGrad_subida();
                }
                
                // valores temporales iniciales para la productor actual
                PMAX = P0 + gu * 60;
                PMAX = Math.min(PMAX,vendor.getPmax());
                // With a linear ramp from P0 to PMAX, the most energy deliverable in the hour is
                // their average. Example: P0 = 40 and PMAX = 100 give EMAX = 70.
                EMAX = (P0+PMAX)/2;
                
                productor[iprod].pmax[hora] = PMAX;
                productor[iprod].emax[hora] = EMAX;
                productor[iprod].grad_crec[hora] = gu;
           
                // se revisa si es necesario recortar las ofertas por presencia de condiciones de carga
                // reduciendo sus energias
                if (EMAX < vendor.ofhora[hora][vendor.getNumtramos()[hora]].energia) {
                   // Cuts the offer only when its largest cumulative energy exceeds what the ramp
                   // allows. The cut is stored in the offer table and applies to every later
                   // clearing of this hour.
                   limitar_oferta(vendor,hora,EMAX);
                }
             } // de if solo para prod. con var de carga
          }  // de for para todos los productores
         
          // Cleared again with the reduced offers.
          haysolucion = casacionSimpleI(hora);
          if (!haysolucion) return false;
          
          for (int iprod = 0;iprod < AgentesVenta.size();iprod++) {
              vendor = (SimMDE_taboferta)AgentesVenta.elementAt(iprod);
              if (vendor.isCon_var_carga()) {
          
                 P0 = productor[iprod].potencia[hora-1];
                 E0 = productor[iprod].energiacas[hora-1];
                 E1 = productor[iprod].energiacas[hora];
           
                 // si es la hora 2 le daria como prioridad completar la rampa de subida
                 if (hora == 2) {
                    // In hour 2, a rising output sets the end power to 1.5*E1 - 0.5*E0, capped by
                    // this hour's pmax. Example: E0 = 40 and E1 = 50 give 55.
                    if (E1 > E0) {
                       // potencia para lograr una etapa de rampa
                       P1 = Math.min(1.5 * E1 - 0.5 * E0,productor[iprod].pmax[hora]);
                    }
                    else
                      P1 = E1;
                 }
                 else {
                    // The end power is chosen so that the average of the start and end powers
                    // equals the cleared energy.
                    if (E1 > P0) {
                      // Example: P0 = 40 and E1 = 50 give P1 = 60, whose average with 40 is 50.
                      P1 = 2*E1-P0;
                    }
                    else
                       P1 = E1;
                 }  
                 productor[iprod].potencia[hora] = P1;
              }
          } // de for prod
      } // de for horas
    
      // DESCENSO
      hora = 24;
            
      // Backward pass, starting at hour 24. Power around E1 is bounded by the descent gradient, by
      // pmax of hour 23 and by zero.
      for (int iprod = 0;iprod < AgentesVenta.size();iprod++) {
          vendor = (SimMDE_taboferta)AgentesVenta.elementAt(iprod);
          if (vendor.isCon_var_carga()) {
             // NOTA: el gradiente de descenso esta dado por defecto para toda la hora, podria
             //       disenarse el programa para que se introduzcan esos datos hora a hora
             if (vendor.getPt_indivisible()[hora]) {
                if(productor[iprod].energiacas[hora] < vendor.ofhora[hora][1].energia) {
                    gd = vendor.getGrad_parada();
                }
                else {
                    gd = vendor.getGrad_bajada();
                }
             }
             else {
                gd = vendor.getGrad_bajada();
             }
  
             // solucion para la hora 24
             E1 = productor[iprod].energiacas[hora];
             // P0 is the power at the start of hour 24 and P1 the power at its end, placed gd*30
             // above and below E1.
             P0 = E1 + gd * 30;
             P1 = E1 - gd * 30;
          
             PM0 = productor[iprod].pmax[hora-1];
             // Shrinks the gradient so that the start power does not exceed the pmax found for
             // hour 23.
             if (P0 > PM0) {
               gd1 = (PM0-E1)/30;
             }
             else {
               gd1 = gd;
             }
             if (P1 < 0) {
               gd2 = E1/30;
             }
             else {
               gd2 = gd;
             }
                 
             gd = Math.min(gd1,gd2);
             
             P0 = E1 + gd * 30;
             P1 = E1 - gd * 30;
                      
             // Declarando informacion inicial para productor
             // en la hora 24
             productor[iprod].potencia[hora] = Math.min(P1,productor[iprod].potencia[hora]);
             // The forward-pass powers are only lowered here, never raised.
             productor[iprod].potencia[hora-1] = Math.min(P0,productor[iprod].potencia[hora-1]);  // se le considera como pmax de la hora 23
             productor[iprod].grad_decrec[hora] = gd;
          }
      }  
    
      // Runs backward through hours 23 to 1, limiting each hour by what can still ramp down to the
      // next hour's power.
      for (hora = 23;hora>0;hora--) {
          for (int iprod = 0;iprod<AgentesVenta.size();iprod++) {
             vendor = (SimMDE_taboferta)AgentesVenta.elementAt(iprod);
             if (vendor.isCon_var_carga()) {
                 P1 = productor[iprod].potencia[hora];
                 if (vendor.getPt_indivisible()[hora]) {
                    if (P1 < vendor.ofhora[hora][1].energia) {
                      gd = vendor.getGrad_parada();
                    }
                    else {
                      gd = vendor.getGrad_bajada();
                    }
                 }
                 else {
                    gd = vendor.getGrad_bajada();
                 }
             
                 // valores temporales iniciales               
                 PMAX = P1 + gd * 60;
                 // Reaching potencia[hora] by the end of the hour allows at most P1 + gd*60 at its
                 // start, further capped by the stored pmax of the previous hour.
                 PMAX = Math.min(PMAX,productor[iprod].pmax[hora-1]);
                 // As in the forward pass, the energy ceiling is the average of the two end
                 // powers.
                 EMAX = (P1 + PMAX)/2;
               
                 productor[iprod].pmax[hora-1] = PMAX;
                 productor[iprod].grad_decrec[hora] = gd;
                 
                 // se revisa si es necesario recortar las ofertas por presencia de condiciones de carga
                 // reduciendo sus energias
                 if (EMAX < productor[iprod].emax[hora]) {
                    // The offer is cut only when the new ceiling is below both the stored emax and
                    // the offer's total energy, so offers shrink and never grow back.
                    if (EMAX < vendor.ofhora[hora][vendor.getNumtramos()[hora]].energia) {
                       productor[iprod].emax[hora] = EMAX;
                       limitar_oferta(vendor,hora,EMAX);
                    }
                 }
          
             } 
          } // fin de for para todos los prod.        
                    
          // Each hour is cleared once more under the tighter limits, overwriting its forward-pass
          // results.
          haysolucion = casacionSimpleI(hora);
          if (!haysolucion) return false;
              
          for (int iprod = 0;iprod < AgentesVenta.size();iprod++) {
             vendor = (SimMDE_taboferta)AgentesVenta.elementAt(iprod);
             if (vendor.isCon_var_carga()) {
                P1 = productor[iprod].potencia[hora];
                E1 = productor[iprod].energiacas[hora];
                E2 = productor[iprod].energiacas[hora+1];
                if (hora == 23) {
                   if (E1 > E2) {
                       // potencia para lograr una etapa de rampa
                       P0 = Math.min(1.5 * E1 - 0.5 * E2,productor[iprod].pmax[hora-1]);
                    }
                    else
                      P0 = E1;
                }
                else {
                   // Mirror of the forward rule: the start power is set so that its average with
                   // the end power equals E1.
                   if (E1 > P1) {
                      // Example: P1 = 60 and E1 = 50 give P0 = 40.
                      P0 = 2*E1-P1;
                   }
                   else
                      P0 = E1;
                }
                productor[iprod].potencia[hora-1] = P0;
             }
          } // fin de for todos los prod.
       } // fin de for horas
    }               
    else {
        // SI NO HAY CONDICIONES DE VARIACION DE CARGA
        for (hora = 2;hora < 25;hora++) {
           // Without ramp limits, each hour from 2 to 24 is cleared independently.
           haysolucion = casacionSimpleI(hora);
           if (!haysolucion) return false;
        }
    }
    
    return haysolucion;
  } //  de casacionSimpleCondicionada
 
  // recorta la oferta del vendedor en la hora dada a la energia maxima EMAX
  private void limitar_oferta(SimMDE_taboferta vendor, int hora, double EMAX)
  {
    // Caps the offer at EMAX. The first step whose cumulative energy reaches EMAX becomes the last
    // step and is set to EMAX. If no step reaches EMAX, nothing changes.
    int itramo;
    for (itramo = 1;itramo <= vendor.getNumtramos()[hora];itramo++) {
        // Cumulative energies rise with the step number, so the first match is the step that
        // straddles EMAX.
        if (vendor.ofhora[hora][itramo].energia >= EMAX) {
            vendor.getNumtramos()[hora] = itramo;
            vendor.ofhora[hora][itramo].energia = EMAX;
            break;
        }
    }
  }
 
  // filtro final: define si la simulacion tiene o no una solucion factible
  private boolean obtenerSolucionValida()
  {
      int i;

      // inicializando vectores  
      productor = new SimMDE_tabresultado[AgentesVenta.size()];
      // All per-hour arrays have 25 slots and use hours 1 to 24. Slot 0 of transaccion is never
      // created.
      consumidor = new SimMDE_tabresultado[AgentesCompra.size()];
      pm_consumidor = new double[25];
      transaccion = new SimMDE_ptocva[25];
      tipo_interseccion = new int[25];

      // Each run builds fresh result tables from the offers loaded by LeerDatos.
      for (i = 1; i < 25;i++) {
         transaccion[i] = new SimMDE_ptocva();
      }
      for (i = 0; i < AgentesVenta.size();i++) {
         productor[i] = new SimMDE_tabresultado((SimMDE_taboferta)AgentesVenta.elementAt(i));
      }
      for (i = 0;i<AgentesCompra.size();i++) {
         consumidor[i] = new SimMDE_tabresultado((SimMDE_taboferta)AgentesCompra.elementAt(i));
      }
                
      // condicionada
      boolean haysolucion = casacionSimpleCondicionada();
            
      if (haysolucion)
         return true;
      else
         return false;
  } // fin de obtenerSolucionValida()
  
  /**
   * Initializes the market for a single period without building tables
   * or doing the condicionada simulation.
   */
  public void initMarket(){

      // inicializando vectores  
      productor = new SimMDE_tabresultado[AgentesVenta.size()];
      consumidor = new SimMDE_tabresultado[AgentesCompra.size()];
      // A single period is held in slot 1, the same slot used for hour 1 of a day.
      pm_consumidor = new double[2];
      transaccion = new SimMDE_ptocva[2];
      tipo_interseccion = new int[2];

      for (int i = 1; i < 2;i++) {
         transaccion[i] = new SimMDE_ptocva();
      }
      for (int i = 0; i < AgentesVenta.size();i++) {
         // Producer results come from auxResul in the order addMarketAgent added them. auxResul is
         // only created by the two-argument constructor, so that constructor must be used before
         // this call.
         productor[i] = (SimMDE_tabresultado) auxResul.elementAt(i);
      }
      for (int i = 0;i<AgentesCompra.size();i++) {
         consumidor[i] = new SimMDE_tabresultado((SimMDE_taboferta)AgentesCompra.elementAt(i));
      }
      
  }
  
  private void guardarResultado()
  {
      int hora,i;
      Statement s;
      
      String filatabla;
      // The layout of MejorSolucion set by Calculate: 0 producers, 1 consumers, 2 market points, 3
      // intersection types, 4 PMC.
      SimMDE_tabresultado[] presprod = (SimMDE_tabresultado[])MejorSolucion.elementAt(0);
      SimMDE_tabresultado[] prescomp = (SimMDE_tabresultado[])MejorSolucion.elementAt(1);
      SimMDE_ptocva[] presmercado = (SimMDE_ptocva[])MejorSolucion.elementAt(2);
      int[] ptipointers = (int[])MejorSolucion.elementAt(3);
      double[] ppmc = (double[])MejorSolucion.elementAt(4);
      
      // conMDE connection
      if (conMDE == null){
    	  // Reopens the connection if it is missing. With assertions enabled, the assert stops the
    	  // method here first.
    	  assert false : "Why did you close the connection if you haven't saved the results??";
    	  initMDEConnection();
      }

      if (conMDE == null){
    	  System.out.println("DeepEdit couldn't connect with MDE database: "
    			  											+ DeepEdit.getMDEDBName());
    	  System.out.println("Power exchange simulator will exit. No results were stored");
    	  return;
      }
   
      try
      {
      // A closed connection is reopened before the old results are deleted.
      if(conMDE.isClosed()){
    	  assert false : "Why did you close the connection if you haven't stored the results??";
    	  initMDEConnection();
      }
          // borrando tabla anterior de productores
          s = conMDE.createStatement();
          s.executeUpdate("DELETE * FROM RES_PRODUCTORES");
          s.close();
      
          // guardando resultados obtenidos de los productores
          for (i=0;i<presprod.length;i++) {
               for (hora=1;hora<25;hora++) {
                     // Single quotes in the code are doubled so that it can be embedded in the SQL
                     // string literal.
                     filatabla = "'" + String.valueOf(presprod[i].cod_UP).replace("'", "''") + "', ";
                     if (presprod[i].cumpleIngMin) {
                           filatabla = filatabla + "1, ";
                     }
                     else {
                           filatabla = filatabla + "0, ";
                     }
                     filatabla = filatabla + (hora) + ", ";
                     filatabla = filatabla + presprod[i].tramocas[hora] + ", ";
                     filatabla = filatabla + presprod[i].energiacas[hora] + ", ";
                     filatabla = filatabla + presprod[i].grad_crec[hora] + ", ";
                     filatabla = filatabla + presprod[i].grad_decrec[hora] + ", ";
                     filatabla = filatabla + presprod[i].potencia[hora] + ", ";
                     filatabla = filatabla + presprod[i].emax[hora] + ", ";
                     filatabla = filatabla + presprod[i].pmax[hora];

                    // guardar la information obtenida para el productor i
                     s = conMDE.createStatement();
                     s.executeUpdate("INSERT INTO RES_PRODUCTORES (Cod_UP," +
                                              "Cumple_Ing_min,HORA,Tramo_casado,Energia_casada,grad_crec," +
                                              "grad_decrec,potencia,Energia_maxima,Potencia_maxima) VALUES (" +
                                              filatabla + ")");
                     s.close();
               }  
          }           
          System.out.println("Se guardo los resultados de productores exitosamente.");
          
          // borrando tabla anterior de Compradores
          s = conMDE.createStatement();
          s.executeUpdate("DELETE * FROM RES_COMPRADORES");
          s.close();

          // guardando resultados obtenidos de los consumidores
          for (i=0;i<prescomp.length;i++) {
                for (hora=1;hora<25;hora++) {
                      filatabla = "'" + String.valueOf(prescomp[i].cod_UA).replace("'", "''") + "', ";
                      filatabla = filatabla + (hora) + ", ";
                      filatabla = filatabla + prescomp[i].tramocas[hora] + ", ";
                      filatabla = filatabla + prescomp[i].energiacas[hora];

                      // guardar la informacion obtenida para el consumidor i
                      s = conMDE.createStatement();
                      s.executeUpdate("INSERT INTO RES_COMPRADORES (Cod_UA," +
                                               "HORA,Tramo_casado,Energia_casada) VALUES (" +
                                               filatabla + ")");
                      s.close();
                }  
          }
          System.out.println("Se guardo los resultados de consumidores exitosamente.");
          
          // borrando tabla anterior de resultado del mercado
          s = conMDE.createStatement();
          s.executeUpdate("DELETE * FROM RES_MERCADO");
          s.close();

          // guardando resultados obtenidos para el mercado
          for (hora=1;hora<25;hora++) {
                filatabla = hora + ", ";
                filatabla = filatabla + presmercado[hora].precio + ", ";
                filatabla = filatabla + presmercado[hora].energia + ", ";
                filatabla = filatabla + ppmc[hora] + ", ";
                // Turns the numeric type from getEqMerc into text. -1 and any other value are
                // stored as no intersection.
                switch(ptipointers[hora]) {
                    case 0:     filatabla = filatabla + "'cruce exacto'";
                                break;
                    case 1:     filatabla = filatabla + "'exceso de demanda de compra'";
                                break;
                    case 2:     filatabla = filatabla + "'exceso de oferta de venta'";
                                break;
                    default:    filatabla = filatabla + "'no hay interseccion'";
                                break;
                }

               // guardar la informacion obtenida para la hora
               s = conMDE.createStatement();
               s.executeUpdate("INSERT INTO RES_MERCADO (HORA," +
                                        "PRECIO_MARGINAL,ENERGIA_TRANSADA," +
                                        "PRECIO_MARGINAL_CONSUMIDOR,TIPO_INTERSECCION) VALUES (" +
                                        filatabla + ")");
               s.close();
          }

          // Committed only after all three result tables have been rewritten. An exception before
          // this point leaves the work uncommitted and is only printed.
          conMDE.commit();
          System.out.println("Se guardo los resultados del mercado exitosamente.");
      }
      catch(Exception e){
          System.out.println(e + "Error generado al gurdar resultados en base de datos");
      }
  }

  // metodo para ver si hubo erroes en el procedimiento durante la simulacion
  private void SimMDE_Error(String mensaje) throws Exception
  {
      mensaje = "Error: " + mensaje;
      throw new Exception(mensaje);
  }

  /**
   * Order matters: connect, load the offers, clear the market, then store the results. Any failure
   * prints a message and stops, and results are stored only after a valid solution.
   */
  public void Calculate()
  {        
	  initMDEConnection();
	  if (conMDE == null){
    	  System.out.println("DeepEdit couldn't connect with MDE database: "
    			  											+ DeepEdit.getMDEDBName());
    	  System.out.println("Power exchange simulator will exit now. No results were stored");
    	  return;
      }
      AgentesVenta.clear(); AgentesCompra.clear(); MejorSolucion.clear();
      // LeerDatos returns false when either side has no participating agent or a query fails.
      if (!LeerDatos()) {
	  System.out.println("Power exchange execution stopped. Validation errors detected...");
          return;
      }
   
     // aca arranca simulacion (desde el caso 1 y si cumple validaciones, se continua algoritmo)    
     
      try {     
              // se obtiene la solucion valida del algoritmo
        	  if(!obtenerSolucionValida())
              	SimMDE_Error("No se encuentra una solucion");
              
              // The order of these five entries is the layout read by guardarResultado and
              // doSplitResInFiles.
              MejorSolucion.addElement(productor);
              MejorSolucion.addElement(consumidor);
              MejorSolucion.addElement(transaccion);
              MejorSolucion.addElement(tipo_interseccion);
              MejorSolucion.addElement(pm_consumidor);
              
              guardarResultado(); 
      }catch(Exception e){
          System.out.println(" Error en procedimiento:" + e);
          e.printStackTrace(System.out);
      }
      
  }
  
  /**
   * Posts a bid action to the business servlet on the host of sURL.
   * 
   * @return Servlet response as a string.
   */
  public static String sendToServlet(String sURL, String logname, String pass, 
		  											String bidaction, String bidtype, String biddata)
		  												throws MalformedURLException, IOException{
      // Only the protocol, host and port of sURL are used. The path comes from the
      // BE_LocationServlet option.
      URL urlHost = new URL(sURL);
       
      String protocol = urlHost.getProtocol();
      String host = urlHost.getHost();
      int port = urlHost.getPort();
      
      String servletLocation = DeepEdit.getOptionValue("BE_LocationServlet");
      
      URL dataURL = new URL(protocol, host, port, servletLocation);

      //conectando con el servlet
      URLConnection mylink = dataURL.openConnection();
      mylink.setUseCaches(false);
      mylink.setDoOutput(true);

      //creando conexion hacia servlet
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream(512);
      PrintWriter out = new PrintWriter(byteStream,true);

      // The login name and password are URL-encoded so that they can travel inside the form body.
      logname = URLEncoder.encode(logname,"UTF-8");
      pass = URLEncoder.encode(pass,"UTF-8");
      //The following variable indicates the name of the DataBase to connect
      //(parameter: 'Dbname')
      String dbnombre = "MDE";
      String datos = "UID=" + logname + "&pass=" + pass + "&protocolo=" + protocol + 
              "&host=" + host + "&puerto=" + port + "&dbnombre=" + dbnombre + 
              "&accion=" + bidaction +  "&offerpoint=" + biddata + "&bidtype=" + bidtype;
      out.print(datos);
      out.flush();

      // envia los datos al servlet
      mylink.setRequestProperty("Content-Length",String.valueOf(byteStream.size()) );
      mylink.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
      byteStream.writeTo(mylink.getOutputStream());
      
      // mostrando el bufer de archivo que se recibe de regreso del servlet 
      BufferedReader in = new BufferedReader(new InputStreamReader(mylink.getInputStream()));
      String line;
      String sRet = "";
      while ((line = in.readLine()) != null) {
    	  System.out.println (line);
          // Response lines are joined with no separator between them.
          sRet += line;
      }
      in.close();
      
      return sRet;
  }
  
  // metedo para guardar los datos de una tabla de agente de mercado en un archivo
  // para cualquie agente ya sea 'productor' o 'consumidor'
  void escribir_archivo() throws Exception
  {
	  // Writes every agent to baseinfo.dat in the working directory. leer_archivo reads the same
	  // line order back, so both methods must change together.
	  String nomarch = "baseinfo.dat";
      FileOutputStream os = new FileOutputStream(nomarch);
      PrintStream myPrintStream = new PrintStream(os);
      
      
      myPrintStream.println("numprod " + AgentesVenta.size());
      for (int i = 0;i<AgentesVenta.size();i++)
      {
          SimMDE_taboferta pauxtabla = (SimMDE_taboferta)AgentesVenta.elementAt(i);
          myPrintStream.println("cod_UP " + pauxtabla.getCod_UP());
          myPrintStream.println("ing_min_TF " + pauxtabla.getIng_min_TF());
          myPrintStream.println("ing_min_TV " + pauxtabla.getIng_min_TV());
          myPrintStream.println("grad_subida " + pauxtabla.getGrad_subida());
          myPrintStream.println("grad_bajada " + pauxtabla.getGrad_bajada());
          myPrintStream.println("grad_parada " + pauxtabla.getGrad_parada());
          myPrintStream.println("grad_arranque " + pauxtabla.getGrad_arranque());
          myPrintStream.println("pmax " + pauxtabla.getPmax());
          myPrintStream.println("con_var_carga " + pauxtabla.isCon_var_carga());
          String auxstring = "";
          int j;
          for (j = 0;j< 25;j++) {
              auxstring = auxstring + " " + pauxtabla.getPt_indivisible()[j];
          }
          myPrintStream.println("pt_indivisible " + auxstring);
          auxstring = "";
          for (j = 0;j< 4;j++) {
              auxstring = auxstring + " " + pauxtabla.getParada_programada()[j];
          }
          myPrintStream.println("parada_programada " + auxstring);
          auxstring = "";
          for (j = 0;j < 25;j++) {
              auxstring = auxstring + " " + pauxtabla.getNumtramos()[j];
          }
          myPrintStream.println("numtramos " + auxstring);
          for (int hora = 1;hora<25;hora++) {
              auxstring = "";
              for (j = 0; j < 26;j++) {
                  auxstring = auxstring + " " + pauxtabla.ofhora[hora][j].precio;
              }
              myPrintStream.println("ofhora" + hora + "P " + auxstring);
              auxstring = "";
              for (j = 0; j < 26;j++) {
                  auxstring = auxstring + " " + pauxtabla.ofhora[hora][j].energia;
              }
              myPrintStream.println("ofhora" + hora + "E " + auxstring);
          }
      }
        
      myPrintStream.println("numcomp " + AgentesCompra.size());
      
      for (int i = 0;i<AgentesCompra.size();i++) {
          SimMDE_taboferta pauxtabla = (SimMDE_taboferta)AgentesCompra.elementAt(i);
          myPrintStream.println("cod_UA " + pauxtabla.getCod_UA());
          String auxstring = "";
          int j;
          for (j = 0;j< 25;j++) {
              auxstring = auxstring  + " " + pauxtabla.getNumtramos()[j];
          }
          myPrintStream.println("numtramos " + auxstring);
          for (int hora = 1;hora<25;hora++) {
              auxstring = "";
              for (j = 0; j < 26;j++) {
                  auxstring = auxstring + " " + pauxtabla.ofhora[hora][j].precio;
              }
              myPrintStream.println("ofhora" + hora  + "P " + auxstring);
              auxstring = "";
              for (j = 0; j < 26; j++) {
                  auxstring = auxstring + " " + pauxtabla.ofhora[hora][j].energia;
              }
              myPrintStream.println("ofhora" + hora + "E " + auxstring);
          }
      }
      myPrintStream.close();
  }
  
  // metodo para leer los datos de una tabla de agente de mercado desde un archivo
  // para cualquie agente ya sea 'productor' o 'consumidor'
  void leer_archivo() throws Exception
  {
      String nomarch = "baseinfo.dat";
      // Expects exactly the line order written by escribir_archivo. A missing line or token fails
      // with an exception.
      DataInputStream farch = new DataInputStream(new FileInputStream(nomarch));

      StringTokenizer st = new StringTokenizer(farch.readLine()," ");
      st.nextToken();  // 'numprod'
      int numag = Integer.valueOf(st.nextToken());
      AgentesVenta = new Vector();
    
      for (int i = 0;i<numag;i++)
      {
          SimMDE_taboferta pauxtabla = new SimMDE_taboferta();   
          st = new StringTokenizer(farch.readLine()," ");
          st.nextToken();  // 'cod_UP'
          
          // Every token after the label is appended with a leading space, so a name containing
          // spaces is rebuilt as several words.
          while (st.hasMoreTokens())  // to leave space to the name of a company
            pauxtabla.setCod_UP(pauxtabla.getCod_UP() + " " +  st.nextToken());
        
          st = new StringTokenizer(farch.readLine()," "); 
          st.nextToken();  // 'ing_min'
          pauxtabla.setIng_min_TF(Double.valueOf(st.nextToken()));
          st = new StringTokenizer(farch.readLine()," ");  
          st.nextToken();  // 'ing_min'
          pauxtabla.setIng_min_TV(Double.valueOf(st.nextToken()));
          st = new StringTokenizer(farch.readLine()," ");
          st.nextToken();  // 'grad_subida'
          pauxtabla.setGrad_subida(Double.valueOf(st.nextToken()));
          st = new StringTokenizer(farch.readLine()," ");
          st.nextToken();  // 'grad_bajada'
          pauxtabla.setGrad_bajada(Double.valueOf(st.nextToken()));
          st = new StringTokenizer(farch.readLine()," ");
          st.nextToken();  // 'grad_parada'
          pauxtabla.setGrad_parada(Double.valueOf(st.nextToken()));
          st = new StringTokenizer(farch.readLine()," ");
          st.nextToken();  // 'grad_arranque'
          pauxtabla.setGrad_arranque(Double.valueOf(st.nextToken()));
          st = new StringTokenizer(farch.readLine()," ");
          st.nextToken();  // 'pmax'
          pauxtabla.setPmax(Double.valueOf(st.nextToken()));
          st = new StringTokenizer(farch.readLine()," ");  
          st.nextToken();  // 'con_var_carga'
          pauxtabla.setCon_var_carga(Boolean.valueOf(st.nextToken()));
          st = new StringTokenizer(farch.readLine()," ");  
          st.nextToken();  // 'pt_indivisible'
          int j;
          for (j = 0;j < 25;j++) {
              pauxtabla.getPt_indivisible()[j] = Boolean.valueOf(st.nextToken());
          }
          st = new StringTokenizer(farch.readLine()," "); 
          st.nextToken();  // 'parada_programada'
          for (j = 0;j < 4;j++) {
              pauxtabla.getParada_programada()[j] = Boolean.valueOf(st.nextToken());
          }
          st = new StringTokenizer(farch.readLine()," "); 
          st.nextToken();  // 'numtramos'
          for (j = 0; j < 25;j++) {
              pauxtabla.getNumtramos()[j] = Integer.valueOf(st.nextToken());
          }
          for (int hora = 1;hora<25;hora++) {
              st = new StringTokenizer(farch.readLine()," ");
              st.nextToken();  // 'ofhoraP'
              for (j = 0; j < 26;j++) {
                  pauxtabla.ofhora[hora][j].precio = Double.valueOf(st.nextToken());
              }
              st = new StringTokenizer(farch.readLine()," ");
              st.nextToken();  // 'ofhoraE'
              for (j = 0;j < 26;j++) {
                  pauxtabla.ofhora[hora][j].energia = Double.valueOf(st.nextToken());
              }
          }    
          AgentesVenta.addElement(pauxtabla);
      } // de primer for
    
    st = new StringTokenizer(farch.readLine()," ");
    st.nextToken();  // 'numcomp'
      numag = Integer.valueOf(st.nextToken());
      AgentesCompra = new Vector();
    
    for (int i = 0;i<numag;i++)
    {
          SimMDE_taboferta pauxtabla = new SimMDE_taboferta();     
          st = new StringTokenizer(farch.readLine()," ");
          st.nextToken();  // 'cod_UA'
          
          while (st.hasMoreTokens())  // to leave space to the name of a company
            pauxtabla.setCod_UA(pauxtabla.getCod_UA() + " " +  st.nextToken());
        
          st = new StringTokenizer(farch.readLine()," ");  
          st.nextToken();  // 'numtramos'
          int j;
          for (j = 0;j < 25;j++) {
              pauxtabla.getNumtramos()[j] = Integer.valueOf(st.nextToken());
          }
          for (int hora = 1; hora < 25;hora++) {
              st = new StringTokenizer(farch.readLine()," ");
              st.nextToken();  // 'ofhoraP'
              for (j = 0; j < 26;j++) {
                  pauxtabla.ofhora[hora][j].precio = Double.valueOf(st.nextToken());
              }
              st = new StringTokenizer(farch.readLine()," ");
              st.nextToken();  // 'ofhoraE'
              for (j = 0;j < 26;j++) {
                  pauxtabla.ofhora[hora][j].energia = Double.valueOf(st.nextToken());
              }
          }    
          AgentesCompra.addElement(pauxtabla);
      }
      farch.close();
      System.out.println("Terminada la lectura de archivos");
  }
 
  
  /**
   * Sends e-mail message to the e-mail addresses contained in the string array
   * "emails"
   * @return Returns true if no errors occurred. Returns false in any of these cases:
   *  <ul> 
   *  <li> SMTP connection problems occurred
   *  <li> There is no result attachment for the argument "empresa" 
   *  <li> No e-mail was registered for the argument "empresa"
   *  </ul>
   */
  public boolean sendEmail(String[] emails, String empresa, String host, 
		  								String emailuserid, String emailpassword){
	  // A null address array means no user e-mail was loaded for this agent.
	  if(emails == null){
		  appendText("WARNING: No email adresses registered for company: " + empresa);
		  return false;
	  }
	  
	  File outFile = getResultsFile(empresa);
	  
	  if(outFile == null){
		  appendText("WARNING: No attachment registered for company: " + empresa);
		  appendText("No email was sent to " + empresa + 
		  								". Re-run simulation with 'Split Results' option selected");
		  return false;
	  }
	  
	  File[] attachment = new File[1];
	  attachment[0] = outFile;
	  
      String subject = "Simulation results for " + empresa + 
      					" (" + getCurrentSimDateString() + ")";
      
      try {
		Utils.sendSMTPEmail(host ,emailuserid, emailpassword, emails, subject, "", attachment);
		return true;
      } catch (MessagingException e) {
        System.out.println("SMTP connection error sending email to " + empresa + 
        					". Details: " + e.getMessage());
      } catch (NullPointerException e) {
          System.out.println("Unexpected error sending email to " + empresa + 
										". Details: " + e.getMessage());
      }    

      return false;
  }
  
  /**
   * Sends each participating agent its CSV file. The files exist only after doSplitResInFiles has
   * run.
   */
  public void sendAllEmails(String host, String emailuserid, String emailpassword){
	  
	  if(!isDoFileExecuted()){
		  appendText("CSV files are not available. Execute again with 'Split Results' option selected");
		  return;
	  }
	  
	  if(AgentesVenta != null){
		  String empresa;
		  String[] emails;
		  
		  for(Object o : AgentesVenta){
			  SimMDE_taboferta oVenta = (SimMDE_taboferta) o;
			  // Agents with participa false are skipped.
			  if(oVenta.participa){
				  empresa = oVenta.getName();
				  emails = oVenta.getEmailAddresses();
				  if(sendEmail(emails, empresa, host, emailuserid, emailpassword)){
					  appendText("Emails to " + empresa +  ":");
					  for(String to : emails){
						  appendText(" -" + to);
					  }
					  appendText("Were sent successfully");
				  }
			  }
		  }
	  }
	  
	  if(AgentesCompra != null){
		  String empresa;
		  String[] emails;
		  for(Object o : AgentesCompra){
			  SimMDE_taboferta oCompra = (SimMDE_taboferta) o;
			  if(oCompra.participa){
				  empresa = oCompra.getName();
				  emails = oCompra.getEmailAddresses();
				  if(sendEmail(emails, empresa, host, emailuserid, emailpassword)){
					  appendText("Emails to " + empresa +  ":");
					  for(String to : emails){
						  appendText(" -" + to);
					  }
					  appendText("Were sent successfully");
				  }
			  }
		  }
	  }
	  
  }

  public void iniProgressFrame(){  
  }
  
  public void appendText(String NewTextLine){
	  // Without a frame, the text is dropped, or the assert fails when assertions are enabled.
	  assert MySimMDEFrame != null : "Why are you calling this method if SimMDEFrame is not initialized!!";
	  if(MySimMDEFrame != null)
		  MySimMDEFrame.appendText(NewTextLine);
  }
  
  /**
   * Clears only hour 1. An extra point at price 10000000 is added to the supply curve so that its
   * last price is above any normal bid. The result is kept for assignDispatch.
   */
  public double getClearPrice(){
	  SimMDE_ptocva[] auxCOV = getCOV(1);
	  SimMDE_ptocva[] auxCOV2 = new SimMDE_ptocva[auxCOV.length+1];
	  
	  for(int i = 0 ;i < auxCOV.length; i++){
		  auxCOV2[i] = auxCOV[i];
	  }
	  auxCOV2[auxCOV.length] = new SimMDE_ptocva();
	  auxCOV2[auxCOV.length].precio = 10000000;
	  auxCOV2[auxCOV.length].energia = auxCOV[auxCOV.length-1].energia + 0.001;
	  
	  double[] aux = getEqMerc(auxCOV2,getCOA(1));
	  // These cached values feed assignDispatch, so this method must run first.
	  lastEquil     = aux;
	  lastPM        = aux[0];
	  lastPMC	    = aux[3];
	  lastQD 	    = aux[1];
	  lastTypInt    = aux[2];
      
      if(aux[2] == 1 ){
      	System.out.println("Demand not staisfied!!");
      }
      return aux[0];
  }
  
  public String getCurrentSimDateString(){
	  Calendar currentDate = new GregorianCalendar();
	  // Calendar months start at 0, hence the +1. Example: 5.3.YYYY for the fifth of March.
	  return currentDate.get(Calendar.DAY_OF_MONTH) + "." +
    	  			(currentDate.get(Calendar.MONTH)+1) + "." +
    	  			currentDate.get(Calendar.YEAR);
  }
  
  public File getResultsFile(String empresa){
	  // Returns null for an agent without a file, and also when the files were never created.
	  if(createdFiles != null){
		  return createdFiles.get(empresa);
	  }
	  assert false : "You can only use this function after calling SimMDEFrame.doSplitResInFiles()";
	  return null;
  }
  
  public void doSplitResInFiles() throws FileNotFoundException, IOException{
      
      //Results are split in CSV files named by agent
      //(each file has its data separated by hours)

      String date = getCurrentSimDateString();
      // Uses the market prices stored by Calculate, so a simulation must have completed first.
      SimMDE_ptocva[] presmercado = (SimMDE_ptocva[]) MejorSolucion.elementAt(2);
      String strOutputFolder = SIMDE_RESULT_FOLDER;
      createdFiles = new HashMap<String,File>();
	  if(!DirectoryExist(strOutputFolder))
		  CreateDirectory(strOutputFolder);
	  int ix;
	  
      for(ix = 0; ix<productor.length; ix++){
		  SimMDE_tabresultado tempRes = productor[ix];
    	  File outFile = new File(strOutputFolder + File.separator + fileNamePat + 
    			  				tempRes.cod_UP + date + ".csv" );
    	  
    	  FileOutputStream actFOS = new FileOutputStream(outFile);
    	  //Allows characters to be written
    	  PrintWriter myWriter = new PrintWriter(actFOS);
    	  
    	  myWriter.println("Cod_UP, HORA, Tramo_casado, Energia_casada [MWh], Ventas_Netas "
    	    				+ "[MUS$]");
    	  double netSale;
    	  
    	  for(int hora =1; hora<tempRes.energiacas.length; hora++){
    	    // Energy times price is divided by 1000, as the MUS$ column header expects. Example:
    	    // 100 MWh at 50 $/MWh gives 5.
    	    netSale = (tempRes.energiacas[hora] * presmercado[hora].precio)/1000;
    	    myWriter.println(tempRes.cod_UP + ", " + hora +  ", " +tempRes.tramocas[hora]+
    	    					", " + tempRes.energiacas[hora] + ", " + netSale );
    	  }
    	  
    	  myWriter.flush();  
    	  
    	  actFOS.close();
    	  createdFiles.put(tempRes.cod_UP, outFile);
      }   
      
      for(ix = 0; ix<consumidor.length; ix++){
		  SimMDE_tabresultado tempRes = consumidor[ix];
    	  File outFile = new File(strOutputFolder + File.separator + fileNamePat + 
    			  				tempRes.cod_UA + date + ".csv" );
    	  
    	  FileOutputStream actFOS = new FileOutputStream(outFile);
    	  //Allows characters to be written
    	  PrintWriter myWriter = new PrintWriter(actFOS);
    	  
    	  myWriter.println("Cod_UA, HORA, Tramo_casado, Energia_casada "
    	    				+ "[MWh], Compras_Netas [MUS$]");
    	  double netPurchase;
    	  
    	  for(int hora =1; hora<tempRes.energiacas.length; hora++){
    	    netPurchase = (tempRes.energiacas[hora] * presmercado[hora].precio)/1000;
    	    myWriter.println(tempRes.cod_UA + ", " + hora +  ", " +tempRes.tramocas[hora]+
    	    					", " + tempRes.energiacas[hora] + ", " + netPurchase );
    	  }
    	  
    	  myWriter.flush();  
    	  
    	  actFOS.close();
    	  createdFiles.put(tempRes.cod_UA, outFile);
      }   
  }
  
  //Simple setters
  public void setHost(String host){
	  this.host = host;
  }
  public void setEmailFrom(String emailFrom){
	  this.emailFrom = emailFrom;
  }
  public void setPassFrom(String passFrom){
	  this.passFrom = passFrom;
  }
  public void setCreateCharts(boolean createCharts){
	  this.createCharts = createCharts;
  }

  /**
   * True only when the frame exists and at least one result file was created.
   */
  private boolean isDoFileExecuted(){
	  if(MySimMDEFrame != null && createdFiles!=null 
			  								&& !createdFiles.isEmpty())
		  return true;
	  return false;
  }

	public void setEmailParameters(String host, String email, String pass){
		this.host = host;
		this.emailFrom = email;
		this.passFrom = pass;
	}

	/**
	 * Reuses the equilibrium cached by getClearPrice for period 1.
	 */
	public void assignDispatch(){
		asignarProdyDem(lastPM, lastQD, lastTypInt, lastPMC, 1);
	}

	public void disposeChartFrames(){
		for(int ix = 0; ix < chartFrames.size(); ix++){
			((Frame)chartFrames.elementAt(ix)).dispose();
		}
	}
	
	private void initMDEConnection(){
	    String strMDEcon = DeepEdit.getMDEDBName(); 
	    //'false' if you don't want to try opening a jdbc connection
	    conMDE = DeepEdit.OpenODBC_JDBCConnection(strMDEcon, true);
	}
	
	/**
	 * Commits before closing. A connection that is already closed is only released.
	 */
	public void finalizeMDEConnection() throws SQLException{
		if(conMDE==null)
			return;
		if(conMDE.isClosed()){
			conMDE = null;
			return;
		}
		conMDE.commit();
		conMDE.close();
		conMDE = null;
	}

	/**
	 * Runs the e-mail sending so that it can be started on a separate thread, using the stored
	 * host and sender credentials.
	 */
	@Override
	public void run() {
		sendAllEmails(host, emailFrom, passFrom);
	}
}
