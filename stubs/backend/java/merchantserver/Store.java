// Stand-in for the data behind the real merchant backend (HybridMerchantAPI/Service.asmx): the
// in-memory state of the replacement server, loaded from the seed file merchantserver/seed.txt.
package merchantserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Merchants, terminals, cards, vouchers, card requests, OTPs, lists and recorded transactions. */
public class Store {

    /** Member fields of a card, in the order of the seed and of the member-details record. */
    static final String[] MEMBER = {"name", "ic", "address1", "address2", "address3", "zip", "state", "city",
            "country", "email", "mobile", "dob", "gender", "race", "occupation", "marital"};

    public static class Merchant {
        public final Map<String, String> f;
        Merchant(Map<String, String> f) { this.f = f; }
        public String get(String key) { return f.getOrDefault(key, ""); }
        /** min or max of a limit seeded as "min-max", e.g. limit("reward", 0). */
        BigDecimal limit(String name, int i) { return new BigDecimal(get(name).split("-")[i].trim()); }
        /** 15 function indicators: reward, pointRedeem, activation, topup, cashRedeem, settlement, voucher,
         *  trxPin, voidTrx, checkOTP, trxHistory, updateMember, balance, authorizedCard, changePin. */
        String indicator(int i) { return String.valueOf(get("functions").charAt(i)); }
        /** 8 member-field flags: IC, address, state, country, gender, race, designation, marital status. */
        boolean required(int i) { return get("required").charAt(i) == '1'; }
    }

    public static class Terminal {
        public final Merchant merchant;
        public final String tid, device;
        /** Merchant key issued at the last login (null before the first one) and the IMEI it was issued to. */
        public String pkey, imei;
        Terminal(Merchant merchant, String tid, String device) { this.merchant = merchant; this.tid = tid; this.device = device; }
        String id() { return merchant.get("ccode") + "/" + merchant.get("mid") + "/" + tid; }
    }

    public static class Card {
        public final String no;
        /** status: N = new (not issued), A = active, B = blocked; prepaid = cash account activated. */
        public String pin, qrPin, status, expiry, cardType;
        public boolean prepaid;
        public long points;
        public BigDecimal cash;
        public final Map<String, String> member = new LinkedHashMap<>();
        Card(String no) { this.no = no; }
        public String m(String key) { return member.getOrDefault(key, ""); }
        public boolean hasMember() { return !m("name").isEmpty() || !m("mobile").isEmpty(); }
    }

    public static class Voucher {
        /** id = voucher-member id (one issue of a voucher to a card). */
        public final String id, cardNo, voucherId, name, category, description, tnc, picture, expiry, otpId, token;
        public final boolean pinRequired;
        public int quantity;
        public boolean otpUsed;
        Voucher(Map<String, String> f) {
            id = f.get("id"); cardNo = f.get("card"); voucherId = f.get("voucher"); name = f.get("name");
            category = v(f, "category"); description = v(f, "description"); tnc = v(f, "tnc"); picture = v(f, "picture");
            expiry = v(f, "expiry"); otpId = v(f, "otpId"); token = v(f, "token");
            pinRequired = "Y".equals(f.get("pin")); quantity = Integer.parseInt(f.get("quantity"));
        }
    }

    /** One recorded transaction. Types: A, D, T, C, R, V (prepaid), PW, PV, PR (points), VR (voucher). */
    public static class Trx {
        public final String type, salesId, cardNo, terminal, date;
        public String offlineId = "", billNo = "", voucherMemberId = "", voucherName = "";
        public BigDecimal amount = BigDecimal.ZERO, bonus = BigDecimal.ZERO, balCash = BigDecimal.ZERO;
        public long points, balPoints;
        public boolean voided, settled;
        /** Member fields and "expiry" of the card when the transaction was made. */
        public final Map<String, String> who = new LinkedHashMap<>();
        String prevPin, prevStatus, prevExpiry;
        boolean memberCreated;
        Trx(String type, String salesId, String cardNo, String terminal, String date) {
            this.type = type; this.salesId = salesId; this.cardNo = cardNo; this.terminal = terminal; this.date = date;
        }
    }

    final List<Merchant> merchants = new ArrayList<>();
    final List<Terminal> terminals = new ArrayList<>();
    final Map<String, Card> cards = new LinkedHashMap<>();
    final Map<String, Voucher> vouchers = new LinkedHashMap<>();
    final Map<String, Map<String, String>> requests = new LinkedHashMap<>();
    final Map<String, Map<String, String>> otps = new LinkedHashMap<>();
    final Map<String, List<String>> lists = new LinkedHashMap<>();
    final List<Trx> trx = new ArrayList<>();

    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static String now() { return LocalDateTime.now().format(DT); }

    static String v(Map<String, String> f, String key) { return f.getOrDefault(key, ""); }

    /** Reads "kind|key=value|key=value" lines; blank lines and lines starting with '#' are skipped. */
    void load(InputStream in) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = r.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|");
            Map<String, String> f = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                f.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
            }
            switch (parts[0].trim()) {
                case "merchant": merchants.add(new Merchant(f)); break;
                case "terminal":
                    for (Merchant m : merchants)
                        if (m.get("ccode").equals(f.get("ccode")) && m.get("mid").equals(f.get("mid")))
                            terminals.add(new Terminal(m, f.get("tid"), v(f, "device")));
                    break;
                case "card": {
                    Card c = new Card(f.get("no"));
                    c.pin = v(f, "pin"); c.qrPin = v(f, "qrPin"); c.status = f.getOrDefault("status", "A");
                    c.expiry = v(f, "expiry"); c.cardType = f.getOrDefault("type", "1");
                    c.prepaid = "Y".equals(f.get("prepaid"));
                    c.points = Long.parseLong(f.getOrDefault("points", "0"));
                    c.cash = new BigDecimal(f.getOrDefault("cash", "0.00")).setScale(2);
                    for (String k : MEMBER) c.member.put(k, v(f, k));
                    cards.put(c.no, c);
                    break;
                }
                case "voucher": vouchers.put(f.get("id"), new Voucher(f)); break;
                case "request": requests.put(f.get("id"), f); break;
                case "otp": // valid for "minutes" from server start
                    f.put("expiry", LocalDateTime.now().plusMinutes(Long.parseLong(f.get("minutes"))).format(DT));
                    otps.put(f.get("mobile"), f);
                    break;
                default: lists.computeIfAbsent(parts[0].trim(), k -> new ArrayList<>()).add(f.get("code") + "`" + f.get("name"));
            }
        }
    }

    Terminal terminal(String ccode, String mid, String tid) {
        for (Terminal t : terminals)
            if (t.merchant.get("ccode").equals(ccode) && t.merchant.get("mid").equals(mid) && t.tid.equals(tid)) return t;
        return null;
    }

    /** A card by number, or for MOBILE input the card whose member has that mobile number. */
    Card card(String value, String inputType) {
        if ("MOBILE".equalsIgnoreCase(inputType)) {
            Card found = null;
            for (Card c : cards.values())
                if (!value.isEmpty() && c.m("mobile").equals(value) && (found == null || c.status.equals("A"))) found = c;
            return found;
        }
        // a scan may carry the 6-character QR PIN after the 16-digit card number
        return cards.containsKey(value) || value.length() < 16 ? cards.get(value) : cards.get(value.substring(0, 16));
    }
}
