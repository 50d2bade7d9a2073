// Server stand-in for the shop's server: the data model (seed + live state) and small JSON/format helpers.
package shopstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

final class Data {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    // ---- seed file shape (field names follow seed.json) ----
    static final class Seed {
        Config config = new Config();
        List<Enterprise> enterprises = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<Category> categories = new ArrayList<>();
        List<Brand> brands = new ArrayList<>();
        List<Warehouse> warehouses = new ArrayList<>();
        List<Promo> promotions = new ArrayList<>();
        List<Product> products = new ArrayList<>();
        List<Flash> flashSales = new ArrayList<>();
        List<Map<String, String>> banners = new ArrayList<>();
        List<Map<String, String>> guides = new ArrayList<>();
        List<Map<String, String>> hotWords = new ArrayList<>();
        List<News> news = new ArrayList<>();
        List<Payment> payments = new ArrayList<>();
        List<Shipment> shipments = new ArrayList<>();
        List<Coupon> coupons = new ArrayList<>();
        List<Invoice> invoices = new ArrayList<>();
        List<PointLog> points = new ArrayList<>();
        List<Address> addresses = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
        List<SeedOrder> orders = new ArrayList<>();
        List<Map<String, String>> favorites = new ArrayList<>();
        List<Map<String, String>> browse = new ArrayList<>();
    }
    static final class Config { double FreeFreightOver = 500; int GuideVersion = 1; }
    static final class Enterprise {
        String EnterpriseID, EnterpriseName, PayType; double Discount = 1, RiskManagementAmount, OutDateAmount, SaveTotal, Balance;
    }
    static final class User {
        String UserID, account, password, NickName, TrueName, Phone, MobilePhone, Email, EnterpriseID,
               Sex = "1", Birthday = "null", Constellation = "1", PersonalStatus = "1", Singature = "";
        String gravatar; byte[] avatar; int avatarVer;
    }
    static final class Category {
        String CategoryId, Name, ImageUrl, LinkUrl = ""; List<Category> children = new ArrayList<>();
        transient Category parent; transient int level;
    }
    static final class Brand { String BrandId, BrandName, Logo; }
    static final class Warehouse { String StockCode, StockName; }
    static final class Promo { String Id, Title; double Threshold, Reduction; }
    static final class Gift { String ProductId; int Need, Qty; }
    static final class Sku {
        String SKU, Model, Color; double Price; List<String> SAU = new ArrayList<>();
        LinkedHashMap<String, Integer> Stock = new LinkedHashMap<>();
        transient Product product;
        int total() { return Stock.values().stream().mapToInt(Integer::intValue).sum(); }
        void take(int units) { // takes units from the warehouses in order (negative = return to the first)
            if (units < 0) { String k = Stock.keySet().iterator().next(); Stock.put(k, Stock.get(k) - units); return; }
            for (Map.Entry<String, Integer> e : Stock.entrySet()) { int t = Math.min(units, e.getValue()); e.setValue(e.getValue() - t); units -= t; }
        }
    }
    static final class Product {
        String ProductId, ProductName, BrandId, CategoryId, Description = "", PromoId; double MarketPrice;
        int Sales, Comments, PublishDays, Images = 2; boolean Hot, Rec, OnSale = true; Gift Gift;
        List<Sku> skus = new ArrayList<>();
        String img() { return "/images/product/" + ProductId + "_1.jpg"; }
        String imgs() { StringBuilder b = new StringBuilder(); for (int i = 1; i <= Math.max(1, Images); i++) b.append(i > 1 ? "," : "").append("/images/product/").append(ProductId).append('_').append(i).append(".jpg"); return b.toString(); }
        int stock() { return skus.stream().mapToInt(Sku::total).sum(); }
        double price(Sku s) { return s.Price > 0 ? s.Price : MarketPrice; }
    }
    static final class Flash {
        String CountDownId, Sku, Description = ""; double Price, Freight = -1; int StartMin, Minutes = 120, MinQty = 1, MaxQty = 5, BaseQty = 1, Qty = 100;
        transient LocalDateTime start, end;
        int state(LocalDateTime now) { return now.isBefore(start) ? 1 : now.isBefore(end) ? 0 : 2; } // 0 running, 1 coming, 2 over
    }
    static final class News { String ContentID, ClassID = "9", Title, Body; int Days; }
    static final class Payment { String PaymentId, PaymentName, Description = "", Tips = "", Bank = ""; boolean NoFlash; double MaxAmount; }
    static final class Shipment { String ShipmentId, ShipmentName, Description = ""; double Freight; List<String> Payments = new ArrayList<>(); }
    static final class Coupon {
        String CouponCode, UserID, CouponName; double CouponPrice, LimitPrice; int StartDays, EndDays; boolean Used, Combinable = true;
        transient String StartDate, EndDate;
    }
    static final class InvoiceLine { String ProductCode, Specification, ProductName, Unit; int Count; double Price, TaxaRate = 0.13; }
    static final class Invoice {
        String InvoiceID, UserID, InvoiceNo, PaymentCode, PaymentName, PurchaseName, MerchandisName; int Days;
        List<InvoiceLine> Lines = new ArrayList<>();
    }
    static final class PointLog { String UserID, Description, RuleName = ""; int Score, Days; transient String CreateDate; }
    static final class Address { String AddressId, UserID, ShipName, CelPhone, RegionFullName, Address; boolean IsDefault; }
    static final class Message { String MsgId, SendId, RecvId, Title, Content; int Minutes; boolean IsRead; transient String SendTime; }
    static final class SeedOrder { String UserID, Status, PaymentId, ShipmentId, AddressId, Remark = ""; int Days; List<List<String>> Lines = new ArrayList<>(); }

