/*
 * Stand-in for the app's own REST server (the API that controller/ServerController,
 * client/RestClient, tasks/ServerHandler and services/NonceClient talk to), which is outside. It
 * runs in-process on a loopback port, keeps its state in memory and answers in the shapes the
 * app's parsers read. The OTP request's Play Integrity check stays in force: a signed integrity
 * token cannot be verified here, so every OTP request is refused; a test issues an OTP through
 * issueOtp instead. Plain Java, org.json and the JDK's HTTP server; no app classes.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ApiServer {

    /** The system property util/Constant reads its base address from. */
    public static final String BASE_PROPERTY = "texter.api.base";

    private static final String API = "/mcmoney/v1";
    private static final ZoneId SERVER_ZONE = ZoneId.of("Europe/Amsterdam");
    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter MILLIS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final DateTimeFormatter APP_MILLIS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    private static final int OTP_CODE_LENGTH = 5;
    private static final Duration OTP_VALIDITY = Duration.ofMinutes(10);
    private static final int MAX_NUMBER_TRANSFERS = 3;
    private static final int MAX_OPEN_PAYMENT_REQUESTS = 1;
    private static final int REFERRAL_MESSAGE_THRESHOLD = 50;
    private static final BigDecimal REFERRAL_CONSUMER_BONUS = new BigDecimal("1.00");
    private static final BigDecimal REFERRAL_OWNER_BONUS = new BigDecimal("1.00");

    /** Per country (ISO code): compensation per received test message, minimum amount for payout. */
    private static final Map<String, BigDecimal[]> COMPENSATIONS = new HashMap<>();

    static {
        COMPENSATIONS.put("NL", new BigDecimal[]{new BigDecimal("0.05"), new BigDecimal("5.00")});
        COMPENSATIONS.put("BE", new BigDecimal[]{new BigDecimal("0.05"), new BigDecimal("5.00")});
        COMPENSATIONS.put("DE", new BigDecimal[]{new BigDecimal("0.05"), new BigDecimal("5.00")});
        COMPENSATIONS.put("FR", new BigDecimal[]{new BigDecimal("0.04"), new BigDecimal("5.00")});
        COMPENSATIONS.put("GB", new BigDecimal[]{new BigDecimal("0.04"), new BigDecimal("5.00")});
        COMPENSATIONS.put("US", new BigDecimal[]{new BigDecimal("0.03"), new BigDecimal("10.00")});
    }

    private static final String[] PAYMENT_STATUSES = {"Request", "Success", "Failed", "Canceled", "Processing", "Unclaimed"};
    private static final int PAYMENT_REQUEST = 0;
    private static final int PAYMENT_CANCELED = 3;

    private static final String REFERRAL_CODE_CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static ApiServer shared;

    private final HttpServer httpServer;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, Candidate> candidates = new HashMap<>();
    private final Map<String, List<Push>> pushQueues = new HashMap<>();
    private String latestAppVersion = "3.12.3";
    private volatile boolean down;
    private int nextPaymentId = 1;
    private int nextReferralId = 1;

    /** What a test needs of an issued OTP: the OTP request's reply as the app reads it, and the code the user receives. */
    public static final class IssuedOtp {
        /** The session id (the reply's "id"). */
        public final String id;
        /** The code sent to the number. */
        public final String code;
        /** The body of the OTP request's 200 reply: {"id","createdAt","expireAt"}, server zone. */
        public final String reply;

        IssuedOtp(String id, String code, String reply) {
            this.id = id;
            this.code = code;
            this.reply = reply;
        }
    }

    /** One FCM message for a push token: data pairs and an optional notification part. */
    public static final class Push {
        public final Map<String, String> data;
        public final String title;
        public final String body;

        Push(Map<String, String> data, String title, String body) {
            this.data = data;
            this.title = title;
            this.body = body;
        }
    }

    private static final class Otp {
        final String id;
        final String phone;
        final String code;
        final Instant expireAt;
        boolean used;

        Otp(String id, String phone, String code, Instant expireAt) {
            this.id = id;
            this.phone = phone;
            this.code = code;
            this.expireAt = expireAt;
        }
    }

    private static final class Candidate {
        String phone;
        final String guid;
        final String referralCode;
        JSONObject profile;
        int messages;
        BigDecimal earnings = BigDecimal.ZERO;
        BigDecimal bonus = BigDecimal.ZERO;
        int transfers;
        final Set<String> results = new HashSet<>();
        final List<JSONObject> smsResults = new ArrayList<>();
        final List<Payment> payments = new ArrayList<>();
        Referral consumerReferral;
        final List<Referral> ownerReferrals = new ArrayList<>();
        final Set<String> acknowledgedKeys = new LinkedHashSet<>();
        final List<JSONObject> logFiles = new ArrayList<>();

        Candidate(String phone, String guid, String referralCode, JSONObject profile) {
            this.phone = phone;
            this.guid = guid;
            this.referralCode = referralCode;
            this.profile = profile;
        }
    }

    private static final class Payment {
        final int id;
        final Candidate candidate;
        final BigDecimal amount;
        final BigDecimal fromEarnings;
        final BigDecimal fromBonus;
        final String paymentType;
        final String accountIdentifier;
        final Instant requestDate;
        int statusCode = PAYMENT_REQUEST;

        Payment(int id, Candidate candidate, BigDecimal amount, BigDecimal fromEarnings, BigDecimal fromBonus,
                String paymentType, String accountIdentifier, Instant requestDate) {
            this.id = id;
            this.candidate = candidate;
            this.amount = amount;
            this.fromEarnings = fromEarnings;
            this.fromBonus = fromBonus;
            this.paymentType = paymentType;
            this.accountIdentifier = accountIdentifier;
            this.requestDate = requestDate;
        }
    }

    private static final class Referral {
        final int id;
        final Candidate owner;
        final Candidate consumer;
        final int friendNumber;
        final Instant registerDate;
        int consumerMessages;
        boolean complete;

        Referral(int id, Candidate owner, Candidate consumer, int friendNumber, Instant registerDate) {
            this.id = id;
            this.owner = owner;
            this.consumer = consumer;
            this.friendNumber = friendNumber;
            this.registerDate = registerDate;
        }
    }

    /** An answer other than 2xx, sent as the API's error body. */
    private static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;

        final int status;
        final Integer errorCode;

        Failure(int status, String message, Integer errorCode) {
            super(message);
            this.status = status;
            this.errorCode = errorCode;
        }
    }

    private ApiServer(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext("/", this::handle);
        httpServer.start();
    }

    /**
     * Starts a server on the loopback interface (port 0: any free port) and points the app at it
     * by setting the system property "texter.api.base". util/Constant reads that property once,
     * when it loads, so this must run before the app's Constant class is loaded.
     */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer(port);
        System.setProperty(BASE_PROPERTY, server.baseUrl());
        return server;
    }

    /**
     * One server for this class loader (under Robolectric: for this sandbox, where util/Constant is
     * loaded once too), started on first use. Tests call reset() to begin from an empty state.
     */
    public static synchronized ApiServer shared() throws IOException {
        if (shared == null) {
            shared = start(0);
        }
        return shared;
    }

    public String baseUrl() {
        InetSocketAddress address = httpServer.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        httpServer.stop(0);
    }

    /** Forgets all candidates, sessions, OTPs and queued pushes. */
    public synchronized void reset() {
        otps.clear();
        candidates.clear();
        pushQueues.clear();
        latestAppVersion = "3.12.3";
        down = false;
        nextPaymentId = 1;
        nextReferralId = 1;
    }

    /**
     * Issues an OTP for a number, as the OTP request would once its integrity check passed. Called
     * in-process by a test, never over HTTP.
     */
    public synchronized IssuedOtp issueOtp(String phone) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < OTP_CODE_LENGTH; i++) {
            code.append(random.nextInt(10));
        }
        Instant createdAt = Instant.now();
        Otp otp = new Otp(UUID.randomUUID().toString(), phone, code.toString(), createdAt.plus(OTP_VALIDITY));
        otps.put(otp.id, otp);

        JSONObject reply = new JSONObject();
        try {
            reply.put("id", otp.id);
            reply.put("createdAt", SECONDS.format(createdAt.atZone(SERVER_ZONE)));
            reply.put("expireAt", SECONDS.format(otp.expireAt.atZone(SERVER_ZONE)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new IssuedOtp(otp.id, otp.code, reply.toString());
    }

    /** Queues an FCM message for the push token the candidate registered, as the server's operators send them. */
    public synchronized void queuePush(String phone, Map<String, String> data, String title, String body) {
        Candidate candidate = candidates.get(phone);
        String token = candidate == null ? null : candidate.profile.optString("PushToken", null);
        if (token == null) {
            throw new IllegalStateException("No push token registered for " + phone);
        }
        queue(token, new Push(data, title, body));
    }

    /** Takes the messages queued for a push token, oldest first. */
    public synchronized List<Push> takePushes(String token) {
        List<Push> pushes = pushQueues.remove(token);
        return pushes == null ? Collections.emptyList() : pushes;
    }

    public synchronized void setLatestAppVersion(String version) {
        latestAppVersion = version;
    }

    /** The message keys the candidate acknowledged through the push response. */
    public synchronized Set<String> acknowledgedKeys(String phone) {
        Candidate candidate = candidates.get(phone);
        return candidate == null ? Collections.emptySet() : new LinkedHashSet<>(candidate.acknowledgedKeys);
    }

    /** The log files the candidate uploaded, as {"LogDate","LogLines"}. */
    public synchronized List<JSONObject> logFiles(String phone) {
        Candidate candidate = candidates.get(phone);
        return candidate == null ? Collections.emptyList() : new ArrayList<>(candidate.logFiles);
    }

    /** The candidate's profile as the app last posted or put it, or null for an unknown number. */
    public synchronized JSONObject profile(String phone) {
        Candidate candidate = candidates.get(phone);
        try {
            return candidate == null ? null : new JSONObject(candidate.profile.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes the server down, so that every request's connection is closed unanswered, or brings it up. */
    public void setDown(boolean down) {
        this.down = down;
    }

    private void queue(String token, Push push) {
        pushQueues.computeIfAbsent(token, t -> new ArrayList<>()).add(push);
    }

    /* HTTP */

    private void handle(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.close();
            return;
        }
        int status;
        String body;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String requestBody = read(exchange.getRequestBody());
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (!path.startsWith(API + "/")) {
                throw new Failure(404, "Not found", null);
            }
            String[] segments = path.substring(API.length() + 1).split("/");
            synchronized (this) {
                body = route(method, segments, requestBody, authorization);
            }
            status = 200;
        } catch (Failure failure) {
            status = failure.status;
            body = errorBody(failure.getMessage(), failure.errorCode);
        } catch (JSONException | IllegalArgumentException | DateTimeException e) {
            status = 400;
            body = errorBody("Bad request: " + e.getMessage(), null);
        } catch (RuntimeException e) {
            status = 500;
            body = errorBody("Internal error: " + e, null);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String route(String method, String[] s, String body, String authorization) throws JSONException {
        String resource = s[0];
        int n = s.length;
        switch (resource) {
            case "otp":
                if (n == 2 && s[1].equals("session") && method.equals("POST")) return otpSession(new JSONObject(body));
                // The request body is never read here, so no integrity token is examined. Any OTP
                // request, even one with malformed JSON, gets the 403 from otpRequest rather than
                // the verdict the real server gives after checking the token.
                if (n == 2 && s[1].equals("request") && method.equals("POST")) return otpRequest();
                break;
            case "candidate":
                if (n == 1 && method.equals("POST")) return postCandidate(new JSONObject(body), authorization);
                if (n == 1 && method.equals("PUT")) return putCandidate(new JSONObject(body), authorization);
                if (n == 2 && method.equals("GET")) return getCandidate(s[1], authorization);
                break;
            case "compensation":
                if (n == 2 && method.equals("GET")) return getCompensation(s[1]);
                break;
            case "sms":
                if (n == 1 && method.equals("POST")) return postSms(new JSONObject(body), authorization);
                if (n == 3 && s[1].equals("batch") && method.equals("POST")) return postSmsBatch(s[2], new JSONArray(body), authorization);
                if (n == 2 && method.equals("GET")) return getSms(s[1], authorization);
                break;
            case "payment":
                if (n == 1 && method.equals("POST")) return postPayment(new JSONObject(body), authorization);
                if (n == 2 && method.equals("GET")) return getPayments(s[1], authorization);
                if (n == 3 && method.equals("PATCH")) return patchPayment(s[1], s[2], new JSONObject(body), authorization);
                break;
            case "referrals":
                if (n == 2 && s[1].equals("verify") && method.equals("POST")) return verifyReferral(new JSONObject(body));
                if (n == 2 && method.equals("GET")) return getReferrals(s[1], authorization);
                break;
            case "app":
                if (n == 2 && s[1].equals("version") && method.equals("GET")) return JSONObject.quote(latestAppVersion);
                break;
            case "push":
                if (n == 2 && s[1].equals("request") && method.equals("POST")) return postPushRequest(new JSONObject(body), authorization);
                if (n == 2 && s[1].equals("response") && method.equals("POST")) return postPushResponse(new JSONObject(body), authorization);
                break;
            case "support":
                if (n == 3 && s[1].equals("logfiles") && method.equals("POST")) return postLogFiles(s[2], new JSONArray(body), authorization);
                break;
        }
        throw new Failure(404, "No " + method + " " + String.join("/", s), null);
    }

    /* OTP */

    /** A fresh nonce for the device's integrity request. */
    private String otpSession(JSONObject request) throws JSONException {
        request.getString("androidID");
        byte[] nonce = new byte[32];
        random.nextBytes(nonce);
        return new JSONObject().put("Id", Base64.getUrlEncoder().withoutPadding().encodeToString(nonce)).toString();
    }

    private String otpRequest() {
        throw new Failure(403, "The integrity token could not be verified", null);
    }

    /* Candidate */

    private String postCandidate(JSONObject request, String authorization) throws JSONException {
        JSONObject profile = request.getJSONObject("Candidate");
        String phone = profile.getString("Recipient");
        JSONObject verification = request.getJSONObject("OTPVerification");
        Otp otp = otps.get(verification.optString("id"));
        if (otp == null || otp.used || !otp.phone.equals(phone) || !otp.code.equals(verification.optString("code"))
                || Instant.now().isAfter(otp.expireAt)) {
            return invalid("The OTP code is invalid or has expired");
        }

        Candidate candidate = candidates.get(phone);
        String oldNumber = request.optString("OldNumber", null);
        Candidate old = oldNumber == null || oldNumber.equals(phone) ? null : candidates.get(oldNumber);
        if (old != null) {
            if (!old.guid.equals(authorization)) {
                throw new Failure(401, "Not authorized to move " + oldNumber, null);
            }
            if (candidate != null) {
                throw new Failure(409, phone + " is already registered", null);
            }
            if (old.transfers >= MAX_NUMBER_TRANSFERS) {
                throw new Failure(400, "Number transfer limit reached", 104);
            }
            candidates.remove(oldNumber);
            old.phone = phone;
            old.transfers++;
            candidates.put(phone, old);
            candidate = old;
        }

        if (candidate == null) {
            String referralCode = request.optString("ReferralCode", null);
            Candidate owner = referralCode == null || referralError(phone, referralCode) != null ? null : ownerOfCode(referralCode);
            candidate = new Candidate(phone, UUID.randomUUID().toString(), newReferralCode(), profile);
            candidates.put(phone, candidate);
            if (owner != null) {
                Referral referral = new Referral(nextReferralId++, owner, candidate, owner.ownerReferrals.size() + 1, Instant.now());
                owner.ownerReferrals.add(referral);
                candidate.consumerReferral = referral;
            }
        } else {
            merge(candidate.profile, profile);
        }
        otp.used = true;

        return new JSONObject()
                .put("Valid", true)
                .put("Data", new JSONObject().put("Guid", candidate.guid))
                .toString();
    }

    private String putCandidate(JSONObject request, String authorization) throws JSONException {
        Candidate candidate = authorize(request.getString("Recipient"), authorization);
        merge(candidate.profile, request);
        return valid();
    }

    private String getCandidate(String phone, String authorization) throws JSONException {
        Candidate candidate = authorize(phone, authorization);
        return new JSONObject()
                .put("Recipient", candidate.phone)
                .put("TotalEarnings", candidate.earnings.doubleValue())
                .put("TotalMessagesReceived", candidate.messages)
                .put("BonusEarnings", candidate.bonus.doubleValue())
                .put("ReferralCode", candidate.referralCode)
                .toString();
    }

    private String getCompensation(String countryCode) throws JSONException {
        BigDecimal[] compensation = COMPENSATIONS.get(countryCode.toUpperCase(Locale.ROOT));
        if (compensation == null) {
            throw new Failure(404, "No compensation for country " + countryCode, null);
        }
        return new JSONObject()
                .put("Compensation", compensation[0].doubleValue())
                .put("MinimumAmountForPayout", compensation[1].doubleValue())
                .toString();
    }

    /* SMS results */

    private String postSms(JSONObject result, String authorization) throws JSONException {
        Candidate candidate = authorize(result.getString("Recipient"), authorization);
        if (!addResult(candidate, result)) {
            throw new Failure(409, "This result was received before", 202);
        }
        return valid();
    }

    private String postSmsBatch(String phone, JSONArray results, String authorization) throws JSONException {
        Candidate candidate = authorize(phone, authorization);
        int added = 0;
        for (int i = 0; i < results.length(); i++) {
            if (addResult(candidate, results.getJSONObject(i))) {
                added++;
            }
        }
        if (added == 0) {
            throw new Failure(409, "These results were received before", 202);
        }
        return valid();
    }

    /** Counts a result once: one message and the country's compensation, and referral progress. */
    private boolean addResult(Candidate candidate, JSONObject result) throws JSONException {
        String identity = result.getString("Sender") + "\n" + result.getString("Body") + "\n" + result.getLong("ReceivedTimeMilliSeconds");
        Instant received = LocalDateTime.parse(result.getString("ReceivedTime"), APP_MILLIS).atZone(SERVER_ZONE).toInstant();
        if (!candidate.results.add(identity)) {
            return false;
        }
        candidate.smsResults.add(new JSONObject()
                .put("Sender", result.getString("Sender"))
                .put("Body", result.getString("Body"))
                .put("ReceivedTime", MILLIS.format(received.atZone(SERVER_ZONE))));
        candidate.messages++;
        BigDecimal[] compensation = COMPENSATIONS.get(candidate.profile.optString("CountryCode").toUpperCase(Locale.ROOT));
        if (compensation != null) {
            candidate.earnings = candidate.earnings.add(compensation[0]);
        }
        Referral referral = candidate.consumerReferral;
        if (referral != null && !referral.complete) {
            referral.consumerMessages++;
            if (referral.consumerMessages >= REFERRAL_MESSAGE_THRESHOLD) {
                referral.complete = true;
                referral.consumer.bonus = referral.consumer.bonus.add(REFERRAL_CONSUMER_BONUS);
                referral.owner.bonus = referral.owner.bonus.add(REFERRAL_OWNER_BONUS);
            }
        }
        return true;
    }

    private String getSms(String phone, String authorization) {
        Candidate candidate = authorize(phone, authorization);
        JSONArray array = new JSONArray();
        for (int i = candidate.smsResults.size() - 1; i >= 0; i--) {
            array.put(candidate.smsResults.get(i));
        }
        return array.toString();
    }

    /* Payments */

    private String postPayment(JSONObject request, String authorization) throws JSONException {
        Candidate candidate = authorize(request.getString("Recipient"), authorization);
        int open = 0;
        for (Payment payment : candidate.payments) {
            if (payment.statusCode == PAYMENT_REQUEST) {
                open++;
            }
        }
        if (open >= MAX_OPEN_PAYMENT_REQUESTS) {
            throw new Failure(400, "A payment request is still open", 104);
        }
        BigDecimal amount = BigDecimal.valueOf(request.getDouble("Amount")).setScale(2, RoundingMode.HALF_UP);
        BigDecimal[] compensation = COMPENSATIONS.get(candidate.profile.optString("CountryCode").toUpperCase(Locale.ROOT));
        BigDecimal minimum = compensation == null ? BigDecimal.ZERO : compensation[1];
        if (amount.signum() <= 0 || amount.compareTo(minimum) < 0 || amount.compareTo(candidate.earnings.add(candidate.bonus)) > 0) {
            throw new Failure(400, "Not enough earnings for a payout of " + amount, 105);
        }
        BigDecimal fromEarnings = amount.min(candidate.earnings);
        BigDecimal fromBonus = amount.subtract(fromEarnings);
        candidate.earnings = candidate.earnings.subtract(fromEarnings);
        candidate.bonus = candidate.bonus.subtract(fromBonus);
        Payment payment = new Payment(nextPaymentId++, candidate, amount, fromEarnings, fromBonus,
                request.getString("TypeOfPayment"), request.optString("AccountIdentifier", null), Instant.now());
        candidate.payments.add(payment);
        return paymentJson(payment).toString();
    }

    private String getPayments(String phone, String authorization) throws JSONException {
        Candidate candidate = authorize(phone, authorization);
        JSONArray array = new JSONArray();
        for (Payment payment : candidate.payments) {
            array.put(paymentJson(payment));
        }
        return array.toString();
    }

    private String patchPayment(String phone, String id, JSONObject request, String authorization) throws JSONException {
        Candidate candidate = authorize(phone, authorization);
        Payment payment = null;
        for (Payment p : candidate.payments) {
            if (String.valueOf(p.id).equals(id)) {
                payment = p;
                break;
            }
        }
        if (payment == null) {
            throw new Failure(404, "No payment request " + id, null);
        }
        if (request.getInt("StatusCode") != PAYMENT_CANCELED) {
            throw new Failure(400, "A payment request can only be canceled", null);
        }
        if (payment.statusCode != PAYMENT_REQUEST) {
            throw new Failure(409, "Payment request " + id + " is " + PAYMENT_STATUSES[payment.statusCode], null);
        }
        payment.statusCode = PAYMENT_CANCELED;
        candidate.earnings = candidate.earnings.add(payment.fromEarnings);
        candidate.bonus = candidate.bonus.add(payment.fromBonus);
        return paymentJson(payment).toString();
    }

    private JSONObject paymentJson(Payment payment) throws JSONException {
        return new JSONObject()
                .put("ID", payment.id)
                .put("Recipient", payment.candidate.phone)
                .put("Amount", payment.amount.doubleValue())
                .put("PaymentType", payment.paymentType)
                .put("AccountIdentifier", payment.accountIdentifier == null ? JSONObject.NULL : payment.accountIdentifier)
                .put("Status", PAYMENT_STATUSES[payment.statusCode])
                .put("StatusCode", payment.statusCode)
                .put("RequestDate", MILLIS.format(payment.requestDate.atZone(SERVER_ZONE)))
                .put("PaidDate", JSONObject.NULL)
                .put("FailedReason", JSONObject.NULL);
    }

    /* Referrals */

    private String verifyReferral(JSONObject request) throws JSONException {
        Failure error = referralError(request.getString("consumer"), request.getString("referralCode"));
        if (error != null) {
            throw error;
        }
        return valid();
    }

    /** Why a number may not use a referral code, or null when it may. */
    private Failure referralError(String consumer, String code) {
        Candidate owner = ownerOfCode(code);
        if (owner == null) {
            return new Failure(400, "The referral code can't be used", 301);
        }
        if (owner.phone.equals(consumer)) {
            return new Failure(400, "The referral code is owned by this number", 302);
        }
        Candidate registered = candidates.get(consumer);
        if (registered != null && registered.consumerReferral != null) {
            return new Failure(400, "This number already applied to the referral program", 303);
        }
        if (registered != null) {
            return new Failure(400, "This number is not a first install", 304);
        }
        return null;
    }

    private Candidate ownerOfCode(String code) {
        for (Candidate candidate : candidates.values()) {
            if (candidate.referralCode.equalsIgnoreCase(code)) {
                return candidate;
            }
        }
        return null;
    }

    private String getReferrals(String phone, String authorization) throws JSONException {
        Candidate candidate = authorize(phone, authorization);
        JSONArray owned = new JSONArray();
        for (Referral referral : candidate.ownerReferrals) {
            owned.put(referralJson(referral));
        }
        return new JSONObject()
                .put("consumerReferral", candidate.consumerReferral == null ? JSONObject.NULL : referralJson(candidate.consumerReferral))
                .put("ownerReferrals", owned)
                .toString();
    }

    private JSONObject referralJson(Referral referral) throws JSONException {
        return new JSONObject()
                .put("id", referral.id)
                .put("active", true)
                .put("registerDate", SECONDS.format(referral.registerDate.atZone(SERVER_ZONE)))
                .put("friendNumber", referral.friendNumber)
                .put("promisedConsumerBonus", REFERRAL_CONSUMER_BONUS.doubleValue())
                .put("promisedOwnerBonus", REFERRAL_OWNER_BONUS.doubleValue())
                .put("consumerMessagesReceived", referral.consumerMessages)
                .put("referralMessageThreshold", REFERRAL_MESSAGE_THRESHOLD)
                .put("referralProgressPercentage", Math.min(100, referral.consumerMessages * 100 / REFERRAL_MESSAGE_THRESHOLD))
                .put("referralComplete", referral.complete);
    }

    /* Push and support */

    private String postPushRequest(JSONObject request, String authorization) throws JSONException {
        Candidate candidate = authorize(request.getString("Recipient"), authorization);
        String token = candidate.profile.optString("PushToken", null);
        if (token == null) {
            throw new Failure(400, "No push token registered", null);
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("messageKey", request.getString("MessageKey"));
        queue(token, new Push(data, null, null));
        return valid();
    }

    private String postPushResponse(JSONObject request, String authorization) throws JSONException {
        Candidate candidate = authorize(request.getString("Recipient"), authorization);
        JSONArray keys = request.getJSONArray("MessageKeys");
        for (int i = 0; i < keys.length(); i++) {
            candidate.acknowledgedKeys.add(keys.getString(i));
        }
        return valid();
    }

    private String postLogFiles(String phone, JSONArray files, String authorization) throws JSONException {
        Candidate candidate = authorize(phone, authorization);
        for (int i = 0; i < files.length(); i++) {
            candidate.logFiles.add(files.getJSONObject(i));
        }
        return valid();
    }

    /* Helpers */

    /** The candidate of this number, when the Authorization header is its Guid. */
    private Candidate authorize(String phone, String authorization) {
        Candidate candidate = candidates.get(phone);
        if (candidate == null || !candidate.guid.equals(authorization)) {
            throw new Failure(401, "Not authorized", null);
        }
        return candidate;
    }

    private String newReferralCode() {
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                code.append(REFERRAL_CODE_CHARACTERS.charAt(random.nextInt(REFERRAL_CODE_CHARACTERS.length())));
            }
            if (ownerOfCode(code.toString()) == null) {
                return code.toString();
            }
        }
    }

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            into.put(key, from.get(key));
        }
    }

    private static String valid() {
        return "{\"Valid\":true}";
    }

    /** A 200 answer whose Valid is false, in the shape of the error body. */
    private static String invalid(String message) {
        return errorBody(message, null);
    }

    private static String errorBody(String message, Integer errorCode) {
        try {
            return new JSONObject()
                    .put("Valid", false)
                    .put("Message", message)
                    .put("Data", JSONObject.NULL)
                    .put("ErrorCode", errorCode == null ? JSONObject.NULL : errorCode)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
