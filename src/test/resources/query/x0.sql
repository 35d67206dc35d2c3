-- Query test data of the top data domain FHIE.GOV/X0 (H2 stand-in), the parent of FHIE.GOV/VA0:
-- the patient of va0.sql (correlated id 9001 there) under the correlated id 7001. Runs again and again.
DELETE FROM domain_id WHERE correlated_id = 7001 OR (domain = 'FHIE.GOV/VA0' AND domain_id = '9001');
DELETE FROM mpi WHERE correlated_id = 7001;
INSERT INTO mpi (correlated_id, first_nm, last_nm, dob) VALUES (7001, 'JANE', 'ROE', '19500304');
INSERT INTO domain_id (correlated_id, domain, domain_id, state, clinicals) VALUES (7001, 'FHIE.GOV/VA0', '9001', 'ACTIVE', 'Y');
