// Server stand-in for the shop's server: cart, checkout, flash sales and orders.
package shopstub;

import static shopstub.Data.*;
import static shopstub.Shop.err;
import static shopstub.Shop.ok;

import java.time.LocalDateTime;
import java.util.*;
import java.util.stream.Collectors;

final class Trade {
    private final Shop s;
    private int orderSeq = 10000;
    private static final Set<String> PAY_LATER = Set.of("2", "5", "7", "12");
    private static final String ONLINE_TIP = "支付完毕后及时联系在线客服";

    Trade(Shop s) { this.s = s; }

    // ---- cart ----
    LinkedHashMap<String, CartLine> cart(String uid) { return s.carts.computeIfAbsent(uid, k -> new LinkedHashMap<>()); }
    int count(String uid) { return cart(uid).values().stream().mapToInt(l -> l.qty).sum(); }

    Object cartCount(Shop.Req r) {
        User u = s.user(r);
        return u == null ? ok("0") : ok(String.valueOf(count(u.UserID)));
    }

    /** ";SKU@SAU@NUM;..." → list of {sku, sau, num}. */
    private static List<String[]> specs(String v) {
        List<String[]> l = new ArrayList<>();
        for (String e : v.split(";")) { String[] a = e.trim().split("@"); if (a.length >= 3 && !a[0].isEmpty()) l.add(a); }
        return l;
    }

    Object addCart(Shop.Req r) {
        User u = s.user(r);
        if (u == null) return err("请先登录");
        List<String[]> l = specs(r.p("Sku"));
        if (l.isEmpty()) return err("请选择商品数量");
        LinkedHashMap<String, CartLine> c = cart(u.UserID);
        for (String[] a : l) {
            Sku k = s.skus.get(a[0]);
            int sau = toInt(a[1], 0), num = toInt(a[2], 0);
            if (k == null) return err("商品不存在：" + a[0]);
            if (num <= 0) continue;
            if (sau <= 0) return err("包装数量无效");
            CartLine cl = c.get(k.SKU);
            int units = (cl == null ? 0 : cl.pack * cl.qty) + sau * num;
            if (units > k.total()) return err("库存不足：" + k.product.ProductName + " " + k.Color);
        }
        for (String[] a : l) {
            int sau = toInt(a[1], 0), num = toInt(a[2], 0);
            if (num <= 0) continue;
            CartLine cl = c.get(a[0]);
            if (cl == null) c.put(a[0], new CartLine(a[0], sau, num));
            else if (cl.pack == sau) { cl.qty += num; cl.sel = true; }
            else { cl.qty = (cl.pack * cl.qty + sau * num + sau - 1) / sau; cl.pack = sau; cl.sel = true; }
        }
        return ok("加入购物车成功", String.valueOf(count(u.UserID)));
    }

    Object cartInfo(Shop.Req r) {
        User u = s.user(r);
        return u == null ? err("请先登录") : ok(cartJson(u));
    }

    Object selectCart(Shop.Req r) {
        User u = s.user(r);
        if (u == null) return err("请先登录");
        String v = r.p("IsSelected");
        boolean on = v.equals("1") || v.equalsIgnoreCase("true");
        for (String k : r.p("Sku").split("[,;]")) { CartLine l = cart(u.UserID).get(k.trim()); if (l != null) l.sel = on; }
        return ok(cartJson(u));
    }

    Object editCart(Shop.Req r) {
        User u = s.user(r);
        if (u == null) return err("请先登录");
        for (String[] a : specs(r.p("Sku"))) {
            CartLine l = cart(u.UserID).get(a[0]);
            if (l == null) return refused(u, "购物车中没有该商品");
            int pack = toInt(a[1], l.pack), qty = toInt(a[2], 0);
            if (qty < 1) return refused(u, "数量至少为1");
            if (pack * qty > s.skus.get(a[0]).total()) return refused(u, "库存不足");
            l.pack = pack; l.qty = qty;
        }
        return ok(cartJson(u));
    }

    /** A refused cart edit still carries the unchanged cart: the client redraws its list from every reply. */
    private Object refused(User u, String msg) { Map<String, Object> e = err(msg); e.put("data", cartJson(u)); return e; }

