package de.braretro;

import de.beldelix.StringUtil;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Runs the whole urban model from its constructor: reads options and inputs from the database,
 * computes activity per subcategory, aggregates it into four categories, computes emissions for
 * five pollutants, and writes text files plus database rows.
 */
public final class PIETUrbano
{
    private PietSchematic sch;
    private Connection dBConn;
    private DeepEdit applet;

    // Definición de Variables
    // Significado: ano_ini, ano_base, ano_fin, numcat, numzones, ["co""hc""mp""nox""sox""CC"]
    // ["ingr_viv""km""pib""pob""sup"], tdb_centroid, FAU, Data, Actividad
    //
    public  int         ano_ini = 2002, ano_base = 2001, ano_fin = 2012, numcat = 0, numzones = 0;
    public  tdb_centroid mycentroids[];
    /**
     * FAU[subcat - 1][variable][0 = coef, 1 = pot], variable in VE order.
     */
    private double      FAU[][][] = null;
    /**
     * Data[zone][year - ano_ini][variable], variable in VE order.
     */
    private double      Data[][][] = null;
    private double      Activity[][][] = null;
    private double      ActivityA[][][] = null;
    private double      Act_A_Factor[][] = null;
    private double      DataEmi[][][] = null;
    private double      DataCom[][][] = null;
    /**
     * Emi[zone][year - ano_ini][category][pollutant], pollutant 0 to 4 in Cont order.
     */
    private double      Emi[][][][] = null;
    public String       Cont[] = null; // Esta se inicia con los Contaminantes
    public String       VE[] = null;   // Esta se inicia con las Variables Explicativas
    String              pietWorkPath = "..\\run\\PIETFiles\\Resultados";
    FileOutputStream    ActFOS;

    PIETUrbano (PietSchematic psch, Connection pdBConn, DeepEdit depApp)
    {

        this.sch    = psch;
        this.dBConn = pdBConn;
        this.applet = depApp;
        System.out.println ("--------------------------------------------");
        System.out.println ("INICIO: Modelo Urbano");
        System.out.println ("--------------------------------------------");

        try
        {
            System.out.print ("Leyendo Datos... ");
            // Order matters: getOptions fixes the year range that init uses to size arrays, init
            // builds the centroid list that zonenum needs in getData and getEmi, calcActivityA
            // needs Activity, and calcEmi needs ActivityA.
            getOptions ();
            init ();
            getData ();
            getEmi ();
            System.out.println ("OK !");

            System.out.print ("Calculando Niveles de Actividad... ");
            calcActivity ();
            System.out.println ("OK !");
            System.out.print ("Guardando Resultados de Actividad... ");
            writeFileActivity ();
            calcActivityA ();
            writeFileActivityA ();
            System.out.println ("OK !");

            System.out.print ("Calculando Niveles de Emisiones... ");
            calcEmi ();
            System.out.println ("OK !");
            System.out.print ("Guardando Resultados de Emisiones... ");
            writeFileEmi ();
            System.out.println ("OK !");
        }
        catch (Exception e)
        {
            // Any exception skips all remaining steps; output files written before it stay as they
            // are.
            System.out.println ("Problema en Rutina" + e);
            applet.frame.MyPietEditFrame.showError (e);
            return;
        }

        System.out.println ("--------------------------------------------");
        System.out.println ("FIN: Modelo Urbano");
        System.out.println ("--------------------------------------------");
    }

    public void  getOptions ()
        throws Exception
    {
        // Obtiene Opciones de Modelo Urbano desde dBConn y las almacena en los
        // siguientes atributos:
        //
        //  ano_ini;        // Año inicial para estimaciones
        //  ano_fin;        // Año final para estimaciones
        //  ano_base        // Año base del Modelo Urbano
        //

        Statement  s = dBConn.createStatement ();
        ResultSet  r =  s.executeQuery ("SELECT * FROM OPTIONS");

        // With several OPTIONS rows the last one wins; with none the field defaults stay. Any year
        // of 0 or less aborts the run. ano_fin must not precede ano_ini, since init sizes the
        // arrays with ano_fin - ano_ini + 1 year slots.
        while (r.next ())
        {
            ano_base = r.getInt ("ano_base");
            ano_ini  = r.getInt ("ano_ini");
            ano_fin  = r.getInt ("ano_fin");
            if (ano_base <= 0 || ano_ini <= 0 || ano_fin <= 0)
            {
                // Si encuentra dato erroneo o falta, lo indica
                //
                throw new PIETException (" Dato erroneo o no encontrado en OPTIONS, PIETDB");
            }
        }
        s.close ();
    }

// Método para inicializar todas las Variables Utilizadas para el caso URBANO

