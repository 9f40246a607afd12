package de.braretro;

import de.lorronia.DE_GeneralEnums;
import de.lorronia.ParameterData;
import de.elvotec.plexos.PLEXOS_enums;
import de.elvotec.plexos.PLEXOSmanager;
import de.beldelix.StringUtil;
import de.beldelix.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;

public class TPDBProcessor implements Runnable
{
   private static final boolean USE_PLEXOS_MANAGER = true;
   private static JFileChooser jFileChooser;
   
   public final static String INPUT_DATE_FORMAT = "dd/MM/yyyy";
   public final static int SIMULATION_ID = 1;

   public final static String PAR_VATT      = "vatt";
   public final static String PAR_FLOW_P   = "flow";
   public final static String PAR_GEN_P    = "gen_p";
   public final static String PAR_LOAD_P   = "load_p";
   public final static String PAR_GEN_Q    = "gen_q";
   public final static String PAR_LOAD_Q   = "load_q";
   public final static String PAR_CMG_P    = "cmg";
   
   public final static String PAR_MAX_FLOW_P       = "maxflow_p";
   public final static String PAR_MIN_FLOW_P       = "minflow_p";
   public final static String PAR_INSERVICE        = "units"; //Disponible

   public final static int PLP_FIRST_HYDROSAMPLE = 0;
   public final static int PCP_FIRST_HYDROSAMPLE = 0;
   public final static int PLEXOS_FIRST_HYDROSAMPLE = 0;

   public final static int DETERMINISTIC_SAMPLE = 0;

   public final static String CASE_PLP = "PLP";
   public final static String CASE_PCP = "PCP";
   public final static String CASE_PLEXOS_ST = "PLEXOS_ST";

   public final static String qryALLVALUES_TBDB_T_H = 
         "SELECT objectName, dataValue " +
         "FROM objectInfo INNER JOIN (hydroInfo INNER JOIN ((blockTime INNER JOIN dispatchInfo ON blockTime.BlockNumber = dispatchInfo.BlockNumber) INNER JOIN data ON dispatchInfo.idDesp = data.idDesp) ON hydroInfo.hydroID = dispatchInfo.hydroID) ON objectInfo.idObject = data.idObject  " +
         "WHERE ((resultName=? AND blockTime.BlockNumber=? AND dispatchInfo.hydroID=?) AND (((objectInfo.objectName) Not Like 'FALLA_*')))";
   
   public final static String qryALLVALUES_TPDB = 
         "SELECT dispatchInfo.hydroID AS nHydroID, blockTime.BlockNumber AS nBlockID, resultName, objectName, dataValue " +
         "FROM objectInfo INNER JOIN (hydroInfo INNER JOIN ((blockTime INNER JOIN dispatchInfo ON blockTime.BlockNumber = dispatchInfo.BlockNumber) INNER JOIN data ON dispatchInfo.idDesp = data.idDesp) ON hydroInfo.hydroID = dispatchInfo.hydroID) ON objectInfo.idObject = data.idObject ";

   public final static String qryALLVALUES_TPDB_ACCESS = "qryGetAllvalues";

   private String strSelectedCase = CASE_PLEXOS_ST;
   private String strPLPInputFolder;
   private String strPLPOutputFolder;
   private String strDBConnection;

   protected static void load(Connection con){
		String [] token = null;
		Pattern separator = Pattern.compile(",");
		int hMax=52;		//Hidrologías
		//Manejo de errores
		try{
			if (con == null){
				System.out.println("TPDB connection not reached.");
				return;
			}
			//Selector de carpeta PLP:
			jFileChooser = new JFileChooser();
			jFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int returnVal = jFileChooser.showOpenDialog(null);
			
			if(returnVal == JFileChooser.APPROVE_OPTION){
				Statement statement = con.createStatement();
				File file = new File(jFileChooser.getSelectedFile().getAbsolutePath() + File.separator + "etapas.csv");
				if (!file.exists()){
					System.out.println("Definición de etapas no encontrado (etapas.csv).");
					return;
				}
				BufferedReader br = new BufferedReader(new FileReader(file));
				if (!br.readLine().contains("#Numero, Nombre, Tipo, Anno, Mes, Duracion, FactEner, PctjMes")){
					System.out.println("Archivo de etapas no es válido.");
					return;
				}
				//Lee datos
				int stage = 0;
				ArrayList<ArrayList<Double>> pesos = new ArrayList<ArrayList<Double>>();
				ArrayList<Double> temp = null;
				String line;
				while ((line = br.readLine()) != null) {
					token = separator.split(line);
					int stageNumber = Integer.parseInt(token[4].trim());
					if (stage != stageNumber){
						if (stage != 0) pesos.add(temp);
						stage = stageNumber;
						temp = new ArrayList<Double>();
						temp.add(Double.parseDouble(token[5].trim()));
					}else temp.add(Double.parseDouble(token[5].trim()));
				}
				pesos.add(temp); // última etapa
				int totalBlocks = Integer.parseInt(token[0].trim());
				int[] indexM = new int[totalBlocks]; //Bloque->mes
				int[] indexB = new int[totalBlocks]; //Bloque->horario
				double[] hMes = new double[pesos.size()]; //horas por mes
				int flat = 0;
				for (stage = 0; stage<pesos.size(); stage++){
					double hours = 0;//Horas existentes en este mes
					temp = pesos.get(stage);
					for (int blockIndex = 0; blockIndex<temp.size(); blockIndex++){
						hours += temp.get(blockIndex);
						indexB[flat] = blockIndex;
						indexM[flat] = stage;
						flat++;
					}
					hMes[stage] = hours;
					statement.executeUpdate("UPDATE blockTime SET d"+(stage+1)+"="+hours);
				}
				file = new File(jFileChooser.getSelectedFile().getAbsolutePath() + File.separator + "simuls.csv");
				if (!file.exists()){
					System.out.println("Definición de etapas no encontrado (simuls.csv).");
					return;
				}
				br = new BufferedReader(new FileReader(file));
				if (!br.readLine().contains("#Numero, Nombre")){
					System.out.println("Archivo de series hidrológicas no es válido.");
					return;
				}
				while ((line = br.readLine()) != null) {
					token = separator.split(line);
				}
				br.close();
				hMax = Integer.parseInt(token[0].trim());
				statement.executeUpdate("DELETE FROM SimInfo");
				int year, month;
				//Fecha de inicio tomada del nombre de la carpeta (YYYYMM)
				try{
					line = jFileChooser.getSelectedFile().getName();
					stage = line.indexOf("201");
					line = line.substring(stage, stage+6);
					year = Integer.parseInt(line.substring(0, 4));
					month = Integer.parseInt(line.substring(4));
				}catch(Exception ex){
					System.out.println("Carpeta sin información sobre fecha. Se establece inicio en 2013/01.");
					year = 2013;
					month = 1;
				}
				int stageCount = hMes.length;
				statement.executeUpdate("INSERT INTO SimInfo VALUES ("+year+","+month+
						","+(stageCount/12)+","+(stageCount%12)+","+1+","+hMax+")");
				con.commit();
				
				file = new File(jFileChooser.getSelectedFile().getAbsolutePath() + File.separator + "plpbar.csv");
				if (!file.exists()){
					System.out.println("Definición de demandas no encontrado (plpbar.csv).");
					return;
				}
				br = new BufferedReader(new FileReader(file));
				if (!br.readLine().contains("Hidro,Etapa,TipoEtapa,BarNum,BarNom,CMgBar,DemBarP,DemBarE,PerBarP,PerBarE,BarRetP,BarRetE")){
					System.out.println("Archivo de demandas no es válido.");
					return;
				}
				statement.executeUpdate("DELETE FROM demand");
				PreparedStatement psDemand = con.prepareStatement("INSERT INTO demand VALUES (?,?,?)");
				con.commit();
				
				int lastStage = 0;
				double demand = 0;
				String aux = "";
				int block = stageCount;
				while ((line = br.readLine()) != null) {
					token = separator.split(line);
					if (!token[0].contains(" 1")) break; //Sólo 1 hidrología
					block = Integer.parseInt(token[1].trim())-1;
					if (indexM[block] != lastStage && demand !=0){
						//Un nuevo mes (etapa) fue detectado
						int previous;
						if (block == 0) previous = indexM.length-1;
						else previous = block-1;
						stage = hMax*indexM[previous]+1;	
						psDemand.setString(1, aux);
						psDemand.setInt(2, stage);
						psDemand.setDouble(3, demand/hMes[indexM[previous]]);
						psDemand.executeUpdate();
						demand = 0;
					}
					demand += Double.parseDouble(token[6].trim())*pesos.get(indexM[block]).get(indexB[block]);
					lastStage = indexM[block];
					aux = token[4].trim();
				}
				if (demand !=0){
					stage = hMax*indexM[block]+1;
					psDemand.setString(1, aux);
					psDemand.setInt(2, stage);
					psDemand.setDouble(3, demand/hMes[indexM[block]]);
					psDemand.executeUpdate();
				}
				con.commit();

				file = new File(jFileChooser.getSelectedFile().getAbsolutePath() + File.separator + "plpcen.csv");
				if (!file.exists()){
					System.out.println("Definición de generación no encontrado (plpcen.csv).");
					return;
				}
				br = new BufferedReader(new FileReader(file));
				if (!br.readLine().contains("Hidro,Etapa,TipoEtapa,CenNum,CenNom,CenTip,CenBar,BarNom,CenQgen,CenPgen,CenEgen,CenInyP,CenInyE")){
					System.out.println("Archivo de generación no es válido.");
					return;
				}
				statement.executeUpdate("DELETE FROM generator");
				PreparedStatement psGenerator = con.prepareStatement("INSERT INTO generator VALUES (?,?,?)");
				con.commit();	
				
				lastStage = 0;
				double generation = 0;
				aux = "";
				int hydro = 0;
				while ((line = br.readLine()) != null) {
					token = separator.split(line);
					if (token[0].contains("MEDIA")) hydro = hMax;
					else {
						line = token[0].substring(token[0].indexOf(" ")).trim();
						hydro = Integer.parseInt(line);
						//commit cada 15 hidrologías
						if (hydro%15 == 0 )con.commit(); 
					}
					block = Integer.parseInt(token[1].trim())-1;
					if (indexM[block] != lastStage && generation !=0){
						//Un nuevo mes (etapa) fue detectado
						int previous;
						if (block == 0) previous = indexM.length-1;
						else previous = block-1;
						psGenerator.setString(1, aux);
						psGenerator.setInt(2, hMax*indexM[previous]+hydro);
						psGenerator.setDouble(3, generation/hMes[indexM[previous]]);
						psGenerator.executeUpdate();
						generation = 0;
					}
					generation += Double.parseDouble(token[9].trim())*pesos.get(indexM[block]).get(indexB[block]);
					lastStage = indexM[block];
					aux = token[4].trim();
				}
				if (generation !=0 ){
					stage = hMax*indexM[block]+hydro;
					psGenerator.setString(1, aux);
					psGenerator.setInt(2, stage);
					psGenerator.setDouble(3, generation/hMes[indexM[block]]);
					psGenerator.executeUpdate();
				}
				con.commit();

				br.close();
				System.out.println("Base de datos guardada con éxito.");
				con.close();
			}else{
				System.out.println("Operación abortada por el usuario.");				
			}
		}catch(Exception e){
			e.printStackTrace(System.out);
		}
	}