    Object deleteCart(Shop.Req r) {
        User u = s.user(r);
        if (u == null) return err("请先登录");
        String v = r.p("Skus").isEmpty() ? r.p("Sku") : r.p("Skus");
        for (String k : v.split("[,;]")) cart(u.UserID).remove(k.split("@")[0].trim());
        return ok(cartJson(u));
    }

    /** Pricing of a set of cart lines: groups by promotion, reductions of the selected lines, gifts. */
    private final class Calc {
        final Map<String, List<CartLine>> groups = new LinkedHashMap<>();
        final Map<String, Double> reduction = new HashMap<>();
        double goods, reduce;
        final User u; final boolean promo;
        Calc(User u, Collection<CartLine> lines, boolean promo) {
            this.u = u; this.promo = promo;
            for (CartLine l : lines) {
                Product p = s.skus.get(l.sku).product;
                String g = promo && p.PromoId != null && s.promos.containsKey(p.PromoId) ? p.PromoId : "";
                groups.computeIfAbsent(g, k -> new ArrayList<>()).add(l);
            }
            for (Map.Entry<String, List<CartLine>> e : groups.entrySet()) {
                double sub = e.getValue().stream().filter(l -> l.sel).mapToDouble(this::sub).sum();
                goods += sub;
                Promo pr = s.promos.get(e.getKey());
                double red = pr != null && sub > 0 && sub >= pr.Threshold ? pr.Reduction : 0;
                reduction.put(e.getKey(), red); reduce += red;
            }
            goods = round(goods);
        }
        double price(CartLine l) { return s.userPrice(u, s.skus.get(l.sku)); }
        double sub(CartLine l) { return round(price(l) * l.pack * l.qty); }
        List<Object> gifts(CartLine l) {
            Gift g = s.skus.get(l.sku).product.Gift;
            if (!promo || g == null || g.Need <= 0 || l.pack * l.qty < g.Need || !s.products.containsKey(g.ProductId)) return null;
            Product gp = s.products.get(g.ProductId);
            return List.of(m("ProductId", toInt(gp.ProductId, 0), "ThumbnailsUrl", gp.img(), "Name", gp.ProductName, "Quantity", String.valueOf(l.pack * l.qty / g.Need * g.Qty)));
        }
        Map<String, Object> item(CartLine l) {
            Sku k = s.skus.get(l.sku); Product p = k.product;
            return m("ProductId", toInt(p.ProductId, 0), "SkuCode", k.SKU, "ImageUrl", p.img(), "IsSelected", str(l.sel), "Name", p.ProductName,
                "PageType", l.pack, "Quantity", l.qty, "Price", money(price(l)), "SubTotal", money(sub(l)), "ColorValue", k.Color,
                "OriginalPrice", money(p.price(k)), "LstCartGifts", gifts(l));
        }
    }

    private List<Object> cartJson(User u) {
        LinkedHashMap<String, CartLine> c = cart(u.UserID);
        if (c.isEmpty()) return List.of();
        Calc k = new Calc(u, c.values(), true);
        List<Object> groups = new ArrayList<>();
        k.groups.forEach((g, lines) -> {
            Promo pr = s.promos.get(g);
            double red = k.reduction.get(g);
            String rule = pr == null ? "0@0@0" : pr.Title + "@" + pr.Id + "@" + (red == 0 ? "0" : money(red));
            groups.add(m("RuleName", rule, "CartInfo", lines.stream().map(k::item).collect(Collectors.toList())));
        });
        return List.of(m("TotalPrice", money(k.goods - k.reduce), "CartInfo", groups));
    }

    // ---- checkout ----
    List<Address> addrs(User u) { return s.seed.addresses.stream().filter(a -> a.UserID.equals(u.UserID)).collect(Collectors.toList()); }
    Address defaultAddr(User u) { List<Address> l = addrs(u); return l.stream().filter(a -> a.IsDefault).findFirst().orElse(l.isEmpty() ? null : l.get(0)); }
    List<Payment> payments(String type, double amount) {
        return s.payments.values().stream().filter(p -> !("1".equals(type) && p.NoFlash) && !(p.MaxAmount > 0 && amount > p.MaxAmount)).collect(Collectors.toList());
    }
    List<Shipment> shipments(String payId) {
        return s.shipments.values().stream().filter(x -> x.Payments.isEmpty() || x.Payments.contains(payId)).collect(Collectors.toList());
    }
    Payment defaultPayment(String type, double amount) { return payments(type, amount).stream().filter(p -> !"5".equals(p.PaymentId)).findFirst().orElse(null); }
    /** The payment a checkout is quoted with: its default shipping way's freight is quoted, and charged on submit. */
    private Payment quotedPayment(String type, Calc k) { return defaultPayment(type, k.goods - k.reduce); }
    private Payment quotedPayment(Flash f) { return defaultPayment("1", f.Price * f.MinQty * f.BaseQty); }
    Shipment defaultShipment(Payment p) { List<Shipment> l = p == null ? List.of() : shipments(p.PaymentId); return l.isEmpty() ? null : l.get(l.size() - 1); }
    double freight(Shipment sh, double goods) { return sh == null || goods >= s.seed.config.FreeFreightOver ? 0 : sh.Freight; }