    public void  init ()
        throws Exception
    {
        // VAR Temporales
        int         count = 0, auxi2 = 0;

        // Nombres de Contaminantes y Variables Explicativas
        //
        Cont    = new String [6];
        Cont[0] = "co";
        Cont[1] = "hc";
        Cont[2] = "mp";
        Cont[3] = "nox";
        Cont[4] = "sox";
        Cont[5] = "CC";

        VE    = new String [5];
        VE[0] = "ingr_viv";
        VE[1] = "km";
        VE[2] = "pib";
        VE[3] = "pob";
        VE[4] = "sup";

        // Rutina para encontrar el numero de comunas, y cargar el array de centroides
        // correspondientes
        //
        numzones = 0;
        for (int ix = 0; ix < sch.Components.size(); ix++)
        {
            comp TempComponent = (comp)sch.Components.elementAt(ix);
            if (TempComponent instanceof tdb_centroid)
            {
                numzones++;
            }
        }

        // Counting first sizes the array exactly; it keeps the order of sch.Components, which is
        // the zone index everywhere else.
        mycentroids = new tdb_centroid [numzones];
        count = 0;

        for (int ix = 0; ix < sch.Components.size(); ix++)
        {
            comp TempComponent = (comp)sch.Components.elementAt(ix);
            if (TempComponent instanceof tdb_centroid)
            {
                // The component's own name is uppercased in place, so zonenum, the database rows
                // and every zona value read from the tables are compared against uppercase names.
                TempComponent.setName (TempComponent.getName().toUpperCase());
                mycentroids[count++] = (tdb_centroid)TempComponent;
            }
        }

        // Rutina para leer datos de la tabla FAU
        //
        Statement  s = dBConn.createStatement ();
        ResultSet  r =  s.executeQuery ("SELECT * FROM FAU order by subcat");

        numcat = 0;
        while (r.next ())
        {
            // Registro leido corresponde a Categoría
            //
            auxi2    = r.getInt("subcat");
            // subcat is 1-based and numcat becomes its highest value, so gaps leave all-zero rows
            // and an empty table gives numcat 0.
            numcat   = Math.max (numcat, auxi2);
        }
        FAU      = new double [numcat][5][2];
        for (int i = 0; i < numcat; i++)
        {
            for (int j = 0; j < 5; j++) for (int k = 0; k < 2; k++) FAU [i][j][k] = 0;
        }

        // Re-executing the same Statement closes the previous ResultSet. A var_exp not in VE makes
        // VEnum return -1 and the store below throws, aborting the run. A pair absent here keeps
        // coef 0 and adds nothing to the activity.
        r = s.executeQuery ("SELECT * FROM FAU order by subcat,var_exp");
        int nnumcat = 0;
        count = 0;
        while (r.next ())
        {
            // Registro leido corresponde a Categoría
            //
            nnumcat   = r.getInt("subcat")-1;
            count     = VEnum(r.getString("var_exp"));
            FAU [nnumcat][count][0] = r.getDouble("coef");
            FAU [nnumcat][count][1] = r.getDouble("pot");
        }
        s.close ();

        // Arreglo donde se cargarán los datos de entrada
        //
        Data      = new double [numzones][ano_fin-ano_ini+1][5];
        // Zero marks a missing value; calcActivity skips it.
        for (int i = 0; i < numzones; i++)
        {
            for (int j = 0; j < ano_fin-ano_ini+1; j++) for (int k = 0; k < 5; k++) Data [i][j][k] = 0;
        }
        // Arreglo donde se cargarán los factores necesario para la suma por categoría
        //
        Act_A_Factor      = new double [numzones][4];
        for (int i = 0; i < numzones; i++)
        {
            // A factor of 1 leaves the aggregate unscaled for zones and modes missing from
            // ACTURBANOFAC.
            for (int m = 0; m < 4; m++) Act_A_Factor [i][m] = 1;
        }

    }

// Método para leer Datos de las Variables Explicativas y Guardados en Data[zona][ano-ano_ini][variable]

