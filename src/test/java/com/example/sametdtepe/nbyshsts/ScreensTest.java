/*
 * Covers ACT_SETTINGS, ACT_RESULT and HomeWatcher without a database. Settings are read from and
 * written to the Ayarlar preferences, and the result screen is fed through the static Globals.HKS.
 * The main looper is idled or advanced so that posted work, dialog dismissal, countdown ticks and
 * broadcasts run before the assertions.
 */
package com.example.sametdtepe.nbyshsts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.sametdtepe.nbyshsts.Classes.Globals;
import com.example.sametdtepe.nbyshsts.Classes.HomeWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The settings and result screens, and the home-key guard. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("Ayarlar", Context.MODE_PRIVATE);
    /**
     * The five text fields in the order the save button checks them, matching the keys ServerName,
     * InstanceName, PortNumber, DBName and AdminPass.
     */
    final int[] fields = {R.id.Txt_IpAdres, R.id.Txt_Instance, R.id.Txt_PortNumber, R.id.Txt_DBName, R.id.Txt_AdminPass};

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowStoredValuesAndLog() {
        // DBName stays empty, so the screen does not try to connect.
        prefs.edit().putString("ServerName", "sunucu").putString("InstanceName", "NBYS").putString("PortNumber", "1433")
                .putString("AdminPass", "4321").putInt("MessageTimeout", 9).commit();
        app.getSharedPreferences("Log", Context.MODE_PRIVATE).edit().putString("Message", "Bağlantı reddedildi").commit();
        ACT_SETTINGS s = Robolectric.buildActivity(ACT_SETTINGS.class).setup().get();
        // DBName shows empty, which is why 1433 and 4321 are separated by two spaces.
        assertEquals("sunucu NBYS 1433  4321", text(s, fields[0]) + " " + text(s, fields[1]) + " "
                + text(s, fields[2]) + " " + text(s, fields[3]) + " " + text(s, fields[4]));
        assertEquals("Mesaj Gösterim Süresi 9 sn.", text(s, R.id.LBL_MesajSure));
        // The seek bar holds the timeout less 5, so 9 seconds shows as progress 4.
        assertEquals(4, ((SeekBar) s.findViewById(R.id.Txt_MesajSur)).getProgress());
        // The log box ends with the stored Log message on its own line.
        assertTrue(text(s, R.id.txtLog).endsWith("\nBağlantı reddedildi"));
    }

    @Test
    public void settingsSaveNamesFirstEmptyFieldThenStoresAll() {
        ACT_SETTINGS s = Robolectric.buildActivity(ACT_SETTINGS.class).setup().get();
        ((EditText) s.findViewById(R.id.Txt_IpAdres)).setText("127.0.0.1");
        ((EditText) s.findViewById(R.id.Txt_DBName)).setText("NBYS");
        s.findViewById(R.id.Btn_Kaydet).performClick();
        // Saving stops at the first empty field, here Instance, toasts its name and leaves the
        // screen open.
        assertEquals("Instance Adı girimek zorunludur !", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        String[] values = {"127.0.0.1", "NBYS", "1433", "NBYS", "4321"};
        for (int i = 0; i < fields.length; i++) ((EditText) s.findViewById(fields[i])).setText(values[i]);
        ((SeekBar) s.findViewById(R.id.Txt_MesajSur)).setProgress(10);
        s.findViewById(R.id.Btn_Kaydet).performClick();
        assertTrue(s.isFinishing());
        assertEquals("127.0.0.1 NBYS 1433 NBYS 4321 15", prefs.getString("ServerName", "") + " " + prefs.getString("InstanceName", "")
                + " " + prefs.getString("PortNumber", "") + " " + prefs.getString("DBName", "") + " "
                + prefs.getString("AdminPass", "") + " " + prefs.getInt("MessageTimeout", 0));
    }

    @Test
    public void exitDialogNoKeepsTheApp() {
        ACT_SETTINGS s = Robolectric.buildActivity(ACT_SETTINGS.class).setup().get();
        s.findViewById(R.id.Btn_Kapat).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Uygulamadan çıkmak istediğinize emin misiniz ?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets the dismissal run. The negative button closes only the dialog, not the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(s.isFinishing());
    }

    ACT_RESULT result(String name, double sira, int durum, String aciklama) {
        // HastaKabulState is an inner class, so a Globals instance is needed to build one.
        // ACT_RESULT reads it from the static HKS during setup.
        Globals.HKS = new Globals(app).new HastaKabulState(1, name, sira, durum, aciklama);
        return Robolectric.buildActivity(ACT_RESULT.class).setup().get();
    }

    @Test
    public void resultShowsWholeNumberOrPriority() {
        ACT_RESULT r = result("Ali Veli", 12, 0, "Sıra Numaranız : 12.0");
        assertEquals("SAYIN Ali Veli", text(r, R.id.LBL_HastaAdSoyad));
        // A whole Sira such as 12.0 is shown without its decimal part.
        assertEquals("12", text(r, R.id.BTN_Sira));
        assertEquals(View.VISIBLE, r.findViewById(R.id.BTN_Sira).getVisibility());
        assertEquals("ÖNCELİKLİDİR", text(result("Ali Veli", 1.31, 0, ""), R.id.BTN_Sira));
    }

    @Test
    public void resultShowsDeclineReason() {
        // With an empty name and Durum 200 the number is hidden and the reason is shown under a
        // not-found heading.
        ACT_RESULT r = result("", 0, 200, "HATA KODU 123");
        assertEquals("KAYIT BULUNAMADI!", text(r, R.id.LBL_HastaAdSoyad));
        assertEquals("HATA KODU 123", text(r, R.id.LBL_Aciklama));
        assertEquals(View.INVISIBLE, r.findViewById(R.id.BTN_Sira).getVisibility());
    }

    @Test
    public void resultCountdownClosesAndFreesKeypad() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setIsBusy(true);
        ACT_RESULT r = result("Ali Veli", 3, 0, "");
        // After six seconds the label reads 0 and the screen is still open. The next second shows
        // the thanks, finishes the screen, clears MainActivity's busy flag and restores its
        // prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("0 sn. içinde kapanacaktır !", text(r, R.id.LBL_SN));
        assertFalse(r.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Teşekkür Ederiz.", text(r, R.id.LBL_SN));
        assertTrue(r.isFinishing());
        assertFalse(main.getIsBusy());
        assertEquals("T.C. KİMLİK NUMARANIZI GİRİNİZ", text(main, R.id.TxTC));
    }

    @Test
    public void homeWatcherTellsHomeFromRecentApps() {
        List<String> calls = new ArrayList<>();
        HomeWatcher watcher = new HomeWatcher(app);
        watcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            public void onHomePressed() {
                calls.add("home");
            }

            public void onHomeLongPressed() {
                calls.add("recent");
            }
        });
        watcher.startWatch();
        // The lock reason is sent too and must cause no call, so only home and recent are
        // recorded, in sending order.
        for (String reason : new String[]{"homekey", "recentapps", "lock"})
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        // Broadcasts are delivered on the main looper, so it is idled before the calls are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("home", "recent"), calls);
    }
}