    // ---- live state ----
    static final class CartLine { String sku; int pack, qty; boolean sel = true; CartLine(String s, int p, int q) { sku = s; pack = p; qty = q; } }
    static final class OrderLine { String pid, sku, name, img, color; int pack, qty; double price, orig; boolean gift; }
    static final class Trace { String info, time, user; Trace(String i, String t, String u) { info = i; time = t; user = u; } }
    static final class Order {
        String OrderId, OrderCode, UserID, Status, PaymentId, ShipmentId, CreatedDate, Remark = "", ShipName, ShipAddress, Phone, FlashId, OrderType = "0";
        double ProductTotal, Freight, Coupon, Discount, Amount; boolean paid;
        List<OrderLine> lines = new ArrayList<>(); List<String> coupons = new ArrayList<>(); List<Trace> trace = new ArrayList<>();
    }
    static final class Fav { String FavId, UserID, ProductId; Fav(String f, String u, String p) { FavId = f; UserID = u; ProductId = p; } }
    static final class Browse { String LogId, UserID, ProductId; LocalDateTime time; }

    static Seed load(InputStream in) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { return GSON.fromJson(r, Seed.class); }
    }
    static Seed loadDefault(String path) throws IOException {
        if (path != null) return load(Files.newInputStream(Path.of(path)));
        InputStream in = Data.class.getResourceAsStream("/shopstub/seed.json");
        if (in == null) { Path p = Path.of("stubs/host/resources/shopstub/seed.json"); if (Files.exists(p)) in = Files.newInputStream(p); }
        if (in == null) throw new FileNotFoundException("shopstub/seed.json not on classpath");
        return load(in);
    }

    // ---- helpers ----
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }
    static String money(double d) { return String.format(Locale.ROOT, "%.2f", Math.round(d * 100) / 100.0); }
    static double round(double d) { return Math.round(d * 100) / 100.0; }
    static String ts(LocalDateTime t) { return t.format(TS); }
    static String day(LocalDateTime t) { return t.format(DAY); }
    static int toInt(String s, int def) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; } }
    static double toDouble(String s, double def) { try { return Double.parseDouble(s.trim()); } catch (Exception e) { return def; } }
    static String nz(String s) { return s == null ? "" : s; }
    static String str(boolean b) { return b ? "true" : "false"; }

    /** One page of a list as {PageSize, PageIndex, TotalRecord, List}. */
    static Map<String, Object> page(List<?> all, int index, int size) {
        if (index < 1) index = 1;
        if (size < 1) size = Math.max(1, all.size());
        int from = Math.min(all.size(), (index - 1) * size), to = Math.min(all.size(), from + size);
        return m("PageSize", size, "PageIndex", index, "TotalRecord", all.size(), "List", new ArrayList<>(all.subList(from, to)));
    }
}
