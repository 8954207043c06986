/*
 * Part of the stand-in server (StubServer): the folder store, which can't be had here. Its replies
 * are computed from the files under FOLDER/store/, which StubServer's header describes.
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The folder store's endpoints (/appStore/NAMEASIF.do), each reply computed from FOLDER/store/ on
 * every request. The files are described in StubServer's header.
 */
final class FolderStore {

	private static final int GRID = 4, PAGE = 10, SPREAD = 8, SUGGEST = 10;

	private final StubServer server;
	private final File dir;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	FolderStore(StubServer server, File root) {
		this.server = server;
		this.dir = new File(root, "store");
	}

	/** The reply to NAMEASIF.do, or null for an unknown name. */
	String reply(String name, Map<String, String> form) throws IOException {
		int index = Math.max(0, StubServer.parseInt(nz(form.get("index"))));
		List<JsonObject> apps;
		switch (name) {
		case "queryShortcutSingle": {
			apps = folderApps(form);
			JsonObject r = new JsonObject();
			r.add("dataFirst", batch(apps, 0, GRID));
			JsonObject hot = null;
			for (JsonObject a : apps) {
				if (hot == null || num(a, "downloadCount") > num(hot, "downloadCount")) {
					hot = a;
				}
			}
			if (hot != null) {
				r.add("dataSecond", out(hot));
			}
			r.add("dataThird", page(apps, 0, PAGE));
			return gson.toJson(r);
		}
		case "refreshRecommend": {
			apps = folderApps(form);
			int batches = (apps.size() + GRID - 1) / GRID;
			int next = apps.isEmpty() ? index : (index % batches + 1) % batches;
			return list(next, batch(apps, index, GRID));
		}
		case "queryShortcutDropdown": {
			apps = folderApps(form);
			JsonArray data = page(apps, index * PAGE, PAGE);
			return list(data.size() > 0 ? index + 1 : index, data);
		}
		case "uploadInstallApp": {
			JsonObject a = find("pkgname", nz(form.get("localpkg")));
			return a == null ? "" : str(a, "category");
		}
		case "appCountImmTwo": {
			String event = nz(form.get("event")), id = nz(form.get("id"));
			if (!(event.equals("801") || event.equals("802")) || id.isEmpty()) {
				return "0";
			}
			count(Collections.singletonList(new String[] { event, id }));
			return "1";
		}
		case "queryShortcutInfo":
			return folderList(packages(form.get("localpkg")));
		case "folderapkupdate":
			return server.selfUpdate(form.containsKey("apk") ? form.get("apk") : form.get("versionCode"),
					"store/selfupdate");
		case "searchSpread":
			apps = apps();
			Collections.sort(apps, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					return Long.compare(num(b, "downloadCount"), num(a, "downloadCount"));
				}
			});
			return data(batch(apps, index, SPREAD));
		case "realTimeSearch": {
			StringBuilder sb = new StringBuilder();
			List<JsonObject> hits = search(form.get("key"));
			for (JsonObject a : hits.subList(0, Math.min(SUGGEST, hits.size()))) {
				sb.append(str(a, "title")).append('#');
			}
			// "title#title#" and a line's end: the app drops the last '#' piece
			return sb.length() == 0 ? "0" : sb.append('\n').toString();
		}
		case "searchRequest": {
			JsonArray data = page(search(form.get("key")), index, PAGE);
			return data.size() == 0 ? "0" : data(data);
		}
		case "appDetailScreen": {
			JsonArray data = new JsonArray();
			for (JsonObject a : apps()) {
				if (countId(a).equals(nz(form.get("countId"))) && a.has("screens")) {
					for (JsonElement s : a.getAsJsonArray("screens")) {
						data.add(fileUrl(s.getAsString()));
					}
					break;
				}
			}
			return data(data);
		}
		case "appUpdate": {
			Map<String, Long> held = new HashMap<String, Long>();
			for (String item : nz(form.get("apk")).split("@@")) {
				String[] f = item.split("#", -1); // "", label, pkg, versionName, versionCode, xxxxx
				if (f.length >= 5) { // counted from the end, so a '#' in the label does no harm
					held.put(f[f.length - 4], (long) StubServer.parseInt(f[f.length - 2]));
				}
			}
			JsonArray data = new JsonArray();
			for (JsonObject a : apps()) {
				Long have = held.get(str(a, "pkgname"));
				if (have != null && num(a, "versionCode") > have) {
					data.add(out(a));
				}
			}
			return data.size() == 0 ? "0" : data(data);
		}
		default:
			return null;
		}
	}

	/** appCountFileUploadASIF.do: "1" when the zip's folders.json was read and kept, else "0". */
	String upload(Map<String, byte[]> parts) throws IOException {
		JsonArray events = null;
		try {
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(parts.containsKey("upload")
					? parts.get("upload") : new byte[0]));
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				if (e.getName().endsWith("folders.json")) {
					events = JsonParser.parseString(new String(StubServer.readAll(zip), StandardCharsets.UTF_8)).getAsJsonArray();
				}
			}
		} catch (Exception e) { // a broken zip or JSON
			return "0";
		}
		if (events == null) {
			return "0";
		}
		StringBuilder lines = new StringBuilder();
		List<String[]> counted = new ArrayList<String[]>();
		for (JsonElement e : events) {
			lines.append(gson.toJson(e)).append('\n');
			try { // 801/802 that the app failed to report at once: value is the JSON of its params
				JsonObject o = e.getAsJsonObject();
				String event = str(o, "event");
				if (event.equals("801") || event.equals("802")) {
					counted.add(new String[] { event, str(JsonParser.parseString(str(o, "value")).getAsJsonObject(), "id") });
				}
			} catch (Exception ignored) {
			}
		}
		synchronized (this) {
			dir.mkdirs();
			Files.write(new File(dir, "events.json").toPath(), lines.toString().getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		count(counted);
		return "1";
	}

	/** Adds one to store/counts.json {"801":{"<id>":n},"802":{...}} for each (event, id). */
	private synchronized void count(List<String[]> hits) throws IOException {
		if (hits.isEmpty()) {
			return;
		}
		JsonElement read = read("counts.json");
		JsonObject counts = read != null ? read.getAsJsonObject() : new JsonObject();
		for (String[] hit : hits) {
			if (!counts.has(hit[0])) {
				counts.add(hit[0], new JsonObject());
			}
			JsonObject byId = counts.getAsJsonObject(hit[0]);
			byId.addProperty(hit[1], num(byId, hit[1]) + 1);
		}
		dir.mkdirs();
		Files.write(new File(dir, "counts.json").toPath(), gson.toJson(counts).getBytes(StandardCharsets.UTF_8));
	}

	/** queryShortcutInfoASIF.do: the settings and folders of folders.json, URLs made absolute. */
	private String folderList(Set<String> installed) throws IOException {
		JsonObject settings = settings();
		JsonObject r = new JsonObject();
		for (String k : new String[] { "activeTime", "period", "openAppstore", "storeClass" }) {
			if (settings.has(k)) {
				r.add(k, settings.get(k));
			}
		}
		JsonObject spread = find("pkgname", str(settings, "spread"));
		if (spread != null) {
			r.add("spread", out(spread));
		}
		JsonArray data = new JsonArray();
		for (JsonObject f : folders()) {
			JsonObject o = f.deepCopy();
			if (o.has("iconUrl")) {
				o.addProperty("iconUrl", fileUrl(str(o, "iconUrl")));
			}
			JsonArray icons = new JsonArray();
			if (f.has("icons")) {
				for (JsonElement i : f.getAsJsonArray("icons")) {
					icons.add(fileUrl(i.getAsString()));
				}
			} else { // the icons of the folder's catalogue apps, installed ones first
				List<JsonObject> ordered = new ArrayList<JsonObject>(), others = new ArrayList<JsonObject>();
				for (JsonObject a : appsOf(f, null)) {
					(installed.contains(str(a, "pkgname")) ? ordered : others).add(a);
				}
				ordered.addAll(others);
				for (JsonObject a : ordered.subList(0, Math.min(GRID, ordered.size()))) {
					if (a.has("iconUrl")) {
						icons.add(fileUrl(str(a, "iconUrl")));
					}
				}
			}
			o.add("icons", icons);
			data.add(o);
		}
		r.add("data", data);
		return gson.toJson(r);
	}

	/** The apps of the asked folder's category that localpkg does not list as installed. */
	private List<JsonObject> folderApps(Map<String, String> form) throws IOException {
		JsonObject folder = null;
		for (JsonObject f : folders()) {
			if (str(f, "countId").equals(nz(form.get("countId")))) {
				folder = f;
			}
		}
		Set<String> installed = packages(form.get("localpkg"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject a : appsOf(folder, form.get("recommendType"))) {
			if (!installed.contains(str(a, "pkgname"))) {
				list.add(a);
			}
		}
		return list;
	}

	/**
	 * Catalogue apps whose category is in the folder's "category" list (else its recommendType);
	 * for no folder, in recommendType; all apps when that is empty too.
	 */
	private List<JsonObject> appsOf(JsonObject folder, String recommendType) throws IOException {
		String cats = folder == null ? nz(recommendType)
				: str(folder, "category").isEmpty() ? str(folder, "recommendType") : str(folder, "category");
		Set<String> wanted = new HashSet<String>(Arrays.asList(cats.split(",")));
		wanted.remove("");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject a : apps()) {
			if (wanted.isEmpty() || wanted.contains(str(a, "category"))) {
				list.add(a);
			}
		}
		return list;
	}

	/** Catalogue apps whose title contains key, ignoring case. */
	private List<JsonObject> search(String key) throws IOException {
		List<JsonObject> list = new ArrayList<JsonObject>();
		String k = nz(key).trim().toLowerCase(Locale.ROOT);
		for (JsonObject a : k.isEmpty() ? new ArrayList<JsonObject>() : apps()) {
			if (str(a, "title").toLowerCase(Locale.ROOT).contains(k)) {
				list.add(a);
			}
		}
		return list;
	}

	/** The n-th batch of size apps, wrapping round the list's end. */
	private JsonArray batch(List<JsonObject> list, int n, int size) {
		JsonArray a = new JsonArray();
		if (!list.isEmpty()) {
			int start = n % ((list.size() + size - 1) / size) * size;
			for (int k = 0; k < Math.min(size, list.size()); k++) {
				a.add(out(list.get((start + k) % list.size())));
			}
		}
		return a;
	}

	/** Up to size apps from position from. */
	private JsonArray page(List<JsonObject> list, int from, int size) {
		JsonArray a = new JsonArray();
		for (int i = from; i >= 0 && i < list.size() && i < from + size; i++) {
			a.add(out(list.get(i)));
		}
		return a;
	}

	/** A catalogue app as the app reads it: file names made URLs on this server, size from the apk. */
	private JsonObject out(JsonObject app) {
		JsonObject o = app.deepCopy();
		o.remove("apk");
		o.remove("screens");
		for (String k : new String[] { "iconUrl", "spreadUrl" }) {
			if (o.has(k)) {
				o.addProperty(k, fileUrl(str(o, k)));
			}
		}
		if (app.has("apk")) {
			o.addProperty("fileUrl", fileUrl(str(app, "apk")));
			o.addProperty("size", new File(dir, str(app, "apk")).length());
		}
		o.addProperty("countId", countId(app));
		if (!o.has("adWord")) {
			o.addProperty("adWord", "");
		}
		return o;
	}

	private String fileUrl(String name) {
		return name.contains("://") ? name : server.url("files/store/" + name);
	}

	private static String countId(JsonObject app) {
		return app.has("countId") ? str(app, "countId") : str(app, "pkgname");
	}

	private JsonObject find(String key, String value) throws IOException {
		for (JsonObject a : apps()) {
			if (!value.isEmpty() && str(a, key).equals(value)) {
				return a;
			}
		}
		return null;
	}

	private List<JsonObject> apps() throws IOException {
		return objects(read("apps.json"));
	}

	private JsonObject settings() throws IOException {
		JsonElement e = read("folders.json");
		return e != null ? e.getAsJsonObject() : new JsonObject();
	}

	private List<JsonObject> folders() throws IOException {
		return objects(settings().get("folders"));
	}

	private static List<JsonObject> objects(JsonElement array) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		if (array != null) {
			for (JsonElement e : array.getAsJsonArray()) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	private JsonElement read(String name) throws IOException {
		File f = new File(dir, name);
		return f.isFile() ? JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))
				: null;
	}

	private String list(int index, JsonArray data) {
		JsonObject r = new JsonObject();
		r.addProperty("index", index);
		r.add("data", data);
		return gson.toJson(r);
	}

	private String data(JsonArray data) {
		JsonObject r = new JsonObject();
		r.add("data", data);
		return gson.toJson(r);
	}

	private static Set<String> packages(String localpkg) {
		Set<String> set = new HashSet<String>(Arrays.asList(nz(localpkg).split("#")));
		set.remove("");
		return set;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static long num(JsonObject o, String key) {
		try {
			return Long.parseLong(str(o, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/** The parts of a multipart/form-data body by name; empty when it has no boundary. */
	static Map<String, byte[]> multipart(String contentType, byte[] body) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!b.find()) {
			return parts;
		}
		byte[] delim = ("\r\n--" + b.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
		byte[] text = new byte[body.length + 2]; // "\r\n" in front, so the first delimiter looks like the rest
		text[0] = '\r';
		text[1] = '\n';
		System.arraycopy(body, 0, text, 2, body.length);
		Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
		for (int at = indexOf(text, delim, 0), next; at >= 0; at = next) {
			next = indexOf(text, delim, at + delim.length);
			int head = indexOf(text, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at + delim.length);
			if (next < 0 || head < 0 || head > next) {
				break;
			}
			Matcher m = name.matcher(new String(text, at, head - at, StandardCharsets.UTF_8));
			if (m.find()) {
				parts.put(m.group(1), Arrays.copyOfRange(text, head + 4, next));
			}
		}
		return parts;
	}

	private static int indexOf(byte[] in, byte[] what, int from) {
		outer: for (int i = from; i <= in.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (in[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
