/*
 * Holds a document id and its description with no setters; toString returns only the description,
 * which is the text a spinner or list adapter shows for each item.
 */
package com.privator.adecco.android.Bean;

public class BDocumento {

    private String id;
    private String descripcion;

    public BDocumento(String id, String descripcion) {
        this.id = id;
        this.descripcion = descripcion;
    }

    public String getId() {
        return id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    @Override
    public String toString() {
        return descripcion;
    }
}
