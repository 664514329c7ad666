/*
 * Stand-in for the app's content server, which can't be had here: the endpoints the app calls,
 * over an in-memory store seeded from a JSON file, bound to loopback only.
 * Run: ContentServer SEED.json PORT (port 0 picks a free one).
 * Each item's status is the third "~" field of its submittedBy: pending, approved or rejected.
 */
package contentserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velvanor.shayari.entities.Category;
import com.velvanor.shayari.entities.Content;
import com.velvanor.shayari.entities.Likes;
import com.velvanor.shayari.entities.ResponsePayload;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ContentServer {

    static final String PENDING = "Pending Admin Approval.";
    static final String APPROVED = "Approved.";
    static final String REJECTED = "Rejected.";

    private final Gson gson = new Gson();
    private final List<Category> categories;
    private final List<Content> contents;
    private final HttpServer server;
    private long lastID;

    public ContentServer(Path seed, int port) throws IOException {
        ResponsePayload seedData = gson.fromJson(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8), ResponsePayload.class);
        categories = seedData.getCategories();
        contents = seedData.getContents();
        for (Content c : contents) {
            lastID = Math.max(lastID, c.getId());
            if (c.getLikes() == null) c.setLikes(new ArrayList<Likes>());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Content server at " + new ContentServer(Paths.get(args[0]), Integer.parseInt(args[1])).getURL());
    }

    private static String[] fields(Content c) {
        return c.getSubmittedBy().split("~", -1);
    }

    private List<Content> select(String status, Long categoryID, String accountID) {
        List<Content> found = new ArrayList<>();
        for (Content c : contents) {
            String[] f = fields(c);
            if ((status == null || status.equals(f[2])) && (categoryID == null || categoryID == c.getCategoryID())
                    && (accountID == null || accountID.equals(f[3]))) found.add(c);
        }
        return found;
    }

    private Content find(long id) {
        for (Content c : contents) {
            if (c.getId() == id) return c;
        }
        return null;
    }

    private static void setStatus(Content c, String status) {
        String[] f = fields(c);
        f[2] = status;
        c.setSubmittedBy(String.join("~", f));
    }

    /**
     * Paths are /name or /name/argument; each answer is a ResponsePayload in compact JSON.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String name = path.length > 1 ? path[1] : "";
        String arg = path.length > 2 ? path[2] : "";
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        ResponsePayload answer = new ResponsePayload();
        answer.setResponseStatus(true);
        int code = 200;
        try {
            switch (name) {
                case "getCategory":
                    for (Category c : categories) c.setContentCount(select(APPROVED, c.getId(), null).size());
                    answer.setCategories(categories);
                    break;
                case "getContent":
                    answer.setContents(select(APPROVED, Long.parseLong(arg), null));
                    break;
                case "getMyContent":
                    answer.setContents(select(null, null, arg));
                    break;
                case "getContentToApprove":
                    answer.setContents(select(PENDING, null, null));
                    break;
                case "addContent":
                    Content content = gson.fromJson(body, Content.class);
                    setStatus(content, PENDING);
                    content.setId(++lastID);
                    content.setLikes(new ArrayList<Likes>());
                    contents.add(content);
                    answer.setResponseMessage("Thank you! Your content will show once it is approved.");
                    break;
                case "addLike":
                    Likes like = gson.fromJson(body, Likes.class);
                    Content liked = find(like.getContentID());
                    if (liked == null || !APPROVED.equals(fields(liked)[2])) throw new IllegalArgumentException("No such content.");
                    for (Likes l : liked.getLikes()) {
                        if (l.getAccountID().equals(like.getAccountID())) throw new IllegalArgumentException("Already liked.");
                    }
                    liked.getLikes().add(like);
                    answer.setResponseMessage("Liked.");
                    break;
                case "approveContent":
                case "rejectContent":
                    Content decided = find(Long.parseLong(arg));
                    if (decided == null || !PENDING.equals(fields(decided)[2])) throw new IllegalArgumentException("No such pending content.");
                    boolean approve = name.equals("approveContent");
                    setStatus(decided, approve ? APPROVED : REJECTED);
                    answer.setResponseMessage(approve ? "Content approved." : "Content rejected.");
                    break;
                default:
                    code = 404;
                    answer.setResponseStatus(false);
                    answer.setResponseMessage("Unknown request.");
            }
        } catch (RuntimeException e) {
            code = 400;
            answer.setResponseStatus(false);
            answer.setResponseMessage(e.getMessage());
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }
}
