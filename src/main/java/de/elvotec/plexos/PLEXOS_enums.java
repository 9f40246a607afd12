/*
 * Integer codes used in the solution tables. The period type and phase values are written as text
 * into a t_key lookup, and report_type is a plain list of four format labels.
 */
package de.elvotec.plexos;

public class PLEXOS_enums {
    public static enum period_type_id{
        Interval(0), Days(1), Months(2), Year(3);
        
        private final int value;
        
        period_type_id(int i){
            this.value = i;
        }
        
        public int getValue(){
            return this.value;
        }
    }
    
    public static enum phase_id{
        LT(1),PASA(2),MT(3),ST(4);//порядок LT = 1, PASA = 2, MT = 3, ST =4
                
        private final int value;
        
        phase_id(int i){
            this.value = i;
        }
        
        public int getValue(){
            return this.value;
        }
    }
    
    public static enum report_type{
        mdb, xml_compact, csv, xml
    }
}
