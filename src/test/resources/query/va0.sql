-- Query test data of data domain FHIE.GOV/VA0 (H2 stand-in): patient ICN 1012345678V682838
-- (correlated id 9001) with the local id 7654321 at station 500; vital signs of January 2024 and
-- of June 2023, an allergy of January 2024. Runs again and again: the rows are replaced.
DELETE FROM domain_id WHERE correlated_id = 9001 OR domain_id IN ('1012345678V682838', '7654321');
DELETE FROM mpi WHERE correlated_id = 9001;
DELETE FROM hl7_repository WHERE local_pid = '7654321';
INSERT INTO mpi (correlated_id, first_nm, last_nm, dob) VALUES (9001, 'JANE', 'ROE', '19500304');
INSERT INTO domain_id (correlated_id, domain, domain_id, state, clinicals) VALUES (9001, 'FHIE.GOV/VA0', '1012345678V682838', 'ACTIVE', 'Y');
INSERT INTO domain_id (correlated_id, domain, domain_id, state, clinicals) VALUES (9001, 'FHIE.GOV/VA/500', '7654321', 'ACTIVE', 'Y');
INSERT INTO hl7_repository (local_pid, pid_domain, sending_application, facility_id, message_date_time, message_ty, message_control_id, hl7_version, latest_clinical_date, clinical_id, active, message)
VALUES ('7654321', 'FHIE.GOV/VA/500', 'VISTA', '500', '20240115120000', 'VISTA_ORU_R01', '500123', '2.4', TIMESTAMP '2024-01-15 10:30:00', '500;123', 'Y',
 'MSH|^~\&|VISTA|500|HDR|200HD|20240115120000||ORU^R01|500123|P|2.4' || CHAR(13) || 'PID|1||7654321' || CHAR(13)
 || 'OBR|1||500;123^VISTA|VITALS^VITAL SIGNS|||20240115103000' || CHAR(13)
 || 'OBX|1|NM|8480-6^SYSTOLIC BP^LN||120|mm[Hg]|||||F' || CHAR(13) || 'OBX|2|NM|8462-4^DIASTOLIC BP^LN||80|mm[Hg]|||||F' || CHAR(13));
INSERT INTO hl7_repository (local_pid, pid_domain, sending_application, facility_id, message_date_time, message_ty, message_control_id, hl7_version, latest_clinical_date, clinical_id, active, message)
VALUES ('7654321', 'FHIE.GOV/VA/500', 'VISTA', '500', '20230601120000', 'VISTA_ORU_R01', '500100', '2.4', TIMESTAMP '2023-06-01 08:00:00', '500;100', 'Y',
 'MSH|^~\&|VISTA|500|HDR|200HD|20230601120000||ORU^R01|500100|P|2.4' || CHAR(13) || 'PID|1||7654321' || CHAR(13)
 || 'OBR|1||500;100^VISTA|VITALS^VITAL SIGNS|||20230601080000' || CHAR(13)
 || 'OBX|1|NM|8867-4^PULSE^LN||72|/min|||||F' || CHAR(13));
INSERT INTO hl7_repository (local_pid, pid_domain, sending_application, facility_id, message_date_time, message_ty, message_control_id, hl7_version, latest_clinical_date, clinical_id, active, message)
VALUES ('7654321', 'FHIE.GOV/VA/500', 'VISTA', '500', '20240110090000', 'VISTA_ADT_A60', '500200', '2.4', TIMESTAMP '2024-01-10 09:00:00', '500;77', 'Y',
 'MSH|^~\&|VISTA|500|HDR|200HD|20240110090000||ADT^A60|500200|P|2.4' || CHAR(13) || 'PID|1||7654321' || CHAR(13)
 || 'IAM|1|DA|70618^PENICILLIN^L|SV^SEVERE|HIVES|A|500;77^VISTA||||20240110' || CHAR(13));
