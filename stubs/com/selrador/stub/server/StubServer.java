// Stand-in for the two servers the SDK talks to, which can't be had here: the Wing SDK's account and
// pay server (ApiMethod.REQUEST_URL, services sdk.*) and the union server
// (GameIUnionApiMethod.REQUEST_URL, services us.* and cp.pay.create). One program answers both on
// 127.0.0.1, on the port it is given.
//
// Protocol: clients POST application/x-www-form-urlencoded (UTF-8) to "/". The answer is JSON:
//   {"state":{"code":1,"msg":""},"data":{...}}   success
//   {"state":{"code":0,"msg":"<text for the user>"},"data":{}}   failure
// Wing requests carry the fields service and data (the JSON text of DataRequest); union requests
// carry service, appID, channelID, sdkChannelID, uuid, extension and sign (the rule is in
// GameUnionApiManager). GET/POST /sdk_turn_url.php?type=X answers a small HTML page for the web screens.
//
// Everything is computed from the requests and kept in memory: accounts, SMS codes, sessions, union
// users and orders. No order is ever paid unless a test calls markPaid.
//
// Run for a person: mvn -q compile exec:java -Dexec.args="8765 [key=value ...]" (see Settings.set).
// Uses only the JDK and Gson, so it runs outside Android too.
package com.selrador.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

public class StubServer {

    /**
     * Private half of the RSA-1024 key pair whose public half is src/main/assets/key/public.pem
     * (PKCS#8, Base64). yybInfo is encrypted with it; the client decrypts with the public key.
     */
    private static final String PRIVATE_KEY_PKCS8 =
            "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBAMaHtb9pb4bNXr+q"
            + "9zhwFxcdY1vuF4YzNJF1A5OK2WP7pdM2iqWlTBbLiQ9+rwpWMP3gfIlGdXhEO4GU"
            + "HjRRqO9RADVjap9dU8BwSrA4i4yVE3IdraoRMd181js2tre6shty83Sx8lLQvxAJ"
            + "RcAYxT26HHVnIh9vBClyN3DwuwBNAgMBAAECgYEAmAx+HSBSQ0rs4xy8hOQMOy7N"
            + "1y2NpMF45GJbH9f60QF9qjseiukDUn4F9fEPfHowwW/50WU+OKMBdCeNzoIwP+hE"
            + "g4WcTYsfJJRDGWRLqoEqv8a0isceL0t+rx7OG0FwXpsg347sOHLriNdmk/vwOLUr"
            + "lrEO3t6xSTV20W0z3D0CQQDl8EZkKmFV6HQMMrxsQKkrw2SF0VeHxp6i8cwNeJ+9"
            + "rRmCi8v0aCZb4YicABHHaNVltJi3OabJGrOhY2gIFfi3AkEA3QgcW86luKV6rJyI"
            + "GQlhhHh34FWe5TMB4jYGoLDTLq7nY7CgNWc/+tM84DspgMcL82qpr5GP9CJ41h39"
            + "aZ1jGwJAT1wFP27tFzRaURd1trr+aC9Q02q0FhV0DPL9JS0bnOBQbKEJLHqBurZ1"
            + "aroPaM6C0E5rYtmP+dqwYqQndJr4swJBAIe8EV43uwF3baxOvC1T23T0Xfl/2wI5"
            + "nrCCKPPJYwbKFgLcVqY0789ipYG2EzioA6jKGcZdh5+PA9HJvPN82X0CQQCkrbq/"
            + "xb0nJ5xjxe3NV6nVT4hEBt48ImKx2JYWblWMsp0xW17s3z+D3qrtnrzuIchZ2uQR"
            + "4Yizj9g4v4CVGhOp";

    /** RSA-1024 with PKCS#1 padding: at most 117 plain bytes per block (RsaUtils reads 128-byte blocks). */
    private static final int RSA_PLAIN_BLOCK = 117;

