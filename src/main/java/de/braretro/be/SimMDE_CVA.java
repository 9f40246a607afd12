/*
 * principal fixes the order of work: it opens the connection, then LeerDatos fills AgentesVenta
 * and AgentesCompra through cargar_OfertaAgente, one SimMDE_taboferta per participating unit.
 * After that escribir_ArchCva writes files from AgentesVenta only, and the connection is closed. A
 * producer read error is rethrown and ends the run before any file is written. A buyer read error
 * is only printed, and the run goes on. principal prints whatever exception reaches it.
 */
package de.braretro.be;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Console tool: reads the participating agents' offers from the MDE database (DSN MDE_DBwork)
 * and writes each producer's supply curve to a file <COD_UP>.dat.
 */
public class SimMDE_CVA {

    /**
     * Opened in principal and used by LeerDatos and cargar_OfertaAgente, so it must be set before
     * either runs.
     */
    Connection dbtrab;

    Vector origAgentesVenta = new Vector();
    /**
     * Filled in LeerDatos in COD_UP order; escribir_ArchCva writes one file per entry.
     */
    Vector AgentesVenta = new Vector();
    Vector AgentesCompra = new Vector();
    Vector MejorSolucion = new Vector();

//Algoritmo PL
    SimMDE_ptocva[] transaccion;
    double[] pm_consumidor;
    int[] tipo_interseccion;
    SimMDE_tabresultado[] productor;
    SimMDE_tabresultado[] consumidor;

    SimMDE_CVA() {

        System.out.println("---------- Inicio de Carga de Curvas ------------");
    }

    public static void main(String[] args) {
        new SimMDE_CVA().principal();
    }

    /**
     * Loads the JDBC-ODBC bridge driver and connects to the ODBC data source DBName. If the driver
     * class cannot be loaded, it prints the error and returns null, and principal's catch then
     * prints the NullPointerException raised at setAutoCommit.
     */
    public Connection OpenDataBase(String DBName, String user, String password)
            throws SQLException {
        try {
            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
        } catch (Exception e) {
            String message = e.toString();
            System.out.println("Error: en Connection OpenDatabase " + message);
            return null;
        }

        String dsn = "jdbc:odbc:" + DBName;
        return DriverManager.getConnection(dsn, user, password);
    }

    /**
     * Lee la información programada en la MDE
     */
    private void LeerDatos() throws Exception {

        //Cargar vector de productores
        try {
            Statement s = dbtrab.createStatement();
            ResultSet r = s.executeQuery("SELECT * FROM PRODUCTORES ORDER BY COD_UP , PARTICIPA");
            // Each participating row runs 24 hourly queries in cargar_OfertaAgente while this
            // result set stays open.
            for (; r.next();) {
                boolean participa = r.getBoolean("PARTICIPA");
                // Rows that do not participate are skipped.
                if (!participa) {
                    continue;
                }
                SimMDE_taboferta tof = cargar_OfertaAgente(r, "PRODUCTORES");
                AgentesVenta.addElement(tof);
            }
            s.close();

            System.out.println("lectura OK de PRODUCTORES");
        } catch (Exception e) {
            // Rethrown, so principal stops before escribir_ArchCva runs.
            System.out.println("Error al leer MDE en tabla de parametros PRODUCTORES " + e);
            throw e;
        }

        //    Cargar Vector de Compradores
        try {
            Statement s = dbtrab.createStatement();
            ResultSet r = s.executeQuery("SELECT * FROM COMPRADORES ORDER BY COD_UA , PARTICIPA");
            for (; r.next();) {
                boolean participa = r.getBoolean("PARTICIPA");
                if (!participa) {
                    continue;
                }
                SimMDE_taboferta tof = cargar_OfertaAgente(r, "COMPRADORES");
                AgentesCompra.addElement(tof);
            }
            s.close();

            System.out.println("lectura OK de COMPRADORES");
        } catch (Exception e) {
            // Only printed: AgentesCompra may be partly filled, and the run continues.
            System.out.println("Error al leer MDE en tabla de parametros COMPRADORES " + e);
        }

    }

