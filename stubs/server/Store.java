/*
 * Stand-in for the app's server, its data half: the in-memory state behind server.ApiServer and the API
 * actions that read and change it. Seeded with three businesses (members "1".."3", member_type "1",
 * password "123456"), two goods classes each, every class with two sub-classes, twelve goods, three banner
 * articles and two service contacts. Members, orders, SMS codes and uploaded files live only as long as the
 * server. Register, reset and the password changes must bring the SMS code last sent to the member's phone.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class Store {

    private static final String[] MEMBER_KEYS = {"member_id", "member_img", "member_nick", "member_phone",
            "member_real_name", "major", "college", "dorm_addr", "father_name", "father_phone", "mother_name",
            "mother_phone", "instructor_name", "instructor_phone", "roommate_name", "roommate_phone", "member_type"};
    // editMemberInfo 的 do_type 1..9
    private static final String[] INFO_KEYS = {"dorm_addr", "father_name", "father_phone", "mother_name",
            "mother_phone", "instructor_name", "instructor_phone", "roommate_name", "roommate_phone"};

    private final String url;
    private final List<Map<String, String>> members = new ArrayList<>();
    private final List<Map<String, String>> classes = new ArrayList<>();
    private final List<Map<String, String>> subClasses = new ArrayList<>();
    private final List<Map<String, String>> goods = new ArrayList<>();
    private final List<Map<String, String>> articles = new ArrayList<>();
    private final List<Map<String, String>> services = new ArrayList<>();
    private final List<Map<String, String>> orders = new ArrayList<>();
    private final List<Map<String, String>> loginLogs = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<String>> realNameFiles = new HashMap<>();
    private final Random random = new Random();

    Store(String url) {
        this.url = url;
        String[][] shops = {
                {"校园数码店", "学院路12号", "010-62310001", "116.3528", "39.9925"},
                {"青春服饰", "成府路28号", "010-62310002", "116.3370", "39.9923"},
                {"学府书店", "中关村大街59号", "010-62310003", "116.3165", "39.9813"}};
        for (int i = 0; i < shops.length; i++) {
            Map<String, String> m = newMember("1380000000" + (i + 1), "123456", "");
            m.put("member_type", "1");
            m.put("member_nick", shops[i][0]);
            m.put("member_img", url + "img/shop" + m.get("member_id") + ".png");
            m.put("business_addr", shops[i][1]);
            m.put("business_phone", shops[i][2]);
            m.put("longitude", shops[i][3]);
            m.put("latitude", shops[i][4]);
        }
        String[][] kinds = {{"手机", "安卓手机", "苹果手机"}, {"电脑", "笔记本", "平板"}, {"男装", "T恤", "外套"},
                {"女装", "连衣裙", "卫衣"}, {"教材", "考研", "英语"}, {"文具", "笔类", "本册"}};
        for (int i = 0; i < kinds.length; i++) {
            String id = "" + (i + 1);
            classes.add(row("goods_class_id", id, "goods_class_name", kinds[i][0],
                    "goods_class_img", url + "img/class" + id + ".png", "business_id", "" + (i / 2 + 1)));
            for (int j = 1; j <= 2; j++) {
                String subId = "" + (subClasses.size() + 1);
                subClasses.add(row("business_class_id", subId, "business_class_name", kinds[i][j],
                        "business_class_img", url + "img/sub" + subId + ".png", "goods_class_id", id));
            }
        }
        String[][] items = {{"安卓手机 X1", "1999.00", "1", "35"}, {"苹果手机 12", "4999.00", "1", "52"},
                {"轻薄笔记本 14寸", "3999.00", "2", "18"}, {"平板电脑 10寸", "1599.00", "2", "27"},
                {"纯棉T恤", "59.00", "3", "120"}, {"休闲外套", "199.00", "3", "44"},
                {"碎花连衣裙", "129.00", "4", "61"}, {"连帽卫衣", "99.00", "4", "87"},
                {"考研英语真题", "45.00", "5", "73"}, {"四级词汇手册", "29.80", "5", "96"},
                {"中性笔 10支装", "12.90", "6", "150"}, {"笔记本 5本装", "19.90", "6", "68"}};
        for (String[] g : items) {
            String id = "" + (goods.size() + 1);
            goods.add(row("goods_id", id, "goods_name", g[0], "goods_price", g[1],
                    "goods_img", url + "img/goods" + id + ".png", "goods_class_id", g[2],
                    "business_id", find(classes, "goods_class_id", g[2]).get("business_id"), "goods_sales", g[3]));
        }
        String[][] texts = {{"开学季数码分期购", "手机、电脑分期购买，先用后付，每月轻松还。"},
                {"实名认证三步走", "上传身份证与学生证照片，审核通过后即可开通额度。"},
                {"校园商家招募中", "欢迎周边商家入驻，扫码核销，当天结算。"}};
        for (String[] t : texts) {
            String id = "" + (articles.size() + 1);
            articles.add(row("article_id", id, "article_title", t[0], "article_content", t[1],
                    "article_img", url + "img/banner" + id + ".png", "article_url", url + "page/article?id=" + id));
        }
        services.add(row("service_name", "客服电话", "service_type", "0", "service_number", "4008001234"));
        services.add(row("service_name", "客服QQ", "service_type", "1", "service_number", "800012345"));
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        for (Map<String, String> m : list) {
            if (m.get(key).equals(value)) {
                return m;
            }
        }
        return null;
    }

    private static JsonObject pick(Map<String, String> m, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.addProperty(k, m.get(k));
        }
        return o;
    }

    private static String s(JsonObject req, String key) {
        JsonElement e = req.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject reply(String result, String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.add(key, value);
        return o;
    }

    static JsonObject ok(JsonElement data) {
        return reply("0", "data", data);
    }

    static JsonObject ok(String data) {
        return ok(new com.google.gson.JsonPrimitive(data));
    }

    static JsonObject fail(String msg) {
        return reply("2", "msg", new com.google.gson.JsonPrimitive(msg));
    }

    private Map<String, String> newMember(String phone, String pw, String mac) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : MEMBER_KEYS) {
            m.put(k, "");
        }
        m.put("member_id", "" + (members.size() + 1));
        m.put("member_phone", phone);
        m.put("member_nick", phone);
        m.put("member_img", url + "img/avatar.png");
        m.put("member_type", "0");
        m.put("member_pw", pw);
        m.put("pay_pw", "");
        m.put("member_mac", mac);
        members.add(m);
        return m;
    }

    synchronized JsonObject handle(JsonObject req) {
        String action = s(req, "action");
        Map<String, String> member = find(members, "member_id", s(req, "member_id"));
        if (member != null && req.has("member_mac") && !s(req, "member_mac").equals(member.get("member_mac"))) {
            return reply("5", "msg", new com.google.gson.JsonPrimitive("您的账号已在其他设备登录，请重新登录"));
        }
        switch (action) {
            case "sendSMS":
                return sendSMS(req);
            case "memberRegister":
                return register(req);
            case "memberLogin":
                return login(req);
            case "getAppIndex":
                return appIndex();
            case "getBusinessList":
                return ok(businesses(Integer.MAX_VALUE));
            case "getGoodsClass":
                return goodsClass(req);
            case "getGoodsList":
                return goodsList(req);
            case "getGoodsDetail":
                return goodsDetail(req);
            case "getServiceByList":
                JsonArray list = new JsonArray();
                for (Map<String, String> m : services) {
                    list.add(pick(m, "service_name", "service_type", "service_number"));
                }
                return ok(list);
            case "forgotMemberPw":
                Map<String, String> byPhone = find(members, "member_phone", s(req, "member_phone"));
                if (byPhone == null) {
                    return fail("该手机号未注册");
                }
                if (!smsChecked(byPhone.get("member_phone"), req)) {
                    return fail("验证码错误");
                }
                byPhone.put("member_pw", s(req, "member_pw"));
                return ok("密码已重置，请重新登录");
        }
        if (member == null) {
            return fail("用户不存在");
        }
        switch (action) {
            case "memberLoginsLog":
                Map<String, String> log = row("member_id", member.get("member_id"), "time", now());
                for (String k : req.keySet()) {
                    log.put(k, s(req, k));
                }
                loginLogs.add(log);
                return ok("记录成功");
            case "getMemberInfo":
                JsonObject info = pick(member, MEMBER_KEYS);
                info.addProperty("is_set_pay_pw", member.get("pay_pw").isEmpty() ? "0" : "1");
                return ok(info);
            case "editMemberPw":
                if (!smsChecked(member.get("member_phone"), req)) {
                    return fail("验证码错误");
                }
                member.put("member_pw", s(req, "member_pw"));
                return ok("密码修改成功");
            case "SetPayPw":
                // 首次设置不要验证码；修改已有的支付密码要
                if (!member.get("pay_pw").isEmpty() && !smsChecked(member.get("member_phone"), req)) {
                    return fail("验证码错误");
                }
                member.put("pay_pw", s(req, "pay_pw"));
                return ok("支付密码设置成功");
            case "editMemberRealName":
                return edit(member, "member_real_name", s(req, "member_real_name"));
            case "editMemberMajor":
                return edit(member, "major", s(req, "majore"));
            case "editMemberCollege":
                return edit(member, "college", s(req, "college"));
            case "editMemberInfo":
                int type = Integer.parseInt(s(req, "do_type"));
                if (type < 1 || type > INFO_KEYS.length) {
                    return fail("修改类型错误");
                }
                return edit(member, INFO_KEYS[type - 1], s(req, "info"));
            case "editMemberImg":
                if (!files.containsKey(s(req, "member_img"))) {
                    return fail("头像文件不存在");
                }
                member.put("member_img", url + "files/" + s(req, "member_img"));
                return ok(pick(member, "member_img"));
            case "addOrder":
                return addOrder(member, req);
            case "getOrderList":
                return orderList(member, req);
            case "getOrderDetail":
                Map<String, String> order = find(orders, "order_id", s(req, "order_id"));
                if (order == null || !order.get("member_id").equals(member.get("member_id"))) {
                    return fail("订单不存在");
                }
                return ok(orderData(order, req));
        }
        return fail("未知的操作");
    }

    private JsonObject sendSMS(JsonObject req) {
        String phone = s(req, "to");
        boolean taken = find(members, "member_phone", phone) != null;
        if ("0".equals(s(req, "to_do")) && taken) {
            return fail("该手机号已注册");
        }
        if ("1".equals(s(req, "to_do")) && !taken) {
            return fail("该手机号未注册");
        }
        smsCodes.put(phone, s(req, "datas"));
        System.out.println("SMS to " + phone + ": 验证码 " + s(req, "datas"));
        return ok("验证码已发送");
    }

    // 请求的 code 须是最近一次发到该手机号的验证码；核对一次即作废
    private boolean smsChecked(String phone, JsonObject req) {
        String code = smsCodes.remove(phone);
        return code != null && code.equals(s(req, "code"));
    }

    private JsonObject register(JsonObject req) {
        if (find(members, "member_phone", s(req, "member_phone")) != null) {
            return fail("该手机号已注册");
        }
        if (!smsChecked(s(req, "member_phone"), req)) {
            return fail("验证码错误");
        }
        return ok(pick(newMember(s(req, "member_phone"), s(req, "member_pw"), s(req, "member_mac")), MEMBER_KEYS));
    }

    private JsonObject login(JsonObject req) {
        Map<String, String> m = find(members, "member_phone", s(req, "member_phone"));
        if (m == null || !m.get("member_pw").equals(s(req, "member_pw"))) {
            return fail("手机号或密码错误");
        }
        m.put("member_mac", s(req, "member_mac"));
        return ok(pick(m, MEMBER_KEYS));
    }

    private JsonObject edit(Map<String, String> member, String key, String value) {
        member.put(key, value);
        return ok("修改成功");
    }

    private JsonArray businesses(int max) {
        JsonArray list = new JsonArray();
        for (Map<String, String> m : members) {
            if ("1".equals(m.get("member_type")) && list.size() < max) {
                list.add(pick(m, "member_id", "member_nick", "member_img"));
            }
        }
        return list;
    }

    private JsonObject appIndex() {
        JsonArray banners = new JsonArray();
        for (Map<String, String> a : articles) {
            banners.add(pick(a, "article_url", "article_img", "article_title"));
        }
        JsonArray hotClasses = new JsonArray();
        for (Map<String, String> c : classes.subList(0, Math.min(4, classes.size()))) {
            hotClasses.add(pick(c, "goods_class_id", "goods_class_name", "goods_class_img"));
        }
        List<Map<String, String>> sorted = new ArrayList<>(goods);
        sorted.sort(Comparator.comparingInt((Map<String, String> g) -> Integer.parseInt(g.get("goods_sales"))).reversed());
        JsonArray hotGoods = new JsonArray();
        for (Map<String, String> g : sorted.subList(0, Math.min(4, sorted.size()))) {
            hotGoods.add(pick(g, "goods_id", "goods_name", "goods_price", "goods_img"));
        }
        JsonObject o = ok(banners);
        o.add("data1", hotClasses);
        o.add("data2", hotGoods);
        o.add("data3", businesses(4));
        return o;
    }

    private JsonObject goodsClass(JsonObject req) {
        JsonArray list = new JsonArray();
        for (Map<String, String> c : classes) {
            if (c.get("business_id").equals(s(req, "business_id"))) {
                JsonObject o = pick(c, "goods_class_id", "goods_class_name");
                JsonArray subs = new JsonArray();
                for (Map<String, String> sub : subClasses) {
                    if (sub.get("goods_class_id").equals(c.get("goods_class_id"))) {
                        subs.add(pick(sub, "business_class_id", "business_class_name", "business_class_img"));
                    }
                }
                o.add("business_class_list", subs);
                list.add(o);
            }
        }
        return list.size() == 0 ? fail("该商家暂无商品分类") : ok(list);
    }

    private JsonObject goodsList(JsonObject req) {
        String classId = s(req, "goods_class_id");
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> g : goods) {
            if ((classId.isEmpty() || "0".equals(classId) || g.get("goods_class_id").equals(classId))
                    && g.get("goods_name").contains(s(req, "search_input"))) {
                found.add(g);
            }
        }
        if ("1".equals(s(req, "sort_type"))) {
            found.sort(Comparator.comparingInt((Map<String, String> g) -> Integer.parseInt(g.get("goods_sales"))).reversed());
        } else if ("2".equals(s(req, "sort_type"))) {
            found.sort(Comparator.comparingDouble(g -> Double.parseDouble(g.get("goods_price"))));
        }
        int n = Integer.parseInt(s(req, "n"));
        JsonArray page = new JsonArray();
        for (int i = (n - 1) * 10; i < Math.min(n * 10, found.size()); i++) {
            page.add(pick(found.get(i), "goods_id", "goods_name", "goods_price", "goods_img"));
        }
        if (page.size() == 0) {
            return fail(n == 1 ? "没有找到相关商品" : "没有更多商品了");
        }
        return ok(page);
    }

    private JsonObject goodsDetail(JsonObject req) {
        Map<String, String> g = find(goods, "goods_id", s(req, "goods_id"));
        if (g == null) {
            return fail("商品不存在");
        }
        JsonObject o = pick(g, "goods_id", "goods_name", "goods_price", "goods_img", "business_id");
        addBusiness(o, find(members, "member_id", g.get("business_id")), req);
        return ok(o);
    }

    private void addBusiness(JsonObject o, Map<String, String> b, JsonObject req) {
        o.addProperty("business_name", b.get("member_nick"));
        o.addProperty("business_addr", b.get("business_addr"));
        o.addProperty("business_phone", b.get("business_phone"));
        o.addProperty("business_distance", distance(req, b));
    }

    // 请求中的经纬度到商家的球面距离，如 "1.2km"；没有定位时为空
    private static String distance(JsonObject req, Map<String, String> b) {
        try {
            double la1 = Math.toRadians(Double.parseDouble(s(req, "latitude")));
            double la2 = Math.toRadians(Double.parseDouble(b.get("latitude")));
            double dLo = Math.toRadians(Double.parseDouble(b.get("longitude")) - Double.parseDouble(s(req, "longitude")));
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
            return String.format(Locale.US, "%.1fkm", 2 * 6371 * Math.asin(Math.sqrt(h)));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    private JsonObject addOrder(Map<String, String> member, JsonObject req) {
        if (member.get("pay_pw").isEmpty()) {
            return fail("请先设置支付密码");
        }
        if (!member.get("pay_pw").equals(s(req, "pay_pw"))) {
            return fail("支付密码错误");
        }
        Map<String, String> g = find(goods, "goods_id", s(req, "goods_id"));
        if (g == null) {
            return fail("商品不存在");
        }
        String code;
        do {
            code = String.format(Locale.US, "%010d", (long) (random.nextDouble() * 1e10));
        } while (find(orders, "exchange_code", code) != null);
        Map<String, String> order = row("order_id", "" + (orders.size() + 1), "member_id", member.get("member_id"),
                "goods_id", g.get("goods_id"), "order_state", "0", "exchange_code", code, "order_time", now());
        orders.add(order);
        g.put("goods_sales", "" + (Integer.parseInt(g.get("goods_sales")) + 1));
        return ok(orderData(order, req));
    }

    private JsonObject orderData(Map<String, String> order, JsonObject req) {
        Map<String, String> g = find(goods, "goods_id", order.get("goods_id"));
        JsonObject o = pick(order, "order_id", "order_state", "exchange_code");
        o.addProperty("exchange_QRcode", url + "qr?code=" + order.get("exchange_code"));
        o.addProperty("goods_img", g.get("goods_img"));
        o.addProperty("goods_name", g.get("goods_name"));
        o.addProperty("goods_price", g.get("goods_price"));
        addBusiness(o, find(members, "member_id", g.get("business_id")), req);
        return o;
    }

    private JsonObject orderList(Map<String, String> member, JsonObject req) {
        JsonArray list = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Map<String, String> order = orders.get(i);
            if (order.get("member_id").equals(member.get("member_id"))
                    && (!"1".equals(s(req, "order_type")) || "0".equals(order.get("order_state")))) {
                Map<String, String> g = find(goods, "goods_id", order.get("goods_id"));
                JsonObject o = pick(order, "order_id", "order_state");
                o.addProperty("goods_name", g.get("goods_name"));
                o.addProperty("goods_price", g.get("goods_price"));
                o.addProperty("goods_img", g.get("goods_img"));
                list.add(o);
            }
        }
        return list.size() == 0 ? fail("暂无订单") : ok(list);
    }

    synchronized String saveFile(String name, byte[] bytes) {
        String stored = (files.size() + 1) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "");
        files.put(stored, bytes);
        return stored;
    }

    synchronized void addRealNameFile(String memberId, String name) {
        realNameFiles.computeIfAbsent(memberId, k -> new ArrayList<>()).add(name);
    }

    synchronized boolean isMember(String memberId) {
        return find(members, "member_id", memberId) != null;
    }

    // 页面

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    synchronized String articlePage(String id) {
        Map<String, String> a = find(articles, "article_id", id);
        if (a == null) {
            return html("文章不存在", "");
        }
        return html(a.get("article_title"), "<img src=\"" + a.get("article_img") + "\" width=\"100%\"><p>"
                + esc(a.get("article_content")) + "</p>");
    }

    String certificationPage() {
        return html("认证流程", "<ol><li>注册并登录</li><li>完善个人资料：姓名、学校、专业、宿舍与联系人</li>"
                + "<li>上传身份证与学生证照片进行实名认证</li><li>审核通过后开通消费额度，设置支付密码即可下单</li></ol>");
    }

    synchronized String billPage(String memberId) {
        if (find(members, "member_id", memberId) == null) {
            return html("我的账单", "<p>用户不存在</p>");
        }
        StringBuilder rows = new StringBuilder();
        double total = 0;
        for (Map<String, String> order : orders) {
            if (order.get("member_id").equals(memberId)) {
                Map<String, String> g = find(goods, "goods_id", order.get("goods_id"));
                total += Double.parseDouble(g.get("goods_price"));
                rows.append("<tr><td>").append(order.get("order_time")).append("</td><td>").append(esc(g.get("goods_name")))
                        .append("</td><td>").append(g.get("goods_price")).append("</td><td>")
                        .append("0".equals(order.get("order_state")) ? "未消费" : "已消费").append("</td></tr>");
            }
        }
        if (rows.length() == 0) {
            return html("我的账单", "<p>暂无账单</p>");
        }
        return html("我的账单", "<table border=\"1\"><tr><th>时间</th><th>商品</th><th>金额</th><th>状态</th></tr>" + rows
                + "</table><p>合计：" + String.format(Locale.US, "%.2f", total) + "元</p>");
    }

    synchronized String exchangePage(String code, String businessId) {
        Map<String, String> order = find(orders, "exchange_code", code);
        if (order == null) {
            return html("兑换失败", "<p>兑换码无效</p>");
        }
        Map<String, String> g = find(goods, "goods_id", order.get("goods_id"));
        String goodsLine = "<p>" + esc(g.get("goods_name")) + "　" + g.get("goods_price") + "元</p>";
        if (businessId == null || businessId.isEmpty()) {
            return html("兑换码 " + code, goodsLine + "<p>请到商家处出示二维码兑换</p>");
        }
        if (!g.get("business_id").equals(businessId)) {
            return html("兑换失败", goodsLine + "<p>该商品不属于本店，不能兑换</p>");
        }
        if (!"0".equals(order.get("order_state"))) {
            return html("兑换失败", goodsLine + "<p>该订单已消费，不能重复兑换</p>");
        }
        order.put("order_state", "1");
        order.put("consume_time", now());
        return html("兑换成功", goodsLine + "<p>订单已消费</p>");
    }

    // 供测试查看与设置状态

    public synchronized Map<String, String> member(String phone) {
        Map<String, String> m = find(members, "member_phone", phone);
        return m == null ? null : new LinkedHashMap<>(m);
    }

    public synchronized Map<String, String> order(String orderId) {
        Map<String, String> o = find(orders, "order_id", orderId);
        return o == null ? null : new LinkedHashMap<>(o);
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    public synchronized List<String> realNameFiles(String memberId) {
        return new ArrayList<>(realNameFiles.getOrDefault(memberId, new ArrayList<>()));
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    // 模拟该手机号在另一台设备上登录
    public synchronized void loginFrom(String phone, String mac) {
        find(members, "member_phone", phone).put("member_mac", mac);
    }
}
