// Stands in for the mall's back end: the ASMX web service /ws_scx/sc_scx.asmx/<operation>.
// Each operation answers in the format the app parses: raw JSON for *_json, the ASMX string
// envelope where the app reads by position, vw_data XML for the GET list operations.
package mallstub;

import mallstub.MallStub.Req;
import mallstub.MallStub.Resp;
import mallstub.Store.Member;
import mallstub.Store.Owned;

import java.text.SimpleDateFormat;
import java.util.*;

final class Scx {

    private final Store s;
    private String denied; // why the last member() call failed

    Scx(Store s) {
        this.s = s;
    }

    Resp op(String op, Req r) {
        switch (op) {
            case "server_check_json": return Out.result("Y");
            // ---- account
            case "profile_get_code_json": return getCode(r);
            case "profile_insert_lite_json": return signUp(r);
            case "profile_get_data_password_json": return login(r);
            case "profile_change_password_json": return changePin(r);
            case "profile_change_lite_json": return changeProfile(r);
            case "profile_get_data_rev2_json": return profile(r);
            case "profile_view_posting_json": return postingHistory(r);
            case "profile_view_hist_reward_json": return history(r, "reward");
            case "redeem_history_json": return history(r, "evoucher");
            case "insert_feedback_json": return feedback(r);
            case "booking_facilities_json": return booking(r);
            // ---- home
            case "redeem_get_product_all_json": return productsJson(r);
            case "get_list_service_json": return services(r);
            case "get_pop_promo_rev_json": return popups(r);
            case "chat_get_msg_json": return chat(r);
            case "chat_msg_json": return chatSend(r);
            // ---- directory, map, mother's room
            case "get_map_mall_json": return map(r);
            case "path_history_json": return visit(r);
            case "get_type_mother_room_json": return momTypes();
            case "set_mother_room_json": return momReserve(r);
            // ---- vouchers
            case "redeem_get_product_all": return productsXml(r);
            case "redeem_get_product_pending_rev": return myVouchers(r);
            case "redeem_get_pro_event": return offers(r, "event");
            case "redeem_get_pro_calendar": return offers(r, "calendar");
            case "set_reminder_calendar": return reminder(r);
            case "redeem_insert_mob":
            case "redeem_insert_mob_calendar": return redeem(r);
            case "redeem_use_rev2": return useVoucher(r);
            case "get_luckydip_no": return luckyCount(r);
            case "get_luckydip_prize": return luckyDraw(r);
            // ---- parking, games, receipts
            case "get_data_parking_json": return parking(r);
            case "get_list_spot_parking_json": return spots();
            case "get_parking_location_json": return spot(r);
            case "search_parking_location_json": return route(r);
            case "games_load_json": return gameLoad(r);
            case "games_gift_json": return gameGift(r);
            case "games_score_json": return gameScores(r);
            case "games_scan_qrcode_json": return gameQr(r);
            case "posting_header": return postingHeader(r);
            case "posting_point_list": return postingList(r);
            case "posting_insert_json": return postingInsert(r);
            default:
                return new Resp(404, Out.HTML, ("<html><body>Unknown operation " + Out.xml(op) + "</body></html>").getBytes());
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The member named by the card number field, if the daily security code is right. */
    private Member member(Req r, String cardKey) {
        Member m = s.byCardno(r.get(cardKey));
        if (m == null) {
            denied = "Member tidak ditemukan.";
            return null;
        }
        String sc = r.get("securitycode");
        if (!s.securityOk(m.username, sc)) {
            denied = "Kode keamanan tidak valid.";
            return null;
        }
        return m;
    }

    /** The code over the mobile as sent, or over its 62... form (the app hashes whichever it holds). */
    private boolean mobileCodeOk(Req r, String normalised) {
        return s.securityOk(r.get("mobile").trim(), r.get("securitycode")) || s.securityOk(normalised, r.get("securitycode"));
    }

    private String scx(Req r) {
        String h = r.host;
        return h.startsWith("scx.") || h.startsWith("api") || h.startsWith("primary.") || h.startsWith("secondary.")
                ? r.base() : s.setting("scx");
    }

    String fill(String v, Req r) {
        return v.replace("{web}", s.setting("web")).replace("{scx}", scx(r));
    }

    private String img(Req r, String kind, String id) {
        return scx(r) + "/ws_scx/images/" + kind + "/" + id + ".png";
    }

    private static Resp none(String key) {
        return Out.jsonResp(key, new ArrayList<>());
    }

    // ---------------------------------------------------------------- account

    private Resp getCode(Req r) {
        String mobile = Store.normaliseMobile(r.get("mobile"));
        if (mobile.length() < 9) return Out.result("Nomor handphone tidak valid.");
        if (!mobileCodeOk(r, mobile)) return Out.result("Kode keamanan tidak valid.");
        if (r.get("forgot").equals("Y") && s.byMobile(mobile) == null) return Out.result("Nomor handphone belum terdaftar.");
        String code = String.valueOf(10000 + s.random.nextInt(90000));
        s.codes.put(mobile, code);
        return Out.result(code);
    }

    private Resp signUp(Req r) {
        String mobile = Store.normaliseMobile(r.get("mobile"));
        if (!mobileCodeOk(r, mobile)) return Out.result("Kode keamanan tidak valid.");
        if (s.byMobile(mobile) != null) return Out.result("Nomor handphone sudah terdaftar.");
        if (r.get("name").isBlank() || r.get("password").length() != 32) return Out.result("Data pendaftaran tidak lengkap.");
        Member m = s.createMember(mobile, r.get("name").trim(), r.get("email").trim(), r.get("password").toLowerCase());
        s.codes.remove(mobile);
        return Out.result("Y|" + m.username);
    }

    private Resp login(Req r) {
        String mobile = Store.normaliseMobile(r.get("mobile"));
        if (!mobileCodeOk(r, mobile)) return Out.result("Kode keamanan tidak valid.");
        Member m = s.byMobile(mobile);
        if (m == null) return Out.result("Nomor handphone belum terdaftar.");
        if (!m.pinMd5.equalsIgnoreCase(r.get("password"))) return Out.result("PIN yang anda masukkan salah.");
        return Out.result("Y|" + m.username);
    }

    private Resp changePin(Req r) {
        String mobile = Store.normaliseMobile(r.get("mobile"));
        if (!mobileCodeOk(r, mobile)) return Out.result("Kode keamanan tidak valid.");
        Member m = s.byMobile(mobile);
        if (m == null) return Out.result("Nomor handphone belum terdaftar.");
        if (r.get("password").length() != 32) return Out.result("PIN tidak valid.");
        m.pinMd5 = r.get("password").toLowerCase();
        return Out.result("Y");
    }

    private Resp changeProfile(Req r) {
        Member m = s.byUsername(r.get("cardno"));
        if (m == null) m = s.byCardno(r.get("cardno"));
        if (m == null) return Out.result("Member tidak ditemukan.");
        if (!s.securityOk(m.username, r.get("securitycode"))) return Out.result("Kode keamanan tidak valid.");
        String phone = Store.normaliseMobile(r.get("phone"));
        if (!phone.isEmpty() && !phone.equals(m.mobile)) {
            Member other = s.byMobile(phone);
            if (other != null && other != m) return Out.result("Nomor handphone sudah dipakai member lain.");
        }
        String photo = r.get("photo").trim();
        byte[] bytes = null;
        if (!photo.isEmpty()) {
            try {
                bytes = Base64.getMimeDecoder().decode(photo);
            } catch (IllegalArgumentException e) {
                return Out.result("Foto tidak valid.");
            }
        }
        if (!r.get("nama").isBlank()) m.name = r.get("nama").trim();
        if (!r.get("email").isBlank()) m.email = r.get("email").trim();
        if (!phone.isEmpty()) m.mobile = phone;
        if (bytes != null) {
            m.photo = bytes;
            m.photoVersion++;
        }
        return Out.result("Y");
    }

    private Resp profile(Req r) {
        Member m = s.byCardno(r.get("cardno"));
        if (m == null || !m.pinMd5.equalsIgnoreCase(r.get("pwd"))) {
            return Out.jsonResp("data", List.of(Out.row("name", "null")));
        }
        Map<String, String> p = Out.row(
                "name", m.name, "card_desc", m.cardDesc, "sumRedeem", m.points, "mobile", m.mobile, "email", m.email,
                "exp_redeem", m.expiry + " 00:00:00");
        for (String k : new String[]{"xxi", "calendar", "link_XXI", "link_XXI_pre", "parking", "link_faq", "link_tnc", "link_pp",
                "link_tncscx", "link_faqscx", "lastversion_and", "url_lucky_background", "url_lucky_standby", "url_lucky_open",
                "posting_desc"}) {
            p.put(k, fill(s.setting(k), r));
        }
        p.put("valid_idcard", m.validId);
        p.put("mycard", scx(r) + "/ws_scx/card/member/" + m.username + ".jpg");
        p.put("url_shake_background", fill(s.setting("url_shake_background"), r));
        p.put("eventmenu_code", s.setting("eventmenu_code"));
        p.put("eposting_poin", s.setting("eposting_poin"));
        p.put("desc_update_apps", s.setting("desc_update_apps"));
        p.put("shake_gift", m.luckydip > 0 && m.shake ? "Y" : "N");
        p.put("button_gift", m.luckydip > 0 && !m.shake ? "Y" : "N");
        p.put("st_chat", s.setting("st_chat"));
        p.put("games", fill(s.setting("games"), r));
        p.put("url_drivethru", fill(s.setting("url_drivethru"), r));
        p.put("url_magazine", fill(s.setting("url_magazine"), r));
        p.put("st_qrcode", s.setting("st_qrcode"));
        p.put("st_https", s.setting("st_https"));
        return Out.jsonResp("data", List.of(p));
    }

    private Resp postingHistory(Req r) {
        Member m = s.byCardno(r.get("cardno"));
        List<Map<String, String>> rows = new ArrayList<>();
        if (m != null) {
            for (Map<String, String> p : s.table("postings")) {
                if (p.get("username").equals(m.username) && p.get("appstat").equals("2")) {
                    rows.add(Out.row("transdate", p.get("createtime"), "trade", p.get("trade"),
                            "total_amount", rupiah(Store.num(p.get("amount"))), "point", String.valueOf(points(p))));
                }
            }
        }
        return Out.jsonResp("clsposting", rows);
    }

    private int points(Map<String, String> posting) {
        return Store.num(posting.get("amount")) / Math.max(1, Store.num(s.setting("amount_per_point")));
    }

    private Resp history(Req r, String kind) {
        Member m = s.byCardno(r.get("cardno"));
        List<Map<String, String>> rows = new ArrayList<>();
        if (m != null) {
            for (int i = s.history.size() - 1; i >= 0; i--) {
                Map<String, String> h = s.history.get(i);
                if (h.get("username").equals(m.username) && h.get("kind").equals(kind)) {
                    rows.add(Out.row("createtime", h.get("createtime"), "reward_desc", h.get("text")));
                }
            }
        }
        return Out.jsonResp("clsRewardHist", rows);
    }

    private Resp feedback(Req r) {
        Member m = member(r, "cardno");
        if (m == null) return Out.result(denied);
        if (r.get("note").isBlank()) return Out.result("Pesan tidak boleh kosong.");
        s.feedback.add(Out.row("username", m.username, "note", r.get("note"), "time", Store.now()));
        return Out.result("Y");
    }

    private Resp booking(Req r) {
        Member m = member(r, "cardno");
        if (m == null) return Out.result(denied);
        Map<String, String> svc = s.find("services", "idservice", r.get("idservice"));
        if (svc == null) return Out.result("Layanan tidak ditemukan.");
        if (!svc.get("st_btn").equals("Y")) return Out.result("Layanan " + svc.get("title_service") + " tidak dapat dibooking.");
        String no = String.format("B%04d", s.bookings.size() + 1);
        s.bookings.add(Out.row("no", no, "username", m.username, "idservice", svc.get("idservice"), "time", Store.now()));
        return Out.result("Y|Booking " + svc.get("title_service") + " berhasil. Nomor booking " + no
                + ". Silakan ambil di customer service.");
    }

    // ---------------------------------------------------------------- home

    private Resp productsJson(Req r) {
        if (member(r, "cardno") == null) return none("response");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> p : s.table("products")) {
            rows.add(Out.row("urlgambar", img(r, "product", p.get("klasifikasi")), "nama", p.get("nmproduct")));
        }
        return Out.jsonResp("response", rows);
    }

    private Resp services(Req r) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> v : s.table("services")) {
            String id = v.get("idservice");
            rows.add(Out.row("idservice", id, "st_btn", v.get("st_btn"), "title_service", v.get("title_service"),
                    "desc_service", v.get("desc_service"), "img_thumb", img(r, "service", id + "_thumb"),
                    "img_large", img(r, "service", id + "_large")));
        }
        return Out.jsonResp("response", rows);
    }

    private Resp popups(Req r) {
        Member m = member(r, "cardno");
        if (m == null) return none("response");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> p : s.table("popups")) {
            if (p.get("needs").equals("luckydip") && m.luckydip <= 0) continue;
            rows.add(Out.row("img_thumb", img(r, "popup", p.get("id")), "tittle", p.get("tittle"), "descr", p.get("descr"),
                    "nm_modul", p.get("nm_modul"), "urllink", fill(p.get("urllink"), r)));
        }
        return Out.jsonResp("response", rows);
    }

    private Resp chat(Req r) {
        Member m = member(r, "cardno");
        if (m == null) return none("response");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> c : s.table("chat")) {
            if (c.get("username").equals(m.username)) {
                rows.add(Out.row("st_position", c.get("st_position"), "pesan", c.get("pesan"), "waktu", c.get("waktu")));
            }
        }
        return Out.jsonResp("response", rows);
    }

    private Resp chatSend(Req r) {
        Member m = member(r, "pengirim");
        if (m == null) return Out.result(denied);
        if (r.get("pesan").isBlank()) return Out.result("Pesan tidak boleh kosong.");
        String to = r.get("penerima").isEmpty() ? "CS" : r.get("penerima");
        Map<String, String> row = Out.row("username", m.username, "st_position", "R", "pesan", r.get("pesan"),
                "waktu", new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date()));
        row.put("penerima", to);
        s.table("chat").add(row);
        return Out.result("Y");
    }

    // ---------------------------------------------------------------- directory, map, mother's room

    private Resp map(Req r) {
        if (member(r, "cardno") == null) return none("response");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> f : s.table("floors")) rows.add(Out.row("mapaddress", img(r, "map", "floor" + f.get("idx"))));
        return Out.jsonResp("response", rows);
    }

    private Resp visit(Req r) {
        Member m = member(r, "cardno");
        if (m == null) return Out.result(denied);
        s.visits.add(Out.row("username", m.username, "note", r.get("note"), "time", Store.now()));
        return Out.result("Y");
    }

    private Resp momTypes() {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> t : s.table("momtypes")) rows.add(Out.row("type_nm", t.get("type_nm"), "type_id", t.get("type_id")));
        return Out.jsonResp("response", rows);
    }

    private Resp momReserve(Req r) {
        Member m = member(r, "cardno");
        if (m == null) return Out.result(denied);
        Map<String, String> room = s.find("momrooms", "qrcode", r.get("qrcode_room"));
        if (room == null) return Out.result("Ruangan tidak dikenal.");
        List<String> reasons = new ArrayList<>();
        for (String opt : r.get("setoption").split(",")) {
            String o = opt.trim();
            if (o.isEmpty()) continue;
            if (o.startsWith("999")) {
                if (o.length() <= 4) return Out.result("Sebutkan keperluan lainnya.");
                reasons.add("Lainnya: " + o.substring(4));
                continue;
            }
            Map<String, String> t = s.find("momtypes", "type_id", o);
            if (t == null) return Out.result("Keperluan tidak dikenal: " + o);
            reasons.add(t.get("type_nm"));
        }
        if (reasons.isEmpty()) return Out.result("Pilih minimal satu keperluan.");
        s.momReservations.add(Out.row("username", m.username, "room", room.get("name"), "reasons", String.join(", ", reasons),
                "time", Store.now()));
        return Out.result("Y");
    }

    // ---------------------------------------------------------------- vouchers

    private Resp productsXml(Req r) {
        Member m = member(r, "cardno");
        List<Map<String, String>> rows = new ArrayList<>();
        if (m != null) {
            for (Map<String, String> p : s.table("products")) {
                int poin = Store.num(p.get("poin"));
                boolean ok = Store.num(p.get("stock")) > 0 && m.points >= poin;
                rows.add(Out.row("nmproduct", p.get("nmproduct"), "urlgambar", img(r, "product", p.get("klasifikasi")),
                        "poin", poin, "visible", ok ? "Y" : "N", "klasifikasi", p.get("klasifikasi"),
                        "howtouse", p.get("howtouse"), "nilai", p.get("nilai")));
            }
        }
        return Out.vwData(rows);
    }

    private Resp myVouchers(Req r) {
        Member m = member(r, "cardno");
        List<Map<String, String>> rows = new ArrayList<>();
        if (m != null) {
            for (Owned o : s.owned) {
                if (!o.username.equals(m.username) || o.left <= 0) continue;
                rows.add(Out.row("novoucher", o.novoucher, "nama", o.nama, "expireddate", o.expiry,
                        "urlgambar", img(r, "voucher", o.imageId), "total1", o.left, "remark", o.remark, "total", o.total,
                        "nilai", o.nilai, "sttransfer", "N", "howtouse", o.howtouse, "aktif", "Y"));
            }
        }
        return Out.vwData(rows);
    }

    private Resp offers(Req r, String kind) {
        Member m = member(r, "cardno");
        List<Map<String, String>> rows = new ArrayList<>();
        String event = r.get("notrans");
        if (m != null) {
            for (Map<String, String> o : s.table("offers")) {
                if (!o.get("kind").equals(kind)) continue;
                if (!(o.get("event").equalsIgnoreCase(event) || (kind.equals("calendar") && event.isEmpty()))) continue;
                boolean redeem = o.get("st_function").equals("REDEEM");
                int quota = Store.num(o.get("quota"));
                boolean taken = ownsFrom(m, "offer:" + o.get("novoucher"));
                String exp = o.get("expireddate");
                rows.add(Out.row("novoucher", o.get("novoucher"), "nama", o.get("nama"), "expireddate", exp,
                        "urlgambar", img(r, "offer", o.get("novoucher")), "total1", quota, "remark", o.get("remark"),
                        "total", o.getOrDefault("total", o.get("quota")), "nilai", o.get("nilai"), "exp_date", exp.length() >= 10 ? exp.substring(0, 10) : exp,
                        "stopen", !redeem || (quota > 0 && !taken) ? "Y" : "N", "aktif", "Y",
                        "r_title", o.get("r_title"), "r_message", o.get("r_message"), "r_tanggal", o.get("r_tanggal"),
                        "r_jam", o.get("r_jam"), "stavailable", !redeem || quota > 0 ? "Y" : "N",
                        "stset", s.reminders.contains(m.username + "|" + o.get("novoucher")) ? "Y" : "N",
                        "font_color", o.get("font_color"), "button_color", o.get("button_color"),
                        "header_caption", o.get("header_caption"), "st_function", o.get("st_function"),
                        "button_caption", o.get("button_caption")));
            }
        }
        return Out.vwData(rows);
    }

    private boolean ownsFrom(Member m, String source) {
        for (Owned o : s.owned) if (o.username.equals(m.username) && o.source.equals(source)) return true;
        return false;
    }

    private Resp reminder(Req r) {
        Member m = member(r, "cardno");
        if (m == null) return Out.asmx(denied);
        Map<String, String> o = s.find("offers", "novoucher", r.get("novoucher"));
        if (o == null) return Out.asmx("Voucher tidak ditemukan.");
        s.reminders.add(m.username + "|" + o.get("novoucher"));
        return Out.asmx("Y");
    }

    private Resp redeem(Req r) {
        Member m = member(r, "cardno");
        if (m == null) return Out.asmx(denied);
        String code = r.get("vouchercode").trim();
        String kl = r.get("klasifikasi").trim();
        if (!code.isEmpty()) {
            Map<String, String> c = null;
            for (Map<String, String> x : s.table("vouchercodes")) if (x.get("code").equalsIgnoreCase(code)) c = x;
            if (c == null) return Out.asmx("Kode voucher tidak valid.");
            Set<String> users = s.codeUsers.computeIfAbsent(c.get("code"), k -> new HashSet<>());
            if (users.contains(m.username)) return Out.asmx("Kode voucher sudah pernah anda pakai.");
            if (users.size() >= Store.num(c.get("uses"))) return Out.asmx("Kuota kode voucher sudah habis.");
            Map<String, String> p = s.find("products", "klasifikasi", c.get("klasifikasi"));
            if (p == null) return Out.asmx("Voucher tidak ditemukan.");
            users.add(m.username);
            grantProduct(m, p, "code:" + c.get("code"));
            return Out.asmx("Y|Kode voucher berhasil. " + p.get("nmproduct") + " masuk ke My Voucher.");
        }
        Map<String, String> p = s.find("products", "klasifikasi", kl);
        if (p != null) {
            int poin = Store.num(p.get("poin"));
            int stock = Store.num(p.get("stock"));
            if (stock <= 0) return Out.asmx("Stok voucher habis.");
            if (m.points < poin) return Out.asmx("Poin anda tidak cukup.");
            m.points -= poin;
            p.put("stock", String.valueOf(stock - 1));
            s.log(m, "reward", "Tukar " + poin + " poin: " + p.get("nmproduct"));
            grantProduct(m, p, "product:" + kl);
            return Out.asmx("Y|Penukaran berhasil. " + p.get("nmproduct") + " masuk ke My Voucher.");
        }
        Map<String, String> o = s.find("offers", "novoucher", kl);
        if (o == null) return Out.asmx("Voucher tidak ditemukan.");
        if (!o.get("st_function").equals("REDEEM")) return Out.asmx("Voucher ini tidak dapat ditukar.");
        if (ownsFrom(m, "offer:" + kl)) return Out.asmx("Anda sudah mengambil voucher ini.");
        int quota = Store.num(o.get("quota"));
        if (quota <= 0) return Out.asmx("Kuota voucher sudah habis.");
        o.put("quota", String.valueOf(quota - 1));
        Owned v = s.grant(m, "offer:" + kl, o.get("nama"), Store.num(o.get("nilai")), o.get("howtouse"), o.get("remark"),
                validDays(o.get("expireddate")), "offer_" + kl);
        if (o.get("expireddate").length() >= 10) v.expiry = o.get("expireddate");
        return Out.asmx("Y|" + o.get("nama") + " berhasil diambil. Lihat di My Voucher.");
    }

    private static int validDays(String ddMMyyyy) {
        try {
            Date d = new SimpleDateFormat("dd-MM-yyyy").parse(ddMMyyyy.substring(0, 10));
            return (int) Math.max(1, (d.getTime() - System.currentTimeMillis()) / 86_400_000L + 1);
        } catch (Exception e) {
            return 30;
        }
    }

    private void grantProduct(Member m, Map<String, String> p, String source) {
        s.grant(m, source, p.get("nmproduct"), Store.num(p.get("nilai")), p.get("howtouse"), p.get("remark"),
                Store.num(p.get("valid_days")), "product_" + p.get("klasifikasi"));
    }

    private Resp useVoucher(Req r) {
        Member m = member(r, "cardno");
        if (m == null) return Out.asmx(denied);
        Map<String, String> tenant = s.find("tenants", "keyid", r.get("code"));
        if (tenant == null) return Out.asmx("Tenant tidak dikenal.");
        Owned v = null;
        for (Owned o : s.owned) if (o.username.equals(m.username) && o.novoucher.equals(r.get("novoucher"))) v = o;
        if (v == null) return Out.asmx("Voucher tidak ditemukan.");
        if (v.left <= 0) return Out.asmx("Voucher sudah habis dipakai.");
        int qty = Store.num(r.get("qty"));
        if (qty < 1) return Out.asmx("Jumlah voucher tidak valid.");
        if (qty > v.left) return Out.asmx("Jumlah voucher tidak cukup. Sisa " + v.left + ".");
        v.left -= qty;
        s.log(m, "evoucher", "Pakai " + qty + " x " + v.nama + " di " + tenant.get("name"));
        return Out.asmx("Y|Voucher berhasil digunakan.");
    }

    private Resp luckyCount(Req r) {
        Member m = member(r, "cardno");
        return Out.asmx(m == null ? "0" : String.valueOf(Math.max(0, m.luckydip)));
    }

    private Resp luckyDraw(Req r) {
        Member m = member(r, "cardno");
        if (m == null || m.luckydip <= 0) return Out.asmx("");
        int total = 0;
        for (Map<String, String> p : s.table("luckydip")) total += Math.max(0, Store.num(p.get("stock")));
        if (total == 0) return Out.asmx("");
        int pick = s.random.nextInt(total);
        for (Map<String, String> p : s.table("luckydip")) {
            int stock = Math.max(0, Store.num(p.get("stock")));
            if (pick < stock) {
                p.put("stock", String.valueOf(stock - 1));
                m.luckydip--;
                s.grant(m, "lucky:" + p.get("prize"), p.get("prize"), Store.num(p.get("nilai")), "Tunjukkan ke kasir",
                        "Hadiah lucky dip", 30, "lucky_" + Math.abs(p.get("prize").hashCode()));
                return Out.asmx(p.get("prize"));
            }
            pick -= stock;
        }
        return Out.asmx("");
    }

    // ---------------------------------------------------------------- parking

    private Resp parking(Req r) {
        if (member(r, "cardno") == null) return none("response");
        List<Map<String, String>> rows = new ArrayList<>();
        String now = Store.now();
        for (Map<String, String> a : s.table("parkingareas")) {
            int total = Store.num(a.get("Total"));
            int occ = Math.min(total, Store.num(a.get("Occupy")));
            rows.add(Out.row("AreaName", a.get("AreaName"), "Occupy", occ, "Free", total - occ, "Total", total, "LastUpdate", now));
        }
        return Out.jsonResp("response", rows);
    }

    private Resp spots() {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> p : s.table("spots")) rows.add(Out.row("keterangan", p.get("keterangan"), "kdlokasi", p.get("kdlokasi")));
        return Out.jsonResp("response", rows);
    }

    private Resp spot(Req r) {
        Map<String, String> p = s.find("spots", "kdlokasi", r.get("kdlokasi").trim());
        if (p == null) return none("response");
        return Out.jsonResp("response", List.of(Out.row("kdlokasi", p.get("kdlokasi"), "keterangan", p.get("keterangan"))));
    }

    private Resp route(Req r) {
        Map<String, String> from = s.find("spots", "kdlokasi", r.get("origin").trim());
        Map<String, String> to = s.find("spots", "kdlokasi", r.get("destination").trim());
        if (from == null || to == null) return none("response");
        String text = null;
        for (Map<String, String> x : s.table("routes")) {
            if (x.get("origin").equals(from.get("kdlokasi")) && x.get("destination").equals(to.get("kdlokasi"))) text = x.get("keterangan");
        }
        if (text == null) {
            text = from.get("kdlokasi").equals(to.get("kdlokasi"))
                    ? "Anda sudah berada di lokasi parkir anda: " + to.get("keterangan") + "."
                    : "Dari " + from.get("keterangan") + " menuju " + to.get("area") + ", zona " + to.get("zone")
                      + ". Ikuti petunjuk arah ke " + to.get("keterangan") + ".";
        }
        return Out.jsonResp("response", List.of(Out.row("keterangan", text,
                "image", img(r, "route", from.get("kdlokasi") + "_" + to.get("kdlokasi")))));
    }

    // ---------------------------------------------------------------- games

    private String playKey(Member m, String id) {
        return m.username + "|" + id + "|" + Store.today();
    }

    private int chancesLeft(Member m, Map<String, String> g) {
        return Math.max(0, Store.num(g.get("chance")) - s.plays.getOrDefault(playKey(m, g.get("idgames")), 0));
    }

    private boolean prizeMode(Member m, Map<String, String> g) {
        return Store.num(g.get("prize_stock")) > 0 && !s.gameWinners.contains(m.username + "|" + g.get("idgames"))
                && chancesLeft(m, g) > 0;
    }

    private Resp gameLoad(Req r) {
        Member m = member(r, "cardno");
        Map<String, String> g = s.find("games", "idgames", r.get("idgames"));
        if (m == null || g == null) return none("response");
        boolean prize = prizeMode(m, g);
        String msg = "";
        if (s.gameWinners.contains(m.username + "|" + g.get("idgames"))) msg = "Anda sudah mendapat hadiah dari game ini. Main lagi untuk skor tertinggi!";
        else if (Store.num(g.get("prize_stock")) <= 0) msg = "Hadiah game sudah habis. Main lagi untuk skor tertinggi!";
        else if (!prize) msg = "Kesempatan berhadiah hari ini habis. Scan QR code di booth games untuk menambah kesempatan.";
        return Out.jsonResp("response", List.of(Out.row("duration", g.get("duration"),
                "chance", prize ? chancesLeft(m, g) : Store.num(g.get("chance")), "status", prize ? "Y" : "N", "message", msg,
                "target_min", g.get("target_min"), "target_max", g.get("target_max"), "idgames", g.get("idgames"),
                "qrcode", g.get("qrcode"), "how_to_play", g.get("how_to_play"))));
    }

    private Resp gameGift(Req r) {
        Member m = member(r, "cardno");
        Map<String, String> g = s.find("games", "idgames", r.get("idgames"));
        if (m == null || g == null) return none("response");
        int score = Store.num(r.get("your_poin"));
        s.table("scores").add(Out.row("idgames", g.get("idgames"), "username", m.username, "score", score));
        String gift = "";
        if (prizeMode(m, g)) {
            if (score >= Store.num(g.get("target_min"))) {
                g.put("prize_stock", String.valueOf(Store.num(g.get("prize_stock")) - 1));
                s.gameWinners.add(m.username + "|" + g.get("idgames"));
                gift = g.get("prize_name");
                s.grant(m, "game:" + g.get("idgames"), gift, Store.num(g.get("prize_nilai")), "Tunjukkan ke kasir",
                        "Hadiah " + g.get("name"), Store.num(g.get("valid_days")), "game_" + g.get("idgames"));
            } else {
                s.plays.merge(playKey(m, g.get("idgames")), 1, Integer::sum);
            }
        }
        return Out.jsonResp("response", List.of(Out.row("gift", gift)));
    }

    private Resp gameScores(Req r) {
        if (member(r, "cardno") == null) return none("response");
        Map<String, Integer> best = new HashMap<>();
        for (Map<String, String> x : s.table("scores")) {
            if (x.get("idgames").equals(r.get("idgames"))) best.merge(x.get("username"), Store.num(x.get("score")), Math::max);
        }
        List<Map.Entry<String, Integer>> list = new ArrayList<>(best.entrySet());
        list.sort((a, b) -> b.getValue() - a.getValue());
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> e : list.subList(0, Math.min(10, list.size()))) {
            Member m = s.byUsername(e.getKey());
            rows.add(Out.row("name", m == null ? e.getKey() : m.name, "score", e.getValue()));
        }
        return Out.jsonResp("response", rows);
    }

    private Resp gameQr(Req r) {
        Member m = member(r, "cardno");
        if (m == null) return Out.jsonResp("response", List.of(Out.row("pesan", denied)));
        Map<String, String> g = s.find("games", "idgames", r.get("idgames"));
        if (g == null || !g.get("qrcode").equals(r.get("qrcode").trim())) {
            return Out.jsonResp("response", List.of(Out.row("pesan", "QR Code tidak valid.")));
        }
        s.plays.remove(playKey(m, g.get("idgames")));
        return Out.jsonResp("response", List.of(Out.row("pesan", "")));
    }

    // ---------------------------------------------------------------- receipts (snap & earn)

    private Resp postingHeader(Req r) {
        Member m = member(r, "nocard");
        if (m == null) return Out.vwData(new ArrayList<>());
        int[] n = new int[4];
        for (Map<String, String> p : s.table("postings")) {
            if (p.get("username").equals(m.username)) n[Math.min(3, Math.max(0, Store.num(p.get("appstat"))))]++;
        }
        return Out.vwData(List.of(Out.row("st_sent", n[1], "st_approved", n[2], "st_rejected", n[3],
                "posting_tnc", s.setting("posting_tnc"), "pop_up", s.setting("posting_popup"))));
    }

    private Resp postingList(Req r) {
        Member m = member(r, "nocard");
        List<Map<String, String>> rows = new ArrayList<>();
        if (m != null) {
            for (Map<String, String> p : s.table("postings")) {
                if (!p.get("username").equals(m.username) || !p.get("appstat").equals(r.get("appstat"))) continue;
                if (!r.get("recordid").isEmpty() && !p.get("record_id").equals(r.get("recordid"))) continue;
                Map<String, String> row = Out.row("record_id", p.get("record_id"), "amount", p.get("amount"));
                for (int i = 1; i <= 5; i++) {
                    String key = p.get("record_id") + "_" + i;
                    String path = "/ws_scx/images/snap/" + key + ".jpg";
                    boolean has = s.uploads.containsKey(path) || (i == 1 && !p.containsKey("uploaded"));
                    row.put("img" + i, has ? scx(r) + path : "");
                }
                row.put("app_reason", p.get("reason"));
                row.put("trade", p.get("trade"));
                row.put("createtime", p.get("createtime"));
                rows.add(row);
            }
        }
        return Out.vwData(rows);
    }

    /** For the receipt upload screen (not in the present code): nocard/cardno, securitycode,
     *  trade, amount, img1..img5 (base64 JPEG). Answers {"data":[{"result":"Y|<record_id>"}]}. */
    private Resp postingInsert(Req r) {
        Member m = member(r, r.has("nocard") ? "nocard" : "cardno");
        if (m == null) return Out.result(denied);
        if (r.get("trade").isBlank() || Store.num(r.get("amount").replaceAll("[^0-9]", "")) <= 0) {
            return Out.result("Nama tenant dan total belanja harus diisi.");
        }
        int id = 1000;
        for (Map<String, String> p : s.table("postings")) id = Math.max(id, Store.num(p.get("record_id")));
        String rec = String.valueOf(id + 1);
        for (int i = 1; i <= 5; i++) {
            String b64 = r.get("img" + i).trim();
            if (b64.isEmpty()) continue;
            try {
                s.uploads.put("/ws_scx/images/snap/" + rec + "_" + i + ".jpg", Base64.getMimeDecoder().decode(b64));
            } catch (IllegalArgumentException e) {
                return Out.result("Foto struk tidak valid.");
            }
        }
        Map<String, String> p = Out.row("username", m.username, "record_id", rec, "appstat", "1", "trade", r.get("trade").trim(),
                "amount", r.get("amount").replaceAll("[^0-9]", ""), "createtime", Store.now(), "reason", "");
        p.put("uploaded", "Y");
        s.table("postings").add(p);
        return Out.result("Y");
    }

    private static String rupiah(int n) {
        return String.format(Locale.ROOT, "%,d", n).replace(',', '.');
    }
}