    private List<CartLine> selected(User u) { return cart(u.UserID).values().stream().filter(l -> l.sel).collect(Collectors.toList()); }

    Object checkout(Shop.Req r) {
        User u = s.user(r);
        if (u == null) return err("请先登录");
        List<CartLine> sel = selected(u);
        if (sel.isEmpty()) return err("请选择要结算的商品");
        boolean promo = "2".equals(r.p("IsActive"));
        Calc k = new Calc(u, sel, promo);
        Payment pay = quotedPayment(r.p("IsActive"), k);
        Shipment sh = defaultShipment(pay);
        Address a = defaultAddr(u);
        List<Object> items = sel.stream().map(l -> { Map<String, Object> x = k.item(l); if (x.get("LstCartGifts") == null) x.put("LstCartGifts", List.of()); return x; }).collect(Collectors.toList());
        return ok(m("TotalPrice", money(k.goods), "Freight", money(freight(sh, k.goods - k.reduce)), "ShowPreferential", money(k.reduce),
            "TotalShowPreferential", money(k.goods - k.reduce), "ShowCoupon", "0.00", "CouponCode", "", "IsDefault", "true", "Items", items,
            "ShipAddress", addrJson(a),
            "Paymenet", pay == null ? null : m("PaymentId", pay.PaymentId, "PaymentName", pay.PaymentName, "Description", pay.Description, "Tips", pay.Tips, "Bank", pay.Bank),
            "Shipment", sh == null ? null : m("ShipmentId", sh.ShipmentId, "ShipmentName", sh.ShipmentName, "Description", sh.Description)));
    }

    private static Map<String, Object> addrJson(Address a) {
        return a == null ? m("AddressId", "", "ShipName", "", "CelPhone", "", "RegionFullName", "", "Address", "", "IsDefault", "false")
            : m("AddressId", a.AddressId, "ShipName", a.ShipName, "CelPhone", a.CelPhone, "RegionFullName", a.RegionFullName, "Address", a.Address, "IsDefault", str(a.IsDefault));
    }

    Object addresses(Shop.Req r) {
        User u = s.user(r);
        if (u == null) return err("请先登录");
        List<Object> l = addrs(u).stream().map(Trade::addrJson).collect(Collectors.toList());
        int ps = r.i("PageSize", 0);
        if (ps > 0) { int pi = Math.max(1, r.i("PageIndex", 1)); l = l.subList(Math.min(l.size(), (pi - 1) * ps), Math.min(l.size(), pi * ps)); }
        return ok(l);
    }

    Object paymentList(Shop.Req r) {
        User u = s.userByName(r.p("UserName"));
        if (u == null) u = s.user(r);
        if (u == null) return err("请先登录");
        String addr = r.p("AddrId");
        User uu = u;
        if (!addr.isEmpty() && addrs(u).stream().noneMatch(a -> a.AddressId.equals(addr))) return err("收货地址无效");
        List<Object> l = payments(r.p("Type"), toDouble(r.p("Amount"), 0)).stream()
            .map(p -> m("PaymentId", p.PaymentId, "PaymentName", p.PaymentName, "Description", p.Description, "Tips", p.Tips, "Bank", p.Bank)).collect(Collectors.toList());
        return l.isEmpty() ? err("没有可用的支付方式") : ok(l);
    }

    Object shipmentList(Shop.Req r) {
        List<Object> l = shipments(r.p("PaymentId")).stream()
            .map(x -> m("ShipmentId", x.ShipmentId, "ShipmentName", x.ShipmentName, "Description", x.Description, "Freight", money(x.Freight))).collect(Collectors.toList());
        return l.isEmpty() ? err("该支付方式没有可用的配送方式") : ok(l);
    }

