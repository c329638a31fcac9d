// Stand-in for the company's XMPP chat server (not available here): a small in-memory XMPP server for the app's Smack 4.3.4 chat code.
// Run: java -cp gson-2.8.5.jar stubs/ChatServer.java [port=5222] [dataFile=stubs/data.json] [tlsDir=target/chat-tls]
// Does: STARTTLS (required) with a fresh self-signed key, SASL PLAIN, resource binding (conflict kicks the older session),
// roster + pushes, presence subscriptions and availability (RFC 6121), chat messages with an in-memory archive,
// XEP-0313 MAM (urn:xmpp:mam:1 + RSM), XEP-0055 user search on search.<domain>, disco, ping.
import com.google.gson.*;

import javax.net.ssl.*;
import javax.xml.stream.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class ChatServer {
  static final String STREAMS = "http://etherx.jabber.org/streams", TLS = "urn:ietf:params:xml:ns:xmpp-tls",
      SASL = "urn:ietf:params:xml:ns:xmpp-sasl", BIND = "urn:ietf:params:xml:ns:xmpp-bind",
      SESSION = "urn:ietf:params:xml:ns:xmpp-session", STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas",
      ROSTER = "jabber:iq:roster", INFO = "http://jabber.org/protocol/disco#info",
      ITEMS = "http://jabber.org/protocol/disco#items", PING = "urn:xmpp:ping", MAM = "urn:xmpp:mam:1",
      RSM = "http://jabber.org/protocol/rsm", SEARCH = "jabber:iq:search", XDATA = "jabber:x:data";
  static final String HOWTO = "Enter search text ('*' is a wildcard) and tick the fields to search.";
  static final XMLInputFactory XF = XMLInputFactory.newDefaultFactory();
  static {
    XF.setProperty(XMLInputFactory.SUPPORT_DTD, false);
    XF.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
  }

  // ---- state (guarded by LOCK) ----
  static final Object LOCK = new Object();
  static String password = "";
  static final Map<String, String> names = new LinkedHashMap<>();          // localpart -> display name
  static final Map<String, Session> sessions = new LinkedHashMap<>();      // full JID -> bound session
  static final Map<String, Map<String, Item>> rosters = new HashMap<>();   // user bare -> contact bare -> item
  static final Map<String, Set<String>> pendingIn = new HashMap<>();       // contact bare -> bare JIDs asking to subscribe
  static final List<Archived> archive = new ArrayList<>();
  static final AtomicLong seq = new AtomicLong();
  static final String idBase = Long.toString(System.currentTimeMillis(), 36);
  static SSLContext ssl;

  record Archived(String id, Instant ts, String from, String to, String body) {}

  static final class Item {
    final String jid; String name; boolean to, from, ask; List<String> groups = new ArrayList<>();
    Item(String jid) { this.jid = jid; }
    String sub() { return to && from ? "both" : to ? "to" : from ? "from" : "none"; }
    String xml() {
      StringBuilder g = new StringBuilder();
      for (String s : groups) g.append("<group>").append(esc(s)).append("</group>");
      return "<item" + a("jid", jid) + a("name", name) + a("subscription", sub()) + (ask ? " ask='subscribe'" : "")
          + (g.length() == 0 ? "/>" : ">" + g + "</item>");
    }
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 5222;
    loadAccounts(Paths.get(args.length > 1 ? args[1] : "stubs/data.json"));
    ssl = makeTls(Paths.get(args.length > 2 ? args[2] : "target/chat-tls"));
    ServerSocket ss = new ServerSocket();
    ss.setReuseAddress(true);
    ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
    System.out.println("ChatServer ready on 127.0.0.1:" + port);
    while (true) {
      Socket s = ss.accept();
      s.setTcpNoDelay(true);
      new Thread(new Session(s), "xmpp-" + seq.incrementAndGet()).start();
    }
  }

  static void loadAccounts(Path file) throws IOException {
    try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
      JsonObject root = new JsonParser().parse(r).getAsJsonObject();
      password = root.get("chatPassword").getAsString();
      for (JsonElement c : root.getAsJsonArray("companies")) {
        JsonObject co = c.getAsJsonObject();
        if (!co.has("employees") || co.get("employees").isJsonNull()) continue;
        for (JsonElement e : co.getAsJsonArray("employees")) {
          JsonObject em = e.getAsJsonObject();
          StringJoiner n = new StringJoiner(" ");
          for (String k : new String[]{"nombre", "apellidoPat", "apellidoMat"})
            if (em.has(k) && !em.get(k).isJsonNull()) n.add(em.get(k).getAsString());
          // Accounts come only from the employees in the data file, as company number, hyphen and
          // employee number, lower-cased. There is no in-band registration.
          names.put((co.get("numero").getAsString() + "-" + em.get("numEmp").getAsString()).toLowerCase(Locale.ROOT), n.toString());
        }
      }
    }
    log("loaded " + names.size() + " accounts from " + file);
  }

  static SSLContext makeTls(Path dir) throws Exception {
    // Each start deletes this directory and makes a new key pair. A client still trusting an
    // earlier run's truststore therefore fails the TLS handshake until it takes the new one.
    if (Files.exists(dir)) try (Stream<Path> w = Files.walk(dir)) { w.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete()); }
    Files.createDirectories(dir);
    String kt = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
    String ks = dir.resolve("server.p12").toString(), crt = dir.resolve("server.crt").toString();
    keytool(kt, "-genkeypair", "-alias", "chat", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
        "-dname", "CN=chat-dev.example", "-ext", "SAN=dns:chat-dev.example,dns:chat-prod.example,dns:localhost,ip:127.0.0.1",
        "-storetype", "PKCS12", "-keystore", ks, "-storepass", "changeit", "-keypass", "changeit");
    keytool(kt, "-exportcert", "-alias", "chat", "-storetype", "PKCS12", "-keystore", ks, "-storepass", "changeit", "-file", crt);
    keytool(kt, "-importcert", "-noprompt", "-alias", "chat-server", "-file", crt, "-storetype", "PKCS12",
        "-keystore", dir.resolve("truststore.p12").toString(), "-storepass", "changeit");
    KeyStore k = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(Paths.get(ks))) { k.load(in, "changeit".toCharArray()); }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(k, "changeit".toCharArray());
    SSLContext c = SSLContext.getInstance("TLS");
    c.init(kmf.getKeyManagers(), null, null);
    log("TLS key and truststore written to " + dir);
    return c;
  }

  static void keytool(String... cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (p.waitFor() != 0) throw new IOException("keytool failed: " + String.join(" ", cmd) + "\n" + out);
  }

  // ---- helpers ----
  static void log(String s) { System.out.println(s); }
  static String esc(String s) {
    StringBuilder b = new StringBuilder(s.length() + 8);
    for (char c : s.toCharArray())
      switch (c) { case '&' -> b.append("&amp;"); case '<' -> b.append("&lt;"); case '>' -> b.append("&gt;");
        case '\'' -> b.append("&apos;"); case '"' -> b.append("&quot;"); default -> b.append(c); }
    return b.toString();
  }
  static String a(String k, String v) { return v == null ? "" : " " + k + "='" + esc(v) + "'"; }
  static String iq(String type, String id, String from, String to, String inner) {
    return "<iq" + a("type", type) + a("id", id) + a("from", from) + a("to", to) + (inner == null ? "/>" : ">" + inner + "</iq>");
  }
  static String norm(String j) { // lower-case localpart@domain, keep resource
    int s = j.indexOf('/');
    return s < 0 ? j.toLowerCase(Locale.ROOT) : j.substring(0, s).toLowerCase(Locale.ROOT) + j.substring(s);
  }
  static String bareOf(String j) { int s = j.indexOf('/'); return (s < 0 ? j : j.substring(0, s)).toLowerCase(Locale.ROOT); }
  static String localOf(String bare) { int at = bare.indexOf('@'); return at < 0 ? null : bare.substring(0, at); }
  static String domainOf(String bare) { return bare.substring(bare.indexOf('@') + 1); }
  static String stamp(Instant t) { return t.truncatedTo(ChronoUnit.MILLIS).toString(); }
  static String q(String ns, String inner) { return "<query xmlns='" + ns + "'" + (inner.isEmpty() ? "/>" : ">" + inner + "</query>"); }
  static String field(String var, String type, String label, String... values) {
    StringBuilder b = new StringBuilder("<field" + a("var", var) + a("type", type) + a("label", label));
    if (values.length == 0) return b.append("/>").toString();
    b.append('>');
    for (String v : values) b.append(v.isEmpty() ? "<value></value>" : "<value>" + esc(v) + "</value>");
    return b.append("</field>").toString();
  }

  static Map<String, Item> roster(String bare) { return rosters.computeIfAbsent(bare, k -> new LinkedHashMap<>()); }
  static Item item(String user, String contact) { return roster(user).computeIfAbsent(contact, Item::new); }
  static List<Session> bound(String bare) { List<Session> l = new ArrayList<>(); for (Session s : sessions.values()) if (s.bare.equals(bare)) l.add(s); return l; }
  static List<Session> avail(String bare) { List<Session> l = bound(bare); l.removeIf(s -> !s.available); return l; }
  static void push(String user, String itemXml) {
    for (Session s : bound(user)) s.send(iq("set", "push" + seq.incrementAndGet(), user, s.full, q(ROSTER, itemXml)));
  }
  static void push(String user, Item it) { push(user, it.xml()); }
  static void unpend(String contact, String requester) { Set<String> p = pendingIn.get(contact); if (p != null) p.remove(requester); }
  static void toAvail(String bare, String stanza) { for (Session s : avail(bare)) s.send(stanza); }
  static String pres(String type, String from, String to) { return "<presence" + a("type", type) + a("from", from) + a("to", to) + "/>"; }
  static void sendPresences(String fromBare, String toBare) { // current presence of each available session of fromBare -> toBare's sessions
    for (Session src : avail(fromBare)) for (Session dst : avail(toBare)) if (src != dst) dst.send(src.presenceTo(dst.full));
  }
  static void sendUnavailable(String fromBare, String toBare) {
    for (Session src : avail(fromBare)) for (Session dst : avail(toBare)) dst.send(pres("unavailable", src.full, dst.full));
  }

  // ---- tiny XML tree ----
  static final class El {
    final String name, ns; final Map<String, String> attrs = new LinkedHashMap<>(); final List<Object> kids = new ArrayList<>();
    El(String name, String ns) { this.name = name; this.ns = ns; }
    String attr(String k) { return attrs.get(k); }
    El child(String n, String cns) { for (Object o : kids) if (o instanceof El e && e.name.equals(n) && (cns == null || cns.equals(e.ns))) return e; return null; }
    List<El> children(String n) { List<El> l = new ArrayList<>(); for (Object o : kids) if (o instanceof El e && e.name.equals(n)) l.add(e); return l; }
    El first() { for (Object o : kids) if (o instanceof El e) return e; return null; }
    String text() { StringBuilder b = new StringBuilder(); for (Object o : kids) if (o instanceof String s) b.append(s); return b.toString(); }
    String childText(String n) { El e = child(n, null); return e == null ? null : e.text(); }
    String xml() { StringBuilder b = new StringBuilder(); xml(b, "jabber:client"); return b.toString(); }
    void xml(StringBuilder b, String parentNs) {
      b.append('<').append(name);
      if (!ns.equals(parentNs)) b.append(a("xmlns", ns));
      attrs.forEach((k, v) -> b.append(a(k, v)));
      if (kids.isEmpty()) { b.append("/>"); return; }
      b.append('>');
      for (Object o : kids) if (o instanceof El e) e.xml(b, ns); else b.append(esc((String) o));
      b.append("</").append(name).append('>');
    }
    static El read(XMLStreamReader r) throws XMLStreamException {
      El e = new El(r.getLocalName(), Objects.requireNonNullElse(r.getNamespaceURI(), ""));
      for (int i = 0; i < r.getAttributeCount(); i++) {
        String p = r.getAttributePrefix(i);
        boolean pre = p != null && !p.isEmpty();
        e.attrs.put((pre ? p + ":" : "") + r.getAttributeLocalName(i), r.getAttributeValue(i));
        if (pre && !p.equals("xml")) e.attrs.put("xmlns:" + p, r.getAttributeNamespace(i));
      }
      while (true) {
        switch (r.next()) {
          case XMLStreamConstants.START_ELEMENT -> e.kids.add(read(r));
          case XMLStreamConstants.CHARACTERS, XMLStreamConstants.CDATA, XMLStreamConstants.SPACE -> e.kids.add(r.getText());
          case XMLStreamConstants.END_ELEMENT -> { return e; }
          default -> { }
        }
      }
    }
  }

  /** Makes reads return what is already available instead of waiting to fill the parser's buffer. */
  static final class Avail extends FilterInputStream {
    Avail(InputStream in) { super(in); }
    @Override public int read(byte[] b, int off, int len) throws IOException {
      if (len == 0) return 0;
      int c = in.read();
      if (c < 0) return -1;
      b[off] = (byte) c;
      int n = Math.min(len - 1, in.available());
      if (n <= 0) return 1;
      int m = in.read(b, off + 1, n);
      return 1 + Math.max(m, 0);
    }
  }

  // ---- one client connection ----
  static final class Session implements Runnable {
    final Socket raw; Socket sock; InputStream in; OutputStream out;
    String domain = "chat-dev.example", bare, full;
    boolean tls, authed, boundFlag, available, closed, restart = true;
    El last; // last available broadcast presence (from = full JID)

    Session(Socket s) { raw = sock = s; }

    synchronized void send(String x) {
      try { out.write(x.getBytes(StandardCharsets.UTF_8)); out.flush(); } catch (IOException e) { /* reader notices */ }
    }

    String presenceTo(String to) { last.attrs.put("to", to); return last.xml(); }

    public void run() {
      try {
        in = sock.getInputStream(); out = sock.getOutputStream();
        XMLStreamReader r = null;
        while (true) {
          if (restart) { r = XF.createXMLStreamReader(new Avail(in), "UTF-8"); restart = false; }
          int ev = r.next();
          if (ev == XMLStreamConstants.START_ELEMENT) {
            if ("stream".equals(r.getLocalName()) && STREAMS.equals(r.getNamespaceURI())) { open(r.getAttributeValue(null, "to")); continue; }
            El e = El.read(r);
            if (e.name.equals("starttls")) starttls();
            else if (e.name.equals("auth")) auth(e);
            else synchronized (LOCK) { if (!closed) stanza(e); }
          } else if (ev == XMLStreamConstants.END_ELEMENT) {
            log("stream end from " + (full != null ? full : raw.getRemoteSocketAddress()));
            send("</stream:stream>");
            break;
          } else if (ev == XMLStreamConstants.END_DOCUMENT) break;
        }
      } catch (Exception e) {
        if (!closed) log("connection dropped (" + (full != null ? full : raw.getRemoteSocketAddress()) + "): " + e);
      } finally { gone(); }
    }

    void gone() {
      synchronized (LOCK) {
        if (!closed) {
          closed = true;
          if (boundFlag && sessions.get(full) == this) {
            sessions.remove(full);
            if (available) { available = false; El u = new El("presence", "jabber:client"); u.attrs.put("type", "unavailable"); broadcast(u); }
            log("session gone " + full);
          }
        }
      }
      try { raw.close(); } catch (IOException ignored) { }
    }

    void open(String to) {
      if (!authed && to != null && !to.isBlank()) domain = to.toLowerCase(Locale.ROOT);
      log("stream open to " + domain + (tls ? " (tls)" : "") + (authed ? " (authed)" : ""));
      String feats = !tls ? "<starttls xmlns='" + TLS + "'><required/></starttls>"
          : !authed ? "<mechanisms xmlns='" + SASL + "'><mechanism>PLAIN</mechanism></mechanisms>"
          : "<bind xmlns='" + BIND + "'/>";
      send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='" + STREAMS + "' id='s"
          + idBase + seq.incrementAndGet() + "' from='" + esc(domain) + "' version='1.0' xml:lang='en'>"
          + "<stream:features>" + feats + "</stream:features>");
    }

    void starttls() throws IOException {
      log("starttls");
      send("<proceed xmlns='" + TLS + "'/>");
      SSLSocket t = (SSLSocket) ssl.getSocketFactory().createSocket(raw, raw.getInetAddress().getHostAddress(), raw.getPort(), true);
      t.setUseClientMode(false);
      t.startHandshake();
      synchronized (this) { sock = t; in = t.getInputStream(); out = t.getOutputStream(); }
      tls = true; restart = true;
    }

    void auth(El e) {
      String fail = null, user = null;
      if (!tls) fail = "encryption-required";
      else if (!"PLAIN".equals(e.attr("mechanism"))) fail = "invalid-mechanism";
      else {
        try {
          String[] p = new String(Base64.getDecoder().decode(e.text().trim()), StandardCharsets.UTF_8).split("\0", -1);
          user = p.length == 3 ? bareOf(p[1]) : "";
          if (user.endsWith("@" + domain)) user = localOf(user);
          if (p.length != 3 || !names.containsKey(user) || !p[2].equals(password)
              || !(p[0].isEmpty() || bareOf(p[0]).equals(user + "@" + domain))) fail = "not-authorized";
        } catch (IllegalArgumentException x) { fail = "incorrect-encoding"; }
      }
      log("sasl auth " + e.attr("mechanism") + " user=" + user + " -> " + (fail == null ? "success" : fail));
      if (fail != null) { send("<failure xmlns='" + SASL + "'><" + fail + "/></failure>"); return; }
      bare = user + "@" + domain; authed = true; restart = true;
      send("<success xmlns='" + SASL + "'/>");
    }

    void kick() {
      log("conflict: kicking older session " + full);
      send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
      gone();
    }

    // ---- stanzas (called with LOCK held) ----
    void stanza(El e) {
      String type = e.attr("type"), to = e.attr("to");
      El f = e.first();
      log(e.name + (type != null ? " " + type : "") + (f != null ? " <" + f.name + " " + f.ns + ">" : "")
          + " from " + (full != null ? full : "(unbound)") + (to != null ? " to " + to : ""));
      if (!boundFlag) {
        if (authed && e.name.equals("iq") && "set".equals(type) && f != null && BIND.equals(f.ns)) bind(e, f);
        else if (e.name.equals("iq")) send(iq("error", e.attr("id"), null, null, "<error type='auth'><not-authorized xmlns='" + STANZAS + "'/></error>"));
        return;
      }
      switch (e.name) {
        case "iq" -> iqIn(e, type, to, f);
        case "message" -> message(e, type, to);
        case "presence" -> presence(e, type, to);
        default -> log("ignored <" + e.name + ">");
      }
    }

    void bind(El e, El b) {
      String res = b.childText("resource");
      if (res == null || res.isBlank()) res = "r" + idBase + seq.incrementAndGet();
      String f = bare + "/" + res.trim();
      Session old = sessions.get(f);
      if (old != null) old.kick();
      full = f; boundFlag = true;
      sessions.put(full, this);
      log("bound " + full);
      send(iq("result", e.attr("id"), null, null, "<bind xmlns='" + BIND + "'><jid>" + esc(full) + "</jid></bind>"));
    }

    String result(El iq, String inner) { return iq("result", iq.attr("id"), iq.attr("to"), full, inner); }
    String error(El iq, String type, String cond) {
      return iq("error", iq.attr("id"), iq.attr("to"), full, "<error type='" + type + "'><" + cond + " xmlns='" + STANZAS + "'/></error>");
    }

    void iqIn(El e, String type, String to, El f) {
      boolean req = "get".equals(type) || "set".equals(type);
      String t = to == null ? null : norm(to), ns = f == null ? "" : f.ns;
      if (t == null || t.equals(domain) || t.equals(bare)) {
        if (req) serverIq(e, type, f, ns, t != null && t.equals(bare));
      } else if (t.equals("search." + domain)) {
        if (req) searchIq(e, type, f, ns);
      } else if (localOf(bareOf(t)) != null && domainOf(bareOf(t)).equals(domain)) {
        if (!t.contains("/")) { // another user's bare JID: the server answers for the account
          if (!req) return;
          boolean known = names.containsKey(localOf(t));
          if (known && "get".equals(type) && INFO.equals(ns)) send(result(e, accountInfo(f)));
          else if (known && "get".equals(type) && ITEMS.equals(ns)) send(result(e, q(ITEMS, "")));
          else send(error(e, "cancel", "service-unavailable"));
          return;
        }
        Session dst = sessions.get(t);
        if (dst != null) { e.attrs.put("from", full); dst.send(e.xml()); }
        else if (req) send(error(e, "cancel", "service-unavailable"));
      } else if (req) send(error(e, "cancel", "remote-server-not-found"));
    }

    String accountInfo(El f) {
      return "<query xmlns='" + INFO + "'" + a("node", f.attr("node")) + "><identity category='account' type='registered'/>"
          + "<feature var='" + INFO + "'/><feature var='" + ITEMS + "'/><feature var='" + MAM + "'/></query>";
    }

    void serverIq(El e, String type, El f, String ns, boolean self) {
      boolean get = "get".equals(type);
      switch (ns) {
        case SESSION -> send(result(e, null));
        case PING -> send(result(e, null));
        case ROSTER -> rosterIq(e, get, f);
        case MAM -> mam(e, get, f);
        case INFO -> send(!get ? error(e, "cancel", "service-unavailable") : self ? result(e, accountInfo(f))
            : result(e, "<query xmlns='" + INFO + "'" + a("node", f.attr("node")) + "><identity category='server' type='im' name='ChatServer'/>"
            + "<feature var='" + INFO + "'/><feature var='" + ITEMS + "'/><feature var='" + PING + "'/>"
            + "<feature var='" + MAM + "'/><feature var='" + SEARCH + "'/></query>"));
        case ITEMS -> send(!get ? error(e, "cancel", "service-unavailable") : self ? result(e, q(ITEMS, ""))
            : result(e, "<query xmlns='" + ITEMS + "'" + a("node", f.attr("node")) + ">"
            + (f.attr("node") == null ? "<item jid='search." + esc(domain) + "' name='User Search'/>" : "") + "</query>"));
        default -> send(error(e, "cancel", "service-unavailable"));
      }
    }

    // ---- roster ----
    void rosterIq(El e, boolean get, El f) {
      Map<String, Item> r = roster(bare);
      if (get) {
        StringBuilder b = new StringBuilder();
        for (Item it : r.values()) b.append(it.xml());
        send(result(e, q(ROSTER, b.toString())));
        return;
      }
      List<El> items = f.children("item");
      String jid = items.size() == 1 ? items.get(0).attr("jid") : null;
      if (jid == null) { send(error(e, "modify", "bad-request")); return; }
      El in = items.get(0);
      String c = bareOf(jid);
      if ("remove".equals(in.attr("subscription"))) {
        Item it = r.remove(c);
        if (it != null) {
          Item other = roster(c).get(bare);
          if (other != null && (it.to || it.from || it.ask)) {
            if (it.to) other.from = false;
            if (it.from) { other.to = false; other.ask = false; }
            push(c, other);
          }
          unpend(c, bare);
          if (it.to) sendUnavailable(c, bare);
          if (it.from) sendUnavailable(bare, c);
        }
        push(bare, "<item" + a("jid", c) + " subscription='remove'/>");
      } else {
        Item it = item(bare, c);
        it.name = in.attr("name");
        it.groups = new ArrayList<>();
        for (El g : in.children("group")) it.groups.add(g.text());
        push(bare, it);
      }
      send(result(e, null));
    }

    // ---- presence ----
    void presence(El p, String type, String to) {
      if (type != null && Set.of("subscribe", "subscribed", "unsubscribe", "unsubscribed").contains(type)) {
        if (to != null && localOf(bareOf(to)) != null) subscription(type, bareOf(to));
        return;
      }
      p.attrs.put("from", full);
      if ("probe".equals(type)) {
        if (to != null) { Item it = roster(bare).get(bareOf(to)); if (it != null && it.to) sendPresences(bareOf(to), bare); }
        return;
      }
      if (to != null) { // directed presence
        String t = norm(to);
        Session dst = sessions.get(t);
        if (dst != null) dst.send(p.xml());
        else if (!t.contains("/")) for (Session s : avail(t)) s.send(p.xml());
        return;
      }
      if ("unavailable".equals(type)) {
        if (available) { available = false; last = null; broadcast(p); }
        return;
      }
      if (type != null) return; // error etc.
      boolean initial = !available;
      available = true; last = p;
      broadcast(p);
      if (!initial) return;
      for (Item it : roster(bare).values()) if (it.to) for (Session o : avail(it.jid)) send(o.presenceTo(full));
      for (Session o : avail(bare)) if (o != this) send(o.presenceTo(full));
      for (String req : pendingIn.getOrDefault(bare, Set.of())) send(pres("subscribe", req, bare));
    }

    /** Sends this session's presence p to its user's other sessions and every available session subscribed to this user. */
    void broadcast(El p) {
      p.attrs.put("from", full);
      Set<String> targets = new LinkedHashSet<>();
      targets.add(bare);
      for (Item it : roster(bare).values()) if (it.from) targets.add(it.jid);
      for (String b : targets) for (Session o : avail(b)) if (o != this) { p.attrs.put("to", o.full); o.send(p.xml()); }
      log("broadcast presence " + (p.attr("type") == null ? "available" : p.attr("type")) + " of " + full);
    }

    void subscription(String type, String c) {
      String me = bare;
      switch (type) {
        case "subscribe" -> {
          Item mine = item(me, c);
          Item theirs = roster(c).get(me);
          if (mine.to || theirs != null && theirs.from) { // already subscribed: answer for the contact
            mine.to = true; mine.ask = false; push(me, mine);
            toAvail(me, pres("subscribed", c, me));
            sendPresences(c, me);
            return;
          }
          mine.ask = true; push(me, mine);
          pendingIn.computeIfAbsent(c, k -> new LinkedHashSet<>()).add(me);
          toAvail(c, pres("subscribe", me, c));
        }
        case "subscribed" -> { // me approves c's request
          Item mine = item(me, c); mine.from = true; push(me, mine);
          Item theirs = item(c, me); theirs.to = true; theirs.ask = false; push(c, theirs);
          unpend(me, c);
          toAvail(c, pres("subscribed", me, c));
          sendPresences(me, c);
        }
        case "unsubscribe" -> { // me stops receiving c's presence
          Item mine = roster(me).get(c);
          if (mine != null) { mine.to = false; mine.ask = false; push(me, mine); }
          Item theirs = roster(c).get(me);
          if (theirs != null) { theirs.from = false; push(c, theirs); }
          unpend(c, me);
          toAvail(c, pres("unsubscribe", me, c));
          sendUnavailable(c, me);
        }
        default -> { // unsubscribed: me cancels / denies c's subscription to me
          Item mine = roster(me).get(c);
          if (mine != null) { mine.from = false; push(me, mine); }
          Item theirs = roster(c).get(me);
          if (theirs != null) { theirs.to = false; theirs.ask = false; push(c, theirs); }
          unpend(me, c);
          toAvail(c, pres("unsubscribed", me, c));
          sendUnavailable(me, c);
        }
      }
    }

    // ---- messages ----
    void message(El m, String type, String to) {
      if (to == null || "error".equals(type) && sessions.get(norm(to)) == null) return;
      String t = norm(to), tb = bareOf(t);
      if (localOf(tb) == null || !domainOf(tb).equals(domain) || !names.containsKey(localOf(tb))) {
        if (!"error".equals(type)) send("<message type='error'" + a("id", m.attr("id")) + a("from", to) + a("to", full)
            + "><error type='cancel'><service-unavailable xmlns='" + STANZAS + "'/></error></message>");
        return;
      }
      m.attrs.put("from", full);
      String body = m.childText("body");
      if (body != null && (type == null || type.equals("chat") || type.equals("normal"))) {
        // The archive lives only in memory and is lost when the process stops. It keeps only chat,
        // normal or untyped messages that have a body.
        Archived x = new Archived(idBase + "-" + seq.incrementAndGet(), Instant.now(), bare, tb, body);
        archive.add(x);
        log("archived " + x.id() + " " + bare + " -> " + tb);
      }
      String xml = m.xml();
      Session dst = t.contains("/") ? sessions.get(t) : null;
      if (dst != null) { dst.send(xml); return; }
      List<Session> l = avail(tb);
      // Presence priority is never read, unlike RFC 6121 routing to a bare JID. A bound session
      // that has sent no presence still gets such messages. An account with no session at all gets
      // nothing later, because nothing is stored for it.
      if (l.isEmpty()) l = bound(tb); // bound but no presence sent yet: still deliver
      for (Session s : l) s.send(xml);
    }

    // ---- XEP-0313 MAM ----
    void mam(El e, boolean get, El f) {
      if (get) {
        send(result(e, "<query xmlns='" + MAM + "'><x xmlns='" + XDATA + "' type='form'>" + field("FORM_TYPE", "hidden", null, MAM)
            + field("with", "jid-single", null) + field("start", "text-single", null) + field("end", "text-single", null) + "</x></query>"));
        return;
      }
      String qid = f.attr("queryid"), with = null;
      Instant start = null, end = null;
      El x = f.child("x", XDATA);
      try {
        if (x != null) for (El fl : x.children("field")) {
          String v = fl.childText("value");
          if (v == null || v.isBlank()) continue;
          switch (String.valueOf(fl.attr("var"))) {
            case "with" -> with = bareOf(v.trim());
            case "start" -> start = OffsetDateTime.parse(v.trim()).toInstant();
            case "end" -> end = OffsetDateTime.parse(v.trim()).toInstant();
            default -> { }
          }
        }
      } catch (RuntimeException ex) { send(error(e, "modify", "bad-request")); return; }
      List<Archived> l = new ArrayList<>();
      for (Archived m : archive) {
        boolean out = m.from().equals(bare), inc = m.to().equals(bare);
        if (!out && !inc) continue;
        if (with != null && !(out && m.to().equals(with) || inc && m.from().equals(with))) continue;
        if (start != null && m.ts().isBefore(start) || end != null && m.ts().isAfter(end)) continue;
        l.add(m);
      }
      int n = l.size(), max = Integer.MAX_VALUE, lo, hi;
      String after = null, before = null;
      El set = f.child("set", RSM);
      if (set != null) {
        String mx = set.childText("max");
        if (mx != null && !mx.isBlank()) max = Math.max(0, Integer.parseInt(mx.trim()));
        after = set.childText("after");
        if (set.child("before", null) != null) before = set.childText("before").trim();
      }
      boolean complete;
      if (after != null) {
        int i = indexOf(l, after.trim());
        if (i < 0) { send(error(e, "cancel", "item-not-found")); return; }
        lo = i + 1; hi = (int) Math.min(n, (long) lo + max); complete = hi == n;
      } else if (before != null) {
        int end2 = before.isEmpty() ? n : indexOf(l, before);
        if (end2 < 0) { send(error(e, "cancel", "item-not-found")); return; }
        hi = end2; lo = Math.max(0, hi - max); complete = lo == 0;
      } else { lo = 0; hi = (int) Math.min(n, (long) max); complete = hi == n; }
      for (int i = lo; i < hi; i++) {
        Archived m = l.get(i);
        send("<message" + a("to", full) + a("from", bare) + "><result xmlns='" + MAM + "'" + a("queryid", qid) + a("id", m.id())
            + "><forwarded xmlns='urn:xmpp:forward:0'><delay xmlns='urn:xmpp:delay'" + a("stamp", stamp(m.ts())) + "/>"
            + "<message xmlns='jabber:client'" + a("from", m.from()) + a("to", m.to()) + " type='chat'><body>" + esc(m.body())
            + "</body></message></forwarded></result></message>");
      }
      String rsm = hi > lo ? "<first index='" + lo + "'>" + esc(l.get(lo).id()) + "</first><last>" + esc(l.get(hi - 1).id()) + "</last>" : "";
      send(result(e, "<fin xmlns='" + MAM + "'" + a("queryid", qid) + " complete='" + complete + "'><set xmlns='" + RSM + "'>"
          + rsm + "<count>" + n + "</count></set></fin>"));
      log("mam page " + lo + ".." + hi + " of " + n + " for " + full + (with != null ? " with " + with : ""));
    }

    static int indexOf(List<Archived> l, String id) { for (int i = 0; i < l.size(); i++) if (l.get(i).id().equals(id)) return i; return -1; }

    // ---- XEP-0055 user search ----
    void searchIq(El e, String type, El f, String ns) {
      boolean get = "get".equals(type);
      if (get && INFO.equals(ns)) {
        send(result(e, "<query xmlns='" + INFO + "'><identity category='directory' type='user' name='User Search'/>"
            + "<feature var='" + INFO + "'/><feature var='" + SEARCH + "'/></query>"));
      } else if (get && ITEMS.equals(ns)) send(result(e, q(ITEMS, "")));
      else if (get && PING.equals(ns)) send(result(e, null));
      else if (get && SEARCH.equals(ns)) {
        send(result(e, "<query xmlns='" + SEARCH + "'><instructions>" + HOWTO + "</instructions><x xmlns='" + XDATA
            + "' type='form'><title>User Search</title><instructions>" + HOWTO + "</instructions>"
            + field("FORM_TYPE", "hidden", null, SEARCH) + field("search", "text-single", "Search")
            + field("Username", "boolean", "Username") + field("Name", "boolean", "Name")
            + field("Email", "boolean", "Email") + "</x></query>"));
      } else if (!get && SEARCH.equals(ns)) {
        Map<String, String> v = new HashMap<>();
        El x = f.child("x", XDATA);
        if (x != null) for (El fl : x.children("field")) v.put(String.valueOf(fl.attr("var")), Objects.requireNonNullElse(fl.childText("value"), "").trim());
        String text = v.getOrDefault("search", "");
        boolean u = on(v.get("Username")), n = on(v.get("Name")), em = on(v.get("Email"));
        if (!u && !n && !em) u = n = em = true;
        Pattern glob = text.contains("*") ? Pattern.compile(Arrays.stream(text.split("\\*", -1)).map(Pattern::quote)
            .reduce((p1, p2) -> p1 + ".*" + p2).orElse(".*"), Pattern.CASE_INSENSITIVE) : null;
        StringBuilder rows = new StringBuilder();
        int count = 0;
        for (Map.Entry<String, String> acc : names.entrySet()) {
          // Accounts have no email here. A search on the Email field alone therefore matches every
          // account for empty text or a pattern such as '*' (which accepts an empty string), and
          // no account otherwise.
          String user = acc.getKey(), name = acc.getValue(), email = "";
          if (u && match(glob, text, user) || n && match(glob, text, name) || em && match(glob, text, email)) {
            rows.append("<item>").append(field("Username", null, null, user)).append(field("Name", null, null, name))
                .append(field("Email", null, null, email)).append(field("jid", null, null, user + "@" + domain)).append("</item>");
            count++;
          }
        }
        send(result(e, "<query xmlns='" + SEARCH + "'><x xmlns='" + XDATA + "' type='result'>" + field("FORM_TYPE", "hidden", null, SEARCH)
            + "<reported>" + field("Username", "text-single", "Username") + field("Name", "text-single", "Name")
            + field("Email", "text-single", "Email") + field("jid", "jid-single", "JID") + "</reported>" + rows + "</x></query>"));
        log("search '" + text + "' -> " + count + " result(s)");
      } else send(error(e, "cancel", "service-unavailable"));
    }

    static boolean on(String v) { return v != null && (v.equals("1") || v.equalsIgnoreCase("true")); }
    static boolean match(Pattern glob, String text, String value) {
      return glob != null ? glob.matcher(value).matches() : value.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }
  }
}
