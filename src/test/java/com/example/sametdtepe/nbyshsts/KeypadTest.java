/*
 * Exercises the keypad screen when only the admin password is stored, so no database is reached.
 * Keys are pressed through the same button ids the activity uses. Assertions read the label's text
 * and background colour, the latest toast, and the next started activity.
 */
package com.example.sametdtepe.nbyshsts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The keypad screen with no database settings: only the admin password is stored. */
@RunWith(RobolectricTestRunner.class)
public class KeypadTest {
    MainActivity main;
    TextView label;

    @Before
    public void start() {
        // With 4321 stored, typing 4321 and OK opens settings instead of checking a number.
        RuntimeEnvironment.getApplication().getSharedPreferences("Ayarlar", Context.MODE_PRIVATE).edit().putString("AdminPass", "4321").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        label = main.findViewById(R.id.TxTC);
        // Without connection settings the settings screen opens first.
        assertEquals(ACT_SETTINGS.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * < is the erase key BtnSil and > the OK key BtnOk. Any other character picks the Btn button
     * of that digit.
     */
    void type(String keys) {
        for (char k : keys.toCharArray())
            main.findViewById(k == '<' ? R.id.BtnSil : k == '>' ? R.id.BtnOk
                    : main.getResources().getIdentifier("Btn" + k, "id", main.getPackageName())).performClick();
    }

    String colour() {
        // Masks off the alpha byte and formats the rest as six lowercase hex digits, so 0xFF013256
        // gives #013256.
        return String.format("#%06x", ((ColorDrawable) label.getBackground()).getColor() & 0xFFFFFF);
    }

    @Test
    public void digitsEraseCapAndColours() {
        assertEquals("T.C. KİMLİK NUMARANIZI GİRİNİZ", label.getText().toString());
        assertEquals("#013256", colour());
        // Erasing an empty label leaves the prompt. One digit then replaces the prompt and turns
        // the label red.
        type("<1");
        assertEquals("1", label.getText().toString());
        assertEquals("#ef4444", colour());
        // Typing goes past eleven digits, but the twelfth key is dropped, so the label holds
        // 12345678950 and turns green.
        type("23456789509");
        assertEquals("12345678950", label.getText().toString());
        assertEquals("#70c656", colour());
        type("<");
        assertEquals("1234567895", label.getText().toString());
        assertEquals("#ef4444", colour());
        // Ten erases remove the ten remaining digits, and the prompt and its dark blue return.
        type("<<<<<<<<<<");
        assertEquals("T.C. KİMLİK NUMARANIZI GİRİNİZ", label.getText().toString());
        assertEquals("#013256", colour());
    }

    @Test
    public void tcKimlikRules() {
        assertTrue(main.MyGlobals.TcKimlikKontrolEt("12345678950"));
        // Changing only the last digit of a valid number, or dropping a digit, makes it fail.
        assertFalse(main.MyGlobals.TcKimlikKontrolEt("12345678951"));
        assertFalse(main.MyGlobals.TcKimlikKontrolEt("1234567895"));
        assertTrue(main.MyGlobals.TcKimlikKontrolEt("98000000001"));
    }

    @Test
    public void invalidNumberShowsToastAndClears() {
        type("123>");
        // OK on a short number toasts the warning, clears the label and starts no screen.
        assertEquals("Lütfen Geçerli Bir T.C. Kimlik Numarası Giriniz !", ShadowToast.getTextOfLatestToast());
        assertEquals("T.C. KİMLİK NUMARANIZI GİRİNİZ", label.getText().toString());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void adminPasswordOpensSettings() {
        type("4321>");
        assertEquals(ACT_SETTINGS.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void systemKeysAreRefused() {
        String[] messages = {"HOME TUŞU Kullanılamaz", "APP_SWITCH TUŞU Kullanılamaz", "BACK TUŞU Kullanılamaz"};
        int[] keys = {KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_APP_SWITCH, KeyEvent.KEYCODE_BACK};
        for (int i = 0; i < keys.length; i++) {
            // Each of home, app switch and back toasts its own message and returns false, and the
            // activity keeps running.
            assertFalse(main.onKeyDown(keys[i], new KeyEvent(KeyEvent.ACTION_DOWN, keys[i])));
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(main.isFinishing());
    }
}
