/*
 * Runs the main keypad screen: up to 11 digits are typed into LB_TCKimlik, and OK hands them to
 * HastaKabul. HastaKabul checks the number through Globals and the service state, and on success
 * stores the lookup in Globals.HKS and opens ACT_RESULT. StartProgram rebuilds Globals, binds the
 * keypad, registers this activity as Globals.FRMMain, and opens ACT_SETTINGS when the service
 * check does not report success. IsBusy blocks key input while a lookup or result screen is
 * active; ACT_RESULT's timer or onRestart clears it, which also resets the entry text.
 */
package com.example.sametdtepe.nbyshsts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sametdtepe.nbyshsts.Classes.DataProvider;
import com.example.sametdtepe.nbyshsts.Classes.Globals;
import com.example.sametdtepe.nbyshsts.Classes.HekimBilgi;
import com.example.sametdtepe.nbyshsts.Classes.HomeWatcher;
import com.example.sametdtepe.nbyshsts.Classes.YardimciWSClient;

import java.util.concurrent.ExecutionException;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Replaced with a new instance on every StartProgram call.
     */
    public Globals MyGlobals = null;
    public DataProvider DP = null;
    Button Bt_0, Bt_1, Bt_2, Bt_3, Bt_4, Bt_5, Bt_6, Bt_7, Bt_8, Bt_9, Bt_Sil, Bt_Ok;
    TextView LB_TCKimlik;
    LinearLayout LayTus, LayTus1, LayTus2, LayTus3, LayTus4;
    YardimciWSClient YRD = null;
    public HekimBilgi AHOgren_HekimBilgi;
    long TCKimlik;

     /**
      * While true, onClick and the digit and erase handlers ignore input.
      */
     public Boolean IsBusy = false;

    public Boolean getIsBusy() {
        return IsBusy;
    }

    /**
     * Setting busy shows the wait text on black. Clearing it restores the prompt text and its
     * background and empties Temp_TC. Nothing visual changes before MergeControl has bound the
     * label.
     */
    public void setIsBusy(Boolean isBusy) {
        this.IsBusy = isBusy;
        if (LB_TCKimlik != null)
            if (isBusy){
                LB_TCKimlik.setBackgroundColor(Color.parseColor("#000000"));
                LB_TCKimlik.setText(MyGlobals.CS_LutfenBekleyin);
            }
            else {
                LB_TCKimlik.setBackgroundColor(Color.parseColor("#013256"));
                LB_TCKimlik.setText(MyGlobals.CS_TcKimlikNoGirin);
                Temp_TC = "";
            }
    }

    /**
     * Digits captured at the OK press. HastaKabul and the background task read only this field,
     * not the label.
     */
    String Temp_TC = "";

    @Override
    protected void onRestart() {
        super.onRestart();
        // Startup is repeated only when the last service check reported a problem.
        if (MyGlobals.ServisProblem != 0)
            StartProgram();
        setIsBusy(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_act__main);
        // Must come first, because StartProgram creates the MyGlobals that the lines below read.
        StartProgram();
        String UserName, Pass;
        Integer Timeout = 30;
        // The two credential values are read from the settings table only when the service check
        // succeeded; otherwise the client gets empty strings.
        if (MyGlobals.ServisProblem == 0) {
            UserName = MyGlobals.DP.Getdatacell_STRING("SELECT Deger FROM Tanim_Ayarlar WHERE Id = 47");
            Pass = MyGlobals.DP.Getdatacell_STRING("SELECT Deger FROM Tanim_Ayarlar WHERE Id = 48");
            YRD = new YardimciWSClient(this, Timeout, UserName, Pass);
        }
        else YRD = new YardimciWSClient(this, Timeout, "", "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_menu) {
            startActivity(new Intent(getApplicationContext(), ACT_SETTINGS.class));
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The three listed keys show a message and return false, and every other key returns true.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                MyGlobals.MesajGoster("HOME TUŞU Kullanılamaz");
                return false;
            case KeyEvent.KEYCODE_APP_SWITCH:
                MyGlobals.MesajGoster("APP_SWITCH TUŞU Kullanılamaz");
                return false;
            case KeyEvent.KEYCODE_BACK:
                MyGlobals.MesajGoster("BACK TUŞU Kullanılamaz");
                return false;

            default:
                return true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (getIsBusy()) return;
        switch (v.getId()) {
            case R.id.Btn0:
                Number_Pressed("0");
                break;
            case R.id.Btn1:
                Number_Pressed("1");
                break;
            case R.id.Btn2:
                Number_Pressed("2");
                break;
            case R.id.Btn3:
                Number_Pressed("3");
                break;
            case R.id.Btn4:
                Number_Pressed("4");
                break;
            case R.id.Btn5:
                Number_Pressed("5");
                break;
            case R.id.Btn6:
                Number_Pressed("6");
                break;
            case R.id.Btn7:
                Number_Pressed("7");
                break;
            case R.id.Btn8:
                Number_Pressed("8");
                break;
            case R.id.Btn9:
                Number_Pressed("9");
                break;
            case R.id.BtnSil:
                Number_Erase();
                break;
            case R.id.BtnOk:
                // The text is copied into Temp_TC before the call, because HastaKabul reads only
                // Temp_TC.
                if (Globals.isNumeric(LB_TCKimlik.getText().toString())) {
                    Temp_TC = LB_TCKimlik.getText().toString();
                    HastaKabul();
                } else
                    Toast.makeText(this, MyGlobals.CS_GecerliTC, Toast.LENGTH_SHORT).show();
                break;
        }

    }

    public void ButtonsetLayoutParams(Button Bt, int Width, float Height) {
        // The float height is truncated by the cast, so 120.9 becomes 120.
        Bt.setLayoutParams(new LinearLayout.LayoutParams(Width, (int) Height));
    }

    public void MergeControl() {
        Bt_0 = findViewById(R.id.Btn0);
        Bt_0.setOnClickListener(this);

        Bt_1 = findViewById(R.id.Btn1);
        Bt_1.setOnClickListener(this);

        Bt_2 = findViewById(R.id.Btn2);
        Bt_2.setOnClickListener(this);

        Bt_3 = findViewById(R.id.Btn3);
        Bt_3.setOnClickListener(this);

        Bt_4 = findViewById(R.id.Btn4);
        Bt_4.setOnClickListener(this);

        Bt_5 = findViewById(R.id.Btn5);
        Bt_5.setOnClickListener(this);

        Bt_6 = findViewById(R.id.Btn6);
        Bt_6.setOnClickListener(this);

        Bt_7 = findViewById(R.id.Btn7);
        Bt_7.setOnClickListener(this);

        Bt_8 = findViewById(R.id.Btn8);
        Bt_8.setOnClickListener(this);

        Bt_9 = findViewById(R.id.Btn9);
        Bt_9.setOnClickListener(this);

        Bt_Ok = findViewById(R.id.BtnOk);
        Bt_Ok.setOnClickListener(this);

        Bt_Sil = findViewById(R.id.BtnSil);
        Bt_Sil.setOnClickListener(this);

        LB_TCKimlik = findViewById(R.id.TxTC);

        HomeWatcher mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                MyGlobals.MesajGoster("HOME TUŞU Kullanılamaz.");
                // Schedules a relaunch 2000 ms later and ends the process.
                restart(MainActivity.this, 2000);
            }

            @Override
            public void onHomeLongPressed() {
                MyGlobals.MesajGoster("HOME TUŞU Kullanılamaz.");
                restart(MainActivity.this, 2000);
            }
        });
        mHomeWatcher.startWatch();
        // Lets ACT_RESULT reach setIsBusy on this activity when its timer finishes.
        Globals.FRMMain = this;
    }


    /**
     * Service state 0 with AHRow present shows the title text. State 0 without a row, and any
     * state other than 0 or 2, opens settings and shows the status text. State 2 opens settings
     * without a message.
     */
    public void StartProgram() {
        MergeControl();
        MyGlobals = new Globals(this);
        int ctl = MyGlobals.Kontrol_ServisDurum(false);
        switch (ctl) {
            case 0:
                if (MyGlobals.AHRow != null)
                    SetWarningTitle(MyGlobals.UnvanGetir(), false);
                else {
                    startActivity(new Intent(getApplicationContext(), ACT_SETTINGS.class));
                    SetWarningTitle(MyGlobals.Kontrol_ServisDurumText(), true);
                }
                break;
            case 2:
                startActivity(new Intent(getApplicationContext(), ACT_SETTINGS.class));
                break;
            default:
                startActivity(new Intent(getApplicationContext(), ACT_SETTINGS.class));
                SetWarningTitle(MyGlobals.Kontrol_ServisDurumText(), true);
                break;
        }
        // Ends every run with input enabled and the prompt shown, which also empties Temp_TC.
        setIsBusy(false);
    }

    public static void restart(Context context, int delay) {
        // A delay of 0 is raised to 1 ms so the alarm time is always after the current time.
        if (delay == 0) {
            delay = 1;
        }
        Intent restartIntent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The launch intent is scheduled on the RTC clock at now plus delay, and System.exit(2)
        // then ends the process so the app is started again by the alarm.
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, intent);
        System.exit(2);
    }


    public void SetWarningTitle(String Message, boolean RedColor) {
        // Shows the message as a short toast.
        Toast.makeText(this, Message, Toast.LENGTH_SHORT).show();
    }

    public void CheckTcKimlikAndSetColor() {
        // The prompt text gets the dark blue background, a number accepted by TcKimlikKontrolEt
        // gets green, and anything else, such as only 10 digits, gets red.
        if (LB_TCKimlik.getText().equals(MyGlobals.CS_TcKimlikNoGirin)) {
            LB_TCKimlik.setBackgroundColor(Color.parseColor("#013256"));
        } else {
            if (MyGlobals.TcKimlikKontrolEt(LB_TCKimlik.getText().toString())) {
                LB_TCKimlik.setBackgroundColor(Color.parseColor("#70c656"));

            } else
                LB_TCKimlik.setBackgroundColor(Color.parseColor("#ef4444"));
        }
    }

    public void Number_Pressed(String Number) {
        if (!IsBusy) {
            // The first digit replaces the prompt text instead of being appended to it.
            if (LB_TCKimlik.getText().equals(MyGlobals.CS_TcKimlikNoGirin)) LB_TCKimlik.setText("");
            // Entry is capped at 11 characters; a 12th press leaves the text unchanged but still
            // recolours it.
            if (LB_TCKimlik.getText().length() < 11)
                LB_TCKimlik.setText(LB_TCKimlik.getText() + Number);
            CheckTcKimlikAndSetColor();
        }
    }

    public void Number_Erase() {
        if (!IsBusy) {
            // Nothing is erased while the prompt is shown, and erasing the last digit restores the
            // prompt.
            if (LB_TCKimlik.getText().equals(MyGlobals.CS_TcKimlikNoGirin)) return;
            if (LB_TCKimlik.getText().length() > 0)
                LB_TCKimlik.setText(LB_TCKimlik.getText().subSequence(0, LB_TCKimlik.getText().length() - 1));
            if (LB_TCKimlik.getText().length() == 0) LB_TCKimlik.setText(MyGlobals.CS_TcKimlikNoGirin);
            CheckTcKimlikAndSetColor();
        }
    }


    /**
     * A number that fails TcKimlikKontrolEt is compared with the admin password, and a match opens
     * settings. A valid number continues by service state: state 3 reconnects and retries, state 0
     * runs the lookup and opens the result screen, and any other state shows the status text.
     */
    public void HastaKabul() {
        if (!MyGlobals.TcKimlikKontrolEt(Temp_TC)) {
            if (Temp_TC.equals(MyGlobals._AdminPass))
                startActivity(new Intent(getApplicationContext(), ACT_SETTINGS.class));
            else
                Toast.makeText(this, MyGlobals.CS_GecerliTC, Toast.LENGTH_SHORT).show();
            setIsBusy(false);
        } else {
            int ctl = MyGlobals.Kontrol_ServisDurum();
            switch (ctl) {
                case 3:
                    setIsBusy(true);
                    // StartProgram clears the entry, so it is kept for one more try once connected.
                    String TC = Temp_TC;
                    StartProgram();
                    // Retries only when the state has changed after StartProgram; otherwise the
                    // entry stays cleared.
                    if (MyGlobals.Kontrol_ServisDurum() != 3) {
                        // Restores both the label and Temp_TC before the recursive retry.
                        LB_TCKimlik.setText(Temp_TC = TC);
                        HastaKabul();
                    }
                    break;
                case 0:
                    setIsBusy(true);
                    // Busy stays set while ACT_RESULT is shown, and its timer clears it.
                    Globals.HKS = MyGlobals.HastaKabul(Temp_TC);
                    Intent newIntent = new Intent();
                    newIntent.setClass(this, ACT_RESULT.class);
                    startActivity(newIntent);
                    break;
                default:
                    Toast.makeText(MainActivity.this, MyGlobals.Kontrol_ServisDurumText(), Toast.LENGTH_SHORT).show();
                    setIsBusy(false);
                    break;
            }
        }
    }

    public HekimBilgi CheckStateThenRunAsyn() {
        return GetHekimBilgiAsync();
    }

    public HekimBilgi GetHekimBilgiAsync() {
        try {
            // get() blocks the calling thread until the task finishes. Null is returned when the
            // wait is interrupted or the task fails.
            return new MyTask().execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    private class MyTask extends AsyncTask<Void, Void, HekimBilgi> {
        ProgressDialog pd;

        @Override
        protected HekimBilgi doInBackground(Void... params) {

            // Parses Temp_TC as a long, so it must hold only digits when the task runs.
            return YRD.AHOgren(Long.valueOf(Temp_TC));
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is shown before the background work and dismissed in
            // onPostExecute once the result arrives.
            pd = ProgressDialog.show(MainActivity.this, "", "Lütfen Bekleyiniz", false);
        }

        @Override
        protected void onPostExecute(HekimBilgi result) {
            super.onPostExecute(result);
            pd.dismiss();
        }
    }


}
