/*
 * Posts one SOAP 1.1 AHOgren request to the address stored under WSAdres and maps the reply onto a
 * HekimBilgi. The constructor keeps the credentials and a timeout given in seconds. AHOgren builds
 * the envelope, writes it, and walks the response with a pull parser, copying each element's text
 * into the public HekimBilgi field of the same name. An exception, a non-200 status or a reply
 * without HastaAd all give null.
 */
package com.example.sametdtepe.nbyshsts.Classes;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the helper web service that finds a guest patient's family doctor. The service's
 * address is the WSAdres setting of the "Ayarlar" preferences.
 */
public class YardimciWSClient
{
    private final Context ParentContext;
    private final int Timeout;
    private final String UserName;
    private final String Pass;

    public YardimciWSClient(Context c, Integer Timeout, String UserName, String Pass)
    {
        ParentContext = c;
        // Seconds become the milliseconds HttpURLConnection expects, so 10 becomes 10000. The
        // Integer is unboxed here, so a null Timeout throws.
        this.Timeout = Timeout * 1000;
        this.UserName = UserName;
        this.Pass = Pass;
    }

    private static String Xml(String Text)
    {
        // Escapes only & and <, which is enough for element text. & is replaced first so the & of
        // an added &lt; is not escaped again: "a<&" becomes "a&lt;&amp;".
        return Text.replace("&", "&amp;").replace("<", "&lt;");
    }

    /** The guest's family doctor; null on a fault, an unknown number or a failed call. */
    public HekimBilgi AHOgren(long TCKimlikNo)
    {
        String Envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<AHOgren xmlns=\"http://tempuri.org/\"><UserName>" + Xml(UserName) + "</UserName>"
                + "<Pass>" + Xml(Pass) + "</Pass><TCKimlikNo>" + TCKimlikNo + "</TCKimlikNo></AHOgren>"
                + "</soap:Body></soap:Envelope>";
        try
        {
            // When WSAdres is unset, the empty address makes new URL throw, and the catch returns
            // null.
            String Adres = ParentContext.getSharedPreferences("Ayarlar", Context.MODE_PRIVATE).getString("WSAdres", "");
            HttpURLConnection Conn = (HttpURLConnection) new URL(Adres).openConnection();
            Conn.setConnectTimeout(Timeout);
            Conn.setReadTimeout(Timeout);
            Conn.setDoOutput(true);
            Conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            Conn.setRequestProperty("SOAPAction", "\"http://tempuri.org/AHOgren\"");
            try (OutputStream Out = Conn.getOutputStream())
            {
                Out.write(Envelope.getBytes("UTF-8"));
            }
            // A SOAP 1.1 fault comes with status 500.
            if (Conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            HekimBilgi HB = new HekimBilgi();
            try (InputStream In = Conn.getInputStream())
            {
                XmlPullParser Parser = Xml.newPullParser();
                Parser.setInput(In, "UTF-8");
                for (int Event = Parser.next(); Event != XmlPullParser.END_DOCUMENT; Event = Parser.next())
                {
                    if (Event != XmlPullParser.START_TAG) continue;
                    // Each element named after a field of HekimBilgi fills that field.
                    for (java.lang.reflect.Field F : HekimBilgi.class.getFields())
                        if (F.getName().equals(Parser.getName())) F.set(HB, Parser.nextText());
                }
            }
            // HastaAd marks a found patient: a reply without it gives null even if other fields
            // were filled.
            return HB.HastaAd == null ? null : HB;
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
