/*
 * Stand-in for the book service, NOT the real service: a small local HTTP server for development
 * and tests. It reads books.json once; tokens, favourites, reading lists and changed passwords
 * live in memory only.
 */
package bookservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

public class BookService extends NanoHTTPD {
    static final String JSON = "application/json; charset=utf-8";
    static final String TEXT = "text/plain; charset=utf-8";
    static final String HTML = "text/html; charset=utf-8";

    static class User { String email, password; boolean passwordChanged; List<String> indicated; }
    static class Item { String slug, title, author, synopsis, category, layout, color; List<String> pages; }
    static class Data { int minVersion; String storeUrl; List<User> users; List<Item> books; }

    private final Data data;
    private final Map<String, Item> books = new LinkedHashMap<String, Item>();
    private final Map<String, User> tokens = new HashMap<String, User>();
    private final Map<User, Set<String>> favorites = new HashMap<User, Set<String>>();
    private final Map<User, Set<String>> reading = new HashMap<User, Set<String>>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    public BookService(int port, File dataFile) throws IOException {
        super("127.0.0.1", port);
        Reader in = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8);
        try {
            data = gson.fromJson(in, Data.class);
        } finally {
            in.close();
        }
        for (Item b : data.books) books.put(b.slug, b);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("bookservice.port", 8089);
        File file = new File(args.length > 0 ? args[0] : "stubs/bookservice/books.json");
        new BookService(port, file).start(SOCKET_READ_TIMEOUT, false);
        System.out.println("Book service stand-in at http://127.0.0.1:" + port + "/ (data " + file + ")");
        Thread.currentThread().join();
    }

    @Override
    public synchronized Response serve(IHTTPSession s) {
        try {
            if (s.getMethod() == Method.POST) s.parseBody(new HashMap<String, String>());
            return route(s, s.getUri(), s.getMethod());
        } catch (Exception e) {
            return text(Response.Status.INTERNAL_ERROR, TEXT, e.toString());
        }
    }

    private Response route(IHTTPSession s, String uri, Method m) throws IOException {
        String[] parts = uri.split("/", 5); // "", "api"|"books"|"covers", name, ...
        if (parts.length == 3 && parts[1].equals("covers") && parts[2].endsWith(".png")) {
            Item b = books.get(parts[2].substring(0, parts[2].length() - 4));
            return b == null ? notFound() : cover(b);
        }
        if (uri.equals("/api/version")) {
            Map<String, Object> v = new LinkedHashMap<String, Object>();
            v.put("outdated", number(p(s, "code"), 0) < data.minVersion);
            v.put("storeUrl", data.storeUrl);
            return json(v);
        }
        if (uri.equals("/api/login") && m == Method.POST) {
            for (User u : data.users) {
                if (u.email.equalsIgnoreCase(p(s, "email").trim()) && u.password.equals(p(s, "password"))) {
                    String token = new BigInteger(130, random).toString(32);
                    tokens.put(token, u);
                    Map<String, Object> r = new LinkedHashMap<String, Object>();
                    r.put("token", token);
                    r.put("passwordChanged", u.passwordChanged);
                    return json(r);
                }
            }
            return text(Response.Status.UNAUTHORIZED, TEXT, "E-mail ou senha inválidos.");
        }
        if (!parts[1].equals("api") && !parts[1].equals("books")) return notFound();
        User user = tokens.get(p(s, "token"));
        if (user == null) return text(Response.Status.UNAUTHORIZED, TEXT, "Token inválido.");
        if (parts[1].equals("books")) return parts.length < 4 ? notFound() : book(s, user, parts);

        if (uri.equals("/api/password") && m == Method.POST) {
            String password = p(s, "password");
            String reason = !user.email.equalsIgnoreCase(p(s, "user").trim()) ? "Usuário não corresponde à sessão."
                    : password.length() < 8 ? "A senha deve ter pelo menos 8 caracteres."
                    : !password.equals(p(s, "confirmation")) ? "A senha e a confirmação não conferem." : null;
            if (reason != null) return text(Response.Status.BAD_REQUEST, TEXT, reason);
            user.password = password;
            user.passwordChanged = true;
            return json(new HashMap<String, Object>());
        }
        if (uri.equals("/api/books")) {
            List<Item> list = new ArrayList<Item>();
            for (Item b : books.values()) if (b.category.equals(p(s, "category"))) list.add(b);
            return page(s, list);
        }
        if (uri.equals("/api/search")) {
            String q = p(s, "q").trim().toLowerCase(Locale.ROOT);
            List<Item> list = new ArrayList<Item>();
            for (Item b : books.values()) {
                if (q.length() > 0 && (b.title.toLowerCase(Locale.ROOT).contains(q)
                        || b.author.toLowerCase(Locale.ROOT).contains(q))) list.add(b);
            }
            return books(s, list);
        }
        if (uri.equals("/api/indicated")) return books(s, items(user.indicated));
        if (uri.equals("/api/reading")) return page(s, items(set(reading, user)));
        if (uri.equals("/api/favorites")) return books(s, items(set(favorites, user)));
        if (parts.length == 4 && parts[2].equals("favorites") && (m == Method.POST || m == Method.DELETE)) {
            if (!books.containsKey(parts[3])) return notFound();
            if (m == Method.POST) set(favorites, user).add(parts[3]);
            else set(favorites, user).remove(parts[3]);
            return json(new HashMap<String, Object>());
        }
        return notFound();
    }

    /** /books/<slug>/read and /books/<slug>/files/<path>. */
    private Response book(IHTTPSession s, User user, String[] parts) throws IOException {
        Item b = books.get(parts[2]);
        if (b == null) return notFound();
        if (parts.length == 4 && parts[3].equals("read")) {
            Set<String> list = set(reading, user);
            if (!list.contains(b.slug) && list.size() >= 3) {
                return text(Response.Status.FORBIDDEN, HTML,
                        "<html><body><p>Você já tem três livros na sua lista de leitura.</p></body></html>");
            }
            list.add(b.slug);
            String page = new String(Files.readAllBytes(new File("src/main/assets/Arvore de Livros.htm").toPath()),
                    StandardCharsets.UTF_8);
            String script = "<script>var source = " + gson.toJson(structure(b)) + "; BookLoader('" + b.slug + "');</script>";
            int end = page.lastIndexOf("</body>");
            page = page.substring(0, end) + script + page.substring(end);
            return text(Response.Status.OK, HTML, page);
        }
        String path = parts.length == 5 && parts[3].equals("files") ? parts[4] : "";
        if (b.layout.equals("pdf") && path.equals(b.slug + ".pdf")) return bytes("application/pdf", pdf(b));
        if (b.layout.equals("dynamic") && path.equals("json_files/structure.js")) {
            return text(Response.Status.OK, "application/javascript; charset=utf-8",
                    "var structure = " + gson.toJson(structure(b)) + ";");
        }
        return notFound();
    }

    private Map<String, Object> structure(Item b) {
        List<Map<String, String>> chapters = new ArrayList<Map<String, String>>();
        for (int i = 0; i < b.pages.size(); i++) {
            Map<String, String> c = new LinkedHashMap<String, String>();
            c.put("title", "Capítulo " + (i + 1));
            c.put("text", "<p>" + b.pages.get(i).replace("&", "&amp;").replace("<", "&lt;") + "</p>");
            chapters.add(c);
        }
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("slug", b.slug);
        r.put("title", b.title);
        r.put("chapters", chapters);
        return r;
    }

    private byte[] pdf(Item b) throws IOException {
        PDDocument doc = new PDDocument();
        try {
            for (String text : b.pages) {
                PDPage page = new PDPage(PDRectangle.A5);
                doc.addPage(page);
                PDPageContentStream cs = new PDPageContentStream(doc, page);
                cs.beginText();
                cs.setFont(PDType1Font.HELVETICA, 14);
                cs.setLeading(20);
                cs.newLineAtOffset(40, page.getMediaBox().getHeight() - 60);
                String line = "";
                for (String word : text.split("\\s+")) {
                    if (line.length() + word.length() > 40) {
                        cs.showText(line);
                        cs.newLine();
                        line = "";
                    }
                    line = line.isEmpty() ? word : line + " " + word;
                }
                cs.showText(line);
                cs.endText();
                cs.close();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        } finally {
            doc.close();
        }
    }

    private Response cover(Item b) throws IOException {
        int w = 120, h = 180;
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, Integer.decode(b.color));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return bytes("image/png", out.toByteArray());
    }

    private Response books(IHTTPSession s, List<Item> list) {
        String host = s.getHeaders().get("host");
        if (host == null) host = "127.0.0.1:" + getListeningPort();
        List<Map<String, String>> r = new ArrayList<Map<String, String>>();
        for (Item b : list) {
            Map<String, String> o = new LinkedHashMap<String, String>();
            o.put("slug", b.slug);
            o.put("title", b.title);
            o.put("author", b.author);
            o.put("synopsis", b.synopsis);
            o.put("coverUrl", "http://" + host + "/covers/" + b.slug + ".png");
            o.put("bookUrl", "/books/" + b.slug + "/read");
            o.put("layout", b.layout);
            r.add(o);
        }
        return json(r);
    }

    private Response page(IHTTPSession s, List<Item> list) {
        int size = number(p(s, "size"), 10), from = (number(p(s, "page"), 1) - 1) * size;
        boolean none = from < 0 || size < 1 || from >= list.size();
        return books(s, none ? new ArrayList<Item>() : list.subList(from, Math.min(from + size, list.size())));
    }

    private List<Item> items(Collection<String> slugs) {
        List<Item> r = new ArrayList<Item>();
        if (slugs != null) for (String slug : slugs) if (books.containsKey(slug)) r.add(books.get(slug));
        return r;
    }

    private static Set<String> set(Map<User, Set<String>> map, User u) {
        if (!map.containsKey(u)) map.put(u, new LinkedHashSet<String>());
        return map.get(u);
    }

    private static String p(IHTTPSession s, String name) {
        List<String> v = s.getParameters().get(name);
        return v == null || v.isEmpty() || v.get(0) == null ? "" : v.get(0);
    }

    private static int number(String v, int otherwise) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private Response json(Object o) {
        return text(Response.Status.OK, JSON, gson.toJson(o));
    }

    private static Response text(Response.Status status, String mime, String body) {
        return newFixedLengthResponse(status, mime, body);
    }

    private static Response bytes(String mime, byte[] b) {
        return newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(b), b.length);
    }

    private static Response notFound() {
        return text(Response.Status.NOT_FOUND, TEXT, "Não encontrado.");
    }
}
