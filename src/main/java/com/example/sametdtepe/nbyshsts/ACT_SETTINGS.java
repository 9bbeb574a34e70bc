/*
 * Edits the connection settings and the message display time kept in the "Ayarlar" shared
 * preferences, and shows the text stored under "Message" in the "Log" preferences. MergeControl
 * binds the views and fills them from the stored values. The save button runs ValidateAndSave,
 * which writes everything back and closes the screen only when every field is non-empty. The close
 * button asks for confirmation and then ends the whole process. The seek bar holds the timeout
 * minus 5, so the stored value and the progress differ by 5 both when loading and when saving.
 */
package com.example.sametdtepe.nbyshsts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.sametdtepe.nbyshsts.Classes.Globals;

public class ACT_SETTINGS extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created in onCreate before MergeControl runs; ValidateAndSave uses it for its field checks.
     */
    public Globals MyGlobals = null;
    SharedPreferences settings = null;
    /**
     * Appended to each field's hint to build that field's validation message.
     */
    String Cstr_GirmekZorunludur = " girimek zorunludur !";
    EditText Tx_ServerName, Tx_Instance, Tx_DBName, Tx_PortNumber, Tx_AdminPass;
    SeekBar Tx_MesajSure;
    TextView txtLog;
    Button Bt_Kaydet, Bt_Sonlandir;
    TextView Lb_MesajSure;

    /**
     * Looks up views, so it must run after setContentView. It also opens the preferences that
     * ValidateAndSave later edits through the settings field, so it must run before any save.
     */
    public void MergeControl() {
        txtLog = findViewById(R.id.txtLog);
        Tx_ServerName = findViewById(R.id.Txt_IpAdres);
        Tx_Instance = findViewById(R.id.Txt_Instance);
        Tx_PortNumber = findViewById(R.id.Txt_PortNumber);
        Tx_DBName = findViewById(R.id.Txt_DBName);
        Tx_AdminPass = findViewById(R.id.Txt_AdminPass);
        Lb_MesajSure = findViewById(R.id.LBL_MesajSure);
        Tx_MesajSure = findViewById(R.id.Txt_MesajSur);
        Bt_Kaydet = findViewById(R.id.Btn_Kaydet);
        Bt_Kaydet.setOnClickListener(this);
        Bt_Sonlandir = findViewById(R.id.Btn_Kapat);
        Bt_Sonlandir.setOnClickListener(this);
        // The keys read here must match the ones written in ValidateAndSave.
        settings = getSharedPreferences("Ayarlar", MODE_PRIVATE);
        Tx_ServerName.setText(settings.getString("ServerName", ""));
        Tx_PortNumber.setText(settings.getString("PortNumber", ""));
        Tx_Instance.setText(settings.getString("InstanceName", ""));
        Tx_DBName.setText(settings.getString("DBName", ""));
        Tx_AdminPass.setText(settings.getString("AdminPass", ""));
        Lb_MesajSure.setText("Mesaj Gösterim Süresi " + settings.getInt("MessageTimeout", 7) + " sn.");
        // The seek bar holds the timeout minus 5 seconds
        Tx_MesajSure.setProgress(settings.getInt("MessageTimeout", 7) - 5);
        Tx_MesajSure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows progress plus 5, so progress 10 reads as 15 seconds.
                Lb_MesajSure.setText("Mesaj Gösterim Süresi " + (seekBar.getProgress() + 5) + " sn.");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act__settings);
        getSupportActionBar().hide();
        // Globals is created before MergeControl, so it is ready by the time a save click can
        // reach ValidateAndSave.
        MyGlobals = new Globals(this);
        MergeControl();
        SharedPreferences prefs = getSharedPreferences("Log", MODE_PRIVATE);
        // Any exception while reading the log is swallowed, so the screen still opens with an
        // empty log view.
        try {
            String Log = prefs.getString("Message", "");
            txtLog.setText("\n\n\n\n\n\n\n\n\n\n" + Log);
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_menu) {
            startActivity(new Intent(getApplicationContext(), ACT_SETTINGS.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in MergeControl reach this method; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.Btn_Kaydet:
                ValidateAndSave();
                break;
            case R.id.Btn_Kapat:
                ExitProgram();
                break;
        }
    }

    private void ExitProgram() {
        // The dialog cannot be cancelled by back or an outside touch. Only "Evet" ends the
        // process, and "Hayır" just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Uygulamadan çıkmak istediğinize emin misiniz ?")
                .setCancelable(false)
                .setPositiveButton("Evet",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    @SuppressWarnings("unused") final DialogInterface dialog,
                                    @SuppressWarnings("unused") final int id) {

                                System.exit(1);
                                System.exit(0);
                                android.os.Process
                                        .killProcess(android.os.Process.myPid());
                            }
                        })
                .setNegativeButton("Hayır",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                @SuppressWarnings("unused") final int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void ValidateAndSave() {
        // The else-if chain stops at the first empty field, in the order server, instance, port,
        // database, admin pass. Only that field's message is raised on each attempt.
        Boolean valid = true;
        if (!MyGlobals.ValidateControl(Tx_ServerName, Tx_ServerName.getText().toString().length() > 0, Tx_ServerName.getHint() + Cstr_GirmekZorunludur))
            valid = false;
        else if (!MyGlobals.ValidateControl(Tx_Instance, Tx_Instance.getText().toString().length() > 0, Tx_Instance.getHint() + Cstr_GirmekZorunludur))
            valid = false;
        else if (!MyGlobals.ValidateControl(Tx_PortNumber, Tx_PortNumber.getText().toString().length() > 0, Tx_PortNumber.getHint() + Cstr_GirmekZorunludur))
            valid = false;
        else if (!MyGlobals.ValidateControl(Tx_DBName, Tx_DBName.getText().toString().length() > 0, Tx_DBName.getHint() + Cstr_GirmekZorunludur))
            valid = false;
        else if (!MyGlobals.ValidateControl(Tx_AdminPass, Tx_AdminPass.getText().toString().length() > 0, Tx_AdminPass.getHint() + Cstr_GirmekZorunludur))
            valid = false;
        // Nothing is written and the screen stays open unless every field passed.
        if (valid) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("ServerName", Tx_ServerName.getText().toString());
            editor.putString("InstanceName", Tx_Instance.getText().toString());
            editor.putString("PortNumber", Tx_PortNumber.getText().toString());
            editor.putString("DBName", Tx_DBName.getText().toString());
            editor.putString("AdminPass", Tx_AdminPass.getText().toString());
            // Stores progress plus 5, the inverse of the offset applied when loading in
            // MergeControl.
            editor.putInt("MessageTimeout", Tx_MesajSure.getProgress() + 5);
            // commit writes synchronously, so the values are saved before finish closes the
            // screen.
            editor.commit();
            finish();
        }
    }
}