   public TPDBProcessor(String conn, String inputFolder, String outputFolder, String strSelectedCase){
      this.strDBConnection = conn;
      this.strPLPInputFolder = inputFolder;
      this.strPLPOutputFolder = outputFolder;
      this.strSelectedCase = strSelectedCase;
   }

   public static void dispatchFileDataToDatabase(String DataBaseName, String inputPath, String outputPath, String strSelectedCase){
      long startTime = System.currentTimeMillis();
      long lastTime = startTime;
      if (inputPath == null || outputPath == null || DataBaseName == null){
         System.out.println("No valid input or output folder specify. Please specify a correct folder and try again");
         return;
      }
      
      System.out.println("Reading " + strSelectedCase + " input files. Please wait...");
      TPDBData oData = null;
      if (strSelectedCase.equals(CASE_PLP)) {
         oData = readPLPData(inputPath, outputPath);
      } else if (strSelectedCase.equals(CASE_PLEXOS_ST)) {
         try {
            oData =  readPLEXOSData(outputPath, inputPath);
         } catch (IOException e) {
            System.out.println("Error reading PLEXOS output files: " + e.getMessage());
            e.printStackTrace(System.err);
         }
      } else if (strSelectedCase.equals(CASE_PCP)) {
         oData =  readPCPData(inputPath, outputPath);
      } else {
         assert (false) : "Why you introduced an invalid strSelectedCase entry: " + strSelectedCase;
         oData = null;
      }
      
      if (oData == null) {
         System.out.println("Reading " + strSelectedCase + " files process interrupted...");
         System.out.println("TPDB database has NOT been updated!");
         return;
      }
      
      long elapsed = System.currentTimeMillis() - lastTime;
      lastTime = System.currentTimeMillis();
      System.out.println("Finished reading data in files. Time: " + (elapsed/1000) + " [seg]");

      Connection conn = DeepEdit.OpenJDBCConnection(DataBaseName, false);

      //Delete previous existing information in database
      System.out.println("Deleting previous data from TPDB. Please wait...");
      try {
         clearAllTPDB(conn);
      } catch (SQLException e) {
         System.out.println("Error deleting data from TPDB database: " + e.getMessage());
         e.printStackTrace(System.out);
         DeepEdit.CloseJDBCConnection(conn);
         return;
      }

      elapsed = System.currentTimeMillis() - lastTime;
      lastTime = System.currentTimeMillis();
      System.out.println("Finished deleting previous data in TPDB database. Time: " + (elapsed/1000) + " [seg]");

      //Add data into TPDB database
      System.out.println("Storing values into TPDB database. Please wait this process may take up to 15 minutes...");

      try {
         saveTPDBDatabase(conn, oData);
      } catch (SQLException e) {
         System.out.println("Error storing data to database: " + e.getMessage());
         e.printStackTrace(System.out);
         return;
      } finally {
         DeepEdit.CloseJDBCConnection(conn);          
      }
      elapsed = System.currentTimeMillis() - lastTime;
      System.out.println("Finished storing data into TPDB database. Time: " + (elapsed/1000) + " [seg]");
      System.out.println("Process finished successfully! Total records: " + oData.data.size());
      System.out.println("Total time: " + ((System.currentTimeMillis() - startTime)/1000) + " [seg]");
   }