    public void  getData ()
        throws Exception
    {
        // Variables
        //
        String      region = ""; //region que se está leyendo (V , R)
        String      zona = ""; //zona que se está leyendo (zona1 ...)
        double      value = 0;

        // Obtiene valores de cada variable explicativa por zona y año desde dBConn y
        // los almacena en Data[zona][ano-ano_ini][variable]
        //
        // LEER TABLA IPV
        //
        Statement  s = dBConn.createStatement ();
        // Years outside ano_ini..ano_fin and unknown zones are skipped; a repeated zone and year
        // keeps the last row read.
        ResultSet  r =  s.executeQuery ("SELECT * FROM IPV ORDER BY ano");
        while (r.next ())
        {
          int ano = r.getInt ("ano");
          zona    = r.getString ("zona");
          value   = r.getDouble ("IPV");
          // comprobamos que el año sea válido
          if (ano >= ano_ini && ano <= ano_fin)
            {
              int auxi = zonenum (zona);
              if (auxi == -1 )
                {
                  // interrumpimos la actual iteración
                  //
                  continue;
                }
              Data [auxi][ano-ano_ini][0]  = value;
            }
        }
        //
        // LEER TABLA CAM
        // ======================================================
        r = s.executeQuery ("SELECT * FROM CAM ORDER BY ano");
        while (r.next ())
        {
          int ano    = r.getInt ("ano");
          zona    = r.getString ("zona");
          value  = r.getDouble ("CAM");
          // comprobamos que el año sea válido
          if (ano >= ano_ini && ano <= ano_fin)
          {
              int auxi = zonenum (zona);
              if (auxi == -1)
              {
                  // interrumpimos la actual iteración
                  //
                  continue;
              }
              Data [auxi][ano-ano_ini][1]   = value;
          }
        }
        //
        // LEER TABLA PIB
        // ======================================================
        r = s.executeQuery ("SELECT * FROM PIB ORDER BY ano");
        while (r.next ())
        {
          int ano   = r.getInt ("ano");
          region    = r.getString ("zona");
          value     = r.getDouble ("PIB");
          // comprobamos que el año sea válido
          if (ano >= ano_ini && ano <= ano_fin)
          {
            for (int i = 0; i < numzones; i++)
            {
              tdb_centroid Tempcentroid = mycentroids[i];
              // PIB is given per region and copied to every centroid whose region equals the zona
              // column exactly.
              if (Tempcentroid.region.equals (region))
              {
                  Data [i][ano-ano_ini][2]         = value;
              }
            }
          }
        }
        //
        // LEER TABLA POB
        // ======================================================
        r = s.executeQuery ("SELECT * FROM POB ORDER BY ano");
        while (r.next ())
        {
            int ano   = r.getInt ("ano");
            zona    = r.getString ("zona");
            value = r.getDouble ("POB");
            // comprobamos que el año sea válido
            if (ano >= ano_ini && ano <= ano_fin)
            {
                int auxi = zonenum (zona);
                if (auxi == -1 )
                {
                  // interrumpimos la actual iteración
                    //
                  continue;
                }
                Data [auxi][ano-ano_ini][3]    = value;
            }
        }
        //
        // LEER TABLA ZONA (Superficie), mismo valor para todos los años
        // ======================================================
        s.close ();
        s = dBConn.createStatement ();
        r = s.executeQuery ("SELECT * FROM ZONA ORDER BY ano");
        while (r.next ())
        {
            int ano   = r.getInt ("ano");
            zona    = r.getString ("zona");
            value     = r.getDouble ("superficie");
            // Surface has no year axis: the ano column is ignored and the value fills every year.
            // An unknown zone is skipped for all years.
            for (int i = 0; i < ano_fin-ano_ini+1; i++)
            {
                int auxi = zonenum (zona);
                if (auxi == -1 )
                {
                  // interrumpimos la actual iteración del ForLoop
                    //
                  continue;
                }
                Data [auxi][i][4]     = value;
            }
        }
        //
        // LEER TABLA ACTURBANOFAC (Factores para Actividad Agregada)
        // ======================================================
        s.close ();
        s = dBConn.createStatement ();
        r = s.executeQuery ("SELECT * FROM ACTURBANOFAC ORDER BY Id");
        while (r.next ())
        {
            zona    = r.getString ("zona");
            int modo= r.getInt ("Modo");
            value   = r.getDouble ("Factor");
            for (int i = 0; i < ano_fin-ano_ini+1; i++)
            {
                int auxi = zonenum (zona);
                if (auxi == -1)
                {
                  // interrumpimos la actual iteración del ForLoop
                  //
                    continue;
                }
                // Modo is 1-based and must be 1 to 4 to fit the four factor slots.
                Act_A_Factor [auxi][modo-1]     = value;
            }
        }
        s.close ();
    }

// Determina la Actividad Estimada, con los datos ya cargados

