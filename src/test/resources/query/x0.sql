-- Query test data of the top data domain FHIE.GOV/X0 (H2 stand-in), the parent of FHIE.GOV/VA0 and
-- the relational lab store: the patient of va0.sql (correlated id 9001 there) under the correlated
-- id 7001, linked in FHIE.GOV/DOD0 too as the correlation does (no data there), and lab tests as RelationalClinicalProcessor stores them, of the patient's local ids:
-- 7654321 at station 500: CHEM 7 collected 15 Jan 2024, CBC collected 10 Jan 2024 and CHEM 7
-- collected 1 Jun 2023; 8765432 at station 600: CHEM 7 collected 20 Jan 2024.
-- Runs again and again: the rows are replaced.
DELETE FROM domain_id WHERE correlated_id = 7001 OR (domain = 'FHIE.GOV/VA0' AND domain_id = '9001');
DELETE FROM mpi WHERE correlated_id = 7001;
INSERT INTO mpi (correlated_id, first_nm, last_nm, dob) VALUES (7001, 'JANE', 'ROE', '19500304');
INSERT INTO domain_id (correlated_id, domain, domain_id, state, clinicals) VALUES (7001, 'FHIE.GOV/VA0', '9001', 'ACTIVE', 'Y');
INSERT INTO domain_id (correlated_id, domain, domain_id, state, clinicals) VALUES (7001, 'FHIE.GOV/DOD0', '8001', 'ACTIVE', 'Y');
DELETE FROM lab_observation WHERE id BETWEEN 990000 AND 990999;
DELETE FROM test_result WHERE id BETWEEN 990000 AND 990999;
DELETE FROM specimen_sample WHERE id BETWEEN 990000 AND 990999;
DELETE FROM lab_request WHERE id BETWEEN 990000 AND 990999;
DELETE FROM specimen_collection WHERE id BETWEEN 990000 AND 990999;
DELETE FROM lab_test WHERE id BETWEEN 990000 AND 990999;
DELETE FROM lab_patient_visit WHERE id BETWEEN 990000 AND 990999;
INSERT INTO lab_patient_visit (id, patient_id, patient_domain, pid_type) VALUES (990001, '7654321', 'FHIE.GOV/VA/500', 'PI');
INSERT INTO lab_patient_visit (id, patient_id, patient_domain, pid_type) VALUES (990002, '7654321', 'FHIE.GOV/VA/500', 'PI');
INSERT INTO lab_patient_visit (id, patient_id, patient_domain, pid_type) VALUES (990003, '7654321', 'FHIE.GOV/VA/500', 'PI');
INSERT INTO lab_patient_visit (id, patient_id, patient_domain, pid_type) VALUES (990004, '8765432', 'FHIE.GOV/VA/600', 'PI');
INSERT INTO lab_test (id, patient_visit_id, accession_namespace, accession_ext_value, last_update_date) VALUES (990011, 990001, 'CH', 'CH 0115 1', TIMESTAMP '2024-01-15 12:00:00');
INSERT INTO lab_test (id, patient_visit_id, accession_namespace, accession_ext_value, last_update_date) VALUES (990012, 990002, 'HE', 'HE 0110 4', TIMESTAMP '2024-01-10 12:00:00');
INSERT INTO lab_test (id, patient_visit_id, accession_namespace, accession_ext_value, last_update_date) VALUES (990013, 990003, 'CH', 'CH 0601 2', TIMESTAMP '2023-06-01 12:00:00');
INSERT INTO lab_test (id, patient_visit_id, accession_namespace, accession_ext_value, last_update_date) VALUES (990014, 990004, 'CH', 'CH 0120 3', TIMESTAMP '2024-01-20 12:00:00');
INSERT INTO specimen_collection (id, collection_date, collection_method_code, collection_method_name, collection_method_system) VALUES (990021, 3240115.08, 'VEN', 'VENIPUNCTURE', 'HL70488');
INSERT INTO specimen_collection (id, collection_date, collection_method_code, collection_method_name, collection_method_system) VALUES (990022, 3240110.0715, 'VEN', 'VENIPUNCTURE', 'HL70488');
INSERT INTO specimen_collection (id, collection_date, collection_method_code, collection_method_name, collection_method_system) VALUES (990023, 3230601.08, 'VEN', 'VENIPUNCTURE', 'HL70488');
INSERT INTO specimen_collection (id, collection_date, collection_method_code, collection_method_name, collection_method_system) VALUES (990024, 3240120.0745, 'VEN', 'VENIPUNCTURE', 'HL70488');
INSERT INTO lab_request (id, lab_test_id, test_procedure_code, test_procedure_name, test_procedure_system, specimen_collection_id) VALUES (990031, 990011, 'CHEM7', 'CHEM 7', '99LAB', 990021);
INSERT INTO lab_request (id, lab_test_id, test_procedure_code, test_procedure_name, test_procedure_system, specimen_collection_id) VALUES (990032, 990012, 'CBC', 'CBC', '99LAB', 990022);
INSERT INTO lab_request (id, lab_test_id, test_procedure_code, test_procedure_name, test_procedure_system, specimen_collection_id) VALUES (990033, 990013, 'CHEM7', 'CHEM 7', '99LAB', 990023);
INSERT INTO lab_request (id, lab_test_id, test_procedure_code, test_procedure_name, test_procedure_system, specimen_collection_id) VALUES (990034, 990014, 'CHEM7', 'CHEM 7', '99LAB', 990024);
INSERT INTO specimen_sample (id, lab_request_id, sample_type_code, sample_type_name, sample_type_system) VALUES (990041, 990031, 'SER', 'SERUM', 'HL70070');
INSERT INTO specimen_sample (id, lab_request_id, sample_type_code, sample_type_name, sample_type_system) VALUES (990042, 990032, 'BLD', 'BLOOD', 'HL70070');
INSERT INTO specimen_sample (id, lab_request_id, sample_type_code, sample_type_name, sample_type_system) VALUES (990043, 990033, 'SER', 'SERUM', 'HL70070');
INSERT INTO specimen_sample (id, lab_request_id, sample_type_code, sample_type_name, sample_type_system) VALUES (990044, 990034, 'SER', 'SERUM', 'HL70070');
INSERT INTO test_result (id, lab_request_id, result_status_code) VALUES (990051, 990031, 'F');
INSERT INTO test_result (id, lab_request_id, result_status_code) VALUES (990052, 990032, 'F');
INSERT INTO test_result (id, lab_request_id, result_status_code) VALUES (990053, 990033, 'F');
INSERT INTO test_result (id, lab_request_id, result_status_code) VALUES (990054, 990034, 'F');
INSERT INTO lab_observation (id, test_result_id, observation_start_date, observed_code, observed_name, observed_system, reference_range, text_result, unit_code, unit_name, unit_system, interpretation_code)
VALUES (990061, 990051, 3240115.09, '2345-7', 'GLUCOSE', 'LN', '70-110', '101', 'mg/dL', 'MG/DL', 'UCUM', NULL);
INSERT INTO lab_observation (id, test_result_id, observation_start_date, observed_code, observed_name, observed_system, reference_range, text_result, unit_code, unit_name, unit_system, interpretation_code)
VALUES (990062, 990051, 3240115.09, '2951-2', 'SODIUM', 'LN', '135-145', '139', 'mmol/L', 'MMOL/L', 'UCUM', NULL);
INSERT INTO lab_observation (id, test_result_id, observation_start_date, observed_code, observed_name, observed_system, reference_range, text_result, unit_code, unit_name, unit_system, interpretation_code)
VALUES (990063, 990052, 3240110.08, '718-7', 'HEMOGLOBIN', 'LN', '13.5-17.5', '12.9', 'g/dL', 'G/DL', 'UCUM', 'L');
INSERT INTO lab_observation (id, test_result_id, observation_start_date, observed_code, observed_name, observed_system, reference_range, text_result, unit_code, unit_name, unit_system, interpretation_code)
VALUES (990064, 990053, 3230601.09, '2345-7', 'GLUCOSE', 'LN', '70-110', '88', 'mg/dL', 'MG/DL', 'UCUM', NULL);
INSERT INTO lab_observation (id, test_result_id, observation_start_date, observed_code, observed_name, observed_system, reference_range, text_result, unit_code, unit_name, unit_system, interpretation_code)
VALUES (990065, 990054, 3240120.08, '2823-3', 'POTASSIUM', 'LN', '3.5-5.1', '4.1', 'mmol/L', 'MMOL/L', 'UCUM', NULL);