   /**
    * Read all information from PLP input and output files to generate data to
    * add into TPDB database
    * @param inputFolder Input data folder (PLP .dat files)
    * @param outputFolder Result folder
    * @return a valid TPDBData object containing all relevant information, null if error ocurred
    */
   private static TPDBData readPLPData(String inputFolder, String outputFolder){
      TPDBData oData = new TPDBData();
      File file = null;
      Pattern separator = Pattern.compile(",");
      //last successfully line read in a file
      int nLine = 1;

      //Read initial date from user
      Date inDate = Utils.getExternalDate(INPUT_DATE_FORMAT);
      if (inDate == null) {
         return null;
      }
      
      Calendar cal = Calendar.getInstance();
      cal.setTime(inDate);
      int nYear = cal.get(Calendar.YEAR);
      int nMonth = cal.get(Calendar.MONTH) + 1;
      int nDay = cal.get(Calendar.DAY_OF_MONTH);

      // Manejo de errores      
      try {
         //Lee datos de bloques (aka etapas)
         file = new File(outputFolder + File.separator + "etapas.csv");
         if (!file.exists()){
            System.out.println("LDC definition file (etapas.csv) not found");
            return null;
         }
         
         BufferedReader br = new BufferedReader(new FileReader(file));
         if (!br.readLine().contains("#Numero, Nombre, Tipo, Anno, Mes, Duracion, FactEner, PctjMes")){
            System.out.println("LDC definition file (etapas.csv) is not valid");
            return null;
         }
         
         int nBlockCount = 0;
         nLine = 2;
         String line;
         while ((line = br.readLine()) != null) {
            String [] token = separator.split(line);
            int nBlockNumber = Integer.parseInt(token[0].trim());
            String strNombre = token[1];
            double nDuracion  = Double.parseDouble(token[5].trim());
            
            assert (nBlockCount == (nBlockNumber - 1)) : "This is going to crash the TA. Why the periods are not consecutive in etapas.csv? Check etapas line " + nLine;
            // add block information
            oData.addblockTime(nBlockCount, strNombre, nDuracion, "Hours", null);
            nLine++;
            nBlockCount++;
         }
         br.close();
         
         //Hydrological samples file
         file = new File(outputFolder + File.separator + "simuls.csv");
         if (!file.exists()){
            System.out.println("Hydro sample file (simuls.csv) not found");
            return null;
         }
         br = new BufferedReader(new FileReader(file));
         if (!br.readLine().contains("#Numero, Nombre")){
            System.out.println("Hydro sample file (simuls.csv) is not valid");
            return null;
         }

         //read hydro-samples
         int nHydroCount = 0;
         nLine = 2;
         while ((line = br.readLine()) != null) {
            String [] token = separator.split(line);
            int    nHydroID = Integer.parseInt(token[0].trim());
            String strDescription = token[1].trim();
            assert (nHydroCount == (nHydroID - 1)) : "This is going to crash the TA. Why the hydro samples are not consecutive in simuls.csv? Check simuls.csv line " + nLine;
            oData.addhydroInfo(nHydroCount, strDescription);
            nLine++;
            nHydroCount++;
         }
         
         br.close();
         System.out.println("Finished reading PLP hydro-info file simuls.csv");

         //Add Global simulation information
         oData.addSimInfo(SIMULATION_ID, nYear, nMonth,  nDay, 1, 1, nBlockCount, nHydroCount, CASE_PLP, " ");

         //Add a dispatch entry for every combination of hydrological sample and block
         for (hydroInfo hydro : oData.hydroInfo){
            for (blockTime block : oData.blockTime){
               oData.adddispatchInfo(block.BlockNumber, hydro.hydroID, SIMULATION_ID);
            }
         }

         //Lee datos de barras
         file = new File(outputFolder + File.separator + "plpbar.csv");
         if (!file.exists()){
            System.out.println("PLP busbar file (plpbar.csv) not found");
            return null;
         }
         br = new BufferedReader(new FileReader(file));
         if (!br.readLine().contains("Hidro,Etapa,TipoEtapa,BarNum,BarNom,CMgBar,DemBarP,DemBarE,PerBarP,PerBarE,BarRetP,BarRetE")){
            System.out.println("PLP busbar file (plpbar.csv) is not valid");
            return null;
         }
         
         nLine = 2;
         while ((line = br.readLine()) != null) {
            String [] token = separator.split(line);
            if (!token[0].contains("Sim ")) break; //no hay más muestras
            int nBlock = Integer.parseInt(token[1].trim()) - 1;
            String strHydro = token[0].replaceAll("Sim ","");
            int nHydro = Integer.parseInt(strHydro.trim()) - 1;
            String currentObject = token[4].trim();
            double dCmg = Double.parseDouble(token[5].trim());
            double dLoad = Double.parseDouble(token[6].trim());

            //Add Load information
            // Add object to database master
            if (oData.getObjectID(currentObject, PAR_LOAD_P) == TPDBData.VALUE_NOT_FOUND ){
               oData.addobjectInfo(currentObject, PAR_LOAD_P, "");
            }
            // Add object to database master
            if (oData.getObjectID(currentObject, PAR_CMG_P) == TPDBData.VALUE_NOT_FOUND ){
               oData.addobjectInfo(currentObject, PAR_CMG_P, "");
            }
            // Add data
            if (nHydro == PLP_FIRST_HYDROSAMPLE) {
               oData.adddata(currentObject, PAR_LOAD_P , nHydro, nBlock, dLoad);
            }
            oData.adddata(currentObject, PAR_CMG_P , nHydro, nBlock, dCmg);
            nLine++;
         }
         br.close();
         System.out.println("Finished reading PLP busbar file plpbar.csv");

         //Lee datos de generación
         file = new File(outputFolder + File.separator + "plpcen.csv");
         if (!file.exists()){
            System.out.println("PLP generation solution file (plpcen.csv) not found");
            return null;
         }
         nLine = 2;
         br = new BufferedReader(new FileReader(file));
         if (!br.readLine().contains("Hidro,Etapa,TipoEtapa,CenNum,CenNom,CenTip,CenBar,BarNom,CenQgen,CenPgen,CenEgen,CenInyP,CenInyE")){
            System.out.println("PLP generation solution file (plpcen.csv) is not valid");
            return null;
         }
         while ((line = br.readLine()) != null) {
            String [] token = separator.split(line);
            if (!token[0].contains("Sim ")) break; //no hay más muestras
            int nBlock = Integer.parseInt(token[1].trim()) - 1;
            String strHydro = token[0].replaceAll("Sim ","");
            int nHydro = Integer.parseInt(strHydro.trim()) - 1;
            String currentObject = token[4].trim();
            double dCenPgen = Double.parseDouble(token[9].trim());

            //Add generation information
            if (oData.getObjectID(currentObject, PAR_GEN_P) == TPDBData.VALUE_NOT_FOUND ){
               oData.addobjectInfo(currentObject, PAR_GEN_P, "");
            }
            oData.adddata(currentObject, PAR_GEN_P, nHydro, nBlock, dCenPgen);
            nLine++;
         }
         br.close();
         System.out.println("Finished reading PLP generation solution file plpcen.csv");

         //Lee datos de flujo por linea
         file = new File(outputFolder + File.separator + "plplin.csv");
         if (!file.exists()){
            System.out.println("PLP line's flow solution file (plplin.csv) not found");
            return null;
         }
         nLine = 2;
         br = new BufferedReader(new FileReader(file));
         if (!br.readLine().contains("Hidro,Etapa,TipoEtapa,LinNum,LinNom,BarA,BarB,LinFluP,LinFluE,LinPerP,LinPerE,LinPer2P,LinPer2E,LinITP,LinITE")){
            System.out.println("PLP line's flow solution file (plplin.csv) is not valid");
            return null;
         }
   
         //Read values
         while ((line = br.readLine()) != null) {
            String [] token = separator.split(line);
            if (!token[0].contains("Sim ")) break; //no hay más muestras
            int nBlock = Integer.parseInt(token[1].trim()) - 1;
            String strHydro = token[0].replaceAll("Sim ","");
            int nHydro = Integer.parseInt(strHydro.trim()) - 1;
            String currentObject = token[4].trim();
            double LinFluP = Double.parseDouble(token[7].trim());

            // add flow data
            if (oData.getObjectID(currentObject, PAR_FLOW_P) == TPDBData.VALUE_NOT_FOUND ){
               oData.addobjectInfo(currentObject, PAR_FLOW_P, "");
               oData.addobjectInfo(currentObject, PAR_MIN_FLOW_P, "");
               oData.addobjectInfo(currentObject, PAR_MAX_FLOW_P, "");
               oData.addobjectInfo(currentObject, PAR_VATT, "");
            }
            oData.adddata(currentObject, PAR_FLOW_P, nHydro, nBlock, LinFluP);
            nLine++;
         }
         br.close();
         
         System.out.println("Finished reading PLP line's flow solution file plplin.csv");

         //Read line transmission constrains from plpcnfli
         file = new File(inputFolder + File.separator + "plpcnfli.dat");
         if (!file.exists()){
            System.out.println("Transmission line data input file not found: plpcnfli.dat");
            return null;
         }
         nLine = 2;
         br = new BufferedReader(new FileReader(file));
         
         int n_lineas = 1;
         int cont_lineas = 1;
         int cont = 1;
         
         //Lines in case
         ArrayList<String> lLineNames = new ArrayList<String>();
         //Lines Fmax
         Map<String, Double> lFmax = new HashMap<String, Double>();
         //Lines Fmin
         Map<String, Double> lFmin = new HashMap<String, Double>();
   
         while((line = br.readLine()) != null & cont_lineas <= n_lineas){
            if (cont == 3) {
               String[] token = StringUtil.SplitLineWhitespace(line);
               n_lineas = Integer.parseInt(token[0]);
            }
            if (cont > 5) {
               String[] line_aux = line.split("'");
               String[] token = StringUtil.SplitLineWhitespace(line_aux[2]);
               String nombre = line_aux[1];
               double fmaxAB = Double.parseDouble(token[0]);
               double fmaxBA = Double.parseDouble(token[1]) * -1.0;
   
               double dUnits = 1;
               String operativa = token[9];
               if (operativa.trim().equals("T")) {
                  dUnits = 1.0;
               } else if(operativa.trim().equals("F")) {
                  dUnits = 0.0;
               } else {
                  assert (false) : "Is this a supported file. Couldnt cast value " + operativa + " in line " + cont;
               }
               
               lLineNames.add(nombre);
               lFmax.put(nombre, fmaxAB * dUnits);
               lFmin.put(nombre, fmaxBA * dUnits);
               
               cont_lineas = cont_lineas + 1;
            }
            cont = cont + 1;
            nLine++;
         }
         br.close();
   
         System.out.println("Finished reading PLP line's input file plpcnfli.dat");
         
         //Read line maintenance input file plpmanli.dat
         file = new File(inputFolder + File.separator + "plpmanli.dat");
         if (!file.exists()){
            System.out.println("Line maintenance input file not found: plpmanli.dat");
            return null;
         }
         nLine = 1;
         
         int currentStage = 0;
         int nextLineName = 0;
         int nextStageLine = 0;
         int nextDataLine = 0;
         int nStages = 0;
         
         String strNameLine="";
         ArrayList<plpManLiData> lManLi = new ArrayList<plpManLiData>();
         br = new BufferedReader(new FileReader(file));
         while ((line = br.readLine()) != null) {
            String[] token = StringUtil.SplitLineWhitespace(line);
            
            if (nLine == 3) {
               nextLineName = nLine + 2;
            }
            //determine line name
            if (nLine == nextLineName) {
               currentStage = 1;
               strNameLine = token[0].replaceAll("'","");
               nextStageLine = nLine+2;
            }
            if (nLine == nextStageLine) {
               nStages = Integer.parseInt(token[0]);
               nextLineName = nLine + nStages + 3;
               if (nStages == 0){
                  nextDataLine = nextLineName + 4;
               } else {
                  nextDataLine = nLine + 2;
               }
            }
            if (nLine == nextDataLine) {
               //read Stage number
               int stage = Integer.parseInt(token[0]);
               //read max flows AB and BA
               double PotMaxAB = Double.parseDouble(token[1]);
               double PotMaxBA = Double.parseDouble(token[2]);
   
               lManLi.add(new plpManLiData(strNameLine, stage, PotMaxAB, PotMaxBA) );
               if(currentStage < nStages) {
                  currentStage = currentStage + 1;
                  nextDataLine = nextDataLine + 1;
               } else {
                  nextDataLine = nLine + 6;
               }
            }
   
            nLine++;
         }
         br.close();
         System.out.println("Finished reading PLP Line maintenance input file solution file plpmanli.dat");
         
         //Generate MinFlow and MaxFlow time-dependant constrain for each line
         for (String strCurrentLineName : lLineNames) {
            for (int block = 0; block < nBlockCount; block++) {
               double dFlowMaxBase = lFmax.get(strCurrentLineName);
               double dFlowMinBase = lFmin.get(strCurrentLineName);
               
               for (plpManLiData manLi : lManLi) {
                  if (manLi.Name.equals(strCurrentLineName) && manLi.NumeroEtapa == block + 1) {
                     dFlowMaxBase = manLi.PotMaxAB;
                     dFlowMinBase = manLi.PotMaxBA * -1.0;
                  }
               }
               oData.adddata(strCurrentLineName, PAR_MAX_FLOW_P, PLP_FIRST_HYDROSAMPLE, block,  dFlowMaxBase);
               oData.adddata(strCurrentLineName, PAR_MIN_FLOW_P, PLP_FIRST_HYDROSAMPLE, block,  dFlowMinBase);
            }
         }
         
      } catch(IOException e) {
         if (file != null) {
            System.out.println("Error reading file: " + file.getAbsolutePath());
            System.out.println("Last line succesfully read: " + (nLine));
         }
         System.out.println("Exception details: " + e.getMessage());
         e.printStackTrace(System.out);
         return null;
      } catch (NumberFormatException e) {
         if (file != null) {
            System.out.println("Error parsing numeric value from file: " + file.getAbsolutePath());
            System.out.println("Last line succesfully read: " + (nLine));
         }
         System.out.println("Exception details: " + e.getMessage());
         e.printStackTrace(System.out);
         return null;
      }
      return oData;
   }

