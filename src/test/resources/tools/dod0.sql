-- Maintenance tool test data of FHIE.GOV/DOD0 (H2 stand-in): three stored messages of patient 555
-- without checksum, the last two the same result stored twice (only MSH differs; the checksum
-- leaves out MSH and PID); a batch file whose process times are not filled in.
DELETE FROM hl7_repository WHERE local_pid = '555' AND pid_domain = 'FHIE.GOV/DOD/0001';
INSERT INTO hl7_repository (local_pid, pid_domain, message_ty, clinical_id, message) VALUES
 ('555', 'FHIE.GOV/DOD/0001', 'DOD_ORU_R01', '0001;1', 'MSH|^~\&|DOD|0001|HDR|200HD|20240105||ORU^R01|D1|P|2.4' || CHAR(13) || 'PID|1||555' || CHAR(13) || 'OBX|1|NM|8867-4^PULSE^LN||72|/min|||||F' || CHAR(13)),
 ('555', 'FHIE.GOV/DOD/0001', 'DOD_ORU_R01', '0001;2', 'MSH|^~\&|DOD|0001|HDR|200HD|20240106||ORU^R01|D2|P|2.4' || CHAR(13) || 'PID|1||555' || CHAR(13) || 'OBX|1|NM|8867-4^PULSE^LN||75|/min|||||F' || CHAR(13)),
 ('555', 'FHIE.GOV/DOD/0001', 'DOD_ORU_R01', '0001;2', 'MSH|^~\&|DOD|0001|HDR|200HD|20240107||ORU^R01|D3|P|2.4' || CHAR(13) || 'PID|1||555' || CHAR(13) || 'OBX|1|NM|8867-4^PULSE^LN||75|/min|||||F' || CHAR(13));
DELETE FROM hl7_stats WHERE file_name LIKE 'tools-test-%';
INSERT INTO hl7_stats (file_name, process_begin_date, process_end_date) VALUES
 ('tools-test-1.hl7', '20240105101500.000-0500', '20240105101700.000-0500');
