-- Query test data of data domain FHIE.GOV/VA1 (H2 stand-in): the patient of va0.sql with the
-- local id 8765432 at station 600 and vital signs of January 2024. Runs again and again.
DELETE FROM domain_id WHERE correlated_id = 9001 OR domain_id IN ('1012345678V682838', '8765432');
DELETE FROM mpi WHERE correlated_id = 9001;
DELETE FROM hl7_repository WHERE local_pid = '8765432';
INSERT INTO mpi (correlated_id, first_nm, last_nm, dob) VALUES (9001, 'JANE', 'ROE', '19500304');
INSERT INTO domain_id (correlated_id, domain, domain_id, state, clinicals) VALUES (9001, 'FHIE.GOV/VA0', '1012345678V682838', 'ACTIVE', 'Y');
INSERT INTO domain_id (correlated_id, domain, domain_id, state, clinicals) VALUES (9001, 'FHIE.GOV/VA/600', '8765432', 'ACTIVE', 'Y');
INSERT INTO hl7_repository (local_pid, pid_domain, sending_application, facility_id, message_date_time, message_ty, message_control_id, hl7_version, latest_clinical_date, clinical_id, active, message)
VALUES ('8765432', 'FHIE.GOV/VA/600', 'VISTA', '600', '20240120120000', 'VISTA_ORU_R01', '600055', '2.4', TIMESTAMP '2024-01-20 07:45:00', '600;55', 'Y',
 'MSH|^~\&|VISTA|600|HDR|200HD|20240120120000||ORU^R01|600055|P|2.4' || CHAR(13) || 'PID|1||8765432' || CHAR(13)
 || 'OBR|1||600;55^VISTA|VITALS^VITAL SIGNS|||20240120074500' || CHAR(13)
 || 'OBX|1|NM|8310-5^TEMPERATURE^LN||98.6|[degF]|||||F' || CHAR(13));