    public void  calcActivity ()
        throws Exception
    {
        // Inicializa valores del arreglo Activity en 0.
        //
        Activity      = new double [numzones][ano_fin-ano_ini+1][numcat];
        //
        // Factores de normalización de cada variable explicativa
        double fac[] = new double [5];
        //
        fac[0] = 690507.7851498683; // ingr_viv
        fac[1] = 12378; // km
        fac[2] = 15804529.4256; // PIB
        fac[3] = 5409484; // POB
        fac[4] = 67602;   // Sup

        // Factores de escala por subcategoría
        double face[] = new double [17];

	face[0] = 1098333682;
	face[1] = 1098333682;
	face[2] = 1098333682;
	face[3] = 1098333682;
	face[4] = 572925950;
	face[5] = 395031000;
        face[6] = 339434000;
	face[7] = 240920000;
	face[8] = 238956000;
	face[9] = 200095407;
	face[10] = 2239197000.0;
	face[11] = 248674000;
	face[12] = 7644743252.0;
	face[13] = 2193769880.0;
	face[14] = 118087000;
	face[15] = 3253576616.0;
	face[16] = 1122572810;

        //
        // Calcula Actividad y se guarda en arreglo Activity:
        //
        for (int i = 0; i < numzones; i++)
        {
          for (int j = 0; j < ano_fin-ano_ini+1; j++)
          {
            for (int k = 0; k < numcat; k++)
            {
              Activity [i][j][k] = 0;
              // Each subcategory is the sum of coef * (value / fac)^pot over the five variables,
              // with coef and pot taken from FAU[k][ve]. Worked: coef 0.5, pot 2 and a POB of
              // 10818968, twice fac[3], add 0.5 * 2^2 = 2. A zero value is skipped, so missing
              // data adds nothing instead of coef when pot is 0, or Infinity when pot is negative.
              for (int ve = 0; ve < 5; ve++)
              {
                // Recorre cada variable explicativa y multiplica por los factores
                //
                if (Data [i][j][ve] != 0)
                {Activity [i][j][k] += FAU [k][ve][0]*Math.pow (Data [i][j][ve]/fac[ve],FAU [k][ve][1]);}
              }
              // face[k] scales the whole sum at once. face has 17 entries, so FAU must not define
              // a subcategory above 17 or this index throws.
              Activity [i][j][k] *= face[k];
            }
          }
        }
    }

// Determina la Actividad Agregada, con los cálculos ya realizados

    public void  calcActivityA ()
        throws Exception
    {
        ActivityA      = new double [numzones][ano_fin-ano_ini+1][4];
        for (int i = 0; i < numzones; i++)
        {
          for (int j = 0; j < ano_fin-ano_ini+1; j++)
          {
            // Category 1 (index 0) sums subcategories 6 to 12, category 2 sums 1 to 5, category 3
            // sums 13 to 15 and category 4 sums 16 and 17. Reading index 16 means FAU must define
            // all 17 subcategories; with numcat below 17, Activity is too short and the run
            // aborts.
            for (int l = 5; l < 12; l++)
            {
                ActivityA [i][j][0]+= Activity [i][j][l];
            }
            for (int l = 0; l < 5; l++)
            {
                ActivityA [i][j][1]+= Activity [i][j][l];
            }
            for (int l = 12; l < 15; l++)
            {
                ActivityA [i][j][2]+= Activity [i][j][l];
            }
            for (int l = 15; l < 17; l++)
            {
                ActivityA [i][j][3]+= Activity [i][j][l];
            }
                // Each category is scaled by the ACTURBANOFAC factor for its Modo, stored at Modo
                // - 1; zones without rows keep the default factor of 1.
                ActivityA [i][j][0]*= Act_A_Factor[i][0];
                ActivityA [i][j][1]*= Act_A_Factor[i][1];
                ActivityA [i][j][2]*= Act_A_Factor[i][2];
                ActivityA [i][j][3]*= Act_A_Factor[i][3];
            }
        }
    }


    // Lee Valores de Emisiones y Estructura Flota

