-- TPDB: dispatch results (PLP, PCP, PLEXOS) per object, result name, block and hydrological sample
CREATE TABLE SimInfo (SimulationID INTEGER PRIMARY KEY, InitialYear INTEGER, InitialMonth INTEGER, InitialDay INTEGER, InitialHour INTEGER, InitialBlock INTEGER, BlockNumber INTEGER, HydroNumber INTEGER, SoftwareSource TEXT, Description TEXT);
CREATE TABLE objectInfo (idObject INTEGER PRIMARY KEY, objectName TEXT, resultName TEXT, description TEXT);
CREATE TABLE hydroInfo (hydroID INTEGER PRIMARY KEY, description TEXT);
CREATE TABLE blockTime (BlockNumber INTEGER PRIMARY KEY, BlockName TEXT, Duration DOUBLE, Units TEXT, iniDate DATE);
CREATE TABLE dispatchInfo (idDesp INTEGER PRIMARY KEY, BlockNumber INTEGER, hydroID INTEGER, SimulationID INTEGER);
CREATE TABLE data (idDesp INTEGER, idObject INTEGER, dataValue DOUBLE);
CREATE INDEX data_idDesp ON data (idDesp);
CREATE INDEX data_idObject ON data (idObject);
