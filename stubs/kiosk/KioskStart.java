package kiosk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sametdtepe.nbyshsts.ACT_RESULT;
import com.example.sametdtepe.nbyshsts.MainActivity;
import com.example.sametdtepe.nbyshsts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

/**
 * The kiosk's start on this machine, where Robolectric plays the Android device; it is no test and
 * not part of the test run. It loads the SQL Server stand-in, starts the web service's stand-in,
 * writes the kiosk's settings pointing at them, launches MainActivity and presses the keypad
 * buttons given in -Dkeys (digits, SIL, OK), printing what the screen shows after each press:
 *   mvn -q test -Dtest=KioskStart -Dkeys="1 2 3 4 5 6 7 8 9 5 0 OK"
 */
@RunWith(RobolectricTestRunner.class)
public class KioskStart {
    /** Loads the stand-ins and writes the kiosk's settings, pointing at them, with the database DBName. */
    public static void prepare(String DBName) throws IOException {
        SqlServerStub.load();
        RuntimeEnvironment.getApplication().getSharedPreferences("Ayarlar", Context.MODE_PRIVATE).edit()
                .putString("ServerName", "127.0.0.1").putString("InstanceName", "NBYS")
                .putString("PortNumber", "1433").putString("DBName", DBName).putString("AdminPass", "123456")
                .putInt("MessageTimeout", 7).putString("WSAdres", YardimciWSStub.start()).commit();
    }

    private int toasts;

    @Test
    public void start() throws IOException {
        prepare("NBYS");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(main);
        for (String key : System.getProperty("keys", "").trim().split("[ ,]+")) {
            if (key.isEmpty()) continue;
            String name = key.equalsIgnoreCase("SIL") ? "Sil" : key.equalsIgnoreCase("OK") ? "Ok" : key;
            View button = main.findViewById(main.getResources().getIdentifier("Btn" + name, "id", main.getPackageName()));
            System.out.println("> " + key);
            button.performClick();
            show(main);
        }
    }

    private static void label(MainActivity main) {
        TextView label = main.findViewById(R.id.TxTC);
        System.out.printf("  T.C.: %s  [#%06X]%n", label.getText(), ((ColorDrawable) label.getBackground()).getColor() & 0xFFFFFF);
    }

    private void show(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        label(main);
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++)
            System.out.println("  toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            System.out.println("  screen: " + next.getComponent().getShortClassName());
            if (next.getComponent().getClassName().equals(ACT_RESULT.class.getName())) {
                result(next);
                label(main);
            }
        }
    }

    private void result(Intent intent) {
        ACT_RESULT result = Robolectric.buildActivity(ACT_RESULT.class, intent).setup().get();
        System.out.println("    " + ((TextView) result.findViewById(R.id.LBL_HastaAdSoyad)).getText());
        TextView sira = result.findViewById(R.id.BTN_Sira);
        System.out.println("    " + (sira.getVisibility() == View.VISIBLE ? "SIRA NUMARANIZ: " + sira.getText()
                : ((TextView) result.findViewById(R.id.LBL_Aciklama)).getText()));
        TextView timer = result.findViewById(R.id.LBL_SN);
        for (shadowOf(Looper.getMainLooper()).idle(); ; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))) {
            System.out.println("    " + timer.getText());
            if (result.isFinishing()) break;
        }
    }
}
