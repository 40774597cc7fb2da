/*
 * Shows a document PDF fetched from the service and lets the user save it. onCreate copies
 * idPeriodo, token and descripcion from the launching intent into static fields. RetrivePDFStream
 * then opens a GET to verDocumento and hands the open stream to the PDFView on the UI thread. The
 * download menu item rebuilds the same URL from those statics and queues it with DownloadManager,
 * using descripcion as the title.
 */
package com.privator.adecco.android;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.privator.adecco.android.Util.UServicios;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MostrarPDFActivity extends AppCompatActivity {

    DownloadManager downloadManager;
    /**
     * Static, so every instance shares these values and each new onCreate overwrites them.
     * descargarDocumento reads them later.
     */
    static String token = "";
    static String idPeriodo = "";
    static String descripcion = "";

    PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mostrar_pdf);

        //metodo para volver al menu principal
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("Documento");

        idPeriodo = this.getIntent().getStringExtra("idPeriodo");
        token = this.getIntent().getStringExtra("token");
        descripcion = this.getIntent().getStringExtra("descripcion");

        pdfView = this.findViewById(R.id.pdfView);

         new RetrivePDFStream().execute(UServicios.urlServicio() + "verDocumento/" + token + "/" + idPeriodo);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mostrar_pdf, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean dev = false;
        // Returns true for the download item to mark it handled. Other items, such as the up
        // button, go to the superclass.
        switch (item.getItemId()) {
            case R.id.action_donwload:
                descargarDocumento();
                dev = true;
                break;

            default:
                dev = super.onOptionsItemSelected(item);
                break;
        }

        return dev;
    }

    public void descargarDocumento() {

        Context context = getApplicationContext();

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);


        //URL
        Uri uri = Uri.parse(UServicios.urlServicio() + "verDocumento/" + token + "/" + idPeriodo);
        // The system download service fetches the URL itself, so the stream shown in the viewer is
        // not reused. The notification stays after the download completes.
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(descripcion);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        downloadManager.enqueue(request);

        Toast.makeText(context, "Descargando Documento...", Toast.LENGTH_SHORT).show();

    }


    class RetrivePDFStream extends AsyncTask<String, Void, InputStream> {
        @Override
        protected InputStream doInBackground(String... strings) {
            InputStream inputStream = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(strings[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Only a 200 response gives a stream; any other code leaves it null, and
                // onPostExecute shows the error toast.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection stays open when a stream is returned, because PDFView still has
                // to read from it.
                if (inputStream == null && urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return inputStream;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            super.onPostExecute(inputStream);
            if (inputStream == null) {
                Toast.makeText(getApplicationContext(), "No se pudo obtener el documento.", Toast.LENGTH_SHORT).show();
            } else {
                pdfView.fromStream(inputStream).load();
            }
        }
    }

}