   /**
    * Creates a new object instance to represent data content on PCP files in folders
    * @param inputFolder Input data folder (PCP .dat files)
    * @param outputFolder Result folder
    * @return a TPDBData instance object with default data read from the folders, null if error ocurred
    */
   private static TPDBData readPCPData(String inputFolder, String outputFolder){
      TPDBData oData = new TPDBData();
      File file = null;
      Pattern separator = Pattern.compile(",");
      //last successfully line read in a file
      int nLine = 1;

      //Read initial date from user
      Date inDate = Utils.getExternalDate(INPUT_DATE_FORMAT);
      if (inDate == null) {
         return null;
      }
      
      Calendar cal = Calendar.getInstance();
      cal.setTime(inDate);
      int nYear = cal.get(Calendar.YEAR);
      int nMonth = cal.get(Calendar.MONTH) + 1;
      int nDay = cal.get(Calendar.DAY_OF_MONTH);

      // Manejo de errores      
      try {
         //Lee datos de bloques (aka etapas)
         file = new File(inputFolder + File.separator + "pcpeta.dat");
         if (!file.exists()){
            System.out.println("LDC block definition file not found (pcpeta.dat)");
            return null;
         }
         
         BufferedReader br = new BufferedReader(new FileReader(file));
         
         nLine = 1;
         String line;
         int n_etapas = 1;
         int nBlockCount = 0;
         while(((line = br.readLine()) != null) & (nBlockCount < n_etapas)){
            if (nLine == 3) {
               String[] token = StringUtil.SplitLineWhitespace(line);
               n_etapas = Integer.valueOf(token[0]);
            }
            if (nLine >= 5) {
               //Getting block name
               String[] token = StringUtil.SplitLineWhitespace(line);
               String strBlockName  = token[2].trim();

               //Getting block duration
               double nDuracion  = Double.parseDouble(token[4].trim());
               // add block information
               oData.addblockTime(nBlockCount, strBlockName, nDuracion, "Hours", null);
               nBlockCount++;
            }
            nLine++;
         }
         br.close();
         
         //PCP doest not have an hydrological sample but it is useful gather a single dispatch number
         //and simulation ID
         oData.addSimInfo(SIMULATION_ID, nYear, nMonth,  nDay, 1, 1, nBlockCount, 1, CASE_PCP, " ");
         oData.addhydroInfo(DETERMINISTIC_SAMPLE, "Deterministic");

         // Add dispatch objects for each block
         for (int nBlock = 0; nBlock < oData.blockTime.size(); nBlock++) {
            int nBlockNumber = oData.blockTime.get(nBlock).BlockNumber;
            int nIdDesp = (PCP_FIRST_HYDROSAMPLE * oData.blockTime.size()) + nBlockNumber;
            oData.adddispatchInfo(nIdDesp, PCP_FIRST_HYDROSAMPLE, SIMULATION_ID);
         }

         //Lee datos de barras
         file = new File(outputFolder + File.separator + "pcpbar.csv");
         if (!file.exists()){
            System.out.println("Busbar result file not found (pcpbar.csv).");
            return null;
         }
         br = new BufferedReader(new FileReader(file));
         if (!br.readLine().contains("DiaD,HoraH,BarNum,BarNom,CMgBar,DemBar,PerBar")){
            System.out.println("Busbar result file format not supported");
            return null;
         }
         
         nLine = 2;
         int nTotalHours = 0;
         int nBlock = 0;
         int nextLine = 2;
         int nDuration = 0;
         
         while ((line = br.readLine()) != null && nBlock < n_etapas) {
            //Assuming that only one line by bar is specified (no stochasticity)
            if (nLine == nextLine) {
               String [] token = separator.split(line);
               int nCurrentDay = Integer.parseInt(token[0].trim());
               int nCurrentHour = Integer.parseInt(token[1].trim());
               nTotalHours = (nCurrentDay - 1) * 24 + nCurrentHour;
               String currentObject = token[3].trim();
               double dCmg = Double.parseDouble(token[4].trim());
               double dLoad = Double.parseDouble(token[5].trim());
               
               nBlock = oData.getBlockNumber(nTotalHours);
               if(nBlock == TPDBData.VALUE_NOT_FOUND) {
                  System.out.println("Warning: Line " + nLine + " contains an invalid block number (unknown 'etapa') " + nCurrentHour);
                  System.out.println("Execution interrupted...");
                  return null;
               } else {
                  nDuration = (int)(oData.blockTime.get(nBlock).duration);
                  nextLine = nextLine + nDuration;
               }
               
               //Add Load information
               // Add object to database master
               if (oData.getObjectID(currentObject, PAR_LOAD_P) == TPDBData.VALUE_NOT_FOUND) {
                  oData.addobjectInfo(currentObject, PAR_LOAD_P, "");
               }
               // Add object to database master
               if (oData.getObjectID(currentObject, PAR_CMG_P) == TPDBData.VALUE_NOT_FOUND) {
                  oData.addobjectInfo(currentObject, PAR_CMG_P, "");
               }
               // Add data (only the first hydrological sample values)
               oData.adddata(currentObject, PAR_LOAD_P, PCP_FIRST_HYDROSAMPLE, nBlock, dLoad);
               oData.adddata(currentObject, PAR_CMG_P, PCP_FIRST_HYDROSAMPLE, nBlock, dCmg);
            }
            nLine++;
         }
         br.close();
         System.out.println("Finished reading PCP busbar file pcpbar.csv");

         //Lee datos de generación PCP
         file = new File(outputFolder + File.separator + "pcpcen.csv");
         if (!file.exists()){
            System.out.println("Generation result file not found (pcpcen.csv).");
            return null;
         }
         nLine = 2;
         nTotalHours = 0;
         nBlock = 0;
         nextLine = 2;

         br = new BufferedReader(new FileReader(file));
         if (!br.readLine().contains("DiaD,HoraH,CenNum,CenNom,CenTip,CenBar,BarNom,CenQgen,CenPgen")){
            System.out.println("Generation result file format not supported");
            return null;
         }
         while ((line = br.readLine()) != null && nBlock < n_etapas) {
            if (nLine == nextLine) {
               String [] token = separator.split(line);
               int nCurrentDay = Integer.parseInt(token[0].trim());
               int nCurrentHour = Integer.parseInt(token[1].trim());
               nTotalHours = (nCurrentDay - 1) * 24 + nCurrentHour;
               String currentObject = token[3].trim();
               double dPGen = Double.parseDouble(token[8].trim());

               nBlock = oData.getBlockNumber(nTotalHours);
               if(nBlock == TPDBData.VALUE_NOT_FOUND) {
                  System.out.println("Warning: Line " + nLine + " contains an invalid block number (unknown 'etapa') " + nCurrentHour);
                  System.out.println("Execution interrupted...");
                  return null;
               } else {
                  nDuration = (int)(oData.blockTime.get(nBlock).duration);
                  nextLine = nextLine + nDuration;
               }

               // Add object to database master master
               if (oData.getObjectID(currentObject, PAR_GEN_P) == TPDBData.VALUE_NOT_FOUND ){
                  oData.addobjectInfo(currentObject, PAR_GEN_P, "");
               }
               //Add generation information
               oData.adddata(currentObject, PAR_GEN_P , PCP_FIRST_HYDROSAMPLE, nBlock, dPGen);
            }
            nLine++;
         }
         br.close();
         System.out.println("Finished reading PCP generation solution file pcpcen.csv");

         //Read line transmission constrains from pcpcnfli
         file = new File(inputFolder + File.separator + "pcpcnfli.dat");
         if (!file.exists()){
            System.out.println("Transmission line data input file not found: pcpcnfli.csv).");
            return null;
         }
         nLine = 2;
         br = new BufferedReader(new FileReader(file));

         int n_lineas = 1;
         int cont_lineas = 1;
         int cont = 1;
         
         //Lines in case
         ArrayList<String> lLineNames = new ArrayList<String>();
         //Lines Fmax
         Map<String, Double> lFmax = new HashMap<String, Double>();
         //Lines Fmin
         Map<String, Double> lFmin = new HashMap<String, Double>();
   
         while((line = br.readLine()) != null & cont_lineas <= n_lineas){
            if (cont == 3) {
               String[] token = StringUtil.SplitLineWhitespace(line);
               n_lineas = Integer.parseInt(token[0]);
            }
            if (cont > 5) {
               String[] line_aux = line.split("'");
               String[] token = StringUtil.SplitLineWhitespace(line_aux[2]);
               String nombre = line_aux[1];
               double fmaxAB = Double.parseDouble(token[0]);
               double fmaxBA = Double.parseDouble(token[1]) * -1.0;
   
               double dUnits = 1;
               String operativa = token[9];
               if (operativa.trim().equals("T")) {
                  dUnits = 1.0;
               } else if(operativa.trim().equals("F")) {
                  dUnits = 0.0;
               } else {
                  assert (false) : "Is this a supported file. Couldnt cast value " + operativa + " in line " + cont;
               }
               
               lLineNames.add(nombre);
               lFmax.put(nombre, fmaxAB * dUnits);
               lFmin.put(nombre, fmaxBA * dUnits);
               
               cont_lineas = cont_lineas + 1;
            }
            cont = cont + 1;
            nLine++;
         }
         br.close();
   
         //Read line maintenance input file pcpmanli.dat
         file = new File(inputFolder + File.separator + "pcpmanli.dat");
         if (!file.exists()){
            System.out.println("Line maintenance input file not found: pcpmanli.csv).");
            return null;
         }
         nLine = 1;
         
         int currentStage = 0;
         int nextLineName = 0;
         int nextStageLine = 0;
         int nextDataLine = 0;
         int nStages = 0;
         
         String strNameLine="";
         ArrayList<plpManLiData> lManLi = new ArrayList<plpManLiData>();

         br = new BufferedReader(new FileReader(file));
         
         while ((line = br.readLine()) != null) {
            String[] token = StringUtil.SplitLineWhitespace(line);
            
            if (nLine == 3) {
               nextLineName = nLine + 2;
            }
            //determine line name
            if (nLine == nextLineName) {
               currentStage = 1;
               strNameLine = token[0].replaceAll("'","");
               nextStageLine = nLine+2;
            }
            if (nLine == nextStageLine) {
               nStages = Integer.parseInt(token[0]);
               nextLineName = nLine + nStages + 3;
               nextDataLine = nLine + 2;
            }
            if (nLine == nextDataLine) {
               //read Stage number
               int stage = Integer.parseInt(token[0]);
               //read max flows AB and BA
               double PotMaxAB = Double.parseDouble(token[1]);
               double PotMaxBA = Double.parseDouble(token[2]);
   
               lManLi.add(new plpManLiData(strNameLine, stage, PotMaxAB, PotMaxBA) );
               if(currentStage < nStages) {
                  currentStage = currentStage + 1;
                  nextDataLine = nextDataLine + 1;
               } else {
                  nextDataLine = nLine + 6;
               }
            }
            nLine++;
         }
         br.close();
   
         // POPULATE DATA STRUCTURE (objectInfo and data):
         // Generar vector con el valor de 'flow', 'maxflow_p' y 'minflow_p' base para cada linea
         for (String strCurrentLineName : lLineNames) {
            // add flow data
            if (oData.getObjectID(strCurrentLineName, PAR_FLOW_P) == TPDBData.VALUE_NOT_FOUND ){
               oData.addobjectInfo(strCurrentLineName, PAR_FLOW_P, "");
               oData.addobjectInfo(strCurrentLineName, PAR_MIN_FLOW_P, "");
               oData.addobjectInfo(strCurrentLineName, PAR_MAX_FLOW_P, "");
            }

            for(int blockIndex = 0; blockIndex < nBlockCount; blockIndex++) {
               double dFlowMaxBase = lFmax.get(strCurrentLineName);
               double dFlowMinBase = lFmin.get(strCurrentLineName);
               
               for (plpManLiData manLi : lManLi) {
                  if (manLi.Name.equals(strCurrentLineName) && manLi.NumeroEtapa == blockIndex + 1) {
                     dFlowMaxBase = manLi.PotMaxAB;
                     dFlowMinBase = manLi.PotMaxBA * -1.0;
                  }
               }

               // Save max and min flows
               oData.adddata(strCurrentLineName, PAR_MAX_FLOW_P, PCP_FIRST_HYDROSAMPLE,  blockIndex, dFlowMaxBase);
               oData.adddata(strCurrentLineName, PAR_MIN_FLOW_P, PCP_FIRST_HYDROSAMPLE,  blockIndex, dFlowMinBase);
            }
         }

         //Lee datos de flujo por linea
         file = new File(outputFolder + File.separator + "pcplin.csv");
         if (!file.exists()){
            System.out.println("Line flow result file not found (pcplin.csv).");
            return null;
         }
         nLine = 2;
         nTotalHours = 0;
         nBlock = 0;
         nextLine = 2;
         br = new BufferedReader(new FileReader(file));
         //Read header
         if (!br.readLine().contains("DiaD,HoraH,LinNum,LinNom,BarA,BarB,LinFlu,LinPer,LinPer2,LinIT_UM")){
            System.out.println("Line flow result file format not supported");
            return null;
         }
         //Read values
         while ((line = br.readLine()) != null && nBlock < n_etapas) {
            if (nLine == nextLine) {
               String [] token = separator.split(line);
               int nCurrentDay = Integer.parseInt(token[0].trim());
               int nCurrentHour = Integer.parseInt(token[1].trim());
               nTotalHours = (nCurrentDay - 1) * 24 + nCurrentHour;
               String currentObject = token[3].trim();
               double dFlow = Double.parseDouble(token[6].trim());
               
               nBlock = oData.getBlockNumber(nTotalHours);
               if(nBlock == TPDBData.VALUE_NOT_FOUND) {
                  System.out.println("Warning: Line " + nLine + " contains an invalid block number (unknown 'etapa') " + nCurrentHour);
                  System.out.println("Execution interrupted...");
                  return null;
               } else {
                  nDuration = (int)(oData.blockTime.get(nBlock).duration);
                  nextLine = nextLine + nDuration;
               }

               // checkea nombres linea
               currentObject = getNonTruncatedName(lLineNames,currentObject);	

               // add flow data
               if (oData.getObjectID(currentObject, PAR_FLOW_P) == TPDBData.VALUE_NOT_FOUND ){
                  oData.addobjectInfo(currentObject, PAR_FLOW_P, "");
               }
               oData.adddata(currentObject, PAR_FLOW_P, PCP_FIRST_HYDROSAMPLE, nBlock, dFlow);
            }
            nLine++;
         }
         br.close();
         
         System.out.println("Finished reading PCP line's flow solution file pcplin.csv");
      } catch(IOException e) {
         if (file != null) {
            System.out.println("Error reading file: " + file.getAbsolutePath());
            System.out.println("Last line succesfully read: " + (nLine));
         }
         System.out.println("Exception details: " + e.getMessage());
         e.printStackTrace(System.out);
         return null;
      } catch (NumberFormatException e) {
         if (file != null) {
            System.out.println("Error parsing numeric value from file: " + file.getAbsolutePath());
            System.out.println("Last line succesfully read: " + (nLine));
         }
         System.out.println("Exception details: " + e.getMessage());
         e.printStackTrace(System.out);
         return null;
      }
      return oData;
   }

