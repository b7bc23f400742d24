// A stand-in for the recharge SOAP service and for the gateways' server side (the RSA key page and the
// ATOM first step), which cannot be had here. JDK only, data in memory, on 127.0.0.1:80:
//   any path ending in .asmx   SOAP 1.1, dispatched on the operation element of the body
//   /CcavenueRsa.aspx          the merchant's RSA public key (Base64 X.509) for a pending order
//   /paynetz/epi/fts           the ATOM first step: records a pending transfer, answers its next step
// Settings (system properties): standin.pg, the gateway code given to new orders ("PT" unless set);
// standin.data, the file of notices and referrers ("stubs/standin-data.txt" unless set);
// standin.limit, the per-transaction limit GetMaxLimitPerTransaction answers ("2500" unless set).
// New passwords and OTPs go out as SMS would: printed, and kept for smsTo(mobile).
// Robolectric loads a copy of this class per sandbox, so what must be one per JVM (the started flag,
// the private key, the SMS outbox) is kept in system properties (standin.started, standin.rsa,
// standin.sms.<mobile>); the copy that started the server holds the data.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class RechargeService {
	static final String LIMIT = "2500";
	/** Surcharge rates in percent of the amount, by the service names the screens send. */
	static final Map<String, BigDecimal> RATES = new LinkedHashMap<String, BigDecimal>();
	static {
		RATES.put("POST", new BigDecimal("1"));
		RATES.put("LAND", new BigDecimal("1.5"));
		RATES.put("ELECTRIC", new BigDecimal("1.25"));
		RATES.put("GAS", new BigDecimal("2"));
		RATES.put("INSUR", new BigDecimal("2.5"));
	}

	static class User {
		String rid, email, mobile, password, name = "", deviceId = "";
		BigDecimal balance = BigDecimal.ZERO;
	}

	static class Order {
		String id, number, opValue, other, pg, status, date, time, transId = "";
		boolean topUp, gateway;
		User user;
		BigDecimal amount;
	}

	static KeyPair keys;
	static final SecureRandom random = new SecureRandom();
	static final List<User> users = new ArrayList<User>();
	static final List<Order> orders = new ArrayList<Order>();
	static final Map<String, String> notices = new HashMap<String, String>();
	/** referred mobile -> referrer's mobile, from the data file */
	static final Map<String, String> referrers = new HashMap<String, String>();
	static final Map<String, String[]> transfers = new HashMap<String, String[]>();
	static int nextRid = 1001, nextOrder = 500001, nextTicket = 7001;

	/** Begins the service once per JVM; waits for the port while another run still holds it. */
	public static void startOnce() {
		synchronized (System.getProperties()) {
			if (System.getProperty("standin.started") == null) {
				start();
			}
		}
	}

	static void start() {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(2048);
			keys = g.generateKeyPair();
			loadData(System.getProperty("standin.data", "stubs/standin-data.txt"));
			// it listens where the app is pointed (soap.endpoint), on port 80 as the gateway URLs need
			String host = java.net.URI.create(System.getProperty("soap.endpoint", "http://127.0.0.1")).getHost();
			HttpServer s = null;
			for (int tries = 0; s == null; tries++) {
				try {
					s = HttpServer.create(new InetSocketAddress(host, 80), 0);
				} catch (BindException e) {
					if (tries == 120) {
						throw e;
					}
					Thread.sleep(1000);
				}
			}
			s.createContext("/", RechargeService::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin");
				t.setDaemon(true);
				return t;
			}));
			s.start();
			System.setProperty("standin.rsa", Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
			System.setProperty("standin.started", host + ":80");
		} catch (Exception e) {
			throw new IllegalStateException("stand-in service did not start", e);
		}
	}

	/** The private half of the key /CcavenueRsa.aspx hands out, to read what the app encrypted. */
	public static PrivateKey rsaPrivateKey() {
		try {
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(System.getProperty("standin.rsa"))));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The last SMS sent to that mobile (a new password or an OTP), or null. */
	public static String smsTo(String mobile) {
		return System.getProperty("standin.sms." + mobile);
	}

	static void loadData(String path) throws IOException {
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+", 3);
			if (f.length == 3 && f[0].equals("notice")) {
				notices.put(f[1], f[2]);
			} else if (f.length == 3 && f[0].equals("refer")) {
				referrers.put(f[2], f[1]);
			}
		}
	}

	static void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		byte[] body = readAll(x.getRequestBody());
		int code = 200;
		String type = "text/xml; charset=utf-8", reply;
		synchronized (RechargeService.class) {
			try {
				if (path.endsWith(".asmx")) {
					reply = soap(body);
				} else if (path.equals("/CcavenueRsa.aspx")) {
					type = "text/plain; charset=utf-8";
					reply = rsaKey(params(x, body));
				} else if (path.equals("/paynetz/epi/fts")) {
					reply = atom(params(x, body));
				} else {
					code = 404;
					type = "text/plain";
					reply = "Not Found";
				}
			} catch (Exception e) {
				code = 500;
				reply = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(String.valueOf(e.getMessage()))
						+ "</faultstring></soap:Fault>");
			}
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, out.length);
		OutputStream os = x.getResponseBody();
		os.write(out);
		os.close();
	}

	// ---- SOAP ----

	static String soap(byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element b = (Element) f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body))
				.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
		Element op = firstChild(b);
		Map<String, String> p = new HashMap<String, String>();
		for (Element c = firstChild(op); c != null; c = next(c)) {
			p.put(c.getLocalName(), c.getTextContent().trim());
		}
		String name = op.getLocalName();
		return envelope("<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + operation(name, p) + "</" + name
				+ "Result></" + name + "Response>");
	}

	/** The Result's content for one operation. */
	static String operation(String op, Map<String, String> p) {
		switch (op) {
		case "MyRegistration": return register(p.get("email"), p.get("password"), p.get("mobile"));
		case "MyLogin": {
			User u = user(p.get("mob_email"), p.get("password"));
			if (u == null) {
				return error("Invalid Username or Password");
			}
			u.deviceId = p.get("DeviceId");
			return table(row("Rid", u.rid, "Email", u.email, "MobileNo", u.mobile, "Balance", money(u.balance), "Fname", u.name,
					"ref_balance", "0", "down_balance", "0"));
		}
		case "myWallet": {
			User u = user(p.get("me"), p.get("pwd"));
			return u == null ? error("Invalid Username or Password") : table(row("Balance", money(u.balance)));
		}
		case "ForgetPwd": return forgetPwd(p.get("mobile"), p.get("email"));
		case "MyPwdUpdate": {
			User u = user(p.get("me"), p.get("oldPwd"));
			String pwd = p.get("newPwd");
			if (u == null) {
				return "Invalid Password";
			}
			if (pwd == null || pwd.isEmpty()) {
				return "Enter a new password";
			}
			u.password = pwd;
			return "UPDATED";
		}
		case "UpdateProfile": {
			User u = user(p.get("me"), p.get("oldPwd"));
			if (u == null) {
				return "Invalid Password";
			}
			u.name = p.get("name") == null ? "" : p.get("name");
			return "UPDATED";
		}
		case "SubmitComplaint": {
			User u = user(p.get("me"), p.get("pwd"));
			if (u == null) {
				return "Invalid Password";
			}
			if (empty(p.get("head")) || empty(p.get("msg"))) {
				return "Subject and message are required";
			}
			return "Your complaint has been registered. Ticket number: " + nextTicket++;
		}
		case "getOTP": {
			String mobile = p.get("mobileNo");
			if (mobile == null || !mobile.matches("\\d{10}")) {
				return "Invalid Mobile Number";
			}
			String code = String.format("%06d", random.nextInt(1000000));
			send(mobile, "Your OTP is " + code);
			return "OTP has been sent to " + mobile;
		}
		case "getNotification": {
			String n = notices.get(p.get("other"));
			return n == null ? "" : esc(n);
		}
		case "Myrefer": return refers(p.get("rid"));
		case "GetMaxLimitPerTransaction": return System.getProperty("standin.limit", LIMIT);
		case "my_getSurcharge": {
			BigDecimal rate = RATES.get(p.get("service"));
			BigDecimal amount = new BigDecimal(p.get("Amount"));
			if (rate == null || amount.signum() < 0) {
				throw new IllegalArgumentException("Input string was not in a correct format.");
			}
			return fee(amount, rate).stripTrailingZeros().toPlainString();
		}
		case "myPayThruWallet": return payThruWallet(p);
		case "FullPaymentFromPG": {
			User u = user(p.get("me"), p.get("pwd"));
			if (u == null) {
				return "Invalid Password";
			}
			int today = 0;
			for (Order o : orders) {
				today += o.user == u && o.gateway && !o.topUp && o.date.equals(date()) ? 1 : 0;
			}
			if (today >= 2) {
				return "INVALID";
			}
			return order(u, false, p.get("number"), p.get("opValue"), p.get("AmtPay"), p.get("other"));
		}
		case "AddBalance": {
			User u = user(p.get("me"), p.get("pwd"));
			return u == null ? "Invalid Password" : order(u, true, "", "", p.get("amount"), "");
		}
		case "AfterGetResponseFromPG": return complete(p);
		case "myRechargeReport":
		case "myWalletReport": return report(user(p.get("me"), p.get("pwd")), op.equals("myWalletReport"));
		default: throw new IllegalArgumentException("Unknown operation " + op);
		}
	}

	static String register(String email, String password, String mobile) {
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+")) {
			return error("Invalid Email Id");
		}
		if (mobile == null || !mobile.matches("\\d{10}")) {
			return error("Invalid Mobile Number");
		}
		if (empty(password)) {
			return error("Password is required");
		}
		for (User u : users) {
			if (u.email.equalsIgnoreCase(email)) {
				return error("Email Id already registered");
			}
			if (u.mobile.equals(mobile)) {
				return error("Mobile Number already registered");
			}
		}
		User u = new User();
		u.rid = String.valueOf(nextRid++);
		u.email = email;
		u.mobile = mobile;
		u.password = password;
		users.add(u);
		return table(row("Rid", u.rid, "Fname", u.name, "MobileNo", u.mobile));
	}

	static String forgetPwd(String mobile, String email) {
		for (User u : users) {
			if (u.mobile.equals(mobile) && u.email.equalsIgnoreCase(email == null ? "" : email)) {
				u.password = String.format("%08x", random.nextInt());
				send(u.mobile, "Your new password is " + u.password);
				return "Your new password has been sent to your registered mobile number";
			}
		}
		return "Mobile Number and Email Id do not match any account";
	}

	static String refers(String rid) {
		String mobile = null;
		for (User u : users) {
			mobile = u.rid.equals(rid) ? u.mobile : mobile;
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (User u : users) {
			if (mobile != null && mobile.equals(referrers.get(u.mobile))) {
				rows.add(row("Rid", u.rid, "Fname", u.name, "MobileNo", u.mobile));
			}
		}
		return rows.isEmpty() ? error("No Record Found") : table(rows);
	}

	static String payThruWallet(Map<String, String> p) {
		User u = user(p.get("me"), p.get("pwd"));
		BigDecimal amount = amount(p.get("Amount"));
		if (u == null) {
			return error("Invalid Username or Password");
		}
		if (empty(p.get("opValue")) || empty(p.get("number"))) {
			return error("Select the operator and enter the number");
		}
		if (amount == null) {
			return error("Invalid Amount");
		}
		if (u.balance.compareTo(amount) < 0) {
			return error("Insufficient Balance");
		}
		u.balance = u.balance.subtract(amount);
		Order o = newOrder(u, false, p.get("number"), p.get("opValue"), amount, p.get("Other"));
		o.status = "SUCCESS";
		o.pg = "WALLET";
		return table(row("UID", o.id, "CurrWallet", money(u.balance), "Status", o.status));
	}

	/** A pending gateway order: "orderId,pg", or the refusal. */
	static String order(User u, boolean topUp, String number, String opValue, String amountText, String other) {
		BigDecimal amount = amount(amountText);
		if (amount == null) {
			return "Invalid Amount";
		}
		Order o = newOrder(u, topUp, number, opValue, amount, other);
		o.gateway = true;
		o.status = "PENDING";
		o.pg = System.getProperty("standin.pg", "PT");
		return o.id + "," + o.pg;
	}

	static Order newOrder(User u, boolean topUp, String number, String opValue, BigDecimal amount, String other) {
		Order o = new Order();
		o.id = String.valueOf(nextOrder++);
		o.user = u;
		o.topUp = topUp;
		o.number = number == null ? "" : number;
		o.opValue = opValue == null ? "" : opValue;
		o.other = other == null ? "" : other;
		o.amount = amount;
		o.date = date();
		o.time = new SimpleDateFormat("HH:mm:ss").format(new Date());
		orders.add(o);
		return o;
	}

	static String complete(Map<String, String> p) {
		Order o = pending(p.get("orderId"));
		if (o == null) {
			return error("Invalid or completed order");
		}
		if (!amountFits(o, p.get("Amount"))) {
			return error("Amount does not match the order");
		}
		o.transId = p.get("pg_TransId");
		if (!"0".equals(p.get("pg_status"))) {
			o.status = "FAILED";
			return error("Payment failed");
		}
		o.status = "SUCCESS";
		if (o.topUp) {
			o.user.balance = o.user.balance.add(o.amount);
		}
		return documentElement(row("Balance", money(o.user.balance), "Status", o.status));
	}

	static String report(User u, boolean topUps) {
		if (u == null) {
			return error("Invalid Username or Password");
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Order o : orders) {
			if (o.user == u && o.topUp == topUps) {
				rows.add(topUps ? row("orderId", o.id, "Amount", money(o.amount), "date", o.date, "time", o.time, "Status", o.status)
						: row("UID", o.id, "Amount", money(o.amount), "date", o.date, "time", o.time, "Status", o.status,
								"Device", o.number, "ServiceName", o.opValue));
			}
		}
		return rows.isEmpty() ? error("No Record Found") : table(rows);
	}

	// ---- gateways ----

	static String rsaKey(Map<String, String> p) {
		if (empty(p.get("access_code")) || pending(p.get("order_id")) == null) {
			return "ERROR: access_code and a pending order_id are required";
		}
		return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
	}

	/** The ATOM first step: a pending order's transfer is recorded and its next step answered. */
	static String atom(Map<String, String> p) {
		Order o = pending(p.get("txnid"));
		if (empty(p.get("login")) || !"NBFundTransfer".equals(p.get("ttype")) || o == null || !amountFits(o, p.get("amt"))) {
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MMP><MERCHANT><ERROR>Invalid transaction request</ERROR></MERCHANT></MMP>";
		}
		String temp = String.valueOf(100000000 + random.nextInt(900000000));
		String token = Long.toHexString(random.nextLong());
		transfers.put(temp, new String[] {o.id, p.get("amt"), token});
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MMP><MERCHANT><RESPONSE><url>http://payment.atomtech.in/paynetz/epi/fts</url>"
				+ "<param name=\"ttype\">NBFundTransfer</param><param name=\"tempTxnId\">" + temp + "</param><param name=\"token\">"
				+ token + "</param><param name=\"txnStage\">1</param></RESPONSE></MERCHANT></MMP>";
	}

	// ---- rules and helpers ----

	/** Found by e-mail or mobile, with the right password; else null. */
	static User user(String me, String password) {
		for (User u : users) {
			if ((u.email.equalsIgnoreCase(me == null ? "" : me) || u.mobile.equals(me)) && u.password.equals(password)) {
				return u;
			}
		}
		return null;
	}

	static Order pending(String id) {
		for (Order o : orders) {
			if (o.id.equals(id) && "PENDING".equals(o.status)) {
				return o;
			}
		}
		return null;
	}

	/**
	 * The amount reported for an order is its own, or, for a bill, the bill amount whose total with a
	 * surcharge of the table (whole rupees, as the bill screens send it) is the order's.
	 */
	static boolean amountFits(Order o, String reported) {
		BigDecimal a = amount(reported);
		if (a == null) {
			return false;
		}
		if (a.compareTo(o.amount) == 0) {
			return true;
		}
		for (BigDecimal rate : RATES.values()) {
			BigDecimal total = a.add(fee(a, rate));
			if (total.compareTo(o.amount) == 0 || total.setScale(0, RoundingMode.DOWN).compareTo(o.amount) == 0) {
				return true;
			}
		}
		return false;
	}

	static BigDecimal fee(BigDecimal amount, BigDecimal rate) {
		return amount.multiply(rate).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
	}

	/** A positive amount, or null. */
	static BigDecimal amount(String text) {
		try {
			BigDecimal a = new BigDecimal(text.trim());
			return a.signum() > 0 ? a : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String money(BigDecimal a) {
		return a.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static String date() {
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static void send(String mobile, String text) {
		System.setProperty("standin.sms." + mobile, text);
		System.out.println("[stand-in SMS to " + mobile + "] " + text);
	}

	static Map<String, String> row(String... kv) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			r.put(kv[i], kv[i + 1]);
		}
		return r;
	}

	static String table(Map<String, String> r) {
		return table(Collections.singletonList(r));
	}

	/** Rows as a .NET DataSet diffgram: diffgram > NewDataSet > Table per row. */
	static String table(List<Map<String, String>> rows) {
		StringBuilder s = new StringBuilder("<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"><NewDataSet xmlns=\"\">");
		for (Map<String, String> r : rows) {
			s.append(rowXml(r));
		}
		return s.append("</NewDataSet></diffgr:diffgram>").toString();
	}

	static String rowXml(Map<String, String> r) {
		StringBuilder s = new StringBuilder("<Table>");
		for (Map.Entry<String, String> e : r.entrySet()) {
			String v = e.getValue() == null ? "" : e.getValue();
			s.append(v.isEmpty() ? "<" + e.getKey() + " />" : "<" + e.getKey() + ">" + esc(v) + "</" + e.getKey() + ">");
		}
		return s.append("</Table>").toString();
	}

	/** An error table: diffgram > DocumentElement > Table > Error. */
	static String error(String message) {
		return documentElement(row("Error", message));
	}

	static String documentElement(Map<String, String> r) {
		return "<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"><DocumentElement xmlns=\"\">" + rowXml(r)
				+ "</DocumentElement></diffgr:diffgram>";
	}

	static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Query and form parameters together. */
	static Map<String, String> params(HttpExchange x, byte[] body) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String query = x.getRequestURI().getRawQuery();
		for (String part : ((query == null ? "" : query) + "&" + new String(body, StandardCharsets.UTF_8)).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	static Element firstChild(Node n) {
		Node c = n.getFirstChild();
		while (c != null && c.getNodeType() != Node.ELEMENT_NODE) {
			c = c.getNextSibling();
		}
		return (Element) c;
	}

	static Element next(Element e) {
		Node c = e.getNextSibling();
		while (c != null && c.getNodeType() != Node.ELEMENT_NODE) {
			c = c.getNextSibling();
		}
		return (Element) c;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int r; (r = in.read(b)) > 0;) {
			out.write(b, 0, r);
		}
		return out.toByteArray();
	}
}
