/*
 * Collects database product, driver and JDBC version details for error reports, reading them from
 * a connection's metadata. A connection is opened for this one call and always closed afterwards.
 */
package com.alnono.roadmap.common.rest.exceptions;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.concurrent.Callable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.dbutils.DbUtils;

@XmlRootElement(name = "info")
@XmlAccessorType(XmlAccessType.NONE)
public class RestServerInfo {

    private RestServerInfo() {
    }

    @XmlElement
    private String dbType;

    @XmlElement
    private String dbVersion;

    @XmlElement
    private String dbDriver;

    @XmlElement
    private String dbDriverVersion;

    @XmlElement
    private String jdbcVersion;

    /**
     * Any exception from obtaining the connection or reading metadata yields an object whose
     * dbType holds an error text and whose other fields may be null or partly filled. For a
     * product version "X" with major 9 and minor 6, dbVersion becomes "X (9.6)".
     */
    static RestServerInfo current(Callable<Connection> connectionSource) {
        final RestServerInfo info = new RestServerInfo();
        Connection connection = null;
        try {
            connection = connectionSource.call();
            DatabaseMetaData metaData = connection.getMetaData();
            info.dbType = metaData.getDatabaseProductName();
            info.dbVersion = metaData.getDatabaseProductVersion() + " (" + metaData.getDatabaseMajorVersion() + "." + metaData.getDatabaseMinorVersion() + ")";
            info.dbDriver = metaData.getDriverName();
            info.dbDriverVersion = metaData.getDriverVersion() + " (" + metaData.getDriverMajorVersion() + "." + metaData.getDriverMinorVersion() + ")";
            info.jdbcVersion = metaData.getJDBCMajorVersion() + "." + metaData.getJDBCMinorVersion();
        } catch(Exception ex) {
            info.dbType = "Unable to get database connection information.";
            // The finally block still runs after this return, so the connection is closed on the
            // error path too.
            return info;
        } finally {
            // closeQuietly accepts the null left when the connection could not be obtained.
            DbUtils.closeQuietly(connection);
        }
        return info;
    }
}