   /**
    * Read all information from PLEXOS output database to generate data to
    * add into TPDB database
    * @param outputDatabasePath PLEXOS solution database file, or the folder containing it
    * @param inputPath Input data folder (line rating csv files)
    * @return a valid TPDBData object containing all relevant information
    * @throws IOException if no simulation results are found in the output file
    */
   private static TPDBData readPLEXOSData(String outputDatabasePath, String inputPath) throws IOException {
      //Set time variables
      Calendar cal = Calendar.getInstance();
      int nInitialYear, nInitialMonth, nInitialDay, nInitialHour;

      File file = new File(outputDatabasePath);
      if (!file.isFile())
         outputDatabasePath = outputDatabasePath + File.separator + "Model CDEC-BASE Solution.mdb";

      TPDBData oData = new TPDBData();

      PLEXOSmanager plexos = new PLEXOSmanager(outputDatabasePath);
      double nDuration = 1.0;

      // get initial date
      Date iniDate = Calendar.getInstance().getTime();
      Date[] lDates = plexos.getDatetime_t0();

      if (lDates.length > 0) {
         iniDate = lDates[0];

         //Take first two periods to detect resolution
         int nPeriodId = 0;

         Map<Date,Integer> mDate2Block = new LinkedHashMap<Date,Integer>();
         for (Date dDate : lDates) {

            mDate2Block.put(dDate, nPeriodId);
            if (nPeriodId == 0 && lDates.length > 1) {
               //Get in seconds difference between first two elements and divide by 3600
               // to get difference measured in hours:
               long secs = (lDates[nPeriodId+1].getTime() - lDates[nPeriodId].getTime()) / 1000;
               nDuration = secs / 3600.0;
            }

            oData.addblockTime(nPeriodId, Integer.toString(nPeriodId), nDuration, "Hours", dDate);
            nPeriodId++; //Just use an ID (beware, this is a number not related to period_id in the XML files)
         }

         //Add Global simulation information
         oData.addhydroInfo(PLEXOS_FIRST_HYDROSAMPLE, "Deterministic");

         cal.setTime(iniDate);
         
         nInitialYear = cal.get(Calendar.YEAR);
         nInitialMonth = cal.get(Calendar.MONTH) + 1;
         nInitialDay = cal.get(Calendar.DAY_OF_MONTH);
         nInitialHour = cal.get(Calendar.HOUR_OF_DAY);
         
         oData.addSimInfo(SIMULATION_ID, nInitialYear, 
                          nInitialMonth, nInitialDay, nInitialHour, 1, lDates.length, 1, CASE_PLEXOS_ST, " ");

         //Add relation between hydrological data and dispatch relations. For PLEXOS its a two-variable value where:
         // Dispatch ID = Time index
         // Hydrological sample = 0. Why? Because PLEXOS cases are single samples
         for (int i = 0; i < lDates.length; i++) {
            oData.adddispatchInfo(i,     // nIdDesp
                                   PLEXOS_FIRST_HYDROSAMPLE,     // nHydroID
                                   SIMULATION_ID); // nSimulationID
         }

         //Lee datos
         boolean bHasMaxFlowData = false;
         String[] childClass  = {"Node",   "Node",   "Generator",   "Line",   "Line",   "Line",  "Line"};
         String[] properties  = {"Price",  "Load",  "Generation",  "Flow", "Export Limit",  "Import Limit",  "Unit"};
         String[] collections = {"Nodes", "Nodes", "Generators", "Lines", "Lines", "Lines","Lines"};
         String[] TPDBconst   = {PAR_CMG_P,                 PAR_LOAD_P,                 PAR_GEN_P,                 PAR_FLOW_P,                PAR_MAX_FLOW_P,                    PAR_MIN_FLOW_P, PAR_INSERVICE};

         String parentName = plexos.getObjects("System")[0];
         
         for (int i=0; i < childClass.length ; i++) {                  
            for (String childName : plexos.getObjects(childClass[i])) {
               oData.addobjectInfo(childName, TPDBconst[i], "");
               // get data from database. INTERVAL by default
               double[] dValues = plexos.getValues_t0(properties[i],
                                                      collections[i], 
                                                      "System", 
                                                      parentName, 
                                                      childClass[i], 
                                                      childName, 
                                                      PLEXOS_enums.period_type_id.Interval.getValue(),
                                                      0, 1);
               
               // It's assumed that first value in dValues correspond to lDates[0]
               for(int t = 0; t < dValues.length && t < lDates.length; t++) {
                  oData.adddata(childName, TPDBconst[i], PLEXOS_FIRST_HYDROSAMPLE, t, dValues[t]);
               }
               
               // If there are no interval values for the line's max flow, try with monthly values
               if ( dValues.length == 0 && PAR_MAX_FLOW_P.equalsIgnoreCase(TPDBconst[i]) ) {
                  dValues = plexos.getValues_t0(properties[i],
                        collections[i], 
                        "System", 
                        parentName, 
                        childClass[i], 
                        childName, 
                        PLEXOS_enums.period_type_id.Months.getValue(),
                        0, 1);
                  if (dValues.length > 0) {
                     Date[] lPeriod1 = plexos.getDatetime_t1();
                     for(int t = 0; t < dValues.length && t < lPeriod1.length; t++) {
                        bHasMaxFlowData = true;
                        Integer nPeriod1 = mDate2Block.get(lPeriod1[t]);
                        assert ( nPeriod1 != null ) : "As you guessed, this is a bug!";
                        oData.adddata(childName, TPDBconst[i], PLEXOS_FIRST_HYDROSAMPLE, nPeriod1, dValues[t]);
                     }
                  }
               }
            }
         }
         if (! bHasMaxFlowData) {
            List<ParameterData> oParamMaxFlow = readPLEXOSnamebandcolumFile ( new File( inputPath + File.separator + "line_MaxRating.csv"), PAR_MAX_FLOW_P);
            List<ParameterData> oParamMinFlow = readPLEXOSnamebandcolumFile ( new File( inputPath + File.separator + "line_MinRating.csv"), PAR_MIN_FLOW_P);
            List<ParameterData> oParamUnits   = readPLEXOSnamebandcolumFile ( new File( inputPath + File.separator + "line_units.csv"), PAR_INSERVICE);
            
            int nMaxFlows = 0;
            nMaxFlows += addPLEXOSParameterData2TPDB(oParamMaxFlow, mDate2Block, oData);
            nMaxFlows += addPLEXOSParameterData2TPDB(oParamMinFlow, mDate2Block, oData);
            nMaxFlows += addPLEXOSParameterData2TPDB(oParamUnits, mDate2Block, oData);
            bHasMaxFlowData = (nMaxFlows > 0);
         }
         if (! bHasMaxFlowData)
            System.out.println("Warning: No values for line limits were found in outputfile!");
         return oData;
      }

      throw new IOException("No ST simulation results found in the output file " + outputDatabasePath);
   }
   
