/*
 * Stand-in for the JDBC-ODBC bridge driver that Java 17 no longer has.
 * It accepts jdbc:odbc: URLs and hands them on to real JDBC drivers:
 *  - a DSN name is looked up in stubs/odbc.properties (or the file named by the
 *    system property "odbc.properties"), whose values are JDBC URLs;
 *  - "Driver={Microsoft Access Driver (*.mdb)};DBQ=<file>" (or the "(*.mdb, *.accdb)" form)
 *    opens <file> with UCanAccess, creating an empty database when the file is missing.
 * UCanAccess refuses numeric literals with a positive exponent (1.0E7), which the
 * Access driver accepts, so such literals outside quotes are written as plain decimals.
 */
package sun.jdbc.odbc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JdbcOdbcDriver implements Driver {

    private static final String PREFIX = "jdbc:odbc:";
    private static final Pattern DBQ = Pattern.compile("(?i)Driver=\\{Microsoft Access Driver \\([^)]*\\)\\};\\s*DBQ=(.*)");
    private static final Pattern EXPONENT = Pattern.compile("'[^']*'|\"[^\"]*\"|(?<![\\w.])(\\d+(?:\\.\\d*)?[eE]\\+?\\d+)");

    static {
        try {
            DriverManager.registerDriver(new JdbcOdbcDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String target = realUrl(url.substring(PREFIX.length()));
        Properties props = new Properties();
        if (info != null)
            props.putAll(info);
        // An unsecured Access file takes any user (Admin by default); UCanAccess would refuse a
        // user other than the one its in-memory mirror of the file was first opened with
        if (target.startsWith("jdbc:ucanaccess:"))
            props.remove("user");
        Connection conn = DriverManager.getConnection(target, props);
        return wrap(Connection.class, conn);
    }

    private static String realUrl(String source) throws SQLException {
        Matcher m = DBQ.matcher(source);
        if (m.matches()) {
            String file = m.group(1).trim();
            String url = "jdbc:ucanaccess://" + file;
            return new File(file).exists() ? url : url + ";newdatabaseversion=V2010";
        }
        String mapped = dataSources().getProperty(source);
        if (mapped == null)
            throw new SQLException("Data source name not found: " + source, "IM002");
        return mapped.startsWith(PREFIX) ? realUrl(mapped.substring(PREFIX.length())) : mapped;
    }

    private static Properties dataSources() throws SQLException {
        Properties dsn = new Properties();
        File file = new File(System.getProperty("odbc.properties", "stubs/odbc.properties"));
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                dsn.load(in);
            } catch (IOException e) {
                throw new SQLException("Cannot read " + file, e);
            }
        }
        return dsn;
    }

    /** Writes numeric literals with a positive exponent outside quotes as plain decimals. */
    static String plainNumbers(String sql) {
        Matcher m = EXPONENT.matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String replacement = m.group(1) == null ? m.group()
                    : new BigDecimal(m.group(1).replace("+", "")).toPlainString();
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** A proxy that rewrites the SQL strings handed to it and wraps the statements it makes. */
    @SuppressWarnings("unchecked")
    private static <T> T wrap(Class<T> type, T target) {
        InvocationHandler handler = (proxy, method, args) -> {
            if (args != null && args.length > 0 && args[0] instanceof String
                    && !method.getName().startsWith("get") && !method.getName().startsWith("set")
                    && !method.getName().equals("unwrap") && !method.getName().equals("isWrapperFor"))
                args[0] = plainNumbers((String) args[0]);
            try {
                Object result = method.invoke(target, args);
                if (result instanceof Statement && method.getReturnType() == Statement.class)
                    return wrap(Statement.class, (Statement) result);
                return result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        };
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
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
