package de.braretro;

import de.beldelix.StringUtil;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/** Modelo de actividad y emisiones del PIET: lee los datos del PIETDB, calcula
  * la actividad por subcategoria y categoria y las emisiones por contaminante
  */
public final class PIETE{
  //Variables
  private PietSchematic sch;
  private Connection dBConn; //Conexión con el PIETDB
  private DeepEdit applet; //Applet contenedor
  
  public int ano_ini = 2002;
  public int ano_base = 2001; 
  public int ano_fin = 2012;
  
  //Declaracion de tablas con grupos de datos
  public int numcat=0;  //numero de subcategorias
  public int numzones=0; //numero de zonas, calculada en el init
  
  //arreglos de información de la diagrama
  public tdb_centroid[] mycentroids; //Centroides de la diagrama en arreglo
  
  private double[][][] FAU=null; //FAU[subcat][ve][0=Coeficiente A/1=Exponente B]; ve=Variable explicativa
  //puede tomar los valores: 0=IPV, 1=Km camino, 2=PIB, 3=poblacion, 4=Sup
  
  //arreglo que contiene los valores de las variables explicativas (en subgrupos)
  private double[][][] Data=null; //Data[zona][ano][ve]
  
  private double[][][] Activity=null; //Activity[zona][ano][subcat] //Arreglo de Actividades por subcategoria
  private double[][][] ActivityA=null; //ActivityA[zona][ano][categoria] //Arreglo de Actividades Agregadas por categorias
  
  private double[][][] DataEmi=null; //DataEmi[zona][cont][subcat]
  private double[][][] DataCom=null; //DataCom[zona][ano][subcat]
  private double[][][][] Emi=null; //Emi[zona][ano][cat][cont]
  public String[] Cont=null;
  public String[] VE=null;
  
  String pietWorkPath = "..\\run\\PIETFiles\\Resultados";  
  FileOutputStream ActFOS;
  /** Constructor de la Clase. Recibe una conexión activa con 
   * PIETDB, y la referencia hacia el objeto contenedor de la aplicación. Su objetivo
   * es leer todos los datos necesarios del PIETDB, calcular el modelo y escribir
   * los resultados
   * @param psch
   * @param pdBConn
   * @param depApp
   */
  PIETE ( PietSchematic psch, Connection pdBConn, DeepEdit depApp) 
  {
    sch = psch;  
    dBConn = pdBConn;  
    applet=depApp;  
        
    System.out.println("--------------------------------------------");
    System.out.println("INICIO: Modelo  E L E C T R I C O");
    System.out.println("--------------------------------------------");
    
    try {
    	
        // Order matters: init sizes the arrays from the zone count and numcat, getData and getEmi
        // fill them, calcActivity needs Data, calcActivityA needs Activity, and calcEmi multiplies
        // by ActivityA. So calcActivityA must run before calcEmi.
        getOptions(); //Lee opciones ejecucion (ano base, inicial y final)
        init(); //Inicializa Arreglos para continuar los calculos
        getData(); //Lee todos los datos del pietDB en los arreglos de información
        getEmi();
        calcActivity(); //Calcula la actividad en los arreglos
        writeFileActivity();
        calcActivityA(); //Calcula la actividad agregada en los arreglos
        writeFileActivityA(); //Escribe la actividad agregada en el disco
        calcEmi();
        writeFileEmi();
    } catch( Exception e ) {
      // Any exception stops the remaining steps, so output files already written stay on disk. The
      // end banner is printed only when every step succeeds.
      System.out.println( "Problema en Rutina"+e);e.printStackTrace();return;
    }
    System.out.println("--------------------------------------------");
    System.out.println("FIN: Modelo de Actividad de Transporte");
    System.out.println("--------------------------------------------");
    
  }

