// Stand-in for the business logic of the real merchant backend (HybridMerchantAPI/Service.asmx):
// every operation the app sends, worked on the in-memory Store, answering in the record layouts
// the app parses (fields joined by "`", records by "|").
package merchantserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import merchantserver.Store.Card;
import merchantserver.Store.Merchant;
import merchantserver.Store.Terminal;
import merchantserver.Store.Trx;
import merchantserver.Store.Voucher;

class Operations {

    /** An error reply: a non-"00" status with its message as the payload. */
    static class Fail extends RuntimeException {
        final String status;
        Fail(String status, String message) { super(message); this.status = status; }
    }

    static final String[] SUMMARY_NAMES = {"Activation", "Cash Top Up", "Cash Redemption", "Reward", "Redemption",
            "Voucher Redemption", "Membership Approval", "Deactivation", "Void Cash Top Up", "Void Cash Redemption",
            "Void Reward", "Total Registered Members"};
    static final String[] SUMMARY_TYPES = {"A", "T", "R", "PW", "PR", "VR", "", "D", "C", "V", "PV", ""};

    private final Store store;
    private long seq = 100000;

    Operations(Store store) { this.store = store; }

    // ---------------------------------------------------------------- helpers

    /** Joins fields with "`". */
    static String j(Object... fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) sb.append(i == 0 ? "" : "`").append(fields[i]);
        return sb.toString();
    }

    /** EnData split on "`", padded with "" up to n fields. */
    static String[] fields(String data, int n) {
        String[] f = (data == null ? "" : data).split("`", -1);
        return f.length >= n ? f : Arrays.copyOf(f, n);
    }

    static String s(String[] f, int i) { return f[i] == null ? "" : f[i].trim(); }

    /** Removes the reply separators from free text that is stored. */
    static String clean(String v) { return v == null ? "" : v.replaceAll("[`|;^]", " ").trim(); }

    static String amt(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    static BigDecimal money(String v) {
        try {
            BigDecimal d = new BigDecimal(v.trim()).setScale(2, RoundingMode.HALF_UP);
            if (d.signum() > 0) return d;
        } catch (RuntimeException e) {
            // falls through
        }
        throw new Fail("54", "Invalid amount");
    }

    static void within(BigDecimal v, Merchant m, String limit, String what) {
        if (v.compareTo(m.limit(limit, 0)) < 0) throw new Fail("53", what + " is below the minimum of " + m.limit(limit, 0).toPlainString());
        if (v.compareTo(m.limit(limit, 1)) > 0) throw new Fail("53", what + " is above the maximum of " + m.limit(limit, 1).toPlainString());
    }

    static String exp(Card c) { return c.expiry.isEmpty() ? "-" : c.expiry; }

    static boolean expired(String expiry) { return !expiry.isEmpty() && !expiry.equals("-") && expiry.compareTo(Store.now()) < 0; }

    static BigDecimal value(Merchant m, long points) { return new BigDecimal(m.get("pointValue")).multiply(BigDecimal.valueOf(points)).setScale(2, RoundingMode.HALF_UP); }

    static void checkPin(Card c, String pin) { if (!c.pin.equals(pin)) throw new Fail("51", "Invalid PIN"); }

    Card find(String value, String inputType) {
        Card c = store.card(value == null ? "" : value.trim(), inputType);
        if (c == null) throw new Fail("41", "Card does not exist");
        return c;
    }

    /** A card for a transaction of function letter f (Constant.java: S, R, T, C, V, B, P; A handled apart). */
    Card usable(String value, String inputType, String f) {
        Card c = find(value, inputType);
        if (c.status.equals("B")) throw new Fail("42", "Card is blocked");
        if (c.status.equals("N")) throw new Fail("43", "Card is not activated");
        if ((f.equals("T") || f.equals("C")) && !c.prepaid) throw new Fail("43", "Card is not activated for cash");
        if ("SRTCV".contains(f) && !f.isEmpty() && expired(c.expiry)) throw new Fail("44", "Card has expired");
        return c;
    }

    Trx record(String type, Terminal t, Card c) {
        Trx x = new Trx(type, String.valueOf(++seq), c.no, t.id(), Store.now());
        x.balCash = c.cash;
        x.balPoints = c.points;
        x.who.putAll(c.member);
        x.who.put("expiry", exp(c));
        store.trx.add(x);
        return x;
    }

    /** Marks the original voided and records its reversal with the original's amount, points, bonus and bill. */
    Trx reversal(String type, Terminal t, Card c, Trx o) {
        o.voided = true;
        Trx x = record(type, t, c);
        x.amount = o.amount;
        x.points = o.points;
        x.bonus = o.bonus;
        x.billNo = o.billNo;
        x.offlineId = o.salesId;
        return x;
    }

    /** The newest transaction of this terminal that a void request names (by sales id, or offline id for rewards). */
    Trx original(Terminal t, String type, String cardNo, String id) {
        for (int i = store.trx.size() - 1; i >= 0; i--) {
            Trx x = store.trx.get(i);
            if (x.type.equals(type) && x.terminal.equals(t.id()) && x.cardNo.equals(cardNo.trim())
                    && (x.salesId.equals(id.trim()) || (type.equals("PW") && x.offlineId.equals(id.trim())))) {
                if (x.voided) throw new Fail("62", "Transaction is already voided");
                if (x.settled) throw new Fail("63", "Transaction is already settled");
                return x;
            }
        }
        throw new Fail("61", "Transaction not found");
    }

    List<Trx> between(Terminal t, String from, String to, String types) {
        List<Trx> out = new ArrayList<>();
        for (int i = store.trx.size() - 1; i >= 0; i--) {
            Trx x = store.trx.get(i);
            if (x.terminal.equals(t.id()) && x.date.compareTo(from) >= 0 && x.date.compareTo(to) <= 0
                    && Arrays.asList(types.split(",")).contains(x.type)) out.add(x);
        }
        return out;
    }

    static String list(List<String> records) { return String.join("|", records); }

    String flags(Merchant m, String yes, String no) {
        String[] out = new String[8];
        for (int i = 0; i < 8; i++) out[i] = m.required(i) ? yes : no;
        return String.join("`", out);
    }

    /** MemberDetails record: cardNo, 16 member fields, expiry month and year, card type indicator, 8 flags. */
    String memberRecord(Merchant m, Card c) {
        String month = "-", year = "-";
        if (!exp(c).equals("-")) {
            month = String.valueOf(Integer.parseInt(c.expiry.substring(5, 7)));
            year = c.expiry.substring(0, 4);
        }
        StringBuilder sb = new StringBuilder(c.no);
        for (String k : Store.MEMBER) sb.append('`').append(c.m(k));
        return sb + j("", month, year, c.cardType, flags(m, "true", "false"));
    }

    // ---------------------------------------------------------------- plain operations (1, 2, 23)

    /** 1 MerchantRegister_V1: issues a new merchant key (the old one stops working). */
    String login(Terminal t, String imei) {
        t.pkey = UUID.randomUUID().toString().replace("-", "");
        t.imei = imei;
        Merchant m = t.merchant;
        return j(m.get("clientType"), m.get("cardPrefix"), limits(m), t.pkey, m.get("outlet"), indicators(m));
    }

    /** 2 MerchantUpdate_V1: the settings record. */
    String settings(Terminal t) {
        Merchant m = t.merchant;
        return j(m.get("clientType"), m.get("cardPrefix"), limits(m), m.get("logo"), m.get("outlet"), t.device,
                m.get("address"), m.get("contact"), indicators(m));
    }

    static String limits(Merchant m) {
        List<String> out = new ArrayList<>();
        for (String l : new String[]{"reward", "pointRedeemAmount", "redeemPoints", "topup", "cashRedeem", "activation"})
            for (String v : m.get(l).split("-")) out.add(v.trim());
        return String.join("`", out);
    }

    static String indicators(Merchant m) { return String.join("`", m.get("functions").split("")); }

    /** 23 GetCardRequestList_V1: pending;rejected;approved, each record followed by "|". */
    String requestList(Terminal t) {
        StringBuilder[] groups = {new StringBuilder(), new StringBuilder(), new StringBuilder()};
        List<Map<String, String>> all = new ArrayList<>(store.requests.values());
        all.sort((a, b) -> b.get("date").compareTo(a.get("date")));
        for (Map<String, String> r : all) {
            Card ref = store.cards.get(Store.v(r, "referredCard"));
            String rec = j(r.get("id"), Store.v(r, "name"), Store.v(r, "mobile"), Store.v(r, "cardType"), r.get("date"),
                    r.get("status"), Store.v(r, "updateDate"), Store.v(r, "cardNo"), Store.v(r, "ic"), Store.v(r, "address"),
                    Store.v(r, "state"), Store.v(r, "country"), Store.v(r, "gender"), Store.v(r, "race"),
                    Store.v(r, "designation"), Store.v(r, "marital"), Store.v(r, "referredCard"),
                    ref == null ? "" : ref.m("name"), ref == null ? "" : ref.m("mobile"), Store.v(r, "referralCode"),
                    flags(t.merchant, "1", "0"), Store.v(r, "prevStatus"), Store.v(r, "prevCard"), Store.v(r, "reason"));
            groups[Math.max(0, List.of("Pending", "Rejected", "Approved").indexOf(r.get("status")))].append(rec).append('|');
        }
        return groups[0] + ";" + groups[1] + ";" + groups[2];
    }

    // ---------------------------------------------------------------- EnData operations

    String run(int code, Terminal t, String data) {
        Merchant m = t.merchant;
        switch (code) {
            case 5: return getMember(m, fields(data, 2));
            case 6: return updateMember(m, fields(data, 19));
            case 7: return reward(t, fields(data, 5));
            case 8: {
                String[] f = fields(data, 7);
                Card c = usable(s(f, 0), "CARD", "R");
                checkPin(c, s(f, 4));
                return redeemPoints(t, c, s(f, 1), s(f, 2), clean(f[5]), s(f, 6));
            }
            case 9: return balance(m, fields(data, 3));
            case 10: {
                String[] f = fields(data, 8);
                Card c = usable(s(f, 0), "CARD", "R");
                checkPin(c, s(f, 1));
                if (!s(f, 5).isEmpty() && !s(f, 5).equals(c.qrPin)) throw new Fail("51", "Invalid QR PIN");
                return s(f, 2).equals("1") ? redeemPoints(t, c, s(f, 3), "", clean(f[6]), s(f, 7))
                        : redeemPoints(t, c, "", s(f, 4), clean(f[6]), s(f, 7));
            }
            case 11: return summary(t, fields(data, 2));
            case 15: {
                String[] f = fields(data, 3);
                Card c = usable(s(f, 0), "CARD", "P");
                checkPin(c, s(f, 1));
                if (s(f, 2).length() < 6) throw new Fail("54", "New PIN must have at least 6 characters");
                c.pin = s(f, 2);
                return c.no;
            }
            case 17: return voidReward(t, fields(data, 5));
            case 18: {
                String[] f = fields(data, 2);
                Card c = find(s(f, 0), s(f, 1));
                List<String> out = new ArrayList<>();
                for (Voucher v : store.vouchers.values())
                    if (v.cardNo.equals(c.no) && v.quantity > 0 && !expired(v.expiry)) out.add(voucherRecord(v, c.no + "^" + v.voucherId));
                return list(out);
            }
            case 19: {
                Voucher v = store.vouchers.get(data == null ? "" : data.trim());
                if (v == null) throw new Fail("71", "Voucher not found");
                return voucherRecord(v, v.voucherId);
            }
            case 20: {
                String[] f = fields(data, 3);
                Voucher v = store.vouchers.get(s(f, 1));
                if (v == null) throw new Fail("71", "Voucher not found");
                if (!v.otpId.equals(s(f, 0)) || !v.token.equals(s(f, 2)) || v.otpUsed) throw new Fail("74", "Invalid or used voucher OTP");
                return redeemVoucher(t, v, true);
            }
            case 21: {
                String[] f = fields(data, 5);
                Voucher v = store.vouchers.get(s(f, 3));
                if (v == null || !v.cardNo.equals(s(f, 0)) || !v.voucherId.equals(s(f, 2))) throw new Fail("71", "Voucher not found");
                Card c = usable(v.cardNo, "CARD", "V");
                if (v.pinRequired && s(f, 1).isEmpty()) throw new Fail("51", "PIN is required");
                if (!s(f, 1).isEmpty()) checkPin(c, s(f, 1));
                if (!s(f, 4).isEmpty() && !s(f, 4).equals(c.qrPin)) throw new Fail("51", "Invalid QR PIN");
                return redeemVoucher(t, v, false);
            }
            case 22: {
                String[] f = fields(data, 2);
                List<String> out = new ArrayList<>();
                for (Trx x : between(t, s(f, 0), s(f, 1), "VR")) {
                    Voucher v = store.vouchers.get(x.voucherMemberId);
                    out.add(j(x.cardNo, x.who.get("name"), x.who.get("dob"), v.expiry.isEmpty() ? "-" : v.expiry, x.voucherName, m.get("outlet"), x.date, x.voucherMemberId));
                }
                return list(out);
            }
            case 24: return approve(m, fields(data, 10));
            case 25: {
                Map<String, String> otp = store.otps.get(data == null ? "" : data.trim());
                if (otp == null) throw new Fail("82", "No registration OTP for this mobile number");
                if (expired(otp.get("expiry"))) throw new Fail("82", "The registration OTP has expired");
                return j(otp.get("otp"), otp.get("expiry"));
            }
            case 26: return list(store.lists.getOrDefault("race", List.of()));
            case 27: return list(store.lists.getOrDefault("occupation", List.of()));
            case 28: return list(store.lists.getOrDefault("state", List.of()));
            case 29: return list(store.lists.getOrDefault("country", List.of()));
            case 30: return topup(t, fields(data, 5));
            case 31: return voidTopup(t, fields(data, 4));
            case 32: return activate(t, fields(data, 9));
            case 33: return deactivate(t, fields(data, 4));
            case 34: return cashRedeem(t, fields(data, 5));
            case 35: return voidCashRedeem(t, fields(data, 5));
            case 36: return settle(t);
            case 37: {
                String[] f = fields(data, 2);
                List<String> out = new ArrayList<>();
                for (Trx x : between(t, s(f, 0), s(f, 1), "A,T,R,PW"))
                    if (!x.voided && !x.settled)
                        out.add(j(x.salesId, x.cardNo, amt(x.amount), x.points, x.billNo, x.offlineId, x.date, x.type.equals("PW") ? "RW" : x.type));
                return list(out);
            }
            case 38: {
                String[] f = fields(data, 2);
                List<String> out = new ArrayList<>();
                for (Trx x : between(t, s(f, 0), s(f, 1), "A,D,T,C,R,V")) {
                    Map<String, String> w = x.who;
                    out.add(j(x.salesId, x.cardNo, w.get("name"), w.get("mobile"), w.get("email"), w.get("dob"), w.get("expiry"), "",
                            store.cards.get(x.cardNo).qrPin,
                            amt(x.amount), amt(x.bonus), amt(x.balCash), x.billNo, x.offlineId, x.voided ? "Voided" : "Success",
                            x.date, x.type, x.settled ? "S" : "U"));
                }
                return list(out);
            }
            case 39: {
                String[] f = fields(data, 2);
                List<String> out = new ArrayList<>();
                for (Trx x : between(t, s(f, 0), s(f, 1), "PW,PV,PR")) {
                    Map<String, String> w = x.who;
                    out.add(j(x.salesId, x.cardNo, w.get("name"), w.get("mobile"), w.get("email"), w.get("dob"), w.get("expiry"), amt(x.amount),
                            amt(value(m, x.balPoints)), x.points, x.balPoints, x.billNo, x.offlineId,
                            x.voided ? "Voided" : "Success", x.date, x.type));
                }
                return list(out);
            }
            default: throw new Fail("90", "Operation not supported");
        }
    }

    /** 9 BalEnquiry_V2: card`name`birthDate`expiry`points`pointsValue`cash`redeemType; letter A: member record. */
    String balance(Merchant m, String[] f) {
        if (s(f, 2).equals("A")) {
            Card c = store.card(s(f, 0), s(f, 1));
            if (c == null) throw new Fail("41", "Card does not exist");
            if (c.status.equals("B")) throw new Fail("42", "Card is blocked");
            if (c.prepaid) throw new Fail("45", "Card is already activated");
            return c.hasMember() ? memberRecord(m, c) : "";
        }
        Card c = usable(s(f, 0), s(f, 1), s(f, 2));
        boolean points = !m.get("clientType").equals("2"), cash = !m.get("clientType").equals("1") && c.prepaid;
        return j(c.no, c.m("name"), c.m("dob"), exp(c), points ? String.valueOf(c.points) : "",
                points ? amt(value(m, c.points)) : "", cash ? amt(c.cash) : "", m.get("redeemType"));
    }

    String getMember(Merchant m, String[] f) {
        Card c = find(s(f, 0), s(f, 1));
        if (c.status.equals("B")) throw new Fail("42", "Card is blocked");
        if (!c.hasMember()) throw new Fail("83", "No member is registered on this card");
        return memberRecord(m, c);
    }

    /** 6: card, name, IC, address, address2, address3, zip, state, city, country, email, mobile, dob, gender,
     *  race, occupation, marital status, expiry month, expiry year. */
    String updateMember(Merchant m, String[] f) {
        Card c = find(s(f, 0), "CARD");
        String expiry;
        try {
            int year = Integer.parseInt(s(f, 18));
            expiry = year >= LocalDate.now().getYear() + 500 ? "-"
                    : YearMonth.of(year, Integer.parseInt(s(f, 17))).atEndOfMonth() + " 23:59:59";
        } catch (RuntimeException e) {
            throw new Fail("54", "Invalid expiry date");
        }
        // name, address2, address3, zip, city, email, mobile, dob always; the others only when the form shows them
        int[] always = {1, 4, 5, 6, 8, 10, 11, 12};
        int[][] optional = {{2, 0}, {3, 1}, {7, 2}, {9, 3}, {13, 4}, {14, 5}, {15, 6}, {16, 7}};
        String[] keys = {"", "name", "ic", "address1", "address2", "address3", "zip", "state", "city", "country",
                "email", "mobile", "dob", "gender", "race", "occupation", "marital"};
        for (int i : always) c.member.put(keys[i], clean(f[i]));
        for (int[] o : optional) if (m.required(o[1])) c.member.put(keys[o[0]], clean(f[o[0]]));
        c.expiry = expiry;
        return memberRecord(m, c);
    }

    /** 7 Reward_V1: card`amount`billNo`transDate`tempReceiptNo. */
    String reward(Terminal t, String[] f) {
        Merchant m = t.merchant;
        Card c = usable(s(f, 0), "CARD", "S");
        BigDecimal amount = money(s(f, 1));
        within(amount, m, "reward", "Reward amount");
        long points = amount.setScale(0, RoundingMode.DOWN).longValue(); // the whole-number part, as the receipt shows
        c.points += points;
        Trx x = record("PW", t, c);
        x.amount = amount;
        x.points = points;
        x.billNo = clean(f[2]);
        x.offlineId = s(f, 4);
        return pointReply(m, t, c, x);
    }

    /** Reply of 7 and 17: cardNo, name, birthDate, expiry, salesId, salesDate, billNo, amount, balAmount, balPoint, CCode, MID, TID. */
    static String pointReply(Merchant m, Terminal t, Card c, Trx x) {
        return j(c.no, c.m("name"), c.m("dob"), exp(c), x.salesId, x.date, x.billNo, amt(x.amount), amt(value(m, c.points)),
                c.points, m.get("ccode"), m.get("mid"), t.tid);
    }

    /** 8 and 10; exactly one of points or amount is given. */
    String redeemPoints(Terminal t, Card c, String pointsText, String amountText, String billNo, String offlineId) {
        Merchant m = t.merchant;
        long points;
        BigDecimal amount;
        if (!pointsText.isEmpty()) {
            try {
                points = new BigDecimal(pointsText).longValueExact();
            } catch (RuntimeException e) {
                throw new Fail("54", "Invalid points");
            }
            within(BigDecimal.valueOf(points), m, "redeemPoints", "Points");
            amount = value(m, points);
        } else {
            amount = money(amountText);
            within(amount, m, "pointRedeemAmount", "Redemption amount");
            points = amount.divide(new BigDecimal(m.get("pointValue")), 0, RoundingMode.CEILING).longValue();
        }
        if (points <= 0) throw new Fail("54", "Invalid points");
        if (points > c.points) throw new Fail("52", "Insufficient points");
        c.points -= points;
        Trx x = record("PR", t, c);
        x.amount = amount;
        x.points = points;
        x.billNo = billNo;
        x.offlineId = offlineId;
        return j(c.no, c.m("name"), c.m("dob"), exp(c), x.salesId, x.date, x.billNo, x.offlineId, amt(amount),
                amt(value(m, c.points)), points, c.points, m.get("ccode"), m.get("mid"), t.tid, x.salesId);
    }

    /** 17 VoidReward_V1: cardNo`amount`date`trNo`salesID (the row's offline id). */
    String voidReward(Terminal t, String[] f) {
        Trx o = original(t, "PW", s(f, 0), s(f, 4));
        Card c = find(o.cardNo, "CARD");
        if (c.points < o.points) throw new Fail("52", "The rewarded points are already used");
        c.points -= o.points;
        Trx x = reversal("PV", t, c, o);
        return pointReply(t.merchant, t, c, x);
    }

    /** Voucher record: voucherId, name, category, description, T&C, quantity, points required, expiry, picture, voucher-member id. */
    static String voucherRecord(Voucher v, String id) {
        return j(id, v.name, v.category, v.description, v.tnc, v.quantity, "0", v.expiry, v.picture, v.id);
    }

    /** Reply of 20 and 21: cardNo, name, birthDate, expiry ("-" = none), redeem date, voucher-member id. */
    String redeemVoucher(Terminal t, Voucher v, boolean byOtp) {
        Card c = usable(v.cardNo, "CARD", "V");
        if (v.quantity <= 0) throw new Fail("72", "Voucher is fully redeemed");
        if (expired(v.expiry)) throw new Fail("73", "Voucher has expired");
        v.quantity--;
        if (byOtp) v.otpUsed = true;
        Trx x = record("VR", t, c);
        x.voucherMemberId = v.id;
        x.voucherName = v.name;
        return j(c.no, c.m("name"), c.m("dob"), exp(c), x.date, v.id);
    }

    /** 11: one row per kind (fixed order, 12 rows): name`count`amount`points`image. */
    String summary(Terminal t, String[] f) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < SUMMARY_NAMES.length; i++) {
            String type = SUMMARY_TYPES[i];
            long count = 0, points = 0;
            BigDecimal amount = BigDecimal.ZERO;
            if (type.isEmpty()) {
                if (i == 6) {
                    for (Map<String, String> r : store.requests.values()) if (r.get("status").equals("Pending")) count++;
                } else {
                    for (Card c : store.cards.values()) if (c.hasMember()) count++;
                }
                out.add(j(SUMMARY_NAMES[i], count, "", "", ""));
                continue;
            }
            for (Trx x : between(t, s(f, 0), s(f, 1), type)) {
                count++;
                amount = amount.add(x.amount);
                points += x.points;
            }
            boolean pointKind = type.startsWith("P");
            out.add(j(SUMMARY_NAMES[i], count, type.equals("VR") ? "" : amt(amount), pointKind ? String.valueOf(points) : "", ""));
        }
        return list(out);
    }

    /** 24 CardRequestApproval_V1: requestID`status(1 approve, 0 reject)`IC`address`state`country`gender`race`designation`marital. */
    String approve(Merchant m, String[] f) {
        Map<String, String> r = store.requests.get(s(f, 0));
        if (r == null || !r.get("status").equals("Pending")) throw new Fail("81", "Request not found or already processed");
        String[] keys = {"ic", "address", "state", "country", "gender", "race", "designation", "marital"};
        for (int i = 0; i < keys.length; i++) r.put(keys[i], clean(f[i + 2]));
        r.put("updateDate", Store.now());
        if (!s(f, 1).equals("1")) {
            r.put("status", "Rejected");
            return "";
        }
        String prefix = m.get("cardPrefix").split("%")[0];
        String no;
        long n = 1;
        do {
            no = prefix + String.format("%0" + (16 - prefix.length()) + "d", n++);
        } while (store.cards.containsKey(no));
        Card c = new Card(no);
        String mobile = Store.v(r, "mobile");
        c.pin = mobile.length() >= 6 ? mobile.substring(mobile.length() - 6) : "000000";
        c.qrPin = String.format("%06d", Math.floorMod(no.hashCode(), 1000000));
        c.status = "A";
        c.expiry = "-";
        c.cardType = "1";
        c.cash = BigDecimal.ZERO.setScale(2);
        String[][] copy = {{"name", "name"}, {"ic", "ic"}, {"address1", "address"}, {"state", "state"}, {"country", "country"},
                {"email", "email"}, {"mobile", "mobile"}, {"dob", "dob"}, {"gender", "gender"}, {"race", "race"},
                {"occupation", "designation"}, {"marital", "marital"}};
        for (String k : Store.MEMBER) c.member.put(k, "");
        for (String[] k : copy) c.member.put(k[0], Store.v(r, k[1]));
        store.cards.put(no, c);
        r.put("status", "Approved");
        r.put("cardNo", no);
        Card ref = store.cards.get(Store.v(r, "referredCard"));
        String[] flag = flags(m, "true", "false").split("`");
        return j(no, c.m("name"), c.m("dob"), exp(c), Store.v(r, "referredCard"), ref == null ? "" : ref.m("name"),
                ref == null ? "" : ref.m("mobile"), Store.v(r, "referralCode"),
                flag[0], c.m("ic"), flag[1], c.m("address1"), flag[2], c.m("state"), flag[3], c.m("country"),
                flag[4], c.m("gender"), flag[5], c.m("race"), flag[6], c.m("occupation"), flag[7], c.m("marital"));
    }

    /** 30 GCCashTopUp_V1: card``timestamp`amount`billNo. */
    String topup(Terminal t, String[] f) {
        Card c = usable(s(f, 0), "CARD", "T");
        BigDecimal amount = money(s(f, 3));
        within(amount, t.merchant, "topup", "Top-up amount");
        c.cash = c.cash.add(amount);
        Trx x = record("T", t, c);
        x.amount = amount;
        x.billNo = clean(f[4]);
        return cashReply(c, x, c.cash.subtract(amount));
    }

    /** Reply of 30 and 31: cardNo, name, birthDate, salesDate, salesId, billNo, amount, balance, expiry, previous, bonus. */
    static String cashReply(Card c, Trx x, BigDecimal previous) {
        return j(c.no, c.m("name"), c.m("dob"), x.date, x.salesId, x.billNo, amt(x.amount), amt(c.cash), exp(c), amt(previous), amt(x.bonus));
    }

    /** 31 GCCashTopUp_Void_V1: cardNo``salesDate`salesID. */
    String voidTopup(Terminal t, String[] f) {
        Trx o = original(t, "T", s(f, 0), s(f, 3));
        Card c = find(o.cardNo, "CARD");
        BigDecimal total = o.amount.add(o.bonus);
        if (c.cash.compareTo(total) < 0) throw new Fail("52", "Insufficient balance to void the top-up");
        c.cash = c.cash.subtract(total);
        Trx x = reversal("C", t, c, o);
        return cashReply(c, x, c.cash.add(total));
    }

    /** 32 GCActivation_V1: card`pin`timestamp`amount`name`mobile`email`birthDate`billNo. */
    String activate(Terminal t, String[] f) {
        Card c = store.card(s(f, 0), "CARD");
        if (c == null) c = find(s(f, 0), "MOBILE");
        if (c.status.equals("B")) throw new Fail("42", "Card is blocked");
        if (c.prepaid) throw new Fail("45", "Card is already activated");
        BigDecimal amount = money(s(f, 3));
        within(amount, t.merchant, "activation", "Activation amount");
        String prevPin = c.pin, prevStatus = c.status, prevExpiry = c.expiry;
        boolean memberCreated = !c.hasMember();
        if (memberCreated) {
            c.member.put("name", clean(f[4]));
            c.member.put("mobile", clean(f[5]));
            c.member.put("email", clean(f[6]));
            c.member.put("dob", clean(f[7]));
        }
        if (!s(f, 1).isEmpty()) c.pin = s(f, 1);
        if (c.expiry.isEmpty()) c.expiry = YearMonth.now().plusYears(1).atEndOfMonth() + " 23:59:59";
        BigDecimal previous = c.cash;
        c.status = "A";
        c.prepaid = true;
        c.cash = c.cash.add(amount);
        Trx x = record("A", t, c);
        x.prevPin = prevPin;
        x.prevStatus = prevStatus;
        x.prevExpiry = prevExpiry;
        x.memberCreated = memberCreated;
        x.amount = amount;
        x.billNo = clean(f[8]);
        // this reply gives a lifetime card as a date in year 3xxx (December, 1000 years on), as the app reads it
        String expiry = exp(c).equals("-") ? (LocalDate.now().getYear() + 1000) + "-12-31 23:59:59" : exp(c);
        return j(c.no, c.m("name"), c.m("mobile"), c.m("email"), c.m("dob"), c.qrPin, x.date, x.salesId, x.billNo,
                amt(amount), amt(c.cash), expiry, amt(previous), amt(x.bonus));
    }

    /** 33 GCDeActivation_V1: cardNo``salesDate`salesID. Undoes the activation. */
    String deactivate(Terminal t, String[] f) {
        Trx o = original(t, "A", s(f, 0), s(f, 3));
        Card c = find(o.cardNo, "CARD");
        if (c.cash.compareTo(o.amount) < 0) throw new Fail("52", "Insufficient balance to void the activation");
        c.cash = c.cash.subtract(o.amount);
        c.prepaid = false;
        c.pin = o.prevPin;
        c.status = o.prevStatus;
        c.expiry = o.prevExpiry;
        if (o.memberCreated) for (String k : Store.MEMBER) c.member.put(k, "");
        Trx x = reversal("D", t, c, o);
        x.who.putAll(o.who);
        return j(x.salesId, c.no, amt(x.amount), amt(c.cash), x.date);
    }

    /** 34 GCRedemption_V1: card`pin`transDate`amount`remark. */
    String cashRedeem(Terminal t, String[] f) {
        Card c = usable(s(f, 0), "CARD", "C");
        // a mode-1 scan of the card's own QR sends the QR PIN printed after the card number
        if ((!s(f, 1).isEmpty() || t.merchant.indicator(7).equals("1")) && !s(f, 1).equals(c.qrPin)) checkPin(c, s(f, 1));
        BigDecimal amount = money(s(f, 3));
        within(amount, t.merchant, "cashRedeem", "Redemption amount");
        if (amount.compareTo(c.cash) > 0) throw new Fail("52", "Insufficient balance");
        c.cash = c.cash.subtract(amount);
        Trx x = record("R", t, c);
        x.amount = amount;
        x.billNo = clean(f[4]);
        return cashRedeemReply(c, x, c.cash.add(amount));
    }

    /** Reply of 34 and 35: cardNo, name, birthDate, salesDate, salesId, billNo, previous, amount, balance, expiry. */
    static String cashRedeemReply(Card c, Trx x, BigDecimal previous) {
        return j(c.no, c.m("name"), c.m("dob"), x.date, x.salesId, x.billNo, amt(previous), amt(x.amount), amt(c.cash), exp(c));
    }

    /** 35 GCRedemption_Void_V1: cardNo``salesDate`billAmt`salesID. */
    String voidCashRedeem(Terminal t, String[] f) {
        Trx o = original(t, "R", s(f, 0), s(f, 4));
        Card c = find(o.cardNo, "CARD");
        c.cash = c.cash.add(o.amount);
        Trx x = reversal("V", t, c, o);
        return cashRedeemReply(c, x, c.cash.subtract(o.amount));
    }

    /** 36 GCSettlement_V1: settles every unsettled prepaid and voucher transaction of the terminal. */
    String settle(Terminal t) {
        String[] types = {"A", "D", "T", "C", "R", "V"};
        long[] count = new long[types.length];
        BigDecimal[] sum = new BigDecimal[types.length];
        Arrays.fill(sum, BigDecimal.ZERO);
        long vouchers = 0, total = 0;
        BigDecimal totalAmt = BigDecimal.ZERO;
        for (Trx x : store.trx) {
            if (!x.terminal.equals(t.id()) || x.settled) continue;
            int i = Arrays.asList(types).indexOf(x.type);
            if (i < 0 && !x.type.equals("VR")) continue;
            x.settled = true;
            total++;
            if (i < 0) {
                vouchers++;
                continue;
            }
            count[i]++;
            sum[i] = sum[i].add(x.amount);
            totalAmt = totalAmt.add(x.amount);
        }
        StringBuilder sb = new StringBuilder(j(Store.now(), total, amt(totalAmt)));
        for (int i = 0; i < types.length; i++) sb.append('`').append(count[i]).append('`').append(amt(sum[i]));
        return sb.append('`').append(vouchers).toString();
    }
}
