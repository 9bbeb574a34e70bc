package com.example.sametdtepe.nbyshsts.Classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The practice database on the doctor's computer: SQL Server reached through the jTDS driver.
 * Every failed connection or query is appended to the "Message" key of the "Log" preferences.
 */
public class DataProvider
{
    public Connection SQLconn = null;
    private final Context ParentContext;

    public DataProvider(Context c, String ServerName, String InstanceName, String PortNumber, String DBName, int Timeout, Globals MyGlobals)
    {
        ParentContext = c;
        // The callers run on the main thread, where Android refuses network calls by default.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        try
        {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            String Url = "jdbc:jtds:sqlserver://" + ServerName + ":" + PortNumber + "/" + DBName
                    + ";instance=" + InstanceName + ";loginTimeout=" + Timeout;
            SQLconn = DriverManager.getConnection(Url, "sa", MyGlobals._AdminPass);
        } catch (Exception e)
        {
            Log(e);
        }
    }

    private void Log(Exception e)
    {
        SharedPreferences prefs = ParentContext.getSharedPreferences("Log", Context.MODE_PRIVATE);
        prefs.edit().putString("Message", prefs.getString("Message", "") + e.getMessage() + "\n").commit();
    }

    /** The query's rows, scrollable and already on the first row; null when the query fails. */
    public ResultSet Getdatarecord(String Query)
    {
        try
        {
            Statement St = SQLconn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ResultSet RS = St.executeQuery(Query);
            RS.first();
            return RS;
        } catch (Exception e)
        {
            Log(e);
            return null;
        }
    }

    /** The number of rows; the cursor is left on the first row. */
    public int GetRecordCount(ResultSet RS)
    {
        if (RS == null) return 0;
        try
        {
            RS.last();
            int Count = RS.getRow();
            RS.first();
            return Count;
        } catch (SQLException e)
        {
            Log(e);
            return 0;
        }
    }

    private interface Cell<T>
    {
        T Get(ResultSet RS) throws SQLException;
    }

    // The first column of the first row, or Empty when there is no row, the value is NULL or the
    // query fails.
    private <T> T Getdatacell(String Query, Cell<T> Cell, T Empty)
    {
        try (Statement St = SQLconn.createStatement(); ResultSet RS = St.executeQuery(Query))
        {
            T Value = RS.next() ? Cell.Get(RS) : null;
            return Value == null ? Empty : Value;
        } catch (Exception e)
        {
            Log(e);
            return Empty;
        }
    }

    public String Getdatacell_STRING(String Query)
    {
        return Getdatacell(Query, RS -> RS.getString(1), "");
    }

    public int Getdatacell_INT(String Query)
    {
        return Getdatacell(Query, RS -> RS.getInt(1), 0);
    }

    public float Getdatacell_flt(String Query)
    {
        return Getdatacell(Query, RS -> RS.getFloat(1), 0f);
    }

    public void ExecuteQuery(String Query)
    {
        try (Statement St = SQLconn.createStatement())
        {
            St.executeUpdate(Query);
        } catch (Exception e)
        {
            Log(e);
        }
    }

    public boolean ExistsRecord(String Table, String Where)
    {
        return Getdatacell("SELECT TOP 1 1 FROM " + Table + " WHERE " + Where, RS -> true, false);
    }
}