  /** Lee las opciones del diagrama
   */
  public void getOptions()throws Exception{
    
    Statement s = dBConn.createStatement();
    ResultSet r;
    r = s.executeQuery( "SELECT * FROM OPTIONS");
    while(r.next()){ // next registro
      // With several OPTIONS rows, the last row read wins. With no rows, the field defaults stay
      // in use.
      ano_base = r.getInt("ano_base");
      ano_ini = r.getInt("ano_ini");
      ano_fin = r.getInt("ano_fin");
      
      // Only checks that each year is positive. It does not check that ano_fin >= ano_ini; if
      // ano_fin < ano_ini - 1, the year dimension in getData is negative and array creation
      // throws.
      if (ano_base <= 0 || ano_ini <=0 ||ano_fin <=0)
        throw new PIETException (" Dato erroneo o no encontrado en OPTIONS, PIETDB");
      
      System.out.println("Año Base: "+ano_base+
                                   " Año Inicio:"+ano_ini+
                                   " Año Fin:"+ano_fin);
    } //end next registro
    s.close();  
  } //end getOptions()
  
  
  /** Inicializa las tablas de contaminantes y variables explicativas,
   *  el arreglo de centroides y los coeficientes FAU
   */
  public void init() throws Exception
  {
    int count=0,auxi2=0;;
    Cont = new String[5];
    Cont[0]="co";
    Cont[1]="hc";
    Cont[2]="mp";
    Cont[3]="nox";
    Cont[4]="sox";
    
    VE = new String[5];
    VE[0]="ingr_viv";
    VE[1]="km";
    VE[2]="pib";
    VE[3]="pob";
    VE[4]="sup";
    
    //Cacula el numero de zonas (nodos/centroides) de la diagrama
    numzones=0;
    // First pass only counts centroids, so mycentroids can be sized exactly before the second pass
    // fills it in the same order.
    for (int ix=0; ix < sch.Components.size (); ix++) {
      comp TempComponent = (comp) sch.Components.elementAt (ix);
      if (TempComponent instanceof tdb_centroid) 
        numzones++;
    }
    //inicializa el arreglo de centroides
    mycentroids=new tdb_centroid[numzones];
    //carga el arreglo con los centroides de la red
    count=0;
    for (int ix=0; ix < sch.Components.size (); ix++) {
      comp TempComponent = (comp) sch.Components.elementAt (ix);
      if (TempComponent instanceof tdb_centroid){
        // Names are stored upper case and zonenum compares with equals. Zone names in the database
        // tables must therefore be upper case, or their rows are not matched.
        TempComponent.setName(TempComponent.getName().toUpperCase());
        mycentroids[count++]=(tdb_centroid)TempComponent;
      }
    }
    
    // Lee FAU en el PIETDB
    Statement s = dBConn.createStatement();
    ResultSet r;
    r = s.executeQuery( "SELECT * FROM FAU order by subcat");
    // calcula numero de categorias de la Base de Datos 
    numcat=0;
    // numcat is the largest subcat number, not the row count. Numbering is 1-based and may have
    // gaps; a missing subcat keeps zero coefficients.
    while(r.next()){ // next registro
      auxi2=r.getInt("subcat");      
      numcat=Math.max(numcat,auxi2);
    }
    
    System.out.println("Número de Categrías: "+numcat);
    
    //inicializa FAU a cero
    FAU = new double[numcat][5][2];  //5 es hardcodeado
    // 5 must match the length of VE, because VEnum indexes the second dimension.
    for (int i = 0; i < numcat; i++)
      for (int j = 0;j < 5; j++)
        for (int k = 0; k < 2; k++)
          FAU[i][j][k]=0.0;
    
    // Lee FAU en el PIETDB
    
    r = s.executeQuery("SELECT * FROM FAU order by subcat,var_exp");
    
    int nnumcat=0;
    count=0;
    while(r.next()){ // next registro
      // subcat is 1-based in the table and 0-based in FAU. A subcat of 5 goes to FAU[4].
      nnumcat=r.getInt("subcat")-1;
      // var_exp must be one of the VE names. Otherwise VEnum returns -1, the array index throws,
      // and the whole run aborts.
      count=VEnum(r.getString("var_exp"));
      FAU[nnumcat][count][0]=r.getDouble("coef");
      FAU[nnumcat][count][1]=r.getDouble("pot");
      
    }
    s.close();
  }
  
  
  /** Obtiene los datos de las variables explicativas del PIETDB, los vacía
   * en los arreglos de información y los deja listos para el cálculo del modelo
   */
  public void getData()throws Exception {
    String region="";
    String zona="";
    double value=0.0;
    
    
    // The year index is ano - ano_ini. With ano_ini=2002 and ano_fin=2012 there are 11 slots,
    // 0..10.
    Data = new double[numzones][ano_fin-ano_ini+1][5]; //5 es hardcodeado
    for (int i = 0; i < numzones; i++)
      for (int j = 0;j < ano_fin-ano_ini+1; j++)
        for (int k = 0; k < 5; k++)
          Data[i][j][k]=0.0;
    
    Statement s = dBConn.createStatement();
    ResultSet r;
    r = s.executeQuery( "SELECT * FROM IPV ORDER BY ano");
    while(r.next()){ // next registro
      int ano=r.getInt("ano");
      zona=r.getString("zona");
      value=r.getDouble("IPV");
      // Rows outside [ano_ini, ano_fin] are only logged. When a zone and year repeat, the later
      // row overwrites the earlier one.
      if (ano >= ano_ini && ano <= ano_fin ){
        // Obtiene aux numerico de zona segun nombre 
        int auxi=zonenum(zona);
        if (auxi == -1)
          System.out.println("Advertencia: IPV No se encuentra Zona: "+zona+" en diagrama.!!");
        else
          Data[auxi][ano-ano_ini][0]=value;
        
      }
      System.out.println("Zona:"+zona+" Ano: "+ano+ " IPV:"+value);
    } //end next registro
    
    r = s.executeQuery( "SELECT * FROM CAM ORDER BY ano");
    while(r.next()){ // next registro
      int ano=r.getInt("ano");
      zona=r.getString("zona");
      value=r.getDouble("CAM");
      if (ano >= ano_ini && ano <= ano_fin ){
        int auxi=zonenum(zona);
        if (auxi == -1)
          System.out.println("Advertencia: CAM No se encuentra Zona: "+zona+" en diagrama.!!");
        else
          Data[auxi][ano-ano_ini][1]=value;
      }
      System.out.println("Zona:"+zona+" Ano: "+ano+ " km Camino:"+value);
      
    } //end next registro
    
    r = s.executeQuery( "SELECT * FROM PIB ORDER BY ano");
    while(r.next()){ // next registro
      int ano=r.getInt("ano");
      region=r.getString("zona");
      value=r.getDouble("PIB");
      if (ano >= ano_ini && ano <= ano_fin ){
        // Recorre los centroides y actualiza los respectivos campos
        for (int i=0; i < numzones; i++){
          tdb_centroid Tempcentroid= mycentroids[i];
          if(Tempcentroid.region.equals(region)){
            Data[i][ano-ano_ini][2]=value;
          }
        }
      }
      System.out.println("Región:"+region+" Ano: "+ano+ " PIB:"+value);
    } //end next registro
    
    r = s.executeQuery( "SELECT * FROM POB ORDER BY ano");
    while(r.next()){ // next registro
      int ano=r.getInt("ano");
      zona=r.getString("zona");
      value=r.getDouble("POB");
      if (ano >= ano_ini && ano <= ano_fin ){
        int auxi=zonenum(zona);
        if (auxi == -1)
          System.out.println("Advertencia: POB No se encuentra Zona: "+zona+" en diagrama.!!");
        else
          Data[auxi][ano-ano_ini][3]=value;
      }
      System.out.println("Zona:"+zona+" Ano: "+ano+ " POB:"+value);
    } //end next registro
    
    // La superficie no depende del ano, se aplica a todos los anos
    
    s.close();
    s = dBConn.createStatement();
    // The year column is ignored for surface: the value fills every year slot. Because rows are
    // sorted by ano, the last year listed for a zone wins.
    r = s.executeQuery( "SELECT * FROM ZONA ORDER BY ano");
    while(r.next()){ // next registro
      int ano=r.getInt("ano");
      zona=r.getString("zona");
      value=r.getDouble("superficie");
      for (int i=0;i<ano_fin-ano_ini+1;i++){
        int auxi=zonenum(zona);
        if (auxi == -1)
          System.out.println("Advertencia: ZONA No se encuentra Zona: "+zona+" en diagrama.!!");
        else
          Data[auxi][i][4]=value;
      }
      System.out.println("Zona:"+zona+" Ano: "+ano+" Supeficie:"+value);
    } //end next registro
    s.close();
  } //end getData()
  
