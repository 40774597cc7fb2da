/*
 * Base class for the Robolectric tests. Before each test it builds a fresh ServidorGestionarMovil
 * from its data file, starts it on a free port and points UServicios at it through the
 * servicio.url property; afterwards it stops it. Because every test gets new server state,
 * password changes never carry over between tests. The static helpers drive the app as a user
 * would, and they wait for background work by pumping the main looper while polling.
 */
package com.privator.adecco.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.server.ServidorGestionarMovil;

/** The app under Robolectric against the back-end stand-in of stubs/server, started per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaConServidor {

    ServidorGestionarMovil servicio;
    HttpServer servidor;
    /**
     * Collects the server's mail lines as UTF-8 so tests can search them; JUnit makes a new
     * instance, and so a new buffer, for each test.
     */
    final ByteArrayOutputStream correos = new ByteArrayOutputStream();

    @Before
    public void iniciarServidor() throws Exception {
        // The path is relative to the working directory, so the tests must run from the project
        // root.
        servicio = new ServidorGestionarMovil(Path.of("stubs/server/datos.txt"), new PrintStream(correos, true, "UTF-8"));
        // Port 0 lets the system pick a free port; the real one is read back from the server's
        // address.
        servidor = servicio.iniciar(0);
        // Set before any activity starts, so every URL the app builds points at this server.
        System.setProperty("servicio.url", "http://localhost:" + servidor.getAddress().getPort() + ServidorGestionarMovil.BASE);
    }

    @After
    public void detenerServidor() {
        servidor.stop(0);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // Fails the test after ten seconds. Each round advances the looper's clock by 10 ms,
        // running due messages such as AsyncTask results, then sleeps so background threads can
        // progress.
        long limite = System.currentTimeMillis() + 10000;
        while (!condicion.getAsBoolean()) {
            assertTrue("tiempo agotado", System.currentTimeMillis() < limite);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Waits until the background tasks have ended and their results are delivered. */
    static void esperarTareas() throws InterruptedException {
        ThreadPoolExecutor hilos = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // No active threads and an empty queue mean every task has finished in the background; the
        // final idle() then delivers their results on the main thread.
        esperar(() -> hilos.getActiveCount() == 0 && hilos.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next toast and gives its text. */
    static String siguienteToast(int mostrados) throws InterruptedException {
        // mostrados is the count already shown, so this waits for at least one more toast. If
        // several arrive at once, only the newest text is returned.
        esperar(() -> ShadowToast.shownToastCount() > mostrados);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the manifest's launcher, as the device does. */
    static LoginActivity abrirLogin() {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the manifest's launch intent, so this also checks that LoginActivity is the
        // launcher.
        Intent lanzador = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), lanzador.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, lanzador).setup().get();
    }

    /** Signs in from LoginActivity and gives the toast that answers it. */
    static String ingresar(LoginActivity login, String dni, String clave) throws InterruptedException {
        login.usuario.setText(dni);
        login.password.setText(clave);
        // The toast count is taken before the click, so the answer is found no matter how many
        // toasts the test has already seen.
        int mostrados = ShadowToast.shownToastCount();
        login.botonLogin.performClick();
        return siguienteToast(mostrados);
    }

    /** Opens the activity that the given one started, checking its class. */
    static <T extends Activity> T abrir(Activity origen, Class<T> clase) {
        // getNextStartedActivity consumes the recorded intent. If nothing was started it returns
        // null, and the next line throws.
        Intent intent = shadowOf(origen).getNextStartedActivity();
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** Signs in as the active colaborador and opens the main menu. */
    static NavegadorActivity ingresarAlMenu() throws InterruptedException {
        LoginActivity login = abrirLogin();
        // Relies on this DNI being an active colaborador who does not have to generate a password,
        // so the menu opens.
        ingresar(login, "12345678", "Nomina2026");
        return abrir(login, NavegadorActivity.class);
    }
}
