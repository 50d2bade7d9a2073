// Server stand-in for the shop's server: in-memory state, Action dispatch, home/catalogue/product/favourite/history Actions.
package shopstub;

import static shopstub.Data.*;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public final class Shop {
    /** One request: parameters (keys case-insensitive) and an uploaded file, if any. */
    static final class Req {
        final Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] file; String fileName;
        String p(String k) { return nz(p.get(k)).trim(); }
        int i(String k, int def) { return toInt(p(k), def); }
    }

    final Seed seed;
    final LocalDateTime loaded = LocalDateTime.now();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Enterprise> ents = new HashMap<>();
    final Map<String, Category> cats = new LinkedHashMap<>();
    final Map<String, Brand> brands = new LinkedHashMap<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final Map<String, Sku> skus = new LinkedHashMap<>();
    final Map<String, Promo> promos = new HashMap<>();
    final Map<String, Payment> payments = new LinkedHashMap<>();
    final Map<String, Shipment> shipments = new LinkedHashMap<>();
    final Map<String, Warehouse> warehouses = new LinkedHashMap<>();
    final Map<String, LinkedHashMap<String, CartLine>> carts = new HashMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<Fav> favs = new ArrayList<>();
    final List<Browse> browse = new ArrayList<>();
    final List<Map<String, String>> feedback = new ArrayList<>(), joins = new ArrayList<>();
    final Map<String, Integer> guessAt = new HashMap<>(); // where each customer's next "guess you like" batch starts
    volatile boolean guideImages;
    int seq = 100;
    final Trade trade = new Trade(this);
    final Account account = new Account(this);

    Shop(Seed s) {
        seed = s;
        LocalDateTime now = LocalDateTime.now();
        s.enterprises.forEach(e -> ents.put(e.EnterpriseID, e));
        s.users.forEach(u -> users.put(u.UserID, u));
        flatten(s.categories, null, 1);
        s.brands.forEach(b -> brands.put(b.BrandId, b));
        s.warehouses.forEach(w -> warehouses.put(w.StockCode, w));
        s.promotions.forEach(p -> promos.put(p.Id, p));
        s.payments.forEach(p -> payments.put(p.PaymentId, p));
        s.shipments.forEach(p -> shipments.put(p.ShipmentId, p));
        for (Product p : s.products) { products.put(p.ProductId, p); for (Sku k : p.skus) { k.product = p; skus.put(k.SKU, k); } }
        LocalDateTime base = now.truncatedTo(ChronoUnit.MINUTES);
        for (Flash f : s.flashSales) { f.start = base.plusMinutes(f.StartMin); f.end = f.start.plusMinutes(f.Minutes); }
        for (Coupon c : s.coupons) { c.StartDate = day(now.plusDays(c.StartDays)); c.EndDate = day(now.plusDays(c.EndDays)); }
        for (PointLog l : s.points) l.CreateDate = ts(now.minusDays(l.Days).withHour(10).withMinute(0).withSecond(0).withNano(0));
        for (Message m : s.messages) m.SendTime = ts(now.minusMinutes(m.Minutes).withNano(0));
        for (Map<String, String> f : s.favorites) favs.add(new Fav(String.valueOf(++seq), f.get("UserID"), f.get("ProductId")));
        for (Map<String, String> b : s.browse) {
            Browse x = new Browse(); x.LogId = String.valueOf(++seq); x.UserID = b.get("UserID"); x.ProductId = b.get("ProductId");
            int ago = toInt(nz(b.get("Minutes")), 0);
            LocalDateTime day = now.minusDays(toInt(nz(b.get("Days")), 0));
            x.time = (now.getHour() == 0 ? day.minusSeconds(ago) : day.minusMinutes(ago)).withNano(0); browse.add(x); // in the hour after midnight every record counts seconds, keeping each in its day and the seed's order
        }
        for (SeedOrder o : s.orders) trade.seedOrder(o, now);
    }

    private void flatten(List<Category> list, Category parent, int level) {
        for (Category c : list) { c.parent = parent; c.level = level; cats.put(c.CategoryId, c); flatten(c.children, c, level + 1); }
    }

    // ---- replies ----
    static Map<String, Object> ok(Object data) { return ok("成功", data); }
    static Map<String, Object> ok(String msg, Object data) { return m("code", "0", "msg", msg, "data", data, "time", ts(LocalDateTime.now().withNano(0))); }
    static Map<String, Object> err(String msg) { return m("code", "1", "msg", msg, "data", null, "time", ts(LocalDateTime.now().withNano(0))); }

    synchronized Object handle(String action, Req r) {
        switch (action.toUpperCase(Locale.ROOT)) {
            // home
            case "GETGUIDEIMGFORPAD": return guide(r);
            case "GETTOPICFORPAD": return ok(seed.banners);
            case "FLASHBUYFORPAD": return trade.flashHome(r);
            case "GETHEADPRODUCTFORPAD": return headProducts(r);
            case "EDITORRECOMMEND": return ok(products.values().stream().filter(p -> p.Rec).map(this::brief).collect(Collectors.toList()));
            case "INDEXSHOWBRANDS": return brandsTop(r);
            case "YOURFAVORITE": return guessLike(r);
            // catalogue
            case "C1LIST": return c1(r);
            case "CATEGORYITEMLIST": return c2(r);
            case "C12LISTFORPAD": return c12();
            case "GETFILTERCONDITION": return filters(r);
            case "PRODUCTLIST": return productList(r);
            case "GETHOTWORDS": return ok(seed.hotWords);
            case "CONTENTGONGGAO": return news(r);
            // product, history, favourites
            case "GETPRODUCTDETAIL": return detail(r);
            case "GETPRODUCTSKUBYSTOCK": return skusByStock(r);
            case "LOGPRODUCTBROWSE": return logBrowse(r);
            case "GETPRODUCTBROWSEFORPAD": return browseList(r);
            case "DELETEPRODUCTBROWSE": return clearBrowse(r);
            case "ADDMYFAVORITE": return addFav(r);
            case "DELETEFAVNEW": return delFavByProduct(r);
            case "MYFAV": return myFav(r);
            case "DELETEMYFAV": return delFav(r);
            // cart, checkout, flash sale, orders
            case "GETCARTCOUNT": return trade.cartCount(r);
            case "ADDCART": return trade.addCart(r);
            case "CARTINFO": return trade.cartInfo(r);
            case "SELECTCARTITEM": return trade.selectCart(r);
            case "EDITCART": return trade.editCart(r);
            case "DELETECART": return trade.deleteCart(r);
            case "ORDERCARTNEW": return trade.checkout(r);
            case "MYADDRESS": return trade.addresses(r);
            case "PAYMENTNEW": return trade.paymentList(r);
            case "SHIPMENT": return trade.shipmentList(r);
            case "GETAVAILABLECOUPON": return trade.availableCoupons(r);
            case "USECOUPONNEW": return trade.useCoupon(r);
            case "SUBMITORDERNEW": return trade.submit(r);
            case "FALSHBUYLISTFORPAD": return trade.flashList(r);
            case "FALSHBUYDETAIL": return trade.flashDetail(r);
            case "MYORDERLIST": return trade.orderList(r);
            case "ORDERDETAIL": return trade.orderDetail(r);
            case "ORDERTRACE": return trade.orderTrace(r);
            case "CANCELORDER": return trade.cancel(r);
            // account
            case "USERLOGINEX": return account.login(r);
            case "USERINFO": return account.userInfo(r);
            case "UPDATEUSERINFO": return account.updateUser(r);
            case "SETNEWPASSWORD": return account.setPassword(r);
            case "GETGRAVATAR": return account.getAvatar(r);
            case "UPLOADGRAVATAR": return account.uploadAvatar(r);
            case "MYIXRODOR": return account.wallet(r);
            case "MYBALANCE": return account.balance(r);
            case "GETMYCOUPONLIST": return account.coupons(r);
            case "MYPOINTS": return account.points(r);
            case "GETINVOICELIST": return account.invoices(r);
            case "GETINVOICEDETAIL": return account.invoiceDetail(r);
            case "INMESSAGE": return account.messages(r, true);
            case "OUTMESSAGE": return account.messages(r, false);
            case "SENDMESSAGE": return account.sendMessage(r);
            case "FEEDBACK": return account.feedback(r);
            case "JOINUS": return account.joinUs(r);
            default: return err("未知的Action: " + action);
        }
    }

    // ---- lookups ----
    User user(Req r) { return users.get(r.p("UserId")); }
    User userByName(String name) { return users.values().stream().filter(u -> u.account.equals(name)).findFirst().orElse(null); }
    double rate(User u) { Enterprise e = u == null ? null : ents.get(u.EnterpriseID); return e == null ? 1 : e.Discount; }
    double userPrice(User u, Sku s) { return round(s.product.price(s) * rate(u)); }
    double userPrice(User u, Product p) { return p.skus.stream().mapToDouble(s -> userPrice(u, s)).min().orElse(p.MarketPrice); }
    boolean isFav(User u, String pid) { return u != null && favs.stream().anyMatch(f -> f.UserID.equals(u.UserID) && f.ProductId.equals(pid)); }
    boolean under(Product p, String cid) { for (Category c = cats.get(p.CategoryId); c != null; c = c.parent) if (c.CategoryId.equals(cid)) return true; return false; }
    String brandName(Product p) { Brand b = brands.get(p.BrandId); return b == null ? "" : b.BrandName; }

    Map<String, Object> brief(Product p) {
        return m("ProductId", p.ProductId, "ProductName", p.ProductName, "ImageUrl", p.img(), "MarketPrice", money(p.MarketPrice), "Description", p.Description);
    }

    // ---- home ----
    private Object guide(Req r) {
        if (!guideImages) return ok(List.of());
        if (r.i("Version", 0) >= seed.config.GuideVersion) return err("没有新的引导页");
        List<Object> l = new ArrayList<>();
        int i = 0;
        for (Map<String, String> g : seed.guides) l.add(m("Id", String.valueOf(++i), "ImageUrl", "http://b2b.shop.example" + g.get("ImageUrl"), "Path", g.get("ImageUrl"), "Sequence", String.valueOf(i), "Version", String.valueOf(seed.config.GuideVersion)));
        return ok(l);
    }

    private Object headProducts(Req r) {
        int top = r.i("Top", 9);
        User u = userByName(r.p("CustCode"));
        List<Object> l = products.values().stream().filter(p -> p.Hot).sorted(Comparator.comparingInt((Product p) -> -p.Sales)).limit(top)
            .map(p -> m("ProductId", p.ProductId, "ImageUrl", p.img(), "ProductName", p.ProductName, "MarketPrice", money(p.MarketPrice), "DiscountShow", money(userPrice(u, p))))
            .collect(Collectors.toList());
        return m("code", "0", "msg", "成功", "productList", l);
    }

    private Object brandsTop(Req r) {
        List<Brand> l = brands.values().stream().limit(r.i("Top", 1000)).collect(Collectors.toList());
        return m("code", "0", "msg", "成功", "brandList", l);
    }

    private Object guessLike(Req r) {
        User u = users.get(r.p("CustCode"));
        Set<String> likedCats = new HashSet<>();
        if (u != null) {
            browse.stream().filter(b -> b.UserID.equals(u.UserID)).forEach(b -> likedCats.add(products.get(b.ProductId).CategoryId));
            favs.stream().filter(f -> f.UserID.equals(u.UserID)).forEach(f -> likedCats.add(products.get(f.ProductId).CategoryId));
        }
        List<Product> all = products.values().stream()
            .sorted(Comparator.comparingInt((Product p) -> likedCats.contains(p.CategoryId) ? 0 : 1).thenComparingInt(p -> -p.Sales))
            .collect(Collectors.toList());
        // each further call gives the next products of that order, wrapping round
        int n = Math.min(r.i("Count", 9), all.size()), from = guessAt.merge(r.p("CustCode"), n, Integer::sum) - n;
        List<Object> l = IntStream.range(from, from + n).mapToObj(i -> all.get(i % all.size()))
            .map(p -> { Map<String, Object> x = brief(p); x.put("DiscountPrice", money(userPrice(u, p))); x.put("Qty", String.valueOf(p.stock())); return x; })
            .collect(Collectors.toList());
        return ok(l);
    }

    // ---- catalogue ----
    private boolean brandIn(Category c, String brandId) {
        return brandId.isEmpty() || products.values().stream().anyMatch(p -> p.BrandId.equals(brandId) && under(p, c.CategoryId));
    }

    private Object c1(Req r) {
        String bid = r.p("BrandId");
        List<Object> l = seed.categories.stream().filter(c -> brandIn(c, bid)).map(c -> m("Name", c.Name, "CategoryId", c.CategoryId)).collect(Collectors.toList());
        if (bid.isEmpty()) return ok(l);
        Brand b = brands.get(bid);
        if (b == null) return err("品牌不存在");
        return ok(m("brand", b, "C1List", l));
    }

    private Object c2(Req r) {
        Category p = cats.get(r.p("ParentId"));
        if (p == null) return err("分类不存在");
        String bid = r.p("BrandId");
        List<Object> l = new ArrayList<>();
        for (Category c : p.children) {
            if (!brandIn(c, bid)) continue;
            List<Object> c3 = c.children.stream().filter(x -> brandIn(x, bid))
                .map(x -> m("CategoryId", x.CategoryId, "Name", x.Name, "ImageUrl", nz(x.ImageUrl).isEmpty() ? "/images/category/" + x.CategoryId + ".png" : x.ImageUrl, "LinkUrl", x.LinkUrl))
                .collect(Collectors.toList());
            l.add(m("Name", c.Name, "CategoryId", c.CategoryId, "C3List", c3));
        }
        return ok(l);
    }

    private Object c12() {
        return ok(seed.categories.stream().map(c -> m("Name", c.Name, "CategoryId", c.CategoryId,
            "C2List", c.children.stream().map(x -> m("Name", x.Name, "CategoryId", x.CategoryId)).collect(Collectors.toList()))).collect(Collectors.toList()));
    }

    private static final double[][] PRICE_BANDS = {{0, 3}, {3, 5}, {5, 10}, {10, 30}, {30, 100}, {100, 0}};
    private static final int[][] AMOUNT_BANDS = {{0, 100}, {100, 500}, {500, 0}};

    private Object filters(Req r) {
        String cid = r.p("Cid");
        Category c = cats.get(cid);
        List<Product> scope = products.values().stream().filter(p -> cid.isEmpty() || under(p, cid)).collect(Collectors.toList());
        List<Object> bl = brands.values().stream().filter(b -> scope.stream().anyMatch(p -> p.BrandId.equals(b.BrandId))).collect(Collectors.toList());
        List<Object> pl = new ArrayList<>(List.of(m("PriceBegin", "", "PriceEnd", "", "PriceName", "全部")));
        for (double[] b : PRICE_BANDS)
            if (scope.stream().anyMatch(p -> p.MarketPrice >= b[0] && (b[1] == 0 || p.MarketPrice < b[1])))
                pl.add(m("PriceBegin", String.valueOf((int) b[0]), "PriceEnd", b[1] == 0 ? "" : String.valueOf((int) b[1]), "PriceName", b[1] == 0 ? (int) b[0] + "元以上" : (int) b[0] + "-" + (int) b[1] + "元"));
        List<Object> al = new ArrayList<>(List.of(m("AmountBegin", "", "AmountEnd", "", "PriceName", "全部")));
        for (int[] b : AMOUNT_BANDS)
            if (scope.stream().anyMatch(p -> p.stock() >= b[0] && (b[1] == 0 || p.stock() < b[1])))
                al.add(m("AmountBegin", String.valueOf(b[0]), "AmountEnd", b[1] == 0 ? "" : String.valueOf(b[1]), "PriceName", b[1] == 0 ? "库存" + b[0] + "以上" : "库存" + b[0] + "-" + b[1]));
        List<Category> cl = c == null ? seed.categories.stream().flatMap(x -> x.children.stream()).collect(Collectors.toList())
            : c.children.isEmpty() ? List.of(c) : c.children;
        List<Object> cats2 = cl.stream().filter(x -> scope.stream().anyMatch(p -> under(p, x.CategoryId)))
            .map(x -> m("CategoryId", x.CategoryId, "Name", x.Name, "Description", x.Name, "ParentId", x.parent == null ? "" : x.parent.CategoryId)).collect(Collectors.toList());
        return ok(m("Brands", bl, "Price", pl, "Categories", cats2, "Amount", al));
    }

    private Object productList(Req r) {
        User u = users.get(r.p("UID"));
        String cid = r.p("Cid"), kw = r.p("Keyword").toLowerCase(Locale.ROOT), bid = r.p("BrandId");
        double bp = toDouble(r.p("BeginPrice"), -1), ep = toDouble(r.p("EndPrice"), -1);
        int ba = toInt(r.p("BeginAmount"), -1), ea = toInt(r.p("EndAmount"), -1);
        Predicate<Product> f = p -> p.OnSale
            && (cid.isEmpty() || under(p, cid))
            && (kw.isEmpty() || (p.ProductName + " " + brandName(p) + " " + catPath(p) + " " + p.Description + " " + p.skus.stream().map(s -> s.SKU).collect(Collectors.joining(" "))).toLowerCase(Locale.ROOT).contains(kw))
            && (bid.isEmpty() || p.BrandId.equals(bid))
            && (bp < 0 || p.MarketPrice >= bp) && (ep <= 0 || p.MarketPrice <= ep)
            && (ba < 0 || p.stock() >= ba) && (ea <= 0 || p.stock() <= ea);
        Comparator<Product> cmp = Comparator.comparingInt(p -> p.Sales);
        String dir = r.p("SortSales");
        if (!r.p("SortPrice").isEmpty()) { cmp = Comparator.comparingDouble(p -> p.MarketPrice); dir = r.p("SortPrice"); }
        else if (!r.p("SortComment").isEmpty()) { cmp = Comparator.comparingInt(p -> p.Comments); dir = r.p("SortComment"); }
        else if (!r.p("SortPublishTime").isEmpty()) { cmp = Comparator.comparingInt(p -> -p.PublishDays); dir = r.p("SortPublishTime"); }
        if (!"1".equals(dir)) cmp = cmp.reversed(); // "1" ascending, "0" (default) descending
        List<Object> all = products.values().stream().filter(f).sorted(cmp.thenComparing(p -> p.ProductId)).map(p -> m(
            "ProductId", p.ProductId, "ProductName", p.ProductName, "MarketPrice", money(p.MarketPrice), "DiscountShow", money(userPrice(u, p)),
            "IsHaveGoods", str(p.stock() > 0), "IsFav", str(isFav(u, p.ProductId)), "ImageUrl", p.img(),
            "Skus", p.skus.stream().map(s -> s.SKU).collect(Collectors.toList()))).collect(Collectors.toList());
        return ok(page(all, r.i("PageIndex", 1), r.i("PageSize", 16)));
    }

    private String catPath(Product p) { StringBuilder b = new StringBuilder(); for (Category c = cats.get(p.CategoryId); c != null; c = c.parent) b.append(c.Name).append(' '); return b.toString(); }

    private Object news(Req r) {
        String cls = r.p("ClassID");
        List<Object> l = seed.news.stream().filter(n -> cls.isEmpty() || cls.equals(n.ClassID)).sorted(Comparator.comparingInt(n -> n.Days)).limit(r.i("Top", 2000))
            .map(n -> m("ContentID", n.ContentID, "Title", n.Title, "Link", "http://b2b.shop.example/News/Detail/" + n.ContentID, "CreateDate", day(loaded.minusDays(n.Days))))
            .collect(Collectors.toList());
        return m("code", "0", "msg", "成功", "contentList", l);
    }

    // ---- product ----
    private Object detail(Req r) {
        Product p = products.get(r.p("ProductId"));
        if (p == null) return err("商品不存在");
        User u = user(r);
        Promo pr = p.PromoId == null ? null : promos.get(p.PromoId);
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        for (Sku s : p.skus)
            groups.computeIfAbsent(nz(s.Model), k -> new ArrayList<>()).add(m("Color", s.Color, "SAU", s.SAU, "DiscountPrice", money(userPrice(u, s)),
                "MarketPrice", money(p.price(s)), "SKUCode", s.SKU, "Stock", String.valueOf(s.total()), "IsShow", pr == null ? "" : pr.Title));
        List<Object> types = new ArrayList<>();
        groups.forEach((k, v) -> types.add(m("TypeName", k, "SKUList", v)));
        List<Object> gifts = new ArrayList<>();
        if (p.Gift != null && products.containsKey(p.Gift.ProductId)) {
            Product g = products.get(p.Gift.ProductId);
            gifts.add(m("DiscountProductId", toInt(g.ProductId, 0), "ProductFreePic", g.img(), "ProductName", g.ProductName, "DiscountValue", String.valueOf(p.Gift.Qty), "PurSkuQuantity", p.Gift.Need));
        }
        return ok(m("ProductId", p.ProductId, "ProductName", p.ProductName, "BrandId", p.BrandId, "BrandName", brandName(p), "Description", p.Description,
            "IsFav", str(isFav(u, p.ProductId)), "IsHaveGoods", str(p.stock() > 0), "LstStock", stocksOf(p), "Qty", u == null ? 0 : trade.count(u.UserID),
            "ImageUrl", p.imgs(), "MarketPrice", money(p.MarketPrice), "DiscountPrice", money(userPrice(u, p)), "TypeList", types, "LstExecuteProductDiscount", gifts));
    }

    private List<Object> stocksOf(Product p) {
        List<Object> l = new ArrayList<>(List.of(m("StockId", "0", "StockName", "全部仓库", "StockCode", "")));
        int i = 0;
        for (Warehouse w : warehouses.values()) { i++; if (p.skus.stream().anyMatch(s -> s.Stock.containsKey(w.StockCode))) l.add(m("StockId", String.valueOf(i), "StockName", w.StockName, "StockCode", w.StockCode)); }
        return l;
    }

    private Object skusByStock(Req r) {
        Product p = products.get(r.p("ProductId"));
        if (p == null) return err("商品不存在");
        String sc = r.p("StockCode");
        List<Object> l = new ArrayList<>();
        for (Sku s : p.skus) {
            if (!sc.isEmpty() && !s.Stock.containsKey(sc)) continue;
            int n = sc.isEmpty() ? s.total() : s.Stock.get(sc);
            l.add(m("ProductModel", s.Model, "ColorValue", s.Color, "DiscountPrice", money(p.price(s)), "SAU", s.SAU.get(0),
                "SkuPackageCar", s.SAU.get(s.SAU.size() - 1), "SKU", s.SKU, "StatusName", n > 0 ? "有货(" + n + ")" : "无货", "Stock", String.valueOf(n)));
        }
        return ok(m("skus", l));
    }

    private Object logBrowse(Req r) {
        User u = user(r);
        Product p = products.get(r.p("ProductId"));
        if (p == null) return err("商品不存在");
        if (u == null) return ok("");
        Browse b = new Browse(); b.LogId = String.valueOf(++seq); b.UserID = u.UserID; b.ProductId = p.ProductId; b.time = LocalDateTime.now().withNano(0);
        browse.add(b);
        return ok("");
    }

    private Object browseList(Req r) {
        User u = user(r) != null ? user(r) : users.get(r.p("uid"));
        if (u == null) return err("请先登录");
        Map<String, LinkedHashMap<String, Browse>> byDay = new TreeMap<>(Comparator.reverseOrder());
        browse.stream().filter(b -> b.UserID.equals(u.UserID)).sorted(Comparator.comparing((Browse b) -> b.time).reversed())
            .forEach(b -> byDay.computeIfAbsent(day(b.time), k -> new LinkedHashMap<>()).putIfAbsent(b.ProductId, b));
        List<Object> l = new ArrayList<>();
        byDay.forEach((d, items) -> l.add(m("LogDate", d, "LstResponseProductBrowseVmModels", items.values().stream().map(b -> {
            Product p = products.get(b.ProductId);
            return m("LogId", b.LogId, "ProductId", p.ProductId, "ProductName", p.ProductName, "ImageUrl", p.img().substring(1), "MarketPrice", money(p.MarketPrice), "LogTime", ts(b.time));
        }).collect(Collectors.toList()))));
        return ok(l.isEmpty() ? null : l); // no history: data null, which the app shows as its empty view
    }

    private Object clearBrowse(Req r) {
        User u = users.get(r.p("uid"));
        if (u == null) return err("请先登录");
        browse.removeIf(b -> b.UserID.equals(u.UserID));
        return ok("浏览记录已清空", null);
    }

    // ---- favourites ----
    private Object addFav(Req r) {
        User u = user(r);
        if (u == null) return err("请先登录");
        Product p = products.get(r.p("ProductId"));
        if (p == null) return err("商品不存在");
        if (!isFav(u, p.ProductId)) favs.add(new Fav(String.valueOf(++seq), u.UserID, p.ProductId));
        return ok("收藏成功", "");
    }

    private Object delFavByProduct(Req r) {
        User u = users.get(r.p("Uid"));
        if (u == null) return err("请先登录");
        boolean gone = favs.removeIf(f -> f.UserID.equals(u.UserID) && f.ProductId.equals(r.p("ProductId")));
        return gone ? ok("已取消收藏", "") : err("该商品未收藏");
    }

    private Object myFav(Req r) {
        User u = user(r);
        if (u == null) return err("请先登录");
        List<Object> l = new ArrayList<>();
        for (int i = favs.size() - 1; i >= 0; i--) {
            Fav f = favs.get(i);
            if (!f.UserID.equals(u.UserID)) continue;
            Product p = products.get(f.ProductId);
            l.add(m("FavId", f.FavId, "ProductId", p.ProductId, "ProductName", p.ProductName, "ImageUrl", p.img(), "IsOnSale", str(p.OnSale),
                "MarketPrice", money(p.MarketPrice), "SKUs", p.skus.stream().map(s -> s.SKU).collect(Collectors.toList())));
        }
        return ok(page(l, r.i("PageIndex", 1), r.i("PageSize", 6)));
    }

    private Object delFav(Req r) {
        User u = user(r);
        if (u == null) return err("请先登录");
        return favs.removeIf(f -> f.UserID.equals(u.UserID) && f.FavId.equals(r.p("FavId"))) ? ok("删除成功", "") : err("收藏不存在");
    }

    // ---- web pages ----
    String[] webPage(String path, String query) {
        if (path.startsWith("/MShop/p/ds/")) {
            Product p = products.get(path.substring(12).replaceAll("[/?].*", ""));
            if (p == null) return new String[] {"商品详情", "<p>商品不存在</p>"};
            return new String[] {p.ProductName, "<h3>" + esc(p.ProductName) + "</h3><p>品牌：" + esc(brandName(p)) + "</p><p>" + esc(p.Description) + "</p>"
                + "<img src=\"" + p.img() + "\" width=\"200\">"};
        }
        if (path.startsWith("/News/Detail/")) {
            String id = path.substring(13);
            return seed.news.stream().filter(n -> n.ContentID.equals(id)).findFirst()
                .map(n -> new String[] {n.Title, "<h3>" + esc(n.Title) + "</h3><p>" + esc(day(loaded.minusDays(n.Days))) + "</p><p>" + esc(n.Body) + "</p>"})
                .orElse(new String[] {"资讯", "<p>资讯不存在</p>"});
        }
        if (path.toLowerCase(Locale.ROOT).endsWith("/m/a/fp")) {
            String a = query == null ? "" : query.replaceAll("(?i).*\\bA=([^&]*).*", "$1");
            return new String[] {"修改密码", "<h3>找回/修改密码</h3><p>账号：" + esc(java.net.URLDecoder.decode(a, java.nio.charset.StandardCharsets.UTF_8)) + "</p><p>请联系客户经理重置密码。</p>"};
        }
        return null;
    }

    static String esc(String s) { return nz(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