  /** Calcula la actividad en los arreglos de información
   */
  public void calcActivity() throws Exception {
    
    // Sized by numcat, but face has only 17 entries and calcActivityA reads indices up to 16.
    // numcat must therefore be exactly 17, or one of these throws.
    Activity = new double[numzones][ano_fin-ano_ini+1][numcat];
    
    // Factores de adimensionamiento de las var. explicativas
    double[] fac = new double[5];
    
    double[] face = new double[17];
    
    // Divides each explanatory variable before the power. For example, a POB of 5.409484E06 gives
    // a ratio of 1, so that term equals A whatever B is.
    fac[0]=690507.7851498683;
    fac[1]=12378.0;
    fac[2]=1.58045294256E07;
    fac[3]=5.409484E06;
    fac[4]=67602.0;
    
    // Eficiencias vehiculares ordenadas por subcategoria
    face[0]=1098333682;
    face[1]=1098333682;
    face[2]=1098333682;
    face[3]=1098333682;
    face[4]=572925950;
    face[5]=395031000; 
    face[6]=339434000;
    face[7]=240920000;
    face[8]=238956000;
    face[9]=200095407;
    
    face[10]=2239197000L;
    
    face[11]=248674000;
    
    face[12]=7644743252L;
    face[13]=2193769880L;
    
    face[14]=118087000;
    
    face[15]=3253576616L;
    face[16]=1122572810;
    
    // Worked example: with A=0.5, B=2 and a value twice its fac, the term is 0.5*2^2 = 2. Terms
    // over the variables are summed, then multiplied by face[k].
    for (int i = 0; i < numzones; i++)
      for (int j = 0;j < ano_fin-ano_ini+1; j++)
        for (int k = 0; k < numcat; k++){
          Activity[i][j][k]=0.0;
          // A zero value means no data. It is skipped because pow(0, B) would give Infinity for
          // B<0 and 1 for B=0.
          for (int ve = 0; ve < 5; ve++)
            if ( Data[i][j][ve] != 0.0 )
              // Calculo de la actividad segun formula:
              // Actividad = A_i * (VarExpl_i / Factor de Conversión)^B_i*Eficiencia Vehic.
              Activity[i][j][k]+=FAU[k][ve][0]*java.lang.Math.pow(Data[i][j][ve]/fac[ve],FAU[k][ve][1]);
          
          //factor de eficiencia de la subcategoria
          Activity[i][j][k]*=face[k];
        }
  } //end calcActivity()
  