    private boolean usable(Coupon c, User u, LocalDateTime now) {
        String d = day(now);
        return c.UserID.equals(u.UserID) && !c.Used && c.StartDate.compareTo(d) <= 0 && c.EndDate.compareTo(d) >= 0;
    }
    private static Map<String, Object> couponJson(Coupon c) {
        return m("CouponCode", c.CouponCode, "CouponName", c.CouponName, "CouponPrice", money(c.CouponPrice), "LimitPrice", money(c.LimitPrice), "StartDate", c.StartDate, "EndDate", c.EndDate);
    }
    private Coupon coupon(String code) { return s.seed.coupons.stream().filter(c -> c.CouponCode.equalsIgnoreCase(code)).findFirst().orElse(null); }

    Object availableCoupons(Shop.Req r) {
        User u = s.user(r);
        if (u == null) return err("请先登录");
        double goods = new Calc(u, selected(u), false).goods;
        LocalDateTime now = LocalDateTime.now();
        return ok(s.seed.coupons.stream().filter(c -> usable(c, u, now) && c.LimitPrice <= goods && goods > 0).map(Trade::couponJson).collect(Collectors.toList()));
    }

    /** Checks a set of coupon codes against an order's goods total; returns an error message or null. */
    private String checkCoupons(User u, List<String> codes, double goods) {
        LocalDateTime now = LocalDateTime.now();
        double sum = 0;
        for (String code : codes) {
            Coupon c = coupon(code);
            if (c == null || !c.UserID.equals(u.UserID)) return "优惠券不存在：" + code;
            if (c.Used) return "优惠券已使用：" + code;
            if (!usable(c, u, now)) return "优惠券不在有效期内：" + code;
            if (goods < c.LimitPrice) return "订单金额未满" + money(c.LimitPrice) + "元，不能使用该优惠券";
            if (!c.Combinable && codes.size() > 1) return "优惠券" + code + "不能与其他优惠券同时使用";
            sum += c.CouponPrice;
        }
        if (new HashSet<>(codes).size() < codes.size()) return "优惠券已选择";
        if (sum > goods) return "优惠金额超过订单金额";
        return null;
    }
    private static List<String> codes(String v) {
        return Arrays.stream(v.split(",")).map(x -> x.replace("'", "").trim()).filter(x -> !x.isEmpty()).collect(Collectors.toList());
    }

    Object useCoupon(Shop.Req r) {
        User u = s.user(r);
        if (u == null) return err("请先登录");
        String cur = r.p("CurrentCouponCode");
        if (cur.isEmpty()) return err("请选择优惠券");
        List<String> l = codes(r.p("SelectedCouponCodeList"));
        if (l.stream().anyMatch(cur::equalsIgnoreCase)) return err("该优惠券已使用");
        l.add(cur);
        double goods = new Calc(u, selected(u), false).goods;
        String e = checkCoupons(u, l, goods);
        if (e != null) return err(e);
        double sum = l.stream().mapToDouble(c -> coupon(c).CouponPrice).sum();
        return ok("优惠券使用成功", m("totalPrice", money(goods - sum), "couponPrice", money(coupon(cur).CouponPrice)));
    }

    Object submit(Shop.Req r) {
        User u = s.user(r);
        if (u == null) return err("请先登录");
        Payment pay = s.payments.get(r.p("PaymentModeId"));
        Shipment sh = s.shipments.get(r.p("ShippingTypeId"));
        Address a = addrs(u).stream().filter(x -> x.AddressId.equals(r.p("ShippingAddressId"))).findFirst().orElse(null);
        String type = r.p("OrderType").isEmpty() ? "0" : r.p("OrderType");
        if (a == null) return err("请选择收货地址");
        if (pay == null) return err("请选择支付方式");
        if (sh == null || !shipments(pay.PaymentId).contains(sh)) return err("请选择配送方式");
        Order o = "1".equals(type) ? flashOrder(u, r, pay, sh) : cartOrder(u, r, type, pay, sh);
        if (o == null) return lastErr;
        o.Remark = r.p("Remark");
        finish(o, u, a, LocalDateTime.now().withNano(0));
        s.orders.add(o);
        if (o.Amount >= 1) {
            PointLog pl = new PointLog(); pl.UserID = u.UserID; pl.Description = "订单" + o.OrderCode + "获得积分"; pl.RuleName = "购物送积分";
            pl.Score = (int) (o.Amount / 10); pl.CreateDate = o.CreatedDate;
            if (pl.Score > 0) s.seed.points.add(pl);
        }
        return ok("订单提交成功", m("DATA", m("OrderCode", o.OrderCode, "Amount", money(o.Amount), "OrderId", o.OrderId, "PaymentModeId", o.PaymentId)));
    }

