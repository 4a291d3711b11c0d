/*
 * Answers HTTPS form posts from one synchronized handler, which picks a reply builder by request
 * path, sends the returned map as JSON, and passes any path with no builder to serveFile;
 * accounts, tokens, devices and used coupons are kept only in this process's memory, so they start
 * empty each time main or startProcess starts the server.
 */
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Stand-in for the app's backend, which can't be had here: https://service.example/api/ and
 * https://thedancehallchannel.tv/api/channel/all. It serves HTTPS on 127.0.0.1:443 with the
 * certificate in backend.p12; a JVM reaches it through -Djdk.net.hosts.file=stubs/backend/hosts
 * and that file as its trust store. Channels and coupons come from data.json; accounts, tokens,
 * devices, subscriptions and used coupons live in memory. Error codes are those of the app's
 * pluggyapi/APIResult.
 *
 * main serves in this JVM. The tests (as a JUnit listener) and README's start run it in a JVM
 * of its own, with startProcess: a server in Robolectric's JVM shares its security providers and
 * fails the app's TLS handshakes.
 */
public class BackendServer extends RunListener {
	private static final String DIR = "stubs/backend/";
	private static final String BASE_URL = "https://service.example/";
	private static final long DAY_MS = 24L * 60 * 60 * 1000;
	// Devices that one account may log in from
	private static final int DEVICE_LIMIT = 2;

	private static HttpsServer server = null;
	private static Process process = null;

	private final ObjectMapper json = new ObjectMapper();
	private final Map<String, Map<String, String>> channels = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Integer> coupons;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Account> tokens = new HashMap<String, Account>();
	private final Set<String> usedCoupons = new HashSet<String>();

	private static class Account {
		String password;
		String email;
		Set<String> devices = new HashSet<String>();
		// The subscription, 0 when there never was one
		long startTime = 0;
		long endTime = 0;

		boolean subscribed() {
			return endTime > System.currentTimeMillis();
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Backend stand-in listening on https://127.0.0.1:443/");
	}

	@Override
	public void testRunStarted(Description description) throws Exception {
		startProcess();
	}