  /** Calcula la actividad agregada para cada categoría
   */
  public void calcActivityA() throws Exception {
    
    // Java zeroes the new array, so the += sums below start at 0.
    ActivityA = new double[numzones][ano_fin-ano_ini+1][4];
    
    // Groups are fixed here as subcategories 1-5, 6-12, 13-15 and 16-17. The emission groups in
    // getEmi and calcEmi use 1-9, 10-13, 14-16 and 17-18 instead.
    for (int i = 0; i < numzones; i++)
      for (int j = 0;j < ano_fin-ano_ini+1; j++){
        //Categoria 1: subcategorias 1 a 5
        for (int l=0;l<5;l++) ActivityA[i][j][0] += Activity[i][j][l];        
        //Categoria 2: subcategorias 6 a 12
        for (int l=5;l<12;l++) ActivityA[i][j][1] += Activity[i][j][l];
        //Categoria 3: subcategorias 13 a 15
        for (int l=12;l<15;l++) ActivityA[i][j][2]  += Activity[i][j][l];
        //Categoria 4: subcategorias 16 y 17
        for (int l=15;l<17;l++) ActivityA[i][j][3]  += Activity[i][j][l];
      }
  } //end calcActivityA()
  
  
  /** Obtiene los datos de las emisiones especificas de las subcategorias 
   * y la composicion total, ya por subcategorias 
   */
  public void getEmi()throws Exception{
    String zona="";
    String co="";
    
    // 18 subcategory slots, 0-based. The column sub_n goes to index n-1.
    DataEmi = new double[numzones][5][18];
    DataCom = new double[numzones][ano_fin-ano_ini+1][18];
    
    
    Statement s = dBConn.createStatement();
    ResultSet r;  
    // FE_TP fills sub_1..sub_9, FE_CARGA sub_10..sub_13, FE_VLP sub_14..sub_16 and FE_VLC
    // sub_17..sub_18. Each table must have exactly those columns.
    r = s.executeQuery( "SELECT * FROM FE_TP");    
    while(r.next()){ // next registro
      co=r.getString("co");
      zona=r.getString("zona");
      
      int auxi=zonenum(zona);
      
      // Rows for zones not in the diagram are skipped after zonenum logs a caution.
      if ( auxi >= 0 ) {
        // co must be one of the Cont names. Otherwise contnum returns -1, the index throws, and
        // the run aborts.
        for (int i=0;i<9;i++)
          DataEmi[auxi][contnum(co)][i]=r.getDouble("sub_"+(i+1));
      }
    } //end next registro    
    
    r = s.executeQuery( "SELECT * FROM FE_CARGA");    
    while(r.next()){ // next registro
      co=r.getString("co");      
      zona=r.getString("zona");      
      
      int auxi=zonenum(zona);
      if ( auxi >= 0 ){
        for (int i=9;i<13;i++){        
          DataEmi[auxi][contnum(co)][i]=r.getDouble("sub_"+(i+1));          
        }
      }
      
    } //end next registro   
    
    r = s.executeQuery( "SELECT * FROM FE_VLP");    
    while(r.next()){ // next registro
      co=r.getString("co");      
      zona=r.getString("zona");      
      
      int auxi=zonenum(zona);
      
      if ( auxi >= 0 ){
        for (int i=13;i<16;i++){
          DataEmi[auxi][contnum(co)][i]=r.getDouble("sub_"+(i+1));
        }
      }
      
    } //end next registro   
    
    r = s.executeQuery( "SELECT * FROM FE_VLC");    
    while(r.next()){ // next registro
      co=r.getString("co");      
      zona=r.getString("zona");      
      
      int auxi=zonenum(zona);
      
      if ( auxi >= 0 ){
        for (int i=16;i<18;i++){
          DataEmi[auxi][contnum(co)][i]=r.getDouble("sub_"+(i+1));
        }
      }
      
    } //end next registro   
    
    
    // Composicion por subcategorias
    
    s.close();
    s = dBConn.createStatement();
    
    r = s.executeQuery( "SELECT * FROM COMP_TP");    
    while(r.next()){ // next registro
      int ano=r.getInt("ano");      
      zona=r.getString("zona");
      int auxi=zonenum(zona);
      
      if ( auxi >= 0 ){
        // The composition is per year; years outside the run range are ignored. The emission
        // factors above do not depend on the year.
        if (ano<=ano_fin && ano >= ano_ini){
          for (int i=0;i<9;i++){
            DataCom[auxi][ano-ano_ini][i]=r.getDouble("sub_"+(i+1));
          }
        }
      }
    }
    
    r = s.executeQuery( "SELECT * FROM COMP_CARGA");    
    while(r.next()){ // next registro
      int ano=r.getInt("ano");      
      zona=r.getString("zona");
      int auxi=zonenum(zona);
      
      if ( auxi >= 0 ){
        if (ano<=ano_fin && ano >= ano_ini){
          for (int i=9;i<13;i++){
            DataCom[auxi][ano-ano_ini][i]=r.getDouble("sub_"+(i+1));
          }
        }
      }
    }
    
    
    r = s.executeQuery( "SELECT * FROM COMP_VLP");    
    while(r.next()){ // next registro
      int ano=r.getInt("ano");      
      zona=r.getString("zona");      
      
      int auxi=zonenum(zona);
      
      if ( auxi >= 0 ){
        if (ano<=ano_fin && ano >= ano_ini){
          for (int i=13;i<16;i++){
            DataCom[auxi][ano-ano_ini][i]=r.getDouble("sub_"+(i+1));
          }
        }
      }
    }
    
    
    r = s.executeQuery( "SELECT * FROM COMP_VLC");    
    while(r.next()){ // next registro
      int ano=r.getInt("ano");      
      zona=r.getString("zona");      
      
      int auxi=zonenum(zona);
      
      if ( auxi >= 0 ){
        if (ano<=ano_fin && ano >= ano_ini){
          for (int i=16;i<18;i++){
            DataCom[auxi][ano-ano_ini][i]=r.getDouble("sub_"+(i+1));
          }
        }
      }
    }
    
     
    s.close();
  } //end getEmi()
  
  
  /** Calcula las emisiones especificas por categorías y zonas
   */
  public void calcEmi() throws Exception {
    
    Emi = new double[numzones][ano_fin-ano_ini+1][4][5];
    for (int i = 0; i < numzones; i++)
      for (int j = 0;j < ano_fin-ano_ini+1; j++)
        for (int k = 0; k < 5; k++)
          for (int l = 0; l < 4; l++)
            Emi[i][j][l][k]=0.0;
    
    //Para cada zona, para cada ano para cada Contaminante hacer calculos
    for (int i = 0; i < numzones; i++){
      // For each contaminant k, Emi = sum(FE * composition% / 100) * ActivityA / 10^6. For
      // example, FE 2 with 50% composition gives 1; with 3,000,000 veh-km this gives 3 ton/year.
      for (int j = 0;j < ano_fin-ano_ini+1; j++){
        //Para cada contaminante
        for (int k = 0; k < 5; k++){
          //la composicion esta en porcentaje, por eso se divide por 100
          //Categoria 1
          for (int l=0;l<9;l++) Emi[i][j][0][k] += DataEmi[i][k][l]*DataCom[i][j][l]/100.0;
          //Categoria 2
          for (int l=9;l<13;l++) Emi[i][j][1][k] += DataEmi[i][k][l]*DataCom[i][j][l]/100.0;
          //Categoria 3
           for (int l=13;l<16;l++) Emi[i][j][2][k]  += DataEmi[i][k][l]*DataCom[i][j][l]/100.0;
          //Categoria 4
          for (int l=16;l<18;l++) Emi[i][j][3][k]  += DataEmi[i][k][l]*DataCom[i][j][l]/100.0;
          
          //tenemos Categoria por Actividad y FE
          //tenemos solo falta multiplicar Actividad ton/Millon vehic*km => /10^6
          
          Emi[i][j][0][k] *= ActivityA[i][j][0]/1000000;
          // Scaling happens after all four sums for this k. Each category is multiplied exactly
          // once per contaminant.
          Emi[i][j][1][k] *= ActivityA[i][j][1]/1000000;
          Emi[i][j][2][k] *= ActivityA[i][j][2]/1000000;
          Emi[i][j][3][k] *= ActivityA[i][j][3]/1000000;
        }
      }
    }
  } //end calcEmi()
  
  
  /** Devuelve el número correspondiente a la zona con el nombre cname
   * Si no la encuentra el número es -1
   * @param cname
   */
  public int zonenum(String cname)
  {
    // Linear, case-sensitive search. With duplicate centroid names the first one wins. A miss is
    // logged and returns -1, which callers must check.
    for (int i=0;i<numzones;i++)
    {
        tdb_centroid Tempcentroid= mycentroids[i];
        if (Tempcentroid.getName().equals(cname)) return i;
    }
    System.out.println("Caution: zonenum ="+cname);
    return -1;
  } //end zonenum()
  
