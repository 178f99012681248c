/*
 * STAND-IN (stub) for the company back end that the app calls at its configured endpoint
 * (the SERVER setting, HelperApp.GetServer()). It is not the real server: it serves the master data
 * of a seed file (stubs/server/seed.json), checks logins against it and keeps what is posted in
 * memory. It does NOT answer the licence checks (www.app-server.example/api/mac,
 * www.verify-service.example/verif/endpoint); those hosts stay as the code names them.
 * JDK only (com.sun.net.httpserver), binds 127.0.0.1.
 *
 * Start:  java stubs/server/StubServer.java <port> [seedfile]     (seed default: stubs/server/seed.json)
 * Tests:  StubServer s = StubServer.start(0, Paths.get("stubs/server/seed.json")); ... s.port(); s.stop();
 *
 * Routing: a request goes to the registered path its path ENDS with (longest wins), so a SERVER setting
 * with a prefix (http://127.0.0.1:8080/app/1) works. Any method. Query values: '+' = space, %XX decoded.
 * Replies are HTTP 200 with compact JSON; unknown paths get 404 (the app reads that as "").
 * The "authorization" and "mac" parameters are accepted as sent and not checked.
 *
 * Endpoints:
 *  POST /apphon/login/app?authorization&email&password&mac&build
 *       -> unknown mail or wrong password {"res":"0"}; user "estado" other than "1" -> {"res":estado}
 *          ("2" pending, "3" not authorised, "4" other company); ok -> {"res":"1", <user fields except
 *          mail/password/estado/grupo> (idUsuario, e_mail, superuser, permisos, mercadopago, ...),
 *          "appgroups":[{id,nombre}], "appgroupfunc":[{grupo,funcionesid}], "appfunciones":[{id,nombre}]}
 *  POST /apphon/get/sinc?authorization&mac&tipo&fecha&tabla&id
 *       -> {"<tabla>":[rows]}: tipo=1 all rows, otherwise rows whose "fecmod" > fecha
 *          (both "yyyy-MM-dd HH:mm:ss"); unknown table -> {"<tabla>":[]}
 *  POST /apphon/get/sincest?...&tabla=estprodped   -> same rule, {"estprodped":[rows]}
 *  POST /apphon/post/sinc?authorization&mac&fecha&tipo  -> stored in table "sincronizaciones"; {"res":"1"}
 *  GET|POST /apphon/version?authorization&build=<R.string.build2>   (update check of servicios.FindUpdate)
 *       -> {"res":"1" if the seed "version.build" is newer than build else "0",
 *           "build":<latest>, "tipo":<"1" forced update, else "0">, "url":"http://<host>/apphon/apk"}
 *  GET /apphon/apk (path = seed "version.apk") -> the bytes of seed "version.apkcontenido"
 *
 * Adding an endpoint: registrar("/apphon/...", p -> ...) in the constructor; keep posted records with
 * agregar(tabla, fila) (stamps "fecmod", so get/sinc returns them) and read them with filas(tabla).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** A request as the handlers see it. */
    public static final class Pedido {
        public String metodo;
        public String ruta;
        public String host;
        public String cuerpo;
        public final Map<String, String> query = new LinkedHashMap<>();

        public String param(String nombre) {
            String v = query.get(nombre);
            return v == null ? "" : v;
        }
    }

    /** A reply: status, content type and bytes. */
    public static final class Respuesta {
        final int estado;
        final String tipo;
        final byte[] datos;

        Respuesta(int estado, String tipo, byte[] datos) {
            this.estado = estado;
            this.tipo = tipo;
            this.datos = datos;
        }

        public static Respuesta json(Object valor) {
            return new Respuesta(200, "application/json; charset=utf-8", Json.escribir(valor).getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Manejador {
        Respuesta atender(Pedido p) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService hilos;
    private final Map<String, Manejador> rutas = new LinkedHashMap<>();
    private final Map<String, Object> semilla;
    /** Master tables of the seed plus everything posted, by table name. */
    private final Map<String, List<Map<String, Object>>> tablas = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public StubServer(int port, Path seed) throws IOException {
        Path archivo = seed != null ? seed : Paths.get("stubs", "server", "seed.json");
        semilla = (Map<String, Object>) Json.leer(new String(Files.readAllBytes(archivo), StandardCharsets.UTF_8));
        Map<String, Object> t = (Map<String, Object>) semilla.get("tablas");
        if (t != null) {
            for (Map.Entry<String, Object> e : t.entrySet()) {
                List<Map<String, Object>> filas = new ArrayList<>();
                for (Object o : (List<Object>) e.getValue()) filas.add((Map<String, Object>) o);
                tablas.put(e.getKey(), filas);
            }
        }

        registrar("/apphon/login/app", this::login);
        registrar("/apphon/get/sinc", this::sincronizar);
        registrar("/apphon/get/sincest", this::sincronizar);
        registrar("/apphon/post/sinc", p -> {
            Map<String, Object> fila = new LinkedHashMap<>();
            fila.put("mac", p.param("mac"));
            fila.put("fecha", p.param("fecha"));
            fila.put("tipo", p.param("tipo"));
            agregar("sincronizaciones", fila);
            return Respuesta.json(res("1"));
        });
        registrar("/apphon/version", this::version);
        Map<String, Object> v = mapa(semilla.get("version"));
        final String apk = texto(v.get("apkcontenido"));
        registrar(v.containsKey("apk") ? texto(v.get("apk")) : "/apphon/apk",
                p -> new Respuesta(200, "application/vnd.android.package-archive", apk.getBytes(StandardCharsets.UTF_8)));

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        hilos = Executors.newCachedThreadPool(r -> {
            Thread h = new Thread(r, "stubserver");
            h.setDaemon(true);
            return h;
        });
        http.setExecutor(hilos);
        http.createContext("/", this::despachar);
        http.start();
    }

    public static StubServer start(int port, Path seed) throws IOException {
        return new StubServer(port, seed);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        hilos.shutdownNow();
    }

    public void registrar(String ruta, Manejador m) {
        rutas.put(ruta, m);
    }

    /** Stores a record in a table; "fecmod" = now so that incremental syncs return it. */
    public synchronized void agregar(String tabla, Map<String, Object> fila) {
        fila.put("fecmod", ahora());
        List<Map<String, Object>> l = tablas.get(tabla);
        if (l == null) {
            l = new ArrayList<>();
            tablas.put(tabla, l);
        }
        l.add(fila);
    }

    public synchronized List<Map<String, Object>> filas(String tabla) {
        List<Map<String, Object>> l = tablas.get(tabla);
        return l == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(l);
    }

    public static String ahora() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---------------------------------------------------------------- handlers

    private Respuesta login(Pedido p) {
        Map<String, Object> usuario = null;
        for (Object o : lista(semilla.get("usuarios"))) {
            Map<String, Object> u = mapa(o);
            if (texto(u.get("mail")).equalsIgnoreCase(p.param("email").trim())) usuario = u;
        }
        if (usuario == null || !texto(usuario.get("password")).equals(p.param("password"))) {
            return Respuesta.json(res("0"));
        }
        String estado = usuario.containsKey("estado") ? texto(usuario.get("estado")) : "1";
        if (!estado.equals("1")) return Respuesta.json(res(estado));

        Map<String, Object> r = res("1");
        for (Map.Entry<String, Object> e : usuario.entrySet()) {
            String k = e.getKey();
            if (!k.equals("mail") && !k.equals("password") && !k.equals("estado") && !k.equals("grupo")) r.put(k, e.getValue());
        }
        String grupo = texto(usuario.get("grupo"));
        List<Object> appgroups = new ArrayList<>();
        List<Object> appgroupfunc = new ArrayList<>();
        for (Object o : lista(semilla.get("grupos"))) {
            Map<String, Object> g = mapa(o);
            if (!texto(g.get("id")).equals(grupo)) continue;
            Map<String, Object> fila = new LinkedHashMap<>();
            fila.put("id", g.get("id"));
            fila.put("nombre", g.get("nombre"));
            appgroups.add(fila);
            for (Object f : lista(g.get("funciones"))) {
                Map<String, Object> gf = new LinkedHashMap<>();
                gf.put("grupo", texto(g.get("id")));
                gf.put("funcionesid", texto(f));
                appgroupfunc.add(gf);
            }
        }
        r.put("appgroups", appgroups);
        r.put("appgroupfunc", appgroupfunc);
        r.put("appfunciones", lista(semilla.get("funciones")));
        return Respuesta.json(r);
    }

    private Respuesta sincronizar(Pedido p) {
        String tabla = p.param("tabla");
        if (tabla.isEmpty() && p.ruta.endsWith("/sincest")) tabla = "estprodped";
        boolean total = p.param("tipo").equals("1");
        String fecha = p.param("fecha");
        List<Object> salida = new ArrayList<>();
        for (Map<String, Object> fila : filas(tabla)) {
            if (total || texto(fila.get("fecmod")).compareTo(fecha) > 0) salida.add(fila);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put(tabla, salida);
        return Respuesta.json(r);
    }

    private Respuesta version(Pedido p) {
        Map<String, Object> v = mapa(semilla.get("version"));
        String ultimo = texto(v.get("build"));
        Map<String, Object> r = res(esMayor(ultimo, p.param("build")) ? "1" : "0");
        r.put("build", ultimo);
        r.put("tipo", v.containsKey("tipo") ? texto(v.get("tipo")) : "0");
        r.put("url", "http://" + p.host + (v.containsKey("apk") ? texto(v.get("apk")) : "/apphon/apk"));
        return Respuesta.json(r);
    }

    /** Compares builds by their numeric parts ("1.10" > "1.9"). */
    static boolean esMayor(String a, String b) {
        String[] x = a.replaceAll("[^0-9]+", " ").trim().split(" ");
        String[] y = b.replaceAll("[^0-9]+", " ").trim().split(" ");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long m = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long n = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (m != n) return m > n;
        }
        return false;
    }

    // ---------------------------------------------------------------- plumbing

    private void despachar(HttpExchange ex) throws IOException {
        Respuesta r;
        try {
            Pedido p = new Pedido();
            p.metodo = ex.getRequestMethod();
            p.ruta = ex.getRequestURI().getRawPath();
            p.host = ex.getRequestHeaders().getFirst("Host");
            if (p.host == null) p.host = "127.0.0.1:" + port();
            p.cuerpo = new String(leerTodo(ex.getRequestBody()), StandardCharsets.UTF_8);
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String par : q.split("&")) {
                    int i = par.indexOf('=');
                    if (i < 0) p.query.put(decodificar(par), "");
                    else p.query.put(decodificar(par.substring(0, i)), decodificar(par.substring(i + 1)));
                }
            }
            Manejador m = null;
            String elegida = "";
            for (Map.Entry<String, Manejador> e : rutas.entrySet()) {
                if (p.ruta.endsWith(e.getKey()) && e.getKey().length() > elegida.length()) {
                    elegida = e.getKey();
                    m = e.getValue();
                }
            }
            r = m == null ? new Respuesta(404, "text/plain", new byte[0]) : m.atender(p);
        } catch (Exception e) {
            e.printStackTrace();
            r = new Respuesta(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.tipo);
        ex.sendResponseHeaders(r.estado, r.datos.length == 0 ? -1 : r.datos.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(r.datos);
        }
    }

    /** Lenient query decoding: '+' is a space, valid %XX sequences are decoded, the rest is kept. */
    static String decodificar(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] in = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < in.length; i++) {
            if (in[i] == '+') {
                b.write(' ');
            } else if (in[i] == '%' && i + 2 < in.length && Character.digit(in[i + 1], 16) >= 0 && Character.digit(in[i + 2], 16) >= 0) {
                b.write(Character.digit(in[i + 1], 16) * 16 + Character.digit(in[i + 2], 16));
                i += 2;
            } else {
                b.write(in[i]);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    static byte[] leerTodo(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
        return b.toByteArray();
    }

    static Map<String, Object> res(String valor) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("res", valor);
        return r;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> mapa(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> lista(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }

    static String texto(Object o) {
        if (o == null) return "";
        if (o instanceof BigDecimal) return ((BigDecimal) o).toPlainString();
        return o instanceof String ? (String) o : Json.escribir(o);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("uso: java stubs/server/StubServer.java <puerto> [seed.json]");
            System.exit(2);
        }
        StubServer s = start(Integer.parseInt(args[0]), args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println("StubServer escuchando en http://127.0.0.1:" + s.port());
    }

    /** Minimal JSON: objects -> LinkedHashMap, arrays -> ArrayList, numbers -> BigDecimal. Compact output. */
    public static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        public static Object leer(String texto) {
            Json j = new Json(texto);
            Object v = j.valor();
            j.blancos();
            if (j.i != texto.length()) throw j.error();
            return v;
        }

        private RuntimeException error() {
            return new IllegalArgumentException("JSON inválido en la posición " + i);
        }

        private void blancos() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object valor() {
            blancos();
            if (i >= s.length()) throw error();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                blancos();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    blancos();
                    String k = cadena();
                    blancos();
                    if (s.charAt(i++) != ':') throw error();
                    m.put(k, valor());
                    blancos();
                    char d = s.charAt(i++);
                    if (d == '}') return m;
                    if (d != ',') throw error();
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                blancos();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(valor());
                    blancos();
                    char d = s.charAt(i++);
                    if (d == ']') return l;
                    if (d != ',') throw error();
                }
            }
            if (c == '"') return cadena();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int ini = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (ini == i) throw error();
            return new BigDecimal(s.substring(ini, i));
        }

        private String cadena() {
            if (s.charAt(i) != '"') throw error();
            StringBuilder b = new StringBuilder();
            i++;
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        public static String escribir(Object v) {
            StringBuilder b = new StringBuilder();
            escribir(v, b);
            return b.toString();
        }

        private static void escribir(Object v, StringBuilder b) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Map) {
                b.append('{');
                boolean primero = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!primero) b.append(',');
                    primero = false;
                    cadena(String.valueOf(e.getKey()), b);
                    b.append(':');
                    escribir(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                boolean primero = true;
                for (Object o : (List<?>) v) {
                    if (!primero) b.append(',');
                    primero = false;
                    escribir(o, b);
                }
                b.append(']');
            } else if (v instanceof BigDecimal) {
                b.append(((BigDecimal) v).toPlainString());
            } else if (v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else {
                cadena(v.toString(), b);
            }
        }

        private static void cadena(String s, StringBuilder b) {
            b.append('"');
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                        else b.append(c);
                }
            }
            b.append('"');
        }
    }
}
