/*
 * Application subclass used as the in-memory session store. Sign-in fills the token, idColaborador
 * and nombreCompleto fields, and screens read them through getApplicationContext(). Everything is
 * lost when the process ends, and idColaborador is 0 until it is set.
 */
package com.privator.adecco.android.Util;

import android.app.Application;

public class VariableGlobal extends Application {

    private String token;
    private long idColaborador;
    private String nombreCompleto;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getIdColaborador() {
        return idColaborador;
    }

    public void setIdColaborador(long idColaborador) {
        this.idColaborador = idColaborador;
    }

    public String getNombreCompleto() {
        return nombreCompleto;
    }

    public void setNombreCompleto(String nombreCompleto) {
        this.nombreCompleto = nombreCompleto;
    }
}
