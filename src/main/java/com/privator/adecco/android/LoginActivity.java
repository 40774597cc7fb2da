/*
 * Signs a user in by reading the username and password fields, sending them as path segments of a
 * GET request to the service base URL from UServicios, and parsing the JSON reply on the UI
 * thread. ConsultaTask runs the request off the main thread. Its onPostExecute fills the response
 * fields and stores the token, id and name in the VariableGlobal application object. It then opens
 * NavegadorActivity for code "1" or GenerarPasswordActivity for code "2", and in both cases
 * enviarTokenFirebase registers the device's Firebase token. Every outcome ends in one short
 * toast.
 */
package com.privator.adecco.android;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.privator.adecco.android.Util.UServicios;
import com.privator.adecco.android.Util.VariableGlobal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    Button botonLogin;
    EditText usuario;
    EditText password;


    TextView recuperar;

    private ProgressDialog mProgressView;
    private View mLoginFormView;

    private ConsultaTask consultaTask = null;

    /**
     * Filled from the login JSON in ConsultaTask.onPostExecute and kept between attempts; each
     * reply overwrites them before the navigation and Firebase steps read them.
     */
    String codigoRespuesta = "";
    String nombreCompleto = "";
    String nombreEmpresa = "";
    String token = "";
    String idColaborador = "";

    private static final String TAG = "TAG VALIDAR";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        usuario = findViewById(R.id.usuarioLogin);
        password = findViewById(R.id.passwordLogin);

        // RECUPERAR PASSWORD

        recuperar=findViewById(R.id.lbl_recuperar_contra);
        recuperar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), RecuperarActivity.class);
                startActivity(intent);
            }

        });

        // LOGIN
        botonLogin = findViewById(R.id.btnLogin);
        botonLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                validarLogin();

            }

        });

    }


    /**
     * True only for more than 8 characters: an 8-character password returns false and a
     * 9-character one returns true.
     */
    private boolean isPasswordValid(String password) {

        return password.length() > 8;
    }

    /**
     * On API 18 and above it configures the dialog as indeterminate and non-cancelable, then shows
     * or dismisses it according to show. On older versions it dismisses the dialog and hides the
     * login form while show is true.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

            mProgressView.setIndeterminate(true);
            mProgressView.setCancelable(false);
            mProgressView.setMessage("Conectando...");

            if(show) {
                mProgressView.show();
            }
            else {
                mProgressView.dismiss();
            }

        } else {
            mProgressView.dismiss();

            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);

        }
    }

    /**
     * Clears earlier errors and checks the trimmed inputs. Only when no check sets cancel does it
     * build the authentication URL and start a new ConsultaTask.
     */
    private void validarLogin() {

        // Reset errors.
        usuario.setError(null);
        password.setError(null);

        // Store values at the time of the login attempt.
        String userLogin = usuario.getText().toString().trim();
        String passLogin = password.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // Check that a password was entered.
        if (TextUtils.isEmpty(passLogin) && !isPasswordValid(passLogin)) {
            password.setError(getString(R.string.error_invalid_password));
            focusView = password;
            cancel = true;
        }

        // Check user.
        if (TextUtils.isEmpty(userLogin)) {
            usuario.setError(getString(R.string.error_field_required));
            focusView = usuario;
            cancel = true;
        }

        if (!cancel) {

            // Uri.encode keeps the username and password inside one path segment each, so "a/b"
            // becomes "a%2Fb". The last segment is a fixed literal.
            new ConsultaTask().execute(UServicios.urlServicio() + "autenticar/" + Uri.encode(userLogin) + "/" + Uri.encode(passLogin) + "/RUC_EMPRESA");

        }
    }


    /**
     * Returns true when either the mobile or the Wi-Fi network reports connected or connecting.
     * Returns false when both lookups give null.
     */
    private boolean conexionInternet() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfoMob = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo netInfoWifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (netInfoMob != null || netInfoWifi != null) {
            return netInfoMob.isConnectedOrConnecting() || netInfoWifi.isConnectedOrConnecting();
        }

        return false;
    }

    /**
     * The three values are concatenated without encoding, so each must already be valid in a URL
     * path. A null Firebase token becomes the text "null".
     */
    private void sendTokenFirebase(String token, String idColaborador, String tokenFirebase) {

        new enviarTokenFirebase().execute(UServicios.urlServicio() + "registrarTokenFirebase/" + token + "/" + idColaborador + "/" + tokenFirebase +"/ANDROID");
    }

    /**
     * Performs a GET and returns the whole body, or null after any exception. onPostExecute only
     * logs whether the server replied "1".
     */
    public class enviarTokenFirebase extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... datos) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(datos[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();

                String line = "";
                // readLine strips line terminators, so a multi-line body comes back joined into
                // one string; a body of "1\n" ends up as "1".
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                return buffer.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {

            } finally {
                // Runs on both success and failure paths. The body string is built before this
                // point, so disconnecting does not change the returned value.
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached only after an exception was caught, so callers treat null as a failed
            // request.
            return null;
        }

        @Override
        protected void onPostExecute(String respuesta) {
            try {

                if (respuesta==null){
                    Log.d(TAG, " Ocurrio un Error Null");
                    return;
                }

                // Exact match only: any other body, including "1" with spaces around it, is logged
                // as not updated.
                if (respuesta.equals("1"))
                {
                    Log.d(TAG, "TokenFireBase : Actualizada");
                }
                else
                {
                    Log.d(TAG, " TokenFireBase no Actualizada...");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same GET-and-read steps as enviarTokenFirebase; the string it returns decides the
     * whole login outcome in onPostExecute.
     */
    public class ConsultaTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... datos) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                // datos[0] is the complete authentication URL built in validarLogin.
                URL url = new URL(datos[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();

                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                return buffer.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.getMessage();

            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached only after a caught exception; onPostExecute turns null into the connection
            // error toast.
            return null;
        }

        @Override
        protected void onPostExecute(String resultado) {
            // Runs on the UI thread, so it may set fields, show dialogs and start activities. text
            // collects the single toast message for every branch.
            Context context = getApplicationContext();
            CharSequence text = null;
            if (resultado == null) {
                text = "No se pudo conectar con el servidor.";



            } else {
                super.onPostExecute(resultado);
                Log.i("TRAE LOGIN", "Respuesta recibida");
                try {
                    // getString throws JSONException when any of the five keys is missing, which
                    // leads to the catch below. Fields read before the missing key keep their new
                    // values.
                    JSONObject objetoJSON = new JSONObject(resultado);
                    token = objetoJSON.getString("token");
                    idColaborador = objetoJSON.getString("id");
                    codigoRespuesta = objetoJSON.getString("codigoRespuesta");
                    nombreCompleto = objetoJSON.getString("nombrePreferido");
                    nombreEmpresa = objetoJSON.getString("nombreEmpresa");

                    // "0" and any unrecognised code show the wrong-credentials message. "1" opens
                    // the main screen, and "2" opens the password generation screen.
                    if (codigoRespuesta.equals("0")) {
                        text = "DNI y/o contraseña incorrecta.";
                    } else if (codigoRespuesta.equals("1")) {

                        // Variable Global
                        VariableGlobal objetoVariableGlobal = (VariableGlobal) getApplicationContext();
                        objetoVariableGlobal.setToken(token);
                        objetoVariableGlobal.setIdColaborador(Long.parseLong(idColaborador));
                        objetoVariableGlobal.setNombreCompleto(nombreCompleto);

                        //Intent Activity
                        final ProgressDialog progress = new ProgressDialog(LoginActivity.this);
                        progress.setTitle("Portal Nomina");
                        progress.setMessage("Conectando...");
                        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progress.setCancelable(false);
                        // The dialog is not shown if the activity is already finishing.
                        if (!isFinishing()) {
                            progress.show();
                        }

                        final Runnable progressRunnable = new Runnable() {
                            @Override
                            public void run() {
                                progress.cancel();
                            }
                        };
                        // The Handler is created on the main thread, so the dialog is cancelled
                        // there after 2000 ms, regardless of when the next activity appears.
                        new Handler().postDelayed(progressRunnable, 2000);

                        Intent intent = new Intent(LoginActivity.this, NavegadorActivity.class);
                        startActivity(intent);

                        // Read after startActivity. The token can be null before Firebase has
                        // issued one, and it is then sent as the text "null".
                        String tokenFirebase =  FirebaseInstanceId.getInstance().getToken();

                        sendTokenFirebase(token,idColaborador,tokenFirebase);
                        Log.i(TAG, "Token Firebase enviado");

                        // Shown even though the next activity has already been started; the toast
                        // uses the application context, so it does not depend on this window.
                        text = "Bienvenido  " + nombreCompleto;

                    }
                    else if (codigoRespuesta.equals("2")) {

                        // Variable Global
                        VariableGlobal objetoVariableGlobal = (VariableGlobal) getApplicationContext();
                        objetoVariableGlobal.setToken(token);
                        objetoVariableGlobal.setIdColaborador(Long.parseLong(idColaborador));
                        objetoVariableGlobal.setNombreCompleto(nombreCompleto);

                        //Intent Activity
                        final ProgressDialog progress = new ProgressDialog(LoginActivity.this);
                        progress.setTitle("Portal Nomina");
                        progress.setMessage("Conectando...");
                        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progress.setCancelable(false);
                        if (!isFinishing()) {
                            progress.show();
                        }

                        final Runnable progressRunnable = new Runnable() {
                            @Override
                            public void run() {
                                progress.cancel();
                            }
                        };
                        new Handler().postDelayed(progressRunnable, 2000);

                        Intent intent = new Intent(LoginActivity.this, GenerarPasswordActivity.class);
                        // Passed as the raw JSON string, not the parsed long, so the receiver
                        // reads it as a String extra.
                        intent.putExtra("idColaborador", idColaborador);
                        startActivity(intent);

                        String tokenFirebase =  FirebaseInstanceId.getInstance().getToken();

                        sendTokenFirebase(token,idColaborador,tokenFirebase);
                        Log.i(TAG, "Token Firebase enviado");

                        text = "Bienvenido  " + nombreCompleto;

                    } else {
                        text = "DNI y/o contraseña incorrecta.";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    text = "No se pudo conectar con el servidor.";
                }
            }
            // Every branch above assigns text, so the toast always has a message.
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.show();
        }

    }




}
