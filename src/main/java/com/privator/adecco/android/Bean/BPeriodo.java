/*
 * Holds a period id and its date label with no setters; toString returns only the date, the text
 * an adapter shows for each period.
 */
package com.privator.adecco.android.Bean;

public class BPeriodo {

    private String id;
    private String fecha;

    public BPeriodo(String id, String fecha) {
        this.id = id;
        this.fecha = fecha;
    }

    public String getId() {
        return id;
    }

    public String getFecha() {
        return fecha;
    }

    @Override
    public String toString() {
        return fecha;
    }
}
