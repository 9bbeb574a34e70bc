package kiosk;

import org.h2.tools.RunScript;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the doctor's SQL Server, which can't run here. A JDBC driver that takes jTDS's
 * jdbc:jtds:sqlserver:// URLs whose host is this machine and hands the SQL on to H2 in MS SQL
 * Server mode: an in-memory database named after the URL's database that lives as long as the JVM,
 * created from sqlserver.sql when it is first opened. It registers itself when its class loads;
 * loaded before the app connects, it answers before jTDS. On a device it is absent.
 */
public class SqlServerStub implements Driver {
    private static final Pattern URL = Pattern.compile(
            "jdbc:jtds:sqlserver://(localhost|127\\.0\\.0\\.1)(:\\d*)?/([^;]*).*", Pattern.CASE_INSENSITIVE);
    private static final Set<String> created = new HashSet<>();

    static {
        try {
            DriverManager.registerDriver(new SqlServerStub());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Loading the class registers the driver. */
    public static void load() {
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        Matcher m = URL.matcher(url);
        if (!m.matches()) return null;
        String name = m.group(3);
        Connection c = new org.h2.Driver().connect("jdbc:h2:mem:" + name + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1", info);
        synchronized (created) {
            if (created.add(name))
                RunScript.execute(c, new InputStreamReader(
                        SqlServerStub.class.getResourceAsStream("sqlserver.sql"), StandardCharsets.UTF_8));
        }
        return c;
    }

    @Override
    public boolean acceptsURL(String url) {
        return URL.matcher(url).matches();
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