  /** Devuelve el número correspondiente al contaminante con el nombre cname
   * Si no la encuentra el número es -1
   * @param cname
   */
  public int contnum(String cname)
  {
    // Index order matches Cont as set in init (co, hc, mp, nox, sox). The Emi contaminant
    // dimension and the output lines depend on this order.
    for (int i=0;i<5;i++)
    {
       if (Cont[i].equals(cname)) return i;
    }
    System.out.println("Caution: contnum ="+cname);
    return -1;
  } //end contnum()
  
    
  /** Devuelve el número correspondiente a la variable explicativa con el nombre cname
   * Si no la encuentra el número es -1
   * @param cname
   */
  public int VEnum(String cname)
  {
    // Index order matches VE and the second dimension of FAU and Data, in the same order as fac in
    // calcActivity.
    for (int i=0;i<5;i++)
    {
       if (VE[i].equals(cname)) return i;
    }
    System.out.println("Caution: VE num ="+cname);
    return -1;
  }
  /** Escribe los datos de la actividad por subcategorías al disco
   */
  public void writeFileActivity() throws Exception{
    String auxs1="",auxs2="";
    // Overwrites any existing file of the same name.
    PrintWriter myPWriter = openPWFile("FFActivity.txt");
    myPWriter.println("----------------------------------");
    myPWriter.println("# Resultados del Modelo FF");
    myPWriter.println("----------------------------------");
    myPWriter.println(StringUtil.strformat("Zona",15)+" "+StringUtil.strformat("Región",5)+"  Año    Subcategoría   Actividad [Veh-km/año]");
    myPWriter.println("-----------------------------------------------------------------------------------------------");
    
    
    for (int i = 0; i < numzones; i++){
      auxs1=StringUtil.strformat(mycentroids[i].getName(),15)+ " "+StringUtil.strformat(mycentroids[i].region,5)+ " ";
      for (int j = 0;j < ano_fin-ano_ini+1; j++){
        auxs2=(ano_ini+j) + " ";
        for (int k = 0; k < numcat; k++)
          myPWriter.println( auxs1 + auxs2 + " Sub_"+(k+1)+" "+Activity[i][j][k]); 
      }      
    }
    // PrintWriter buffers text, so it must be flushed before the underlying stream is closed, or
    // the last lines are lost.
    myPWriter.flush();
    closeActFOS();
  } //end writeFileActivity()
  
