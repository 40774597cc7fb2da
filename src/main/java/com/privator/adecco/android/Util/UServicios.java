/*
 * Builds the back-end's REST URLs and runs GET requests against them. consultar does one blocking
 * GET and returns the body, or null on an I/O failure. consultarEnEspera runs consultar on
 * AsyncTask's shared pool and makes the caller wait for the result. listarDocumento and
 * listarPeriodo use consultarEnEspera to fetch a JSON array and turn it into beans, always placed
 * after a "Seleccione" entry whose id is "0".
 */
package com.privator.adecco.android.Util;

import android.os.AsyncTask;
import android.util.Log;

import com.privator.adecco.android.Bean.BDocumento;
import com.privator.adecco.android.Bean.BPeriodo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class UServicios {

    private static final String TAG = "UServicios";

    // Base de las URL del servicio; la propiedad del sistema "servicio.url" la cambia.
    public static String urlServicio() {
        // The property is read on every call, so a value set at run time, as the tests do, takes
        // effect at once. The value must end with '/', because callers append the method name
        // directly.
        return System.getProperty("servicio.url", "https://nomina.example/services/rest/GestionarMovil/");
    }

    public List<BDocumento> listarDocumento(String token, String idColaborador) {
        List<BDocumento> lista = new ArrayList<BDocumento>();
        // Index 0 is always this id "0" entry, so a failed or empty query still returns a one-item
        // list, never an empty one.
        lista.add(new BDocumento("0", "Seleccione"));
        try {
            // token and idColaborador go into the path as given, without encoding. A null body or
            // malformed JSON throws, and if an element fails partway, the catch keeps the entries
            // added before it.
            JSONArray documentos = new JSONArray(consultarEnEspera(urlServicio() + "listarDocumento/" + token + "/" + idColaborador));
            for (int i = 0; i < documentos.length(); i++) {
                JSONObject documento = documentos.getJSONObject(i);
                lista.add(new BDocumento(documento.getString("id"), documento.getString("descripcion")));
            }
        } catch (Exception e) {
            Log.e(TAG, "listarDocumento: " + e);
        }
        return lista;
    }

    public List<BPeriodo> listarPeriodo(String token, String idColaborador, String idDocumento) {
        List<BPeriodo> lista = new ArrayList<BPeriodo>();
        lista.add(new BPeriodo("0", "Seleccione"));
        try {
            // Same contract as listarDocumento; the path adds the chosen document id.
            JSONArray periodos = new JSONArray(consultarEnEspera(urlServicio() + "listarPeriodo/" + token + "/" + idColaborador + "/" + idDocumento));
            for (int i = 0; i < periodos.length(); i++) {
                JSONObject periodo = periodos.getJSONObject(i);
                lista.add(new BPeriodo(periodo.getString("id"), periodo.getString("fecha")));
            }
        } catch (Exception e) {
            Log.e(TAG, "listarPeriodo: " + e);
        }
        return lista;
    }

    // GET que devuelve el cuerpo de la respuesta, o null si falla.
    public static String consultar(String direccion) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(direccion).openConnection();
            // getInputStream throws an IOException for 4xx and 5xx replies, so those also return
            // null. The body is decoded with the platform default charset, which is UTF-8 on
            // Android.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so a multi-line body comes back joined into one
                // line. JSON and one-word replies such as "1" are unaffected.
                buffer.append(line);
            }
            reader.close();
            return buffer.toString();
        } catch (IOException e) {
            // MalformedURLException is also an IOException, so a bad address returns null as well.
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // Quien llama necesita la lista al momento: la consulta corre en otro hilo y aquí se espera.
    private static String consultarEnEspera(final String direccion) throws Exception {
        // The calling thread is blocked for the whole request. An interruption, or an exception
        // thrown inside call, reaches the list methods as an exception, and they catch it.
        FutureTask<String> tarea = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {
                return consultar(direccion);
            }
        });
        // This is the same executor the tests' esperarTareas watches to know that background work
        // has ended.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(tarea);
        return tarea.get();
    }
}