    public void getEmi()
    throws Exception {
        //
        // Variables
        //

        String zona = ""; //zona que se está leyendo (zona1 ...)
        String co = "";  //contaminante que se está leyendo

        // Inicializa valores de los arreglos DataEmi y DataCom en 0.
        //
        DataEmi = new double [numzones][6][18];
        for (int i = 0; i < numzones; i++)
        {
            for (int k = 0; k < 6; k++)
                 for (int l = 0; l < 18; l++) DataEmi [i][k][l] = 0;
        }

        DataCom = new double [numzones][ano_fin-ano_ini+1][18];
        for (int i = 0; i < numzones; i++)
        {
          for (int j = 0; j < ano_fin-ano_ini+1; j++)
            for (int l = 0; l < 18; l++) DataCom [i][j][l] = 0;
        }

        // LEER TABLA DE EMISIONES TP
        // ======================================================
        //
        Statement  s = dBConn.createStatement ();
        // Column names are global: FE_TP fills slots 0-8 from sub_1..sub_9, FE_CARGA slots 9-12
        // from sub_10..sub_13, FE_VLP slots 13-15 from sub_14..sub_16 and FE_VLC slots 16-17 from
        // sub_17..sub_18. A pollutant name not in Cont gives index -1 and aborts the run; rows for
        // unknown zones are skipped.
        ResultSet  r =  s.executeQuery ("SELECT * FROM FE_TP");
        while (r.next ())
        {
            // registro leido corresponde a un contaminante
            //
            co   = r.getString ("co");
            zona = r.getString ("zona");
            int auxi = zonenum (zona);
            if (auxi >= 0 )
            {
                for (int i = 0; i < 9; i++) DataEmi [auxi][contnum (co)][i]  = r.getDouble ("sub_"+(i+1));
            }
        }

        // LEER TABLA DE EMISIONES DE CARGA
        // ======================================================
        r =  s.executeQuery ("SELECT * FROM FE_CARGA");
        while (r.next ())
        {
            // registro leido corresponde a un contaminante
            //
            co   = r.getString ("co");
            zona = r.getString ("zona");
            int auxi = zonenum (zona);
            if (auxi >= 0 )
            {
                for (int i = 9; i < 13; i++) DataEmi [auxi][contnum (co)][i]  = r.getDouble ("sub_"+(i+1));
            }
        }

        // LEER TABLA DE EMISIONES VLP
        // ======================================================
        r =  s.executeQuery ("SELECT * FROM FE_VLP");
        while (r.next ())
        {
            // registro leido corresponde a un contaminante
            //
            co   = r.getString ("co");
            zona = r.getString ("zona");
            int auxi = zonenum (zona);
            if (auxi >= 0 )
            {
                for (int i = 13; i < 16; i++) DataEmi [auxi][contnum (co)][i]  = r.getDouble ("sub_"+(i+1));
            }
        }

        // LEER TABLA DE EMISIONES VLC
        // ======================================================
        r =  s.executeQuery ("SELECT * FROM FE_VLC");
        while (r.next ())
        {
            // registro leido corresponde a un contaminante
            //
            co   = r.getString ("co");
            zona = r.getString ("zona");
            int auxi = zonenum (zona);
            if (auxi >= 0 )
            {
                for (int i = 16; i < 18; i++) DataEmi [auxi][contnum (co)][i]  = r.getDouble ("sub_"+(i+1));
            }
        }


        // LEER TABLA DE COMPOSICION DE FLOTA TP
        // ======================================================
        //
        s.close ();
        s = dBConn.createStatement ();
        // Composition rows use the same global sub_N slots as the emission factors; rows outside
        // ano_ini..ano_fin or for unknown zones are skipped.
        r =  s.executeQuery ("SELECT * FROM COMP_TP");
        while (r.next ())
        {
            int ano   = r.getInt ("ano");
            zona    = r.getString ("zona");
            int auxi = zonenum (zona);
            if (auxi >= 0 && ano <= ano_fin && ano >= ano_ini)
            {
                for (int i = 0; i < 9; i++)
                {
                    DataCom [auxi][ano-ano_ini][i]  = r.getDouble ("sub_"+(i+1));
                }
            }
        }

        // LEER TABLA DE COMPOSICION DE FLOTA DE CARGA
        // ======================================================
        //
        r =  s.executeQuery ("SELECT * FROM COMP_CARGA");
        while (r.next ())
        {
            int ano   = r.getInt ("ano");
            zona    = r.getString ("zona");
            int auxi = zonenum (zona);
            if (auxi >= 0 && ano <= ano_fin && ano >= ano_ini)
            {
                for (int i = 9; i < 13; i++)
                {
                    DataCom [auxi][ano-ano_ini][i]  = r.getDouble ("sub_"+(i+1));
                }
            }
        }

        // LEER TABLA DE COMPOSICION DE FLOTA DE VLP
        // ======================================================
        //
        r =  s.executeQuery ("SELECT * FROM COMP_VLP");
        while (r.next ())
        {
            int ano   = r.getInt ("ano");
            zona    = r.getString ("zona");
            int auxi = zonenum (zona);
            if (auxi >= 0 && ano <= ano_fin && ano >= ano_ini)
            {
                for (int i = 13; i < 16; i++)
                {
                    DataCom [auxi][ano-ano_ini][i]  = r.getDouble ("sub_"+(i+1));
                }
            }
        }

        // LEER TABLA DE COMPOSICION DE FLOTA DE VLC
        // ======================================================
        //
        r =  s.executeQuery ("SELECT * FROM COMP_VLC");
        while (r.next ())
        {
            int ano   = r.getInt ("ano");
            zona    = r.getString ("zona");
            int auxi = zonenum (zona);
            if (auxi >= 0 && ano <= ano_fin && ano >= ano_ini)
            {
                for (int i = 16; i < 18; i++)
                {
                    DataCom [auxi][ano-ano_ini][i]  = r.getDouble ("sub_"+(i+1));
                }
            }
        }
        s.close ();
    }

