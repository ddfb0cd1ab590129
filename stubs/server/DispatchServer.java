// Stand-in for the office dispatch web service (WSv6.php, WSv7.php, WSv7_drv_loc.php), its billing
// types, and the Google Maps directions and places endpoints that the app calls. Not part of the app:
// stubs/server/run.sh compiles and starts it on 127.0.0.1 ports 80 and 443. State lives in memory,
// loaded from seed.json; GET /stub/reset reloads the seed and GET /stub/state shows the state.
// GET /stub/job?job_id=..&field=value changes a job as the office's dispatcher would, and
// GET /stub/fail?type=.. makes the next request of that type answer HTTP 500, as a failing server does.

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.*;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.*;

public class DispatchServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Gson PRETTY = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
    static final String OK = "OK", FAIL = "error msg";
    static Path seedFile, uploads;
    static JsonObject st, jobDefaults;
    static String failNext;

    public static void main(String[] a) throws Exception {
        seedFile = Paths.get(a[0]);
        uploads = Files.createDirectories(Paths.get(a[1]));
        reset();
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = Files.newInputStream(Paths.get(a[2]))) { ks.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", a.length > 4 ? Integer.parseInt(a[4]) : 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", a.length > 3 ? Integer.parseInt(a[3]) : 80), 0);
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", DispatchServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(4));
            s.start();
        }
        System.out.println("dispatch stand-in listening");
    }

    // ---------------------------------------------------------------- state

    static synchronized void reset() throws IOException {
        String text = new String(Files.readAllBytes(seedFile), UTF_8);
        // {date}, {date-N}: yyyy-MM-dd; {edate}, {edate-N}: dd MMM yyyy (the expense screens' format)
        Matcher m = Pattern.compile("\\{(e?date)(?:-(\\d+))?\\}").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            LocalDate d = LocalDate.now().minusDays(m.group(2) == null ? 0 : Long.parseLong(m.group(2)));
            m.appendReplacement(sb, d.format(DateTimeFormatter.ofPattern(m.group(1).equals("date") ? "yyyy-MM-dd" : "dd MMM yyyy", Locale.ENGLISH)));
        }
        m.appendTail(sb);
        st = JsonParser.parseString(sb.toString()).getAsJsonObject();
        jobDefaults = st.remove("job_defaults").getAsJsonObject();
        for (JsonElement j : st.getAsJsonArray("jobs"))
            for (Map.Entry<String, JsonElement> e : jobDefaults.entrySet())
                if (!j.getAsJsonObject().has(e.getKey())) j.getAsJsonObject().add(e.getKey(), e.getValue());
        for (JsonElement v : st.getAsJsonArray("voice_notes")) {
            Path f = uploads.resolve(s(v.getAsJsonObject(), "msg_file"));
            if (!Files.exists(f)) Files.write(f, tone());
        }
    }

    /** Half a second of a 440 Hz tone, as a WAV file: the seed's voice notes. */
    static byte[] tone() {
        int n = 4000;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(US_ASCII)).putInt(36 + 2 * n).put("WAVEfmt ".getBytes(US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(US_ASCII)).putInt(2 * n);
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        return b.array();
    }

    static String s(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static JsonArray list(String name) { return st.getAsJsonArray(name); }

    static JsonObject find(String list, String key, String val) {
        for (JsonElement e : list(list))
            if (!val.isEmpty() && s(e.getAsJsonObject(), key).equalsIgnoreCase(val)) return e.getAsJsonObject();
        return null;
    }

    static String nextId(String list, String key) {
        long max = 0;
        for (JsonElement e : list(list)) max = Math.max(max, Long.parseLong(s(e.getAsJsonObject(), key)));
        return String.valueOf(max + 1);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], v == null ? "" : v.toString());
        }
        return o;
    }

    static JsonArray arr(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static JsonObject reply(boolean ok, Object data) { return obj("RESULT", ok ? OK : FAIL, "DATA", data); }

    /** The WebService/AsyncTask form: {"DATA":[{"msg":...}]}. */
    static JsonObject msg(boolean ok, String msg) { return reply(ok, arr(obj("msg", msg))); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

    static double num(String v) {
        try { return Double.parseDouble(v.trim()); } catch (NumberFormatException e) { return Double.NaN; }
    }

    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    static boolean onList(String csv, String id) { return Arrays.asList(csv.split(",")).contains(id); }

    static boolean offered(JsonObject j, String driver) {
        String to = s(j, "driver_id");
        return s(j, "job_status").equals("New") && (to.isEmpty() || to.equals(driver)) && !onList(s(j, "rejected_by"), driver);
    }

    static boolean mine(JsonObject j, String driver) {
        return s(j, "job_status").equals("Accepted") && s(j, "driver_id").equals(driver);
    }

    static Path saveUpload(String prefix, String id, String ext, byte[] data) throws IOException {
        Path f = uploads.resolve(prefix + "_" + id + "." + ext.replaceAll("[^A-Za-z0-9]", ""));
        Files.write(f, data);
        return f;
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>(), names = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
            if (ct.startsWith("application/x-www-form-urlencoded")) form(new String(body, UTF_8), p);
            else if (ct.startsWith("multipart/")) multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p, files, names);
            String base = (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host") + "/taxi_app/uploads/";
            System.out.println(now() + " " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path
                    + " " + Objects.toString(p.get("type"), "") + " " + p.keySet() + files.keySet());
            Object r;
            synchronized (DispatchServer.class) {
                if (path.startsWith("/taxi_app/uploads/") && !path.contains("..")) {
                    Path f = uploads.resolve(path.substring(18));
                    if (!Files.isRegularFile(f)) throw new FileNotFoundException(path);
                    String n = f.toString();
                    type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".wav") ? "audio/wav"
                            : n.endsWith(".ogg") ? "audio/ogg" : n.endsWith(".3gp") ? "audio/3gpp" : "application/octet-stream";
                    r = Files.readAllBytes(f);
                } else if (path.equals("/stub/reset")) {
                    reset();
                    failNext = null;
                    r = obj("RESULT", OK);
                } else if (path.equals("/stub/state")) {
                    r = st;
                } else if (path.equals("/stub/office")) {
                    // the office's settings as its admin would change them, e.g. ?payment_type=stripe
                    for (Map.Entry<String, String> e : p.entrySet()) st.getAsJsonObject("office").addProperty(e.getKey(), e.getValue());
                    r = st.getAsJsonObject("office");
                } else if (path.equals("/stub/job")) {
                    JsonObject j = find("jobs", "job_id", g(p, "job_id"));
                    for (Map.Entry<String, String> e : p.entrySet()) j.addProperty(e.getKey(), e.getValue());
                    r = j;
                } else if (path.equals("/stub/fail")) {
                    failNext = g(p, "type");
                    r = obj("RESULT", OK);
                } else if (p.containsKey("type") && p.get("type").equals(failNext)) {
                    failNext = null;
                    throw new IOException("failing as asked by /stub/fail");
                } else if (path.matches("/taxi_app/WebServices/WSv(6|7|7_drv_loc)\\.php")) {
                    r = ws(Objects.toString(p.get("type"), ""), p, files, names, base);
                } else if (path.equals("/maps/api/directions/json")) {
                    // Google refuses a request without a valid key: the office's (get_google_key)
                    r = g(p, "key").equals(s(st.getAsJsonObject("office"), "google_key")) ? directions(g(p, "origin"), g(p, "destination"))
                            : obj("status", "REQUEST_DENIED", "routes", new JsonArray());
                } else if (path.equals("/maps/api/place/autocomplete/json")) {
                    // Google's Places service refuses a request without a valid key, as the
                    // directions branch above also does; this branch reads no key at all, so any
                    // or no key gets predictions.
                    r = autocomplete(g(p, "input"));
                } else if (path.equals("/maps/api/place/details/json")) {
                    // As with autocomplete, no key is checked here, unlike Google, which refuses a
                    // details request without a valid key.
                    JsonObject pl = find("places", "place_id", g(p, "placeid"));
                    r = pl == null ? obj("status", "NOT_FOUND") : obj("status", "OK", "result", place(pl));
                } else throw new FileNotFoundException(path);
            }
            out = r instanceof byte[] ? (byte[]) r : (path.startsWith("/stub/") ? PRETTY : GSON).toJson(r).getBytes(UTF_8);
        } catch (FileNotFoundException e) {
            code = 404;
            out = ("not found: " + e.getMessage()).getBytes(UTF_8);
            type = "text/plain";
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = String.valueOf(e).getBytes(UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    static String g(Map<String, String> p, String k) { return Objects.toString(p.get(k), "").trim(); }

    static String dec(String v) {
        try { return URLDecoder.decode(v, UTF_8); } catch (IllegalArgumentException e) { return v; }
    }

    static void form(String q, Map<String, String> p) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
    }

    static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = from; i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void multipart(byte[] b, String boundary, Map<String, String> p, Map<String, byte[]> files, Map<String, String> names) {
        byte[] sep = ("--" + boundary).getBytes(ISO_8859_1);
        for (int i = indexOf(b, sep, 0); i >= 0; ) {
            int start = i + sep.length + 2, next = indexOf(b, sep, start), head = indexOf(b, "\r\n\r\n".getBytes(ISO_8859_1), start);
            if (next < 0 || head < 0 || head > next) break;
            String h = new String(b, start, head - start, ISO_8859_1);
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(h);
            byte[] content = Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2));
            if (n.find()) {
                if (f.find()) { files.put(n.group(1), content); names.put(n.group(1), f.group(1)); }
                else p.put(n.group(1), new String(content, UTF_8));
            }
            i = next;
        }
    }

    // ---------------------------------------------------------------- the web service

    static Object ws(String type, Map<String, String> p, Map<String, byte[]> files, Map<String, String> names, String base) throws IOException {
        JsonObject office = st.getAsJsonObject("office");
        String on = g(p, "office_name");
        // office_name may arrive still encoded once more (the app stores it with %20)
        boolean officeOk = !p.containsKey("office_name") || dec(on).equalsIgnoreCase(s(office, "office_name"));
        JsonObject d = officeOk ? find("drivers", "driver_id", g(p, "driver_id")) : null;
        JsonObject job = officeOk ? find("jobs", "job_id", g(p, "job_id")) : null;
        String did = s(d, "driver_id");
        switch (type) {
            case "driver_login": {
                JsonObject u = find("drivers", "username", g(p, "username"));
                if (!officeOk || on.isEmpty()) return msg(false, "Invalid Office Name");
                if (u == null || !s(u, "password").equals(g(p, "password"))) return msg(false, "Invalid Username or Password");
                u.addProperty("logged_in", "yes");
                if (!g(p, "device_token").isEmpty()) u.addProperty("device_token", g(p, "device_token"));
                return reply(true, arr(obj("msg", "Login Successfully", "driver_id", s(u, "driver_id"), "name", s(u, "name"),
                        "username", s(u, "username"), "office_name", s(office, "office_name"), "number", s(office, "number"),
                        "vehicle_type", s(u, "vehicle_type"), "vehicle_id", s(u, "vehicle_id"))));
            }
            case "driver_forgotpass": {
                JsonObject u = find("drivers", "email", g(p, "email"));
                if (u == null) return msg(false, "Email address is not registered");
                u.addProperty("password_reset", now());
                return msg(true, "Password reset details have been sent to " + s(u, "email"));
            }
            case "driver_changepass": {
                JsonObject u = officeOk ? find("drivers", "username", g(p, "username")) : null;
                if (u == null) return msg(false, "Invalid Username or Office Name");
                if (!s(u, "password").equals(g(p, "oldpassword"))) return msg(false, "Old password is incorrect");
                if (g(p, "newpassword").isEmpty()) return msg(false, "New password is empty");
                u.addProperty("password", g(p, "newpassword"));
                return msg(true, "Your password change successfully");
            }
            case "driver_logout":
                if (d == null) return msg(false, "Invalid driver");
                d.addProperty("logged_in", "no");
                return msg(true, "Logged Out Successfully");
            case "add_device_token_iphone": {
                JsonObject u = officeOk ? find("drivers", "driver_id", g(p, "user_id")) : null;
                if (u == null) return msg(false, "Invalid user");
                u.addProperty("device_token", g(p, "device_token"));
                return msg(true, "Device token updated Successfully");
            }
            case "driver_current_status":
                return d == null ? msg(false, "Invalid driver") : reply(true, arr(obj("driver_status", s(d, "driver_status"))));
            case "driver_status_change":
                if (d == null || !g(p, "driver_status").matches("onbreak|vacant")) return msg(false, "Status could not be changed");
                d.addProperty("driver_status", g(p, "driver_status"));
                return msg(true, "Status changed Successfully");
            case "panic_alert":
                if (d == null) return msg(false, "Invalid driver");
                list("alerts").add(obj("driver_id", did, "name", s(d, "name"), "latitude", s(d, "latitude"), "longitude", s(d, "longitude"), "time", now()));
                return msg(true, "Alert has been sent to office.");
            case "driver_location":
            case "update_driver_loc": {
                boolean ok = d != null && !Double.isNaN(num(g(p, "latitude"))) && !Double.isNaN(num(g(p, "longitude")));
                if (ok) {
                    d.addProperty("latitude", g(p, "latitude"));
                    d.addProperty("longitude", g(p, "longitude"));
                    d.addProperty("speed", g(p, "speed"));
                    d.addProperty("location_time", now());
                }
                String text = ok ? "Location updated successfully" : "Location could not be updated";
                return type.equals("driver_location") ? reply(ok, obj("msg", text)) : reply(ok, text);
            }
            case "return_link": {
                if (!officeOk || Double.isNaN(num(g(p, "latitude"))) || Double.isNaN(num(g(p, "longitude")))) return reply(false, "Return link could not be made");
                return reply(true, "Book your return journey with " + s(office, "office_name") + ": https://dispatch.example/taxi_app/book.php?office="
                        + s(office, "office_name") + "&pickup=" + g(p, "latitude") + "," + g(p, "longitude"));
            }
            case "driver_queue_status": {
                JsonArray plots = new JsonArray();
                if (officeOk) for (JsonElement e : list("plots")) {
                    JsonObject pl = e.getAsJsonObject();
                    JsonArray q = new JsonArray();
                    for (JsonElement id : pl.getAsJsonArray("queue")) {
                        JsonObject u = find("drivers", "driver_id", id.getAsString());
                        q.add(obj("position", String.valueOf(q.size() + 1), "driver_id", s(u, "driver_id"), "driver_name", s(u, "name"), "vehicle_type", s(u, "vehicle_type")));
                    }
                    plots.add(obj("plot_name", s(pl, "plot_name"), "color", s(pl, "color"), "queue", q));
                }
                return reply(officeOk, plots);
            }
            case "msg_transaction_list_driver": {
                JsonArray a = new JsonArray();
                if (d != null) for (JsonElement e : list("messages")) {
                    JsonObject m = e.getAsJsonObject();
                    if (s(m, "from").equals("office") && s(m, "driver_id").equals(did))
                        a.add(obj("id", s(m, "id"), "msg_text", s(m, "msg_text"), "date", s(m, "date")));
                }
                return reply(d != null, a);
            }
            case "msg_transaction_to_operator": {
                JsonObject u = officeOk ? find("drivers", "driver_id", g(p, "from_user_id")) : null;
                if (u == null || g(p, "msg_text").isEmpty()) return msg(false, "Message could not be sent");
                list("messages").add(obj("id", nextId("messages", "id"), "from", "driver", "driver_id", s(u, "driver_id"), "msg_text", g(p, "msg_text"), "date", now()));
                return msg(true, "Message sent Successfully");
            }
            case "msg_delete": {
                JsonObject m = officeOk ? find("messages", "id", g(p, "msg_id")) : null;
                if (m == null) return msg(false, "Message not found");
                list("messages").remove(m);
                return msg(true, "Message deleted Successfully");
            }
            case "messages":
                return reply(officeOk, officeOk ? list("canned_messages") : new JsonArray());
            case "driver_job_details":
            case "driver_completed_jobs": {
                JsonArray a = new JsonArray();
                if (d != null) for (JsonElement e : list("jobs")) {
                    JsonObject j = e.getAsJsonObject();
                    if (type.equals("driver_job_details") ? offered(j, did) || mine(j, did)
                            : s(j, "job_status").equals("Completed") && s(j, "driver_id").equals(did)) a.add(j);
                }
                return reply(d != null, a);
            }
            case "driver_job_loaded":
                // Job_Detail_New reads every entry, the stage screens read entry 1: the job is sent twice
                return job != null && (offered(job, did) || mine(job, did)) ? reply(true, arr(job, job)) : reply(false, new JsonArray());
            case "driver_job_accept":
            case "driver_accept_from_cust":
                if (job == null || d == null) return msg(false, "Invalid job");
                if (!offered(job, did)) return msg(false, "This Job has already been accepted");
                job.addProperty("driver_id", did);
                job.addProperty("job_status", "Accepted");
                job.addProperty("dispatch", "1");
                job.addProperty("eta", g(p, "eta"));
                job.addProperty("accepted_at", now());
                return msg(true, "Job Accepted");
            case "driver_job_reject":
                if (job == null || d == null || !offered(job, did)) return msg(false, "Job could not be rejected");
                job.addProperty("rejected_by", (s(job, "rejected_by").isEmpty() ? "" : s(job, "rejected_by") + ",") + did);
                if (s(job, "driver_id").equals(did)) job.addProperty("driver_id", "");
                return msg(true, "Job rejected");
            case "driver_job_NoShow":
            case "driver_job_no_show":
                if (job == null || d == null || !(offered(job, did) || mine(job, did))) return msg(false, "No show could not be recorded");
                job.addProperty("driver_id", did);
                job.addProperty("job_status", "NoShow");
                return msg(true, "Job marked as No Show");
            case "driver_job_cancel":
                if (job == null || !mine(job, did)) return msg(false, "Job can not be Cancelled");
                job.addProperty("job_status", "Cancelled");
                return msg(true, "Job Cancelled");
            case "driver_job_complete": {
                // The signature (CompletedActivity's form, or the query) is a Base64 PNG, kept only if it decodes
                boolean signed = p.containsKey("sign_img");
                byte[] png = signed ? image(g(p, "sign_img")) : null;
                boolean ok = job != null && s(job, "job_status").equals("Accepted") && g(p, "dispatch").matches("[0-4]")
                        && s(job, "driver_id").equals(did) && (!signed || png != null);
                if (ok) {
                    job.addProperty("dispatch", g(p, "dispatch"));
                    if (!g(p, "payment_type").isEmpty()) job.addProperty("payment_type", g(p, "payment_type"));
                    if (g(p, "dispatch").equals("3")) {
                        job.addProperty("job_status", "Completed");
                        job.addProperty("completed_at", now());
                    }
                    if (signed) {
                        job.addProperty("sign_img", saveUpload("sign", s(job, "job_id"), "png", png).getFileName().toString());
                    }
                }
                String text = ok ? "Job Completed" : "Job can not be Completed";
                return signed ? reply(ok, obj("msg", text)) : msg(ok, text);
            }
            case "updatefare":
            case "updatemeterfare": {
                boolean ok = job != null && s(job, "job_status").equals("Accepted") && !Double.isNaN(num(g(p, "fare")));
                if (ok) {
                    job.addProperty("fare", money(num(g(p, "fare"))));
                    job.addProperty("extras", g(p, "extras"));
                    job.addProperty("wttime", g(p, "waitcharge"));
                    job.addProperty("wttime_val", g(p, "wttime_val"));
                    if (p.containsKey("carpark")) job.addProperty("car_park", g(p, "carpark"));
                    if (p.containsKey("discount")) job.addProperty("discount", g(p, "discount"));
                }
                String text = ok ? "Fare Updated Successfully." : "Fare could not be updated";
                return type.equals("updatefare") || !ok ? msg(ok, text) : reply(true, arr(obj("msg", text, "job_id", s(job, "job_id"), "fare", s(job, "fare"))));
            }
            case "default_custom_sms": {
                String t = s(office.getAsJsonObject("sms"), g(p, "id"));
                if (job == null || t.isEmpty()) return reply(false, new JsonArray());
                JsonObject u = find("drivers", "driver_id", s(job, "driver_id"));
                Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(t);
                StringBuffer sb = new StringBuffer();
                while (m.find()) {
                    String k = m.group(1);
                    String v = k.equals("driver_name") ? s(u, "name") : job.has(k) ? s(job, k) : s(office, k);
                    m.appendReplacement(sb, Matcher.quoteReplacement(v));
                }
                m.appendTail(sb);
                return msg(true, sb.toString());
            }
            case "payment_method_change":
                if (job == null || !g(p, "payment_type").matches("Account|Cash|Card|Cheque")) return reply(false, obj("msg", "Payment type could not be changed"));
                job.addProperty("payment_type", g(p, "payment_type"));
                return reply(true, obj("msg", "Payment type changed to " + g(p, "payment_type")));
            case "payment_type_check":
                return reply(officeOk, officeOk ? obj("payment_type", s(office, "payment_type"), "private_key", s(office, "private_key")) : obj("payment_type", ""));
            case "get_google_key":
                // PlaceBidDialogFragment reads "link" at the top, CompletedActivity reads DATA.link
                return officeOk ? obj("RESULT", OK, "link", s(office, "google_key"), "DATA", obj("link", s(office, "google_key"))) : obj("RESULT", FAIL);
            case "vehicle_mileage_price": {
                // asked with the office alone (APIService.vehicle_mileage_price): the office's price list
                if (!p.containsKey("vehicle_id")) return reply(officeOk, officeOk ? list("mileage_prices") : new JsonArray());
                JsonObject price = officeOk ? find("mileage_prices", "vehicle_id", g(p, "vehicle_id")) : null;
                Matcher m = Pattern.compile("([0-9]*\\.?[0-9]+)\\s*(km|ft|mi)?").matcher(g(p, "total_mileage"));
                double miles = m.lookingAt() ? num(m.group(1)) * ("km".equals(m.group(2)) ? 0.621371 : "ft".equals(m.group(2)) ? 1 / 5280.0 : 1) : 0;
                if (!officeOk || (!m.lookingAt() && !g(p, "total_mileage").isEmpty()))
                    return reply(false, obj("price", 0, "waiting_charges_30min", "0"));
                // a vehicle the office has no mileage price for: price 0, the driver enters the fare
                if (price == null) return reply(true, obj("price", 0, "waiting_charges_30min", "0", "total_mileage", money(miles)));
                double total = Math.round((num(s(price, "base_fare")) + miles * num(s(price, "per_mile"))) * 100) / 100.0;
                if (job != null) job.addProperty("total_mileage", money(miles));
                return reply(true, obj("price", total, "waiting_charges_30min", s(price, "waiting_charges_30min"), "total_mileage", money(miles)));
            }
            case "vehicle_type": {
                JsonArray a = new JsonArray();
                if (officeOk) for (JsonElement e : list("mileage_prices"))
                    a.add(obj("vehicle_id", s(e.getAsJsonObject(), "vehicle_id"), "vehicle_type", s(e.getAsJsonObject(), "vehicle_type")));
                return reply(officeOk, a);
            }
            case "biddinglist": {
                JsonArray a = new JsonArray();
                if (officeOk) for (JsonElement e : list("jobs")) {
                    JsonObject j = e.getAsJsonObject();
                    if (!s(j, "job_status").equals("Bidding")) continue;
                    JsonObject leg = leg(s(j, "pickup"), s(j, "destination"));
                    a.add(obj("Enable Bidding", s(j, "enable_bidding"), "job_id", s(j, "job_id"), "min_bid_price", s(j, "min_bid_price"),
                            "banned_driver", s(j, "banned_driver"), "job_date", s(j, "job_date"), "job_time", s(j, "job_time"),
                            "pickup", s(j, "pickup"), "destination", s(j, "destination"), "highest_bid_till_now", s(j, "highest_bid_till_now"),
                            "totalMileage", leg == null ? "" : s(leg.getAsJsonObject("distance"), "text")));
                }
                return reply(officeOk, a);
            }
            case "AcceptDriverBidEntry": {
                double bid = num(g(p, "bid"));
                if (job == null || d == null || !s(job, "job_status").equals("Bidding")) return reply(false, "This job is no longer open for bidding.");
                if (!s(job, "enable_bidding").equalsIgnoreCase("yes")) return reply(false, "Bidding is not enabled for this job.");
                if (onList(s(job, "banned_driver"), did)) return reply(false, "You are not allowed to bid on this job.");
                if (Double.isNaN(bid) || bid < num(s(job, "min_bid_price"))) return reply(false, "Your bid is below the minimum bid price of " + s(job, "min_bid_price") + ".");
                job.addProperty("highest_bid_till_now", money(bid));
                job.addProperty("fare", money(bid));
                job.addProperty("driver_id", did);
                job.addProperty("job_status", "Accepted");
                job.addProperty("dispatch", "1");
                return reply(true, "Your bid has been accepted and job allocated.");
            }
            case "create_driver_expense": {
                if (d == null || g(p, "expense_name").isEmpty() || Double.isNaN(num(g(p, "expense_amount"))))
                    return obj("RESULT", FAIL, "msg", "Expense could not be added");
                String id = nextId("expenses", "expense_id"), file = g(p, "expense_attachment");
                if (files.containsKey("expense_attachment")) {
                    String n = names.get("expense_attachment");
                    file = saveUpload("expense", id, n.contains(".") ? n.substring(n.lastIndexOf('.') + 1) : n, files.get("expense_attachment")).getFileName().toString();
                }
                list("expenses").add(obj("expense_id", id, "driver_id", did, "expense_name", g(p, "expense_name"), "expense_amount", money(num(g(p, "expense_amount"))),
                        "expense_date", g(p, "expense_date"), "expense_time", g(p, "expense_time"), "expense_note", g(p, "expense_note"), "expense_attachment", file));
                return obj("RESULT", OK, "msg", "Expense added successfully");
            }
            case "driver_expense_list_android": {
                JsonArray a = new JsonArray();
                double total = 0;
                long from = day(g(p, "from_date"), Long.MIN_VALUE), to = day(g(p, "to_date"), Long.MAX_VALUE);
                if (d != null) for (JsonElement e : list("expenses")) {
                    JsonObject x = e.getAsJsonObject();
                    long at = day(s(x, "expense_date"), 0);
                    if (!s(x, "driver_id").equals(did) || at < from || at > to) continue;
                    JsonObject row = x.deepCopy();
                    if (!s(x, "expense_attachment").isEmpty()) row.addProperty("expense_attachment", base + s(x, "expense_attachment"));
                    a.add(row);
                    total += num(s(x, "expense_amount"));
                }
                JsonObject r = reply(d != null, a);
                r.addProperty("totalexpense", money(total));
                return r;
            }
            case "voice_msgs_list": {
                JsonArray a = new JsonArray();
                if (d != null) for (JsonElement e : list("voice_notes"))
                    if (s(e.getAsJsonObject(), "driver_id").equals(did)) a.add(voice(e.getAsJsonObject(), base));
                return reply(d != null, a);
            }
            case "send_voice_msg": {
                if (d == null || !files.containsKey("file")) return reply(false, obj("msg_text", "Voice message could not be sent", "msg_date", now()));
                String id = nextId("voice_notes", "id"), n = g(p, "file_name");
                Path f = saveUpload("voice", id, n.contains(".") ? n.substring(n.lastIndexOf('.') + 1) : "3gp", files.get("file"));
                JsonObject v = obj("id", id, "driver_id", did, "from_msg", s(d, "name"), "to_msg", "Office", "msg_text", g(p, "msg_text"),
                        "msg_date", now(), "msg_file", f.getFileName().toString());
                list("voice_notes").add(v);
                return reply(true, voice(v, base));
            }
            case "expire_driver": {
                if (d == null) return reply(false, obj("expired", "", "expiry_date", ""));
                boolean expired = LocalDate.parse(s(d, "expiry_date")).isBefore(LocalDate.now());
                return reply(true, obj("expired", expired ? "yes" : "no", "expiry_date", s(d, "expiry_date")));
            }
            case "payments_buttons":
                if (job == null) return reply(false, "Job not found");
                job.addProperty("payment_received", g(p, "payment_received"));
                job.addProperty("payment_method", g(p, "payment_method"));
                job.addProperty("price", g(p, "price"));
                return reply(true, "Payment details saved for job " + s(job, "job_id"));
            case "add_booking": {
                if (d == null || g(p, "pickup").isEmpty() || g(p, "destination").isEmpty()) return reply(false, obj("msg", "Booking could not be added"));
                JsonObject j = jobDefaults.deepCopy();
                for (String k : p.keySet())
                    if (!k.matches("type|driver_id|device_type|office_name|DontAssign")) j.addProperty(k.equals("mobile_no") ? "mobile" : k, g(p, k));
                String id = nextId("jobs", "job_id");
                j.addProperty("job_id", id);
                j.addProperty("job_status", "New");
                j.addProperty("status", "Confirmed");
                j.addProperty("source", "Driver");
                JsonObject v = find("mileage_prices", "vehicle_type", s(j, "vehicle_type"));
                if (v != null) j.addProperty("vehicle_id", s(v, "vehicle_id"));
                j.addProperty("driver_id", g(p, "DontAssign").matches("(?i)yes|1|true") ? "" : did);
                list("jobs").add(j);
                return reply(true, obj("msg", "Booking added Successfully", "job_id", id));
            }
            // ---- billing: the stand-in never takes money; every payment is declined and recorded
            case "generate_token":
                return reply(officeOk, obj("token", officeOk ? "stub-client-token-" + s(office, "office_name") : ""));
            case "payment_method_nonce":
            case "stripe_payment":
            case "worldpay_payment_nonce_andorid": {
                list("payments").add(obj("type", type, "job_id", g(p, "job_id"), "amount", g(p, "amount"), "result", "declined", "time", now()));
                if (type.equals("payment_method_nonce")) return reply(false, obj("success", false, "msg", "Payment declined"));
                if (type.equals("stripe_payment")) return reply(false, obj("payment_status", "Your card was declined."));
                return reply(false, obj("msg", "Your card was declined."));
            }
            default:
                return msg(false, "Unknown type: " + type);
        }
    }

    /** The bytes of a Base64 picture (line breaks allowed), or null when the text is no Base64. */
    static byte[] image(String base64) {
        try {
            return Base64.getDecoder().decode(base64.replaceAll("[\\r\\n]", "").replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static long day(String v, long dflt) {
        try {
            return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).parse(v).getTime();
        } catch (Exception e) {
            return dflt;
        }
    }

    static JsonObject voice(JsonObject v, String base) {
        return obj("msg_file", base + s(v, "msg_file"), "from_msg", s(v, "from_msg"), "msg_date", s(v, "msg_date"),
                "to_msg", s(v, "to_msg"), "msg_text", s(v, "msg_text"));
    }

    // ---------------------------------------------------------------- Google

    /** "lat,lng", or a seed place named in the text. */
    static JsonObject where(String q) {
        Matcher m = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*").matcher(q);
        if (m.matches()) return obj("name", q, "formatted_address", q, "lat", num(m.group(1)), "lng", num(m.group(2)));
        String l = q.toLowerCase(Locale.ROOT).trim();
        for (JsonElement e : list("places")) {
            JsonObject pl = e.getAsJsonObject();
            if (l.length() >= 3 && (l.contains(s(pl, "name").toLowerCase(Locale.ROOT)) || s(pl, "formatted_address").toLowerCase(Locale.ROOT).contains(l)))
                return pl;
        }
        return null;
    }

    /**
     * Google's Directions service measures the route along roads; this leg is the great-circle
     * (haversine) distance on a sphere of radius 6,371,000 m, so it is never longer than a road
     * route. For example, from "0,0" to "0,1": h = sin²(0.5°) ≈ 7.615e-5, and 2 × 6,371,000 ×
     * asin(√h) ≈ 111,195 m, shown as "69.1 mi". The text is in miles whatever the request or
     * region, where Google picks the units from the units parameter or the origin's country.
     */
    static JsonObject leg(String from, String to) {
        JsonObject a = where(from), b = where(to);
        if (a == null || b == null) return null;
        double la1 = Math.toRadians(num(s(a, "lat"))), la2 = Math.toRadians(num(s(b, "lat")));
        double dla = la2 - la1, dlo = Math.toRadians(num(s(b, "lng")) - num(s(a, "lng")));
        double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        long meters = Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
        // A Google leg also has a duration, steps and start and end coordinates; this leg has only
        // the distance and the two addresses, so no travel time can be read from it.
        return obj("distance", obj("text", String.format(Locale.ROOT, "%.1f mi", meters / 1609.344), "value", meters),
                "start_address", s(a, "formatted_address"), "end_address", s(b, "formatted_address"));
    }

    /**
     * Google geocodes any address it knows; here an endpoint resolves only as a "lat,lng" pair or
     * a seed place (see where), and anything else gives NOT_FOUND with no routes. A found route
     * has an empty summary, one leg, and no overview polyline or bounds.
     */
    static JsonObject directions(String from, String to) {
        JsonObject leg = leg(from, to);
        return leg == null ? obj("status", "NOT_FOUND", "routes", new JsonArray())
                : obj("status", "OK", "routes", arr(obj("summary", "", "legs", arr(leg))));
    }

    /**
     * Google's autocomplete searches all places and splits each description into several terms;
     * this one only returns seed places whose address contains the typed text, and gives each
     * exactly one term, the place's name. Empty input gives ZERO_RESULTS. For example, typing
     * "high st" would match a seed address "12 High St, Town" with offset 3 and length 7.
     */
    static JsonObject autocomplete(String input) {
        JsonArray a = new JsonArray();
        String l = input.toLowerCase(Locale.ROOT).trim();
        for (JsonElement e : list("places")) {
            JsonObject pl = e.getAsJsonObject();
            String desc = s(pl, "formatted_address");
            int at = desc.toLowerCase(Locale.ROOT).indexOf(l);
            if (l.isEmpty() || at < 0) continue;
            a.add(obj("description", desc, "place_id", s(pl, "place_id"), "types", arr(new JsonPrimitive("establishment")),
                    "terms", arr(obj("value", s(pl, "name"), "offset", 0)), "matched_substrings", arr(obj("offset", at, "length", l.length()))));
        }
        return obj("status", a.size() == 0 ? "ZERO_RESULTS" : "OK", "predictions", a);
    }

    /**
     * A Google details result has further fields such as address components; this one copies only
     * the seed place's id, name, address and coordinates, and repeats the address as the vicinity.
     */
    static JsonObject place(JsonObject pl) {
        return obj("place_id", s(pl, "place_id"), "name", s(pl, "name"), "formatted_address", s(pl, "formatted_address"),
                "vicinity", s(pl, "formatted_address"), "scope", "GOOGLE", "types", arr(new JsonPrimitive("establishment")),
                "geometry", obj("location", obj("lat", pl.get("lat"), "lng", pl.get("lng"))));
    }
}
