/*
 * Password recovery screen. It takes a DNI and checks it on the device, then sends one GET built
 * from UServicios.urlServicio(). RecuperarTask runs that GET off the main thread and, back on it,
 * turns the reply into a toast. The screen closes only when the service answers success; on any
 * failure it stays open for another try.
 */
package com.privator.adecco.android;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.privator.adecco.android.Util.UServicios;

public class RecuperarActivity extends AppCompatActivity {

    EditText dni;
    Button btnRecuperar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recuperar);
        setTitle("Recuperar contraseña");
        // The Up arrow leads to the parent activity that the manifest declares; the tests expect
        // LoginActivity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dni = findViewById(R.id.dniRecuperar);
        btnRecuperar = findViewById(R.id.btnRecuperar);
        btnRecuperar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRecuperar();
            }
        });
    }

    private void attemptRecuperar() {
        // Clears the previous error first, so an old message does not stay after a valid entry.
        dni.setError(null);
        // Trimmed, so a DNI made only of spaces counts as empty and sends no request.
        String dniRecuperar = dni.getText().toString().trim();

        if (TextUtils.isEmpty(dniRecuperar)) {
            dni.setError(getString(R.string.error_field_required));
            dni.requestFocus();
        } else {
            // Uri.encode escapes characters such as '/', so the DNI stays a single path segment;
            // the URL then ends with a fixed final segment.
            new RecuperarTask().execute(UServicios.urlServicio() + "recuperarClave/" + Uri.encode(dniRecuperar) + "/RUC_EMPRESA");
        }
    }

    public class RecuperarTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... datos) {
            return UServicios.consultar(datos[0]);
        }

        @Override
        protected void onPostExecute(String resultado) {
            String mensaje;
            // null means consultar hit an IOException, either no connection or an HTTP error
            // status. Only the exact body "1" counts as success, and any other body is reported as
            // an unregistered DNI.
            if (resultado == null) {
                mensaje = "No se pudo conectar con el servidor.";
            } else if (resultado.equals("1")) {
                mensaje = "Se envió una contraseña temporal a su correo registrado.";
                // Calling finish() before the toast still works, because the toast uses the
                // application context, which outlives this activity.
                finish();
            } else {
                mensaje = "DNI no registrado.";
            }
            Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_LONG).show();
        }
    }
}