    private Object lastErr;
    private Order fail(String msg) { lastErr = err(msg); return null; }

    private Order cartOrder(User u, Shop.Req r, String type, Payment pay, Shipment sh) {
        List<CartLine> sel = selected(u);
        if (sel.isEmpty()) return fail("购物车中没有选中的商品");
        boolean promo = "2".equals(type);
        Calc k = new Calc(u, sel, promo);
        for (CartLine l : sel) if (l.pack * l.qty > s.skus.get(l.sku).total()) return fail("库存不足：" + s.skus.get(l.sku).product.ProductName);
        if (!payments(type, k.goods - k.reduce).contains(pay)) return fail("该订单不能使用" + pay.PaymentName);
        List<String> cs = codes(r.p("Coupon"));
        String e = checkCoupons(u, cs, k.goods);
        if (e != null) return fail(e);
        Order o = new Order();
        o.OrderType = type;
        for (CartLine l : sel) {
            o.lines.add(line(s.skus.get(l.sku), l.pack, l.qty, k.price(l)));
            List<Object> g = k.gifts(l);
            if (g != null) { Product gp = s.products.get(s.skus.get(l.sku).product.Gift.ProductId);
                OrderLine gl = line(gp.skus.get(0), 1, toInt((String) ((Map<?, ?>) g.get(0)).get("Quantity"), 1), 0); gl.gift = true; gl.name = "[赠品]" + gp.ProductName; o.lines.add(gl); }
            s.skus.get(l.sku).take(l.pack * l.qty);
            cart(u.UserID).remove(l.sku);
        }
        o.ProductTotal = k.goods; o.Discount = k.reduce;
        for (String c : cs) { Coupon cp = coupon(c); cp.Used = true; o.coupons.add(cp.CouponCode); o.Coupon += cp.CouponPrice; }
        o.Freight = freight(defaultShipment(quotedPayment(type, k)), k.goods - k.reduce); // as the checkout quoted it
        o.PaymentId = pay.PaymentId; o.ShipmentId = sh.ShipmentId;
        return o;
    }

    private OrderLine line(Sku k, int pack, int qty, double price) {
        OrderLine l = new OrderLine();
        l.pid = k.product.ProductId; l.sku = k.SKU; l.name = k.product.ProductName; l.img = k.product.img(); l.color = k.Color;
        l.pack = pack; l.qty = qty; l.price = price; l.orig = k.product.price(k);
        return l;
    }

    private void finish(Order o, User u, Address a, LocalDateTime t) {
        o.OrderId = String.valueOf(++orderSeq);
        o.OrderCode = "SO" + t.format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd")) + o.OrderId;
        o.UserID = u.UserID; o.CreatedDate = ts(t);
        o.ShipName = a.ShipName; o.ShipAddress = a.RegionFullName + " " + a.Address; o.Phone = a.CelPhone;
        o.Amount = round(Math.max(0, o.ProductTotal + o.Freight - o.Discount - o.Coupon));
        if (o.Status == null) o.Status = PAY_LATER.contains(o.PaymentId) ? "等待付款" : "等待处理";
        o.trace.add(0, new Trace("提交订单" + ("等待付款".equals(o.Status) ? "，等待付款" : ""), ts(t), u.NickName));
    }

