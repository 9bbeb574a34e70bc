/*
 * Drives MainActivity's check-in against the database and helper web service that
 * KioskStart.prepare sets up. The database is named after the test method, so every test starts
 * from a freshly created copy. Tests type numbers through the on-screen keys and read the
 * resulting Globals.HastaKabulState. They change queue rules by updating rows of
 * Tanim_Numarator_Ayarlar through the activity's own DataProvider.
 */
package com.example.sametdtepe.nbyshsts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.example.sametdtepe.nbyshsts.Classes.DataProvider;
import com.example.sametdtepe.nbyshsts.Classes.Globals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

import kiosk.KioskStart;

/** Check-in through the SQL Server and web service stand-ins; each test has a fresh seeded database. */
@RunWith(RobolectricTestRunner.class)
public class HastaKabulTest {
    @Rule
    public TestName test = new TestName();
    MainActivity main;
    DataProvider db;

    @Before
    public void start() throws Exception {
        // The method name becomes DBName. This has to run before the activity is built, because
        // the activity connects during setup.
        KioskStart.prepare(test.getMethodName());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        db = main.MyGlobals.DP;
    }

    void type(String tc) {
        // Each digit clicks the button whose id is Btn plus that digit, and the trailing > clicks
        // BtnOk to submit.
        for (char k : (tc + ">").toCharArray())
            main.findViewById(k == '>' ? R.id.BtnOk
                    : main.getResources().getIdentifier("Btn" + k, "id", main.getPackageName())).performClick();
    }

    Globals.HastaKabulState checkIn(String tc) {
        type(tc);
        // A submitted valid number opens ACT_RESULT. The outcome is then read from the static
        // Globals.HKS, not from the intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ACT_RESULT.class.getName(), next.getComponent().getClassName());
        // Clears the busy flag that the result screen's countdown would otherwise clear, so the
        // next typed number is accepted.
        main.setIsBusy(false);
        return Globals.HKS;
    }

    void set(int ayar, String deger) {
        // Ayar is the numeric key of a setting and Deger its value, written as text.
        db.ExecuteQuery("UPDATE Tanim_Numarator_Ayarlar SET Deger = '" + deger + "' WHERE Ayar = " + ayar);
    }

    String reason(String tc) {
        return main.MyGlobals.HastaKabul(tc).Aciklama;
    }

    @Test
    public void startUpToastsTheDoctor() {
        assertEquals("Uzm.Dr. Ayşe Yılmaz", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void unreachableServerOpensSettings() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Ayarlar", Context.MODE_PRIVATE).edit().putString("ServerName", "127.0.0.2").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Hekim bilgisayarına ulaşılamıyor", ShadowToast.getTextOfLatestToast());
        assertEquals(ACT_SETTINGS.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("Log", Context.MODE_PRIVATE).getString("Message", "").contains("Connection refused"));
        // A number typed while the server stays unreachable: one more try, then the same message.
        type("12345678950");
        assertEquals("Hekim bilgisayarına ulaşılamıyor", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registeredPatientsGetQueueNumbers() throws Exception {
        Globals.HastaKabulState first = checkIn("12345678950");
        assertEquals("Ahmet Öztürk", first.HastaAdSoyad);
        assertEquals(0, first.Durum);
        assertEquals(1, first.Sira, 0);
        assertEquals(2, checkIn("23456789138").Sira, 0);
        // Checking in a patient who already has a place returns that place, 1, rather than a new
        // one.
        assertEquals(1, checkIn("12345678950").Sira, 0);
        // A lost connection is opened again and the typed number checked in.
        db.SQLconn.close();
        // Place 2 again shows the same row was found after reconnecting, not a third place added.
        assertEquals(2, checkIn("23456789138").Sira, 0);
    }

    @Test
    public void queueRules() {
        set(5501, "1501");
        assertEquals("Hekiminizin Hasta Kabul Etmiyor.", reason("12345678950"));
        set(5501, "1504");
        assertEquals("Hekiminiz Mobil Hizmet Vermektedir.", reason("12345678950"));
        set(5501, "1500");
        // With 5501 back at 1500 the check reaches the patient's registration, which this number
        // lacks.
        assertEquals("Hekime Kaydınız Bulunmamaktadır.", reason("45678912316"));
        Globals.HastaKabulState child = main.MyGlobals.HastaKabul("34567891238");
        assertEquals(0, child.Durum);
        // A fractional Sira marks a priority place, which ACT_RESULT shows as ÖNCELİKLİDİR instead
        // of a number.
        assertNotEquals(Math.floor(child.Sira), child.Sira, 0);
        set(5505, "0");
        set(5506, "0");
        // With 5505 and 5506 at 0 the quota counts as full before anyone has checked in.
        assertEquals("Hekiminizin Poliklinik Kotası Dolmuştur.", reason("12345678950"));
        // With appointments, the queue moves by 5-minute slots of working time less the break: with
        // shifts from 00:00 to 00:05 and from 00:15 (under way at any later hour), 12:02 is 712 minutes in.
        set(5510, "00:00");
        set(5511, "00:05");
        set(5512, "00:15");
        GregorianCalendar noon = new GregorianCalendar();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 2);
        // 12:02 is 722 minutes past midnight. Less the 10-minute break from 00:05 to 00:15 that is
        // 712 minutes, and 712 / 5 = 142.4, asserted as exactly 142.
        assertEquals(142, main.MyGlobals.GetZamanSira(noon), 0);
    }

    @Test
    public void guestRules() {
        // Murat Koç is registered with doctor 2, so he is a guest here.
        set(5503, "0");
        set(5504, "0");
        // With 5503 and 5504 at 0 the guest quota is full from the start.
        assertEquals("Hekiminizin Misafir Hasta Kotası Dolmuştur.", reason("56789123416"));
        set(5527, "2, 7");
        // 5527 holds a comma-separated list. Once it contains 2, this guest is declined and the
        // toast names the refused doctor.
        assertEquals("Aile Sağlığı Merkezinde kaydınız bulunmamaktadır.", reason("56789123416"));
        assertEquals("Hastası Kabul Edilmek İstenmeyen Hekim", ShadowToast.getTextOfLatestToast());
        set(5502, "17866");
        assertEquals("Misafir Hastalar için T.C. Kimlik Numarası doğrulama ayarınızı kontrol edin !", reason("67891234594"));
    }

    @Test
    public void guestFromWebServiceIsStoredAndCheckedIn() {
        // A guest unknown to the database is fetched from the web service and stored. The COUNT
        // query confirms the patient, the personal-details row and the family doctor in Tanim_AH
        // in one result.
        assertEquals("Zehra Arslan", checkIn("67891234594").HastaAdSoyad);
        assertEquals(1, db.Getdatacell_INT("SELECT COUNT(0) FROM Hasta H INNER JOIN Hasta_Ozluk HO ON HO.HastaId = H.Id"
                + " INNER JOIN Tanim_AH T ON T.Id = H.AHId WHERE H.Id = 67891234594 AND H.Ad = 'Zehra'"
                + " AND T.Ad = 'Zeynep' AND T.Soyad = 'Kaya' AND T.IlceId = 1231"));
        // For this number the lookup fails and the service's error text becomes the reason shown.
        assertEquals("HATA KODU 123", checkIn("89123456772").Aciklama);
        // A guest that the database can't store (here Hasta_Ozluk lacks a column) is looked up once.
        db.ExecuteQuery("ALTER TABLE Hasta_Ozluk DROP COLUMN GelirDurum");
        assertEquals("HATA KODU 123", checkIn("78912345694").Aciklama);
    }
}