  /** Escribe los datos agregados de la actividad por categorías al disco y a la
   * tabla ACTFF del PIETDB
   */
  public void writeFileActivityA() throws Exception{
    String auxs1="",auxs2="";
    PrintWriter myPWriter = openPWFile("FFActivityA.txt");
    myPWriter.println("----------------------------------");
    myPWriter.println("# Resultados del Modelo FF Agregado");
    myPWriter.println("----------------------------------");
    myPWriter.println(StringUtil.strformat("Zona",15)+" "+StringUtil.strformat("Región",5)+"  Año    Categoría   Actividad [Veh-km/año]");
    myPWriter.println("-----------------------------------------------------------------------------------------------");
    
    
    for (int i = 0; i < numzones; i++){
      auxs1=StringUtil.strformat(mycentroids[i].getName(),15)+ " "+StringUtil.strformat(mycentroids[i].region,5)+ " ";
      for (int j = 0;j < ano_fin-ano_ini+1; j++){
        auxs2=(ano_ini+j) + " ";
        for (int k = 0; k < 4; k++)
          myPWriter.println( auxs1 + auxs2 + " Cat_"+(k+1)+" "+ActivityA[i][j][k]); 
      }      
    }
    myPWriter.flush();
    closeActFOS();
    //Se escribe a la BD PIETDB
    try{
      
      // Database errors are caught here. The text file is already written, and the run goes on to
      // calcEmi.
      Statement s = dBConn.createStatement();
      // Clears every earlier row, so the table holds only this run's results.
      s.executeUpdate("DELETE * FROM ACTFF");
      PreparedStatement ps = dBConn.prepareStatement("INSERT INTO ACTFF (ano,zona,Modo,unidad,ACTFF)"+
                                                     "VALUES (?,?,?,?,?)");
      
      for (int i = 0; i < numzones; i++){
        for (int j = 0;j < ano_fin-ano_ini+1; j++){
          for (int k = 0; k < 4; k++){
            // Parameter positions follow the column order in the INSERT: ano, zona, Modo, unidad,
            // ACTFF.
            ps.setInt(1, ano_ini+j);
            ps.setString(2, mycentroids[i].getName());
            ps.setString(3, "Cat_"+(k+1));
            ps.setString(4, "Veh-km/año");
            ps.setDouble(5, ActivityA[i][j][k]);
            ps.executeUpdate();
          }
        }      
      }
      ps.close();
      s.close();
    } catch (Exception e) {
      e.printStackTrace();  
      System.out.println("al escribir PIETDB: tabla ACTFF");
    }
  } //end writeFileActivityA()
  
  
  /**
   * Escribe los datos de las emisiones específicas en el disco, y en la
   * tabla EMIFF del PIETDB
   */
  public void writeFileEmi() throws Exception{
    String auxs1="",auxs2="";
    PrintWriter myPWriter = openPWFile("FFEmi.txt");
    myPWriter.println("----------------------------------");
    myPWriter.println("# Resultados de Emisiones Modelo FF");
    myPWriter.println("----------------------------------");
    myPWriter.println(StringUtil.strformat("Zona",15)+" "+StringUtil.strformat("Región",5)+"  Año    Categoría   Contaminante Emisión [ton/año]");
    myPWriter.println("--------------------------------------------------------------------------------------------------------------------------");
    
    
    for (int i = 0; i < numzones; i++){
      auxs1=StringUtil.strformat(mycentroids[i].getName(),15)+ " "+StringUtil.strformat(mycentroids[i].region,5)+ " ";
      for (int j = 0;j < ano_fin-ano_ini+1; j++){
        auxs2=(ano_ini+j) + " ";
        for (int k = 0; k < 4; k++){
          myPWriter.println( auxs1 + auxs2 + " Cat_"+(k+1)+ " co " +Emi[i][j][k][0]);
          myPWriter.println( auxs1 + auxs2 + " Cat_"+(k+1)+ " hc " +Emi[i][j][k][1]);
          myPWriter.println( auxs1 + auxs2 + " Cat_"+(k+1)+ " mp " +Emi[i][j][k][2]);
          myPWriter.println( auxs1 + auxs2 + " Cat_"+(k+1)+ " nox " +Emi[i][j][k][3]);
          myPWriter.println( auxs1 + auxs2 + " Cat_"+(k+1)+ " sox " +Emi[i][j][k][4]);
        }
      }      
    }
    myPWriter.flush();
    closeActFOS();
    //Se escribe a la BD PIETDB
    try{
      
      Statement s = dBConn.createStatement();
      s.executeUpdate("DELETE * FROM EMIFF");
      PreparedStatement ps = dBConn.prepareStatement("INSERT INTO EMIFF (ano,zona,Modo,Cont,unidad,EMIFF)"+
                                                     "VALUES (?,?,?,?,?,?)");
      
      for (int i = 0; i < numzones; i++){
        for (int j = 0;j < ano_fin-ano_ini+1; j++){
          for (int k = 0; k < 4; k++){
            insertEmi(ps, ano_ini+j, mycentroids[i].getName(), "Cat_"+(k+1), "co", Emi[i][j][k][0]);
            insertEmi(ps, ano_ini+j, mycentroids[i].getName(), "Cat_"+(k+1), "hc", Emi[i][j][k][1]);
            insertEmi(ps, ano_ini+j, mycentroids[i].getName(), "Cat_"+(k+1), "mp", Emi[i][j][k][2]);
            insertEmi(ps, ano_ini+j, mycentroids[i].getName(), "Cat_"+(k+1), "nox", Emi[i][j][k][3]);
            insertEmi(ps, ano_ini+j, mycentroids[i].getName(), "Cat_"+(k+1), "sox", Emi[i][j][k][4]);
          }
        }      
      }
      ps.close();
      s.close();
    } catch (Exception e) {
      e.printStackTrace();  
      System.out.println("al escribir PIETDB: tabla EMIFF");
    }
  } //end writeFileEmi()
  
