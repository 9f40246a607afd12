-- PIETDB: inputs, options and results of the PIET emission models (PIETE, PIETUrbano)
-- Options of a run: base, first and last year
CREATE TABLE OPTIONS (ano_base INTEGER, ano_ini INTEGER, ano_fin INTEGER);
-- Activity functions: per subcategory and explanatory variable (ingr_viv, km, pib, pob, sup), coef * (value/fac)^pot
CREATE TABLE FAU (subcat INTEGER, var_exp VARCHAR(20), coef DOUBLE, pot DOUBLE);
-- Explanatory variables per zone and year (PIB per region, in column zona)
CREATE TABLE IPV (ano INTEGER, zona VARCHAR(50), IPV DOUBLE);
CREATE TABLE CAM (ano INTEGER, zona VARCHAR(50), CAM DOUBLE);
CREATE TABLE PIB (ano INTEGER, zona VARCHAR(50), PIB DOUBLE);
CREATE TABLE POB (ano INTEGER, zona VARCHAR(50), POB DOUBLE);
CREATE TABLE ZONA (ano INTEGER, zona VARCHAR(50), superficie DOUBLE);
-- Emission factors per pollutant (co, hc, mp, nox, sox, CC) and zone, by subcategory
CREATE TABLE FE_TP (co VARCHAR(10), zona VARCHAR(50), sub_1 DOUBLE, sub_2 DOUBLE, sub_3 DOUBLE, sub_4 DOUBLE, sub_5 DOUBLE, sub_6 DOUBLE, sub_7 DOUBLE, sub_8 DOUBLE, sub_9 DOUBLE);
CREATE TABLE FE_CARGA (co VARCHAR(10), zona VARCHAR(50), sub_10 DOUBLE, sub_11 DOUBLE, sub_12 DOUBLE, sub_13 DOUBLE);
CREATE TABLE FE_VLP (co VARCHAR(10), zona VARCHAR(50), sub_14 DOUBLE, sub_15 DOUBLE, sub_16 DOUBLE);
CREATE TABLE FE_VLC (co VARCHAR(10), zona VARCHAR(50), sub_17 DOUBLE, sub_18 DOUBLE);
-- Fleet composition per zone and year, percent by subcategory
CREATE TABLE COMP_TP (ano INTEGER, zona VARCHAR(50), sub_1 DOUBLE, sub_2 DOUBLE, sub_3 DOUBLE, sub_4 DOUBLE, sub_5 DOUBLE, sub_6 DOUBLE, sub_7 DOUBLE, sub_8 DOUBLE, sub_9 DOUBLE);
CREATE TABLE COMP_CARGA (ano INTEGER, zona VARCHAR(50), sub_10 DOUBLE, sub_11 DOUBLE, sub_12 DOUBLE, sub_13 DOUBLE);
CREATE TABLE COMP_VLP (ano INTEGER, zona VARCHAR(50), sub_14 DOUBLE, sub_15 DOUBLE, sub_16 DOUBLE);
CREATE TABLE COMP_VLC (ano INTEGER, zona VARCHAR(50), sub_17 DOUBLE, sub_18 DOUBLE);
-- Urban model: factor per zone and category (Modo 1 to 4) of the aggregated activity
CREATE TABLE ACTURBANOFAC (Id COUNTER PRIMARY KEY, zona VARCHAR(50), Modo INTEGER, Factor DOUBLE);
-- Results
CREATE TABLE ACTFF (ano INTEGER, zona VARCHAR(50), Modo VARCHAR(20), unidad VARCHAR(20), ACTFF DOUBLE);
CREATE TABLE EMIFF (ano INTEGER, zona VARCHAR(50), Modo VARCHAR(20), Cont VARCHAR(10), unidad VARCHAR(20), EMIFF DOUBLE);
CREATE TABLE ACTURBANO (ano INTEGER, zona VARCHAR(50), Modo VARCHAR(20), unidad VARCHAR(20), ACTURBANO DOUBLE);
CREATE TABLE EMIURBANO (ano INTEGER, zona VARCHAR(50), Modo VARCHAR(20), Cont VARCHAR(10), unidad VARCHAR(20), EMIURBANO DOUBLE);