    // Calcula Total de Emisiones por categoría y contaminante
    
    public void calcEmi()
    throws Exception {
        //
        // Variables
        //

        Emi = new double [numzones][ano_fin-ano_ini+1][4][5];
        for (int i = 0; i < numzones; i++)
        {
          for (int j = 0; j < ano_fin-ano_ini+1; j++)
           for (int k = 0; k < 5; k++)
          for (int l = 0; l < 4; l++) Emi [i][j][l][k] = 0;
        }

        for (int i = 0; i < numzones; i++)
        {
          for (int j = 0; j < ano_fin-ano_ini+1; j++)
          {
            for (int k = 0; k < 5; k++)
            {
                // Only pollutants 0 to 4 are summed. Each category uses the same column range that
                // getEmi fills for TP, CARGA, VLP and VLC, and DataCom is taken as a percentage,
                // hence the division by 100.
                for (int l = 0; l < 9; l++) Emi [i][j][0][k]  += DataEmi [i][k][l]*DataCom [i][j][l]/100;
                for (int l = 9; l < 13; l++) Emi [i][j][1][k]  += DataEmi [i][k][l]*DataCom [i][j][l]/100;
                for (int l = 13; l < 16; l++) Emi [i][j][2][k]  += DataEmi [i][k][l]*DataCom [i][j][l]/100;
                for (int l = 16; l < 18; l++) Emi [i][j][3][k]  += DataEmi [i][k][l]*DataCom [i][j][l]/100;
                // The multiply sits inside the pollutant loop, after that pollutant's four sums,
                // so each Emi cell is scaled exactly once. Worked: a factor of 2.0 with a 50
                // percent share gives 1.0, and an aggregate activity of 3000000 turns it into 3.0.
                Emi [i][j][0][k] *= ActivityA [i][j][0]/1000000;
                Emi [i][j][1][k] *= ActivityA [i][j][1]/1000000;
                Emi [i][j][2][k] *= ActivityA [i][j][2]/1000000;
                Emi [i][j][3][k] *= ActivityA [i][j][3]/1000000;
            }
          }
        }
    }

    //
    // Methods
    //

// Determina el número de la Zona Actual
    public int zonenum (String cname)
    {
    // Search for the zone Number that has the given String cname as its name
    // return it if found, or -1 if zone is not found
    //
        for (int i = 0; i < numzones; i++)
        {
            tdb_centroid Tempcentroid = mycentroids[i];
            // Exact, case-sensitive match against the uppercased names; the first match wins, and
            // -1 means no zone.
            if ( Tempcentroid.getName ().equals (cname))
            return i;
        }
        return -1;
    }

// Determina el número del Contaminante Actual
    public int contnum (String cname)
    {
        // Search for the contaminant Number that has the given String cname as its name
        // return it if found, or -1 if contaminant is not found
        //
        for (int i = 0; i < 6; i++)
        {
            if ( Cont[i].equals (cname) )
            return i;
        }
        return -1;
    }

// Determina el número de la VE Actual
    public int VEnum (String cname)
    {
    // Search for the VE Number that has the given String cname as its name
    // return it if found, or -1 if VE is not found
    //
        for (int i = 0; i < 5; i++)
        {
            if (VE[i].equals (cname))
            return i;
        }
        return -1;
    }

