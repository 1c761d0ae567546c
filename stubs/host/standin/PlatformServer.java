// Stand-in for the face-authentication platform server, which can't be had: one HTTP server on
// 127.0.0.1:18765 (JDK com.sun.net.httpserver) answering
//   - the SOAP calls of znit.face.util.NewWebService   (/znitPlatform/services/FaceRemM),
//   - the SOAP calls of znit.face.util.WebService      (/face/default.asmx and /SFRService.asmx,
//     reached through the http.proxyHost/http.proxyPort setting, so with absolute request URIs),
//   - the identify POST of SGFace*Activity             (/face/FaceIdentifyServer, method identifyImg),
//   - the update folder of AutoUpdate                  (/ZniUIAS/userfiles/files/UpdatedFilesAndroid/
//     UpdatedFilesSelfFace/<file>, served from -Dstandin.updateDir, default stubs/host/update).
// People, apps, organisations, face templates, history and reviews come from the data file
// (-Dstandin.dataFile, default stubs/host/platform-data.xml); what the calls add or change is kept
// in memory until reload(). Identification is a plain pixel comparison: the mean colour of the
// bright (face) region of the submitted image against that of the person's stored faces.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PlatformServer {
    public static final int PORT = 18765;
    public static final String UPDATE_PATH = "/ZniUIAS/userfiles/files/UpdatedFilesAndroid/UpdatedFilesSelfFace/";
    private static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";
    private static final String PLATFORM_NS = "http://facerem.znitplatform/";
    private static final String DOTNET_NS = "http://tempuri.org/";
    /** Largest distance between mean face colours (RGB, 0..255 each) that still counts as the same person. */
    private static final double MATCH_DISTANCE = 30;

    private static HttpServer server;

    static class Person {
        String idCard, name, gender, birthday, nationality, residence, postCode, faceStatus, photo;
        final Map<String, String> apps = new LinkedHashMap<>(); // appId -> office (organisation id)
        final List<String> templates = new ArrayList<>();
    }

    static class Record {
        String idCard, appId, time, method, face;
    }

    static class Review {
        String idCard, type, faceStatus;
    }

    private static final Map<String, String> appNames = new HashMap<>();
    private static final Map<String, Map<String, String>> orgs = new HashMap<>();
    private static final Map<String, Person> people = new HashMap<>();
    private static final List<Record> history = new ArrayList<>();
    private static final List<Review> reviews = new ArrayList<>();

    public static void main(String[] args) {
        start();
        System.out.println("PlatformServer answering on http://127.0.0.1:" + PORT);
    }

    /**
     * Starts the server once per JVM; later calls return at once. When the port is taken (a copy
     * of this class in another class loader, or a standalone run, already serves it) it returns
     * quietly too: then that copy answers, and reload()/reviews() here do not reach it.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        reload();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            return;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/znitPlatform/services/FaceRemM", ex -> serve(ex, "platform"));
        server.createContext("/face/default.asmx", ex -> serve(ex, "legacy"));
        server.createContext("/SFRService.asmx", ex -> serve(ex, "legacy"));
        server.createContext("/face/FaceIdentifyServer", ex -> serve(ex, "identify"));
        server.createContext(UPDATE_PATH, ex -> serve(ex, "update"));
        server.start();
    }

    /** Loads the data file again, dropping everything the calls added or changed. */
    public static synchronized void reload() {
        String path = System.getProperty("standin.dataFile", "stubs/host/platform-data.xml");
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            root = f.newDocumentBuilder().parse(new File(path)).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
        appNames.clear();
        orgs.clear();
        people.clear();
        history.clear();
        reviews.clear();
        for (Element a : elements(elements(root, "apps").get(0), "app")) {
            appNames.put(a.getAttribute("id"), a.getAttribute("name"));
        }
        for (Element o : elements(root, "org")) {
            Map<String, String> org = new LinkedHashMap<>();
            for (String k : new String[] {"name", "department", "address", "postCode", "tel", "mail"}) {
                org.put(k, o.getAttribute(k));
            }
            orgs.put(o.getAttribute("id"), org);
        }
        for (Element e : elements(root, "person")) {
            Person p = new Person();
            p.idCard = e.getAttribute("idCard");
            p.name = e.getAttribute("name");
            p.gender = e.getAttribute("gender");
            p.birthday = e.getAttribute("birthday");
            p.nationality = e.getAttribute("nationality");
            p.residence = e.getAttribute("residence");
            p.postCode = e.getAttribute("postCode");
            p.faceStatus = e.getAttribute("faceStatus");
            for (Element a : elements(e, "app")) {
                p.apps.put(a.getAttribute("id"), a.getAttribute("office"));
            }
            p.photo = elements(e, "photo").get(0).getTextContent().trim();
            for (Element t : elements(e, "template")) {
                p.templates.add(t.getTextContent().trim());
            }
            people.put(p.idCard, p);
        }
        for (Element e : elements(root, "record")) {
            Record r = new Record();
            r.idCard = e.getAttribute("idCard");
            r.appId = e.getAttribute("appId");
            r.time = e.getAttribute("time");
            r.method = e.getAttribute("method");
            r.face = e.getTextContent().trim();
            history.add(r);
        }
        for (Element e : elements(root, "review")) {
            Review r = new Review();
            r.idCard = e.getAttribute("idCard");
            r.type = e.getAttribute("type");
            r.faceStatus = e.getAttribute("faceStatus");
            reviews.add(r);
        }
    }

    private static void serve(HttpExchange ex, String kind) throws IOException {
        try {
            synchronized (PlatformServer.class) {
                switch (kind) {
                    case "platform":
                        platform(ex);
                        break;
                    case "legacy":
                        legacy(ex);
                        break;
                    case "identify":
                        identify(ex);
                        break;
                    default:
                        update(ex);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The review submissions kept for a person, oldest first, each as "type faceStatus" (e.g. "appeal 8"). */
    public static synchronized List<String> reviews(String idCard) {
        List<String> list = new ArrayList<>();
        for (Review r : reviews) {
            if (r.idCard.equals(idCard)) {
                list.add(r.type + " " + r.faceStatus);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- NewWebService (FaceRemM)

    private static void platform(HttpExchange ex) throws Exception {
        Map<String, List<String>> in = new HashMap<>();
        String op = readSoap(ex, in);
        String idCard = first(in, "idCard");
        String appId = first(in, "appId");
        Person p = people.get(idCard);
        StringBuilder out = new StringBuilder();
        switch (op) {
            case "getAppInfoByIDCard":
                if (p != null) {
                    for (String id : p.apps.keySet()) {
                        out.append("<return>").append(el("appId", id)).append(el("appName", appNames.get(id)))
                                .append("</return>");
                    }
                }
                break;
            case "GetPersonInfo":
                if (p != null && p.apps.containsKey(appId)) {
                    out.append("<return>").append(el("IDCard", p.idCard)).append(el("PersonName", p.name))
                            .append(el("Gender", p.gender)).append(el("Birthday", p.birthday))
                            .append(el("Nationality", p.nationality)).append(el("PermanentResidence", p.residence))
                            .append(el("PermPostCode", p.postCode)).append(el("IDPhoto", p.photo))
                            .append(el("FaceStatus", p.faceStatus)).append(el("officeId", p.apps.get(appId)))
                            .append("</return>");
                }
                break;
            case "GetFaceHistory":
                for (Record r : records(idCard, appId)) {
                    out.append("<return>").append(el("identifyTime", r.time))
                            .append(el("faceIdentifyMethod", r.method)).append(el("showFace", r.face))
                            .append("</return>");
                }
                break;
            case "getLastIdentifyTime":
                List<Record> rs = records(idCard, appId);
                if (!rs.isEmpty()) {
                    out.append(el("return", rs.get(0).time));
                }
                break;
            case "QueryApp_Org":
                String office = first(in, "officeId");
                if (p != null && p.apps.containsValue(office) && orgs.containsKey(office)) {
                    out.append("<return>");
                    for (Map.Entry<String, String> e : orgs.get(office).entrySet()) {
                        out.append(el(e.getKey().equals("name") ? "orgName" : e.getKey(), e.getValue()));
                    }
                    out.append("</return>");
                }
                break;
            case "saveFaceData":
            case "subAppeal":
                out.append(el("return", review(op.equals("subAppeal") ? "appeal" : "audit", p, in)));
                break;
            default:
                fault(ex, "unknown operation " + op);
                return;
        }
        soap(ex, PLATFORM_NS, op, out.toString());
    }

    /** The person's history for one app (every app when appId is null), newest first. */
    private static List<Record> records(String idCard, String appId) {
        List<Record> list = new ArrayList<>();
        for (Record r : history) {
            if (r.idCard.equals(idCard) && (appId == null || r.appId.equals(appId))) {
                list.add(r);
            }
        }
        list.sort((a, b) -> b.time.compareTo(a.time));
        return list;
    }

    /**
     * A manual-review submission (audit of the failed attempt's face data, or an appeal with the
     * captured images). Allowed from status 5 to 6 and from 2 to 8; the person takes the new status.
     */
    private static String review(String type, Person p, Map<String, List<String>> in) {
        String status = first(in, "faceStatus");
        String appId = first(in, "appId");
        List<String> faces = in.getOrDefault("faceImg", new ArrayList<>());
        String error = null;
        if (p == null || !p.apps.containsKey(appId)) {
            error = "该人员未在此应用采集";
        } else if (!p.name.equals(first(in, "userName"))) {
            error = "姓名与身份证号不符";
        } else if (!(("5".equals(p.faceStatus) && "6".equals(status)) || ("2".equals(p.faceStatus) && "8".equals(status)))) {
            error = "当前人脸状态" + p.faceStatus + "不能提交审核";
        } else if (faces.isEmpty() || decode(faces.get(0)) == null) {
            error = "没有可审核的人脸图像";
        }
        if (error != null) {
            return "{\"code\":\"1\",\"msg\":" + q(error) + "}";
        }
        Review r = new Review();
        r.idCard = p.idCard;
        r.type = type;
        r.faceStatus = status;
        reviews.add(r);
        p.faceStatus = status;
        return "{\"code\":\"0\",\"msg\":" + q(type.equals("appeal") ? "申诉已提交" : "已提交人工审核")
                + ",\"faceStatus\":" + q(status) + "}";
    }

    // ---------------------------------------------------------------- WebService (.asmx)

    private static void legacy(HttpExchange ex) throws Exception {
        Map<String, List<String>> in = new HashMap<>();
        String op = readSoap(ex, in);
        Person p = people.get(first(in, "IDCard"));
        String result;
        List<Map<String, String>> rows = new ArrayList<>();
        switch (op) {
            case "GetFaceTemplate":
                if (p != null) {
                    int max = Integer.parseInt(first(in, "MaxTemplNum"));
                    for (String t : p.templates.subList(0, Math.min(max, p.templates.size()))) {
                        rows.add(row("FeatureData", t));
                    }
                }
                result = dataSet(rows);
                break;
            case "GetPersonInfo":
                if (p != null && p.name.equals(first(in, "PersonName"))) {
                    rows.add(row("Birthday", p.birthday, "FaceStatus", p.faceStatus, "Gender", p.gender,
                            "IDPhoto", p.photo, "PermanentResidence", p.residence, "Ethnicity", p.nationality,
                            "PermPostCode", p.postCode));
                }
                result = dataSet(rows);
                break;
            case "GetFaceHistory":
                // the legacy service knows the methods 1..5 only
                for (Record r : p == null ? new ArrayList<Record>() : records(p.idCard, null)) {
                    if (r.method.matches("[1-5]")) {
                        rows.add(row("IdentifyTime", r.time.replace(' ', 'T') + "+08:00", "ShowFace", r.face,
                                "FaceIdentifyMethod", r.method));
                    }
                }
                result = dataSet(rows);
                break;
            case "GetExtraPersonInfo":
                if (p != null && !p.apps.isEmpty()) {
                    rows.add(row("AdminOrgID", p.apps.values().iterator().next()));
                }
                result = dataSet(rows);
                break;
            case "QueryApp_Org":
                Map<String, String> org = orgs.get(first(in, "OrgID"));
                if (org != null) {
                    rows.add(row("Mail", org.get("mail"), "OrgName", org.get("name"), "Address", org.get("address"),
                            "Department", org.get("department"), "Tel", org.get("tel"), "PostCode", org.get("postCode")));
                }
                result = dataSet(rows);
                break;
            case "InsertIdentifyFace":
                result = "0";
                if (p != null) {
                    Record r = new Record();
                    r.idCard = p.idCard;
                    r.appId = "";
                    r.time = first(in, "IdentifyTime");
                    r.method = first(in, "FaceIdentifyMethod");
                    r.face = first(in, "ShowFace");
                    history.add(r);
                    result = "1";
                }
                break;
            case "GetLastCroppedFace":
                List<Record> rs = p == null ? new ArrayList<Record>() : records(p.idCard, null);
                result = rs.isEmpty() ? "" : x(rs.get(0).face);
                break;
            case "ShowPhoto":
                result = p == null ? "" : x(p.photo);
                break;
            case "GetIsPhotoEnroll":
                result = p != null && !p.templates.isEmpty() ? "1" : "0";
                break;
            case "recogOneImageFaceSoapIn":
                result = recog(in);
                break;
            case "sfrCompare":
                result = sfrCompare(in);
                break;
            default:
                fault(ex, "unknown operation " + op);
                return;
        }
        soap(ex, DOTNET_NS, op, "<" + op + "Result>" + result + "</" + op + "Result>");
    }

    /** pColorData is the base64 of width x height RGB bytes; "1" when it shows the person. */
    private static String recog(Map<String, List<String>> in) {
        Person p = people.get(first(in, "p_PersonID"));
        int w = Integer.parseInt(first(in, "p_width"));
        int h = Integer.parseInt(first(in, "p_height"));
        byte[] rgb = Base64.getMimeDecoder().decode(first(in, "pColorData"));
        if (p == null || rgb.length < w * h * 3) {
            return "0";
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < w * h; i++) {
            img.setRGB(i % w, i / w, (rgb[3 * i] & 255) << 16 | (rgb[3 * i + 1] & 255) << 8 | (rgb[3 * i + 2] & 255));
        }
        List<String> refs = new ArrayList<>();
        if ("1".equals(first(in, "p_IsPhotoEnroll"))) {
            int n = Integer.parseInt(first(in, "p_EnrolledFaceNum"));
            refs.addAll(p.templates.subList(0, Math.min(n, p.templates.size())));
        } else {
            refs.add(p.photo);
        }
        for (String ref : refs) {
            BufferedImage r = decode(ref);
            if (r != null && distance(faceColour(img), faceColour(r)) <= MATCH_DISTANCE) {
                return "1";
            }
        }
        return "0";
    }

    /** Similarity of two images in percent (0..100). */
    private static String sfrCompare(Map<String, List<String>> in) throws IOException {
        BufferedImage a = image(Base64.getMimeDecoder().decode(first(in, "image1")), Integer.parseInt(first(in, "image1Length")));
        BufferedImage b = image(Base64.getMimeDecoder().decode(first(in, "image2")), Integer.parseInt(first(in, "image2Length")));
        if (a == null || b == null) {
            return "0";
        }
        return "" + Math.round(100 * similarity(distance(faceColour(a), faceColour(b))));
    }

    private static BufferedImage image(byte[] bytes, int length) throws IOException {
        return ImageIO.read(new ByteArrayInputStream(bytes, 0, Math.min(length, bytes.length)));
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A .NET DataSet answer: schema, then a diffgram holding NewDataSet/Table rows (empty when none). */
    private static String dataSet(List<Map<String, String>> rows) {
        StringBuilder sb = new StringBuilder("<xs:schema id=\"NewDataSet\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"/>");
        sb.append("<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"");
        if (rows.isEmpty()) {
            return sb.append("/>").toString();
        }
        sb.append("><NewDataSet xmlns=\"\">");
        for (int i = 0; i < rows.size(); i++) {
            sb.append("<Table diffgr:id=\"Table").append(i + 1).append("\">");
            for (Map.Entry<String, String> e : rows.get(i).entrySet()) {
                sb.append(el(e.getKey(), e.getValue()));
            }
            sb.append("</Table>");
        }
        return sb.append("</NewDataSet></diffgr:diffgram>").toString();
    }

    // ---------------------------------------------------------------- identify POST

    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"");

    private static void identify(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        // datas is a flat JSON object of strings, built by concatenation on the device
        Map<String, String> datas = new HashMap<>();
        Matcher m = FIELD.matcher(form.getOrDefault("datas", ""));
        while (m.find()) {
            datas.put(m.group(1), m.group(2));
        }
        String idCard = datas.get("idCard");
        String appId = datas.get("appId");
        Person p = people.get(idCard);
        String answer;
        if (!"identifyImg".equals(form.get("method"))) {
            answer = failure("不支持的方法：" + form.get("method"), 0);
        } else if (p == null || !p.apps.containsKey(appId)) {
            answer = failure("该人员未在此应用采集", 0);
        } else if (!"5".equals(p.faceStatus) && !"2".equals(p.faceStatus)) {
            answer = failure("当前人脸状态不能认证，请联系管理员审核", p.templates.size());
        } else {
            List<String> refs = p.templates.isEmpty() ? List.of(p.photo) : p.templates;
            String best = null;
            double bestDistance = Double.MAX_VALUE;
            for (String img : datas.getOrDefault("verifyImg", "").split("#")) {
                BufferedImage shot = img.trim().isEmpty() ? null : decode(img);
                if (shot == null) {
                    continue;
                }
                double[] colour = faceColour(shot);
                for (String ref : refs) {
                    double d = distance(colour, faceColour(decode(ref)));
                    if (d < bestDistance) {
                        bestDistance = d;
                        best = img.replaceAll("\\s", "");
                    }
                }
            }
            if (best == null) {
                answer = failure("未能识别上传的人脸图像", p.templates.size());
            } else {
                String time = now();
                boolean match = bestDistance <= MATCH_DISTANCE;
                if (match) {
                    Record r = new Record();
                    r.idCard = idCard;
                    r.appId = appId;
                    r.time = time;
                    r.method = datas.getOrDefault("faceIdentifyMethod", "7");
                    r.face = best;
                    history.add(r);
                }
                answer = "{\"code\":\"0\",\"result\":\"" + (match ? "1" : "0") + "\",\"msg\":"
                        + q(match ? "认证通过" : "人脸比对不一致") + ",\"templateNum\":" + p.templates.size()
                        + ",\"faceDataTemp\":{\"faceImg\":" + q(best) + ",\"identifyTime\":" + q(time) + "}}";
            }
        }
        send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static String failure(String msg, int templateNum) {
        return "{\"code\":\"1\",\"result\":\"0\",\"msg\":" + q(msg) + ",\"templateNum\":" + templateNum + "}";
    }

    // ---------------------------------------------------------------- update folder

    private static void update(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(UPDATE_PATH.length());
        File file = new File(System.getProperty("standin.updateDir", "stubs/host/update"), name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, name.endsWith(".xml") ? "text/xml; charset=utf-8" : "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    // ---------------------------------------------------------------- faces

    static BufferedImage decode(String base64) {
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The mean colour of the face: the image is scaled to 32x32, and the pixels brighter than its
     * mean brightness (the face on a darker background, without the dark eyes) are averaged.
     */
    static double[] faceColour(BufferedImage img) {
        BufferedImage s = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = s.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, 32, 32, null);
        g.dispose();
        int[] px = s.getRGB(0, 0, 32, 32, null, 0, 32);
        double mean = 0;
        for (int c : px) {
            mean += luma(c) / px.length;
        }
        double[] sum = new double[3];
        int n = 0;
        for (int pass = 0; pass < 2 && n == 0; pass++) {
            // a plain image has no brighter part: then all of it counts
            for (int c : px) {
                if (pass == 1 || luma(c) > mean) {
                    sum[0] += c >> 16 & 255;
                    sum[1] += c >> 8 & 255;
                    sum[2] += c & 255;
                    n++;
                }
            }
        }
        return new double[] {sum[0] / n, sum[1] / n, sum[2] / n};
    }

    private static double luma(int c) {
        return 0.299 * (c >> 16 & 255) + 0.587 * (c >> 8 & 255) + 0.114 * (c & 255);
    }

    static double distance(double[] a, double[] b) {
        return Math.sqrt(Math.pow(a[0] - b[0], 2) + Math.pow(a[1] - b[1], 2) + Math.pow(a[2] - b[2], 2));
    }

    private static double similarity(double distance) {
        return Math.max(0, 1 - distance / 441.67);
    }

    // ---------------------------------------------------------------- SOAP and HTTP plumbing

    /** Reads a SOAP request: returns the operation and fills its parameters by local name. */
    private static String readSoap(HttpExchange ex, Map<String, List<String>> params) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element env = f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
        Element body = elements(env, "Body").get(0);
        Element op = null;
        for (Node n = body.getFirstChild(); n != null && op == null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                op = (Element) n;
            }
        }
        for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                params.computeIfAbsent(n.getLocalName(), k -> new ArrayList<>()).add(n.getTextContent());
            }
        }
        return op.getLocalName();
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> v = params.get(name);
        return v == null ? null : v.get(0);
    }

    private static void soap(HttpExchange ex, String ns, String op, String inner) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV12 + "\"><soap:Body><"
                + op + "Response xmlns=\"" + ns + "\">" + inner + "</" + op + "Response></soap:Body></soap:Envelope>";
        send(ex, 200, "application/soap+xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void fault(HttpExchange ex, String reason) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV12 + "\"><soap:Body><soap:Fault>"
                + "<soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">" + x(reason)
                + "</soap:Text></soap:Reason></soap:Fault></soap:Body></soap:Envelope>";
        send(ex, 500, "application/soap+xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The descendants of parent with that local name, in document order. */
    private static List<Element> elements(Element parent, String localName) {
        List<Element> list = new ArrayList<>();
        org.w3c.dom.NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    /** An element with text; left out when there is no text, as a .NET DataSet leaves out null columns. */
    private static String el(String name, String text) {
        return text == null || text.isEmpty() ? "" : "<" + name + ">" + x(text) + "</" + name + ">";
    }

    private static String x(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
