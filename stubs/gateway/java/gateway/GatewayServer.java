/*
 * Stand-in for the app's content gateway (the xml.php server the app reaches at api.example,
 * init.example and content.example), which can't be had here. A small working replacement on
 * 127.0.0.1:80 that serves the event's content from stubs/gateway/data/content.xml and computes
 * each answer from the request: GET /gw/xml.php?task=N&... answers XML with root <response>, and
 * /cfw/images/NAME serves the image files of stubs/gateway/data/images. The test JVM's hosts file
 * (stubs/gateway/hosts, given with -Djdk.net.hosts.file) points the app's host names here.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class GatewayServer {
	private static final File DATA = new File(System.getProperty("gateway.data", "stubs/gateway/data"));
	private static final String IMAGES = "/cfw/images/";

	/** Every request's parameters, in the order they came; for the tests to read. */
	public static final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private static HttpServer server;
	private static Element content;
	private static final Map<String, Integer> dbIds = new HashMap<String, Integer>();
	private static final Map<String, Integer> clicks = new HashMap<String, Integer>();

	private GatewayServer() {
	}

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		content = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(DATA, "content.xml")).getDocumentElement();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
		server.createContext("/gw/xml.php", GatewayServer::gateway);
		server.createContext(IMAGES, GatewayServer::image);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	private static void gateway(HttpExchange ex) throws IOException {
		Map<String, String> q = new LinkedHashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String part : query == null ? new String[0] : query.split("&")) {
			int eq = part.indexOf('=');
			String name = eq < 0 ? part : part.substring(0, eq);
			q.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
		}
		requests.add(q);
		String body;
		try {
			body = answer(q, "http://" + ex.getRequestHeaders().getFirst("Host") + IMAGES);
		} catch (RuntimeException e) {
			body = "<response/>";
		}
		send(ex, 200, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void image(HttpExchange ex) throws IOException {
		File file = new File(DATA, "images/" + new File(ex.getRequestURI().getPath()).getName());
		if (file.isFile()) {
			send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String answer(Map<String, String> q, String images) {
		String task = q.getOrDefault("task", "");
		Xml r = new Xml(images);
		switch (task) {
		case "init":
			synchronized (dbIds) {
				String device = q.getOrDefault("di", "");
				dbIds.putIfAbsent(device, 1001 + dbIds.size());
				r.field("db_id", String.valueOf(dbIds.get(device)));
			}
			break;
		case "999":
			synchronized (clicks) {
				String banner = q.getOrDefault("bannerID", "");
				r.field("bannerID", banner);
				r.field("clicks", String.valueOf(clicks.merge(banner, 1, Integer::sum)));
			}
			break;
		case "1":
			Element banners = child(content, "banners");
			r.field("topLogoURL", banners.getAttribute("topLogoURL"));
			r.items("banner", fieldsOf(children(banners, "banner")));
			break;
		case "2":
			r.fields(fields(child(content, "home")));
			r.items("locationList", fieldsOf(children(child(content, "locations"), "location")));
			optionsList(r, list("2"));
			break;
		case "14":
		case "20":
			search(r, q.getOrDefault("searchString", ""));
			break;
		case "182":
			ages(r, q.getOrDefault("date", ""));
			break;
		case "183":
			round(r, q.getOrDefault("date", ""), q.getOrDefault("age", ""));
			break;
		case "196":
		case "197":
			topTen(r, task);
			break;
		default:
			Element list = list(task);
			if (list != null) {
				optionsList(r, list);
			} else {
				page(r, q.containsKey("dataID") ? q.get("dataID") : q.getOrDefault("searchString", task));
			}
		}
		return r.close();
	}

	/** An option list: its attributes as fields, its rows as optionsList items. */
	private static void optionsList(Xml r, Element list) {
		Map<String, String> head = fields(list);
		head.remove("task");
		r.fields(head);
		r.items("optionsList", fieldsOf(children(list, "row")));
	}

	/** The item named by key, with all its fields; an unknown key answers an empty response. */
	private static void page(Xml r, String key) {
		NodeList items = content.getElementsByTagName("item");
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			if (item.getAttribute("id").equals(key)) {
				r.fields(fields(item));
				return;
			}
		}
	}

	/**
	 * searchString: category, six time values, six location values (selected, type, id, 0,
	 * longitude, latitude), "0+0" and the search term, comma-separated, '+' between values.
	 */
	private static void search(Xml r, String searchString) {
		String[] groups = (searchString + ",,,,").split(",", -1);
		String[] time = groups[1].split("\\+", -1);
		String[] loc = groups[2].split("\\+", -1);
		String term = groups[4].replace('+', ' ').trim().toLowerCase();
		boolean onDate = time.length > 5 && time[4].equals("1");
		String date = onDate ? normalDate(time[5]) : null;

		String locationText = "Current Location";
		String lon = loc.length > 5 ? loc[4] : "";
		String lat = loc.length > 5 ? loc[5] : "";
		if (loc.length > 2 && loc[1].equals("2")) {
			for (Element l : children(child(content, "locations"), "location")) {
				if (l.getAttribute("id").equals(loc[2])) {
					locationText = l.getAttribute("name");
					lon = l.getAttribute("longitude");
					lat = l.getAttribute("latitude");
				}
			}
		}

		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Element category = null;
		for (Element c : children(content, "category")) {
			if (c.getAttribute("name").equals(groups[0])) {
				category = c;
			}
		}
		for (Element item : category == null ? new ArrayList<Element>() : children(category, "item")) {
			Map<String, String> f = fields(item);
			String text = String.join(" ", f.values()).toLowerCase();
			boolean match = date == null || date.equals(normalDate(item.getAttribute("date")));
			for (String word : term.isEmpty() ? new String[0] : term.split("\\s+")) {
				match &= text.contains(word);
			}
			if (match) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (String name : new String[] { "id", "title", "open", "latitude", "longitude" }) {
					row.put(name, f.get(name));
				}
				row.put("action", "15");
				row.put("dist", distance(lat, lon, f.get("latitude"), f.get("longitude")));
				rows.add(row);
			}
		}
		r.field("pageCaption", category == null ? "" : category.getAttribute("caption"));
		r.field("locationText", locationText);
		r.field("timeText", date == null ? "-" : date);
		r.items("searchResult", rows);
	}

	/** "2011-6-4" and "2011-06-04" alike become "2011-06-04". */
	private static String normalDate(String ymd) {
		String[] p = ymd.split("-");
		if (p.length != 3) {
			return ymd;
		}
		try {
			return String.format("%04d-%02d-%02d", Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
		} catch (NumberFormatException e) {
			return ymd;
		}
	}

	/** Great-circle distance in km with one decimal, or "" where a point is unknown. */
	private static String distance(String lat1, String lon1, String lat2, String lon2) {
		try {
			double p1 = Math.toRadians(Double.parseDouble(lat1)), p2 = Math.toRadians(Double.parseDouble(lat2));
			double dl = Math.toRadians(Double.parseDouble(lon2) - Double.parseDouble(lon1));
			double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
			return String.format(java.util.Locale.ROOT, "%.1f", 6371 * 2 * Math.asin(Math.sqrt(a)));
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** The age classes that raced on that date. */
	private static void ages(Xml r, String date) {
		LinkedHashSet<String> ages = new LinkedHashSet<String>();
		for (Element round : children(content, "round")) {
			if (round.getAttribute("date").equals(date)) {
				ages.add(round.getAttribute("age"));
			}
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String age : ages) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("headline", age);
			row.put("searchString", age);
			row.put("action", "183");
			rows.add(row);
		}
		r.field("pageCaption", "Results " + date);
		r.items("searchResult", rows);
	}

	/** The riders of a round, ranked by time, with the gap to the winner. */
	private static void round(Xml r, String date, String age) {
		List<Element> riders = new ArrayList<Element>();
		for (Element round : children(content, "round")) {
			if (round.getAttribute("date").equals(date) && round.getAttribute("age").equals(age)) {
				riders.addAll(children(round, "rider"));
			}
		}
		riders.sort(Comparator.comparingDouble(e -> Double.parseDouble(e.getAttribute("time"))));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < riders.size(); i++) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("id", String.valueOf(i + 1));
			row.put("fullname", riders.get(i).getAttribute("fullname"));
			row.put("rank", String.valueOf(i + 1));
			if (i > 0) {
				double gap = Double.parseDouble(riders.get(i).getAttribute("time"))
						- Double.parseDouble(riders.get(0).getAttribute("time"));
				row.put("gap", String.format(java.util.Locale.ROOT, "+%.3f", gap));
			}
			rows.add(row);
		}
		r.field("pageCaption", age + " " + date);
		r.items("searchResult", rows);
	}

	/** The ten riders with the most points, ranked. */
	private static void topTen(Xml r, String task) {
		for (Element standings : children(content, "standings")) {
			if (standings.getAttribute("task").equals(task)) {
				List<Element> riders = children(standings, "rider");
				riders.sort(Comparator.comparingInt(e -> -Integer.parseInt(e.getAttribute("points"))));
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (int i = 0; i < Math.min(10, riders.size()); i++) {
					Map<String, String> row = new LinkedHashMap<String, String>();
					row.put("headline", riders.get(i).getAttribute("headline"));
					row.put("rank", String.valueOf(i + 1));
					row.put("points", riders.get(i).getAttribute("points"));
					rows.add(row);
				}
				r.field("pageCaption", standings.getAttribute("pageCaption"));
				r.items("optionsList", rows);
			}
		}
	}

	private static Element list(String task) {
		for (Element list : children(content, "list")) {
			if (list.getAttribute("task").equals(task)) {
				return list;
			}
		}
		return null;
	}

	private static Element child(Element parent, String name) {
		return children(parent, name).get(0);
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/** An element's attributes, then its child elements' texts. */
	private static Map<String, String> fields(Element e) {
		Map<String, String> f = new LinkedHashMap<String, String>();
		NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			f.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				f.put(n.getNodeName(), n.getTextContent());
			}
		}
		return f;
	}

	private static List<Map<String, String>> fieldsOf(List<Element> elements) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Element e : elements) {
			list.add(fields(e));
		}
		return list;
	}

	/** Writes a <response> document. */
	private static final class Xml {
		private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><response>");
		private final String images;

		Xml(String images) {
			this.images = images;
		}

		void field(String name, String value) {
			sb.append('<').append(name).append('>');
			for (char c : (value == null ? "" : value.replace("{images}", images)).toCharArray()) {
				sb.append(c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;" : String.valueOf(c));
			}
			sb.append("</").append(name).append('>');
		}

		void fields(Map<String, String> fields) {
			for (Map.Entry<String, String> e : fields.entrySet()) {
				field(e.getKey(), e.getValue());
			}
		}

		void items(String list, List<Map<String, String>> items) {
			sb.append('<').append(list).append('>');
			for (Map<String, String> item : items) {
				sb.append('<').append(list).append("_item>");
				fields(item);
				sb.append("</").append(list).append("_item>");
			}
			sb.append("</").append(list).append('>');
		}

		String close() {
			return sb.append("</response>").toString();
		}
	}
}
