// Stand-in for the company's HR web service (which can't be had here): JSON over HTTP on 127.0.0.1, data from stubs/data.json, state in memory only.
// Run: java -cp gson-2.8.5.jar stubs/HrServer.java [port] [dataFile]   (defaults: 8089, stubs/data.json)

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.Pattern;

public class HrServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static JsonArray companies;
    static final Map<String, byte[]> photos = new HashMap<>();
    static final Map<String, String> tokens = new HashMap<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String file = args.length > 1 ? args[1] : "stubs/data.json";
        companies = new JsonParser().parse(Files.readString(Path.of(file))).getAsJsonObject().getAsJsonArray("companies");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", HrServer::handle);
        server.start(); // default executor: one thread, so no locking needed
        System.out.println("HrServer ready on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/foto/") && ex.getRequestMethod().equals("GET")) {
                byte[] img = photos.get(path.substring(6).replaceFirst("\\.jpg$", "").toUpperCase());
                log(path, "-", "-", img == null ? "404" : "200");
                send(ex, img == null ? 404 : 200, img == null ? "text/plain" : "image/jpeg", img == null ? "not found".getBytes() : img);
                return;
            }
            if (!Set.of("/Login", "/GetParametros", "/OlvideNip", "/AddNip", "/UpdateNip", "/Enrolar",
                    "/BusquedaEmpleado", "/ProcesaToken").contains(path)) {
                log(path, "-", "-", "404");
                send(ex, 404, "text/plain", "not found".getBytes());
                return;
            }
            if (!ex.getRequestMethod().equals("POST")) {
                log(path, "-", "-", "405");
                send(ex, 405, "text/plain", "POST only".getBytes());
                return;
            }
            JsonObject req;
            try {
                req = new JsonParser().parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                log(path, "-", "-", "400");
                send(ex, 400, "text/plain", "bad JSON body".getBytes());
                return;
            }
            JsonObject res = path.equals("/Enrolar") ? enrolar(req, ex.getRequestHeaders().getFirst("Host")) : answer(path, req);
            String code = res.has("codigo") ? res.get("codigo").getAsString() : "error=" + res.getAsJsonObject("return").get("error");
            log(path, str(req, path.equals("/Enrolar") ? "cia" : path.equals("/ProcesaToken") ? "claveCia" : "claveCompania"),
                    str(req, path.equals("/Enrolar") ? "empleado" : path.equals("/ProcesaToken") ? "numEmpleado" : "numEmp"), code);
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes());
        } finally {
            ex.close();
        }
    }

    static JsonObject answer(String path, JsonObject req) {
        JsonObject cia = company(str(req, path.equals("/ProcesaToken") ? "claveCia" : "claveCompania"));
        if (cia == null) return code("kempresanoexiste");
        JsonObject emp = employee(cia, str(req, path.equals("/ProcesaToken") ? "numEmpleado" : "numEmp"));
        if (path.equals("/BusquedaEmpleado")) return search(cia, str(req, "buscar"));
        if (emp == null) return code("kempleadonoexiste");
        String nip = str(emp, "nip");
        switch (path) {
            case "/Login":
                if (nip == null) return code("ksinnip");
                if (!nip.equals(str(req, "nip"))) return code("knipincorrecto");
                JsonObject ok = code("0");
                ok.addProperty("numCompania", str(cia, "numero"));
                return ok;
            case "/GetParametros":
                JsonObject p = new JsonObject(), r = code("0");
                p.addProperty("etiqueta1", str(cia, "etiqueta1"));
                if (str(cia, "etiqueta2") != null) p.addProperty("etiqueta2", str(cia, "etiqueta2"));
                r.add("sParametros", p);
                return r;
            case "/OlvideNip":
                if (!valuesMatch(cia, emp, req)) return code("kdatosincorrectos");
                if (nip == null) return code("ksinnip");
                System.out.println("  NIP sent to employee " + str(emp, "numEmp"));
                return code("0");
            case "/AddNip":
                String nuevo = str(req, "nip");
                if (nuevo == null || !nuevo.equals(str(req, "nipConfirmacion"))) return code("knipsnocoinciden");
                if (!valuesMatch(cia, emp, req)) return code("kdatosincorrectos");
                if (nip != null) return code("knipexistente");
                emp.addProperty("nip", nuevo);
                return code("0");
            case "/UpdateNip":
                if (nip == null) return code("ksinnip");
                if (!nip.equals(str(req, "nipActual"))) return code("knipincorrecto");
                if (!valuesMatch(cia, emp, req)) return code("kdatosincorrectos");
                emp.addProperty("nip", str(req, "nipNuevo"));
                return code("0");
            default: // /ProcesaToken
                tokens.put(str(cia, "clave") + "/" + str(emp, "numEmp"), str(req, "token"));
                System.out.println("  token for employee " + str(emp, "numEmp") + ": " + str(req, "token"));
                return code("0");
        }
    }

    static JsonObject enrolar(JsonObject req, String host) {
        JsonObject cia = company(str(req, "cia")), emp = cia == null ? null : employee(cia, str(req, "empleado"));
        byte[] img = null;
        try {
            String b64 = str(req, "imagen");
            if (b64 != null) img = Base64.getMimeDecoder().decode(b64);
        } catch (IllegalArgumentException e) { /* not Base64 */ }
        JsonObject ret = new JsonObject(), res = new JsonObject();
        ret.addProperty("error", emp == null || img == null || img.length == 0);
        res.add("return", ret);
        if (ret.get("error").getAsBoolean()) return res;
        String key = str(cia, "clave") + "/" + str(emp, "numEmp");
        photos.put(key.toUpperCase(), img);
        emp.addProperty("foto", "http://" + host + "/foto/" + key + ".jpg");
        return res;
    }

    static JsonObject search(JsonObject cia, String pattern) {
        StringBuilder re = new StringBuilder();
        for (String part : (pattern == null ? "" : pattern).split("(?=[%_])|(?<=[%_])"))
            re.append(part.equals("%") ? ".*" : part.equals("_") ? "." : part.isEmpty() ? "" : Pattern.quote(part));
        Pattern like = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
        JsonArray found = new JsonArray();
        for (JsonElement e : cia.getAsJsonArray("employees")) {
            JsonObject emp = e.getAsJsonObject();
            String full = str(emp, "nombre") + " " + str(emp, "apellidoPat") + " " + str(emp, "apellidoMat");
            if (!like.matcher(full).matches()) continue;
            JsonObject o = new JsonObject();
            for (String f : List.of("nombre", "apellidoPat", "apellidoMat")) o.add(f, emp.get(f));
            o.addProperty("nombreCompleto", full);
            o.add("numEmp", emp.get("numEmp"));
            o.add("foto", emp.get("foto"));
            found.add(o);
        }
        if (found.size() == 0) return code("ksinresultados");
        JsonObject r = code("0");
        r.add("empleado", found);
        return r;
    }

    static boolean valuesMatch(JsonObject cia, JsonObject emp, JsonObject req) {
        return same(str(emp, "campo1"), str(req, "campo1"))
                && (str(cia, "etiqueta2") == null || same(str(emp, "campo2"), str(req, "campo2")));
    }

    static boolean same(String a, String b) { return a != null && b != null && a.trim().equalsIgnoreCase(b.trim()); }

    static JsonObject company(String clave) {
        for (JsonElement c : companies)
            if (str(c.getAsJsonObject(), "clave").equalsIgnoreCase(clave)) return c.getAsJsonObject();
        return null;
    }

    static JsonObject employee(JsonObject cia, String numEmp) {
        long n;
        try { n = Long.parseLong(numEmp.trim()); } catch (RuntimeException e) { return null; } // null or not a number
        for (JsonElement e : cia.getAsJsonArray("employees"))
            if (e.getAsJsonObject().get("numEmp").getAsLong() == n) return e.getAsJsonObject();
        return null;
    }

    /** A field as text (JSON strings and numbers alike), or null when missing/null/not a primitive. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static JsonObject code(String c) { JsonObject o = new JsonObject(); o.addProperty("codigo", c); return o; }

    static void log(String path, String cia, String emp, String code) {
        System.out.println(path + " cia=" + cia + " emp=" + emp + " -> " + code);
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
