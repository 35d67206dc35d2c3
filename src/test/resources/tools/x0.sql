-- QueryRepository test data of FHIE.GOV/X0, the parent of FHIE.GOV/VA0: the patient of va0.sql
-- (correlated id 9101 there) under the correlated id 7101.
DELETE FROM domain_id WHERE correlated_id = 7101;
DELETE FROM mpi WHERE correlated_id = 7101;
INSERT INTO mpi (correlated_id, first_nm, last_nm, dob) VALUES (7101, 'JOHN', 'DOE', '19450102');
INSERT INTO domain_id (correlated_id, domain, domain_id, state, clinicals) VALUES (7101, 'FHIE.GOV/VA0', '9101', 'ACTIVE', 'Y');