    /**
     * What the server is started with. Every field has a default; {@link #set(String, String)}
     * takes the same keys as the command line ("key=value").
     */
    public static class Settings {
        /** The union app id and its login key (signs every union request). */
        public String appId = "YOUR_APP_ID";
        public String loginKey = "YOUR_LOGIN_KEY";
        /** The Wing SDK's appid and cpLoginKey, handed out in us.info.channel's extension. */
        public String wingAppId = "1001";
        public String wingLoginKey = "WING_LOGIN_KEY";
        /** us.info.channel answers. */
        public int sdkChannelID = 2;
        public int isCheckAccountPwd = 0;
        /** Real name for accounts made from now on: switch (0 off, 1 on), name and adult flag. */
        public int trueNameSwitch = 0;
        public String trueName = "";
        public int adult = 1;
        /** sdk.pay.getPayState: "10"/"18" WeChat, "3" Alipay, "4" ticket, "6" platform; the first is preselected. */
        public List<String> payChannels = new ArrayList<>(Arrays.asList("3", "10", "6", "4"));
        /** cp.pay.create: payCooperation in the order extension (above 0 also sends appid and cpLoginKey). */
        public int payCooperation = 0;
        /** When set, us.login.check sends this account (made if missing) as yybInfo. */
        public String yybUser;
        public String yybPassword;
        /** sdk.faq.getQQInfoForgetPass. */
        public String qq = "800000000";
        public String servicePhone = "400-000-0000";
        /** Accounts made at start: {name, password, phone or null}. */
        public List<String[]> accounts = new ArrayList<>();

        /**
         * Keys: appId, loginKey, wingAppId, wingLoginKey, sdkChannelID, isCheckAccountPwd,
         * trueNameSwitch, trueName, adult, payChannels (comma list), payCooperation,
         * yyb (user:password), qq, servicePhone, account (name:password[:phone], repeatable).
         */
        public Settings set(String key, String value) {
            switch (key) {
                case "appId": appId = value; break;
                case "loginKey": loginKey = value; break;
                case "wingAppId": wingAppId = value; break;
                case "wingLoginKey": wingLoginKey = value; break;
                case "sdkChannelID": sdkChannelID = Integer.parseInt(value); break;
                case "isCheckAccountPwd": isCheckAccountPwd = Integer.parseInt(value); break;
                case "trueNameSwitch": trueNameSwitch = Integer.parseInt(value); break;
                case "trueName": trueName = value; break;
                case "adult": adult = Integer.parseInt(value); break;
                case "payChannels": payChannels = new ArrayList<>(Arrays.asList(value.split(","))); break;
                case "payCooperation": payCooperation = Integer.parseInt(value); break;
                case "qq": qq = value; break;
                case "servicePhone": servicePhone = value; break;
                case "yyb": {
                    String[] p = value.split(":", 2);
                    yybUser = p[0];
                    yybPassword = p.length > 1 ? p[1] : "";
                    break;
                }
                case "account": {
                    String[] p = value.split(":", 3);
                    accounts.add(new String[]{p[0], p.length > 1 ? p[1] : "", p.length > 2 ? p[2] : null});
                    break;
                }
                default:
                    throw new IllegalArgumentException("unknown setting: " + key);
            }
            return this;
        }
    }

    /** A failure answer: code 0 with the message the user sees. */
    private static class Refused extends Exception {
        Refused(String msg) {
            super(msg);
        }
    }

    private static class Account {
        int uid;
        String name;
        String pwdMd5;
        String phone;
        String trueName;
        int trueNameSwitch;
        int adult;
        int logins;
        JsonObject role;
    }

    private static class UnionUser {
        int userID;
        Account account;
        String token;
        JsonObject role;
    }

    private static class Order {
        String id;
        int serial;
        Account account;
        String price;
        String payChannel;
        String cpOrder;
        boolean paid;
    }

    private static class UnionOrder {
        String id;
        UnionUser user;
        int money;
        String gameOrder;
        boolean paid;
    }