    void seedOrder(SeedOrder so, LocalDateTime now) {
        User u = s.users.get(so.UserID);
        Address a = addrs(u).stream().filter(x -> x.AddressId.equals(so.AddressId)).findFirst().orElse(defaultAddr(u));
        Order o = new Order();
        for (List<String> l : so.Lines) { Sku k = s.skus.get(l.get(0)); o.lines.add(line(k, toInt(l.get(1), 1), toInt(l.get(2), 1), s.userPrice(u, k))); }
        o.ProductTotal = round(o.lines.stream().mapToDouble(l -> l.price * l.pack * l.qty).sum());
        o.PaymentId = so.PaymentId; o.ShipmentId = so.ShipmentId; o.Remark = so.Remark;
        o.Freight = freight(s.shipments.get(so.ShipmentId), o.ProductTotal);
        o.Status = so.Status;
        LocalDateTime t = now.minusDays(so.Days).withHour(9).withMinute(30).withSecond(0).withNano(0);
        finish(o, u, a, t);
        String[] steps = {"审核通过", "商品出库", "完成订单"};
        int n = "已完成".equals(so.Status) ? 3 : "正在处理".equals(so.Status) ? 2 : "取消订单".equals(so.Status) ? 0 : -1;
        for (int i = 0; i < n; i++) o.trace.add(0, new Trace(steps[i], ts(t.plusHours(3L * (i + 1))), "系统"));
        if ("取消订单".equals(so.Status)) o.trace.add(0, new Trace("取消订单", ts(t.plusHours(1)), u.NickName));
        s.orders.add(o);
    }

    // ---- flash sale ----
    private Map<String, Object> flashItem(Flash f, LocalDateTime now) {
        Sku k = s.skus.get(f.Sku); Product p = k.product;
        return m("CountDownId", f.CountDownId, "ProductId", p.ProductId, "ProductName", p.ProductName, "Description", f.Description.isEmpty() ? p.ProductName : f.Description,
            "Price", money(f.Price), "OriginalPrice", money(p.price(k)), "ImageUrl", p.img(), "StartDate", ts(f.start), "EndDate", ts(f.end),
            "Sku", f.Sku, "RemainQty", String.valueOf(f.Qty), "Status", String.valueOf(f.state(now)));
    }

    Object flashHome(Shop.Req r) {
        LocalDateTime now = LocalDateTime.now();
        List<Object> buying = s.seed.flashSales.stream().filter(f -> f.state(now) == 0).sorted(Comparator.comparing(f -> f.end)).map(f -> flashItem(f, now)).collect(Collectors.toList());
        List<Object> coming = s.seed.flashSales.stream().filter(f -> f.state(now) == 1).sorted(Comparator.comparing(f -> f.start)).map(f -> flashItem(f, now)).collect(Collectors.toList());
        Map<String, Object> d = new LinkedHashMap<>();
        if (!buying.isEmpty()) d.put("Buying", buying);
        if (!coming.isEmpty()) d.put("Comming", coming);
        return ok(d);
    }

    Object flashList(Shop.Req r) {
        LocalDateTime now = LocalDateTime.now();
        String today = day(now), tomorrow = day(now.plusDays(1));
        Map<String, List<Flash>> t = new TreeMap<>(), tm = new TreeMap<>();
        for (Flash f : s.seed.flashSales) {
            String key = ts(f.start) + "|" + ts(f.end), d = day(f.start);
            if (d.equals(today) || (d.compareTo(today) < 0 && f.state(now) == 0)) t.computeIfAbsent(key, x -> new ArrayList<>()).add(f);
            else if (d.equals(tomorrow)) tm.computeIfAbsent(key, x -> new ArrayList<>()).add(f);
        }
        return ok(m("Today", areas(t, now), "Tomorrow", areas(tm, now)));
    }

    private List<Object> areas(Map<String, List<Flash>> g, LocalDateTime now) {
        List<Object> l = new ArrayList<>();
        g.forEach((k, fs) -> l.add(m("secktime", fs.get(0).start.format(java.time.format.DateTimeFormatter.ofPattern("HH:mm")),
            "seckcontent", fs.stream().map(f -> flashItem(f, now)).collect(Collectors.toList()))));
        return l;
    }

    private int boughtIn(User u, Flash f) {
        return s.orders.stream().filter(o -> o.UserID.equals(u.UserID) && f.CountDownId.equals(o.FlashId) && !"取消订单".equals(o.Status)).mapToInt(o -> o.lines.get(0).qty).sum();
    }
    private double flashFreight(Flash f, Shipment sh) { return f.Freight >= 0 ? f.Freight : sh == null ? 0 : sh.Freight; }