    /**
     * Hours 1..24 and tramo numbers are used directly as array indices, and index 0 is unused.
     * Tramos must be numbered 1, 2, 3… in each hour. A gap throws, the exception is printed below
     * and thrown on to the caller.
     */
    private SimMDE_taboferta cargar_OfertaAgente(ResultSet result, String agente)
            throws Exception {

        int hora;
        int contt = 0;
        int auxtramo;
        String tablahora = "";
        SimMDE_taboferta tof = new SimMDE_taboferta();

        try {

            String cod_unid;
            String cod_u;
            if (agente.equals("PRODUCTORES")) {
                tablahora = "OVHORA";
                cod_u = "COD_UP ";
                tof.setCod_UP(cod_unid = result.getString("COD_UP"));
                tof.setIng_min_TF(result.getDouble("Ing_min_TF"));

                tof.setIng_min_TV(result.getDouble("Ing_min_TV"));

                tof.setGrad_subida(result.getDouble("Grad_Subida"));

                tof.setGrad_bajada(result.getDouble("Grad_Bajada"));

                tof.setGrad_parada(result.getDouble("Grad_Parada"));

                tof.setGrad_arranque(result.getDouble("Grad_Arranque"));

                tof.setPmax(result.getDouble("PMAX"));
                // The load-variation flag is true only when all four gradients are positive; & on
                // booleans evaluates all four and gives the same result as &&.
                tof.setCon_var_carga((tof.getGrad_subida() > 0) & (tof.getGrad_bajada() > 0) & (tof.getGrad_parada() > 0) & (tof.getGrad_arranque() > 0));
                //constraints de generacion invariante por hora                               
                boolean sino = result.getBoolean("Pt_indivisible");
                int i;
                // The single Pt_indivisible flag is copied into slots 1 to 24, one per hour.
                for (i = 1; i < 25; i++) {
                    tof.getPt_indivisible()[i] = sino;
                } //bucle 3 pt_indivisible

                sino = result.getBoolean("Parada_Prog");
                // Parada_Prog fills slots 1 to 3 only.
                for (i = 1; i < 4; i++) {
                    tof.getParada_programada()[i] = sino;

                } //bucle 3 parada_programada
            } else {
                cod_u = "COD_UA ";
                tof.setCod_UA(cod_unid = result.getString("COD_UA"));
                tablahora = "OAHORA";

            }

            for (hora = 1; hora < 25; hora++) {
                // The table name is tablahora plus the hour, for example OVHORA7 for a producer's
                // hour 7; only the unit code is bound as a parameter.
                PreparedStatement s = dbtrab.prepareStatement("SELECT * FROM " + tablahora
                        + hora + " WHERE (" + cod_u + " = ?) ORDER BY " + cod_u + ", TRAMO, PRECIO");
                s.setString(1, cod_unid);
                ResultSet rowSet = s.executeQuery();
                contt = 0;
                for (; rowSet.next();) {
                    contt++;
                    auxtramo = rowSet.getInt("TRAMO");
                    // Rows come sorted by TRAMO, so the n-th row must carry TRAMO n; tramos 1, 2,
                    // 4 fail on the third row.
                    if (contt != auxtramo) {
                        SimMDE_Error("Error en MDE: tramos inconsistentes en "
                                + tablahora + ", " + cod_unid);
                    }
                    tof.ofhora[hora][auxtramo].precio = rowSet.getDouble("PRECIO");

                    tof.ofhora[hora][auxtramo].energia = rowSet.getDouble("ENERGIA");

                } //bucle 4
                // escribir_ArchCva prints exactly tramos 1 to this count for the hour.
                tof.getNumtramos()[hora] = contt;

                s.close();
            } //bucle 5

        } catch (Exception e) {
            System.out.println("Error al leer MDE en tabla " + tablahora
                    + ": " + e);
            throw e;
        }

        return tof;
    }

    /**
     * Always throws, so a call never returns normally.
     */
    private void SimMDE_Error(String mensaje)
            throws Exception {
        mensaje = "Error: " + mensaje;
        throw new Exception(mensaje);
    }

    void principal() {

        try {

            dbtrab = OpenDataBase("MDE_DBwork", "admin", "DB_PASSWORD");
            dbtrab.setAutoCommit(true);
            LeerDatos();//carga los datos iniciales
            escribir_ArchCva();
            dbtrab.close();
            System.out.println("cerrada la coneccion con MDE");
        } catch (Exception e) {
            System.out.println(" Error en procedimiento:" + e);
        }
    }

    /**
     * Escribe un archivo .dat con la curva de oferta de cada productor.
     */
    void escribir_ArchCva()
            throws Exception {
        // Each producer gets a file named after its COD_UP in the working directory, and an
        // existing file of that name is overwritten.
        for (int i = 0; i < AgentesVenta.size(); i++) {
            SimMDE_taboferta pauxtabla = (SimMDE_taboferta) AgentesVenta.elementAt(i);
            String nomarch = pauxtabla.getCod_UP() + ".dat";
            FileOutputStream os = new FileOutputStream(nomarch);
            PrintStream myPrintStream = new PrintStream(os);
            myPrintStream.println("HORA \t TRAMO \t PRECIO \t ENERGIA");
            for (int hora = 1; hora < 25; hora++) {
                for (int tramo = 1; tramo <= pauxtabla.getNumtramos()[hora]; tramo++) {
                    myPrintStream.println(hora + " \t " + tramo + " \t\t "
                            + pauxtabla.ofhora[hora][tramo].precio + " \t "
                            + pauxtabla.ofhora[hora][tramo].energia);
                }

            } //bucle hora
            myPrintStream.close();
        } //bucle prod
    } //escribir_ArchCva 
}