    // Imprime Actividad en un archivo informativo .txt
    public void writeFileActivity ()
    throws Exception
    {
        // Declara variables
        //
        String auxs1 = "", auxs2 = "";

        // Imprime resultados
        //
        PrintWriter myPWriter = this.openPWFile ("UrbanoActivity.txt");
        myPWriter.println ("----------------------------------");
        myPWriter.println ("# Resultados del Modelo Urbano");
        myPWriter.println ("----------------------------------");
        //
        myPWriter.println (StringUtil.strformat ("Zona",15)+" "+StringUtil.strformat ("Región", 5)+"  Año    Subcategoría   Actividad [Veh-km/año]");
        myPWriter.println ("-----------------------------------------------------------------------------------------------");
        for (int i = 0; i < numzones; i++)
        {
            auxs1 = StringUtil.strformat (mycentroids[i].getName (),15)+" "+StringUtil.strformat (mycentroids[i].region,5)+" ";
            for (int j = 0; j < ano_fin-ano_ini+1; j++)
            {
                auxs2 = (ano_ini+j)+" ";
                for (int k = 0; k < numcat; k++)
                myPWriter.println (auxs1+auxs2+" Sub_"+(k+1)+" "+Activity[i][j][k]);
            }
        }
        // Only the FileOutputStream is closed, never the PrintWriter, so this flush is what moves
        // the buffered text into the file. It must stay before closeActFOS.
        myPWriter.flush ();
        this.closeActFOS ();

    }

