// Stand-in for the real merchant backend, the SOAP 1.1 service .../HybridMerchantAPI/Service.asmx
// that the app calls through QueryService: a small working replacement on 127.0.0.1 (JDK
// com.sun.net.httpserver), state in memory, loaded from the seed file merchantserver/seed.txt.
package merchantserver;

import com.ixbevan.lms.hybridmerchant.services.MobileAppEncryption;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reply text is "status;payload": "00" success, otherwise an error status with its message. The payload
 * is encrypted with the request's key exactly when the request carried a non-empty EnData.
 */
public class MerchantServer {

    static final String PATH = "/HybridMerchantAPI/Service.asmx";
    static final String[] OPERATIONS = {"", "MerchantRegister_V1", "MerchantUpdate_V1", "GetCardType_V1", "card_register_v3",
            "GetMemberDetails_V1", "UpdateMemberDetails_V1", "Reward_V1", "Redemption_OTP_V1", "BalEnquiry_V2",
            "Redemption_Card_V1", "GetTransactionSummary_V1", "GetRewardLog_V1", "GetRedemptionLog_V1",
            "getRegisteredMemberList_v3", "CardPinUpdate_Cash_V1", "get_unvoidreward_log_v2", "VoidReward_V1",
            "GetVoucherList_Card_V1", "GetVoucherSingle_V1", "VoucherRedemption_OTP_V1", "VoucherRedemption_Card_V1",
            "GetVoucherLog_V1", "GetCardRequestList_V1", "CardRequestApproval_V1", "GetRegistrationOTP_V1",
            "GetRaceList_V1", "GetOccupationList_V1", "GetStateList_V1", "GetCountryList_V1", "GCCashTopUp_V1",
            "GCCashTopUp_Void_V1", "GCActivation_V1", "GCDeActivation_V1", "GCRedemption_V1", "GCRedemption_Void_V1",
            "GCSettlement_V1", "UnVoid_UnSettle_V1", "GCGetAllTrxn_V1", "GetAllTrxn_V1"};

    private final Store store = new Store();
    private final Operations ops = new Operations(store);
    private HttpServer http;
    boolean verbose;

    /** Starts a server with the seed data on 127.0.0.1; port 0 takes any free port. */
    public static MerchantServer start(int port) throws IOException {
        MerchantServer s = new MerchantServer();
        try (InputStream in = MerchantServer.class.getResourceAsStream("seed.txt")) {
            if (in == null) throw new IOException("merchantserver/seed.txt is not on the class path");
            s.store.load(in);
        }
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext(PATH, s::handle);
        s.http.start();
        return s;
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + PATH; }

    public void stop() { http.stop(0); }

    // ---------------------------------------------------------------- state for tests

    public synchronized Store.Card card(String cardNo) { return store.cards.get(cardNo); }

    public synchronized List<Store.Trx> transactions() { return new ArrayList<>(store.trx); }

    public synchronized Store.Voucher voucher(String voucherMemberId) { return store.vouchers.get(voucherMemberId); }

    /** A merchant's seeded fields (clientType, functions, outlet, …); changes show in later replies. */
    public synchronized Map<String, String> merchant(String ccode, String mid) {
        return store.terminals.stream().filter(t -> t.merchant.get("ccode").equals(ccode) && t.merchant.get("mid").equals(mid))
                .findFirst().get().merchant.f;
    }

    /** A card request's fields (status, cardNo, …) by request id. */
    public synchronized Map<String, String> request(String id) { return store.requests.get(id); }

    /** Logs a terminal in as code 1 does and returns the new merchant key (PKEY), e.g. to store a profile. */
    public synchronized String register(String ccode, String mid, String tid, String imei) {
        Store.Terminal t = store.terminal(ccode, mid, tid);
        ops.login(t, imei == null ? "" : imei);
        return t.pkey;
    }

    // ---------------------------------------------------------------- HTTP and SOAP

