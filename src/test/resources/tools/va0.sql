-- QueryRepository test data of FHIE.GOV/VA0 (H2 stand-in): patient ICN 7654399V500, local id 7654399
-- at station 500 (pid_domain domain.ext/500, as QueryRepository counts it), two vital signs and an
-- allergy.
DELETE FROM domain_id WHERE correlated_id = 9101;
DELETE FROM mpi WHERE correlated_id = 9101;
DELETE FROM hl7_repository WHERE local_pid = '7654399';
INSERT INTO mpi (correlated_id, first_nm, last_nm, dob) VALUES (9101, 'JOHN', 'DOE', '19450102');
INSERT INTO domain_id (correlated_id, domain, domain_id, state, clinicals) VALUES (9101, 'FHIE.GOV/VA0', '7654399V500', 'ACTIVE', 'Y');
INSERT INTO domain_id (correlated_id, domain, domain_id, state, clinicals) VALUES (9101, 'domain.ext/500', '7654399', 'ACTIVE', 'Y');
INSERT INTO hl7_repository (local_pid, pid_domain, sending_application, facility_id, message_ty, message_control_id, hl7_version, latest_clinical_date, clinical_id, active, message) VALUES
 ('7654399', 'domain.ext/500', 'VISTA', '500', 'VISTA_ORU_R01', '500901', '2.4', TIMESTAMP '2024-01-15 10:30:00', '500;901', 'Y',
  'MSH|^~\&|VISTA|500|HDR|200HD|20240115120000||ORU^R01|500901|P|2.4' || CHAR(13) || 'PID|1||7654399' || CHAR(13) || 'OBR|1||500;901^VISTA|VITALS^VITAL SIGNS|||20240115103000' || CHAR(13) || 'OBX|1|NM|8867-4^PULSE^LN||72|/min|||||F' || CHAR(13)),
 ('7654399', 'domain.ext/500', 'VISTA', '500', 'VISTA_ORU_R01', '500902', '2.4', TIMESTAMP '2024-02-15 10:30:00', '500;902', 'Y',
  'MSH|^~\&|VISTA|500|HDR|200HD|20240215120000||ORU^R01|500902|P|2.4' || CHAR(13) || 'PID|1||7654399' || CHAR(13) || 'OBR|1||500;902^VISTA|VITALS^VITAL SIGNS|||20240215103000' || CHAR(13) || 'OBX|1|NM|8867-4^PULSE^LN||75|/min|||||F' || CHAR(13)),
 ('7654399', 'domain.ext/500', 'VISTA', '500', 'VISTA_ADT_A60', '500903', '2.4', TIMESTAMP '2024-01-10 09:00:00', '500;97', 'Y',
  'MSH|^~\&|VISTA|500|HDR|200HD|20240110090000||ADT^A60|500903|P|2.4' || CHAR(13) || 'PID|1||7654399' || CHAR(13) || 'IAM|1|DA|70618^PENICILLIN^L|SV^SEVERE|HIVES|A|500;97^VISTA||||20240110' || CHAR(13));
