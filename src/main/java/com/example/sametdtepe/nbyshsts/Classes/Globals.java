/*
 * Loads database connection settings from the "Ayarlar" SharedPreferences, tracks service health
 * in the shared ServisProblem code, and runs a patient check-in against a SQL Server database
 * through DP. The constructor must run first: it loads the settings and, when they are complete,
 * opens DP and reads AHRow, which the check-in path compares patients against. HastaKabul
 * validates the number, loads the patient into the shared HastaRow field, applies quota rules
 * built from Tanim_Numarator_Ayarlar values and the morning and afternoon shift times, computes a
 * possibly fractional queue number, and writes it through YeniKayit and SiraVer. Helpers such as
 * GetDateNow build the quoted date literals that are joined into the SQL text.
 */
package com.example.sametdtepe.nbyshsts.Classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Toast;

import com.example.sametdtepe.nbyshsts.MainActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Globals
{
    /**
     * Static, so every Globals instance shares it, and each constructor overwrites it with the
     * stored "MessageTimeout" value (7 when absent).
     */
    public static int _MessageTimeOut = 7;
    public Context ParentContext = null;
    public DataProvider DP = null;
    /**
     * Status code shared by the checks: 1 is set by Kontrol_Internet, 2 by Kontrol_Kullanici, and
     * 4 by CheckConnectionThenConnectSQL when the settings table is empty. Each check clears only
     * its own code, so a 4 stays until the next successful reconnect. Kontrol_ServisDurumText maps
     * the codes to messages.
     */
    public int ServisProblem = 0;
    /**
     * Holds the Tanim_AH row with Id 1. UnvanGetir reads its Unvan and AdSoyad columns, HastaKabul
     * compares each patient's AHId with its Id, and MisafirAdresKontrolu compares provinces
     * through its IlId. It stays null until a connection succeeds.
     */
    public ResultSet AHRow = null;
    public static HastaKabulState HKS = null;
    public static MainActivity FRMMain = null;

    public String CS_TcKimlikNoGirin = "T.C. KİMLİK NUMARANIZI GİRİNİZ";
    public String CS_LutfenBekleyin = "LÜTFEN BEKLEYİNİZ";
    public String CS_GecerliTC = "Lütfen Geçerli Bir T.C. Kimlik Numarası Giriniz !";
    /**
     * Tilde-separated titles that UnvanGetir indexes with the zero-based Unvan column.
     */
    public String Unvanlar = "Dr.~Uzm.Dr.~Doç.Dr.~Prof.Dr.";

    public String _ServerName = "";
    public String _InstanceName = "";
    public String _PortNumber = "";
    public String _DBName = "";
    public String _AdminPass = "";

    /**
     * The preference fields must be loaded before the status check, because Kontrol_Kullanici
     * reads them.
     */
    public Globals(Context c)
    {
        ParentContext = c;
        SharedPreferences settings = this.ParentContext.getSharedPreferences("Ayarlar", Context.MODE_PRIVATE);
        _ServerName = settings.getString("ServerName", "");
        _InstanceName = settings.getString("InstanceName", "NBYS");
        _PortNumber = settings.getString("PortNumber", "1433");
        _DBName = settings.getString("DBName", "");
        _AdminPass = settings.getString("AdminPass", "");
        _MessageTimeOut = settings.getInt("MessageTimeout", 7);

        // Passing false leaves the connection test out of the check, so the result reflects only
        // internet access, the settings and any stored code. With true, a missing DP would always
        // report 3 and mask a settings problem (2).
        if (Kontrol_ServisDurum(false) != 2) // Bağlantı bilgileri eksik değilse Sql'e bağlanalım
        {
            CheckConnectionThenConnectSQL();
        }
    }

    /**
     * When Kontrol_ServisDurum() reports 3, meaning no open connection, this builds a new
     * DataProvider, reloads AHRow and checks that the settings table has rows. If a connection is
     * already open, it only shows a Toast with the current status text, and that text is empty
     * when the code is 0.
     */
    public void CheckConnectionThenConnectSQL()
    {
        // With connect=true, any state without an open connection returns 3, even when offline. A
        // connection is therefore attempted whenever DP is missing or closed.
        if (Kontrol_ServisDurum() == 3) // SQL'e bağlanmamız gerekiyor mu?
        {

            DP = new DataProvider(ParentContext, _ServerName, _InstanceName, _PortNumber,_DBName, 30, this);

            if (DP.SQLconn != null)
            {
                // Cleared before loading so that an earlier 4 does not survive a reconnect. If
                // AHRow comes back null, the code stays 0.
                ServisProblem = 0;
                AHRow = DP.Getdatarecord("" +
                    "SELECT (T.Ad+' '+T.Soyad) AS AdSoyad, T.*, A.Ad AS IlceAd, (CASE WHEN A.Seviye = 1 THEN A.Id ELSE A.AdresId END) AS IlId " +
                    "FROM Tanim_AH T INNER JOIN SKRS_Adres A ON T.IlceId = A.Id " +
                    "WHERE T.Id = 1");

                if (AHRow != null)
                {
                    // HastaKabul reads every quota and shift value from Tanim_Numarator_Ayarlar,
                    // so an empty table is flagged as code 4 instead of failing later.
                    if (DP.Getdatacell_INT("SELECT COUNT(0) FROM Tanim_Numarator_Ayarlar") == 0)
                    {
                        ServisProblem = 4;
                    } else ServisProblem = 0;
                }
            } else
            {
                // No open connection means Kontrol_ServisDurum() returns 3 here, so the Toast
                // shows the unreachable-host message.
                Toast.makeText(ParentContext, Kontrol_ServisDurumText(), Toast.LENGTH_SHORT).show();
            }
        } else Toast.makeText(ParentContext, Kontrol_ServisDurumText(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns false and sets code 1 when there is no active network, or when it is unavailable or
     * not connected.
     */
    public boolean Kontrol_Internet()
    {
        ConnectivityManager connMgr = (ConnectivityManager) ParentContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr.getActiveNetworkInfo() == null ||
                !connMgr.getActiveNetworkInfo().isAvailable() ||
                !connMgr.getActiveNetworkInfo().isConnected())
        {
            ServisProblem = 1;
            return false;
        }
        // Clears only code 1, so a stored 2 or 4 is kept.
        if (ServisProblem == 1) ServisProblem = 0;
        return true;
    }

    /**
     * The server name must be longer than 3 characters, so "abc" fails while "abcd" passes. The
     * instance name, database name and admin password must be non-empty. InstanceName defaults to
     * "NBYS", so it fails only if an empty string was saved.
     */
    public boolean Kontrol_Kullanici()
    {
        boolean Basarili = true;
        if (_ServerName.length() <= 3) Basarili = false;
        if (_InstanceName.length() <= 0) Basarili = false;
        if (_DBName.length() <= 0) Basarili = false;
        if (_AdminPass.length() <= 0) Basarili = false;

        if (!Basarili) ServisProblem = 2;
        else if (ServisProblem == 2) ServisProblem = 0;
        return Basarili;
    }

    /**
     * Priority order is internet (1), then settings (2), then the stored ServisProblem, for
     * example 4. Example: online with complete settings and ServisProblem 4 returns 4 when connect
     * is false. With connect true it returns 4 only if DP has an open connection, otherwise 3.
     */
    public int Kontrol_ServisDurum(boolean connect)
    {
        int _Hata = 0;
        if (!Kontrol_Internet()) _Hata = 1;
        if (_Hata == 0)
        {
            if (!Kontrol_Kullanici()) _Hata = 2;
        }
        if (_Hata == 0)
        {
            if (ServisProblem > 0) _Hata = ServisProblem;
        }
        if (connect)
        {
            try
            {
                // An open connection keeps the code found above. Every other case falls through
                // and is overwritten with 3.
                if (DP != null && DP.SQLconn != null && !DP.SQLconn.isClosed())
                {
                    return _Hata;
                }
            } catch (SQLException e)
            {
                // A failure while asking isClosed is treated like a closed connection, giving 3.
                e.printStackTrace();
            }
            _Hata = 3;
        }
        return _Hata;
    }

    public int Kontrol_ServisDurum()
    {
        return Kontrol_ServisDurum(true);
    }

    /**
     * Runs the full check again, including the connection test, so internet and settings are
     * re-evaluated each time. Code 0 and any unlisted code yield an empty string.
     */
    public String Kontrol_ServisDurumText()
    {
        String _Text = "";

        switch (Kontrol_ServisDurum())
        {
            case 1:
                _Text += "Lütfen İnternet Bağlantınızı Kontrol Edin.";
                break;
            case 2:
                _Text += "Hekim bilgisayarına bağlantı bilgileriniz eksik";
                break;
            case 3:
                _Text += "Hekim bilgisayarına ulaşılamıyor";
                break;
            case 4:
                _Text += "Hekim Bilgisayarında T.C.Kabul.Exe Çalıştırılmalı.";
                break;
        }
        return _Text;
    }

    /**
     * Accepts an optional minus sign, digits and an optional fraction. "12.5" and "-3" pass; "",
     * "1e5" and "12." fail. A null argument throws NullPointerException.
     */
    public static boolean isNumeric(String str)
    {
        return str.matches("-?\\d+(\\.\\d+)?");
    }

    public static Date addDays(Date date, int days)
    {
        // Calendar carries overflow into the month and year, so adding 1 day to the last day of a
        // month lands on the 1st of the next month.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days); //minus number would decrement the days
        return cal.getTime();
    }

    // Tip: 1 = saniye, 2 = dakika, 3 = saat, 4 = gün
    private long DateDiff(String First, String Last, int Tip)
    {
        // Both strings must match yyyy/MM/dd HH:mm:ss. The millisecond difference is divided by
        // the unit chosen by Tip, and integer division truncates toward zero: a 90-second gap with
        // Tip 2 gives 1. A parse failure or a Tip outside 1–4 returns 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date FirstDate = null;
        Date LastDate = null;
        try
        {
            FirstDate = sdf.parse(First);
            LastDate = sdf.parse(Last);
            long diff = LastDate.getTime() - FirstDate.getTime();
            if (Tip == 1) return diff / 1000;
            else if (Tip == 2) return diff / (60 * 1000);
            else if (Tip == 3) return diff / (60 * 60 * 1000);
            else if (Tip == 4) return diff / (24 * 60 * 60 * 1000);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    // Tip: 1 = saniye, 2 = dakika, 3 = saat, 4 = gün
    private long DateDiff2(GregorianCalendar First, GregorianCalendar Last, int Tip)
    {
        // Same unit rules as DateDiff, but it works on the calendars' millisecond values, so
        // nothing is parsed. A negative gap stays negative: -150 seconds with Tip 2 gives -2.
        long diff = Last.getTimeInMillis() - First.getTimeInMillis();
        if (Tip == 1) return diff / 1000;
        else if (Tip == 2) return diff / (60 * 1000);
        else if (Tip == 3) return diff / (60 * 60 * 1000);
        else if (Tip == 4) return diff / (24 * 60 * 60 * 1000);
        return 0;
    }

    /**
     * Fails only when the control is non-null and the condition is false, so a null control always
     * passes. An empty message suppresses the Toast. A null message on failure throws
     * NullPointerException.
     */
    public boolean ValidateControl(View controlToValidate, boolean validatingCondition, String ErrorMessage)
    {
        boolean retVal = true;
        if ((controlToValidate != null) && (!validatingCondition)) retVal = false;
        if ((!retVal) && (ErrorMessage.length() > 0)) Toast.makeText(ParentContext, ErrorMessage, Toast.LENGTH_LONG).show();
        return retVal;
    }

    public void MesajGoster(String Msj)
    {
        try
        {
            // Any exception from building or showing the Toast is discarded, so callers never fail
            // because of the message.
            Toast.makeText(ParentContext, Msj, Toast.LENGTH_LONG).show();
        } catch (Exception ignored)
        {}
    }

    /**
     * The Unvan value is a zero-based index: 1 yields "Uzm.Dr." followed by a space and AdSoyad.
     * Values outside 0–3 raise ArrayIndexOutOfBoundsException, which only SQLException handling
     * does not catch. A null AHRow returns "".
     */
    public String UnvanGetir()
    {
        String _Text = "";
        try
        {
            if (AHRow != null)
            {
                int UnvanSirasi = AHRow.getInt("Unvan");
                String []UnvanListesi = Unvanlar.split("~");
                _Text += UnvanListesi[UnvanSirasi] + " " + AHRow.getString("AdSoyad");
            }
        } catch (SQLException e)
        {
            e.printStackTrace();
            return "Hekim Veritabanına Ulaşılamadı.";
        }
        return _Text;
    }

    public String RandomHastaGetir(Boolean IsBizimHekim)
    {
        // ORDER BY NEWID() gives a random order in T-SQL, so TOP 1 picks a random row. Only Ids of
        // length 11 qualify. True selects rows with AHId = 1, false selects all other AHId values.
        String _Query = "SELECT TOP 1 Id FROM Hasta WHERE (AHId " + (IsBizimHekim ? "=" : "<>") + " 1) AND (LEN(Id) = 11) ORDER BY NEWID()";
        return DP.Getdatacell_STRING(_Query);
    }

    public Boolean TcKimlikKontrolEt(String TcKimlikNo)
    {
        // Requires exactly 11 digits. Numbers starting with "98" are accepted without the
        // checksum.
        boolean Basarili = TcKimlikNo.length() == 11 && TcKimlikNo.matches("\\d+");
        if (Basarili)
        {
            if (TcKimlikNo.startsWith("98"))
                Basarili = true;
            else if (Basarili)
            {
                int C10 = 0;
                int C11 = 0;
                char[] TcNo = TcKimlikNo.toCharArray();
                // The digits at even indexes 0, 2, 4, 6 and 8 are summed and multiplied by 7, then
                // the digits at odd indexes 1, 3, 5 and 7 are subtracted. For the first nine
                // digits 100000001 this gives 2×7−0 = 14.
                C10 = (Character.getNumericValue(TcNo[0]) + Character.getNumericValue(TcNo[2]) + Character.getNumericValue(TcNo[4]) + Character.getNumericValue(TcNo[6]) + Character.getNumericValue(TcNo[8])) * 7 - (Character.getNumericValue(TcNo[1]) + Character.getNumericValue(TcNo[3]) + Character.getNumericValue(TcNo[5]) + Character.getNumericValue(TcNo[7]));
                // The difference can be as low as −36 (all odd-index digits 9, the rest 0), and
                // Java's % keeps the sign of the dividend. Adding 100 keeps the value non-negative
                // before the modulo: 14+100 = 114, and 114 % 10 = 4.
                C10 += 100;
                C10 %= 10;
                // The tenth check digit is the first nine digits plus C10, modulo 10. For
                // 100000001 that is (2+4) % 10 = 6, so the number must end in "46".
                C11 = Character.getNumericValue(TcNo[0])
                        + Character.getNumericValue(TcNo[1])
                        + Character.getNumericValue(TcNo[2])
                        + Character.getNumericValue(TcNo[3])
                        + Character.getNumericValue(TcNo[4])
                        + Character.getNumericValue(TcNo[5])
                        + Character.getNumericValue(TcNo[6])
                        + Character.getNumericValue(TcNo[7])
                        + Character.getNumericValue(TcNo[8])
                        + C10;
                C11 %= 10;
                String TCCalc = String.valueOf(C10) + String.valueOf(C11);
                Basarili = TCCalc.equals(String.valueOf(TcNo[9]) + String.valueOf(TcNo[10]));
            }
        }
        return Basarili;
    }

    public HastaKabulState HastaKabul(String TCKimlik)
    {
        long HastaNo = 0;
        String HastaAd = "";
        int HataKodu = 1;
        // This checks only the numeric form. The 11-digit checksum of TcKimlikNo validation is not
        // applied here, and anything failing returns Durum 100.
        if (TCKimlik == null || !isNumeric(TCKimlik))
        {
            return new HastaKabulState(0, "", 0, 100, CS_GecerliTC);
        }
        try
        {
            // The query ends with "H.Id =" so the number can be appended. The same string is
            // reused after a guest insert to see whether the row now exists. The inner join means
            // a Hasta row without a Hasta_Ozluk row is not found.
            String Query = "" +
                "SELECT H.*, " +
                "ISNULL((SELECT IlId FROM SKRS_Adres SA WHERE SA.Id = TA.IlceId),0) AS IlId, " +
                "ISNULL(TA.IlceId,0) AS IlceId, " +
                "ISNULL(HO.Oncelik,0) AS Oncelik FROM Hasta H " +
                "INNER JOIN Hasta_Ozluk HO ON HO.HastaId = H.Id " +
                "LEFT OUTER JOIN Tanim_AH TA ON (TA.Id = H.AHId) WHERE H.Id =";
            // Assigns the shared HastaRow field. MisafirAdresKontrolu and YeniKayit read it, so it
            // must be set before they run.
            HastaRow = DP.Getdatarecord(Query + TCKimlik);

            if (HastaRow != null && DP.GetRecordCount(HastaRow) > 0)
            {
                // HataKodu records the step reached. A SQLException reports it in the Durum 101
                // message, which shows where the query failed.
                HataKodu = 2;
                HastaNo = HastaRow.getLong("Id");
                HastaAd = HastaRow.getString("Ad") + " " + HastaRow.getString("Soyad");
                HataKodu = 3;
                // ISNULL turns a missing Oncelik into 0, so only a stored 40 ends here, with Durum
                // 40.
                if (HastaRow.getString("Oncelik").equals("40"))
                {
                    return new HastaKabulState(HastaNo, HastaAd, 0, 40, "Hekime Kaydınız Bulunmamaktadır.");
                }
                HataKodu = 4;
                // A patient whose AHId differs from AHRow's Id is handled as a guest and must pass
                // MisafirAdresKontrolu, otherwise Durum 98 is returned.
                if (HastaRow.getInt("AHId") != AHRow.getInt("Id"))
                {
                    if (!MisafirAdresKontrolu(TCKimlik))
                    {
                        return new HastaKabulState(HastaNo, HastaAd, 0, 98, "Aile Sağlığı Merkezinde kaydınız bulunmamaktadır.");
                    }
                }
                HataKodu = 5;
                int Ayar5501 = DP.Getdatacell_INT("SELECT Deger FROM Tanim_Numarator_Ayarlar WHERE Ayar=5501");
                // Looks for an active check-in already made today for this number.
                ResultSet RS = DP.Getdatarecord("" +
                        "SELECT HastaId, MK.Sira FROM Muayene_Kabul MK " +
                        "INNER JOIN Muayene M ON M.Id = MK.MuayeneId " +
                        "INNER JOIN Hasta H ON H.Id = M.HastaId " +
                        "WHERE (H.Id = " + TCKimlik + ") AND " +
                        "(DATEDIFF(DAY,MK.Tarih, GETDATE()) = 0) AND " +
                        "(M.Durum = 1)");
                // A patient already queued today gets the existing Sira back with Durum 0, and
                // nothing new is written, so scanning again is repeatable. This runs before the
                // 5501 closures, so an earlier queue number is still reported when intake is
                // closed.
                if (DP.GetRecordCount(RS) != 0)
                {
                    HataKodu = 15;
                    return new HastaKabulState(HastaNo, HastaAd, RS.getInt("Sira"), 0, "Sıra Numaranız : " + RS.getString("Sira"));
                }
                if (Ayar5501 == 1501)
                    return new HastaKabulState(HastaNo, HastaAd, 0, 1, "Hekiminizin Hasta Kabul Etmiyor.");
                else if (Ayar5501 == 1504)
                    return new HastaKabulState(HastaNo, HastaAd, 0, 1, "Hekiminiz Mobil Hizmet Vermektedir.");

                HataKodu = 6;
                int MuayeneSayisi = 0;
                // The waiting count is read only when 5501 equals 1500. Otherwise it stays 0, and
                // the K1/K2 comparisons below pass whenever those limits are above 0.
                if (Ayar5501 == 1500)
                    MuayeneSayisi = DP.Getdatacell_INT("SELECT COUNT(0) FROM Muayene_Kabul MK INNER JOIN Muayene M ON M.Id = MK.MuayeneId AND (M.ProtokolNo = 0) AND (M.Durum = 1)"); //Doktor için muayenesi bekleyenler.

                int SabahMisafirKota = DP.Getdatacell_INT("SELECT Deger FROM Tanim_Numarator_Ayarlar WHERE Ayar=5503");
                Date NowDate = new Date();
                String SabahMesaiBitis = DP.Getdatacell_STRING("SELECT Deger FROM Tanim_Numarator_Ayarlar WHERE Ayar=5511");
                String SabahMesaiBaslangic = DP.Getdatacell_STRING("SELECT Deger FROM Tanim_Numarator_Ayarlar WHERE Ayar=5510");
                GregorianCalendar SabahMesaiSonu = new GregorianCalendar();
                // Shift values must be at least five characters with the hour at 0–1 and the
                // minutes at 3–4, so "08:30" gives 8 and 30. A shorter or non-numeric value
                // throws, and only SQLException is caught below.
                int SabahBitisSaat = Integer.parseInt(SabahMesaiBitis.substring(0, 2));
                int SabahBitisDakika = Integer.parseInt(SabahMesaiBitis.substring(3, 5));
                int SabahBasSaat = Integer.parseInt(SabahMesaiBaslangic.substring(0, 2));
                int SabahBasDakika = Integer.parseInt(SabahMesaiBaslangic.substring(3, 5));
                // Today at the morning end time. set leaves the current seconds and milliseconds
                // in place.
                SabahMesaiSonu.set(SabahMesaiSonu.get(Calendar.YEAR), SabahMesaiSonu.get(Calendar.MONTH), SabahMesaiSonu.get(Calendar.DATE), SabahBitisSaat, SabahBitisDakika);
                int KuyrukBolen = DP.Getdatacell_INT("SELECT Deger FROM Tanim_Numarator_Ayarlar WHERE Ayar=5514");
                boolean KuyrukVar;

                // Before the morning end the morning quotas apply. Otherwise the afternoon branch
                // decides.
                if (NowDate.before(SabahMesaiSonu.getTime()))
                {
                    HataKodu = 7;
                    if (HastaRow.getInt("AHId") != AHRow.getInt("Id")) //Misafir Hasta
                    {
                        HataKodu = 8;
                        // The SQL uses AHId <> 1 to count guests, which matches AHRow being the Id
                        // 1 row. When the 5503 value is not above today's morning guest check-ins
                        // (for example quota 5 with 5 already admitted), the patient is refused
                        // with Durum 2.
                        if (SabahMisafirKota <= DP.Getdatacell_INT("SELECT COUNT(0) FROM Muayene_Kabul MK INNER JOIN Muayene M ON M.Id = MK.MuayeneId INNER JOIN Hasta H ON (H.Id = M.HastaId) AND (H.AHId <> 1) WHERE (M.Durum = 1) AND (MK.Tarih BETWEEN " + GetDateNow(true, false, SabahBasSaat + ":" + SabahBasDakika + ":00") + " AND " + GetDateNow(true, false, SabahBitisSaat + ":" + SabahBitisDakika + ":00") + ")"))
                        {
                            return new HastaKabulState(HastaNo, HastaAd, 0, 2, "Hekiminizin Misafir Hasta Kotası Dolmuştur.");
                        }
                    }

                    //Kuyruk Kota Denetle
                    HataKodu = 9;
                    GregorianCalendar Simdi = new GregorianCalendar();
                    GregorianCalendar StartTime = new GregorianCalendar();
                    GregorianCalendar EndTime = new GregorianCalendar();
                    StartTime.set(Simdi.get(Calendar.YEAR), Simdi.get(Calendar.MONTH), Simdi.get(Calendar.DATE), SabahBasSaat, SabahBasDakika);
                    EndTime.set(Simdi.get(Calendar.YEAR), Simdi.get(Calendar.MONTH), Simdi.get(Calendar.DATE), SabahBitisSaat, SabahBitisDakika);
                    // K1 is the whole morning span in minutes divided by KuyrukBolen: 08:00–12:00
                    // with 5 gives 240/5 = 48. K2 uses only the time left: at 10:00 it gives 120/5
                    // = 24.
                    long K1 = GetMaxKuyrukKota(StartTime, EndTime, KuyrukBolen);
                    // The same StartTime and EndTime objects are reset to run from the current
                    // minute to the morning end, which gives K2.
                    StartTime.set(Simdi.get(Calendar.YEAR), Simdi.get(Calendar.MONTH), Simdi.get(Calendar.DATE), Simdi.get(Calendar.HOUR_OF_DAY), Simdi.get(Calendar.MINUTE));
                    EndTime.set(Simdi.get(Calendar.YEAR), Simdi.get(Calendar.MONTH), Simdi.get(Calendar.DATE), SabahBitisSaat, SabahBitisDakika);
                    long K2 = GetMaxKuyrukKota(StartTime, EndTime, KuyrukBolen);
                    int KabulSayisi = DP.Getdatacell_INT("SELECT COUNT(0) FROM Muayene_Kabul WHERE (Tarih BETWEEN " + GetDateNow(true, false, SabahBasSaat + ":" + SabahBasDakika + ":00") + " AND " + GetDateNow(true, false, SabahBitisSaat + ":" + SabahBitisDakika + ":00") + ")");
                    boolean Kuyruk_Kota = DP.Getdatacell_INT("SELECT Deger FROM Tanim_Numarator_Ayarlar WHERE Ayar=5505") > KabulSayisi;
                    // A queue place needs the waiting count below both K1 and K2, and today's
                    // morning check-ins below the 5505 value. With 30 waiting and K2 = 24 the
                    // result is false, which later gives Durum 4.
                    KuyrukVar = (MuayeneSayisi < K2) & (MuayeneSayisi < K1) && Kuyruk_Kota;
                }
                else
                {
                    HataKodu = 10;
                    GregorianCalendar OglenMesaiSonu = new GregorianCalendar();
                    GregorianCalendar OglenMesaiBasi = new GregorianCalendar();
                    String OglenMesaiBaslangic = DP.Getdatacell_STRING("SELECT Deger FROM Tanim_Numarator_Ayarlar WHERE Ayar=5512");
                    String OglenMesaiBitis = DP.Getdatacell_STRING("SELECT Deger FROM Tanim_Numarator_Ayarlar WHERE Ayar=5513");
                    int OglenBasSaat = Integer.parseInt(OglenMesaiBaslangic.substring(0, 2));
                    int OglenBasDakika = Integer.parseInt(OglenMesaiBaslangic.substring(3, 5));
                    int OglenBitisSaat = Integer.parseInt(OglenMesaiBitis.substring(0, 2));
                    int OglenBitisDakika = Integer.parseInt(OglenMesaiBitis.substring(3, 5));
                    // The afternoon bounds are built on today's date, taken from SabahMesaiSonu.
                    OglenMesaiSonu.set(SabahMesaiSonu.get(Calendar.YEAR), SabahMesaiSonu.get(Calendar.MONTH), SabahMesaiSonu.get(Calendar.DATE), OglenBitisSaat, OglenBitisDakika);
                    OglenMesaiBasi.set(SabahMesaiSonu.get(Calendar.YEAR), SabahMesaiSonu.get(Calendar.MONTH), SabahMesaiSonu.get(Calendar.DATE), OglenBasSaat, OglenBasDakika);
                    if (NowDate.before(OglenMesaiBasi.getTime()))
                    {
                        // Minutes are printed without padding, so a 13:05 start appears as 13:5.
                        return new HastaKabulState(HastaNo, HastaAd, 0, 4, "Hekiminizin Polikliniği Saat " + OglenBasSaat + ":" + OglenBasDakika + "' da başlayacaktır.");
                    }
                    // At or after the afternoon end no place is given, and the quota-full reply
                    // with Durum 4 follows.
                    if (!NowDate.before(OglenMesaiSonu.getTime()))
                    {
                        KuyrukVar = false;
                    }
                    else
                    {
                        if (HastaRow.getInt("AHId") != AHRow.getInt("Id")) //Misafir Hasta
                        {
                            HataKodu = 11;
                            // Same guest rule as the morning, using the 5504 quota and the
                            // afternoon window.
                            if (DP.Getdatacell_INT("SELECT Deger FROM Tanim_Numarator_Ayarlar WHERE Ayar=5504") <= DP.Getdatacell_INT("SELECT COUNT(0) FROM Muayene_Kabul MK INNER JOIN Muayene M ON M.Id = MK.MuayeneId INNER JOIN Hasta H ON (H.Id = M.HastaId) AND (H.AHId <> 1) WHERE (M.Durum = 1) AND (MK.Tarih BETWEEN " + GetDateNow(true, false, OglenBasSaat + ":" + OglenBasDakika + ":00") + " AND " + GetDateNow(true, false, OglenBitisSaat + ":" + OglenBitisDakika + ":00") + ")"))
                            {
                                return new HastaKabulState(HastaNo, HastaAd, 0, 2, "Hekiminizin Misafir Hasta Kotası Dolmuştur.");
                            }
                        }

                        //Kuyruk Kota Denetle
                        HataKodu = 12;
                        GregorianCalendar Simdi = new GregorianCalendar();
                        GregorianCalendar StartTime = new GregorianCalendar();
                        GregorianCalendar EndTime = new GregorianCalendar();
                        StartTime.set(Simdi.get(Calendar.YEAR), Simdi.get(Calendar.MONTH), Simdi.get(Calendar.DATE), OglenBasSaat, OglenBasDakika);
                        EndTime.set(Simdi.get(Calendar.YEAR), Simdi.get(Calendar.MONTH), Simdi.get(Calendar.DATE), OglenBitisSaat, OglenBitisDakika);
                        long K1 = GetMaxKuyrukKota(StartTime, EndTime, KuyrukBolen);
                        // K2 starts from Simdi itself, including its seconds, instead of a rebuilt
                        // calendar as in the morning branch.
                        long K2 = GetMaxKuyrukKota(Simdi, EndTime, KuyrukBolen);
                        int OglenKota = DP.Getdatacell_INT("SELECT Deger FROM Tanim_Numarator_Ayarlar WHERE Ayar=5506");
                        int KabulSayisi = DP.Getdatacell_INT("SELECT COUNT(0) FROM Muayene_Kabul WHERE (Tarih BETWEEN " + GetDateNow(true, false, OglenBasSaat + ":" + OglenBasDakika + ":00") + " AND " + GetDateNow(true, false, OglenBitisSaat + ":" + OglenBitisDakika + ":00") + ")");
                        // The 5506 value plays the role of the morning's 5505 limit.
                        KuyrukVar = MuayeneSayisi < K1 && MuayeneSayisi < K2 && OglenKota > KabulSayisi;
                    }
                }

                if (!KuyrukVar)
                {
                    return new HastaKabulState(HastaNo, HastaAd, 0, 4, "Hekiminizin Poliklinik Kotası Dolmuştur.");
                }

                HataKodu = 13;
                // Sira is a double because priority patients get fractional numbers such as 7.41
                // placed between whole numbers.
                double Sira;
                boolean OncelikVar = false;
                String RandevuQuery = "(RandevuTarih > GETDATE()) AND (DATEDIFF(DAY,RandevuTarih,GETDATE()) = 0) AND (Durum = 1) AND (ProtokolNo = 0) AND (Tarih IS NULL) AND  (Randevu IS NOT NULL)";
                // Set when Muayene has an appointment row for today that is later than now and
                // still open. It triggers the time-based shift applied further down.
                boolean RandevuVar = DP.ExistsRecord("Muayene", RandevuQuery);
                if (DP.ExistsRecord("Muayene","(ProtokolNo = 0) AND (Tarih IS NULL) AND  (Randevu IS NULL) AND (Durum = 1)"))
                {
                    DP.Getdatacell_INT("SELECT DATEPART(HOUR, Tarih ), COUNT(0) FROM Muayene_Kabul WHERE (Tarih > GETDATE()) AND DATEDIFF(DAY,Tarih,GETDATE()) = 0 GROUP BY DATEPART(HOUR, Tarih) HAVING COUNT(0) > 3");
                }

                int Sistem_Onemli = DP.Getdatacell_INT("SELECT Deger FROM Tanim_Numarator_Ayarlar WHERE Ayar=5507");
                if (Sistem_Onemli == 17867) // Öncelikli hastalar için ara sıra numarası verilir
                {
                    HataKodu = 14;
                    // The lowest whole Sira among today's waiting examinations. Priority numbers
                    // are never placed before it.
                    int BasMuayeneSayisi = DP.Getdatacell_INT("SELECT MIN(MK.Sira) FROM Muayene_Kabul MK INNER JOIN Muayene M ON (M.Id = MK.MuayeneId) AND (M.ProtokolNo = 0) AND (M.Durum = 1) WHERE (DATEDIFF(DAY,RandevuTarih,GETDATE()) = 0) AND (CAST(Sira AS DECIMAL) = Sira)");
                    int _AyarDeger = DP.Getdatacell_INT("SELECT Deger FROM Tanim_Numarator_Ayarlar WHERE Ayar=5508");
                    // Takes the highest whole number that already has fractional entries
                    // (.01–.89). If it already holds at least the 5508 value of them, it moves to
                    // the next whole number. With a limit of 3 and a top group at 7, three entries
                    // give 8 and two give 7.
                    Sira = DP.Getdatacell_INT("SELECT (CASE WHEN Sayi >=" + _AyarDeger + " THEN  Sira + 1 ELSE Sira END) AS Sira FROM (SELECT TOP 1 FLOOR(Sira) As Sira, COUNT(0) AS Sayi FROM Muayene_Kabul WHERE (Sira - FLOOR(Sira) BETWEEN 0.01 AND 0.89) AND (Sira BETWEEN " + BasMuayeneSayisi + ".01 AND 199.99) GROUP BY FLOOR(Sira) ORDER BY FLOOR(Sira) DESC) AS MYVIEW");
                    // A result of 0 becomes 1, and the number is then raised to at least
                    // BasMuayeneSayisi.
                    if (Sira == 0) Sira = 1;
                    if (Sira < BasMuayeneSayisi) Sira = BasMuayeneSayisi;
                    double OncelikSira = Sira;

                    // SabahMesaiSonu is reused here only as a scratch calendar, since the morning
                    // end is no longer needed.
                    SabahMesaiSonu.setTime(HastaRow.getDate("DogumTarihi"));
                    String DogumGunu = "" + SabahMesaiSonu.get(Calendar.YEAR) + "/" + SabahMesaiSonu.get(Calendar.MONTH) + "/" + SabahMesaiSonu.get(Calendar.DAY_OF_MONTH) + " 00:00:00";
                    SabahMesaiSonu.setTime(new Date());
                    String Bugun = "" + SabahMesaiSonu.get(Calendar.YEAR) + "/" + SabahMesaiSonu.get(Calendar.MONTH) + "/" + SabahMesaiSonu.get(Calendar.DAY_OF_MONTH) + " 00:00:00";
                    // Age in days from two strings built the same way. The thresholds are 5×365
                    // and 65×365 days, ignoring leap days. Only the first matching rule applies,
                    // because later rules check OncelikVar.
                    long YasKontrol = DateDiff(DogumGunu, Bugun, 4);
                    if (YasKontrol < 1825)
                    {
                        OncelikSira += 0.4; //5 Yaş Altı
                        OncelikVar = true;
                    } else if (YasKontrol > 23725)
                    {
                        OncelikSira += 0.3; //65 Yas Üstü
                        OncelikVar = true;
                    }

                    String Cinsiyet = HastaRow.getString("Cinsiyet").toString();
                    if (!OncelikVar)
                    {
                        // This rule is tried only when no age offset applied. It needs Cinsiyet
                        // "17137" and an open Hasta_Gebelik row covering today.
                        if (Cinsiyet.equals("17137"))
                        {
                            if (DP.Getdatarecord("SELECT * FROM Hasta_Gebelik WHERE HastaId = " + TCKimlik + " AND (GETDATE() BETWEEN SonAdet AND Sonlanma) AND (Sonuc IS NULL)").getRow() > 0)
                            {
                                OncelikSira += 0.2;
                                OncelikVar = true;
                            }
                        }
                    }

                    if (!OncelikVar)
                    {
                        String Query2 = "SELECT * FROM Hasta_Detay WHERE HastaId=" + TCKimlik + " AND (Tur = 407) AND TurId NOT IN (17646,17640)";
                        if (DP.Getdatarecord(Query2).getRow() > 0)
                        {
                            OncelikSira += 0.1;
                            OncelikVar = true;
                        }
                    }

                    if (OncelikVar)
                    {
                        // Continues the band that was picked, for example .4. If a Sira already
                        // lies in 7.40–7.49, numbering continues from that value; otherwise it
                        // starts at 7.40. Adding .01 gives 7.41, or 7.42 after 7.41.
                        float MevcutSira = DP.Getdatacell_flt("SELECT Sira FROM Muayene_Kabul WHERE (DATEDIFF(DAY,Tarih,GETDATE()) = 0) AND (Sira BETWEEN " + OncelikSira + " AND " + (OncelikSira + 0.09) + ")");
                        if (MevcutSira > 0) OncelikSira = MevcutSira;
                        OncelikSira += 0.01;
                        // The float read back converts inexactly: 7.41 becomes 7.40999…, plus 0.01
                        // gives 7.41999…. Rounding to two places with HALF_UP restores 7.42.
                        Sira = new BigDecimal(OncelikSira).setScale(2, RoundingMode.HALF_UP).doubleValue();
                    } else
                    {
                        // Without priority, the number is the next whole number after today's
                        // maximum. ROUND(7.42+1,0) gives 8.
                        Sira = DP.Getdatacell_INT("SELECT ROUND(ISNULL(MAX(Sira),0)+1,0) FROM Muayene_Kabul WHERE (DATEDIFF(DAY,Tarih,GETDATE()) = 0)");
                    }
                } else
                {
                    Date NowTime = new Date();
                    SimpleDateFormat Formatter = new SimpleDateFormat("yyyy-MM-dd '00:00:00'");
                    SimpleDateFormat Formatter2 = new SimpleDateFormat("yyyy-MM-dd '23:59:00'");
                    // With priority numbering off, only whole-valued Sira from today count: the
                    // highest is taken and 1 is added, or 1 if there is none.
                    Sira = DP.Getdatacell_INT("SELECT ISNULL(MAX(Sira),0)+1 FROM Muayene_Kabul WHERE (Tarih BETWEEN '" + Formatter.format(NowTime) + "' AND '" + Formatter2.format(NowTime) + "') AND (CAST(Sira AS DECIMAL)=Sira)");
                }
                if (RandevuVar)
                {
                    // Randevulu hastalar varken sıra, mesai içindeki zamana göre ileri alınır
                    DTP_Now.setTimeInMillis(System.currentTimeMillis());
                    // The number of 5-minute slots since the morning start, plus 2. At 10:00 with
                    // an 08:00 start that is 120/5+2 = 26.
                    int ZamanSira = (int) (GetZamanSira(DTP_Now) + 2);
                    double TamSira = (int) Sira;
                    double _Artı = 0;
                    // Applies when the whole part is 1 or the number is behind the clock slot. The
                    // whole part is replaced and the priority fraction kept, so 3.4 becomes 26.4
                    // at 10:00.
                    if (TamSira == 1 || Sira < ZamanSira)
                    {
                        _Artı = Sira - TamSira;
                        if (ZamanSira > 0)
                        {
                            Sira = ZamanSira + _Artı;
                        }
                        DP.ExecuteQuery("DELETE FROM Muayene_Kabul WHERE DATEDIFF(DAY,Tarih,GETDATE()) < 0");
                    }
                }

                HataKodu = 14;
                // RandevuIslemId 0 skips the Hasta_Gebelik lookup in YeniKayit, and 9612 is stored
                // as the examination's IslemId.
                YeniKayit(HastaRow, 0, 9612, Sira);
                return new HastaKabulState(HastaNo, HastaAd, Sira, 0, "Sıra Numaranız : " + Sira);
            } else
            {
                HataKodu = 16;
                // An unknown number is registered only when the 5502 value equals 17867. Otherwise
                // Durum 100 is returned.
                int MisafirDogrulama = DP.Getdatacell_INT("SELECT Deger FROM Tanim_Numarator_Ayarlar WHERE Ayar=5502");
                if (MisafirDogrulama != 17867)
                {
                    return new HastaKabulState(0, "", 0, 100, "Misafir Hastalar için T.C. Kimlik Numarası doğrulama ayarınızı kontrol edin !");
                }
                // FRMMain must already be assigned, because the guest's patient and doctor details
                // come from its GetHekimBilgiAsync result.
                HekimBilgi HB = FRMMain.GetHekimBilgiAsync();
                if (HB != null)
                {
                    YeniKayitSQL(TCKimlik, HB.HastaAd, HB.HastaSoyad, HB.HekimAd, HB.HekimSoyad, HB.KurumId, HB.Adres);
                    // Checked in again only once the stored guest is found, else the lookup would repeat without end
                    if (DP.GetRecordCount(DP.Getdatarecord(Query + TCKimlik)) > 0)
                        return HastaKabul(TCKimlik);
                }
                // Returned with Durum 200 when no details came back, or when the inserted patient
                // still cannot be found.
                return new HastaKabulState(0, "", 0, 200, "HATA KODU 123");
            }
        } catch (SQLException e)
        {
            e.printStackTrace();
            // Only SQLException is handled. Parsing errors from the shift values or an index error
            // in the queries propagate to the caller.
            return new HastaKabulState(HastaNo, HastaAd, 0, 101, "HATA KODU (" + HataKodu + ") : " + e.getMessage());
        }
    }

    // Metin değerlerindeki tek tırnakları SQL için kaçışlar
    private String SqlMetin(String Metin)
    {
        // O'Brien becomes O''Brien, so the quote stays inside the SQL literal. A null value is
        // returned as null and then appears as the text null when concatenated.
        return Metin == null ? null : Metin.replace("'", "''");
    }

    /**
     * Copies Cinsiyet and Uyruk from the first existing Hasta row with the same first name, using
     * defaults when none is found. It reuses a Tanim_AH row matched by doctor name, or creates
     * one. Then it writes both a Hasta and a Hasta_Ozluk row, which HastaKabul's inner join needs.
     * It returns true in every case.
     */
    private boolean YeniKayitSQL(String HastaId, String HastaAd, String HastaSoyad, String HekimAd, String HekimSoyad, String KurumId, String Adres)
    {
        int Cinsiyet = DP.Getdatacell_INT("SELECT TOP 1 Cinsiyet FROM Hasta WHERE Ad = \'" + SqlMetin(HastaAd) + "\'");
        int Uyruk = DP.Getdatacell_INT("SELECT TOP 1 Uyruk FROM Hasta WHERE Ad = \'" + SqlMetin(HastaAd) + "\'");
        int IlceId = 0;
        int AHId = DP.Getdatacell_INT("SELECT TOP 1 Id FROM Tanim_AH WHERE Ad = \'" + SqlMetin(HekimAd) + "\' AND Soyad = \'" + SqlMetin(HekimSoyad) + "\'");

        if (Cinsiyet==0) Cinsiyet = 17136;
        if (Uyruk == 0) Uyruk = 16807;
        if (AHId == 0)
        {
            // A new doctor gets Id MAX(Id)+1, and the same value is stored as its TCKimlikNo.
            AHId = DP.Getdatacell_INT("SELECT MAX(Id)+1 FROM Tanim_AH");
            int IlId = DP.Getdatacell_INT("SELECT IlId from SKRS_Kurum where Id = " + KurumId);
            // The district is found by the Adres name at Seviye 2 under the province linked to
            // KurumId. When nothing matches, the doctor is inserted without an IlceId.
            IlceId = DP.Getdatacell_INT("select Id from SKRS_Adres where AdresId = " + IlId + " and Seviye = 2 and Ad=\'" + SqlMetin(Adres) + "\'");
            if (IlceId != 0)
            {
                DP.ExecuteQuery("INSERT INTO Tanim_AH (Ad,Soyad,Id, TCKimlikNo, Cinsiyet, IlceId, EditDateTime) VALUES(\'" + SqlMetin(HekimAd) + "\',\'" + SqlMetin(HekimSoyad) + "\'," + AHId + "," + AHId + ", 17136, " + IlceId + "," + GetDateNow(true,true,"") + ")");
            }
            else
            {
                DP.ExecuteQuery("INSERT INTO Tanim_AH (Ad,Soyad,Id, TCKimlikNo, Cinsiyet, EditDateTime) VALUES(\'" + SqlMetin(HekimAd) + "\',\'" + SqlMetin(HekimSoyad) + "\'," + AHId + "," + AHId + ", 17136, " + GetDateNow(true,true,"") + ")");
            }
        }

        // HastaId is inserted as an unquoted number, and both birth dates are fixed at 1900-01-01.
        // With priority numbering on, such a patient exceeds 23725 days in HastaKabul's age check
        // and gets the .3 offset.
        DP.ExecuteQuery("" +
                "INSERT INTO Hasta(Id,AHId,Tur,Uyruk,Ad,Soyad,BabaAd,AnaAd,Cinsiyet,ResmiDogumTarihi,DogumTarihi,KayitDurum,DogumYeri,TUIKAdresNo,Uyari,UserId,EditDateTime)" +
                "VALUES("+HastaId+","+AHId+",29821,"+Uyruk+",\'"+SqlMetin(HastaAd)+"\',\'"+SqlMetin(HastaSoyad)+"\','',''," +Cinsiyet+",'1900-01-01 00:00:00','1900-01-01 00:00:00',17895,'','','',1," + GetDateNow(true,true,"") + ")"
        );
        DP.ExecuteQuery("" +
                "INSERT INTO Hasta_Ozluk(HastaId,MedeniHal,IsDurum,SGK,SicilNo,MobilDurum,SigaraDurum,AlkolDurum,MaddeDurum,YaralanmaDurum,EvAdres,EvTelefon,GSM,Faks,eMail,Web,TUIKAdres,EvdeBakim,GelirDurum)" +
                "VALUES("+HastaId+",17552,17423,17715,'',17296,16221,17010,17546,17852,'','','','','','','',0,15279)");

        return true;
    }

    // Muayene Kabul İşlemleri
    ResultSet HastaRow = null;
    /**
     * GetZamanSira overwrites these calendars on every call. HastaKabul resets DTP_Now before
     * passing it in.
     */
    GregorianCalendar DTP_SabahMesaiBaslangic = new GregorianCalendar();
    GregorianCalendar DTP_SabahMesaiBitis = new GregorianCalendar();
    GregorianCalendar DTP_OglenMesaiBaslangic = new GregorianCalendar();
    GregorianCalendar DTP_OglenMesaiBitis = new GregorianCalendar();
    GregorianCalendar DTP_Now = new GregorianCalendar();

    /**
     * Counts minutes from the morning start to Zaman in 5-minute slots, leaving out the midday gap
     * after the afternoon start. Example: with 08:00–12:00 and 13:00, a time of 14:00 is 360−60 =
     * 300 minutes, giving 60. A time of 07:30 gives −6, and 07:57 truncates to 0.
     */
    public double GetZamanSira(GregorianCalendar Zaman)
    {
        DTP_Now.setTimeInMillis(System.currentTimeMillis());
        DTP_SabahMesaiBaslangic = GetCalendarFromParametre(5510);
        DTP_SabahMesaiBitis = GetCalendarFromParametre(5511);
        DTP_OglenMesaiBaslangic = GetCalendarFromParametre(5512);

        long MesaiFarki = 0;
        if (Zaman.getTimeInMillis() > DTP_OglenMesaiBaslangic.getTimeInMillis())
        {
            if (DTP_SabahMesaiBitis.getTimeInMillis() < DTP_OglenMesaiBaslangic.getTimeInMillis())
            {
                // Öğle arası süresi mesai farkından düşülür
                MesaiFarki = DTP_OglenMesaiBaslangic.getTimeInMillis() - DTP_SabahMesaiBitis.getTimeInMillis();
                MesaiFarki = Zaman.getTimeInMillis() - (DTP_SabahMesaiBaslangic.getTimeInMillis() + MesaiFarki);
            }
            else MesaiFarki = Zaman.getTimeInMillis() - DTP_SabahMesaiBaslangic.getTimeInMillis();
        } else MesaiFarki = Zaman.getTimeInMillis() - DTP_SabahMesaiBaslangic.getTimeInMillis();

        int MFS = (int)(MesaiFarki/1000);
        int MF_Minute = MFS/60;
        return MF_Minute/5;
    }

    /**
     * Returns today at the HH:mm stored for the given setting. It has the same five-character
     * format precondition as the shift parsing in HastaKabul.
     */
    public GregorianCalendar GetCalendarFromParametre(int TanimNo)
    {
        GregorianCalendar StartTime = new GregorianCalendar();
        String _Basla = DP.Getdatacell_STRING("SELECT Deger FROM Tanim_Numarator_Ayarlar WHERE Ayar=" + TanimNo);
        String T1 = _Basla.substring(0,2);
        String T2 = _Basla.substring(3,5);
        StartTime.set(StartTime.get(GregorianCalendar.YEAR), StartTime.get(GregorianCalendar.MONTH), StartTime.get(GregorianCalendar.DATE), Integer.parseInt(T1), Integer.parseInt(T2));
        return StartTime;
    }

    /**
     * Inserts a Muayene row for the patient in HastaRow's AHId, finds its Id again, and lets
     * SiraVer attach the Muayene_Kabul row. A SQLException from reading the row makes it return
     * 255.
     */
    private double YeniKayit(ResultSet _HastaRow, int RandevuIslemId, int RandevuIslemKopya, double MKSira)
    {
        double retValue = 0;
        try
        {
            String GebelikEk = "";
            int GebelikId = 0;
            if ((RandevuIslemId == 2) || (RandevuIslemId == 6))
            {
                if (RandevuIslemId == 6)
                {
                    GregorianCalendar TD = new GregorianCalendar();
                    String Zaman = TD.get(GregorianCalendar.HOUR_OF_DAY) + ":" + TD.get(GregorianCalendar.MINUTE) + ":00";
                    GebelikEk = "Sonlanma >= " + GetDateNow(true,false,Zaman) + ") AND (NOT Sonuc IS NULL)";
                }

                GebelikId = DP.Getdatacell_INT("SELECT Id FROM Hasta_Gebelik WHERE HastaId=" + _HastaRow.getString("Id") + " AND (");


            }
            // For HastaKabul's call RandevuIslemId is 0, so GebelikId stays 0 and the column
            // receives SQL NULL.
            if (GebelikId <= 0) GebelikEk = "NULL"; else GebelikEk = "";

            // Baslangic and EditDateTime are the current minute. Bitis is today at 23:59:00.
            DP.ExecuteQuery("INSERT INTO Muayene (AHId, Tur, IslemId, ProtokolNo, HastaId, GebelikId, UserId, Baslangic, Bitis, EditDateTime) " +
                    "VALUES("
                    + _HastaRow.getString("AHId") + ","
                    + RandevuIslemId + ","
                    + RandevuIslemKopya + ","
                    + 0 + ","
                    + _HastaRow.getString("Id") + ","
                    + GebelikEk + ","
                    + 0 + ","
                    + GetDateNow(true,true,"") + ","
                    + GetDateNow(true,false,"23:59:00") + ","
                    + GetDateNow(true,true,"")
                    + ")"
            );

            // Takes the highest matching Id as the row just inserted.
            int Muayene_ID = DP.Getdatacell_INT("SELECT MAX(Id) FROM Muayene WHERE Durum=1 AND HastaId=" + _HastaRow.getString("Id") + " AND Tur=" + RandevuIslemId + " AND IslemId="+RandevuIslemKopya);
            // −1 asks SiraVer to choose the next number for the current minute itself.
            if (MKSira == -1) retValue = SiraVer(Muayene_ID, -1);
            else retValue = SiraVer(Muayene_ID, MKSira);

        } catch (SQLException e)
        {
            e.printStackTrace();
            retValue = 255;
        }
        return retValue;
    }

    /**
     * Month needs +1 because Calendar.MONTH is zero-based. The rows counted are those stamped with
     * exactly the current minute, and the result is capped at 255.
     */
    public int GetNewSiraNo(GregorianCalendar SaatSira)
    {
        int Sira = DP.Getdatacell_INT("SELECT ISNULL(MAX(Sira),0)+1 FROM Muayene_Kabul WHERE Tarih='" + SaatSira.get(GregorianCalendar.YEAR) + "-" + (SaatSira.get(GregorianCalendar.MONTH) + 1) + "-" + SaatSira.get(GregorianCalendar.DAY_OF_MONTH) + " " + SaatSira.get(GregorianCalendar.HOUR_OF_DAY) + ":" + SaatSira.get(GregorianCalendar.MINUTE) + ":00'");
        if (Sira > 255) Sira = 255;
        return Sira;
    }

    /**
     * A −1 number is replaced by GetNewSiraNo. Number 1 first deletes Muayene_Kabul rows dated
     * before today. Any row already holding the same Sira is removed before the insert.
     */
    public double SiraVer(int Muayene_Id, double Sira)
    {
        GregorianCalendar SaatSira = new GregorianCalendar();
        if (Sira == -1) Sira = GetNewSiraNo(SaatSira);
        if (Sira == 1)
        {
            String Query11 = "DELETE FROM Muayene_Kabul WHERE Tarih<'" + SaatSira.get(GregorianCalendar.YEAR) + "-" + (SaatSira.get(GregorianCalendar.MONTH) + 1) + "-" + SaatSira.get(GregorianCalendar.DAY_OF_MONTH) + "'";
            DP.ExecuteQuery(Query11);
        }

        if (DP.Getdatarecord("SELECT * FROM Muayene_Kabul WHERE Sira=" + Sira) != null) {
            String Query11 = "DELETE FROM Muayene_Kabul WHERE Sira=" + Sira;
            DP.ExecuteQuery(Query11);
        }

        String Query1 = "SELECT * FROM Muayene_Kabul WHERE MuayeneId=" + Muayene_Id;
        ResultSet MuayeneKabulRow = DP.Getdatarecord(Query1);
        int RowCount = 0;
        try
        {
            // JDBC's getRow returns 0 when there is no current row. That is treated here as no
            // check-in existing for this examination.
            RowCount = MuayeneKabulRow.getRow();
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
        if (RowCount == 0) //Muayene_Kabul Kaydı Yok. Yeni Hasta
        {
            Query1 = "" +
                    "INSERT INTO Muayene_Kabul(MuayeneId,Tarih,Sira) "+
                    "VALUES("+Muayene_Id+","+GetDateNow(true,true,"")+","+Sira+")";
            DP.ExecuteQuery(Query1);
        }
        else
        {
            //Muayene_Kabul Kaydı Var. Kabul Yapılmış
            Sira = DP.Getdatacell_INT("SELECT Sira FROM Muayene_Kabul WHERE MuayeneId=" + Muayene_Id);
        }
        return Sira;
    }

    /**
     * Returns a single-quoted literal with unpadded month and day. With AddSecond it appends
     * either the current time (such as 9:5:00) or the given HoulyTime. Without AddSecond the date
     * stands alone. The quotes are included, so callers concatenate the result directly.
     */
    private String GetDateNow(boolean AddSecond, boolean CurrentTime, String HoulyTime)
    {
        GregorianCalendar Date = new GregorianCalendar();
        int Ay = Date.get(GregorianCalendar.MONTH) + 1;
        int H = Date.get(GregorianCalendar.HOUR_OF_DAY);
        String _Text = "\'" + Date.get(GregorianCalendar.YEAR) + "-" + Ay + "-" + Date.get(GregorianCalendar.DAY_OF_MONTH);
        if (AddSecond)
        {
            if (CurrentTime) _Text += " " + H + ":" + Date.get(GregorianCalendar.MINUTE) + ":00'";
            else _Text += " " + HoulyTime + "'";
        }
        else _Text += "\'";
        return _Text;
    }

    private boolean MisafirAdresKontrolu(String HastaId)
    {
        try
        {
            // Reads the shared HastaRow, so HastaKabul must have loaded the patient before calling
            // this.
            int IlId = HastaRow.getInt("IlId");

            String IlceId = HastaRow.getString("IlceId");
            //Misafir Adres Denetle
            String IstenmeyenHekimler = " " + DP.Getdatacell_STRING("SELECT Deger FROM Tanim_Numarator_Ayarlar WHERE Ayar=5527") + ",";

            boolean kontrol = IstenmeyenHekimler.contains(" " + HastaRow.getString("AHId").toString() + ",");
            if (kontrol)
            {
                MesajGoster("Hastası Kabul Edilmek İstenmeyen Hekim");
                return false;
            }

            String MisafirMyo = DP.Getdatacell_STRING("SELECT Deger FROM Tanim_Numarator_Ayarlar WHERE Ayar=5525");
            // When the 5509 value equals 17866, a guest from the same province as AHRow is
            // refused.
            if (DP.Getdatacell_INT("SELECT Deger FROM Tanim_Numarator_Ayarlar WHERE Ayar=5509") == 17866 && IlId == AHRow.getInt("IlId"))
            {
                return false;
            }
            // A guest whose IlceId text appears in the 5525 value is refused.
            if (MisafirMyo.contains(IlceId)) return false;
        }
        catch (SQLException e)
        {
            // A read failure lets the guest through, because the method then returns true.
            e.printStackTrace();
        }
        return true;
    }

    private long GetMaxKuyrukKota(GregorianCalendar Start, GregorianCalendar End, int Bolen)
    {
        // Whole minutes between the two calendars divided by Bolen. A negative span is clamped to
        // 0: 30 minutes past the end with Bolen 5 gives −6, then 0. A Bolen of 0 throws
        // ArithmeticException.
        long DakikaKota = DateDiff2(Start, End, 2) / Bolen;
        return DakikaKota < 0 ? 0 : DakikaKota;
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //Hasta Kabul Sonuç Tipi
    public class HastaKabulState
    {
        /**
         * HastaKabul sets Durum to 0 when a Sira is given. Other values mark each refusal or
         * error: 1, 2, 4, 40, 98, 100, 101 and 200. This is an inner class, so each instance
         * belongs to a Globals object.
         */
        public long HastaTc = 0;
        public String HastaAdSoyad = "";
        public double Sira = 0;
        public int Durum = 0;
        public String Aciklama = "";

        public HastaKabulState(long _HastaTc, String _HastaAdSoyad, double _Sira, int _Durum, String _Aciklama)
        {
            HastaTc = _HastaTc;
            HastaAdSoyad = _HastaAdSoyad;
            Sira = _Sira;
            Durum = _Durum;
            Aciklama = _Aciklama;
        }
    }

    /**
     * Expects a 1-based month, so Calendar.MONTH values need +1. Numbers outside 1–12 return "".
     */
    public String AyGetir(int month)
    {
        String Ay = "";

        switch (month)
        {
            case 1:
                Ay = "Ocak";
                break;
            case 2:
                Ay = "Şubat";
                break;
            case 3:
                Ay = "Mart";
                break;
            case 4:
                Ay = "Nisan";
                break;
            case 5:
                Ay = "Mayıs";
                break;
            case 6:
                Ay = "Haziran";
                break;
            case 7:
                Ay = "Temmuz";
                break;
            case 8:
                Ay = "Ağustos";
                break;
            case 9:
                Ay = "Eylül";
                break;
            case 10:
                Ay = "Ekim";
                break;
            case 11:
                Ay = "Kasım";
                break;
            case 12:
                Ay = "Aralık";
                break;
        }
        return Ay;
    }
}