  /** Inserta un registro de emision en la tabla EMIFF
   */
  private void insertEmi(PreparedStatement ps, int ano, String zona, String modo, String cont, double emi) throws Exception{
    // Positions follow the EMIFF column order: ano, zona, Modo, Cont, unidad, EMIFF.
    ps.setInt(1, ano);
    ps.setString(2, zona);
    ps.setString(3, modo);
    ps.setString(4, cont);
    ps.setString(5, "ton/año");
    ps.setDouble(6, emi);
    ps.executeUpdate();
  } //end insertEmi()
  
  /** Apertura de un archivo de salida, el nombre de este es fname
   * @param fname
   * @return escritor sobre el archivo abierto
   */
  private PrintWriter openPWFile(String fname) throws Exception{
    // Relative to the working directory, with Windows separators. The Resultados folder must
    // already exist, or the stream cannot be opened.
    ActFOS = new FileOutputStream(pietWorkPath+"\\"+fname);
    return new PrintWriter (ActFOS);
  } //end openPWFile()
  
  /**
   * cierra el archivo de salida
   */
  private void closeActFOS() throws Exception{
    // Closes only the stream from the most recent openPWFile. Each open must be closed before the
    // next call replaces ActFOS.
    ActFOS.close();
  }
  
} //end class PIETE
