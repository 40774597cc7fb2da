/*
 * Robolectric tests of sign-in, password recovery and first-password generation, driven through
 * the real activities against the local back-end that PruebaConServidor starts. Each test types
 * into fields, clicks buttons and waits for the answering toast. It then checks the next started
 * activity, the session in VariableGlobal, or the server's in-memory colaboradores. Several tests
 * stop the server midway to reach the no-connection message. Counts passed to siguienteToast add
 * up within a test, so each must equal the number of toasts already shown.
 */
package com.privator.adecco.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.iid.FirebaseInstanceId;
import com.privator.adecco.android.Util.VariableGlobal;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends PruebaConServidor {

    @Test
    public void camposVaciosMarcanElErrorSinConsultar() {
        LoginActivity login = abrirLogin();
        login.botonLogin.performClick();
        assertEquals(login.getString(R.string.error_field_required), login.usuario.getError().toString());

        login.usuario.setText("12345678");
        login.botonLogin.performClick();
        assertNull(login.usuario.getError());
        assertEquals(login.getString(R.string.error_invalid_password), login.password.getError().toString());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void ingresoActivoAbreElMenu() throws Exception {
        LoginActivity login = abrirLogin();
        // The expected greeting has two spaces before the name, and the toast must match it
        // exactly.
        assertEquals("Bienvenido  Ana Torres", ingresar(login, "12345678", "Nomina2026"));

        // The session must already be stored when NavegadorActivity starts, because that activity
        // reads the name for its subtitle.
        VariableGlobal global = (VariableGlobal) login.getApplicationContext();
        assertEquals(1, global.getIdColaborador());
        assertEquals("Ana Torres", global.getNombreCompleto());
        assertFalse(global.getToken().isEmpty());
        NavegadorActivity menu = abrir(login, NavegadorActivity.class);
        assertEquals("Ana Torres", menu.getSupportActionBar().getSubtitle());
    }

    @Test
    public void ingresoPorGenerarRegistraElTokenFirebase() throws Exception {
        LoginActivity login = abrirLogin();
        // This colaborador must generate a password first, so sign-in leads to
        // GenerarPasswordActivity instead of the menu.
        ingresar(login, "87654321", "Temporal7");

        GenerarPasswordActivity generar = abrir(login, GenerarPasswordActivity.class);
        assertEquals("2", generar.idColaborador);
        // The stub gives one token per process, so it equals the one the app sent. The test polls
        // because the registration may reach the server after the sign-in toast.
        String tokenFirebase = FirebaseInstanceId.getInstance().getToken();
        esperar(() -> tokenFirebase.equals(servicio.colaboradores.get("87654321").tokenFirebase));
    }

    @Test
    public void ingresoFallidoOSinServidorDaElMensaje() throws Exception {
        LoginActivity login = abrirLogin();
        // A wrong password and an unknown DNI give the same message, so the reply does not reveal
        // which one was wrong.
        assertEquals("DNI y/o contraseña incorrecta.", ingresar(login, "12345678", "Otra2026x"));
        assertEquals("DNI y/o contraseña incorrecta.", ingresar(login, "11111111", "Nomina2026"));
        // stop(0) closes the listener at once, so the next attempt fails to connect.
        servidor.stop(0);
        assertEquals("No se pudo conectar con el servidor.", ingresar(login, "12345678", "Nomina2026"));
        // None of the three failed attempts may start another activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void recuperarEnviaUnaClaveTemporal() throws Exception {
        LoginActivity login = abrirLogin();
        login.recuperar.performClick();
        RecuperarActivity recuperar = abrir(login, RecuperarActivity.class);

        recuperar.dni.setText("12345678");
        recuperar.btnRecuperar.performClick();
        // Count 0, because no toast has been shown yet in this test.
        assertEquals("Se envió una contraseña temporal a su correo registrado.", siguienteToast(0));
        assertTrue(recuperar.isFinishing());
        // The server keeps the generated temporary password in memory; reading it here lets the
        // test sign in with it.
        String clave = servicio.colaboradores.get("12345678").clave;
        // The server writes each mail as a text line into correos, so this checks that the line
        // sent to this colaborador carries the same password.
        assertTrue(correos.toString("UTF-8").contains("ana.torres@example.com: su contraseña temporal es " + clave));

        // Recovery sets the must-generate flag on the server, so this sign-in goes to
        // GenerarPasswordActivity, not to the menu.
        ingresar(login, "12345678", clave);
        abrir(login, GenerarPasswordActivity.class);
    }

    @Test
    public void recuperarSinDniDesconocidoOSinServidor() throws Exception {
        LoginActivity login = abrirLogin();
        login.recuperar.performClick();
        RecuperarActivity recuperar = abrir(login, RecuperarActivity.class);

        // An empty DNI is rejected on the device without a request.
        recuperar.btnRecuperar.performClick();
        assertEquals(recuperar.getString(R.string.error_field_required), recuperar.dni.getError().toString());

        recuperar.dni.setText("99999999");
        recuperar.btnRecuperar.performClick();
        assertEquals("DNI no registrado.", siguienteToast(0));
        servidor.stop(0);
        // The same DNI is sent again with the server down; the count is 1 because the unknown-DNI
        // toast came first.
        recuperar.btnRecuperar.performClick();
        assertEquals("No se pudo conectar con el servidor.", siguienteToast(1));
        // Only success finishes the screen.
        assertFalse(recuperar.isFinishing());
    }

    /**
     * Fills both password fields and clicks process; the generation tests share it.
     */
    static void procesar(GenerarPasswordActivity generar, String nueva, String confirmar) {
        generar.txtNuevoPassword.setText(nueva);
        generar.txtConfirmarPassword.setText(confirmar);
        generar.btnProcesar.performClick();
    }

    @Test
    public void generarPasswordAbreElMenu() throws Exception {
        LoginActivity login = abrirLogin();
        ingresar(login, "87654321", "Temporal7");
        GenerarPasswordActivity generar = abrir(login, GenerarPasswordActivity.class);

        // Count 1, because the sign-in toast is already counted.
        procesar(generar, "Propia2026", "Propia2026");
        assertEquals("Contraseña generada correctamente.", siguienteToast(1));
        abrir(generar, NavegadorActivity.class);

        // A second try on the same screen must fail. The server accepts generation only while the
        // must-generate flag is on, and the first success cleared it.
        procesar(generar, "Propia2026", "Propia2026");
        assertEquals("Los datos  ingresado son incorrecto", siguienteToast(2));

        // The new password now works for a normal sign-in, which opens the menu.
        assertEquals("Bienvenido  Luis Rojas", ingresar(login, "87654321", "Propia2026"));
        abrir(login, NavegadorActivity.class);

        servidor.stop(0);
        // generar still sends requests after other activities have started. Toasts so far are
        // sign-in, success, refusal and welcome, so the fifth is the connection error.
        procesar(generar, "Propia2026", "Propia2026");
        assertEquals("No se pudo conectar con el servidor.", siguienteToast(4));
    }

    @Test
    public void generarPasswordRevisaLaClaveSinConsultar() throws Exception {
        LoginActivity login = abrirLogin();
        ingresar(login, "87654321", "Temporal7");
        GenerarPasswordActivity generar = abrir(login, GenerarPasswordActivity.class);

        // These four cases are all rejected on the device: an empty password, a mismatch, a '/',
        // and an all-lower-case password.
        generar.btnProcesar.performClick();
        assertEquals(generar.getString(R.string.error_invalid_password), generar.txtNuevoPassword.getError().toString());
        procesar(generar, "Propia2026", "Propia2027");
        assertEquals("La nueva contraseña no coincide.", ShadowToast.getTextOfLatestToast());
        procesar(generar, "Pro/pia2026", "Pro/pia2026");
        assertEquals("La contraseña no debe de contener el caracter especial '/'.", ShadowToast.getTextOfLatestToast());
        procesar(generar, "propia2026", "propia2026");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("La contraseña debe de contener letras"));
        // esperarTareas lets any background request finish before counting. Exactly four toasts
        // and the unchanged server password then show that none reached the service.
        esperarTareas();
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("Temporal7", servicio.colaboradores.get("87654321").clave);
    }
}
