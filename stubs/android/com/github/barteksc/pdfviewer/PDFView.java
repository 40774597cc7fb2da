/*
 * Stand-in for android-pdf-viewer's PDFView, compiled into the app from stubs/android/.
 * That library is not served here and a PDF renderer is not rebuilt: this View draws
 * nothing; fromStream(...).load() reads the stream whole and keeps the document's bytes
 * (a null stream keeps none).
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {

    private byte[] documento;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    /**
     * android-pdf-viewer's PDFView has no such method. It exposes the bytes load() kept: null
     * before load, or after a failed read.
     */
    public byte[] getDocumento() {
        return documento;
    }

    public class Configurator {

        private final InputStream stream;

        Configurator(InputStream stream) {
            this.stream = stream;
        }

        public void load() {
            documento = null;
            if (stream == null) {
                return;
            }
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] bloque = new byte[8192];
                int leidos;
                while ((leidos = stream.read(bloque)) != -1) {
                    bytes.write(bloque, 0, leidos);
                }
                stream.close();
                documento = bytes.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
