// Stand-in replacing the media server for development and tests: serves the REST configuration
// API the app talks to (/rest/...), a UPnP device description and SSDP discovery replies. Its
// starting state comes from one JSON data file (state.json); changes live in memory only.
package mediaserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class MediaServer {
	/** Must equal UPNP_MODEL_NAME in com.jalmerio.serviio.Server, which the app matches exactly. */
	static final String MODEL_NAME = "Serviio Media Server";
	static final Set<String> RESOURCES = Set.of("service-status", "application", "status", "library-status", "repository",
			"metadata", "transcoding", "delivery", "presentation", "console-settings", "remote-access", "plugins", "users");
	private static final long START_DELAY_MS = 1500, SCAN_MIN_MS = 1200;
	private static final int SCAN_MAX_DEPTH = 12, SCAN_MAX_FILES = 100_000;
	private static final Map<String, String> MEDIA_TYPES = new HashMap<>();
	static {
		mediaTypes("AUDIO", "mp3 flac m4a aac ogg oga opus wav wma ape mpc aif aiff mka alac");
		mediaTypes("IMAGE", "jpg jpeg png gif bmp tif tiff webp heic");
		mediaTypes("VIDEO", "mp4 m4v mkv avi mov wmv mpg mpeg ts m2ts mts flv webm 3gp vob ogv asf divx");
	}

	private final String address, version;
	private final int port, ssdpPort;
	private final File dataFile;
	private final Gson gson = new Gson();
	private final Map<String, JsonObject> resources = new HashMap<>();
	private JsonObject refdata = new JsonObject();
	private Set<String> seenFiles = new HashSet<>();
	private long nextMediaItemId = 1;
	private boolean scanning;
	private ScheduledFuture<?> pendingStart;
	private HttpServer http;
	private Discovery discovery;
	private ScheduledExecutorService executor;

	public MediaServer(String address, int port, int ssdpPort, String version, File dataFile) {
		this.address = address;
		this.port = port;
		this.ssdpPort = ssdpPort;
		this.version = version;
		this.dataFile = dataFile;
	}

	public static void main(String[] args) throws Exception {
		MediaServer server = new MediaServer(System.getProperty("mediaserver.address", "127.0.0.1"),
				Integer.getInteger("mediaserver.port", 23423), Integer.getInteger("mediaserver.ssdpPort", 1900),
				System.getProperty("mediaserver.version", "2.1"), new File(System.getProperty("mediaserver.data", "stubs/server/state.json")));
		server.start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("Media server stand-in " + server.version + ": http://" + server.address + ":" + server.getPort()
				+ "/rest/ , SSDP udp " + server.address + ":" + server.getSsdpPort());
		Thread.currentThread().join();
	}

	public synchronized void start() throws IOException {
		load();
		executor = Executors.newScheduledThreadPool(4, runnable -> {
			Thread thread = new Thread(runnable, "mediaserver");
			thread.setDaemon(true);
			return thread;
		});
		try {
			InetAddress bind = InetAddress.getByName(address);
			http = HttpServer.create(new InetSocketAddress(bind, port), 0);
			http.setExecutor(executor);
			http.createContext("/", this::handle);
			executor.submit(http::start).get(); // from a daemon thread, so the dispatcher thread is a daemon too
			String host = address.contains(":") ? "[" + address + "]" : address;
			discovery = new Discovery(new InetSocketAddress(bind, ssdpPort), "http://" + host + ":" + getPort() + "/description.xml", udn(), version);
		} catch (IOException | RuntimeException | InterruptedException | java.util.concurrent.ExecutionException e) {
			stop();
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		}
	}

	public synchronized void stop() {
		if (http != null)
			http.stop(0);
		if (discovery != null)
			discovery.close();
		if (executor != null)
			executor.shutdownNow();
		http = null;
		discovery = null;
	}

	public int getPort() {
		HttpServer server = http;
		return server != null ? server.getAddress().getPort() : port;
	}

	public int getSsdpPort() {
		Discovery d = discovery;
		return d != null ? d.getPort() : ssdpPort;
	}

	private void load() throws IOException {
		JsonObject state;
		try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
			state = JsonParser.parseReader(reader).getAsJsonObject();
		}
		resources.clear();
		for (String name : RESOURCES)
			resources.put(name, state.has(name) ? state.getAsJsonObject(name) : new JsonObject());
		refdata = state.has("refdata") ? state.getAsJsonObject("refdata") : new JsonObject();
		ownApplication(resources.get("application"));
		resources.get("status").addProperty("boundIPAddress", address);
		seenFiles = new HashSet<>();
		scanning = false;
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath(), method = exchange.getRequestMethod();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (path.equals("/description.xml") && method.equals("GET")) {
				send(exchange, 200, description(), "text/xml; charset=UTF-8");
				return;
			}
			String name = path.startsWith("/rest/") ? path.substring(6) : "";
			JsonObject reply;
			int status = 200;
			if (method.equals("GET") && name.equals("list-folders"))
				reply = listFolders(exchange.getRequestURI().getRawQuery());
			else if (method.equals("GET") && name.startsWith("refdata/"))
				reply = refdata(name.substring(8));
			else if (method.equals("GET") && RESOURCES.contains(name))
				reply = get(name);
			else {
				int error;
				if (method.equals("PUT") && name.equals("license-upload"))
					error = 555; // no licence is ever accepted: the edition stays FREE
				else if (method.equals("PUT") && RESOURCES.contains(name))
					error = put(name, JsonParser.parseString(body).getAsJsonObject());
				else if (method.equals("POST") && name.equals("action"))
					error = action(JsonParser.parseString(body).getAsJsonObject());
				else {
					send(exchange, 404, "{\"errorCode\":700}", null);
					return;
				}
				status = error == 0 ? 200 : 400;
				reply = new JsonObject();
				reply.addProperty("errorCode", error);
			}
			if (reply == null) {
				status = 404;
				reply = new JsonObject();
				reply.addProperty("errorCode", 700);
			}
			send(exchange, status, gson.toJson(reply), null);
		} catch (RuntimeException e) {
			// malformed or unexpected input
			System.err.println("mediaserver: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + ": " + e);
			send(exchange, 400, "{\"errorCode\":700}", null);
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, String body, String contentType) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType != null ? contentType : "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	// ---------------------------------------------------------------- resources

	/** A copy of the stored resource, with the server-computed fields filled in. */
	private synchronized JsonObject get(String name) {
		if (name.equals("transcoding")) // one transcoding setting, kept inside delivery
			return object(resources.get("delivery").get("transcoding")).deepCopy();
		JsonObject resource = resources.get(name).deepCopy();
		if (name.equals("repository"))
			for (JsonObject folder : objects(resource.get("sharedFolders")))
				folder.addProperty("available", string(folder, "folderPath") != null && new File(string(folder, "folderPath")).isDirectory());
		if (name.equals("status")) {
			JsonObject profiles = object(refdata.get("profiles"));
			for (JsonObject renderer : objects(resource.get("renderers")))
				renderer.add("profileName", profiles.get(String.valueOf(string(renderer, "profileId"))));
		}
		if (name.equals("users"))
			for (JsonObject user : objects(resource.get("users")))
				user.remove("password");
		return resource;
	}

	/** Replaces a stored resource with what was sent, keeping server-owned fields; returns an error code or 0. */
	private synchronized int put(String name, JsonObject sent) {
		JsonObject old = resources.get(name);
		switch (name) {
			case "transcoding":
				if (!validTranscodingFolder(sent))
					return 501;
				resources.get("delivery").add("transcoding", sent);
				return 0;
			case "delivery":
				if (!validTranscodingFolder(object(sent.get("transcoding"))))
					return 501;
				break;
			case "application":
				ownApplication(sent);
				break;
			case "status":
				sent.add("serverStatus", old.get("serverStatus"));
				sent.add("boundIPAddress", old.get("boundIPAddress"));
				Map<String, JsonObject> known = byKey(old.get("renderers"), "uuid");
				for (JsonObject renderer : objects(sent.get("renderers"))) {
					if (string(renderer, "uuid") == null)
						renderer.addProperty("uuid", UUID.randomUUID().toString());
					JsonObject before = known.get(string(renderer, "uuid"));
					if (before != null)
						renderer.add("status", before.get("status"));
					else if (string(renderer, "status") == null)
						renderer.addProperty("status", "INACTIVE");
					renderer.remove("profileName");
				}
				break;
			case "repository":
				Set<String> paths = new HashSet<>();
				List<JsonObject> folders = objects(sent.get("sharedFolders"));
				for (JsonObject folder : folders) {
					String path = string(folder, "folderPath");
					if (path != null && !paths.add(path.replaceAll("(?<=.)[/\\\\]+$", "")))
						return 506;
					folder.remove("available");
					dropBlanks(folder, "ignoredFolderNames");
					dropBlanks(folder, "ignoredFileExtensions");
				}
				List<JsonObject> online = objects(sent.get("onlineRepositories"));
				for (JsonObject repository : online)
					if (!isUrl(string(repository, "contentUrl")))
						return 503;
				assignIds(folders, objects(old.get("sharedFolders")));
				assignIds(online, objects(old.get("onlineRepositories")));
				break;
			case "presentation":
				Map<String, JsonElement> titles = new HashMap<>();
				collectTitles(old.get("categories"), titles);
				keepTitles(sent.get("categories"), titles);
				break;
			case "users":
				List<JsonObject> users = objects(sent.get("users"));
				Map<String, JsonObject> before = byKey(old.get("users"), "id");
				long nextId = 1 + users.stream().map(u -> string(u, "id")).filter(id -> id != null && id.matches("\\d{1,9}"))
						.mapToLong(Long::parseLong).max().orElse(0);
				for (JsonObject user : users) {
					if (string(user, "id") == null)
						user.addProperty("id", String.valueOf(nextId++));
					else if (string(user, "password") == null && before.containsKey(string(user, "id")))
						user.add("password", before.get(string(user, "id")).get("password"));
				}
				break;
			default:
				break;
		}
		resources.put(name, sent);
		return 0;
	}

	private void ownApplication(JsonObject application) {
		application.addProperty("version", version);
		application.addProperty("edition", "FREE");
		application.remove("license");
	}

	private JsonObject refdata(String name) {
		JsonObject values;
		synchronized (this) {
			if (name.equals("users")) { // kept in step with the users resource
				values = new JsonObject();
				for (JsonObject user : objects(resources.get("users").get("users")))
					values.add(string(user, "id"), user.get("name"));
			} else if (refdata.has(name))
				values = object(refdata.get(name));
			else
				return null;
		}
		JsonArray list = new JsonArray();
		for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
			JsonObject item = new JsonObject();
			item.addProperty("name", entry.getKey());
			item.add("value", entry.getValue());
			list.add(item);
		}
		JsonObject reply = new JsonObject();
		reply.add("values", list);
		return reply;
	}

	private static boolean validTranscodingFolder(JsonObject transcoding) {
		String folder = string(transcoding, "transcodingFolderLocation");
		return folder == null || new File(folder).isDirectory();
	}

	private static boolean isUrl(String text) {
		try {
			URI uri = new URI(text.trim());
			return uri.getScheme() != null && uri.getHost() != null;
		} catch (Exception e) {
			return false;
		}
	}

	private static void assignIds(List<JsonObject> items, List<JsonObject> oldItems) {
		long next = 1 + java.util.stream.Stream.concat(items.stream(), oldItems.stream())
				.filter(item -> item.get("id") != null && item.get("id").isJsonPrimitive() && item.getAsJsonPrimitive("id").isNumber())
				.mapToLong(item -> item.get("id").getAsLong()).max().orElse(0);
		for (JsonObject item : items)
			if (string(item, "id") == null)
				item.addProperty("id", next++);
	}

	private static void dropBlanks(JsonObject object, String key) {
		if (!(object.get(key) instanceof JsonArray))
			return;
		JsonArray kept = new JsonArray();
		for (JsonElement element : object.getAsJsonArray(key))
			if (!element.isJsonNull() && !element.getAsString().isBlank())
				kept.add(element);
		object.add(key, kept);
	}

	private static void collectTitles(JsonElement categories, Map<String, JsonElement> titles) {
		for (JsonObject category : objects(categories)) {
			titles.put(string(category, "id"), category.get("title"));
			collectTitles(category.get("subCategories"), titles);
		}
	}

	private static void keepTitles(JsonElement categories, Map<String, JsonElement> titles) {
		for (JsonObject category : objects(categories)) {
			if (string(category, "title") == null && titles.get(string(category, "id")) != null)
				category.add("title", titles.get(string(category, "id")));
			keepTitles(category.get("subCategories"), titles);
		}
	}

	// ---------------------------------------------------------------- actions

	private synchronized int action(JsonObject action) {
		JsonObject status = resources.get("status");
		switch (String.valueOf(string(action, "name"))) {
			case "startServer":
				if (pendingStart != null)
					pendingStart.cancel(false);
				status.addProperty("serverStatus", "STARTING");
				pendingStart = executor.schedule(() -> {
					synchronized (this) {
						if ("STARTING".equals(string(resources.get("status"), "serverStatus")))
							resources.get("status").addProperty("serverStatus", "STARTED");
					}
				}, START_DELAY_MS, TimeUnit.MILLISECONDS);
				return 0;
			case "stopServer":
				if (pendingStart != null)
					pendingStart.cancel(false);
				status.addProperty("serverStatus", "STOPPED");
				return 0;
			case "forceLibraryRefresh":
				if (!scanning) {
					scanning = true;
					setCheckers(true);
					List<JsonObject> folders = objects(resources.get("repository").get("sharedFolders"));
					folders.replaceAll(JsonObject::deepCopy);
					executor.execute(() -> scan(folders));
				}
				return 0;
			case "forceOnlineResourceRefresh":
				JsonArray parameter = action.get("parameter") instanceof JsonArray ? action.getAsJsonArray("parameter") : new JsonArray();
				String id = parameter.size() > 0 && !parameter.get(0).isJsonNull() ? parameter.get(0).getAsString() : null;
				// Only checks that an online repository with that id exists and fetches nothing,
				// whereas the real server refreshes that repository's content.
				for (JsonObject repository : objects(resources.get("repository").get("onlineRepositories")))
					if (id != null && id.equals(string(repository, "id")))
						return 0;
				return 700;
			// Both are accepted and ignored here, so no announcement is sent and no video metadata
			// is read, which the real server does for these actions.
			case "advertiseService":
			case "forceVideoFilesMetadataUpdate":
				return 0;
			default:
				return 700;
		}
	}

	private void setCheckers(boolean running) {
		JsonObject library = resources.get("library-status");
		library.addProperty("libraryAdditionsCheckerRunning", running);
		library.addProperty("libraryUpdatesCheckerRunning", running);
	}

	/** Walks the shared folders on this machine, counting media files by extension (runs in the background). */
	private void scan(List<JsonObject> folders) {
		// Only counts files by extension and picks the newest unseen one, whereas the real
		// server's library update also reads each file's metadata and adds it to the library as an
		// item.
		long started = System.currentTimeMillis();
		Set<String> found = new HashSet<>();
		int[] totals = new int[3]; // AUDIO, IMAGE, VIDEO
		Path[] newest = new Path[1];
		long[] newestTime = {Long.MIN_VALUE};
		Set<String> seen;
		synchronized (this) {
			seen = seenFiles;
		}
		for (JsonObject folder : folders) {
			String root = string(folder, "folderPath");
			Set<String> types = folder.get("supportedFileTypes") instanceof JsonArray
					? StreamSupport.stream(folder.getAsJsonArray("supportedFileTypes").spliterator(), false).map(JsonElement::getAsString).collect(Collectors.toSet())
					: Set.of("AUDIO", "IMAGE", "VIDEO");
			if (root == null || !new File(root).isDirectory())
				continue;
			try {
				Files.walkFileTree(Path.of(root), EnumSet.noneOf(FileVisitOption.class), SCAN_MAX_DEPTH, new SimpleFileVisitor<>() {
					@Override
					public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) {
						String name = file.getFileName().toString(), type = MEDIA_TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
						if (attributes.isRegularFile() && type != null && types.contains(type) && found.add(file.toString())) {
							totals[type.equals("AUDIO") ? 0 : type.equals("IMAGE") ? 1 : 2]++;
							if (!seen.contains(file.toString()) && attributes.lastModifiedTime().toMillis() > newestTime[0]) {
								newest[0] = file;
								newestTime[0] = attributes.lastModifiedTime().toMillis();
							}
						}
						return found.size() >= SCAN_MAX_FILES ? FileVisitResult.TERMINATE : FileVisitResult.CONTINUE;
					}

					@Override
					public FileVisitResult visitFileFailed(Path file, IOException e) {
						return FileVisitResult.CONTINUE;
					}
				});
			} catch (IOException | RuntimeException e) {
				System.err.println("mediaserver: scan of " + root + ": " + e);
			}
		}
		try {
			Thread.sleep(Math.max(0, SCAN_MIN_MS - (System.currentTimeMillis() - started)));
		} catch (InterruptedException e) {
			return; // stopped
		}
		synchronized (this) {
			JsonObject library = resources.get("library-status");
			library.addProperty("totalAudioFiles", totals[0]);
			library.addProperty("totalImageFiles", totals[1]);
			library.addProperty("totalVideoFiles", totals[2]);
			library.addProperty("numberOfAddedFiles", found.stream().filter(file -> !seen.contains(file)).count());
			if (newest[0] != null) {
				String fileName = newest[0].getFileName().toString();
				JsonObject added = new JsonObject();
				added.addProperty("mediaItemId", nextMediaItemId++);
				added.addProperty("title", fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName);
				added.addProperty("fileName", fileName);
				added.addProperty("filePath", newest[0].toAbsolutePath().toString());
				library.add("lastAddedFile", added);
				library.addProperty("lastAddedFileName", fileName);
			}
			seenFiles = found;
			scanning = false;
			setCheckers(false);
		}
	}

	// ---------------------------------------------------------------- folders, description

	private static JsonObject listFolders(String rawQuery) {
		String directory = null;
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&"))
			if (pair.startsWith("directory="))
				directory = URLDecoder.decode(pair.substring(10), StandardCharsets.UTF_8);
		File[] folders = directory == null || directory.isBlank() ? File.listRoots() : subFolders(new File(directory));
		Arrays.sort(folders, Comparator.comparing(File::getName));
		JsonArray list = new JsonArray();
		for (File folder : folders) {
			JsonObject item = new JsonObject();
			item.addProperty("name", folder.getName().isEmpty() ? folder.getPath() : folder.getName());
			item.addProperty("path", folder.getAbsolutePath());
			item.addProperty("hasChildren", subFolders(folder).length > 0);
			list.add(item);
		}
		JsonObject reply = new JsonObject();
		reply.add("folders", list);
		return reply;
	}

	private static File[] subFolders(File folder) {
		File[] folders = folder.listFiles(File::isDirectory);
		return folders != null ? folders : new File[0];
	}

	private String udn() {
		return "uuid:" + UUID.nameUUIDFromBytes(("mediaserver " + address + ":" + getPort()).getBytes(StandardCharsets.UTF_8));
	}

	private String description() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion>\n"
				+ "<device>\n"
				+ "<deviceType>" + Discovery.DEVICE_TYPE + "</deviceType>\n"
				+ "<friendlyName>" + xml("Media server stand-in (" + address + ")") + "</friendlyName>\n"
				+ "<manufacturer>mediaserver</manufacturer>\n"
				+ "<modelName>" + MODEL_NAME + "</modelName>\n"
				+ "<modelNumber>" + xml(version) + "</modelNumber>\n"
				+ "<modelDescription>Media server stand-in for development and tests</modelDescription>\n"
				+ "<UDN>" + udn() + "</UDN>\n"
				+ "</device>\n"
				+ "</root>\n";
	}

	// ---------------------------------------------------------------- JSON helpers

	private static void mediaTypes(String type, String extensions) {
		for (String extension : extensions.split(" "))
			MEDIA_TYPES.put(extension, type);
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String string(JsonObject object, String key) {
		JsonElement element = object == null ? null : object.get(key);
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}

	private static JsonObject object(JsonElement element) {
		return element instanceof JsonObject ? (JsonObject) element : new JsonObject();
	}

	private static List<JsonObject> objects(JsonElement array) {
		return array instanceof JsonArray
				? StreamSupport.stream(((JsonArray) array).spliterator(), false).filter(JsonElement::isJsonObject).map(JsonElement::getAsJsonObject).collect(Collectors.toList())
				: new java.util.ArrayList<>();
	}

	private static Map<String, JsonObject> byKey(JsonElement array, String key) {
		Map<String, JsonObject> map = new HashMap<>();
		for (JsonObject item : objects(array))
			map.put(string(item, key), item);
		return map;
	}
}