    private final int requestedPort;
    private final Settings settings;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    // In-memory state, guarded by this.
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Set<String> resetAllowed = new HashSet<>();
    private final Map<Integer, UnionUser> unionUsersByWingUid = new HashMap<>();
    private final Map<String, UnionUser> unionUsersById = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, UnionOrder> unionOrders = new LinkedHashMap<>();
    private int nextUid = 10001;
    private int nextUnionUserID = 500001;
    private int orderSerial = 0;
    private String lastOrderId;
    private String lastUnionOrderId;
    private JsonObject lastUnionRole;

    /** port 0 takes any free port (see getPort after start). */
    public StubServer(int port) {
        this(port, new Settings());
    }

    public StubServer(int port, Settings settings) {
        this.requestedPort = port;
        this.settings = settings == null ? new Settings() : settings;
        for (String[] a : this.settings.accounts) {
            addAccount(a[0], a[1], a[2]);
        }
        if (this.settings.yybUser != null && !this.settings.yybUser.isEmpty()
                && !accounts.containsKey(this.settings.yybUser)) {
            addAccount(this.settings.yybUser, this.settings.yybPassword);
        }
    }

    // ---------------------------------------------------------------- life cycle

    public synchronized StubServer start() {
        if (server != null) {
            return this;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("StubServer: cannot listen on 127.0.0.1:" + requestedPort, e);
        }
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        log("listening on " + getBaseUrl());
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /** The port it listens on (the one chosen when started with 0). */
    public synchronized int getPort() {
        return server == null ? requestedPort : server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", the base address for both servers. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    // ---------------------------------------------------------------- test hooks

    /** The SMS code last sent to this phone and not used yet, or null. */
    public synchronized String getSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /**
     * Marks an order paid: a Wing order id (sdk.pay.getAppOrder's order_id) or a union order id
     * (cp.pay.create's orderID). The union order and the Wing orders made for it are paid together.
     */
    public synchronized void markPaid(String orderId) {
        Order order = orders.get(orderId);
        UnionOrder unionOrder = unionOrders.get(orderId);
        if (order == null && unionOrder == null) {
            throw new IllegalArgumentException("StubServer: no order " + orderId);
        }
        if (order != null) {
            order.paid = true;
            unionOrder = unionOrders.get(order.cpOrder);
        }
        if (unionOrder != null) {
            unionOrder.paid = true;
            for (Order o : orders.values()) {
                if (unionOrder.id.equals(o.cpOrder)) {
                    o.paid = true;
                }
            }
        }
        log("order " + orderId + " marked paid");
    }

    /** The order_id of the last sdk.pay.getAppOrder, or null. */
    public synchronized String getLastOrderId() {
        return lastOrderId;
    }

    /** The orderID of the last cp.pay.create, or null. */
    public synchronized String getLastUnionOrderId() {
        return lastUnionOrderId;
    }

    /** The dataType of the last role that us.info.user stored, or null. */
    public synchronized String getLastUnionRoleDataType() {
        return lastUnionRole == null ? null : str(lastUnionRole, "dataType");
    }

    public void addAccount(String name, String password) {
        addAccount(name, password, null);
    }

    /** Adds an account (phone may be null); a name already held is replaced. */
    public synchronized void addAccount(String name, String password, String phone) {
        newAccount(name, md5(password), phone);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> fields = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                fields.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            if (path.equals("/sdk_turn_url.php")) {
                send(exchange, 200, "text/html; charset=utf-8", page(fields.get("type")));
            } else if (path.equals("/") || path.isEmpty()) {
                send(exchange, 200, "application/json; charset=utf-8", answer(fields));
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private String answer(Map<String, String> fields) {
        String service = fields.get("service");
        JsonObject state = new JsonObject();
        JsonObject body = new JsonObject();
        try {
            JsonObject data;
            synchronized (this) {
                data = dispatch(service, fields);
            }
            state.addProperty("code", 1);
            state.addProperty("msg", "");
            body.add("state", state);
            body.add("data", data);
            log(service + " -> ok");
        } catch (Refused r) {
            state.addProperty("code", 0);
            state.addProperty("msg", r.getMessage());
            body.add("state", state);
            body.add("data", new JsonObject());
            log(service + " -> refused: " + r.getMessage());
        }
        return gson.toJson(body);
    }

    private JsonObject dispatch(String service, Map<String, String> fields) throws Refused {
        if (service == null || service.isEmpty()) {
            throw new Refused("缺少 service 参数");
        }
        if (service.startsWith("sdk.")) {
            JsonObject req = parseObject(fields.get("data"));
            switch (service) {
                case "sdk.game.initsdk": return initSdk(req);
                case "sdk.user.login": return login(req);
                case "sdk.user.reg": return register(req);
                case "sdk.user.code": return smsCode(req);
                case "sdk.user.mobileReg": return mobileRegister(req);
                case "sdk.user.checkUserMobileCode": return checkUserMobileCode(req);
                case "sdk.user.updatePwd": return updatePassword(req);
                case "sdk.game.enterGame": return enterGame(req);
                case "sdk.pay.getPayState": return payState(req);
                case "sdk.pay.getAppOrder": return appOrder(req);
                case "sdk.pay.query": return payQuery(req);
                case "sdk.faq.getQQInfoForgetPass": return customerInfo();
                default: break;
            }
        } else {
            switch (service) {
                case "us.info.channel": return channelInfo(fields, checkUnion(service, fields));
                case "us.login.check": return loginCheck(checkUnion(service, fields));
                case "us.info.user": return userInfo(checkUnion(service, fields));
                case "cp.pay.create": return createOrder(checkUnion(service, fields));
                case "us.pay.checkPay": return checkPay(checkUnion(service, fields));
                default: break;
            }
        }
        throw new Refused("未知的服务: " + service);
    }

    // ---------------------------------------------------------------- Wing SDK services

    private JsonObject initSdk(JsonObject req) {
        JsonObject data = new JsonObject();
        data.addProperty("appid", str(req, "subChannel"));
        data.addProperty("serverTime", System.currentTimeMillis() / 1000);
        return data;
    }

    private JsonObject login(JsonObject req) throws Refused {
        String name = str(req, "username");
        String passwd = str(req, "passwd");
        if (name.isEmpty()) {
            throw new Refused("账号不能为空");
        }
        if (passwd.isEmpty()) {
            throw new Refused("密码不能为空");
        }
        Account account = accounts.get(name);
        if (account == null) {
            throw new Refused("账号不存在");
        }
        if (!account.pwdMd5.equalsIgnoreCase(passwd)) {
            throw new Refused("密码错误");
        }
        String sid = randomHex(16);
        sessions.put(sid, account);
        JsonObject data = new JsonObject();
        data.addProperty("uid", String.valueOf(account.uid));
        data.addProperty("user_name", account.name);
        data.addProperty("nick_name", account.name);
        data.addProperty("sid", sid);
        data.addProperty("playUrl", playUrl(account));
        JsonObject extension = new JsonObject();
        extension.addProperty("appid", str(req, "subChannel"));
        extension.addProperty("channel", str(req, "channel"));
        data.addProperty("extension", extension.toString());
        data.addProperty("trueName", account.trueName);
        data.addProperty("trueNameSwitch", account.trueNameSwitch);
        data.addProperty("adult", account.adult);
        data.addProperty("isOldUser", account.logins > 0 ? 1 : 0);
        data.addProperty("isBindMobile", account.phone != null ? 1 : 0);
        account.logins++;
        return data;
    }

    private JsonObject register(JsonObject req) throws Refused {
        String name = str(req, "username");
        String pwdMd5 = passwordHash(req);
        if (name.isEmpty()) {
            throw new Refused("账号不能为空");
        }
        if (pwdMd5.isEmpty()) {
            throw new Refused("密码不能为空");
        }
        if (accounts.containsKey(name)) {
            throw new Refused("该账号已被注册");
        }
        return accountData(newAccount(name, pwdMd5, null));
    }

    private JsonObject smsCode(JsonObject req) throws Refused {
        String phone = str(req, "mobile");
        checkPhone(phone);
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        log("SMS code for " + phone + ": " + code);
        JsonObject data = new JsonObject();
        data.addProperty("mobile", phone);
        return data;
    }

    private JsonObject mobileRegister(JsonObject req) throws Refused {
        String phone = str(req, "mobile");
        String name = str(req, "username").isEmpty() ? phone : str(req, "username");
        String pwdMd5 = passwordHash(req);
        checkPhone(phone);
        checkCode(phone, str(req, "code"));
        // 验证码不作废：已注册的手机号带着它转到忘记密码
        if (accounts.containsKey(name) || accountByPhone(phone) != null) {
            throw new Refused("手机号已被注册");
        }
        if (pwdMd5.isEmpty()) {
            throw new Refused("密码不能为空");
        }
        smsCodes.remove(phone);
        return accountData(newAccount(name, pwdMd5, phone));
    }

    private JsonObject checkUserMobileCode(JsonObject req) throws Refused {
        String name = str(req, "username");
        String phone = str(req, "mobile");
        Account account = accounts.get(name);
        if (account == null) {
            throw new Refused("账号不存在");
        }
        if (account.phone == null || !account.phone.equals(phone)) {
            throw new Refused("手机号与账号不匹配");
        }
        checkCode(phone, str(req, "code"));
        smsCodes.remove(phone);
        resetAllowed.add(name);
        return accountData(account);
    }

    private JsonObject updatePassword(JsonObject req) throws Refused {
        String name = str(req, "username");
        String pwdMd5 = passwordHash(req);
        Account account = accounts.get(name);
        if (account == null) {
            throw new Refused("账号不存在");
        }
        if (pwdMd5.isEmpty()) {
            throw new Refused("密码不能为空");
        }
        // 先经 checkUserMobileCode 验证手机，或者本人已登录
        if (!resetAllowed.remove(name) && sessionUser(req) != account) {
            throw new Refused("请先验证手机号");
        }
        account.pwdMd5 = pwdMd5.toLowerCase();
        return accountData(account);
    }

    private JsonObject enterGame(JsonObject req) throws Refused {
        Account account = requireSession(req);
        JsonObject role = new JsonObject();
        for (String key : new String[]{"roleID", "roleName", "roleLevel", "serverID", "serverName", "payLevel"}) {
            role.addProperty(key, str(req, key));
        }
        account.role = role;
        JsonObject data = role.deepCopy();
        data.addProperty("uid", String.valueOf(account.uid));
        return data;
    }

    private JsonObject payState(JsonObject req) throws Refused {
        requireSession(req);
        String price = str(req, "price");
        checkPrice(price);
        JsonObject data = new JsonObject();
        JsonArray channels = new JsonArray();
        for (String channel : settings.payChannels) {
            channels.add(channel);
        }
        data.add("payChannels", channels);
        data.addProperty("price", price);
        return data;
    }

    private JsonObject appOrder(JsonObject req) throws Refused {
        Account account = requireSession(req);
        String price = str(req, "price");
        checkPrice(price);
        String channel = str(req, "payChannel");
        if (!settings.payChannels.contains(channel)) {
            throw new Refused("不支持的支付方式");
        }
        Order order = new Order();
        order.serial = ++orderSerial;
        order.id = orderId("W", order.serial);
        order.account = account;
        order.price = price;
        order.payChannel = channel;
        order.cpOrder = str(req, "cpOrder");
        orders.put(order.id, order);
        lastOrderId = order.id;

        JsonObject data = new JsonObject();
        data.addProperty("order_id", order.id);
        data.addProperty("id", order.serial);
        data.addProperty("payURL", getBaseUrl() + "sdk_turn_url.php?type=pay&order_id=" + order.id);
        data.addProperty("payData", "out_trade_no=" + order.id
                + "&total_amount=" + price
                + "&subject=" + urlEncode(str(req, "goodsName"))
                + "&app_id=" + urlEncode(str(req, "subChannel")));
        data.addProperty("price", price);
        data.addProperty("cpOrder", order.cpOrder);
        return data;
    }

    private JsonObject payQuery(JsonObject req) throws Refused {
        String id = str(req, "order_id");
        Order order = orders.get(id);
        if (order == null) {
            throw new Refused("订单不存在");
        }
        if (!order.paid) {
            throw new Refused("订单未支付");
        }
        JsonObject data = new JsonObject();
        data.addProperty("order_id", order.id);
        data.addProperty("cpOrder", order.cpOrder);
        data.addProperty("price", order.price);
        data.addProperty("status", 1);
        return data;
    }

    private JsonObject customerInfo() {
        JsonObject data = new JsonObject();
        data.addProperty("qq", settings.qq);
        data.addProperty("phone", settings.servicePhone);
        // CustomInfoView puts "http://" in front
        data.addProperty("url", "127.0.0.1:" + getPort() + "/sdk_turn_url.php?type=service");
        return data;
    }

    // ---------------------------------------------------------------- union services

    /**
     * Checks appID and sign and answers the parsed extension. sign = lowercase md5 of
     * "service=" + service + "appID=" + appID + ["channelID=" + channelID] + "extension=" + extension
     * + loginKey; cp.pay.create signs no channelID.
     */
    private JsonObject checkUnion(String service, Map<String, String> fields) throws Refused {
        String appID = fields.get("appID");
        if (appID == null || !appID.equals(settings.appId)) {
            throw new Refused("应用不存在");
        }
        String extension = fields.get("extension") == null ? "" : fields.get("extension");
        StringBuilder source = new StringBuilder();
        source.append("service=").append(service).append("appID=").append(appID);
        if (!service.equals("cp.pay.create")) {
            source.append("channelID=").append(fields.get("channelID"));
        }
        source.append("extension=").append(extension).append(settings.loginKey);
        String sign = fields.get("sign");
        if (sign == null || !md5(source.toString()).equals(sign.toLowerCase())) {
            throw new Refused("签名错误");
        }
        return parseObject(extension);
    }

    private JsonObject channelInfo(Map<String, String> fields, JsonObject ext) {
        JsonObject wing = new JsonObject();
        wing.addProperty("appid", settings.wingAppId);
        wing.addProperty("cpLoginKey", settings.wingLoginKey);
        JsonObject data = new JsonObject();
        data.addProperty("channelID", fields.get("channelID"));
        data.addProperty("sdkChannelID", settings.sdkChannelID);
        data.addProperty("isCheckAccountPwd", settings.isCheckAccountPwd);
        data.addProperty("extension", wing.toString());
        return data;
    }

    private JsonObject loginCheck(JsonObject ext) throws Refused {
        // extension: {"state":{..},"data":<sdk.user.login data>, "udid", "subChannel", "imei1".. }
        JsonObject login = ext.has("data") && ext.get("data").isJsonObject() ? ext.getAsJsonObject("data")
                : parseObject(str(ext, "data"));
        Account account = sessions.get(str(login, "sid"));
        if (account == null || !String.valueOf(account.uid).equals(str(login, "uid"))) {
            throw new Refused("登录验证失败，请重新登录");
        }
        UnionUser user = unionUsersByWingUid.get(account.uid);
        if (user == null) {
            user = new UnionUser();
            user.userID = nextUnionUserID++;
            user.account = account;
            unionUsersByWingUid.put(account.uid, user);
            unionUsersById.put(String.valueOf(user.userID), user);
        }
        user.token = randomHex(16);
        JsonObject data = new JsonObject();
        data.addProperty("userID", String.valueOf(user.userID));
        data.addProperty("sdkUserID", String.valueOf(account.uid));
        data.addProperty("username", "U" + user.userID);
        data.addProperty("sdkUserName", account.name);
        data.addProperty("token", user.token);
        data.addProperty("extension", login.toString());
        data.addProperty("playUrl", playUrl(account));
        data.addProperty("yybInfo", yybInfo());
        return data;
    }

    private JsonObject userInfo(JsonObject ext) throws Refused {
        String userId = str(ext, "userId");
        UnionUser user = unionUsersById.get(userId);
        if (user == null) {
            throw new Refused("用户不存在");
        }
        user.role = ext;
        lastUnionRole = ext;
        JsonObject data = new JsonObject();
        data.addProperty("userID", userId);
        data.addProperty("dataType", str(ext, "dataType"));
        data.addProperty("roleId", str(ext, "roleId"));
        data.addProperty("serverId", str(ext, "serverId"));
        return data;
    }

    private JsonObject createOrder(JsonObject ext) throws Refused {
        UnionUser user = unionUsersById.get(str(ext, "uid"));
        if (user == null) {
            throw new Refused("用户不存在");
        }
        checkPrice(str(ext, "money"));
        int money = Integer.parseInt(str(ext, "money"));
        UnionOrder order = new UnionOrder();
        order.id = orderId("U", ++orderSerial);
        order.user = user;
        order.money = money;
        order.gameOrder = str(ext, "gameOrder");
        unionOrders.put(order.id, order);
        lastUnionOrderId = order.id;

        JsonObject extension = new JsonObject();
        extension.addProperty("payCooperation", settings.payCooperation);
        if (settings.payCooperation > 0) {
            extension.addProperty("appid", settings.wingAppId);
            extension.addProperty("cpLoginKey", settings.wingLoginKey);
        }
        JsonObject data = new JsonObject();
        data.addProperty("orderID", order.id);
        data.addProperty("extension", extension.toString());
        data.addProperty("sign", md5("orderID=" + order.id + "extension=" + extension + settings.loginKey));
        data.addProperty("money", money);
        data.addProperty("gameOrder", order.gameOrder);
        return data;
    }

    private JsonObject checkPay(JsonObject ext) throws Refused {
        // orderID: a union order id, or the Wing order id that WingChannelSdk passes on
        String id = str(ext, "orderID");
        UnionOrder unionOrder = unionOrders.get(id);
        Order order = orders.get(id);
        if (unionOrder == null && order == null) {
            throw new Refused("订单不存在");
        }
        boolean paid = unionOrder != null ? unionOrder.paid : order.paid;
        if (!paid) {
            throw new Refused("订单未支付");
        }
        JsonObject data = new JsonObject();
        data.addProperty("orderID", id);
        data.addProperty("status", 1);
        return data;
    }

    /** "" unless a yyb account is set; else Base64 of the RSA private-key encryption of Base64({"user","pwd"}). */
    private String yybInfo() {
        if (settings.yybUser == null || settings.yybUser.isEmpty()) {
            return "";
        }
        JsonObject info = new JsonObject();
        info.addProperty("user", settings.yybUser);
        info.addProperty("pwd", settings.yybPassword);
        try {
            byte[] plain = Base64.getEncoder().encodeToString(info.toString().getBytes(StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.US_ASCII);
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY_PKCS8)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < plain.length; offset += RSA_PLAIN_BLOCK) {
                out.write(cipher.doFinal(plain, offset, Math.min(RSA_PLAIN_BLOCK, plain.length - offset)));
            }
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException("yybInfo encryption failed", e);
        }
    }

    // ---------------------------------------------------------------- accounts and checks

    private Account newAccount(String name, String pwdMd5, String phone) {
        Account account = new Account();
        account.uid = nextUid++;
        account.name = name;
        account.pwdMd5 = pwdMd5.toLowerCase();
        account.phone = phone;
        account.trueNameSwitch = settings.trueNameSwitch;
        account.trueName = settings.trueName;
        account.adult = settings.adult;
        accounts.put(name, account);
        return account;
    }

    private Account accountByPhone(String phone) {
        for (Account account : accounts.values()) {
            if (phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    private JsonObject accountData(Account account) {
        JsonObject data = new JsonObject();
        data.addProperty("uid", String.valueOf(account.uid));
        data.addProperty("user_name", account.name);
        data.addProperty("isBindMobile", account.phone != null ? 1 : 0);
        return data;
    }

    /** passwd is the MD5 hex that DataRequest sends; pwd (plain) is the fallback. */
    private static String passwordHash(JsonObject req) {
        String passwd = str(req, "passwd");
        if (!passwd.isEmpty()) {
            return passwd.toLowerCase();
        }
        String pwd = str(req, "pwd");
        return pwd.isEmpty() ? "" : md5(pwd);
    }

    /** The logged-in account whose uid and sid the request carries, or null. */
    private Account sessionUser(JsonObject req) {
        Account account = sessions.get(str(req, "sid"));
        return account != null && String.valueOf(account.uid).equals(str(req, "uid")) ? account : null;
    }

    private Account requireSession(JsonObject req) throws Refused {
        Account account = sessionUser(req);
        if (account == null) {
            throw new Refused("登录已失效，请重新登录");
        }
        return account;
    }

    private static void checkPhone(String phone) throws Refused {
        if (!phone.matches("1\\d{10}")) {
            throw new Refused("手机号格式不正确");
        }
    }

    private void checkCode(String phone, String code) throws Refused {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            throw new Refused("验证码错误");
        }
    }

    private static void checkPrice(String price) throws Refused {
        try {
            if (Integer.parseInt(price) > 0) {
                return;
            }
        } catch (NumberFormatException ignored) {
            // 落到下面
        }
        throw new Refused("金额错误");
    }

    /** prefix + time + serial, e.g. W202401021504050007 */
    private static String orderId(String prefix, int serial) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", serial);
    }

    private String playUrl(Account account) {
        return getBaseUrl() + "sdk_turn_url.php?type=play&uid=" + account.uid;
    }

    // ---------------------------------------------------------------- web pages

    private static String page(String type) {
        String title = escapeHtml(type == null || type.isEmpty() ? "page" : type);
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(title)
                .append("</title></head><body><h3>").append(title).append("</h3>");
        if ("trueName".equals(type)) {
            // RealNameView's bridge is "game_float"
            html.append("<button onclick=\"window.game_float&&game_float.closeTrueName(1)\">成年</button>")
                    .append("<button onclick=\"window.game_float&&game_float.closeTrueName(0)\">未成年</button>");
        }
        return html.append("</body></html>").toString();
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject parseObject(String json) throws Refused {
        if (json == null || json.trim().isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // 落到下面
        }
        throw new Refused("数据异常");
    }

    /** The value as text ("" when absent or null). */
    private static String str(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            return "";
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x & 0xff));
        }
        return hex.toString();
    }

    private static String urlEncode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void log(String msg) {
        System.out.println("[StubServer] " + msg);
    }

    /**
     * args: PORT [key=value ...] (keys: see Settings.set). Runs until the process is stopped.
     */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8765;
        Settings settings = new Settings();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq <= 0) {
                throw new IllegalArgumentException("expected key=value, got: " + args[i]);
            }
            settings.set(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        final StubServer server = new StubServer(port, settings).start();
        log("union app " + settings.appId + ", Wing appid " + settings.wingAppId
                + ", sdkChannelID " + settings.sdkChannelID + ", pay channels " + settings.payChannels
                + ", accounts " + server.accounts.keySet());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        new CountDownLatch(1).await();
    }
}
