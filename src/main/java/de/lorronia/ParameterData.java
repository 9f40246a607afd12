/*
 * A mutable holder for one parameter value. The constructor sets only the name. Every other field
 * keeps its Java default (0 for numbers, null for references) until a setter fills it. Only the
 * value, the start date and the owner name can be read back; hydro, block, data type, group and
 * class name can only be set.
 */
package de.lorronia;

import java.util.Calendar;

/**
 * One value of a named parameter: the object that owns it, its date, hydrological sample and
 * block, and how it is stored and grouped.
 */
public class ParameterData {
    /**
     * The only public field, set by the constructor; every other field goes through a setter.
     */
    public String Name;
    private double dValue;
    private Calendar cDateFrom;
    private int nHydro;
    private int nBlock;
    private String strOwnerName;
    private DE_GeneralEnums.databaseDataType eType;
    private DE_GeneralEnums.parameterGroup eGroup;
    private String ClassName;

    public ParameterData(String Name) {
        this.Name = Name;
    }

    public double getdValue() {
        return dValue;
    }

    public void setdValue(double dValue) {
        this.dValue = dValue;
    }

    /**
     * Returns the stored Calendar object itself, so any change the caller makes to it is seen here
     * too.
     */
    public Calendar getcDateFrom() {
        return cDateFrom;
    }

    public void setcDateFrom(Calendar cDateFrom) {
        this.cDateFrom = cDateFrom;
    }

    public void setnHydro(int nHydro) {
        this.nHydro = nHydro;
    }

    public void setnBlock(int nBlock) {
        this.nBlock = nBlock;
    }

    public String getStrOwnerName() {
        return strOwnerName;
    }

    public void setStrOwnerName(String strOwnerName) {
        this.strOwnerName = strOwnerName;
    }

    public void seteType(DE_GeneralEnums.databaseDataType eType) {
        this.eType = eType;
    }

    public void seteGroup(DE_GeneralEnums.parameterGroup eGroup) {
        this.eGroup = eGroup;
    }

    public void setClassName(String ClassName) {
        this.ClassName = ClassName;
    }
}