	/**
	 * Starts the stand-in in a JVM of its own that ends with this one, and waits until it listens.
	 * Its output goes to target/backend.log.
	 */
	public static synchronized void startProcess() throws Exception {
		if (process != null) {
			return;
		}
		process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), BackendServer.class.getName())
				.redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		for (int tries = 0; ; tries++) {
			try (Socket socket = new Socket("127.0.0.1", 443)) {
				return;
			} catch (IOException e) {
				if (tries == 100 || !process.isAlive()) {
					throw new IllegalStateException("The backend stand-in did not start, see target/backend.log", e);
				}
				Thread.sleep(100);
			}
		}
	}

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new FileInputStream(DIR + "backend.p12"), "changeit".toCharArray());
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);

		final BackendServer backend = new BackendServer();
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> backend.handle(exchange));
		server.start();
	}

	@SuppressWarnings("unchecked")
	public BackendServer() throws Exception {
		Map<String, Object> data = json.readValue(new File(DIR + "data.json"), Map.class);
		for (Map<String, String> channel : (List<Map<String, String>>) data.get("channels")) {
			String id = channel.get("id");
			Map<String, String> entry = new LinkedHashMap<String, String>();
			entry.put("id", id);
			entry.put("free", channel.get("free"));
			entry.put("name", channel.get("name"));
			entry.put("logo", BASE_URL + "logo/" + id + ".png");
			entry.put("url", BASE_URL + "content/" + id + ".xml");
			entry.put("body", channel.get("body"));
			channels.put(id, entry);
		}
		coupons = (Map<String, Integer>) data.get("coupons");
	}

	private synchronized void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> form = readForm(exchange.getRequestBody());
			Object reply;
			switch (path) {
				case "/api/channel/all": reply = new ArrayList<Object>(channels.values()); break;
				case "/api/user/register": reply = register(form); break;
				case "/api/user/login": reply = login(form); break;
				case "/api/channel/url": reply = channelUrl(form); break;
				case "/api/payment/get": reply = paymentGet(form); break;
				case "/api/payment/verify": reply = form.containsKey("coupon") ? coupon(form) : verify(form); break;
				default: reply = null;
			}
			if (reply != null) {
				send(exchange, 200, "application/json", json.writeValueAsBytes(reply));
			} else {
				serveFile(exchange, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * The content XML, HLS master playlist and logo of each channel.
	 */
	private void serveFile(HttpExchange exchange, String path) throws Exception {
		String[] parts = path.split("/");
		String id = parts.length > 2 ? parts[2].replaceAll("\\..*", "") : "";
		if (!channels.containsKey(id)) {
			send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/content/")) {
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<content>\n"
					+ "  <id>" + id + "</id>\n"
					+ "  <tracker>" + BASE_URL + "tracker/" + id + "</tracker>\n"
					+ "  <hls>" + BASE_URL + "hls/" + id + "/master.m3u8</hls>\n"
					+ "  <manifest>" + BASE_URL + "p2p/" + id + ".manifest</manifest>\n"
					+ "</content>\n";
			send(exchange, 200, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/hls/")) {
			String playlist = "#EXTM3U\n"
					+ "#EXT-X-STREAM-INF:BANDWIDTH=400000,RESOLUTION=640x360\nlow.m3u8\n"
					+ "#EXT-X-STREAM-INF:BANDWIDTH=1200000,RESOLUTION=1280x720\nhigh.m3u8\n";
			send(exchange, 200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, "image/png", Files.readAllBytes(Paths.get(DIR + "logo.png")));
		}
	}

	private Map<String, Object> register(Map<String, String> form) {
		String userName = form.get("userName");
		String email = form.get("email");
		String password = form.get("password");
		if (isEmpty(userName) || isEmpty(email) || isEmpty(password)) {
			return result(1013, "User name, e-mail and password are required");
		}
		if (accounts.containsKey(userName)) {
			return result(1011, "The user name " + userName + " is already in use");
		}
		for (Account account : accounts.values()) {
			if (account.email.equalsIgnoreCase(email)) {
				return result(1012, "The e-mail " + email + " is already in use");
			}
		}
		Account account = new Account();
		account.password = password;
		account.email = email;
		accounts.put(userName, account);
		return result(0, "Welcome " + userName + ", your account is ready");
	}

	private Map<String, Object> login(Map<String, String> form) {
		Account account = accounts.get(form.get("userName"));
		if (account == null || !account.password.equals(form.get("password"))) {
			return result(1001, "Invalid user name or password");
		}
		Map<String, Object> reply = result(0, "Logged in");
		String device = String.valueOf(form.get("deviceId"));
		if (!account.devices.contains(device) && account.devices.size() >= DEVICE_LIMIT) {
			reply.put("devicePermitted", "false");
			return reply;
		}
		account.devices.add(device);
		String token = UUID.randomUUID().toString();
		tokens.put(token, account);
		reply.put("authToken", token);
		reply.put("subscribed", account.subscribed() ? "subscribed" : account.endTime > 0 ? "expired" : "none");
		reply.put("subscribed_expiration", account.endTime > 0
				? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(account.endTime)) : "");
		reply.put("devicePermitted", "true");
		return reply;
	}

	private Map<String, Object> channelUrl(Map<String, String> form) {
		Map<String, String> channel = channels.get(form.get("channelToken"));
		if (channel == null) {
			return result(2001, "Unknown channel");
		}
		if (!"True".equals(channel.get("free"))) {
			Account account = tokens.get(form.get("authToken"));
			if (account == null) {
				return result(1022, "Please log in to watch this channel");
			}
			if (!account.subscribed()) {
				return result(3001, "Your subscription has expired");
			}
		}
		Map<String, Object> reply = result(0, "OK");
		reply.put("url", channel.get("url"));
		return reply;
	}

	private Map<String, Object> paymentGet(Map<String, String> form) {
		Account account = tokens.get(form.get("authToken"));
		if (account == null) {
			return result(1022, "Please log in again");
		}
		Map<String, Object> reply = result(0, "OK");
		if (account.endTime > 0) {
			reply.put("startTime", account.startTime);
			reply.put("endTime", account.endTime);
		}
		return reply;
	}

	private Map<String, Object> coupon(Map<String, String> form) {
		Account account = tokens.get(form.get("authToken"));
		if (account == null) {
			return result(1022, "Please log in again");
		}
		String code = form.get("coupon");
		if (!coupons.containsKey(code)) {
			return result(3012, "Unknown coupon code " + code);
		}
		if (!usedCoupons.add(code)) {
			return result(3012, "The coupon " + code + " has already been used");
		}
		extend(account, coupons.get(code));
		return result(0, "Coupon accepted: " + coupons.get(code) + " days added to your subscription");
	}

	private Map<String, Object> verify(Map<String, String> form) {
		Account account = tokens.get(form.get("authToken"));
		Map<String, Object> reply;
		if (account == null) {
			reply = result(1022, "Please log in again");
		} else if (!"nl1month".equals(form.get("SKU"))) {
			reply = result(3011, "Unknown product " + form.get("SKU"));
		} else if (!"1".equals(form.get("type"))) {
			reply = result(3002, "Not a subscription purchase");
		} else if (isEmpty(form.get("token"))) {
			reply = result(3012, "The purchase has no token");
		} else {
			extend(account, 30);
			reply = result(0, "Thank you, your subscription runs for another month");
		}
		reply.put("googleCode", 0);
		return reply;
	}

	/**
	 * Adds days to a running subscription, or starts a new one now.
	 */
	private static void extend(Account account, int days) {
		long now = System.currentTimeMillis();
		if (!account.subscribed()) {
			account.startTime = now;
			account.endTime = now;
		}
		account.endTime += days * DAY_MS;
	}

	private static Map<String, Object> result(int errorCode, String message) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("errorCode", errorCode);
		reply.put("message", message);
		return reply;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	private static Map<String, String> readForm(InputStream body) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		body.transferTo(bytes);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				form.put(name, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