    // Imprime Actividad Agregada en un archivo informativo .txt
    public void writeFileActivityA ()
    throws Exception
    {
        // Declara variables
        //
        String auxs1 = "", auxs2 = "";

        // Imprime resultados
        //
        PrintWriter myPWriter = this.openPWFile ("UrbanoActivityA.txt");
        myPWriter.println ("----------------------------------");
        myPWriter.println ("# Resultados del Modelo Urbano Agregado");
        myPWriter.println ("----------------------------------");
        //
        myPWriter.println (StringUtil.strformat ("Zona",15)+" "+StringUtil.strformat ("Región", 5)+"  Año    Categoría   Actividad [Veh-km/año]");
        myPWriter.println ("-----------------------------------------------------------------------------------------------");
        for (int i = 0; i < numzones; i++)
        {
            auxs1 = StringUtil.strformat (mycentroids[i].getName (),15)+" "+StringUtil.strformat (mycentroids[i].region,5)+" ";
            for (int j = 0; j < ano_fin-ano_ini+1; j++)
            {
                auxs2 = (ano_ini+j)+" ";
                for (int k = 0; k < 4; k++)
                    myPWriter.println (auxs1+auxs2+" Cat_"+(k+1)+" "+ActivityA[i][j][k]);
            }
        }
        myPWriter.flush ();
        this.closeActFOS ();
    
        // Imprime Resultados en la Base de Datos
        // Limpia resultados anteriores:
        //
    
        try
        {
            Statement s = dBConn.createStatement ();
            // Every row not for SANTIAGO is removed, but rows are inserted back only for
            // CONCEPCION and VALPARAISO, so other zones appear only in the text file. The names
            // compare against the centroid names uppercased in init.
            s.executeUpdate ("DELETE * FROM ACTURBANO WHERE (zona<>'SANTIAGO')");
            for (int i = 0; i < numzones; i++)
            {
                if (mycentroids[i].getName ().equals ("CONCEPCION") || 
                        mycentroids[i].getName ().equals ("VALPARAISO"))
                {
                    for (int j = 0; j < ano_fin-ano_ini+1; j++)
                    {
                        // Four rows per zone and year, so an 11-year range writes 44 rows for each
                        // of the two zones.
                        for (int k = 0; k < 4; k++)
                            s.executeUpdate ("INSERT INTO ACTURBANO (ano,zona,Modo,unidad,ACTURBANO)VALUES "+
                            "("+(ano_ini+j)+",'"+mycentroids[i].getName ()+"','Cat_"+(k+1)+"','Veh-km/año',"+ActivityA[i][j][k]+")");
                    }
                }
            }
            s.close ();
        }
        catch (Exception e)
        {
            // A database failure is shown but not rethrown, so the constructor still goes on to
            // the emission steps.
            applet.frame.MyPietEditFrame.showError (e);
        }
    }
    // Imprime Emisiones en un archivo informativo .txt
    public void writeFileEmi ()
    throws Exception
    {
        // Declara variables
        //
        String auxs1 = "", auxs2 = "";

        // Imprime resultados
        //
        PrintWriter myPWriter = this.openPWFile ("UrbanoEmi.txt");
        myPWriter.println ("----------------------------------");
        myPWriter.println ("# Resultados de Emisiones Modelo Urbano");
        myPWriter.println ("----------------------------------");
        //
        myPWriter.println (StringUtil.strformat ("Zona",15)+" "+StringUtil.strformat ("Región", 5)+"  Año    Categoría   Contaminante Emisión [ton/año]");
        myPWriter.println ("--------------------------------------------------------------------------------------------------------------------------");
        for (int i = 0; i < numzones; i++)
        {
            auxs1 = StringUtil.strformat (mycentroids[i].getName (),15)+" "+StringUtil.strformat (mycentroids[i].region,5)+" ";
            for (int j = 0; j < ano_fin-ano_ini+1; j++)
            {
                auxs2 = (ano_ini+j)+" ";
                for (int k = 0; k < 4; k++)
                {
                    myPWriter.println (auxs1+auxs2+" Cat_"+(k+1)+" co "+Emi[i][j][k][0]);
                    myPWriter.println (auxs1+auxs2+" Cat_"+(k+1)+" hc "+Emi[i][j][k][1]);
                    myPWriter.println (auxs1+auxs2+" Cat_"+(k+1)+" mp "+Emi[i][j][k][2]);
                    myPWriter.println (auxs1+auxs2+" Cat_"+(k+1)+" nox "+Emi[i][j][k][3]);
                    myPWriter.println (auxs1+auxs2+" Cat_"+(k+1)+" sox "+Emi[i][j][k][4]);
                 }
            }
        }
        myPWriter.flush ();
        this.closeActFOS ();

        // Imprime Resultados en la Base de Datos
        // Limpia resultados anteriores:
        //
       try
            {
            Statement s = dBConn.createStatement ();
            s.executeUpdate ("DELETE * FROM EMIURBANO WHERE (zona<>'SANTIAGO')");
            for (int i = 0; i < numzones; i++)
            {
                if (mycentroids[i].getName ().equals ("CONCEPCION") || 
                        mycentroids[i].getName ().equals ("VALPARAISO"))
                {
                    for (int j = 0; j < ano_fin-ano_ini+1; j++)
                    {
                        // Five pollutant rows for each of the four categories, so an 11-year range
                        // writes 220 rows per zone.
                        for (int k = 0; k < 4; k++)
                        {
                            s.executeUpdate ("INSERT INTO EMIURBANO (ano,zona,Modo,Cont,unidad,EMIURBANO)VALUES "+
                                "("+(ano_ini+j)+",'"+mycentroids[i].getName ()+"','Cat_"+(k+1)+"','co','ton/año',"+Emi[i][j][k][0]+")");
                            s.executeUpdate ("INSERT INTO EMIURBANO (ano,zona,Modo,Cont,unidad,EMIURBANO)VALUES "+
                                "("+(ano_ini+j)+",'"+mycentroids[i].getName ()+"','Cat_"+(k+1)+"','hc','ton/año',"+Emi[i][j][k][1]+")");
                            s.executeUpdate ("INSERT INTO EMIURBANO (ano,zona,Modo,Cont,unidad,EMIURBANO)VALUES "+
                                "("+(ano_ini+j)+",'"+mycentroids[i].getName ()+"','Cat_"+(k+1)+"','mp','ton/año',"+Emi[i][j][k][2]+")");
                            s.executeUpdate ("INSERT INTO EMIURBANO (ano,zona,Modo,Cont,unidad,EMIURBANO)VALUES "+
                                "("+(ano_ini+j)+",'"+mycentroids[i].getName ()+"','Cat_"+(k+1)+"','nox','ton/año',"+Emi[i][j][k][3]+")");
                            s.executeUpdate ("INSERT INTO EMIURBANO (ano,zona,Modo,Cont,unidad,EMIURBANO)VALUES "+
                                "("+(ano_ini+j)+",'"+mycentroids[i].getName ()+"','Cat_"+(k+1)+"','sox','ton/año',"+Emi[i][j][k][4]+")");
                        }
                    }
                }
            }
            s.close ();
        }
        catch (Exception e)
        {
            // A database failure is shown but not rethrown; the text file has already been
            // written.
            applet.frame.MyPietEditFrame.showError (e);
        }
    }

    private PrintWriter openPWFile (String fname)
        throws Exception
    {
        // ActFOS holds one stream at a time, so each open must be followed by closeActFOS before
        // the next file is opened. An existing file is overwritten, and the Resultados folder,
        // resolved against the working directory, must already exist.
        ActFOS = new FileOutputStream (pietWorkPath+"\\"+fname);
        return new PrintWriter (ActFOS);
    }

    private void closeActFOS ()
    throws Exception
    {
        ActFOS.close ();
    }

}
