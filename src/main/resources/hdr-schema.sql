-- Tables of one data domain's database, in the Oracle dialect the code's SQL is written for.
-- Applied to the H2 stand-in when a connection is first made (the INIT of the data source URLs
-- in fhie_properties.xml); every statement may run again.

-- Oracle's EMPTY_CLOB(), which the HL7 repository insert calls
CREATE ALIAS IF NOT EXISTS EMPTY_CLOB AS 'String emptyClob() { return ""; }';

-- HL7 repository (HL7RepositoryWrapper, ChecksumRepository, QueryRepository)
CREATE TABLE IF NOT EXISTS hl7_repository (
  local_pid VARCHAR2(64),
  pid_domain VARCHAR2(128),
  sending_application VARCHAR2(128),
  facility_id VARCHAR2(64),
  message_date_time VARCHAR2(32),
  message_ty VARCHAR2(32),
  message_control_id VARCHAR2(128),
  hl7_version VARCHAR2(16),
  message_insertion_time VARCHAR2(32),
  latest_clinical_date TIMESTAMP,
  clinical_id VARCHAR2(128),
  original CHAR(1),
  active CHAR(1),
  file_name VARCHAR2(256),
  message CLOB,
  checksum VARCHAR2(64),
  CONSTRAINT hl7_repository_checksum UNIQUE (checksum)
);
CREATE INDEX IF NOT EXISTS ind_local_pid ON hl7_repository (local_pid, pid_domain);

-- HL7 batch file statistics (HL7FileStatistics, hl7statutil)
CREATE TABLE IF NOT EXISTS hl7_stats (
  file_name VARCHAR2(256) PRIMARY KEY,
  site_id VARCHAR2(64),
  file_size NUMBER,
  received_date VARCHAR2(32),
  num_of_msgs NUMBER,
  process_begin_date VARCHAR2(32),
  process_end_date VARCHAR2(32),
  bad_file VARCHAR2(8),
  interface_name VARCHAR2(64),
  process_begin_time NUMBER(19),
  process_end_time NUMBER(19)
);
CREATE TABLE IF NOT EXISTS hl7_stats_detail (
  stat_index NUMBER,
  date_time VARCHAR2(32),
  text VARCHAR2(4000),
  file_name VARCHAR2(256)
);
CREATE SEQUENCE IF NOT EXISTS stat_index_seq;

-- Patient correlation (OraclePatientDOA)
CREATE TABLE IF NOT EXISTS mpi (
  correlated_id NUMBER PRIMARY KEY,
  first_nm VARCHAR2(64),
  middle_nm VARCHAR2(64),
  last_nm VARCHAR2(64),
  suffix VARCHAR2(16),
  ssn VARCHAR2(16),
  dob VARCHAR2(32),
  flag VARCHAR2(8)
);
CREATE TABLE IF NOT EXISTS domain_id (
  correlated_id NUMBER,
  domain VARCHAR2(128),
  domain_id VARCHAR2(64),
  state VARCHAR2(16),
  clinicals CHAR(1),
  status VARCHAR2(8),
  CONSTRAINT domain_id_unique UNIQUE (domain, domain_id)
);
CREATE TABLE IF NOT EXISTS id_modification (
  date_time VARCHAR2(32),
  source_corr_id NUMBER,
  destination_corr_id NUMBER,
  source_first_nm VARCHAR2(64),
  source_last_nm VARCHAR2(64),
  source_ssn VARCHAR2(16),
  source_dob VARCHAR2(32),
  domain_id VARCHAR2(64),
  domain VARCHAR2(128),
  operation VARCHAR2(16),
  icn VARCHAR2(64),
  fr_icn VARCHAR2(64),
  fr_domain_id VARCHAR2(64),
  fr_domain VARCHAR2(128)
);
CREATE SEQUENCE IF NOT EXISTS correlated_id_seq;

-- HL7 message audit (OracleHL7AuditDAO)
CREATE TABLE IF NOT EXISTS ims_hl7_message_log (
  ims_hl7_message_log_id NUMBER PRIMARY KEY,
  message_control_id VARCHAR2(128),
  message CLOB,
  additional_info CLOB,
  message_ty VARCHAR2(32),
  message_date_time VARCHAR2(32)
);
CREATE TABLE IF NOT EXISTS ims_hl7_message_status (
  ims_hl7_message_status_id NUMBER PRIMARY KEY,
  message_control_id VARCHAR2(128),
  status VARCHAR2(16)
);
CREATE TABLE IF NOT EXISTS ims_hl7_audit (
  message_control_id VARCHAR2(128)
);
CREATE SEQUENCE IF NOT EXISTS ims_hl7_message_log_seq;
CREATE SEQUENCE IF NOT EXISTS ims_hl7_message_status_seq;
