/*
 * Shows the outcome of a lookup stored in Globals.HKS: a success image with the queue value, or a
 * decline image with the explanation text. A timer then counts down Globals._MessageTimeOut
 * seconds, clears the main screen's busy flag and closes this screen.
 */
package com.example.sametdtepe.nbyshsts;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sametdtepe.nbyshsts.Classes.Globals;

public class ACT_RESULT extends AppCompatActivity {
    ImageView PB_Image;
    TextView LB_HastaAdSoyad, LB_SiraNumaraniz, LB_Aciklama,LB_Timer;
    Button LB_Sira;
    Globals.HastaKabulState RES_HKS;
    /**
     * Timer length in milliseconds; for example, a timeout of 7 gives 7000.
     */
    int CountDown = Globals._MessageTimeOut  * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act__result);
        getSupportActionBar().hide();
        MergeControls();
        // Reads the shared static result, so MainActivity must assign Globals.HKS before it starts
        // this activity.
        RES_HKS = Globals.HKS;
        // An empty name selects the not-found text instead of the greeting prefix, and the name
        // itself is appended in both cases.
        LB_HastaAdSoyad.setText((RES_HKS.HastaAdSoyad.length() > 0 ? "SAYIN " : "KAYIT BULUNAMADI!") + RES_HKS.HastaAdSoyad);
        if (RES_HKS.Durum == 0) {
            PB_Image.setImageResource(R.drawable.result_ok);
            LB_Sira.setVisibility(View.VISIBLE);
            // A whole-valued Sira is shown as an integer, so 12.0 becomes "12". Any fractional
            // value, such as 12.5, shows the fixed priority text instead.
            if (Math.floor(RES_HKS.Sira) == RES_HKS.Sira)
                LB_Sira.setText(String.valueOf((int) RES_HKS.Sira));
            else
                LB_Sira.setText("ÖNCELİKLİDİR");
        }
        else {
            PB_Image.setImageResource(R.drawable.result_decline);
            // Setting the height to zero as well as INVISIBLE shrinks the view, because INVISIBLE
            // alone keeps its space in the layout.
            LB_Sira.setHeight(0);
            LB_Sira.setVisibility(View.INVISIBLE);
            LB_SiraNumaraniz.setHeight(0);
            LB_SiraNumaraniz.setVisibility(View.INVISIBLE);
            LB_Aciklama.setText(RES_HKS.Aciklama);
        }
        // Each tick shows the remaining whole seconds; for example, 6999 ms left shows 6.
        new CountDownTimer(CountDown , 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LB_Timer.setText(millisUntilFinished / 1000 + " sn. içinde kapanacaktır !");
            }

            @Override
            public void onFinish() {
                LB_Timer.setText("Teşekkür Ederiz.");
                // Clearing the busy flag resets MainActivity's entry field. Until then,
                // MainActivity.onClick ignores every keypad press.
                Globals.FRMMain.setIsBusy(false);
                finish();
            }
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_act__result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Binds the view fields. It must run after setContentView and before any field is used.
     */
    public void MergeControls() {
        PB_Image = findViewById(R.id.PB_IMG);
        LB_HastaAdSoyad = findViewById(R.id.LBL_HastaAdSoyad);
        LB_SiraNumaraniz = findViewById(R.id.LBL_SıraNo);
        LB_Sira = findViewById(R.id.BTN_Sira);
        LB_Aciklama = findViewById(R.id.LBL_Aciklama);
        LB_Timer = findViewById(R.id.LBL_SN);
    }
}
