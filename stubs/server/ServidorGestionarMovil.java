/*
 * Stand-in for the app's back-end, the "GestionarMovil" REST service, which no machine here has.
 * It answers the app's GET calls under BASE on the JDK's com.sun.net.httpserver, serves the
 * colaboradores, document types and periods of stubs/server/datos.txt and keeps changes in memory.
 * Start: java stubs/server/ServidorGestionarMovil.java [port]   (from the project's root)
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class ServidorGestionarMovil {

    public static final String BASE = "/services/rest/GestionarMovil/";
    private static final String REGLA = "(?=^.{8,}$)(?=.*[0-9])(?=.*[A-Z])(?=.*[a-z]).*";

    public static class Colaborador {
        public String id, dni, clave, nombre, empresa, correo, tokenFirebase;
        public boolean debeGenerarClave;
    }

    public final Map<String, Colaborador> colaboradores = new LinkedHashMap<>();
    private final Map<String, String> documentos = new LinkedHashMap<>();
    private final List<String[]> periodos = new ArrayList<>();
    private final Map<String, Colaborador> sesiones = new LinkedHashMap<>();
    private final SecureRandom azar = new SecureRandom();
    private final PrintStream correo;

    public ServidorGestionarMovil(Path datos, PrintStream correo) throws IOException {
        this.correo = correo;
        for (String linea : Files.readAllLines(datos, StandardCharsets.UTF_8)) {
            String[] c = linea.split("\\|");
            if (c[0].equals("C")) {
                Colaborador colaborador = new Colaborador();
                colaborador.id = c[1];
                colaborador.dni = c[2];
                colaborador.clave = c[3];
                colaborador.debeGenerarClave = c[4].equals("1");
                colaborador.nombre = c[5];
                colaborador.empresa = c[6];
                colaborador.correo = c[7];
                colaboradores.put(colaborador.dni, colaborador);
            } else if (c[0].equals("D")) {
                documentos.put(c[1], c[2]);
            } else if (c[0].equals("P")) {
                periodos.add(new String[] {c[1], c[2], c[3], c[4]});
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new ServidorGestionarMovil(Path.of("stubs/server/datos.txt"), System.out).iniciar(puerto);
        System.out.println("GestionarMovil en http://localhost:" + puerto + BASE);
    }

    public HttpServer iniciar(int puerto) throws IOException {
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servidor.createContext(BASE, this::atender);
        servidor.start();
        return servidor;
    }

    private void atender(HttpExchange intercambio) throws IOException {
        String[] p = intercambio.getRequestURI().getRawPath().substring(BASE.length()).split("/");
        for (int i = 0; i < p.length; i++) {
            p[i] = URLDecoder.decode(p[i].replace("+", "%2B"), StandardCharsets.UTF_8);
        }
        Respuesta respuesta = responder(p);
        intercambio.getResponseHeaders().set("Content-Type", respuesta.tipo);
        intercambio.sendResponseHeaders(respuesta.estado, respuesta.cuerpo.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(respuesta.cuerpo);
        }
    }

    private Respuesta responder(String[] p) {
        switch (p[0] + "/" + p.length) {
            case "autenticar/4": {
                Colaborador c = colaboradores.get(p[1]);
                if (c == null || !c.clave.equals(p[2])) {
                    return texto(json("codigoRespuesta", "0", "token", "", "id", "", "nombrePreferido", "", "nombreEmpresa", ""));
                }
                String token = Long.toHexString(azar.nextLong()) + Long.toHexString(azar.nextLong());
                sesiones.put(token, c);
                return texto(json("codigoRespuesta", c.debeGenerarClave ? "2" : "1", "token", token, "id", c.id,
                        "nombrePreferido", c.nombre, "nombreEmpresa", c.empresa));
            }
            case "registrarTokenFirebase/5": {
                Colaborador c = sesion(p[1], p[2]);
                if (c == null) {
                    return texto("0");
                }
                c.tokenFirebase = p[3];
                return texto("1");
            }
            case "listarDocumento/3":
            case "listarPeriodo/4": {
                Colaborador c = sesion(p[1], p[2]);
                if (c == null) {
                    return new Respuesta(401, "text/plain", new byte[0]);
                }
                StringJoiner lista = new StringJoiner(",", "[", "]");
                for (Map.Entry<String, String> documento : documentos.entrySet()) {
                    boolean tiene = false;
                    for (String[] periodo : periodos) {
                        if (periodo[1].equals(c.id) && periodo[2].equals(documento.getKey())) {
                            tiene = true;
                            if (p.length == 4 && periodo[2].equals(p[3])) {
                                lista.add(json("id", periodo[0], "fecha", periodo[3]));
                            }
                        }
                    }
                    if (tiene && p.length == 3) {
                        lista.add(json("id", documento.getKey(), "descripcion", documento.getValue()));
                    }
                }
                return new Respuesta(200, "application/json; charset=utf-8", lista.toString().getBytes(StandardCharsets.UTF_8));
            }
            case "verDocumento/3": {
                Colaborador c = sesiones.get(p[1]);
                for (String[] periodo : periodos) {
                    if (c != null && periodo[0].equals(p[2]) && periodo[1].equals(c.id)) {
                        return new Respuesta(200, "application/pdf", pdf(documentos.get(periodo[2]), "Colaborador: " + c.nombre,
                                "Empresa: " + c.empresa, "Periodo: " + periodo[3]));
                    }
                }
                return new Respuesta(404, "text/plain", new byte[0]);
            }
            case "cambiarClave/5": {
                Colaborador c = sesion(p[1], p[2]);
                if (c == null) {
                    return new Respuesta(401, "text/plain", new byte[0]);
                }
                if (!c.clave.equals(p[3])) {
                    return texto("-1");
                }
                if (!p[4].matches(REGLA)) {
                    return texto("-2");
                }
                c.clave = p[4];
                return texto("1");
            }
            case "generarClave/4": {
                for (Colaborador c : colaboradores.values()) {
                    if (c.id.equals(p[1]) && c.debeGenerarClave && p[2].matches(REGLA)) {
                        c.clave = p[2];
                        c.debeGenerarClave = false;
                        return texto("1");
                    }
                }
                return texto("-1");
            }
            case "recuperarClave/3": {
                Colaborador c = colaboradores.get(p[1]);
                if (c == null) {
                    return texto("-1");
                }
                c.clave = "Tmp" + (100000 + azar.nextInt(900000));
                c.debeGenerarClave = true;
                correo.println("Correo a " + c.correo + ": su contraseña temporal es " + c.clave);
                return texto("1");
            }
            default:
                return new Respuesta(404, "text/plain", new byte[0]);
        }
    }

    private Colaborador sesion(String token, String id) {
        Colaborador c = sesiones.get(token);
        return c != null && c.id.equals(id) ? c : null;
    }

    private static String json(String... pares) {
        StringJoiner objeto = new StringJoiner(",", "{", "}");
        for (int i = 0; i < pares.length; i += 2) {
            objeto.add("\"" + pares[i] + "\":\"" + pares[i + 1].replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        }
        return objeto.toString();
    }

    private static Respuesta texto(String cuerpo) {
        return new Respuesta(200, "text/plain; charset=utf-8", cuerpo.getBytes(StandardCharsets.UTF_8));
    }

    // Un PDF de una página con una línea de texto por cada argumento.
    private static byte[] pdf(String... lineas) {
        StringBuilder texto = new StringBuilder("BT /F1 16 Tf 72 760 Td 24 TL");
        for (String linea : lineas) {
            texto.append(" (").append(linea.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        texto.append(" ET");
        String[] objetos = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + texto.length() + " >>\nstream\n" + texto + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objetos.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objetos.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objetos[i]).append("\nendobj\n");
        }
        int inicioXref = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objetos.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(inicioXref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static class Respuesta {
        final int estado;
        final String tipo;
        final byte[] cuerpo;

        Respuesta(int estado, String tipo, byte[] cuerpo) {
            this.estado = estado;
            this.tipo = tipo;
            this.cuerpo = cuerpo;
        }
    }
}