   /**
    * This method reads PLEXOS output in name-year-band-in-columns format file.
    * e.g.:  Calcurrenco,1,2016,1,1,1,-99
    * @param nameBandinColumnFile file to read.
    * @param strProperty parameter name assigned to the values read
    * @return list of values read, null if the file does not exist or has an unsupported header
    * @throws IOException if an error occurs reading the file
    */
   public static List<ParameterData> readPLEXOSnamebandcolumFile( File nameBandinColumnFile, String strProperty) throws IOException {
      List<ParameterData> oDataList = new ArrayList<ParameterData>();
      
      Pattern separator = Pattern.compile(",");
      int nLine = 0;

      if (!nameBandinColumnFile.exists()){
         return null;
      }
      BufferedReader br = new BufferedReader(new FileReader(nameBandinColumnFile));
      if (!br.readLine().contains("NAME,BAND,YEAR,MONTH,DAY,PERIOD,VALUE")){
         System.out.println("File for property " + strProperty + " is not name-band-in-columns format: " + nameBandinColumnFile.getName());
         br.close();
         return null;
      }
      
      //last read line
      String line;
      nLine = 2;
      while ((line = br.readLine()) != null) {
         String [] token = separator.split(line);
         if (token.length > 6) {
            String strObjectName = token[0];
            int nBand = Integer.parseInt(token[1]) - 1; //transform band number in hydrological ID
            int nYear = Integer.parseInt(token[2]);
            int nMonth = Integer.parseInt(token[3]) - 1;
            int nDay = Integer.parseInt(token[4]);
            int nPeriod = Integer.parseInt(token[5]);
            double dValue = Double.parseDouble(token[6]);
            
            Calendar cDateFrom = Calendar.getInstance();
            cDateFrom.clear();
            cDateFrom.set(nYear, nMonth, nDay, nPeriod, 0);

            //All fields have been consumed
            ParameterData oData = new ParameterData(strProperty);
            oData.setdValue(dValue);
            oData.setcDateFrom(cDateFrom);
            oData.setnHydro(nBand);
            oData.setStrOwnerName(strObjectName);
            
            oDataList.add(oData);
         } else {
            System.out.println("Unrecognized format found in file " + nameBandinColumnFile.getName() +  ". Fewer fields than expected in line " + nLine);
         }
         nLine++;
      }
      br.close();
      return oDataList;
   }

