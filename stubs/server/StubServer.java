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
 * with a prefix (http://127.0.0.1:8080/app/1) works. Any method. Query values (else form-body fields): '+' = space, %XX decoded.
 * Replies are HTTP 200 with compact JSON; unknown paths get 404 (the app reads that as "").
 * The "authorization" and "mac" parameters are accepted as sent and not checked.
 *
 * Endpoints:
 *  POST /apphon/login/app, form body authorization&email&password&mac&build
 *       -> unknown mail or wrong password {"res":"0"}; user "estado" other than "1" -> {"res":estado}
 *          ("2" pending, "3" not authorised, "4" other company); ok -> {"res":"1", <user fields except
 *          mail/password/estado/grupo> (idUsuario, e_mail, superuser, permisos, mercadopago, ...),
 *          "appgroups":[{id,nombre}], "appgroupfunc":[{grupo,funcionesid}], "appfunciones":[{id,nombre}]}
 *  POST /apphon/get/sinc?authorization&mac&tipo&fecha&tabla&id
 *       -> {"<tabla>":[rows]}: tipo=1 all rows, otherwise rows whose "fecmod" > fecha
 *          (both "yyyy-MM-dd HH:mm:ss"); unknown table -> {"<tabla>":[]}
 *  POST /apphon/get/sincest?...&tabla=estprodped   -> same rule, {"estprodped":[rows]}
 *  POST /apphon/get/sinc/comprobantes?authorization&mac&empresa&cliente&fecha&id
 *       -> {"comprobantes":[stored rows of table "comprobantes" whose "cliente" is cliente]}
 *  POST /apphon/buscarproductos?cliente&desde&hasta&buscar&rubro&subrubro&filtroa&filtrob&stock&estrella&maspedidos
 *       -> {rubros,subrubros,filtroa,filtrob,productos,dlistapr,stock,dtoauto,cantidad} (see buscarProductos)
 *  POST /apphon/presupuesto/insert  body authorization&mac&data=<JSON>  (form-encoded)
 *       -> stored {id, numero NNNN-NNNNNNNN, estado "0", json}; {"res":"1","numero":…}; unusable data {"res":"2","mje"}
 *  POST /apphon/editar/presupuestos  body …&data=…&id=  -> json of id replaced, {"res":"1"}; unknown id {"res":"2","mje"}
 *  POST /apphon/borrar/presupuestos  body …&id=…&data=  -> {"res":"1"} deleted; "3" if its estado is "1"; "2" unknown id
 *  POST /apphon/consultar/presupuestos?cliente&eventual -> {"presupuestos":[{json,id,estado}]} whose json cliente
 *       identificador (eventual=1: idweb) is cliente; seed "tablas.presupuestos" rows may hold json as an object
 *  POST /apphon/{pedidos,acopios}/insert, /apphon/{editar,borrar,consultar}/{pedidos,acopios}   (documents, as quotes)
 *  POST /apphon/insertar/recibo, /apphon/{editar,borrar,consultar}/recibos   (documents, as quotes; consult key "recibos")
 *  POST /apphon/post/sinc?authorization&mac&fecha&tipo  -> stored in table "sincronizaciones"; {"res":"1"}
 *  GET|POST /apphon/version?authorization&build=<R.string.build2>   (update check of servicios.FindUpdate)
 *       -> {"res":"1" if the seed "version.build" is newer than build else "0",
 *           "build":<latest>, "tipo":<"1" forced update, else "0">, "url":"http://<host><seed version.apk>"}
 *  GET <seed "version.apk"> (/uploads/glisergoon-lf.apk, where Login's update dialog asks, on the endpoint's
 *       host without its port) -> the bytes of seed "version.apkcontenido"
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

        /** A query value, else the same field of a form body, as a web server's request parameters. */
        public String param(String nombre) {
            String v = query.get(nombre);
            return v != null ? v : cuerpo == null ? "" : campoForm(cuerpo, nombre);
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
        // ---- account statement (cuenta corriente): {"comprobantes":[stored rows of the customer]}
        registrar("/apphon/get/sinc/comprobantes", p -> {
            List<Object> salida = new ArrayList<>();
            for (Map<String, Object> fila : filas("comprobantes")) {
                if (texto(fila.get("cliente")).equals(p.param("cliente"))) salida.add(fila);
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("comprobantes", salida);
            return Respuesta.json(r);
        });
        Map<String, Object> v = mapa(semilla.get("version"));
        final String apk = texto(v.get("apkcontenido"));
        registrar(v.containsKey("apk") ? texto(v.get("apk")) : "/apphon/apk",
                p -> new Respuesta(200, "application/vnd.android.package-archive", apk.getBytes(StandardCharsets.UTF_8)));

        // ---- quotes (presupuestos): documents posted by ServiceSendPresupuesto, table "presupuestos"
        registrar("/apphon/presupuesto/insert", p -> docInsertar("presupuestos", p));
        registrar("/apphon/editar/presupuestos", p -> docEditar("presupuestos", p));
        registrar("/apphon/borrar/presupuestos", p -> docBorrar("presupuestos", p));
        registrar("/apphon/consultar/presupuestos", p -> docConsultar("presupuestos", "presupuestos", p));

        // ---- orders and acopio orders (pedidos): tables "pedidos" / "acopios"; both consults answer under "pedidos"
        registrar("/apphon/buscarproductos", this::buscarProductos);
        registrar("/apphon/pedidos/insert", p -> docInsertar("pedidos", p));
        registrar("/apphon/editar/pedidos", p -> docEditar("pedidos", p));
        registrar("/apphon/borrar/pedidos", p -> docBorrar("pedidos", p));
        registrar("/apphon/consultar/pedidos", p -> docConsultar("pedidos", "pedidos", p));
        registrar("/apphon/acopios/insert", p -> docInsertar("acopios", p));
        registrar("/apphon/editar/acopios", p -> docEditar("acopios", p));
        registrar("/apphon/borrar/acopios", p -> docBorrar("acopios", p));
        registrar("/apphon/consultar/acopios", p -> docConsultar("acopios", "pedidos", p));

        // ---- expenses (gastos) and electronic payment means: tables "gastos" / "mpelectronico"
        registrar("/apphon/insertar/gasto", p -> docInsertar("gastos", p));
        registrar("/apphon/editar/gasto", p -> docEditar("gastos", p));
        registrar("/apphon/borrar/gasto", p -> docBorrar("gastos", p));
        registrar("/apphon/consultar/gasto", this::consultarGastos);
        registrar("/apphon/mpelectronico/insert", this::medioCobroE);

        // ---- receipts (recibos): documents posted by ServiceSendRecibo, table "recibos"
        registrar("/apphon/insertar/recibo", p -> docInsertar("recibos", p));
        registrar("/apphon/editar/recibos", p -> docEditar("recibos", p));
        registrar("/apphon/borrar/recibos", p -> docBorrar("recibos", p));
        registrar("/apphon/consultar/recibos", p -> docConsultar("recibos", "recibos", p));

        // ---- customers: table "clientes" (sync keys), "geolocalizaciones"; the AFIP page a QR names
        registrar("/apphon/cliente/ingresar", this::clienteIngresar);
        registrar("/apphon/cliente/actualizar", this::clienteActualizar);
        registrar("/app/cliente/geolocalizar", this::clienteGeolocalizar);
        registrar("/afip/constancia", this::constanciaAfip);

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

    // ---- documents (quotes; usable by any document table): rows {id, numero, estado, json}

    private int ultimoDoc;

    /** The "data" value of a send form (application/x-www-form-urlencoded). */
    static String docData(String cuerpo) {
        return campoForm(cuerpo, "data");
    }

    /** The "id" value of a send form. */
    static String docId(String cuerpo) {
        return campoForm(cuerpo, "id").trim();
    }

    static String campoForm(String cuerpo, String nombre) {
        for (String par : cuerpo.split("&")) {
            int i = par.indexOf('=');
            if (i > 0 && decodificar(par.substring(0, i)).equals(nombre)) return decodificar(par.substring(i + 1));
        }
        return "";
    }

    private synchronized Map<String, Object> docBuscar(String tabla, String id) {
        for (Map<String, Object> fila : filas(tabla)) if (texto(fila.get("id")).equals(id)) return fila;
        return null;
    }

    /** The posted "data" as a JSON object; null when it is not one. */
    private static Map<String, Object> docObjeto(String cuerpo) {
        try {
            Object data = Json.leer(docData(cuerpo));
            return data instanceof Map ? mapa(data) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Respuesta datosInvalidos() {
        Map<String, Object> r = res("2");
        r.put("mje", "Datos inválidos");
        return Respuesta.json(r);
    }

    /** The field of a document's JSON that the app reads its number from, by table. */
    private static final Map<String, String> CAMPO_NUMERO = Map.of("pedidos", "nroPedido", "acopios", "nroPedido",
            "presupuestos", "nroPresupuesto", "recibos", "nroRecibo", "gastos", "nroGasto");

    /**
     * Stores the posted document with a new id, estado "0" and a new numero NNNN-NNNNNNNN, which also goes
     * into its JSON (CAMPO_NUMERO), so the consults list it numbered.
     */
    private synchronized Respuesta docInsertar(String tabla, Pedido p) {
        Map<String, Object> doc = docObjeto(p.cuerpo);
        if (doc == null) return datosInvalidos();
        ultimoDoc++;
        Map<String, Object> fila = new LinkedHashMap<>();
        fila.put("id", String.valueOf(ultimoDoc));
        fila.put("numero", String.format("0001-%08d", ultimoDoc));
        fila.put("estado", "0");
        doc.put(CAMPO_NUMERO.get(tabla), fila.get("numero"));
        fila.put("json", Json.escribir(doc));
        agregar(tabla, fila);
        Map<String, Object> r = res("1");
        r.put("numero", fila.get("numero"));
        return Respuesta.json(r);
    }

    /** Replaces the stored JSON of "id". */
    private synchronized Respuesta docEditar(String tabla, Pedido p) {
        Map<String, Object> fila = docBuscar(tabla, docId(p.cuerpo));
        if (fila == null) {
            Map<String, Object> r = res("2");
            r.put("mje", "El documento no existe en el servidor");
            return Respuesta.json(r);
        }
        fila.put("json", docData(p.cuerpo));
        fila.put("fecmod", ahora());
        return Respuesta.json(res("1"));
    }

    /** Deletes "id": "1"; "3" when its estado is "1" (processed); "2" when it is not stored. */
    private synchronized Respuesta docBorrar(String tabla, Pedido p) {
        Map<String, Object> fila = docBuscar(tabla, docId(p.cuerpo));
        if (fila == null) return Respuesta.json(res("2"));
        if (texto(fila.get("estado")).equals("1")) return Respuesta.json(res("3"));
        tablas.get(tabla).remove(fila);
        return Respuesta.json(res("1"));
    }

    /** Documents of "cliente": its identificador, or its idweb when eventual=1. */
    private Respuesta docConsultar(String tabla, String clave, Pedido p) {
        String campo = p.param("eventual").equals("1") ? "idweb" : "identificador";
        List<Object> salida = new ArrayList<>();
        for (Map<String, Object> fila : filas(tabla)) {
            Map<String, Object> cliente = mapa(mapa(Json.leer(texto(fila.get("json")))).get("cliente"));
            if (texto(cliente.get(campo)).equals(p.param("cliente"))) {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("json", fila.get("json"));
                d.put("id", fila.get("id"));
                d.put("estado", fila.get("estado"));
                salida.add(d);
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put(clave, salida);
        return Respuesta.json(r);
    }

    // ---- expenses and electronic payment means

    /**
     * {"gastos":[{json,id,estado}]}: stored expenses of "usuario" (the poster's idUsuario) whose fechaGasto
     * (yyyy/MM/dd HH:mm, as the app writes it) is within fecdesde..fechasta (yyyy-MM-dd HH:mm:ss), of "centroGasto" and "proveedor" unless "-1" (or none chosen: "", "0").
     */
    private Respuesta consultarGastos(Pedido p) {
        List<Object> salida = new ArrayList<>();
        for (Map<String, Object> fila : filas("gastos")) {
            Map<String, Object> g = mapa(Json.leer(texto(fila.get("json"))));
            String fecha = texto(g.get("fechaGasto")).replace('/', '-');
            if (texto(mapa(g.get("usuario")).get("idUsuario")).equals(p.param("usuario"))
                    && fecha.compareTo(p.param("fecdesde")) >= 0 && fecha.compareTo(p.param("fechasta")) <= 0
                    && gastoFiltro(p.param("centroGasto"), g.get("centroGastos")) && gastoFiltro(p.param("proveedor"), g.get("proveedor"))) {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("json", fila.get("json"));
                d.put("id", fila.get("id"));
                d.put("estado", fila.get("estado"));
                salida.add(d);
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("gastos", salida);
        return Respuesta.json(r);
    }

    private static boolean gastoFiltro(String filtro, Object valor) {
        return filtro.isEmpty() || filtro.equals("-1") || filtro.equals("0") || filtro.equals(texto(valor));
    }

    /** Stores the posted account (Gson MedioCobroEModel) in "mpelectronico", replacing the one of its identificador. */
    private synchronized Respuesta medioCobroE(Pedido p) {
        Map<String, Object> cuenta = docObjeto(p.cuerpo);
        if (cuenta == null) return datosInvalidos();
        List<Map<String, Object>> filas = tablas.get("mpelectronico");
        String id = String.valueOf(filas == null ? 1 : filas.size() + 1);
        for (Map<String, Object> fila : filas("mpelectronico")) {
            if (texto(fila.get("identificador")).equals(texto(cuenta.get("identificador")))) {
                id = texto(fila.get("id"));
                filas.remove(fila);
            }
        }
        Map<String, Object> fila = new LinkedHashMap<>();
        fila.put("id", id);
        fila.putAll(cuenta);
        agregar("mpelectronico", fila);
        return Respuesta.json(res("1"));
    }

    // ---- product search (orders; the quote wizard calls it too)

    /**
     * Filters the seed products by buscar (code, detail or cod_alfa), rubro/subrubro/filtroa/filtrob
     * (lists 'A','B'), stock (1 with, 2 without), estrella=1 and maspedidos=1 (the customer's estprodped),
     * sorted by code; answers the page desde..desde+hasta with its prices of the customer's list and
     * version, its stock rows, the customer's dtoauto rows, the categories of the whole result and
     * "cantidad" (the size of the whole result).
     */
    private Respuesta buscarProductos(Pedido p) {
        String cli = p.param("cliente");
        Map<String, Object> cliente = new LinkedHashMap<>();
        for (Map<String, Object> c : filas("clientes")) {
            if (texto(c.get("codigo")).equals(cli) || texto(c.get("idweb")).equals(cli)) cliente = c;
        }
        List<String> masPedidos = new ArrayList<>();
        for (Map<String, Object> e : filas("estprodped")) {
            if (texto(e.get("cliente")).equals(texto(cliente.get("codigo")))) masPedidos.add(texto(e.get("codigo")));
        }
        String buscar = p.param("buscar").trim().toUpperCase();
        String[] categorias = {"rubro", "subrubro", "filtroa", "filtrob"};
        List<Map<String, Object>> todos = new ArrayList<>();
        for (Map<String, Object> prod : filas("productos")) {
            boolean ok = buscar.isEmpty() || (texto(prod.get("codigo")) + " " + texto(prod.get("detalle")) + " " + texto(prod.get("cod_alfa"))).toUpperCase().contains(buscar);
            for (String cat : categorias) {
                String lista = p.param(cat);
                if (!lista.isEmpty()) ok &= ("," + lista + ",").contains(",'" + texto(prod.get(cat)).toUpperCase() + "',");
            }
            double stock;
            try {
                stock = Double.parseDouble(texto(prod.get("stock")));
            } catch (NumberFormatException e) {
                stock = 0;
            }
            if (p.param("stock").equals("1")) ok &= stock > 0;
            if (p.param("stock").equals("2")) ok &= stock <= 0;
            if (p.param("estrella").equals("1")) ok &= texto(prod.get("estrella")).equals("1");
            if (p.param("maspedidos").equals("1")) ok &= masPedidos.contains(texto(prod.get("codigo")));
            if (ok) todos.add(prod);
        }
        todos.sort((a, b) -> texto(a.get("codigo")).compareTo(texto(b.get("codigo"))));
        int desde = p.param("desde").isEmpty() ? 0 : Integer.parseInt(p.param("desde"));
        int hasta = p.param("hasta").isEmpty() ? 100 : Integer.parseInt(p.param("hasta"));
        List<Map<String, Object>> pagina = todos.subList(Math.min(desde, todos.size()), Math.min(desde + hasta, todos.size()));
        List<String> codigos = new ArrayList<>();
        for (Map<String, Object> prod : pagina) codigos.add(texto(prod.get("codigo")));

        Map<String, Object> r = new LinkedHashMap<>();
        for (String cat : categorias) {
            List<Object> valores = new ArrayList<>();
            List<String> vistos = new ArrayList<>();
            for (Map<String, Object> prod : todos) {
                String v = texto(prod.get(cat));
                if (!v.isEmpty() && !vistos.contains(v)) {
                    vistos.add(v);
                    Map<String, Object> fila = new LinkedHashMap<>();
                    fila.put(cat, v);
                    valores.add(fila);
                }
            }
            r.put(cat.startsWith("filtro") ? cat : cat + "s", valores);
        }
        r.put("productos", new ArrayList<Object>(pagina));
        List<Object> precios = new ArrayList<>();
        for (Map<String, Object> d : filas("dlistapr")) {
            if (codigos.contains(texto(d.get("codigo"))) && texto(d.get("listapre")).equals(texto(cliente.get("listapre")))
                    && texto(d.get("version")).equals(texto(cliente.get("version")))) precios.add(d);
        }
        r.put("dlistapr", precios);
        List<Object> stock = new ArrayList<>();
        for (Map<String, Object> s : filas("stock")) if (codigos.contains(texto(s.get("codigo")))) stock.add(s);
        r.put("stock", stock);
        List<Object> dtoauto = new ArrayList<>();
        for (Map<String, Object> d : filas("dtoauto")) if (texto(d.get("cliente")).equals(texto(cliente.get("codigo")))) dtoauto.add(d);
        r.put("dtoauto", dtoauto);
        r.put("cantidad", todos.size());
        return Respuesta.json(r);
    }

    // ---- customers

    /** Posted ClienteModel names that differ from the sync keys of "clientes". */
    private static final String[][] CLAVES_CLIENTE = {{"name", "nombre"}, {"mail", "e_mail"}, {"address", "domicilio"},
            {"location", "localidad"}, {"province", "provincia"}, {"country", "pais"}, {"telephone", "telefono"},
            {"codigoPostal", "c_postal"}, {"tipoResponsable", "tipo_resp"}};

    /** Copies the posted customer into a "clientes" row under the sync keys; codigo, idweb and enable stay the server's. */
    private static Map<String, Object> filaCliente(Map<String, Object> cliente, Map<String, Object> fila) {
        for (Map.Entry<String, Object> e : cliente.entrySet()) {
            String k = e.getKey();
            if (k.equals("identificador") || k.equals("idweb") || k.equals("enable")) continue;
            for (String[] c : CLAVES_CLIENTE) if (c[0].equals(k)) k = c[1];
            fila.put(k, e.getValue());
        }
        return fila;
    }

    /** New customer: codigo and idweb from the server, vendedor = the posting user's; {"res":"1","id":idweb}. */
    private synchronized Respuesta clienteIngresar(Pedido p) {
        Map<String, Object> d = mapa(Json.leer(docData(p.cuerpo)));
        int n = filas("clientes").size() + 1;
        Map<String, Object> fila = new LinkedHashMap<>();
        fila.put("codigo", String.format("C%03d", n));
        fila.put("idweb", String.valueOf(n));
        fila.put("enable", "1");
        filaCliente(mapa(d.get("cliente")), fila);
        fila.put("vendedor", texto(mapa(d.get("usuario")).get("identificador")));
        agregar("clientes", fila);
        Map<String, Object> r = res("1");
        r.put("id", fila.get("idweb"));
        return Respuesta.json(r);
    }

    /** Modified customer, found by codigo (identificador) or, for one not synced yet, by idweb. */
    private synchronized Respuesta clienteActualizar(Pedido p) {
        Map<String, Object> c = mapa(mapa(Json.leer(docData(p.cuerpo))).get("cliente"));
        String codigo = texto(c.get("identificador"));
        for (Map<String, Object> fila : filas("clientes")) {
            if (codigo.isEmpty() ? texto(fila.get("idweb")).equals(texto(c.get("idweb"))) : texto(fila.get("codigo")).equals(codigo)) {
                filaCliente(c, fila).put("fecmod", ahora());
                return Respuesta.json(res("1"));
            }
        }
        Map<String, Object> r = res("2");
        r.put("mje", "El cliente no existe");
        return Respuesta.json(r);
    }

    /** Multipart fields cliente/lat/lng: kept in "geolocalizaciones" and set as the customer's rws_lat/rws_lng. */
    private synchronized Respuesta clienteGeolocalizar(Pedido p) {
        Map<String, Object> geo = new LinkedHashMap<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"(cliente|lat|lng)\"\r\n\r\n([^\r\n]*)").matcher(p.cuerpo);
        while (m.find()) geo.put(m.group(1), m.group(2));
        for (Map<String, Object> fila : filas("clientes")) {
            if (texto(fila.get("codigo")).equals(texto(geo.get("cliente")))) {
                fila.put("rws_lat", geo.get("lat"));
                fila.put("rws_lng", geo.get("lng"));
                fila.put("fecmod", ahora());
                agregar("geolocalizaciones", geo);
                return Respuesta.json(res("1"));
            }
        }
        return Respuesta.json(res("2"));
    }

    /** GET /afip/constancia?cuit=: the fiscal-data page of a "constanciasafip" row, with the ids the app scrapes. */
    private Respuesta constanciaAfip(Pedido p) {
        for (Map<String, Object> c : filas("constanciasafip")) {
            String cuit = texto(c.get("cuit"));
            if (!cuit.equals(p.param("cuit"))) continue;
            String html = "<html><body><span id=\"lblNombre\">" + texto(c.get("nombre")) + "</span>"
                    + "<span id=\"lblCUITFormat\">" + cuit.substring(0, 2) + "-" + cuit.substring(2, 10) + "-" + cuit.substring(10) + "</span>"
                    + "<span id=\"lblDomicilio\">" + texto(c.get("domicilio")) + " (C.P. " + texto(c.get("c_postal")) + ") " + texto(c.get("provincia")) + "</span>"
                    + "<span id=\"lblActPri\">" + texto(c.get("actividad")) + "</span></body></html>";
            return new Respuesta(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        return new Respuesta(404, "text/plain", new byte[0]);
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
