// Stand-in for the Google Drive v3 service (www.googleapis.com cannot be reached here): a small HTTP
// server on NanoHTTPD that keeps its files in memory and answers the requests that the Drive v3
// client makes for SyncWorker: the file list (q with name, mimeType, 'id' in parents and trashed;
// spaces, fields, pageSize), create of files and folders from metadata, the resumable upload
// exchanges of create and update, metadata get and alt=media download, delete, and Drive's JSON
// error body (404 for an unknown id, 401 without a bearer token). SyncWorker reaches it through the
// setting driveRootUrl (assets/configs/config.properties). Started on its own (see the README):
//   java -cp <nanohttpd jar>:<gson jar> stubs/drive/DriveServer.java [port]
package drive;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import fi.iki.elonen.NanoHTTPD;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer extends NanoHTTPD {
    private static final String FILES = "/drive/v3/files";
    private static final String UPLOADS = "/upload/drive/v3/files";
    private static final String DEFAULT_FIELDS = "kind,id,name,mimeType";
    /**
     * Only two clause forms are understood: 'x' in parents, and a field equal to a value. Drive's
     * contains, != and not clauses end as a 400 here.
     */
    private static final Pattern CLAUSE = Pattern.compile("'(.*)' in parents|(\\w+)\\s*=\\s*'?(.*?)'?");

    private final Map<String, JsonObject> files = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new HashMap<>();
    // Resumable upload sessions: upload id -> {metadata, id of the file updated (null: create),
    // fields asked for, content type announced}.
    private final Map<String, String[]> uploads = new HashMap<>();

    public DriveServer(String hostname, int port) {
        super(hostname, port);
    }

    public static void main(String[] args) throws IOException {
        DriveServer server = new DriveServer("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        server.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("Drive stand-in at http://127.0.0.1:" + server.getListeningPort() + "/");
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        try {
            byte[] body = body(session);
            String auth = session.getHeaders().get("authorization");
            // Any value after Bearer passes, where Drive itself rejects a token it cannot verify.
            if (auth == null || !auth.startsWith("Bearer ")) {
                return error(Response.Status.UNAUTHORIZED, "required", "Request is missing required authentication credential.");
            }
            String method = session.getHeaders().getOrDefault("x-http-method-override", session.getMethod().name());
            String uri = session.getUri();
            String id = uri.startsWith(FILES + "/") ? uri.substring(FILES.length() + 1)
                    : uri.startsWith(UPLOADS + "/") ? uri.substring(UPLOADS.length() + 1) : null;
            String uploadId = param(session, "upload_id", null);
            if (uploadId != null && method.equals("PUT")) {
                // The first PUT ends the session and stores its body as the whole content. Drive
                // instead takes the content in Content-Range pieces, answering 308 until the
                // upload is done.
                return finishUpload(uploadId, body);
            }
            if (uri.startsWith(UPLOADS) && "resumable".equals(param(session, "uploadType", null))) {
                if (id != null && !files.containsKey(id)) return notFound(id);
                String newUpload = UUID.randomUUID().toString();
                uploads.put(newUpload, new String[] {new String(body, StandardCharsets.UTF_8), id,
                        param(session, "fields", DEFAULT_FIELDS), session.getHeaders().get("x-upload-content-type")});
                Response started = newFixedLengthResponse(Response.Status.OK, "text/plain", "");
                started.addHeader("Location", "http://" + session.getHeaders().get("host") + UPLOADS
                        + "?uploadType=resumable&upload_id=" + newUpload);
                return started;
            }
            if (uri.equals(FILES) && method.equals("GET")) return list(session);
            if (uri.equals(FILES) && method.equals("POST")) {
                JsonObject file = store(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject(), null, new byte[0]);
                return json(Response.Status.OK, fields(file, param(session, "fields", DEFAULT_FIELDS)));
            }
            if (id == null) return error(Response.Status.NOT_FOUND, "notFound", "Not Found");
            JsonObject file = files.get(id);
            if (file == null) return notFound(id);
            if (method.equals("DELETE")) {
                // Only this entry goes. Unlike Drive, files whose parents name a deleted folder
                // stay, and they keep listing under it.
                files.remove(id);
                contents.remove(id);
                return newFixedLengthResponse(Response.Status.NO_CONTENT, null, "");
            }
            if ("media".equals(param(session, "alt", null))) {
                // A folder gives its empty stored content here, where Drive refuses to download a
                // folder.
                byte[] content = contents.get(id);
                return newFixedLengthResponse(Response.Status.OK, file.get("mimeType").getAsString(),
                        new ByteArrayInputStream(content), content.length);
            }
            return json(Response.Status.OK, fields(file, param(session, "fields", DEFAULT_FIELDS)));
        } catch (IOException | RuntimeException e) {
            return error(Response.Status.BAD_REQUEST, "badRequest", String.valueOf(e.getMessage()));
        }
    }

    // Answers go unzipped: the client leaves some bodies unread, which a zipped stream can't take.
    @Override
    protected boolean useGzipWhenAccepted(Response response) {
        return false;
    }

    /** The last exchange of a resumable upload: the content, stored with the session's metadata. */
    private Response finishUpload(String uploadId, byte[] content) {
        String[] upload = uploads.remove(uploadId);
        if (upload == null) return error(Response.Status.NOT_FOUND, "notFound", "Upload session not found: " + uploadId);
        JsonObject metadata = upload[0].isEmpty() ? new JsonObject() : JsonParser.parseString(upload[0]).getAsJsonObject();
        if (upload[1] != null && !files.containsKey(upload[1])) return notFound(upload[1]);
        if (!metadata.has("mimeType") && upload[3] != null) metadata.addProperty("mimeType", upload[3]);
        return json(Response.Status.OK, fields(store(metadata, upload[1], content), upload[2]));
    }

    /** Creates a file (or updates [id]) from the metadata sent and keeps its content. */
    private JsonObject store(JsonObject metadata, String id, byte[] content) {
        JsonObject file = id != null ? files.get(id) : new JsonObject();
        if (id == null) {
            JsonElement given = metadata.get("id");
            id = given != null && !given.getAsString().isEmpty() ? given.getAsString() : UUID.randomUUID().toString().replace("-", "");
            file.addProperty("kind", "drive#file");
            file.addProperty("id", id);
            file.addProperty("mimeType", "application/octet-stream");
            JsonArray root = new JsonArray();
            root.add("root");
            // The parent is the literal alias root, where Drive reports the real root folder id.
            file.add("parents", root);
            file.addProperty("trashed", false);
        }
        for (Map.Entry<String, JsonElement> entry : metadata.entrySet()) {
            if (!entry.getKey().equals("id")) file.add(entry.getKey(), entry.getValue());
        }
        file.addProperty("modifiedTime", Instant.ofEpochMilli(System.currentTimeMillis()).toString());
        // Folders get a size of 0 too, where Drive leaves size out for them.
        file.addProperty("size", String.valueOf(content.length));
        files.put(id, file);
        contents.put(id, content);
        return file;
    }

    private Response list(IHTTPSession session) {
        List<String> spaces = List.of(param(session, "spaces", "drive").split(","));
        String q = param(session, "q", "");
        int pageSize = Integer.parseInt(param(session, "pageSize", "100"));
        String fields = param(session, "fields", "files(" + DEFAULT_FIELDS + ")");
        Matcher inner = Pattern.compile("files\\((.*?)\\)").matcher(fields);
        String fileFields = inner.find() ? inner.group(1) : DEFAULT_FIELDS;
        JsonArray found = new JsonArray();
        for (JsonObject file : files.values()) {
            boolean appData = file.get("parents").getAsJsonArray().contains(new JsonPrimitive("appDataFolder"));
            // Files past pageSize are dropped, and no nextPageToken is ever returned, unlike
            // Drive.
            if (found.size() < pageSize && spaces.contains(appData ? "appDataFolder" : "drive") && matches(file, q)) {
                found.add(fields(file, fileFields));
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        result.add("files", found);
        return json(Response.Status.OK, result);
    }

    /** Whether [file] meets every clause of the query (clauses joined by "and"). */
    private static boolean matches(JsonObject file, String q) {
        for (String clause : q.isBlank() ? new String[0] : q.split("\\s+and\\s+")) {
            Matcher m = CLAUSE.matcher(clause.trim());
            if (!m.matches()) throw new IllegalArgumentException("Invalid Value: " + clause);
            boolean ok = m.group(1) != null
                    ? file.get("parents").getAsJsonArray().contains(new JsonPrimitive(m.group(1)))
                    : file.has(m.group(2)) && file.get(m.group(2)).getAsString().equals(m.group(3));
            if (!ok) return false;
        }
        return true;
    }

    /** The fields of [file] named in the comma-separated [fields] ("*" for all). */
    private static JsonObject fields(JsonObject file, String fields) {
        if (fields.trim().equals("*")) return file;
        JsonObject picked = new JsonObject();
        for (String field : fields.split(",")) {
            JsonElement value = file.get(field.trim());
            if (value != null) picked.add(field.trim(), value);
        }
        return picked;
    }

    private static String param(IHTTPSession session, String name, String fallback) {
        List<String> values = session.getParameters().get(name);
        return values == null || values.isEmpty() ? fallback : values.get(0);
    }

    /** The request body, whether sent with a length or chunked, unzipped when gzip-encoded. */
    private static byte[] body(IHTTPSession session) throws IOException {
        Map<String, String> headers = session.getHeaders();
        DataInputStream in = new DataInputStream(session.getInputStream());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int size; (size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) {
                byte[] chunk = new byte[size];
                in.readFully(chunk);
                out.write(chunk);
            }
            line(in);
        } else {
            byte[] all = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            in.readFully(all);
            out.write(all);
        }
        byte[] body = out.toByteArray();
        return "gzip".equalsIgnoreCase(headers.get("content-encoding"))
                ? new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes() : body;
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    private static Response notFound(String id) {
        return error(Response.Status.NOT_FOUND, "notFound", "File not found: " + id + ".");
    }

    private static Response error(Response.Status status, String reason, String message) {
        JsonObject detail = new JsonObject();
        detail.addProperty("domain", "global");
        detail.addProperty("reason", reason);
        detail.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.add("errors", errors);
        error.addProperty("code", status.getRequestStatus());
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return json(status, body);
    }

    private static Response json(Response.Status status, JsonObject body) {
        return newFixedLengthResponse(status, "application/json; charset=UTF-8", body.toString());
    }
}