    Object flashDetail(Shop.Req r) {
        User u = s.user(r);
        if (u == null) return err("请先登录");
        LocalDateTime now = LocalDateTime.now();
        Flash f = s.seed.flashSales.stream().filter(x -> x.CountDownId.equals(r.p("CountDownId")) || (r.p("CountDownId").isEmpty() && x.Sku.equals(r.p("SkuCode")))).findFirst().orElse(null);
        if (f == null) return err("秒杀活动不存在");
        if (f.state(now) == 1) return err("秒杀活动尚未开始");
        if (f.state(now) == 2) return err("秒杀活动已结束");
        Sku k = s.skus.get(f.Sku);
        int max = Math.min(f.MaxQty - boughtIn(u, f), Math.min(f.Qty, k.total() / Math.max(1, f.BaseQty)));
        if (max < f.MinQty) return err("已达到限购数量或商品已抢完");
        Payment pay = quotedPayment(f);
        Shipment sh = defaultShipment(pay);
        Address a = defaultAddr(u);
        String[] bank = pay == null ? new String[0] : pay.Bank.split(",");
        Map<String, Object> d = m("CountDownId", f.CountDownId, "pic", k.product.img().substring(1), "Price", money(f.Price), "Freight", money(flashFreight(f, sh)),
            "MinQty", String.valueOf(f.MinQty), "MaxQty", String.valueOf(max), "BaseQty", String.valueOf(f.BaseQty), "SKUName", k.product.ProductName,
            "ColorValue", k.Color, "RemainQty", String.valueOf(f.Qty), "ProductMode", nz(k.Model), "B2BSKU", k.SKU, "StartDate", ts(f.start), "EndDate", ts(f.end),
            "ShippingUser", a == null ? "" : a.ShipName, "ShippingPhone", a == null ? "" : a.CelPhone,
            "ShippingAddressName", a == null ? "" : a.RegionFullName + " " + a.Address, "ShippingAddressId", a == null ? "" : a.AddressId,
            "PaymentModeId", pay == null ? "" : pay.PaymentId, "PaymentModeName", pay == null ? "" : pay.PaymentName,
            "ShippingTypeId", sh == null ? "" : sh.ShipmentId, "ShippingTypeName", sh == null ? "" : sh.ShipmentName,
            "TipsPayOnLine", pay == null || bank.length < 3 ? ONLINE_TIP : pay.Tips, "TipsPayOffLine", pay == null ? "" : pay.Description,
            "BankAccountName", bank.length > 0 ? bank[0] : "", "BankAccountNo", bank.length > 1 ? bank[1] : "", "BankName", bank.length > 2 ? bank[2] : "");
        return ok(d);
    }

    private Order flashOrder(User u, Shop.Req r, Payment pay, Shipment sh) {
        LocalDateTime now = LocalDateTime.now();
        String sku = r.p("FlashBuySkuCode");
        List<Flash> fs = s.seed.flashSales.stream().filter(x -> x.Sku.equals(sku)).collect(Collectors.toList());
        if (fs.isEmpty()) return fail("秒杀商品不存在");
        Flash f = fs.stream().filter(x -> x.state(now) == 0).findFirst().orElse(null);
        if (f == null) return fail(fs.stream().anyMatch(x -> x.state(now) == 1) ? "秒杀活动尚未开始" : "秒杀活动已结束");
        int n = toInt(r.p("BuyCount"), 1);
        if (n < f.MinQty) return fail("最少购买" + f.MinQty + "件");
        if (n + boughtIn(u, f) > f.MaxQty) return fail("每人限购" + f.MaxQty + "件");
        if (n > f.Qty) return fail("秒杀商品库存不足");
        Sku k = s.skus.get(f.Sku);
        if (n * f.BaseQty > k.total()) return fail("库存不足");
        if (!payments("1", 0).contains(pay)) return fail("秒杀订单不能使用" + pay.PaymentName);
        Order o = new Order();
        o.OrderType = "1"; o.FlashId = f.CountDownId;
        o.lines.add(line(k, f.BaseQty, n, f.Price));
        o.ProductTotal = round(f.Price * n * f.BaseQty);
        o.Freight = flashFreight(f, defaultShipment(quotedPayment(f))); // as flashDetail quoted it
        o.PaymentId = pay.PaymentId; o.ShipmentId = sh.ShipmentId;
        f.Qty -= n; k.take(n * f.BaseQty);
        return o;
    }

