/*
 * Robolectric tests of the signed-in part of the app: switching between the two fragments,
 * choosing a document and a period, viewing and downloading the PDF, changing the password, and Up
 * navigation. Every test signs in through ingresarAlMenu against the per-test local server. It
 * then drives spinners, menu items and buttons, and checks started intents, toasts, the fragment
 * in R.id.contenedor and the server's data. elegir and fragmento idle the main looper, so posted
 * selections and fragment transactions have run before the assertions.
 */
package com.privator.adecco.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.widget.Spinner;

import com.privator.adecco.android.Util.UServicios;
import com.privator.adecco.android.Util.VariableGlobal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

public class NavegadorActivityTest extends PruebaConServidor {

    /**
     * Joins the adapter's items with ", " using each item's toString, which for BDocumento and
     * BPeriodo is the description or the date.
     */
    static String opciones(Spinner spinner) {
        StringBuilder lista = new StringBuilder();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            lista.append(i == 0 ? "" : ", ").append(spinner.getAdapter().getItem(i));
        }
        return lista.toString();
    }

    static void elegir(Spinner spinner, int posicion) throws InterruptedException {
        // setSelection only posts the change. esperar loops until the spinner reports it, and
        // idle() then runs the work the selection triggers, such as the period reload the tests
        // expect.
        spinner.setSelection(posicion);
        esperar(() -> spinner.getSelectedItemPosition() == posicion);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object fragmento(NavegadorActivity menu) {
        // A commit runs later on the main looper, so idling first lets findFragmentById see the
        // fragment just committed.
        shadowOf(Looper.getMainLooper()).idle();
        return menu.getSupportFragmentManager().findFragmentById(R.id.contenedor);
    }

    /** Opens MostrarPDFActivity for a period, as FragmentConsulta does, with the signed-in session. */
    static MostrarPDFActivity mostrar(NavegadorActivity menu, String idPeriodo) {
        // Built directly instead of through the spinners, so any period id can be tried, including
        // one that belongs to another colaborador.
        Intent intent = new Intent(menu, MostrarPDFActivity.class)
                .putExtra("token", ((VariableGlobal) menu.getApplicationContext()).getToken())
                .putExtra("idPeriodo", idPeriodo)
                .putExtra("descripcion", "Boleta de pago");
        // setup() drives the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(MostrarPDFActivity.class, intent).setup().get();
    }

    @Test
    public void menuCambiaEntreConsultasYConfiguracion() throws Exception {
        NavegadorActivity menu = ingresarAlMenu();
        assertTrue(fragmento(menu) instanceof FragmentConsulta);
        // The title must follow the fragment shown and change with each menu choice.
        assertEquals("Consultas", menu.getTitle());

        // clickMenuItem goes through onOptionsItemSelected, which replaces the fragment with a new
        // instance.
        shadowOf(menu).clickMenuItem(R.id.action_configuracion);
        assertTrue(fragmento(menu) instanceof FragmentConfiguracion);
        assertEquals("Configuración", menu.getTitle());
        shadowOf(menu).clickMenuItem(R.id.action_consultas);
        assertTrue(fragmento(menu) instanceof FragmentConsulta);
    }

    @Test
    public void consultaAbreElDocumentoElegido() throws Exception {
        NavegadorActivity menu = ingresarAlMenu();
        FragmentConsulta consulta = (FragmentConsulta) fragmento(menu);
        // The server lists only the document types that have periods for this colaborador, after
        // the Seleccione entry.
        assertEquals("Seleccione, Boleta de pago, Certificado de CTS", opciones(consulta.spinnerDocumento));

        elegir(consulta.spinnerDocumento, 1);
        // Choosing position 1 loads that document's periods. Position 2 is the second period,
        // whose id the intent must carry.
        assertEquals("Seleccione, Enero 2026, Febrero 2026", opciones(consulta.spinnerPerido));
        elegir(consulta.spinnerPerido, 2);
        consulta.getView().findViewById(R.id.mostrarBoleta).performClick();

        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(MostrarPDFActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("12", intent.getStringExtra("idPeriodo"));
        assertEquals("Boleta de pago", intent.getStringExtra("descripcion"));
        assertEquals(((VariableGlobal) menu.getApplicationContext()).getToken(), intent.getStringExtra("token"));
    }

    @Test
    public void consultaSinPeriodoOSinServidor() throws Exception {
        NavegadorActivity menu = ingresarAlMenu();
        FragmentConsulta consulta = (FragmentConsulta) fragmento(menu);
        // This document has a single period, so the list is Seleccione plus one date.
        elegir(consulta.spinnerDocumento, 2);
        assertEquals("Seleccione, Mayo 2026", opciones(consulta.spinnerPerido));
        // FragmentConsulta keeps the chosen period in a static field. Waiting for "0" makes sure
        // the reload has reset it before the click.
        esperar(() -> FragmentConsulta.idPeriodo.equals("0"));
        consulta.getView().findViewById(R.id.mostrarBoleta).performClick();
        // With no period chosen, the button only shows the required-fields toast and starts
        // nothing.
        assertEquals("Todo los campos son requeridos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());

        // The server answers 401 to a token it never issued, consultar turns that into null, and
        // only the Seleccione entry remains.
        assertEquals(1, new UServicios().listarDocumento("otro", "1").size());
        servidor.stop(0);
        // With the server stopped the connection fails, so the result is again the single
        // Seleccione entry.
        assertEquals(1, new UServicios().listarPeriodo(FragmentConsulta.token, "1", "1").size());
    }

    @Test
    public void verDocumentoRecibeElPdf() throws Exception {
        MostrarPDFActivity pdf = mostrar(ingresarAlMenu(), "11");
        // The test polls because the bytes may reach the PDFView after setup returns.
        esperar(() -> pdf.pdfView.getDocumento() != null);
        // ISO-8859-1 maps each byte to one char, so the PDF text can be searched without decoding
        // errors.
        String documento = new String(pdf.pdfView.getDocumento(), StandardCharsets.ISO_8859_1);
        assertTrue(documento.startsWith("%PDF"));
        assertTrue(documento.contains("(Colaborador: Ana Torres)"));
        assertTrue(documento.contains("(Periodo: Enero 2026)"));
    }

    @Test
    public void verDocumentoDeOtroNoRecibeNada() throws Exception {
        // The server answers 404 for a period of another colaborador. The activity then shows its
        // error toast, the second toast after sign-in, and keeps no document.
        MostrarPDFActivity pdf = mostrar(ingresarAlMenu(), "21");
        assertEquals("No se pudo obtener el documento.", siguienteToast(1));
        assertNull(pdf.pdfView.getDocumento());
    }

    @Test
    public void descargarEncolaElDocumento() throws Exception {
        NavegadorActivity menu = ingresarAlMenu();
        MostrarPDFActivity pdf = mostrar(menu, "11");
        // The download item must queue one DownloadManager request whose URL is the same
        // verDocumento path, with the session token, that the viewer uses.
        shadowOf(pdf).clickMenuItem(R.id.action_donwload);

        // ShadowDownloadManager records requests instead of downloading, so the test can inspect
        // what was queued.
        ShadowDownloadManager descargas = shadowOf((DownloadManager) pdf.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, descargas.getRequestCount());
        DownloadManager.Request pedido = descargas.getRequest(0);
        assertEquals("Boleta de pago", shadowOf(pedido).getTitle());
        String token = ((VariableGlobal) menu.getApplicationContext()).getToken();
        assertEquals(UServicios.urlServicio() + "verDocumento/" + token + "/11", shadowOf(pedido).getUri().toString());
        assertEquals("Descargando Documento...", ShadowToast.getTextOfLatestToast());
    }

    /** Signs in, opens Configuración and sends the three fields. */
    static FragmentConfiguracion procesar(String actual, String nueva, String confirmar) throws InterruptedException {
        // Each call signs in again, so the returned fragment belongs to a new NavegadorActivity.
        NavegadorActivity menu = ingresarAlMenu();
        shadowOf(menu).clickMenuItem(R.id.action_configuracion);
        FragmentConfiguracion configuracion = (FragmentConfiguracion) fragmento(menu);
        procesar(configuracion, actual, nueva, confirmar);
        return configuracion;
    }

    /**
     * Types into an existing fragment, so tests can retry without signing in again.
     */
    static void procesar(FragmentConfiguracion configuracion, String actual, String nueva, String confirmar) {
        configuracion.password.setText(actual);
        configuracion.nuevoPassword.setText(nueva);
        configuracion.confirPassword.setText(confirmar);
        configuracion.getView().findViewById(R.id.btnProcesar).performClick();
    }

    @Test
    public void cambiarClaveYIngresarConLaNueva() throws Exception {
        FragmentConfiguracion configuracion = procesar("Nomina2026", "Cambiada2027", "Cambiada2027");
        // The user leaves for Consultas before the answer arrives.
        NavegadorActivity menu = (NavegadorActivity) configuracion.getActivity();
        // Replacing the fragment detaches configuracion, yet its answer must still be shown and
        // its field cleared. executePendingTransactions makes the detachment happen before the
        // reply is awaited.
        shadowOf(menu).clickMenuItem(R.id.action_consultas);
        menu.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Se actualizó la contraseña correctamente.", siguienteToast(1));
        // An empty new-password field marks the success path, even on the detached fragment.
        assertEquals("", configuracion.nuevoPassword.getText().toString());

        // Signs in from a fresh LoginActivity to prove the server stored the new password.
        assertEquals("Bienvenido  Ana Torres", ingresar(abrirLogin(), "12345678", "Cambiada2027"));
    }

    @Test
    public void cambiarClaveRechazada() throws Exception {
        // The mismatch is caught on the device. After esperarTareas lets any request complete,
        // there are still only the sign-in toast and this one.
        FragmentConfiguracion configuracion = procesar("Nomina2026", "Cambiada2027", "Cambiada2028");
        assertEquals("La nueva contraseña no coincide.", ShadowToast.getTextOfLatestToast());
        esperarTareas();
        assertEquals(2, ShadowToast.shownToastCount());

        // Each retry reuses the same fragment, so toast counts keep growing from the earlier
        // attempts.
        procesar(configuracion, "Nomina2025", "Cambiada2027", "Cambiada2027");
        assertEquals("La contraseña actual no es correcta.", siguienteToast(2));
        procesar(configuracion, "Nomina2026", "cambiada", "cambiada");
        assertEquals("La contraseña no cumple los estándares de seguridad.", siguienteToast(3));
        // Both rejections must leave the stored password unchanged.
        assertEquals("Nomina2026", servicio.colaboradores.get("12345678").clave);

        servidor.stop(0);
        procesar(configuracion, "Nomina2026", "Cambiada2027", "Cambiada2027");
        assertEquals("No se pudo conectar con el servidor.", siguienteToast(4));
    }

    /** Up is handled by the action bar and leads to the parent that the manifest names. */
    static void arribaLlevaA(Activity activity, Class<?> padre) {
        // clickMenuItem returns whether the activity handled the item, so Up must be consumed by
        // the activity itself.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        // getParentActivityIntent reads the parent that the manifest declares for this activity.
        assertEquals(padre.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }

    @Test
    public void arribaVuelveAlPadre() throws Exception {
        arribaLlevaA(mostrar(ingresarAlMenu(), "11"), NavegadorActivity.class);

        LoginActivity login = abrirLogin();
        login.recuperar.performClick();
        arribaLlevaA(abrir(login, RecuperarActivity.class), LoginActivity.class);
        // This colaborador must generate a password, so the sign-in starts
        // GenerarPasswordActivity.
        ingresar(login, "87654321", "Temporal7");
        arribaLlevaA(abrir(login, GenerarPasswordActivity.class), LoginActivity.class);
    }
}
