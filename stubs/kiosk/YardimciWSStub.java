/*
 * Reads ahogren.txt once, taking its first row that is neither blank nor starting with # as user
 * name and password, and each later row as a record keyed by its first tab-separated column. It
 * then answers each request after checking UserName and Pass, by looking up TCKimlikNo and
 * returning the record's next six columns as the elements named in FIELDS, in order.
 */
package kiosk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the helper web service, which can't be had here: an HTTP server on 127.0.0.1 that
 * answers the SOAP 1.1 call AHOgren from its data file ahogren.txt. It refuses a wrong login and
 * answers a fault for a number it doesn't hold.
 */
public class YardimciWSStub {
    private static final String[] FIELDS = {"HastaAd", "HastaSoyad", "HekimAd", "HekimSoyad", "KurumId", "Adres"};
    private static String address;

    /** Starts the server on a free port, once, and gives the address of the service. */
    public static synchronized String start() throws IOException {
        if (address != null) return address;
        String[] login = null;
        Map<String, String[]> guests = new HashMap<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                YardimciWSStub.class.getResourceAsStream("ahogren.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.startsWith("#") || line.isEmpty()) continue;
                String[] row = line.split("\t");
                if (login == null) login = row;
                else guests.put(row[0], row);
            }
        }
        String[] account = login;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/YardimciWS", exchange -> {
            try {
                Document request = parse(exchange);
                String[] guest = guests.get(text(request, "TCKimlikNo"));
                if (!account[0].equals(text(request, "UserName")) || !account[1].equals(text(request, "Pass")))
                    answer(exchange, 500, fault("Kullanıcı adı veya şifre hatalı"));
                else if (guest == null)
                    answer(exchange, 500, fault("Kayıt bulunamadı"));
                else {
                    StringBuilder result = new StringBuilder("<AHOgrenResponse xmlns=\"http://tempuri.org/\"><AHOgrenResult>");
                    for (int i = 0; i < FIELDS.length; i++)
                        result.append('<').append(FIELDS[i]).append('>').append(guest[i + 1]).append("</").append(FIELDS[i]).append('>');
                    answer(exchange, 200, result.append("</AHOgrenResult></AHOgrenResponse>").toString());
                }
            } catch (Exception e) {
                answer(exchange, 500, fault(e.toString()));
            }
        });
        server.start();
        return address = "http://127.0.0.1:" + server.getAddress().getPort() + "/YardimciWS";
    }

    private static Document parse(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(exchange.getRequestBody());
    }

    private static String text(Document request, String name) {
        NodeList found = request.getElementsByTagNameNS("*", name);
        return found.getLength() == 0 ? "" : found.item(0).getTextContent();
    }

    private static String fault(String reason) {
        return "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + reason + "</faultstring></soap:Fault>";
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