    // ---- orders ----
    private Order order(String id) { return s.orders.stream().filter(o -> o.OrderId.equals(id)).findFirst().orElse(null); }
    private String payName(Order o) { Payment p = s.payments.get(o.PaymentId); return p == null ? "" : p.PaymentName; }

    Object orderList(Shop.Req r) {
        User u = s.user(r);
        if (u == null) return err("请先登录");
        List<Object> l = new ArrayList<>();
        for (int i = s.orders.size() - 1; i >= 0; i--) {
            Order o = s.orders.get(i);
            if (!o.UserID.equals(u.UserID)) continue;
            l.add(m("OrderId", o.OrderId, "OrderCode", o.OrderCode, "Amount", money(o.Amount), "Status", o.Status, "PaymentTypeId", o.PaymentId,
                "PaymentTypeName", payName(o), "CreatedDate", o.CreatedDate, "OrderType", o.OrderType,
                "Items", o.lines.stream().map(x -> m("ProductId", x.pid, "ProductName", x.name, "ImageUrl", x.img, "Pagetype", String.valueOf(x.pack), "Sku", x.sku, "Qty", String.valueOf(x.qty)))
                    .collect(Collectors.toList())));
        }
        return ok(page(l, r.i("PageIndex", 1), r.i("PageSize", 6)));
    }

    Object orderDetail(Shop.Req r) {
        Order o = order(r.p("OrderId"));
        if (o == null) return err("订单不存在");
        Shipment sh = s.shipments.get(o.ShipmentId);
        return ok(m("OrderId", o.OrderId, "OrderCode", o.OrderCode, "Status", o.Status, "CreatedDate", o.CreatedDate, "Remark", o.Remark,
            "ShipName", o.ShipName, "ShipAddress", o.ShipAddress, "MobilePhone", o.Phone, "PaymentTypeId", o.PaymentId, "PaymentTypeName", payName(o),
            "RealShippingModeName", sh == null ? "" : sh.ShipmentName, "FreightAdjusted", money(o.Freight), "ProductTotal", money(o.ProductTotal),
            "CouponAmount", money(o.Coupon), "DiscountAmount", money(o.Discount), "Amount", money(o.Amount),
            "Items", o.lines.stream().map(x -> m("ProductId", x.pid, "ProductName", x.name, "ImageUrl", x.img, "Qty", String.valueOf(x.qty),
                "Pagetype", String.valueOf(x.pack), "Sku", x.sku, "Price", money(x.price))).collect(Collectors.toList())));
    }

    Object orderTrace(Shop.Req r) {
        Order o = order(r.p("OrderId"));
        if (o == null) return err("订单不存在");
        return ok(o.trace.stream().map(t -> m("OpInfo", t.info, "OpTime", t.time, "OpUser", t.user)).collect(Collectors.toList()));
    }

    Object cancel(Shop.Req r) {
        User u = s.user(r);
        Order o = order(r.p("OrderId"));
        if (o == null || (u != null && !o.UserID.equals(u.UserID))) return err("订单不存在");
        if (!Set.of("等待付款", "等待处理").contains(o.Status) || o.paid) return err("订单当前状态为" + o.Status + "，不能取消");
        o.Status = "取消订单";
        User ou = s.users.get(o.UserID);
        o.trace.add(0, new Trace("取消订单", ts(LocalDateTime.now().withNano(0)), ou.NickName));
        for (OrderLine l : o.lines) if (!l.gift) s.skus.get(l.sku).take(-l.pack * l.qty);
        for (String c : o.coupons) coupon(c).Used = false;
        if (o.FlashId != null) s.seed.flashSales.stream().filter(f -> f.CountDownId.equals(o.FlashId)).forEach(f -> f.Qty += o.lines.get(0).qty);
        s.seed.points.removeIf(p -> p.UserID.equals(o.UserID) && p.Description.equals("订单" + o.OrderCode + "获得积分"));
        return m("code", "0", "msg", "操作成功", "data", null);
    }

    /** Marks an order paid (for a test or the billing stand-in); false if unknown or cancelled. */
    boolean markPaid(String orderId) {
        Order o = order(orderId);
        if (o == null || "取消订单".equals(o.Status) || o.paid) return false;
        o.paid = true; o.Status = "等待处理";
        o.trace.add(0, new Trace("已付款", ts(LocalDateTime.now().withNano(0)), "系统"));
        return true;
    }
}
