/*
 * Groups the application's shared enumerations as nested types. Some carry an explicit int code
 * read through getValue, while the rest are plain sets of named constants with no extra data.
 */
package de.lorronia;

public class DE_GeneralEnums {

    /**
     * Codes run 0 through 16 in declaration order, so getValue equals ordinal() here; inserting a
     * constant mid-list without renumbering the codes would end that match.
     */
    public enum SimulationType {

        LF(0), ECDB(1), ECD(2), SQPV(3), OPF(4), GA(5), DME(6),
        DME2(7), EQUIV(8), ADMIT(9), DCFUZZYLF(10),
        JLF(11), DCLF(12), DLFDG(13), Transmission_Pricing(14),
        JavaShC(15), EBDG(16);

        private final int value;

        SimulationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    };

    /**
     * Codes 0 to 2 follow declaration order, as in SimulationType.
     */
    public enum editor {

        Power(0), Market(1), Hydro(2);
        private final int value;

        editor(int Value) {
            this.value = Value;
        }

        public int getValue() {
            return value;
        }
    };

    public enum FontSize {

        /**
         * These values are not positions: 10, 14 and 18, four apart, so getValue and ordinal()
         * differ here.
         */
        Small(10), Medium(14), Large(18);
        private final int value;

        FontSize(int Value) {
            this.value = Value;
        }

        public int getValue() {
            return value;
        }
    };

    public enum Language {

        /**
         * English is 0 and Spanish 1, matching their order.
         */
        English(0), Spanish(1);
        private final int value;

        Language(int Value) {
            this.value = Value;
        }

        public int getValue() {
            return value;
        }
    };

    /**
     * No codes here: callers can rely only on the constant names.
     */
    public enum CongestionType {

        BranchLoadMargin, MarginalCostDiff
    };

    public enum DatabaseVendor {

        MSAccess, SQLite, MySQL
    };

    public enum VoltageColorStyle {

        Classic, DarkGrayScale, LightGrayScale, Blue
    };

    public enum ChartColorStyle {

        Native, Default, Classic, LightBlue, DarkBlue, DarkGrayScale
    };

    public enum DispatchSoftware {
        PLEXOS_ST, PLEXOS_MT, PLEXOS_LT, PLP, PCP, OSE2000, PET, SDDP, NCP
    }

    public enum databaseDataType {

        StringValue, DoubleValue, DateValue, BooleanValue, IntegerValue
    }

    public enum parameterGroup {

        Operation, Economic, Location, Specific
    }

    public enum ConstraintSenseType {
        Lower_Than, Greater_Than, Equality
    }

    public enum ConstraintType {
        Hard, Soft_repair, Soft_no_repair
    }

    public enum ConstraintRecordType {
        RHS, LHS
    }

    /**
     * Carries no codes; Generic and FCF come first, followed by the PET_ prefixed categories.
     */
    public enum ConstraintCategory {

        Generic,
        FCF,
        PET_rpot,
        PET_rea,
        PET_rpa,
        PET_pce,
        PET_pcn,
        PET_pco,
        PET_pre,
        PET_pex,
        PET_rco,
        PET_irie,
        PET_rtx;
    }
}
