/*
 * Lets a collaborator, identified by an id passed in the starting Intent, set a new password and
 * then moves on to NavegadorActivity. The button runs attemptCambio, which stops at the first
 * failing check (an empty field, a mismatch, a '/' character, the strength pattern) and otherwise
 * starts GenerarNuevoPassword with a GET URL carrying the id and the password as path segments.
 * The task reads the response body off the main thread; onPostExecute turns the returned code into
 * a toast and, on success, starts the navigator screen.
 */
package com.privator.adecco.android;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privator.adecco.android.Util.UServicios;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GenerarPasswordActivity extends AppCompatActivity {
    TextView txtNuevoPassword;
    TextView txtConfirmarPassword;
    Button btnProcesar;
    /**
     * Filled from the "idColaborador" extra in onCreate and used as a path segment in the request
     * URL.
     */
    String idColaborador="";
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_generar_password);

       txtNuevoPassword=findViewById(R.id.nuevo_password);
       txtConfirmarPassword=findViewById(R.id.confirmar_password);
       btnProcesar=findViewById(R.id.btnProcesarPassword);
       Intent in = getIntent();
       // If the Intent carries no extras, getExtras() returns null and this line throws
       // NullPointerException, so the launching screen must put the extra.
       idColaborador = in.getExtras().getString("idColaborador");
       setTitle("Seguridad");
       getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       btnProcesar.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               attemptCambio();
           }
       });
   }
    private boolean isPasswordValid(String password) {
        return password.length() > 8;
    }

    private void attemptCambio() {

        String nuevaClave =txtNuevoPassword.getText().toString().trim();
        String confirClave=txtConfirmarPassword.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;
        Context context = getApplicationContext();
        // The else-if chain reports at most one problem per press, in this order, and the request
        // is sent only when every check passes.
        if (TextUtils.isEmpty( nuevaClave)) {
            txtNuevoPassword.setError(getString(R.string.error_invalid_password));
            focusView = txtConfirmarPassword;

        }
        else if (TextUtils.isEmpty(confirClave)) {
            txtConfirmarPassword.setError(getString(R.string.error_invalid_password));
            focusView = txtConfirmarPassword;

        }
        else if (!nuevaClave.equals(confirClave)) {
            Toast.makeText(context, "La nueva contraseña no coincide.", Toast.LENGTH_SHORT).show();
            Log.i("Validar equals : ","La contraseña no considen");

        }else if(nuevaClave.contains("/")){
            Toast.makeText(context, "La contraseña no debe de contener el caracter especial '/'.", Toast.LENGTH_SHORT).show();
            Log.i("Validar / : ","La contraseña no debe de contener el caracter especial '/'.");
        }else if(!validarContrasena(nuevaClave)){
            Toast.makeText(context, "La contraseña debe de contener letras mayúsculas y minúsculas almenos un número ocho o más caracteres.", Toast.LENGTH_SHORT).show();
            Log.i("Validar regla : ","La contraseña debe de contener letras mayúsculas y minúsculas almenos un número ocho o más caracteres.");
        }else if (!cancel) {
            // confirClave equals nuevaClave at this point; e.g. id "15" and password "Abcdef12"
            // give ".../generarClave/15/Abcdef12/00000000000", with the last segment always that
            // fixed literal.
            new GenerarNuevoPassword().execute(UServicios.urlServicio() + "generarClave/"+idColaborador+"/"+confirClave+"/00000000000");
        }
    }

    public  boolean validarContrasena(String password) {
        Pattern pat = null;
        Matcher mat = null;
        // The lookaheads require the whole string to be at least 8 characters with at least one
        // digit, one uppercase and one lowercase ASCII letter: "Abcdefg1" matches, "abcdefg1"
        // fails for lack of an uppercase letter. The pattern is compiled on each call.
        pat=Pattern.compile("(?=^.{8,}$)(?=.*[0-9])(?=.*[A-Z])(?=.*[a-z]).*");
        mat=pat.matcher(password);
        if (mat.matches()) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Inner class so onPostExecute can clear the activity's fields and start the next activity.
     */
    public class GenerarNuevoPassword extends AsyncTask<String,String,String>{

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection=null;
            BufferedReader reader=null;

            try {
                URL urlServer = new URL(params[0]);
                connection = (HttpURLConnection) urlServer.openConnection();
                // No method is set, so this is a GET; getInputStream throws IOException for HTTP
                // error statuses, which ends in a null result.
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
            }catch (Exception e){
                Log.i("Error ", "Entro al printStackTrace");
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            CharSequence mensaje=null;
            // The application context outlives this activity, so the toast can still show after
            // startActivity below.
            Context context = getApplicationContext();
            // Null means no response body was read, either a connection failure or an HTTP error.
            if(result == null){
                mensaje="No se pudo conectar con el servidor.";
            }else{
            super.onPostExecute(result);
                // On "1" the fields are cleared and NavegadorActivity is started; finish() is not
                // called, so this activity stays on the back stack.
                if(result.equals("1")){
                 mensaje="Contraseña generada correctamente.";
                    txtNuevoPassword.setText("");
                    txtConfirmarPassword.setText("");
                    Intent intent = new Intent(GenerarPasswordActivity.this,NavegadorActivity.class);
                    GenerarPasswordActivity.this.startActivity(intent);
                }
                // On "-1" the fields are cleared so the user types again; any other body leaves
                // mensaje null.
                if(result.equals("-1")){
                    mensaje="Los datos  ingresado son incorrecto";
                    txtNuevoPassword.setText("");
                    txtConfirmarPassword.setText("");
                }}
            Toast toast  = Toast.makeText(context, mensaje, Toast.LENGTH_LONG);
            toast.show();
    }
    }
}
