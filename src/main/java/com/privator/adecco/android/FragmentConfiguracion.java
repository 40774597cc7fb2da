/*
 * Shows a change-password form for the signed-in collaborator and sends the change to the server.
 * onCreateView copies the token and collaborator id from the application object into static fields
 * and wires the button to attemptCambio. attemptCambio checks the three fields and, if nothing set
 * cancel, starts cambiarPassword with a GET URL whose path carries the token, the id, the current
 * password and the new one. The task reads the whole response body off the main thread, and
 * onPostExecute turns the returned code into a toast, clearing the fields on success.
 */
package com.privator.adecco.android;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privator.adecco.android.Util.UServicios;
import com.privator.adecco.android.Util.VariableGlobal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FragmentConfiguracion.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class FragmentConfiguracion extends Fragment {
    /**
     * Taken from the inflated root view and used by onPostExecute for its toast, so it is only set
     * once onCreateView has run.
     */
    Context context;
    TextView password,nuevoPassword,confirPassword;
    private OnFragmentInteractionListener mListener;
    /**
     * Static, so every instance of this fragment shares these two values; each onCreateView
     * overwrites them, and the request URL uses whatever the last created view read.
     */
    static  String token=" ";
    static  String idColaborador=" ";

    public FragmentConfiguracion() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView =inflater.inflate(R.layout.fragment_fragment_configuracion, container, false);
        this.context = rootView.getContext();
        password=rootView.findViewById(R.id.ingresopass);
        nuevoPassword=rootView.findViewById(R.id.nueva_contraseña);
        confirPassword=rootView.findViewById(R.id.confirmarPassword);
        Button  procesar=rootView.findViewById(R.id.btnProcesar);
        // Casts the application object to VariableGlobal, so the app's application class must be
        // that type or this throws ClassCastException.
        token = ((VariableGlobal) getActivity().getApplicationContext()).getToken();
        // String.valueOf turns the id into path text for the URL, e.g. 42 becomes "42".
        idColaborador = String.valueOf(((VariableGlobal) getActivity().getApplicationContext()).getIdColaborador());

        procesar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptCambio();
            }
        });

        getActivity().setTitle("Configuración");
        return rootView;

    }
    private boolean isPasswordValid(String password) {
        // Strictly greater than 8, so an 8-character password fails and a 9-character one passes.
        return password.length() > 8;
    }
    private void attemptCambio() {

        String confirClave =confirPassword.getText().toString().trim();
        String nuevaClave =nuevoPassword.getText().toString().trim();
        String Clave =password.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // Both conditions must hold, and an empty string always fails isPasswordValid, so each of
        // these three checks marks its field only when it is empty after trimming; a non-empty
        // 5-character value passes.
        if (TextUtils.isEmpty(confirClave) && !isPasswordValid(confirClave)) {
            confirPassword.setError(getString(R.string.error_invalid_password));
            focusView = password;
            cancel = true;
        }
        if (TextUtils.isEmpty( nuevaClave) && !isPasswordValid(nuevaClave)) {
            nuevoPassword.setError(getString(R.string.error_invalid_password));
            focusView = nuevoPassword;
            cancel = true;
        }

        if (TextUtils.isEmpty( Clave) && !isPasswordValid(Clave)) {
            password.setError(getString(R.string.error_invalid_password));
            focusView = password;
            cancel = true;
        }

        // Runs even when the field checks above have already failed, so this toast can appear
        // alongside field errors; two empty new-password fields are equal and pass here.
        if (!nuevaClave.equals(confirClave)) {
            Toast.makeText(getContext(), "La nueva contraseña no coincide.", Toast.LENGTH_SHORT).show();
            Log.i("PASS","La contraseña no considen");

            cancel=true;
        }



        if (!cancel) {
            // Values are concatenated into the path without encoding, e.g. token "abc", id "7",
            // current "Old12345x" and new "New12345x" give
            // ".../cambiarClave/abc/7/Old12345x/New12345x"; a "/" inside any value adds extra path
            // segments.
            new cambiarPassword().execute(UServicios.urlServicio() + "cambiarClave/"+token+"/"+idColaborador+"/"+Clave+"/"+nuevaClave);
         }
    }
    /**
     * Hands a Uri to the host activity while attached; nothing in this class calls it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener, or attaching fails
            // with a ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed becomes a no-op once the fragment is detached.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Declared as an inner class so onPostExecute can reach the fragment's text fields and
     * context.
     */
    public class cambiarPassword extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                // Only params[0] is read; it must be the complete request URL.
                URL urlServer = new URL(params[0]);
                connection = (HttpURLConnection) urlServer.openConnection();
                // No method is set, so HttpURLConnection sends a GET.
                connection.connect();

                // getInputStream throws IOException for HTTP error statuses (400 and above), so
                // server errors end in the null result below.
                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";

                // readLine strips line terminators, so a body of "1\n" becomes "1" and multi-line
                // bodies are joined without separators.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                // The finally block still runs before this value reaches onPostExecute,
                // disconnecting and closing the reader.
                return buffer.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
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
            // Reached only after one of the caught exceptions; null tells onPostExecute that no
            // response was read.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            String mensaje=null;
            super.onPostExecute(result);
            // Codes handled: "1" is success and clears all three fields, "-1" means the current
            // password was wrong, "-2" means the server rejected the new one; any other body
            // leaves mensaje null.
            if(result==null){
                mensaje="No se pudo conectar con el servidor.";
            }else {
                if(result.equals("1")){
                    mensaje="Se actualizó la contraseña correctamente.";
                    password.setText("");
                    nuevoPassword.setText("");
                    confirPassword.setText("");
                }
                if(result.equals("-1")){
                    mensaje="La contraseña actual no es correcta.";
                }
                if(result.equals("-2")){
                    mensaje="La contraseña no cumple los estándares de seguridad.";

                }

            }
            // Uses the context saved in onCreateView, so this needs the view to have been created
            // first.
            Toast toast  = Toast.makeText(context, mensaje, Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