   /**
    * method used to wrap around actual data storing mechanism in TPDB database
    * prior storing data into TPDB, previous information data MUST be deleted!
    */
   private static void saveTPDBDatabase(Connection conn, TPDBData oData) throws SQLException {
      // Generate queries using the results from query when reading SimInfo table
      Statement statement = conn.createStatement();

      String strSQL = "INSERT INTO SimInfo VALUES (" + oData.SimInfo.SimulationID + ", " 
            + oData.SimInfo.InitialYear + ", " 
            + oData.SimInfo.InitialMonth + ", " 
            + oData.SimInfo.InitialDay + ", " 
            + oData.SimInfo.InitialHour + ", " 
            + oData.SimInfo.InitialBlock + ", " 
            + oData.SimInfo.BlockNumber + ", " 
            + oData.SimInfo.HydroNumber + ", '" 
            + oData.SimInfo.SoftwareSource + "', '" 
            + oData.SimInfo.Description + "'" + ")";
         
         statement.executeUpdate(strSQL);

      // Add information about parameters and objects (tables objectInfo)
      String insertTableSQL = "INSERT INTO objectInfo (idObject, objectName, resultName, description) VALUES (?,?,?,?)";
      
      PreparedStatement ps = conn.prepareStatement(insertTableSQL);
      for (int id : oData.objectInfo.keySet()) {
         ps.setInt(1, id);
         ps.setString(2, oData.objectInfo.get(id).objectName);
         ps.setString(3, oData.objectInfo.get(id).resultName);
         ps.setString(4, oData.objectInfo.get(id).description);

         ps.addBatch();
      }
      ps.executeBatch();
      
      //Add hydrological information
      ps = conn.prepareStatement("INSERT INTO hydroInfo VALUES (?, ?)");
      for (hydroInfo hydro : oData.hydroInfo) {
         ps.setInt(1, hydro.hydroID);
         ps.setString(2, hydro.description);
         ps.executeUpdate();
      }

      //insert blocks (aka Stages)
      Calendar c = Calendar.getInstance();
      c.clear();
      c.set(oData.SimInfo.InitialYear, oData.SimInfo.InitialMonth-1, oData.SimInfo.InitialDay, oData.SimInfo.InitialHour, 0);
      
      insertTableSQL = "INSERT INTO blockTime (BlockNumber, BlockName, Duration, Units, iniDate) VALUES (?,?,?,?,?)";
      ps = conn.prepareStatement(insertTableSQL);
      for (blockTime block : oData.blockTime) {
         ps.setInt(1, block.BlockNumber);
         ps.setString(2, block.BlockName);
         ps.setDouble(3, block.duration);
         ps.setString(4, block.units);
         ps.setTimestamp(5, new java.sql.Timestamp (c.getTimeInMillis()));
         
         c.add(Calendar.MINUTE, (int) Math.round(block.duration * 60));
         ps.addBatch();
      }
      ps.executeBatch();
      
      //adds the dispatch objects
      insertTableSQL = "INSERT INTO dispatchInfo (idDesp, BlockNumber, hydroID, SimulationID) VALUES (?,?,?,?)";
      ps = conn.prepareStatement(insertTableSQL);
      for (int id : oData.dispatchInfo.keySet()) {
         ps.setInt(1, oData.dispatchInfo.get(id).idDesp);
         ps.setInt(2, oData.dispatchInfo.get(id).BlockNumber);
         ps.setInt(3, oData.dispatchInfo.get(id).hydroID);
         ps.setInt(4, oData.dispatchInfo.get(id).SimulationID);

         ps.addBatch();
      }
      ps.executeBatch();

      // Add actual data values
      long startTime = System.currentTimeMillis();
      for (int id = 0; id < oData.data.size(); id++) {
         strSQL = "INSERT INTO data VALUES (" 
               + oData.data.get(id).idDesp + ", " 
               + oData.data.get(id).idObject + ", " 
               + oData.data.get(id).dataValue + ")";
           
         statement.executeUpdate(strSQL);

         //Every 500000 rows reopen the connection in order to avoid Access LOCKs
         if (id % 500000 == 0 && id != 0 ) {
            //reopen connection and show statistics
            statement.close();
        
            String sUrl = conn.getMetaData().getURL();
            boolean isAccess = false;
            if (sUrl.contains(".mdb")){
               isAccess = true;
               if (sUrl.contains(".accdb"))
                  sUrl = sUrl.substring(64);
               else
                  sUrl = sUrl.substring(55);
            } else {
               sUrl = sUrl.replaceAll("jdbc:sqlite:","");
            }

            DeepEdit.CloseJDBCConnection(conn);

            long elapsed = (System.currentTimeMillis() - startTime)/1000;
            double dTimeLeft = ((oData.data.size() - id) / (((double)id/ (double)elapsed)));

            System.out.println("   -Records stored so far " + id + " of " + oData.data.size() + ". Estimated time left: " + Math.round(dTimeLeft) + "[seg]");
            conn = DeepEdit.OpenJDBCConnection(sUrl, isAccess);
            statement = conn.createStatement();         
         }
      }
      if (!conn.getAutoCommit())
         conn.commit();
   }

   /**
    * Delete all data in the database with no checks of any kind
    * @param conn DB connection to be used
    * @throws SQLException if error performing any of the operations
    */
   public static void clearAllTPDB(Connection conn) throws SQLException {
      //Delete datbase entries
      Statement statement = conn.createStatement();
      //delete table values
      statement.executeUpdate("DELETE FROM data");
      //delete table objectinfo
      statement.executeUpdate("DELETE FROM objectinfo");
      //delete table dispatch
      statement.executeUpdate("DELETE FROM dispatchInfo");
      //delete table hydro
      statement.executeUpdate("DELETE FROM hydroInfo");
      //delete table BlockTime
      statement.executeUpdate("DELETE FROM blockTime");
      //delete table simulinfo
      statement.executeUpdate("DELETE FROM SimInfo");
   }

   /**
    * Returns the unique PLEXOS period identifier for a particular date
    * @param myList list of PLEXOS periods
    * @param nYear year
    * @param nMonth month
    * @param nDay day
    * @param nInterval interval
    * @return the period identifier, TPDBData.VALUE_NOT_FOUND if no period matches
    */
   private static int getPLEXOSPeriod_id(ArrayList<plexosPeriodID> myList, int nYear, int nMonth, int nDay, int nInterval) {
      for (plexosPeriodID id : myList) {
         if ((id.nYear == nYear) && (id.nMonth == nMonth) && (id.nDay == nDay) && (id.nInterval == nInterval) ) {
            return id.nPeriod_id;
         }
      }
      return TPDBData.VALUE_NOT_FOUND; 
   }
   
   private static int getPLEXOSPeriod_id2(ArrayList<plexosPeriodID> myList, int nYear, int nMonth, int nDay, int nHour) {
      for (plexosPeriodID id : myList) {
         if ((id.nYear == nYear) && (id.nMonth == nMonth) && (id.nDay == nDay) && (id.nHour <= nHour && nHour < (id.nHour + id.nDuration)) ) {
            return id.nPeriod_id;
         }
      }
      return TPDBData.VALUE_NOT_FOUND; 
   }

   /**
    * Method used to transfor a list of parameters into a TPDB database using a Map of dates to periods
    * @param oPLEXOSParameterData, PLEXOS parameter Data to add
    * @param mDate2Period Mapping of dates to Period id used by PLEXOSmanager
    * @param oData TPDB Parameter were data should be added
    * @return total number of rows found and inserted
    */
   private static int addPLEXOSParameterData2TPDB(List<ParameterData> oPLEXOSParameterData, Map<Date, Integer> mDate2Period, TPDBData oData) {
      if (oPLEXOSParameterData == null || mDate2Period == null || oData == null)
         return 0;
      int nCont = 0;

      //add extracted data into output TPDB parameter
      for (ParameterData parameter : oPLEXOSParameterData) {
         //get the date object from the parameter, 
         Date dDate = parameter.getcDateFrom().getTime();
         Integer nPeriod_id = mDate2Period.get(dDate);
         if (nPeriod_id == null) //Some dates may be discarded if no matching date is found
            continue;

         //add parameter data (an implementation of ParameterData)
         if (oData.getObjectID(parameter.getStrOwnerName(), parameter.Name) == TPDBData.VALUE_NOT_FOUND ){
            oData.addobjectInfo(parameter.getStrOwnerName(), parameter.Name, "");
         }
         oData.adddata(parameter.getStrOwnerName(), parameter.Name, PLEXOS_FIRST_HYDROSAMPLE, nPeriod_id, parameter.getdValue());
         //increment the index
         nCont++;
      }
      return nCont;
   }

   /**
    * method used to transfer XML input files information into TPDB database
    * @param oPLEXOSParameterData List of plexos parameters to convert
    * @param lperiod_id List of start date
    * @param oData TPDB data where values should be added
    */
   private static void addPLEXOSParameterData2TPDB(ArrayList<ParameterData> oPLEXOSParameterData, ArrayList<plexosPeriodID> lperiod_id, TPDBData oData) {      
      if (oPLEXOSParameterData == null) 
         return;

      //add extracted data into output TPDB parameter
      for (ParameterData parameter : oPLEXOSParameterData) {
         int nYear = parameter.getcDateFrom().get(Calendar.YEAR);
         int nMonth = parameter.getcDateFrom().get(Calendar.MONTH) + 1;
         int nDay = parameter.getcDateFrom().get(Calendar.DAY_OF_MONTH);
         int nHour = parameter.getcDateFrom().get(Calendar.HOUR_OF_DAY);
         
         int nPeriod_id = getPLEXOSPeriod_id2(lperiod_id, nYear, nMonth, nDay, nHour);
         if (nPeriod_id == TPDBData.VALUE_NOT_FOUND) //discart values without corresponding a match for their period_id
            continue;

         //add parameter data (an implementation of ParameterData)
         if (oData.getObjectID(parameter.getStrOwnerName(), parameter.Name) == TPDBData.VALUE_NOT_FOUND ){
            oData.addobjectInfo(parameter.getStrOwnerName(), parameter.Name, "");
         }
         oData.adddata(parameter.getStrOwnerName(), parameter.Name, PLEXOS_FIRST_HYDROSAMPLE, nPeriod_id, parameter.getdValue());
      }
   }