    private void handle(HttpExchange ex) throws IOException {
        String op = "", text;
        int status = 200;
        Map<String, String> p = new HashMap<>();
        try (InputStream in = ex.getRequestBody()) {
            DocumentBuilder builder = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            Element env = builder.parse(in).getDocumentElement();
            Element call = child(child(env, "Body"), null);
            op = call.getLocalName();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) p.put(n.getLocalName(), isNull((Element) n) ? null : n.getTextContent());
            text = reply(op, p);
        } catch (Exception e) {
            System.err.println("merchantserver: bad request " + op + ": " + e);
            status = 500;
            text = null;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + (text == null ? "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Bad request</faultstring></soap:Fault>"
                : "<" + op + "Response xmlns=\"http://tempuri.org/\"><" + op + "Result>" + escape(text) + "</" + op + "Result></" + op + "Response>")
                + "</soap:Body></soap:Envelope>";
        byte[] out = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        throw new IllegalArgumentException("missing element " + localName);
    }

    static boolean isNull(Element e) {
        NamedNodeMap a = e.getAttributes();
        for (int i = 0; i < a.getLength(); i++)
            if (("null".equals(a.item(i).getLocalName()) || "nil".equals(a.item(i).getLocalName())) && "true".equals(a.item(i).getNodeValue()))
                return true;
        return false;
    }

    static String escape(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    /** The reply text for one operation and its parameters (null = sent as null). */
    synchronized String reply(String op, Map<String, String> p) {
        int code = 0;
        for (int i = 1; i < OPERATIONS.length; i++) if (OPERATIONS[i].equalsIgnoreCase(op)) code = i;
        String result = answer(code, p);
        if (verbose) System.out.println(op + " (" + code + ") -> " + result.substring(0, result.indexOf(';')));
        return result;
    }

    private String answer(int code, Map<String, String> p) {
        Store.Terminal t = store.terminal(p.get("CCode"), p.get("MID"), p.get("TID"));
        String imei = p.get("IMEI") == null ? "" : p.get("IMEI");
        if (code == 1) {
            if (t == null) return "98;Invalid company code, merchant ID or terminal ID";
            return "00;" + ops.login(t, imei);
        }
        if (t == null) return "99;Terminal is not registered";
        if (code == 2 || code == 23) {
            if (t.pkey == null || !imei.equals(t.imei)) return "99;Terminal is not registered";
            return "00;" + (code == 2 ? ops.settings(t) : ops.requestList(t));
        }
        String enData = p.get("EnData"), key = null, data = null;
        if (enData != null && !enData.isEmpty()) {
            if (t.pkey == null) return "99;Terminal is not registered";
            // A null IMEI is "null" in the app's key text; an empty element may stand for either.
            for (String i : p.get("IMEI") == null ? new String[]{"null"} : imei.isEmpty() ? new String[]{"", "null"} : new String[]{imei}) {
                try {
                    String k = MobileAppEncryption.getKey(p.get("TIMESTAMP"),
                            MobileAppEncryption.EncryptFirst(p.get("CCode") + p.get("MID") + p.get("TID") + i + t.pkey));
                    data = MobileAppEncryption.Decrypt(k, enData);
                    // a wrong key that happens to leave valid padding gives text with broken characters
                    if (data.indexOf('\uFFFD') >= 0) continue;
                    key = k;
                    break;
                } catch (Exception e) {
                    // try the next reading, else the key no longer matches
                }
            }
            if (key == null) return "99;Session expired, please log in again";
        }
        String status = "00", payload;
        try {
            payload = ops.run(code, t, data);
        } catch (Operations.Fail f) {
            status = f.status;
            payload = f.getMessage();
        }
        if (key != null) {
            try {
                payload = MobileAppEncryption.Encrypt(key, payload);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return status + ";" + payload;
    }

    /** Runs the server until killed: java merchantserver.MerchantServer [port] (default 8089). */
    public static void main(String[] args) throws IOException {
        MerchantServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        s.verbose = true;
        System.out.println("Merchant backend stand-in at " + s.url());
        for (Store.Terminal t : s.store.terminals)
            System.out.println("Login: company code " + t.merchant.get("ccode") + ", merchant ID " + t.merchant.get("mid")
                    + ", terminal ID " + t.tid + " (client type " + t.merchant.get("clientType") + ")");
        for (Store.Card c : s.store.cards.values())
            System.out.println("Card " + c.no + " PIN " + c.pin + " QR PIN " + c.qrPin + " status " + c.status
                    + (c.prepaid ? " prepaid" : "") + " points " + c.points + " cash " + c.cash
                    + (c.hasMember() ? " member " + c.m("name") + " mobile " + c.m("mobile") : ""));
    }
}
