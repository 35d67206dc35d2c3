/*
 * Starts the support components, then takes a connection from the FHIE.GOV/DOD0 data source and
 * runs a sequence read, a CLOB insert and a ROWNUM select with FOR UPDATE. A domain name missing
 * from the configuration must raise SQLException with that name in its message.
 */
package gov.va.med.hds.hdr.common.datasource;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.ixlavia.transformer.systemcontrol.SupportComponents;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

/**
 * A data domain's data source, as the program's start sets it up, runs the code's Oracle SQL; a
 * name the configuration lacks is refused.
 */
public class DataSourceManagerTest {

    @Test
    public void configuredDataSourceRunsOracleSql() throws Exception {
        // Constructing SupportComponents sets up the data sources the manager hands out; the
        // object itself is not kept.
        new SupportComponents();
        Connection c = DataSourceManager.getInstance().getDataSource("FHIE.GOV/DOD0").getConnection();
        try {
            ResultSet rs = c.createStatement().executeQuery("SELECT CORRELATED_ID_SEQ.NEXTVAL FROM DUAL");
            assertTrue(rs.next() && rs.getLong(1) > 0);
            c.createStatement().executeUpdate("insert into hl7_repository (clinical_id, message) values ('T1', empty_clob())");
            rs = c.createStatement().executeQuery("select clinical_id from hl7_repository where rownum < 2 for update");
            assertTrue(rs.next());
        } finally {
            // Removes the test row on every path, before the connection is closed.
            c.createStatement().executeUpdate("delete from hl7_repository where clinical_id = 'T1'");
            c.close();
        }
        try {
            DataSourceManager.getInstance().getDataSource("FHIE.GOV/NONE");
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage().contains("FHIE.GOV/NONE"));
        }
    }
}