   /**
    * Finds the full line name for a possibly truncated name.
    * @param lLineNames list of full line names
    * @param refObject possibly truncated line name
    * @return the first line name starting with refObject, null if none matches
    */
   private static String getNonTruncatedName(ArrayList<String> lLineNames, String refObject) {
      for (String lineName : lLineNames){

         if (lineName.length()>refObject.length()) {
            if (lineName.substring(0, refObject.length()).equals(refObject)) {
               return lineName;
            }
         } else {
            if (lineName.equals(refObject)) {
               return lineName;
            }
         }
      }
      return null;
   }

   public static ArrayList<String> getObjectNameInTPDBDatabase(String TPDBparameterName, Connection conTADB) throws SQLException{

      ArrayList<String> lObject = new ArrayList<String>();
      String strSQLQuery = "SELECT * FROM objectInfo WHERE resultName = ?";
      PreparedStatement statement = conTADB.prepareStatement(strSQLQuery);
      statement.setString(1, TPDBparameterName);
      ResultSet resultSet = statement.executeQuery();
      
      while (resultSet.next()) {
         lObject.add(resultSet.getString("objectName"));
      }
      
      return lObject;
   }

   /**
    * Execute and retreive all values from a TPDB database for a given TPDB parameter name
    * @param TPDBparameterName Valid TPDB parameter name for data specific request
    * @param strStoreQuery An already defined store query, cannot be null
    * @param conTADB Database connection, cannot be null
    * @param DeepEditParameterName DeepEdit's parameter Name for storing
    * @param DeepEditParameterClass DeepEdit's parameter class, may be null
    * @return A collection of parameter data for the specific set of values
    * @throws SQLException if any error was found in the process
    */
   public static ArrayList<ParameterData> executeTPDBQuery(String TPDBparameterName, String strStoreQuery, Connection conTADB, String DeepEditParameterName, String DeepEditParameterClass) throws SQLException {
      String strWhereClause = "resultName='" + TPDBparameterName + "'";
      return executeTPDBQuery(conTADB, strStoreQuery, strWhereClause, DeepEditParameterName, DeepEditParameterClass);
   }
   
   public static ArrayList<ParameterData> executeTPDBQuery(Connection conTADB, String strStoreQuery, String TPDBparameterName, String strObjectName, String DeepEditParameterName, String DeepEditParameterClass) throws SQLException {
      String strWhereClause = "resultName='" + TPDBparameterName + "' AND objectName='" + strObjectName + "'";
      return executeTPDBQuery(conTADB, strStoreQuery, strWhereClause, DeepEditParameterName, DeepEditParameterClass);
   }
   
   public static ArrayList<ParameterData> executeTPDBQuery(Connection conTADB, String strStoreQuery, String strWhereClause, String DeepEditParameterName, String DeepEditParameterClass) throws SQLException {
      ArrayList<ParameterData> lData = new ArrayList<ParameterData>();

      //removes imaginary nodes that represents energy not served
      String strSQLQuery = strStoreQuery + 
            " WHERE ((" + strWhereClause + ")" +
            " AND (((objectInfo.objectName) Not Like 'FALLA_*')))";
      
            //No usable connection: return an empty list
            if (conTADB == null)
               return lData;
            if (conTADB.isClosed()) {
               return lData;
            }
            
            Statement statement = conTADB.createStatement();
            ResultSet resultSet = statement.executeQuery(strSQLQuery);
            
            while (resultSet.next()) {
               ParameterData pData = new ParameterData(DeepEditParameterName);
               pData.setStrOwnerName(resultSet.getObject("objectName").toString());
               pData.setdValue(resultSet.getDouble("dataValue"));
               pData.setnBlock(resultSet.getInt("nBlockID"));
               pData.setnHydro(resultSet.getInt("nHydroID"));
               pData.seteType(DE_GeneralEnums.databaseDataType.DoubleValue);
               pData.seteGroup(DE_GeneralEnums.parameterGroup.Operation);
               if (DeepEditParameterClass != null) {
                  pData.setClassName(DeepEditParameterClass);
               }
               lData.add(pData);
            }
            resultSet.close();
            statement.close();

      return lData;
   }
   
   /**
    * Only retrieve data about a specific block and hydrological sample of a specific TPDB parameter
    * @param conTADB Database connection to use
    * @param strStoreQuery Query to be completed with the where clause
    * @param strParameterName Name of the TPDB parameter
    * @param strWhereClause Additional where clause
    * @param nBlock Block number requested. Only one
    * @param nHydro Hydrological sample requested
    * @param DeepEditParameterName Name of the DeepEdit parameter
    * @param DeepEditParameterClass Name of the DeepEdit parameter class
    * @return a collection of suited Parameters
    * @throws SQLException if an error occurred performing the operations
    */
   public static ArrayList<ParameterData> executeTPDBQuery(Connection conTADB, String strStoreQuery, String strParameterName, String strWhereClause, int nBlock, int nHydro, String DeepEditParameterName, String DeepEditParameterClass) throws SQLException {
      strWhereClause += " AND resultName='" + strParameterName + "'" +
                        " AND blockTime.blockNumber=" + nBlock +
                        " AND hydroInfo.hydroID=" + nHydro;
      return executeTPDBQuery(conTADB, strStoreQuery, strWhereClause, DeepEditParameterName, DeepEditParameterClass);
   }

   /**
    * Only retrieve data about a specific block and hydrological sample of a specific TPDB parameter
    * @param conTADB Database connection to use
    * @param strStoreQuery Query to be completed with the where clause
    * @param strParameterName Name of the TPDB parameter
    * @param nBlock Block number requested. Only one
    * @param nHydro Hydrological sample requested
    * @param DeepEditParameterName Name of the DeepEdit parameter
    * @param DeepEditParameterClass Name of the DeepEdit parameter class
    * @return a collection of suited Parameters
    * @throws SQLException if an error occurred performing the operations
    */
   public static ArrayList<ParameterData> executeTPDBQuery(Connection conTADB, String strStoreQuery, String strParameterName, int nBlock, int nHydro, String DeepEditParameterName, String DeepEditParameterClass) throws SQLException {
      String strWhereClause = "resultName='" + strParameterName + "' AND blockTime.blockNumber=" + nBlock + " AND hydroInfo.hydroID=" + nHydro;
      return executeTPDBQuery(conTADB, strStoreQuery, strWhereClause, DeepEditParameterName, DeepEditParameterClass);
   }
   
   /**
    * Only retrieve data about a specific block of a specific TPDB parameter
    * @param conTADB Database connection to use
    * @param strStoreQuery Query to be completed with the where clause
    * @param strParameterName Name of the TPDB parameter
    * @param nBlock Block number requested. Only one
    * @param DeepEditParameterName Name of the DeepEdit parameter
    * @param DeepEditParameterClass Name of the DeepEdit parameter class
    * @return a collection of suited Parameters
    * @throws SQLException if an error occurred performing the operations
    */
   public static ArrayList<ParameterData> executeTPDBQuery(Connection conTADB, String strStoreQuery, String strParameterName, int nBlock, String DeepEditParameterName, String DeepEditParameterClass) throws SQLException {
      String strWhereClause = "resultName='" + strParameterName + "' AND blockTime.blockNumber=" + nBlock;
      return executeTPDBQuery(conTADB, strStoreQuery, strWhereClause, DeepEditParameterName, DeepEditParameterClass);
   }

   /**
    * Used to essentially get the first value in PLP/PCP schemas
    * Assumes the database connection returns always values for the same object for a given results and a given block and a given hydro
    * @param ps Prepared statement with result name, block and hydro parameters
    * @param strResultName TPDB parameter Name
    * @param nBlock TPDB Block ID
    * @param nHydro TPDB Hydrological ID or sample  
    * @param DeepEditParameterName DeepEdit parameter name
    * @param DeepEditParameterClass DeepEdit parameter Class
    * @return a collection of suited ParameterData
    * @throws SQLException if an error occurs accessing the database
    */
   public static ArrayList<ParameterData> executeTPDBQuery(PreparedStatement ps, String strResultName, int nBlock, int nHydro, String DeepEditParameterName, String DeepEditParameterClass) throws SQLException {
      ArrayList<ParameterData> lData = new ArrayList<ParameterData>();
      //Set parameters
      ps.setString(1, strResultName);
      ps.setInt(2, nBlock);
      ps.setInt(3, nHydro);
      
      ResultSet resultSet = ps.executeQuery();
      
      while (resultSet.next()) {
         ParameterData pData = new ParameterData(DeepEditParameterName);
         pData.setStrOwnerName(resultSet.getObject(1).toString());
         pData.setdValue(resultSet.getDouble(2));
         pData.setnBlock(nBlock);
         pData.setnHydro(nHydro);
         pData.seteType(DE_GeneralEnums.databaseDataType.DoubleValue);
         pData.seteGroup(DE_GeneralEnums.parameterGroup.Operation);
         if (DeepEditParameterClass != null) {
            pData.setClassName(DeepEditParameterClass);
         }
         lData.add(pData);
      }
      return lData;
   }

   @Override
   public void run() {
      dispatchFileDataToDatabase(strDBConnection, strPLPInputFolder, strPLPOutputFolder, strSelectedCase);
   }
}
