-- Tables of one data domain's database, in the Oracle dialect the code's SQL is written for.
-- Applied to the H2 stand-in when a connection is first made (the INIT of the data source URLs
-- in fhie_properties.xml); every statement may run again.

-- Oracle's EMPTY_CLOB(), which the HL7 repository insert calls: an empty CLOB, not NULL (Oracle mode
-- would store an empty string as NULL)
CREATE ALIAS IF NOT EXISTS EMPTY_CLOB AS 'java.sql.Clob emptyClob(java.sql.Connection c) throws java.sql.SQLException { return c.createClob(); }';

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

-- Relational lab store (Hibernate mappings gov/va/med/hds/hdr/busobj/vhim/lab/*.hbm.xml, HibernateLaboratoryDAO);
-- its data source is FHIE.GOV/X0
CREATE SEQUENCE IF NOT EXISTS lab_seq;
CREATE TABLE IF NOT EXISTS lab_patient_visit (
  id NUMBER(19) PRIMARY KEY,
  visit_id VARCHAR2(256),
  patient_class_code VARCHAR2(256),
  patient_class_name VARCHAR2(256),
  patient_class_system VARCHAR2(256),
  location VARCHAR2(256),
  patient_id VARCHAR2(256),
  patient_domain VARCHAR2(256),
  pid_type VARCHAR2(256),
  marital_status_code VARCHAR2(256),
  marital_status_name VARCHAR2(256),
  marital_status_system VARCHAR2(256),
  sex_code VARCHAR2(256),
  sex_name VARCHAR2(256),
  sex_system VARCHAR2(256),
  last_update_date TIMESTAMP
);
CREATE TABLE IF NOT EXISTS lab_test (
  id NUMBER(19) PRIMARY KEY,
  patient_visit_id NUMBER(19),
  accession_namespace VARCHAR2(256),
  accession_ext_value VARCHAR2(256),
  accession_root_value VARCHAR2(256),
  last_update_date TIMESTAMP
);
CREATE TABLE IF NOT EXISTS lab_test_order (
  id NUMBER(19) PRIMARY KEY,
  lab_test_id NUMBER(19),
  placer_namespace VARCHAR2(256),
  placer_ext_value VARCHAR2(256),
  placer_root_value VARCHAR2(256),
  last_update_date TIMESTAMP
);
CREATE TABLE IF NOT EXISTS lab_order (
  id NUMBER(19) PRIMARY KEY,
  lab_test_order_id NUMBER(19),
  placer_namespace VARCHAR2(256),
  placer_ext_value VARCHAR2(256),
  placer_root_value VARCHAR2(256),
  start_date FLOAT,
  service_location_namespace VARCHAR2(256),
  service_location_ext_value VARCHAR2(256),
  service_location_root_value VARCHAR2(256),
  entering_org_code VARCHAR2(256),
  entering_org_name VARCHAR2(256),
  entering_org_system VARCHAR2(256),
  enterer_point_of_care VARCHAR2(256),
  enterer_facility_code VARCHAR2(256),
  enterer_facility_name VARCHAR2(256),
  enterer_facility_system VARCHAR2(256),
  enterer_location_type_code VARCHAR2(256),
  enterer_location_type_name VARCHAR2(256),
  enterer_location_type_system VARCHAR2(256),
  request_type_code VARCHAR2(256),
  request_type_name VARCHAR2(256),
  request_type_system VARCHAR2(256),
  last_update_date TIMESTAMP
);
CREATE TABLE IF NOT EXISTS specimen_collection_order (
  id NUMBER(19) PRIMARY KEY,
  lab_order_id NUMBER(19),
  collection_method_code VARCHAR2(256),
  collection_method_name VARCHAR2(256),
  collection_method_system VARCHAR2(256),
  collection_code_code VARCHAR2(256),
  collection_code_name VARCHAR2(256),
  collection_code_system VARCHAR2(256),
  last_update_date TIMESTAMP
);
CREATE TABLE IF NOT EXISTS specimen_collection (
  id NUMBER(19) PRIMARY KEY,
  specimen_collection_order_id NUMBER(19),
  collection_date FLOAT,
  received_date FLOAT,
  collection_method_code VARCHAR2(256),
  collection_method_name VARCHAR2(256),
  collection_method_system VARCHAR2(256),
  last_update_date TIMESTAMP
);
CREATE TABLE IF NOT EXISTS lab_request (
  id NUMBER(19) PRIMARY KEY,
  lab_test_id NUMBER(19),
  test_procedure_code VARCHAR2(256),
  test_procedure_name VARCHAR2(256),
  test_procedure_system VARCHAR2(256),
  priority VARCHAR2(256),
  danger_notes_code VARCHAR2(256),
  danger_notes_name VARCHAR2(256),
  danger_notes_system VARCHAR2(256),
  specimen_collection_id NUMBER(19),
  last_update_date TIMESTAMP
);
CREATE TABLE IF NOT EXISTS specimen_sample (
  id NUMBER(19) PRIMARY KEY,
  lab_request_id NUMBER(19),
  sample_type_code VARCHAR2(256),
  sample_type_name VARCHAR2(256),
  sample_type_system VARCHAR2(256),
  alt_sample_type_code VARCHAR2(256),
  alt_sample_type_name VARCHAR2(256),
  alt_sample_type_system VARCHAR2(256),
  collection_date FLOAT,
  last_update_date TIMESTAMP
);
CREATE TABLE IF NOT EXISTS test_result (
  id NUMBER(19) PRIMARY KEY,
  lab_request_id NUMBER(19),
  set_id NUMBER(10),
  result_status_code VARCHAR2(256),
  result_status_name VARCHAR2(256),
  result_status_system VARCHAR2(256),
  producer_code VARCHAR2(256),
  producer_name VARCHAR2(256),
  producer_system VARCHAR2(256),
  device_namespace VARCHAR2(256),
  device_ext_value VARCHAR2(256),
  device_root_value VARCHAR2(256),
  performing_org_code VARCHAR2(256),
  performing_org_name VARCHAR2(256),
  performing_org_system VARCHAR2(256),
  last_update_date TIMESTAMP
);
CREATE TABLE IF NOT EXISTS lab_observation (
  id NUMBER(19) PRIMARY KEY,
  test_result_id NUMBER(19),
  results_identifier VARCHAR2(256),
  observation_start_date FLOAT,
  observed_code VARCHAR2(256),
  observed_name VARCHAR2(256),
  observed_system VARCHAR2(256),
  alt_observed VARCHAR2(256),
  analyte_code VARCHAR2(256),
  analyte_name VARCHAR2(256),
  analyte_system VARCHAR2(256),
  reference_range VARCHAR2(256),
  reference_range_numerator FLOAT,
  reference_range_denominator FLOAT,
  interpretation_code VARCHAR2(256),
  interpretation_name VARCHAR2(256),
  interpretation_system VARCHAR2(256),
  result_type_code VARCHAR2(256),
  result_type_name VARCHAR2(256),
  result_type_system VARCHAR2(256),
  text_result VARCHAR2(4000),
  unit_code VARCHAR2(256),
  unit_name VARCHAR2(256),
  unit_system VARCHAR2(256),
  last_update_date TIMESTAMP
);
CREATE TABLE IF NOT EXISTS lab_report (
  id NUMBER(19) PRIMARY KEY,
  lab_test_id NUMBER(19),
  report_completed FLOAT,
  status_code VARCHAR2(256),
  status_name VARCHAR2(256),
  status_system VARCHAR2(256),
  last_update_date TIMESTAMP
);
