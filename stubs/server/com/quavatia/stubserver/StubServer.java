// A small working replacement for the app's backend, written from the app's request/response
// classes (com.quavatia.da and its user/business packages): every path a request DA names, the
// picture GETs, and replies in the XML each response DA reads. Data is held in memory only.
// JDK only (com.sun.net.httpserver). Run: java com.quavatia.stubserver.StubServer PORT
package com.quavatia.stubserver;

import com.quavatia.stubserver.Model.Account;
import com.quavatia.stubserver.Model.Business;
import com.quavatia.stubserver.Model.CheckIn;
import com.quavatia.stubserver.Model.Day;
import com.quavatia.stubserver.Model.Mail;
import com.quavatia.stubserver.Model.Message;
import com.quavatia.stubserver.Model.Promotion;
import com.quavatia.stubserver.Model.Review;
import com.quavatia.stubserver.Model.Transaction;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

	/** Reply codes. 0 = done, 1 = login taken, 101 = address could not be placed. */
	static final int OK = 0, TAKEN = 1, ERROR = 2, NOT_LOGGED_IN = 3, PAYMENT = 4, NOT_PLACED = 101;
	/** Config.Constants.BUSINESS_CHECK_IN_MAX_DISTANCE: near enough to check in, in miles. */
	static final double CHECKIN_MILES = 0.113636;
	/** How far /Business/Nearby looks, with or without a search text, in miles. */
	static final double NEARBY_MILES = 50;
	static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
			.withZone(ZoneOffset.UTC);
	static final String[] DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
	static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private final HttpServer http;
	private final ExecutorService executor;
	private final Object lock = new Object();
	private volatile Billing billing = new DecliningBilling();
	private volatile Clock clock = Clock.systemUTC();
	private final SecureRandom random = new SecureRandom();

	private final Map<Long, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Account> byLogin = new HashMap<>();
	private final Map<String, Account> tokens = new HashMap<>();
	private final Map<Long, Business> businesses = new LinkedHashMap<>();
	private final Map<Long, Promotion> promotions = new LinkedHashMap<>();
	private final List<Transaction> transactions = new ArrayList<>();
	private final List<Message> messages = new ArrayList<>();
	private final List<Message> supportInbox = new ArrayList<>();
	private final List<Mail> outbox = new ArrayList<>();
	private final List<CheckIn> checkins = new ArrayList<>();
	private long nextAccount = 1, nextBusiness = 1, nextPromotion = 1, nextTransaction = 1, nextMessage = 1;

	// ================================================================== life cycle

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::exchange);
	}

	/** Starts a server on the loopback address; port 0 picks a free port. */
	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer(port);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new java.io.UncheckedIOException("Cannot listen on port " + port, e);
		}
	}

	/** The address to give the app as Config.ServerURL, e.g. http://127.0.0.1:18080/ServiceAPI. */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/ServiceAPI";
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** Hands the server another way of charging cards (in-process code only); null declines again. */
	public void setBilling(Billing billing) {
		this.billing = billing != null ? billing : new DecliningBilling();
	}

	/** Lets in-process code move the server's clock. */
	public void setClock(Clock clock) {
		if (clock == null)
			throw new IllegalArgumentException("clock");
		this.clock = clock;
	}

	/** Messages users sent to support, as "from: text". */
	public List<String> supportMessages() {
		synchronized (lock) {
			List<String> out = new ArrayList<>();
			for (Message m : supportInbox)
				out.add(m.from + ": " + m.body);
			return out;
		}
	}

	/** E-mails the server would have sent (password recovery, message copies). */
	public List<String> sentMail() {
		synchronized (lock) {
			List<String> out = new ArrayList<>();
			for (Mail m : outbox)
				out.add(m.toString());
			return out;
		}
	}

	public static void main(String[] args) {
		if (args.length < 1) {
			System.err.println("usage: StubServer PORT");
			System.exit(2);
		}
		StubServer s = start(Integer.parseInt(args[0]));
		System.out.println(s.baseUrl());
	}

	// ================================================================== HTTP

	/** One request: path below /ServiceAPI, query parameters (keys in lower case), body. */
	static final class Req {
		final String path;
		final Map<String, String> q;
		final byte[] body;
		final String contentType;
		final String base;

		Req(String path, Map<String, String> q, byte[] body, String contentType, String base) {
			this.path = path;
			this.q = q;
			this.body = body;
			this.contentType = contentType;
			this.base = base;
		}

		boolean has(String name) {
			return q.containsKey(name.toLowerCase(Locale.US));
		}

		String p(String name) {
			String v = q.get(name.toLowerCase(Locale.US));
			return v == null ? "" : v;
		}
	}

	/** A failed request: Success false with this Message and Code. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	static Fail fail(int code, String message) {
		return new Fail(code, message);
	}

	static final class Reply {
		boolean success = true;
		int code = OK;
		String message = "";
		String data = "";
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (!path.startsWith("/ServiceAPI/")) {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			path = path.substring("/ServiceAPI".length());
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = host != null ? "http://" + host + "/ServiceAPI" : baseUrl();
			Req r = new Req(path, q, body, String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), base);
			String key = path.toLowerCase(Locale.US);
			if (PICTURES.contains(key)) {
				byte[] png;
				synchronized (lock) {
					png = picture(key, r);
				}
				if (png == null)
					send(ex, 404, "text/plain", "No picture".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "image/png", png);
				return;
			}
			Reply reply;
			synchronized (lock) {
				reply = dispatch(key, r);
			}
			send(ex, 200, "text/xml; charset=utf-8", result(reply).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			Reply reply = new Reply();
			reply.success = false;
			reply.code = ERROR;
			reply.message = "Server error: " + e;
			send(ex, 200, "text/xml; charset=utf-8", result(reply).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null || raw.isEmpty())
			return q;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			q.put(decode(k).toLowerCase(Locale.US), decode(v));
		}
		return q;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static String result(Reply r) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Result><Success>" + (r.success ? "true" : "false")
				+ "</Success><Message>" + X.esc(r.message) + "</Message><Code>" + r.code + "</Code><Data>"
				+ r.data + "</Data></Result>";
	}

	static Reply ok(String data, String message) {
		Reply r = new Reply();
		r.data = data;
		r.message = message;
		return r;
	}

	static Reply ok(X data) {
		return ok(data.toString(), "");
	}

	static Reply ok(String message) {
		return ok("", message);
	}

	/** Text directly in Data, read by processResponse. */
	static Reply text(String text, String message) {
		return ok(X.esc(text), message);
	}

	// ================================================================== routing

	private static final Set<String> PICTURES = Set.of("/promotion/getpicture", "/business/getprofilepicture",
			"/business/getprofilepicturebyid", "/user/getprofilephoto", "/user/getprofilepicturebyid");

	private Reply dispatch(String key, Req r) {
		try {
			refreshAll();
			switch (key) {
			// common
			case "/user/login": return login(r);
			case "/user/passwordrecover": return passwordRecover(r);
			case "/user/getsettings": return getSettings(r);
			case "/user/savesettings": return saveSettings(r);
			case "/category/getall": return categories();
			case "/user/sendmessage": return sendMessage(r);
			case "/user/getmessages":
			case "/business/getmessages": return getMessages(r);
			case "/user/ping": return ping(r);
			// individual users
			case "/user/register": return registerUser(r);
			case "/user/getprofile": return getUserProfile(r);
			case "/user/updateprofile": return updateUserProfile(r);
			case "/user/getselectedcategories": return getSelectedCategories(r);
			case "/user/setprofilecategories": return setSelectedCategories(r);
			case "/business/nearby": return nearby(r);
			case "/user/getfavorites": return favorites(r);
			case "/user/addfavoritebusinesses": return changeFavorites(r, true);
			case "/user/deletebusinessesfromfavorites": return changeFavorites(r, false);
			case "/business/getdeals": return deals(r);
			case "/business/getdealsbybusiness": return dealsByBusiness(r);
			case "/user/likebusiness": return opinionOfBusiness(r, true);
			case "/user/dislikebusiness": return opinionOfBusiness(r, false);
			case "/user/likepromotion": return opinionOfPromotion(r, true);
			case "/user/dislikepromotion": return opinionOfPromotion(r, false);
			case "/user/blockbusiness": return blockBusiness(r);
			case "/user/blockpromotion": return blockPromotion(r);
			case "/user/blockcategory": return blockCategories(r);
			case "/business/getreviews": return businessReviews(r);
			case "/promotion/getreviews": return promotionReviews(r);
			case "/user/addbusinessreview": return addBusinessReview(r);
			case "/user/addpromotionreview": return addPromotionReview(r);
			case "/promotion/checkin": return checkIn(r);
			// businesses
			case "/business/register": return registerBusiness(r);
			case "/business/registerstep1": return registerStep1(r);
			case "/business/registerstep1update": return registerStep1Update(r);
			case "/business/registerstep2": return registerStep2(r);
			case "/business/getprofile": return getBusinessProfile(r);
			case "/business/update": return updateBusiness(r);
			case "/promotion/add": return addPromotion(r);
			case "/promotion/addcategories": return promotionCategories(r);
			case "/proximityradius/getlist": return radiusList(r);
			case "/promotion/updateproximityradius": return promotionRadius(r);
			case "/basecosttiming/getlist": return timingList(r);
			case "/promotion/updatebasecosttiming": return promotionTiming(r);
			case "/promotion/updatebudget": return promotionBudget(r);
			case "/promotion/submit": return submit(r);
			case "/promotion/stop": return stopPromotion(r);
			case "/business/deletepromotion": return deletePromotion(r);
			case "/business/addpromotionbudget": return addBudget(r);
			case "/business/getpromotions": return getPromotions(r);
			case "/business/getpromotiondetails": return promotionDetails(r);
			case "/business/gettransactionhistory": return transactionHistory(r);
			case "/business/getpromotiontransactiondetails": return promotionTransaction(r);
			case "/business/getcreditcardtransactiondetails": return cardTransaction(r);
			default:
				throw fail(ERROR, "Unknown service " + r.path);
			}
		} catch (Fail f) {
			Reply reply = new Reply();
			reply.success = false;
			reply.code = f.code;
			reply.message = f.getMessage();
			// PromotionGetDetailsResponseDA.finishProcessing needs a Promotion element even then.
			if (key.equals("/business/getpromotiondetails"))
				reply.data = "<Promotion></Promotion>";
			return reply;
		}
	}

	// ================================================================== helpers

	private Instant now() {
		return clock.instant();
	}

	private Account auth(Req r) {
		Account a = tokens.get(r.p("token").trim());
		if (a == null)
			throw fail(NOT_LOGGED_IN, "Not logged in: the session token is unknown. Please log in again.");
		return a;
	}

	private Account user(Req r) {
		Account a = auth(r);
		if (a.type != 'U')
			throw fail(ERROR, "This is for individual users only");
		return a;
	}

	private Business biz(Req r) {
		Account a = auth(r);
		if (a.type != 'B' || a.business == null)
			throw fail(ERROR, "This is for business accounts only");
		return a.business;
	}

	private String newToken(Account a) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format(Locale.US, "%02x", x));
		tokens.put(sb.toString(), a);
		return sb.toString();
	}

	/** Decodes URL-decoded Base64 of "a;b" (DataCoding.getCredentials) into its parts. */
	static String[] base64Parts(String value, String what) {
		String s = value.replace(' ', '+').replaceAll("\\s", "");
		if (s.isEmpty())
			throw fail(ERROR, "No " + what + " was sent");
		String text;
		try {
			text = new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw fail(ERROR, "The " + what + " could not be read");
		}
		return text.split(";", -1);
	}

	/** {login, password} from an ID/id/userid value. */
	static String[] credentials(String value) {
		String[] parts = base64Parts(value, "user name and password");
		if (parts.length < 2)
			throw fail(ERROR, "The user name and password could not be read");
		String login = parts[0].trim();
		String password = String.join(";", java.util.Arrays.copyOfRange(parts, 1, parts.length));
		return new String[] {login, password};
	}

	private static long id(Req r, String name) {
		String v = r.p(name).trim();
		try {
			return Long.parseLong(v);
		} catch (NumberFormatException e) {
			throw fail(ERROR, "Missing or bad " + name + ": '" + v + "'");
		}
	}

	private static double number(Req r, String name) {
		String v = r.p(name).trim();
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			throw fail(ERROR, "Missing or bad " + name + ": '" + v + "'");
		}
	}

	private static List<Long> ids(String csv, String what) {
		List<Long> out = new ArrayList<>();
		for (String s : csv.split(",")) {
			if (s.trim().isEmpty())
				continue;
			try {
				out.add(Long.parseLong(s.trim()));
			} catch (NumberFormatException e) {
				throw fail(ERROR, "Bad " + what + " id '" + s.trim() + "'");
			}
		}
		return out;
	}

	private static boolean bool(Req r, String name) {
		String v = r.p(name).trim();
		return v.equalsIgnoreCase("true") || v.equals("1");
	}

	/** The uploaded picture (request body), or null when none was sent. */
	private static byte[] picture(Req r) {
		return r.body != null && r.body.length > 0 ? r.body : null;
	}

	/** Amount text ("25.5", "100.0", "1.0E7") in cents. */
	static long cents(String s, String what) {
		try {
			return new BigDecimal(s.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
		} catch (RuntimeException e) {
			throw fail(ERROR, "Bad " + what + ": '" + s + "'");
		}
	}

	static String money(long c) {
		return (c < 0 ? "-" : "") + Math.abs(c) / 100 + "." + String.format(Locale.US, "%02d", Math.abs(c) % 100);
	}

	static String plain(double d) {
		return BigDecimal.valueOf(d).toPlainString();
	}

	static String utc(Instant t) {
		return t == null ? "" : UTC.format(t);
	}

	static Instant parseUtc(String s, String what) {
		if (s == null || s.trim().isEmpty())
			return null;
		try {
			return LocalDateTime.parse(s.trim(), DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.US))
					.toInstant(ZoneOffset.UTC);
		} catch (RuntimeException e) {
			throw fail(ERROR, "Bad " + what + " date '" + s + "'");
		}
	}

	static double miles(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static double distance(Business b, double lat, double lon) {
		return b.placed() ? miles(lat, lon, b.lat, b.lon) : Double.MAX_VALUE;
	}

	private Account newAccount(char type, String login, String password) {
		if (login.isEmpty() || password.isEmpty())
			throw fail(ERROR, "A user name and a password are needed");
		if (byLogin.containsKey(login.toLowerCase(Locale.US)))
			throw fail(TAKEN, "The user name '" + login + "' is already taken");
		Account a = new Account();
		a.id = nextAccount++;
		a.type = type;
		a.login = login;
		a.password = password;
		a.created = now();
		accounts.put(a.id, a);
		byLogin.put(login.toLowerCase(Locale.US), a);
		message(a, "system", "Welcome",
				"Welcome, " + login + "! Your " + (type == 'B' ? "business " : "") + "account is ready. "
						+ "Write to support from the messages screen whenever you need help.");
		return a;
	}

	/** Sets a new login and password from credentials sent with an update. */
	private void changeCredentials(Account a, String idValue) {
		if (idValue.trim().isEmpty())
			return;
		String[] c = credentials(idValue);
		if (!c[0].isEmpty() && !c[0].equalsIgnoreCase(a.login)) {
			if (byLogin.containsKey(c[0].toLowerCase(Locale.US)))
				throw fail(TAKEN, "The user name '" + c[0] + "' is already taken");
			byLogin.remove(a.login.toLowerCase(Locale.US));
			a.login = c[0];
			byLogin.put(a.login.toLowerCase(Locale.US), a);
		}
		if (!c[1].isEmpty())
			a.password = c[1];
	}

	private void message(Account to, String from, String subject, String body) {
		Message m = new Message();
		m.id = nextMessage++;
		m.toAccountId = to.id;
		m.from = from;
		m.subject = subject;
		m.body = body;
		m.created = now();
		messages.add(m);
	}

	private static void checkEmail(String email) {
		if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			throw fail(ERROR, "'" + email + "' is not an e-mail address");
	}

	// ================================================================== common

	private Reply login(Req r) {
		String[] c = credentials(r.p("ID"));
		Account a = byLogin.get(c[0].toLowerCase(Locale.US));
		if (a == null || !a.password.equals(c[1]))
			throw fail(ERROR, "Wrong user name or password");
		String token = newToken(a);
		return ok(new X().open("Result").el("SecurityToken", token).el("LoginType", String.valueOf(a.type))
				.close("Result"));
	}

	private Reply passwordRecover(Req r) {
		String email = r.p("email").trim(), phone = r.p("phone").replaceAll("\\D", "");
		if (email.isEmpty() && phone.isEmpty())
			throw fail(ERROR, "Enter your e-mail address or your phone number");
		for (Account a : accounts.values()) {
			boolean byEmail = !email.isEmpty() && a.email.equalsIgnoreCase(email);
			boolean byPhone = !phone.isEmpty() && a.phone.replaceAll("\\D", "").equals(phone);
			if (!byEmail && !byPhone)
				continue;
			String body = "Your user name is " + a.login + " and your password is " + a.password + ".";
			if (!a.email.isEmpty()) {
				outbox.add(new Mail(a.email, "Your login details", body));
				return ok("Your login details were sent to " + a.email);
			}
			outbox.add(new Mail("sms:" + a.phone, "Your login details", body));
			return ok("Your login details were sent by text message to " + a.phone);
		}
		throw fail(ERROR, "No account has that e-mail address or phone number");
	}

	private Reply getSettings(Req r) {
		Account a = auth(r);
		return ok(new X().tag("Setting", "Name", "AlertMode", "Value", a.alertMode));
	}

	private Reply saveSettings(Req r) {
		Account a = auth(r);
		String mode = r.p("AlertMode").trim();
		for (String m : new String[] {"DoNotAlert", "AlertByTone", "AlertByVibration"})
			if (m.equalsIgnoreCase(mode)) {
				a.alertMode = m;
				return ok("Settings saved");
			}
		throw fail(ERROR, "Unknown alert mode '" + mode + "'");
	}

	private Reply categories() {
		X x = new X().open("Categories");
		for (Tables.Category c : Tables.CATEGORIES)
			x.tag("Category", "Id", String.valueOf(c.id), "ParentId", c.parentId == 0 ? "" : String.valueOf(c.parentId),
					"Name", c.name, "CategoryDescription", c.description, "IsSingularSelection", c.singular ? "1" : "0");
		return ok(x.close("Categories"));
	}

	private Reply sendMessage(Req r) {
		Account a = auth(r);
		String text = r.p("message").trim();
		if (text.isEmpty())
			throw fail(ERROR, "The message is empty");
		boolean copy = bool(r, "emailCopy");
		if (copy && a.email.isEmpty())
			throw fail(ERROR, "No e-mail addresses are on file for a copy; add your e-mail address to your profile");
		Message m = new Message();
		m.id = nextMessage++;
		m.from = a.login;
		m.subject = "Message from " + a.login;
		m.body = text;
		m.created = now();
		supportInbox.add(m);
		if (copy)
			outbox.add(new Mail(a.email, "Copy of your message to support", text));
		return ok("Your message was sent to support" + (copy ? "; a copy went to " + a.email : ""));
	}

	private static void writeMessage(X x, Message m) {
		x.open("Message").el("MessageId", m.id).el("Subject", m.subject).el("Body", m.body)
				.el("FromSystemLogin", m.from).el("CreatedDate", utc(m.created)).close("Message");
	}

	private Reply getMessages(Req r) {
		Account a = auth(r);
		X x = new X();
		for (int i = messages.size() - 1; i >= 0; i--)
			if (messages.get(i).toAccountId == a.id)
				writeMessage(x, messages.get(i));
		return ok(x);
	}

	/**
	 * What is new for the caller since the last ping: promotions now in range (each push is
	 * charged to its promotion), check-in reminders near businesses whose deal the user got, and
	 * messages not delivered yet.
	 */
	private Reply ping(Req r) {
		Account a = auth(r);
		double lat = number(r, "latitude");
		double lon = number(r, r.has("longtitude") ? "longtitude" : "longitude");
		Instant now = now();
		a.lastLat = lat;
		a.lastLon = lon;
		a.lastPing = now;
		X x = new X();
		boolean anyPromotion = false;
		if (a.type == 'U') {
			List<Promotion> found = new ArrayList<>();
			for (Promotion p : promotions.values())
				if (running(p, now) && !a.pushedPromotions.contains(p.id) && visible(a, p) && inReach(p, lat, lon)
						&& outsideOk(a, p) && interested(a, p) && left(p) >= rate(p))
					found.add(p);
			found.sort(Comparator.comparingDouble(p -> distance(p.business, lat, lon)));
			for (Promotion p : found) {
				debit(p, 0, 1, rate(p));
				a.pushedPromotions.add(p.id);
				x.open("Promotion").el("PromotionId", p.id).el("PromotionName", p.name).el("PromotionText", p.text);
				businessCore(x, p.business, distance(p.business, lat, lon));
				x.el("Rating", rating(p.reviews)).el("Reviews", p.reviews.size());
				for (long c : p.categories)
					category(x, c);
				hours(x, p.business);
				x.close("Promotion");
				anyPromotion = true;
				refresh(p);
			}
			// GetPingResponseDA keeps a CheckIn only after a Promotion in the same reply.
			if (anyPromotion) {
				LocalDate today = now.atOffset(ZoneOffset.UTC).toLocalDate();
				for (long pid : a.pushedPromotions) {
					Promotion p = promotions.get(pid);
					if (p == null || !running(p, now) || !visible(a, p)
							|| distance(p.business, lat, lon) > CHECKIN_MILES || today.equals(a.checkinReminders.get(pid))
							|| checkedInToday(a, p))
						continue;
					a.checkinReminders.put(pid, today);
					x.open("CheckIn").el("BusinessId", p.business.id)
							.el("CheckinText", "You are at " + p.business.name + ". Ask for today's code and check in for \""
									+ p.name + "\".")
							.el("BusinessName", p.business.name).el("BusinessLatitude", plain(p.business.lat))
							.el("BusinessLongitude", plain(p.business.lon)).close("CheckIn");
				}
			}
		}
		for (Message m : messages)
			if (m.toAccountId == a.id && a.pingedMessages.add(m.id))
				writeMessage(x, m);
		return ok(x);
	}

	// ================================================================== individual users

	private Reply registerUser(Req r) {
		String[] c = credentials(r.p("ID"));
		String email = r.p("email").trim();
		checkEmail(email);
		Account a = newAccount('U', c[0], c[1]);
		a.email = email;
		a.zip = r.p("zip").trim();
		a.phone = r.p("phone").trim();
		a.referredBy = r.p("referred").trim();
		a.picture = picture(r);
		return text(newToken(a), "Welcome, " + a.login);
	}

	private Reply getUserProfile(Req r) {
		Account a = auth(r);
		String url = a.picture == null ? "" : r.base + "/User/GetProfilePictureById?userId=" + a.id;
		return ok(new X().open("Profile").el("UserId", a.login).el("Email", a.email).el("Phone", a.phone)
				.el("UserPictureUrl", url).el("ZipCode", a.zip).close("Profile"));
	}

	private Reply updateUserProfile(Req r) {
		Account a = auth(r);
		String email = r.p("email").trim();
		checkEmail(email);
		changeCredentials(a, r.p("userid"));
		a.email = email;
		a.zip = r.p("zip").trim();
		a.phone = r.p("phone").trim();
		byte[] png = picture(r);
		if (png != null)
			a.picture = png;
		return ok("Profile saved");
	}

	private Reply getSelectedCategories(Req r) {
		Account a = auth(r);
		StringBuilder sb = new StringBuilder();
		for (long id : a.selectedCategories)
			sb.append(sb.length() > 0 ? "," : "").append(id);
		return text(sb.toString(), "");
	}

	/** Known category ids, with at most one choice among singular-selection siblings. */
	private static List<Long> checkedCategories(String csv) {
		List<Long> list = ids(csv, "category");
		Map<Long, Long> singular = new HashMap<>();
		for (long id : list) {
			Tables.Category c = Tables.CATEGORY_BY_ID.get(id);
			if (c == null)
				throw fail(ERROR, "Unknown category id " + id);
			if (c.singular) {
				Long other = singular.put(c.parentId, id);
				if (other != null && other != id)
					throw fail(ERROR, "Choose only one of '" + Tables.CATEGORY_BY_ID.get(other).name + "' and '"
							+ c.name + "'");
			}
		}
		return new ArrayList<>(new LinkedHashSet<>(list));
	}

	private Reply setSelectedCategories(Req r) {
		Account a = auth(r);
		List<Long> list = checkedCategories(r.p("categories"));
		a.selectedCategories.clear();
		a.selectedCategories.addAll(list);
		return ok("Categories saved");
	}

	private Reply nearby(Req r) {
		Account a = auth(r);
		double lat = number(r, "lat"), lon = number(r, "long");
		String search = r.p("searchString").trim().toLowerCase(Locale.US);
		List<Business> found = new ArrayList<>();
		for (Business b : businesses.values()) {
			if (!b.placed() || a.blockedBusinesses.contains(b.id))
				continue;
			if (distance(b, lat, lon) <= NEARBY_MILES && (search.isEmpty() || matches(b, search)))
				found.add(b);
		}
		return ok(businessList(found, a, lat, lon));
	}

	/** Every word of the search text is in the name, description, address or a category name. */
	private static boolean matches(Business b, String search) {
		StringBuilder hay = new StringBuilder();
		hay.append(b.name).append(' ').append(b.description).append(' ').append(b.address());
		for (long c : b.categories)
			if (Tables.CATEGORY_BY_ID.containsKey(c))
				hay.append(' ').append(Tables.CATEGORY_BY_ID.get(c).name);
		String h = hay.toString().toLowerCase(Locale.US);
		for (String word : search.split("\\s+"))
			if (!word.isEmpty() && !h.contains(word))
				return false;
		return true;
	}

	private Reply favorites(Req r) {
		Account a = auth(r);
		double lat = number(r, "lat"), lon = number(r, "long");
		List<Business> found = new ArrayList<>();
		for (long id : a.favorites)
			if (businesses.containsKey(id))
				found.add(businesses.get(id));
		return ok(businessList(found, a, lat, lon));
	}

	private X businessList(List<Business> list, Account viewer, double lat, double lon) {
		list.sort(Comparator.comparingDouble(b -> distance(b, lat, lon)));
		X x = new X().open("Businesses");
		for (Business b : list) {
			x.open("Business");
			businessCore(x, b, distance(b, lat, lon));
			x.el("Rating", rating(b.reviews)).el("Reviews", b.reviews.size()).el("Likes", b.likes.size())
					.el("Dislikes", b.dislikes.size()).el("IsFeedbackLeft", reviewed(b.reviews, viewer) || b.likes.contains(viewer.id) || b.dislikes.contains(viewer.id) ? 1 : 0)
					.el("IsFavorite", viewer.favorites.contains(b.id) ? 1 : 0);
			lastCheckin(x, viewer, b);
			x.open("Categories");
			for (long c : b.categories)
				category(x, c);
			x.close("Categories");
			hours(x, b);
			x.close("Business");
		}
		return x.close("Businesses");
	}

	private Reply changeFavorites(Req r, boolean add) {
		Account a = auth(r);
		List<Long> list = ids(r.p("Businesses"), "business");
		if (list.isEmpty())
			throw fail(ERROR, "No business was given");
		for (long id : list) {
			if (add && !businesses.containsKey(id))
				throw fail(ERROR, "No business has id " + id);
		}
		for (long id : list)
			if (add)
				a.favorites.add(id);
			else
				a.favorites.remove(id);
		return ok(add ? "Added to favorites" : "Removed from favorites");
	}

	private Reply deals(Req r) {
		Account a = auth(r);
		double lat = number(r, "latitude");
		double lon = number(r, r.has("longtitude") ? "longtitude" : "longitude");
		Instant now = now();
		List<Promotion> found = new ArrayList<>();
		for (Promotion p : promotions.values())
			if (running(p, now) && visible(a, p) && inReach(p, lat, lon) && outsideOk(a, p))
				found.add(p);
		return ok(dealList(found, a, lat, lon));
	}

	private Reply dealsByBusiness(Req r) {
		Account a = auth(r);
		Business b = business(id(r, "businessId"));
		double lat = number(r, "latitude"), lon = number(r, "longitude");
		Instant now = now();
		List<Promotion> found = new ArrayList<>();
		for (Promotion p : promotions.values())
			if (p.business == b && running(p, now) && visible(a, p))
				found.add(p);
		return ok(dealList(found, a, lat, lon));
	}

	private X dealList(List<Promotion> list, Account viewer, double lat, double lon) {
		list.sort(Comparator.comparingDouble(p -> distance(p.business, lat, lon)));
		X x = new X().open("Deals");
		for (Promotion p : list) {
			x.open("Deal").el("PromotionId", p.id).el("PromotionName", p.name).el("PromotionText", p.text);
			businessCore(x, p.business, distance(p.business, lat, lon));
			x.el("Rating", rating(p.reviews)).el("Reviews", p.reviews.size()).el("Likes", p.likes.size())
					.el("Dislikes", p.dislikes.size()).el("IsFeedbackLeft", reviewed(p.reviews, viewer) || p.likes.contains(viewer.id) || p.dislikes.contains(viewer.id) ? 1 : 0);
			lastCheckin(x, viewer, p.business);
			x.open("Categories");
			for (long c : p.categories)
				category(x, c);
			x.close("Categories");
			hours(x, p.business);
			x.close("Deal");
		}
		return x.close("Deals");
	}

	/** The fields a Business, Deal and pinged Promotion share. */
	private void businessCore(X x, Business b, double distance) {
		x.el("BusinessId", b.id).el("BusinessName", b.name)
				.el("Distance", distance == Double.MAX_VALUE ? "-1" : String.format(Locale.US, "%.3f", distance))
				.el("PriceRange", priceRange(b)).el("Address", b.address())
				.el("Latitude", b.placed() ? plain(b.lat) : "0").el("Longitude", b.placed() ? plain(b.lon) : "0")
				.el("BusinessPhone", b.businessPhone).el("CellPhone", b.cellPhone).el("TollFreePhone", b.tollFreePhone)
				.el("Description", b.description).el("gmt", b.gmt).el("Web", b.web);
	}

	private static void category(X x, long id) {
		Tables.Category c = Tables.CATEGORY_BY_ID.get(id);
		if (c != null)
			x.tag("Category", "Id", String.valueOf(c.id), "Name", c.name, "CategoryDescription", c.description);
	}

	private static void hours(X x, Business b) {
		x.open("BusinessHours");
		for (int i = 0; i < 7; i++)
			x.tag("Day", "Name", DAYS[i], "Start", b.hours[i].from, "End", b.hours[i].to, "Closed",
					b.hours[i].closed ? "1" : "0");
		x.close("BusinessHours");
	}

	private void lastCheckin(X x, Account viewer, Business b) {
		Instant last = null;
		for (CheckIn c : checkins)
			if (c.userId == viewer.id && c.promotion.business == b)
				last = c.time;
		if (last != null)
			x.el("LastCheckinDate", utc(last));
	}

	/** Position of the chosen price-range category (1-3), 0 when none is chosen. */
	private static int priceRange(Business b) {
		int position = 0;
		for (Tables.Category c : Tables.CATEGORIES)
			if (c.parentId == Tables.PRICE_RANGE_ID) {
				position++;
				if (b.categories.contains(c.id))
					return position;
			}
		return 0;
	}

	/** "value,colour": the rounded average, G from 4, Y from 2.5, else R; "0,Y" without reviews. */
	static String rating(List<Review> reviews) {
		if (reviews.isEmpty())
			return "0,Y";
		double sum = 0;
		for (Review rv : reviews)
			sum += rv.rating;
		double avg = sum / reviews.size();
		return Math.round(avg) + "," + ratingColour(avg);
	}

	static String ratingColour(double value) {
		return value >= 4 ? "G" : value >= 2.5 ? "Y" : "R";
	}

	private static boolean reviewed(List<Review> reviews, Account viewer) {
		for (Review rv : reviews)
			if (rv.userId == viewer.id)
				return true;
		return false;
	}

	private Business business(long id) {
		Business b = businesses.get(id);
		if (b == null)
			throw fail(ERROR, "No business has id " + id);
		return b;
	}

	private Promotion promotion(long id) {
		Promotion p = promotions.get(id);
		if (p == null)
			throw fail(ERROR, "No promotion has id " + id);
		return p;
	}

	private Reply opinionOfBusiness(Req r, boolean like) {
		Account a = user(r);
		Business b = business(id(r, "businessId"));
		(like ? b.likes : b.dislikes).add(a.id);
		(like ? b.dislikes : b.likes).remove(a.id);
		return ok(like ? "You like " + b.name : "You dislike " + b.name);
	}

	private Reply opinionOfPromotion(Req r, boolean like) {
		Account a = user(r);
		Promotion p = promotion(id(r, "promotionId"));
		(like ? p.likes : p.dislikes).add(a.id);
		(like ? p.dislikes : p.likes).remove(a.id);
		return ok(like ? "You like this deal" : "You dislike this deal");
	}

	private Reply blockBusiness(Req r) {
		Account a = user(r);
		Business b = business(id(r, "businessId"));
		a.blockedBusinesses.add(b.id);
		return ok("You will not see " + b.name + " any more");
	}

	private Reply blockPromotion(Req r) {
		Account a = user(r);
		Promotion p = promotion(id(r, "promotionId"));
		a.blockedPromotions.add(p.id);
		return ok("You will not see this deal any more");
	}

	private Reply blockCategories(Req r) {
		Account a = user(r);
		List<Long> list = ids(r.p("categoriesId"), "category");
		if (list.isEmpty())
			throw fail(ERROR, "No category was given");
		for (long id : list)
			if (!Tables.CATEGORY_BY_ID.containsKey(id))
				throw fail(ERROR, "Unknown category id " + id);
		a.blockedCategories.addAll(list);
		return ok("You will not see deals in these categories any more");
	}

	private static X reviews(List<Review> list, int likes, int dislikes) {
		X x = new X().open("Reviews", "AttributeLikes", String.valueOf(likes), "AttributeDislikes", String.valueOf(dislikes));
		for (int i = list.size() - 1; i >= 0; i--) {
			Review rv = list.get(i);
			x.open("Review").el("UserName", rv.userName).el("UserId", rv.userId)
					.el("Rating", rv.rating + "," + ratingColour(rv.rating)).el("Text", rv.text).close("Review");
		}
		return x.close("Reviews");
	}

	private Reply businessReviews(Req r) {
		auth(r);
		Business b = business(id(r, "businessId"));
		return ok(reviews(b.reviews, b.likes.size(), b.dislikes.size()));
	}

	private Reply promotionReviews(Req r) {
		auth(r);
		Promotion p = promotion(id(r, "promotionId"));
		return ok(reviews(p.reviews, p.likes.size(), p.dislikes.size()));
	}

	/** Adds the user's review, replacing an earlier one of theirs. */
	private void review(List<Review> list, Account a, Req r) {
		int rating = (int) id(r, "rating");
		if (rating < 0 || rating > 5)
			throw fail(ERROR, "A rating is 0 to 5");
		String text = r.p("text").trim();
		list.removeIf(rv -> rv.userId == a.id);
		Review rv = new Review();
		rv.userId = a.id;
		rv.userName = a.login;
		rv.rating = rating;
		rv.text = text;
		rv.date = now();
		list.add(rv);
	}

	private Reply addBusinessReview(Req r) {
		Account a = user(r);
		Business b = business(id(r, "businessId"));
		review(b.reviews, a, r);
		return ok("Thank you for your review");
	}

	private Reply addPromotionReview(Req r) {
		Account a = user(r);
		Promotion p = promotion(id(r, "promotionId"));
		review(p.reviews, a, r);
		return ok("Thank you for your review");
	}

	private boolean checkedInToday(Account a, Promotion p) {
		LocalDate today = localDay(p.business, now());
		for (CheckIn c : checkins)
			if (c.userId == a.id && c.promotion == p && c.day.equals(today))
				return true;
		return false;
	}

	/**
	 * Check-in with the promotion's code of the day. The business screen sends a business id
	 * where a promotion id belongs, so an id that names no matching promotion is also tried as
	 * a business whose active promotion has that code.
	 */
	private Reply checkIn(Req r) {
		Account a = user(r);
		long id = id(r, "promotionId");
		String code = r.p("code").trim().toUpperCase(Locale.US);
		if (code.isEmpty())
			throw fail(ERROR, "Enter the check-in code");
		Instant now = now();
		List<Promotion> candidates = new ArrayList<>();
		if (promotions.containsKey(id))
			candidates.add(promotions.get(id));
		if (businesses.containsKey(id))
			for (Promotion p : promotions.values())
				if (p.business.id == id && !candidates.contains(p))
					candidates.add(p);
		if (candidates.isEmpty())
			throw fail(ERROR, "No promotion has id " + id);
		Promotion match = null;
		for (Promotion p : candidates)
			if (Model.ACTIVE.equals(p.status) && todaysCode(p, now).equals(code)) {
				match = p;
				break;
			}
		if (match == null) {
			boolean anyActive = false;
			for (Promotion p : candidates)
				anyActive |= Model.ACTIVE.equals(p.status);
			throw fail(ERROR, anyActive ? "Wrong check-in code" : "This promotion is not running");
		}
		if (checkedInToday(a, match))
			throw fail(ERROR, "You have already checked in for this deal today");
		CheckIn c = new CheckIn();
		c.userId = a.id;
		c.promotion = match;
		c.time = now;
		c.day = localDay(match.business, now);
		checkins.add(c);
		match.checkins++;
		return ok("Checked in at " + match.business.name);
	}

	// ================================================================== business accounts

	/** A card from cardId ("number;name;expiry;pin"); null when no number was entered. */
	static Billing.Card card(String cardId) {
		String[] c = base64Parts(cardId, "card");
		if (c.length < 4)
			throw fail(ERROR, "The card details could not be read");
		String number = c[0].replaceAll("[\\s-]", "");
		if (number.isEmpty())
			return null;
		if (!number.matches("\\d{12,19}"))
			throw fail(ERROR, "'" + c[0] + "' is not a card number");
		String name = String.join(";", java.util.Arrays.copyOfRange(c, 1, c.length - 2)).trim();
		String expiry = c[c.length - 2].trim();
		parseUtc(expiry, "card expiry");
		return new Billing.Card(number, name, expiry, c[c.length - 1].trim());
	}

	/** Everything a business registration or update can fail on, checked before anything changes. */
	private void checkBusinessRequest(Account owner, Req r, String idParam) {
		if (!r.p(idParam).trim().isEmpty()) {
			String[] c = credentials(r.p(idParam));
			boolean other = owner == null || !c[0].equalsIgnoreCase(owner.login);
			if (!c[0].isEmpty() && other && byLogin.containsKey(c[0].toLowerCase(Locale.US)))
				throw fail(TAKEN, "The user name '" + c[0] + "' is already taken");
		}
		if (r.has("email"))
			checkEmail(r.p("email").trim());
		if ((owner == null || r.has("businessName")) && r.p("businessName").trim().isEmpty())
			throw fail(ERROR, "The business needs a name");
		if (r.has("categories"))
			checkedCategories(r.p("categories"));
		if (r.has("cardId"))
			card(r.p("cardId"));
		if (r.has("Latitude"))
			number(r, "Latitude");
		if (r.has("Longitude"))
			number(r, "Longitude");
	}

	/** Step-1 fields: the contact details and the address. */
	private void applyContact(Business b, Req r) {
		if (r.has("email")) {
			String email = r.p("email").trim();
			checkEmail(email);
			b.owner.email = email;
		}
		if (r.has("businessName")) {
			if (r.p("businessName").trim().isEmpty())
				throw fail(ERROR, "The business needs a name");
			b.name = r.p("businessName").trim();
		}
		if (r.has("web"))
			b.web = r.p("web").trim();
		if (r.has("businessPhone"))
			b.businessPhone = r.p("businessPhone").trim();
		if (r.has("cellPhone"))
			b.cellPhone = r.p("cellPhone").trim();
		if (r.has("tollFreePhone"))
			b.tollFreePhone = r.p("tollFreePhone").trim();
		if (r.has("fax"))
			b.fax = r.p("fax").trim();
		if (r.has("streetAddress"))
			b.street = r.p("streetAddress").trim();
		if (r.has("streetAddress2"))
			b.street2 = r.p("streetAddress2").trim();
		if (r.has("city"))
			b.city = r.p("city").trim();
		if (r.has("state"))
			b.state = r.p("state").trim();
		if (r.has("zip"))
			b.zip = r.p("zip").trim();
		b.owner.phone = b.businessPhone.isEmpty() ? b.cellPhone : b.businessPhone;
		b.owner.zip = b.zip;
	}

	/** Step-2 fields: picture, description, hours, categories, location, card and billing address. */
	private void applyDetails(Business b, Req r) {
		byte[] png = picture(r);
		if (png != null)
			b.picture = png;
		if (r.has("description"))
			b.description = r.p("description").trim();
		if (r.has("referencedBy"))
			b.referencedBy = r.p("referencedBy").trim();
		for (int i = 0; i < 7; i++) {
			String d = DAYS[i].toLowerCase(Locale.US);
			if (r.has(d + "From"))
				b.hours[i].from = r.p(d + "From").trim();
			if (r.has(d + "To"))
				b.hours[i].to = r.p(d + "To").trim();
			if (r.has(d + "Closed"))
				b.hours[i].closed = bool(r, d + "Closed");
		}
		if (r.has("categories")) {
			List<Long> list = checkedCategories(r.p("categories"));
			b.categories.clear();
			b.categories.addAll(list);
		}
		for (int i = 1; i <= 3; i++) {
			String name = r.p("newCategory" + i).trim();
			if (!name.isEmpty() && !b.suggestedCategories.contains(name)) {
				b.suggestedCategories.add(name);
				Message m = new Message();
				m.id = nextMessage++;
				m.from = b.owner.login;
				m.subject = "New category suggested";
				m.body = b.name + " suggests the category '" + name + "'";
				m.created = now();
				supportInbox.add(m);
			}
		}
		if (r.has("cardId")) {
			Billing.Card card = card(r.p("cardId"));
			if (card != null)
				b.card = card;
		}
		if (r.has("useBusinessAddress"))
			b.useBusinessAddress = bool(r, "useBusinessAddress");
		if (r.has("billingStreetAddress"))
			b.billingStreet = r.p("billingStreetAddress").trim();
		if (r.has("billingStreetAddress2"))
			b.billingStreet2 = r.p("billingStreetAddress2").trim();
		if (r.has("billingCity"))
			b.billingCity = r.p("billingCity").trim();
		if (r.has("billingState"))
			b.billingState = r.p("billingState").trim();
		if (r.has("billingZip"))
			b.billingZip = r.p("billingZip").trim();
	}

	/**
	 * Places the business: coordinates the app sends win when they are new; otherwise a changed
	 * or unplaced address is looked up in the ZIP table. Returns whether it has a location.
	 */
	private boolean place(Business b, String oldZip, Req r) {
		double lat = r.has("Latitude") ? number(r, "Latitude") : 0, lon = r.has("Longitude") ? number(r, "Longitude") : 0;
		boolean sent = lat != 0 || lon != 0;
		Tables.Zip z = Tables.zip(b.zip);
		if (sent && (!b.placed() || Math.abs(b.lat - lat) > 1e-7 || Math.abs(b.lon - lon) > 1e-7)) {
			b.lat = lat;
			b.lon = lon;
		} else if (!b.placed() || !b.zip.equals(oldZip)) {
			b.lat = z == null ? null : z.lat;
			b.lon = z == null ? null : z.lon;
		}
		if (z != null)
			b.gmt = z.utcOffset;
		else if (b.placed())
			b.gmt = (int) Math.round(b.lon / 15);
		return b.placed();
	}

	private Business newBusiness(Req r, String idParam) {
		checkBusinessRequest(null, r, idParam);
		String[] c = credentials(r.p(idParam));
		Account a = newAccount('B', c[0], c[1]);
		Business b = new Business();
		b.id = nextBusiness++;
		b.owner = a;
		a.business = b;
		try {
			applyContact(b, r);
			if (b.name.isEmpty())
				throw fail(ERROR, "The business needs a name");
		} catch (Fail f) {
			accounts.remove(a.id);
			byLogin.remove(a.login.toLowerCase(Locale.US));
			messages.removeIf(m -> m.toAccountId == a.id);
			throw f;
		}
		businesses.put(b.id, b);
		return b;
	}

	private static final String NOT_PLACED_TEXT =
			"The address could not be placed on the map; register the business location in the next step";

	private Reply registerStep1(Req r) {
		Business b = newBusiness(r, "id");
		boolean placed = place(b, null, r);
		Reply reply = text(newToken(b.owner), placed ? "Registered" : NOT_PLACED_TEXT);
		reply.code = placed ? OK : NOT_PLACED;
		// Code 101 is a failure that still carries the token: the wizard warns and goes on.
		reply.success = placed;
		return reply;
	}

	private Reply registerStep1Update(Req r) {
		Business b = biz(r);
		checkBusinessRequest(b.owner, r, "id");
		changeCredentials(b.owner, r.p("id"));
		String oldZip = b.zip;
		applyContact(b, r);
		boolean placed = place(b, oldZip, r);
		Reply reply = ok(placed ? "Saved" : NOT_PLACED_TEXT);
		reply.code = placed ? OK : NOT_PLACED;
		reply.success = placed;
		return reply;
	}

	private Reply registerStep2(Req r) {
		Business b = biz(r);
		checkBusinessRequest(b.owner, r, "id");
		applyDetails(b, r);
		boolean placed = place(b, b.zip, r);
		return ok(placed ? "Registration complete" : "Registration complete; the business has no map location yet");
	}

	/** The one-step registration: step 1 and step 2 in one request. */
	private Reply registerBusiness(Req r) {
		Business b = newBusiness(r, "id");
		applyDetails(b, r);
		boolean placed = place(b, null, r);
		Reply reply = text(newToken(b.owner), placed ? "Registered" : NOT_PLACED_TEXT);
		reply.code = placed ? OK : NOT_PLACED;
		return reply;
	}

	private Reply updateBusiness(Req r) {
		Business b = biz(r);
		checkBusinessRequest(b.owner, r, "id");
		if (r.has("businessId") && id(r, "businessId") != b.id && id(r, "businessId") != 0)
			throw fail(ERROR, "That is not your business");
		changeCredentials(b.owner, r.p("id"));
		String oldZip = b.zip;
		applyContact(b, r);
		applyDetails(b, r);
		boolean placed = place(b, oldZip, r);
		Reply reply = ok(placed ? "Profile saved" : NOT_PLACED_TEXT);
		reply.code = placed ? OK : NOT_PLACED;
		return reply;
	}

	private Reply getBusinessProfile(Req r) {
		Business b = biz(r);
		Account a = b.owner;
		Billing.Card card = b.card;
		boolean allDay = true;
		for (Day d : b.hours)
			allDay &= !d.closed && d.from.equals("12:00 AM") && d.to.equals("12:00 AM");
		X x = new X().open("BusinessUserInfo").el("Login", a.login).el("Password", a.password).el("Email", a.email)
				.el("BusinessId", b.id).el("BusinessName", b.name).el("Web", b.web).el("BusinessPhone", b.businessPhone)
				.el("CellPhone", b.cellPhone).el("TollFreePhone", b.tollFreePhone).el("Fax", b.fax)
				.el("StreetAddress1", b.street).el("StreetAddress2", b.street2).el("City", b.city)
				.el("StateCode", b.state).el("ZipCode", b.zip).el("Description", b.description)
				.el("ReferencedBy", b.referencedBy).el("Open24_7", allDay ? "1" : "0")
				.el("Latitude", b.placed() ? plain(b.lat) : "0").el("Longitude", b.placed() ? plain(b.lon) : "0")
				.el("CreditCardNo", card == null ? "" : card.number).el("CreditCardPin", card == null ? "" : card.pin)
				.el("CreditCardName", card == null ? "" : card.name)
				.el("CreditCardExpDate", card == null ? "" : card.expiry).el("BillingAddress1", b.billingStreet)
				.el("BillingAddress2", b.billingStreet2).el("BillingCity", b.billingCity)
				.el("BillingStateCode", b.billingState).el("BillingZipCode", b.billingZip)
				.el("BillingUse", b.useBusinessAddress ? "1" : "0");
		hours(x, b);
		x.open("Categories");
		for (long c : b.categories)
			x.tag("Category", "Id", String.valueOf(c), "Name", Tables.CATEGORY_BY_ID.get(c).name);
		return ok(x.close("Categories").close("BusinessUserInfo"));
	}

	// ================================================================== promotions: set-up

	private Promotion own(Business b, Req r) {
		Promotion p = promotions.get(id(r, "promotionId"));
		if (p == null || p.business != b)
			throw fail(ERROR, "You have no promotion with id " + r.p("promotionId"));
		return p;
	}

	private static Promotion pending(Promotion p) {
		if (!Model.PENDING.equals(p.status))
			throw fail(ERROR, "Only a pending promotion can be changed this way");
		return p;
	}

	private Reply addPromotion(Req r) {
		Business b = biz(r);
		Promotion p = new Promotion();
		p.id = nextPromotion++;
		p.business = b;
		p.number = ++b.promotionCount;
		p.codeSeed = random.nextLong();
		p.created = now();
		promotions.put(p.id, p);
		Tables.Price base = Tables.TIMING.get(Tables.TIMING_BASE);
		return text(p.id + ";" + money(base.ratePerPush) + ";" + money(base.fixedCost), "Promotion #" + p.number + " started");
	}

	private Reply promotionCategories(Req r) {
		Promotion p = pending(own(biz(r), r));
		List<Long> list = checkedCategories(r.p("categories"));
		if (list.isEmpty())
			throw fail(ERROR, "Choose at least one category");
		p.categories.clear();
		p.categories.addAll(list);
		return ok("Categories saved");
	}

	private Reply radiusList(Req r) {
		auth(r);
		X x = new X();
		for (Tables.Price p : Tables.RADIUS.values())
			x.open("ProximityRadius").el("ProximityRadiusId", p.id).el("FromRadius", p.fromRadius)
					.el("ToRadius", p.toRadius).el("RatePerPush", money(p.ratePerPush)).el("FixedCost", money(p.fixedCost))
					.close("ProximityRadius");
		for (Map.Entry<String, Tables.Price> e : Tables.OUTSIDE.entrySet())
			x.open("ProximityRadiusOutside").el("ProximityRadiusOutsideCode", e.getKey())
					.el("RatePerPush", money(e.getValue().ratePerPush)).el("FixedCost", money(e.getValue().fixedCost))
					.close("ProximityRadiusOutside");
		return ok(x);
	}

	private Reply promotionRadius(Req r) {
		Promotion p = pending(own(biz(r), r));
		int id = (int) id(r, "proximityRadiusId");
		Tables.Price radius = Tables.RADIUS.get(id);
		if (radius == null)
			throw fail(ERROR, "Unknown proximity radius id " + id);
		int custom = r.has("customRange") ? (int) id(r, "customRange") : 0;
		if (id == Tables.RADIUS_CUSTOM && (custom < radius.fromRadius || custom > radius.toRadius))
			throw fail(ERROR, "A custom range is " + radius.fromRadius + " to " + radius.toRadius + " miles");
		p.radiusId = id;
		p.customRange = id == Tables.RADIUS_CUSTOM ? custom : 0;
		p.over200 = id == Tables.RADIUS_OVER_200 || bool(r, "over200MilesFlag");
		p.outsideZip = bool(r, "registeredOutsideOfZip");
		p.outsideState = bool(r, "registeredOutsideOfState");
		p.outsideCity = bool(r, "registeredOutsideOfCity");
		return ok("Radius saved");
	}

	private Reply timingList(Req r) {
		auth(r);
		X x = new X();
		for (Tables.Price p : Tables.TIMING.values())
			x.open("BaseCostTiming").el("BaseCostTimingId", p.id).el("RatePerPush", money(p.ratePerPush))
					.el("FixedCost", money(p.fixedCost)).close("BaseCostTiming");
		return ok(x);
	}

	/** Sets the timing; on an active or finished promotion this is "add time". */
	private Reply promotionTiming(Req r) {
		Promotion p = own(biz(r), r);
		int id = (int) id(r, "baseCostTimingId");
		if (id == Tables.TIMING_BASE || !Tables.TIMING.containsKey(id))
			throw fail(ERROR, "Unknown timing id " + id);
		Instant scheduled = parseUtc(r.p("baseCostTimingScheduledAt"), "scheduled");
		Instant starts = parseUtc(r.p("baseCostTimingStarts"), "start");
		Instant ends = parseUtc(r.p("baseCostTimingEnds"), "end");
		Instant startsInDay = parseUtc(r.p("baseCostTimingStartsWithinDay"), "daily start");
		Instant endsInDay = parseUtc(r.p("baseCostTimingEndsWithinDay"), "daily end");
		if (id == Tables.TIMING_SCHEDULED && scheduled == null)
			throw fail(ERROR, "Choose when the promotion starts");
		if (id == Tables.TIMING_DATE_RANGE) {
			if (starts == null || ends == null)
				throw fail(ERROR, "Choose the first and the last day");
			ZoneOffset z = ZoneOffset.ofHours(p.business.gmt);
			if (ends.atOffset(z).toLocalDate().isBefore(starts.atOffset(z).toLocalDate()))
				throw fail(ERROR, "The last day is before the first day");
		}
		Promotion next = new Promotion();
		next.business = p.business;
		next.timingId = id;
		// The app sends all five dates whatever the timing; only the chosen timing's are kept.
		if (id == Tables.TIMING_SCHEDULED)
			next.scheduledAt = scheduled;
		if (id == Tables.TIMING_DATE_RANGE) {
			next.starts = starts;
			next.ends = ends;
			next.startsWithinDay = startsInDay;
			next.endsWithinDay = endsInDay;
		}
		Instant now = now();
		if (id == Tables.TIMING_DATE_RANGE && !endOf(next).isAfter(now))
			throw fail(ERROR, "That date range is already over");
		if (Model.PENDING.equals(p.status)) {
			copyTiming(next, p);
			return ok("Timing saved");
		}
		// Adding time to a running or finished promotion: the new timing's flat cost comes out
		// of the budget that is left.
		long flat = id != p.timingId || Model.FINISHED.equals(p.status) ? Tables.TIMING.get(id).fixedCost : 0;
		Promotion previous = new Promotion();
		copyTiming(p, previous);
		copyTiming(next, p);
		long rate = rate(p);
		if (left(p) < flat + rate) {
			copyTiming(previous, p);
			throw fail(ERROR, "The budget left, $" + money(left(p)) + ", does not cover the flat cost $" + money(flat)
					+ " of the new timing and one push; add budget first");
		}
		if (flat > 0)
			debit(p, flat, 0, rate);
		if (Model.FINISHED.equals(p.status))
			reactivate(p, "more time was added");
		return ok("Timing saved");
	}

	private static void copyTiming(Promotion from, Promotion to) {
		to.timingId = from.timingId;
		to.scheduledAt = from.scheduledAt;
		to.starts = from.starts;
		to.ends = from.ends;
		to.startsWithinDay = from.startsWithinDay;
		to.endsWithinDay = from.endsWithinDay;
	}

	private Reply promotionBudget(Req r) {
		Promotion p = pending(own(biz(r), r));
		long budget = cents(r.p("campaignBudget"), "budget");
		if (budget <= 0)
			throw fail(ERROR, "The budget must be more than $0");
		String name = r.p("name").trim();
		if (name.isEmpty())
			throw fail(ERROR, "The promotion needs a name");
		p.budget = budget;
		p.name = name;
		p.text = r.p("promotionText").trim();
		byte[] png = picture(r);
		if (png != null)
			p.picture = png;
		return ok("Budget saved");
	}

	// ================================================================== promotions: money

	/** The card on file, or the reason no charge can be made. */
	private Billing.Card card(Business b) {
		if (b.card == null)
			throw fail(PAYMENT, "No credit card is on file: add one to your profile");
		Instant expiry = parseUtc(b.card.expiry, "card expiry");
		if (expiry == null)
			throw fail(PAYMENT, "The card on file has no expiry date");
		if (now().isAfter(expiry.plus(Duration.ofDays(1))))
			throw fail(PAYMENT, "The card on file expired on " + expiry.atOffset(ZoneOffset.UTC).toLocalDate());
		return b.card;
	}

	/** Charges the card through the billing service; a declined charge fails with its message. */
	private Billing.Receipt charge(Promotion p, long amount, String what) {
		Billing.Card card = card(p.business);
		Billing.Receipt receipt;
		try {
			receipt = billing.charge(card, amount, what + " for promotion #" + p.number + " " + p.name);
		} catch (RuntimeException e) {
			throw fail(PAYMENT, "Payment failed: " + e.getMessage());
		}
		if (receipt == null || !receipt.paid)
			throw fail(PAYMENT, receipt == null || receipt.message == null || receipt.message.isEmpty()
					? "Payment declined" : receipt.message);
		return receipt;
	}

	private void credit(Promotion p, long amount, String confirmation) {
		Transaction t = new Transaction();
		t.id = nextTransaction++;
		t.business = p.business;
		t.date = now();
		t.type = "CCard";
		t.description = label(p);
		t.amount = amount;
		t.promotion = p;
		t.confirmationNo = confirmation;
		t.ratePerPush = rate(p);
		t.fixedCost = fixed(p);
		transactions.add(t);
	}

	/** Spends flat costs and pushes from the promotion's budget, on the day's Charge row. */
	private void debit(Promotion p, long flat, long pushes, long rate) {
		LocalDate day = localDay(p.business, now());
		Transaction t = null;
		for (Transaction x : transactions)
			if (x.promotion == p && "Charge".equals(x.type) && day.equals(x.day))
				t = x;
		if (t == null) {
			t = new Transaction();
			t.id = nextTransaction++;
			t.business = p.business;
			t.date = now();
			t.type = "Charge";
			t.description = label(p);
			t.promotion = p;
			t.day = day;
			transactions.add(t);
		}
		long amount = flat + pushes * rate;
		t.fixedCost += flat;
		t.pushes += pushes;
		t.ratePerPush = rate;
		t.amount += amount;
		p.spent += amount;
		p.pushes += pushes;
	}

	private static String label(Promotion p) {
		return p.name.isEmpty() ? "Promotion #" + p.number : p.name;
	}

	private Reply submit(Req r) {
		Business b = biz(r);
		Promotion p = pending(own(b, r));
		List<String> missing = new ArrayList<>();
		if (p.categories.isEmpty())
			missing.add("categories");
		if (p.radiusId == 0)
			missing.add("a proximity radius");
		if (p.timingId == 0)
			missing.add("a timing");
		if (p.name.isEmpty() || p.budget <= 0)
			missing.add("a name and a budget");
		if (!missing.isEmpty())
			throw fail(ERROR, "The promotion is not complete: it needs " + String.join(", ", missing));
		long fixed = fixed(p), rate = rate(p);
		if (p.budget < fixed + rate)
			throw fail(ERROR, "The budget $" + money(p.budget) + " does not cover the flat cost $" + money(fixed)
					+ " and one push at $" + money(rate));
		if (p.timingId == Tables.TIMING_DATE_RANGE && !endOf(p).isAfter(now()))
			throw fail(ERROR, "The date range of the promotion is already over");
		if (!b.placed())
			throw fail(ERROR, "The business has no map location yet: register it in your profile");
		Billing.Receipt receipt = charge(p, p.budget, "Budget");
		credit(p, p.budget, receipt.confirmationNo);
		p.status = Model.ACTIVE;
		p.activated = now();
		p.finished = null;
		debit(p, fixed, 0, rate);
		message(b.owner, "system", "Promotion #" + p.number + " is active",
				"\"" + p.name + "\" is active. Your card was charged $" + money(p.budget) + " (confirmation "
						+ receipt.confirmationNo + "). Today's check-in code is " + todaysCode(p, now()) + ".");
		return ok("Your card was charged $" + money(p.budget) + " (confirmation " + receipt.confirmationNo
				+ "); the promotion is active");
	}

	private Reply addBudget(Req r) {
		Business b = biz(r);
		Promotion p = own(b, r);
		long amount = cents(r.p("amount"), "amount");
		if (amount <= 0)
			throw fail(ERROR, "The amount must be more than $0");
		if (Model.PENDING.equals(p.status)) {
			// Not running yet: the whole budget is charged at submit.
			p.budget += amount;
		} else {
			Billing.Receipt receipt = charge(p, amount, "Added budget");
			p.budget += amount;
			credit(p, amount, receipt.confirmationNo);
		}
		if (!r.p("name").trim().isEmpty())
			p.name = r.p("name").trim();
		if (!r.p("promotionText").trim().isEmpty())
			p.text = r.p("promotionText").trim();
		byte[] png = picture(r);
		if (png != null)
			p.picture = png;
		if (Model.FINISHED.equals(p.status))
			reactivate(p, "budget was added");
		return ok("$" + money(amount) + " added; the budget is now $" + money(p.budget));
	}

	private Reply stopPromotion(Req r) {
		Promotion p = own(biz(r), r);
		if (!Model.ACTIVE.equals(p.status))
			throw fail(ERROR, "Only an active promotion can be stopped");
		finish(p, "it was stopped");
		return ok("Promotion stopped");
	}

	private Reply deletePromotion(Req r) {
		Promotion p = own(biz(r), r);
		if (Model.ACTIVE.equals(p.status))
			throw fail(ERROR, "Stop the promotion before deleting it");
		promotions.remove(p.id);
		return ok("Promotion deleted");
	}

	// ================================================================== promotions: state

	static Tables.Price price(Map<Integer, Tables.Price> table, int id) {
		Tables.Price p = table.get(id);
		return p != null ? p : new Tables.Price(0, "", 0, 0, 0, 0, 0);
	}

	static long outsideFixed(Promotion p) {
		return (p.outsideZip ? Tables.OUTSIDE.get("ZIP").fixedCost : 0)
				+ (p.outsideCity ? Tables.OUTSIDE.get("CITY").fixedCost : 0)
				+ (p.outsideState ? Tables.OUTSIDE.get("STATE").fixedCost : 0);
	}

	static long outsideRate(Promotion p) {
		return (p.outsideZip ? Tables.OUTSIDE.get("ZIP").ratePerPush : 0)
				+ (p.outsideCity ? Tables.OUTSIDE.get("CITY").ratePerPush : 0)
				+ (p.outsideState ? Tables.OUTSIDE.get("STATE").ratePerPush : 0);
	}

	/** Flat cost: base + radius + outside + timing, as the app adds them up. */
	static long fixed(Promotion p) {
		return price(Tables.TIMING, Tables.TIMING_BASE).fixedCost + price(Tables.RADIUS, p.radiusId).fixedCost
				+ outsideFixed(p) + (p.timingId == Tables.TIMING_BASE ? 0 : price(Tables.TIMING, p.timingId).fixedCost);
	}

	/** Cost of one push: base + radius + outside + timing. */
	static long rate(Promotion p) {
		return price(Tables.TIMING, Tables.TIMING_BASE).ratePerPush + price(Tables.RADIUS, p.radiusId).ratePerPush
				+ outsideRate(p) + (p.timingId == Tables.TIMING_BASE ? 0 : price(Tables.TIMING, p.timingId).ratePerPush);
	}

	static long left(Promotion p) {
		return p.budget - p.spent;
	}

	static long pushesFor(long money, long rate) {
		return rate <= 0 || money <= 0 ? 0 : money / rate;
	}

	static LocalDate localDay(Business b, Instant t) {
		return t.atOffset(ZoneOffset.ofHours(b.gmt)).toLocalDate();
	}

	/** Last moment of a date-range promotion, or null for timings without an end. */
	static Instant endOf(Promotion p) {
		if (p.timingId != Tables.TIMING_DATE_RANGE || p.ends == null)
			return null;
		ZoneOffset z = ZoneOffset.ofHours(p.business.gmt);
		LocalDate last = p.ends.atOffset(z).toLocalDate();
		LocalTime s = p.startsWithinDay == null ? null : p.startsWithinDay.atOffset(z).toLocalTime().withSecond(0);
		LocalTime e = p.endsWithinDay == null ? null : p.endsWithinDay.atOffset(z).toLocalTime().withSecond(0);
		LocalDateTime end = (s == null || e == null || !e.isAfter(s)) ? last.plusDays(1).atTime(e == null || s == null
				|| e.equals(s) ? LocalTime.MIDNIGHT : e) : last.atTime(e);
		return end.toInstant(z);
	}

	/** Whether an active promotion is inside its timing now. */
	static boolean running(Promotion p, Instant now) {
		if (!Model.ACTIVE.equals(p.status) || !p.business.placed())
			return false;
		if (p.timingId == Tables.TIMING_SCHEDULED)
			return p.scheduledAt == null || !now.isBefore(p.scheduledAt);
		if (p.timingId != Tables.TIMING_DATE_RANGE)
			return true;
		ZoneOffset z = ZoneOffset.ofHours(p.business.gmt);
		LocalDate day = now.atOffset(z).toLocalDate();
		LocalTime time = now.atOffset(z).toLocalTime();
		if (p.starts != null && day.isBefore(p.starts.atOffset(z).toLocalDate()))
			return false;
		if (p.ends != null && day.isAfter(p.ends.atOffset(z).toLocalDate()))
			return false;
		if (p.startsWithinDay == null || p.endsWithinDay == null)
			return true;
		LocalTime s = p.startsWithinDay.atOffset(z).toLocalTime().withSecond(0);
		LocalTime e = p.endsWithinDay.atOffset(z).toLocalTime().withSecond(0);
		if (s.equals(e))
			return true;
		return s.isBefore(e) ? !time.isBefore(s) && time.isBefore(e) : !time.isBefore(s) || time.isBefore(e);
	}

	/** Reach in miles; infinite for over-200-miles. */
	static double reach(Promotion p) {
		if (p.radiusId == Tables.RADIUS_OVER_200 || p.over200)
			return Double.POSITIVE_INFINITY;
		if (p.radiusId == Tables.RADIUS_CUSTOM)
			return p.customRange;
		return price(Tables.RADIUS, p.radiusId).miles;
	}

	static boolean inReach(Promotion p, double lat, double lon) {
		return p.business.placed() && distance(p.business, lat, lon) <= reach(p);
	}

	/** Not blocked by the user: business, promotion or (an ancestor of) one of its categories. */
	static boolean visible(Account a, Promotion p) {
		if (a.blockedBusinesses.contains(p.business.id) || a.blockedPromotions.contains(p.id))
			return false;
		for (long c : p.categories)
			for (long blocked : a.blockedCategories)
				if (Tables.isSameOrAncestor(blocked, c))
					return false;
		return true;
	}

	/** Users without chosen categories get everything; else a category must be related to one. */
	static boolean interested(Account a, Promotion p) {
		if (a.selectedCategories.isEmpty())
			return true;
		for (long c : p.categories)
			for (long s : a.selectedCategories)
				if (Tables.isSameOrAncestor(s, c) || Tables.isSameOrAncestor(c, s))
					return true;
		return false;
	}

	/** "Registered outside of ZIP/city/state": only users whose registered ZIP is elsewhere. */
	static boolean outsideOk(Account a, Promotion p) {
		if (!p.outsideZip && !p.outsideCity && !p.outsideState)
			return true;
		Business b = p.business;
		Tables.Zip z = Tables.zip(a.zip);
		if (p.outsideZip && a.zip.trim().equals(b.zip.trim()))
			return false;
		if (p.outsideCity && z != null && z.city.equalsIgnoreCase(b.city.trim()))
			return false;
		if (p.outsideState && z != null && z.state.equalsIgnoreCase(b.state.trim()))
			return false;
		return true;
	}

	/** The 4-character check-in code of the business's current day. */
	static String todaysCode(Promotion p, Instant now) {
		Random rnd = new Random(p.codeSeed ^ (localDay(p.business, now).toEpochDay() * 0x9E3779B97F4A7C15L));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++)
			sb.append(CODE_CHARS.charAt(rnd.nextInt(CODE_CHARS.length())));
		return sb.toString();
	}

	private void finish(Promotion p, String reason) {
		p.status = Model.FINISHED;
		p.finished = now();
		p.finishReason = reason;
		message(p.business.owner, "system", "Promotion #" + p.number + " finished",
				"\"" + p.name + "\" finished: " + reason + ". It spent $" + money(p.spent) + " on " + p.pushes
						+ (p.pushes == 1 ? " push" : " pushes") + "; $" + money(Math.max(0, left(p))) + " of its budget is unused.");
	}

	private void reactivate(Promotion p, String why) {
		Instant end = endOf(p);
		if (left(p) < rate(p) || (end != null && !end.isAfter(now())))
			return;
		p.status = Model.ACTIVE;
		p.finished = null;
		p.finishReason = "";
		message(p.business.owner, "system", "Promotion #" + p.number + " is active again",
				"\"" + p.name + "\" is active again: " + why + ".");
	}

	/** Ends an active promotion whose time is over or whose budget cannot pay one more push. */
	private void refresh(Promotion p) {
		if (!Model.ACTIVE.equals(p.status))
			return;
		Instant end = endOf(p);
		if (end != null && !now().isBefore(end))
			finish(p, "its time is over");
		else if (left(p) < rate(p))
			finish(p, "its budget is used up");
	}

	private void refreshAll() {
		for (Promotion p : promotions.values())
			refresh(p);
	}

	// ================================================================== promotions: reading

	private Reply getPromotions(Req r) {
		Business b = biz(r);
		Instant now = now();
		X x = new X();
		for (Promotion p : promotions.values()) {
			if (p.business != b)
				continue;
			String status = Model.ACTIVE.equals(p.status) ? "Active" : Model.PENDING.equals(p.status) ? "Pending" : "Finished";
			Instant start = p.timingId == Tables.TIMING_SCHEDULED && p.scheduledAt != null ? p.scheduledAt
					: p.timingId == Tables.TIMING_DATE_RANGE && p.starts != null ? p.starts
					: p.activated != null ? p.activated : p.created;
			x.open("Promotion").el("PromotionId", p.id).el("PromotionName", p.name).el("PromotionText", p.text);
			businessCore(x, b, 0);
			x.el("Rating", rating(p.reviews)).el("Reviews", p.reviews.size()).el("PushesCount", p.pushes)
					.el("BaseCostTimingScheduledAt", utc(start))
					.el("CheckinCode", Model.ACTIVE.equals(p.status) ? todaysCode(p, now) : "")
					.el("PromotionStatus", status).close("Promotion");
		}
		return ok(x);
	}

	private Reply promotionDetails(Req r) {
		Promotion p = own(biz(r), r);
		Instant now = now();
		Tables.Price base = price(Tables.TIMING, Tables.TIMING_BASE), radius = price(Tables.RADIUS, p.radiusId),
				timing = price(Tables.TIMING, p.timingId);
		long rate = rate(p), unused = Math.max(0, left(p));
		Instant end = endOf(p);
		long minutes = end == null ? 0 : Math.max(0, Duration.between(now, end).toMinutes());
		X x = new X().open("Promotion").el("PromotionId", p.id).el("PromotionNumber", p.number)
				.el("BusinessId", p.business.id).el("Name", p.name).el("PromotionText", p.text).el("StatusCode", p.status)
				.el("CampaignBudget", money(p.budget)).open("Categories");
		for (long c : p.categories)
			x.tag("Category", "Id", String.valueOf(c), "Name", Tables.CATEGORY_BY_ID.get(c).name, "FullPath",
					Tables.fullPath(c));
		x.close("Categories").el("ProximityRadiusId", p.radiusId).el("CustomRange", p.customRange)
				.el("Over200MilesFlag", p.over200).el("RegisteredOutsideOfZip", p.outsideZip)
				.el("RegisteredOutsideOfState", p.outsideState).el("RegisteredOutsideOfCity", p.outsideCity)
				.el("BaseCostTimingId", p.timingId).el("BaseCostTimingName", timing.name);
		if (p.scheduledAt != null)
			x.el("BaseCostTimingScheduledAt", utc(p.scheduledAt));
		if (p.starts != null)
			x.el("BaseCostTimingStarts", utc(p.starts));
		if (p.ends != null)
			x.el("BaseCostTimingEnds", utc(p.ends));
		if (p.startsWithinDay != null)
			x.el("BaseCostTimingStartsWithinDay", utc(p.startsWithinDay));
		if (p.endsWithinDay != null)
			x.el("BaseCostTimingEndsWithinDay", utc(p.endsWithinDay));
		x.el("BaseCostTimingFixedCost", money(base.fixedCost)).el("BaseCostTimingRatePerPush", money(base.ratePerPush))
				.el("PromixityRadiusFixedCost", money(radius.fixedCost))
				.el("PromixityRadiusRatePerPush", money(radius.ratePerPush))
				.el("CostTimingFixedCost", money(timing.fixedCost)).el("CostTimingRatePerPush", money(timing.ratePerPush))
				.el("OutsideRadiusFixedCost", money(outsideFixed(p))).el("OutsideRadiusRatePerPush", money(outsideRate(p)))
				.el("ProximityFromRadius", radius.fromRadius).el("ProximityToRadius", radius.toRadius)
				.el("MaxPushes", pushesFor(p.budget - fixed(p), rate)).el("SpentMoney", money(p.spent))
				.el("SpentPushes", p.pushes).el("UnusedMoney", money(unused)).el("UnusedPushes", pushesFor(unused, rate))
				.el("LeftMoney", money(unused)).el("LeftPushes", pushesFor(unused, rate)).el("CheckIns", p.checkins)
				.el("MinutesLeft", minutes);
		return ok(x.close("Promotion"));
	}

	// ================================================================== transactions

	/** The business's transactions, oldest first, each with the balance after it. */
	private List<Object[]> ledger(Business b) {
		List<Transaction> list = new ArrayList<>();
		for (Transaction t : transactions)
			if (t.business == b)
				list.add(t);
		list.sort(Comparator.comparing((Transaction t) -> t.date).thenComparingLong(t -> t.id));
		List<Object[]> out = new ArrayList<>();
		long balance = 0;
		for (Transaction t : list) {
			balance += "CCard".equals(t.type) ? t.amount : -t.amount;
			out.add(new Object[] {t, balance});
		}
		return out;
	}

	private Reply transactionHistory(Req r) {
		Business b = biz(r);
		Instant day = parseUtc(r.p("dateOperation"), "transaction");
		List<Object[]> ledger = ledger(b);
		long balance = ledger.isEmpty() ? 0 : (Long) ledger.get(ledger.size() - 1)[1];
		X x = new X().open("TransactionHistory").el("CurrentAccoutnBalance", money(balance));
		for (int i = ledger.size() - 1; i >= 0; i--) {
			Transaction t = (Transaction) ledger.get(i)[0];
			if (day != null && !localDay(b, t.date).equals(localDay(b, day)))
				continue;
			x.open("Transaction").el("TransactionId", t.id).el("Date", utc(t.date)).el("Type", t.type)
					.el("Description", t.description).el("Amount", money(t.amount))
					.el("Balance", money((Long) ledger.get(i)[1])).el("PromotionId", t.promotion.id).close("Transaction");
		}
		return ok(x.close("TransactionHistory"));
	}

	private Reply promotionTransaction(Req r) {
		Business b = biz(r);
		long pid = id(r, "promotionId");
		Instant date = parseUtc(r.p("date"), "transaction");
		if (date == null)
			throw fail(ERROR, "No date was given");
		Transaction found = null;
		for (Transaction t : transactions)
			if (t.business == b && t.promotion.id == pid && "Charge".equals(t.type) && t.day.equals(localDay(b, date)))
				found = t;
		if (found == null)
			throw fail(ERROR, "Promotion " + pid + " has no charges on " + localDay(b, date));
		return ok(new X().open("Transaction").el("Date", utc(found.date)).el("Type", found.type)
				.el("Amount", money(found.amount)).el("Description", "#" + found.promotion.number)
				.el("Pushes", found.pushes).el("RatePerPush", money(found.ratePerPush))
				.el("FixedCost", money(found.fixedCost)).el("PromotionName", found.promotion.name).close("Transaction"));
	}

	private Reply cardTransaction(Req r) {
		Business b = biz(r);
		long id = id(r, "transactionId");
		for (Transaction t : transactions)
			if (t.id == id && t.business == b && "CCard".equals(t.type))
				return ok(new X().open("Transaction").el("TransactionId", t.id).el("Date", utc(t.date))
						.el("Type", t.type).el("Amount", money(t.amount)).el("Description", "#" + t.promotion.number)
						.el("RatePerPush", money(t.ratePerPush)).el("FixedCost", money(t.fixedCost))
						.el("ConfirmationNo", t.confirmationNo).el("PromotionName", t.promotion.name)
						.close("Transaction"));
		throw fail(ERROR, "You have no card transaction with id " + id);
	}

	// ================================================================== pictures

	private byte[] picture(String key, Req r) {
		try {
			if (key.equals("/user/getprofilepicturebyid")) {
				Account a = accounts.get(Long.parseLong(r.p("userId").trim()));
				return a == null ? null : a.picture;
			}
			Account a = tokens.get(r.p("token").trim());
			if (a == null)
				return null;
			switch (key) {
			case "/user/getprofilephoto":
				return a.picture == null && a.business != null ? a.business.picture : a.picture;
			case "/business/getprofilepicture":
				return a.business == null ? null : a.business.picture;
			case "/business/getprofilepicturebyid": {
				Business b = businesses.get(Long.parseLong(r.p("businessId").trim()));
				return b == null ? null : b.picture;
			}
			case "/promotion/getpicture": {
				Promotion p = promotions.get(Long.parseLong(r.p("promotionId").trim()));
				return p == null ? null : p.picture;
			}
			default:
				return null;
			}
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ================================================================== XML

	/** Writes compact XML (no whitespace between elements, as the response classes need). */
	static final class X {
		private final StringBuilder sb = new StringBuilder();

		X open(String name, String... attributes) {
			sb.append('<').append(name);
			attrs(attributes);
			sb.append('>');
			return this;
		}

		X close(String name) {
			sb.append("</").append(name).append('>');
			return this;
		}

		X el(String name, Object value) {
			return open(name).text(value == null ? "" : String.valueOf(value)).close(name);
		}

		X text(String s) {
			sb.append(esc(s));
			return this;
		}

		/** An element with attributes and no content. */
		X tag(String name, String... attributes) {
			sb.append('<').append(name);
			attrs(attributes);
			sb.append("/>");
			return this;
		}

		private void attrs(String[] a) {
			for (int i = 0; i + 1 < a.length; i += 2)
				sb.append(' ').append(a[i]).append("=\"").append(esc(a[i + 1])).append('"');
		}

		static String esc(String s) {
			StringBuilder out = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				default:
					if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r')
						out.append(c);
				}
			}
			return out.toString();
		}

		@Override
		public String toString() {
			return sb.toString();
		}
	}
}
