// Server stand-in for the shop's server: sign-in, profile, password, avatar, wallet, coupons, points, invoices, messages, feedback, join requests.
package shopstub;

import static shopstub.Data.*;
import static shopstub.Shop.err;
import static shopstub.Shop.ok;

import java.time.LocalDateTime;
import java.util.*;
import java.util.stream.Collectors;

final class Account {
    private final Shop s;
    Account(Shop s) { this.s = s; }

    int points(User u) { return s.seed.points.stream().filter(p -> p.UserID.equals(u.UserID)).mapToInt(p -> p.Score).sum(); }
    private String entName(User u) { Enterprise e = s.ents.get(u.EnterpriseID); return e == null ? "" : e.EnterpriseName; }

    Object login(Shop.Req r) {
        String a = r.p("account"), pw = r.p("password");
        if (a.isEmpty() || pw.isEmpty()) return m("code", "1", "msg", "请输入用户名和密码");
        User u = s.userByName(a);
        if (u == null || !u.password.equals(pw)) return m("code", "1", "msg", "用户名或密码错误");
        return m("code", "0", "msg", "登录成功", "userinfo", m("UserID", u.UserID, "UserName", u.account, "NickName", u.NickName, "TrueName", u.TrueName,
            "Points", String.valueOf(points(u)), "Phone", u.Phone, "Email", u.Email, "EnterpriseID", u.EnterpriseID, "EnterpriseName", entName(u),
            "ParentUserID", "", "ParentUserName", ""));
    }

    Object userInfo(Shop.Req r) {
        User u = s.user(r);
        if (u == null) return err("用户不存在");
        return ok(m("UserId", u.UserID, "UserName", u.account, "NickName", u.NickName, "Sex", u.Sex, "MobilePhone", u.MobilePhone, "Phone", u.Phone,
            "Email", u.Email, "Birthday", u.Birthday, "Constellation", u.Constellation, "PersonalStatus", u.PersonalStatus, "Singature", u.Singature,
            "EnterpriseName", entName(u)));
    }

    Object updateUser(Shop.Req r) {
        User u = s.user(r);
        if (u == null) return err("用户不存在");
        String email = r.p("Email");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err("邮箱格式不正确");
        if (r.p.containsKey("NickName") && r.p("NickName").isEmpty()) return err("昵称不能为空");
        String birthday = r.p("Birthday");
        if (!birthday.isEmpty() && !birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) return err("生日格式不正确");
        if (r.p.containsKey("TelPhone")) u.MobilePhone = r.p("TelPhone");
        if (r.p.containsKey("Birthday")) u.Birthday = birthday.isEmpty() ? "null" : birthday;
        if (r.p.containsKey("Constellation")) u.Constellation = r.p("Constellation");
        if (r.p.containsKey("PersonalStatus")) u.PersonalStatus = r.p("PersonalStatus");
        if (r.p.containsKey("Singature")) u.Singature = r.p("Singature");
        if (r.p.containsKey("Sex")) u.Sex = r.p("Sex");
        if (r.p.containsKey("Email")) u.Email = email;
        if (r.p.containsKey("NickName")) u.NickName = r.p("NickName");
        if (r.p.containsKey("Phone")) u.Phone = r.p("Phone");
        return ok("修改成功", "");
    }

    Object setPassword(Shop.Req r) {
        User u = s.userByName(r.p("UserName"));
        if (u == null) return err("用户不存在");
        String pw = r.p("NewPwd");
        if (pw.length() < 6) return err("新密码至少6位");
        u.password = pw;
        return ok("密码修改成功", "");
    }

    String avatarPath(User u) { return "/images/avatar/" + u.UserID + ".png" + (u.avatarVer > 0 ? "?v=" + u.avatarVer : ""); }

    Object getAvatar(Shop.Req r) {
        User u = s.user(r);
        if (u == null) return m("code", "1", "msg", "用户不存在", "GravatarPic", "");
        return m("code", "ok", "msg", "成功", "GravatarPic", avatarPath(u));
    }

    Object uploadAvatar(Shop.Req r) {
        User u = s.user(r);
        if (u == null && r.fileName != null) u = s.users.get(r.fileName.replaceAll("\\..*", "")); // the file part is named <UserId>.jpg
        if (u == null) return m("code", "1", "msg", "用户不存在", "GravatarPic", "");
        if (r.file == null || r.file.length == 0) return m("code", "1", "msg", "没有收到图片", "GravatarPic", "");
        u.avatar = r.file; u.avatarVer++;
        return m("code", "ok", "msg", "上传成功", "GravatarPic", avatarPath(u));
    }

    /** The stored avatar of a user id, or null. */
    byte[] avatar(String uid) { User u = s.users.get(uid); return u == null ? null : u.avatar; }

    Object wallet(Shop.Req r) {
        User u = s.user(r);
        if (u == null) return err("请先登录");
        Enterprise e = s.ents.get(u.EnterpriseID);
        LocalDateTime now = LocalDateTime.now();
        String d = day(now);
        long coupons = s.seed.coupons.stream().filter(c -> c.UserID.equals(u.UserID) && !c.Used && c.EndDate.compareTo(d) >= 0).count();
        List<Order> os = s.orders.stream().filter(o -> o.UserID.equals(u.UserID)).collect(Collectors.toList());
        return ok(m("balance", money(e == null ? 0 : e.Balance), "coupon", String.valueOf(coupons), "point", String.valueOf(points(u)),
            "invoice", String.valueOf(s.seed.invoices.stream().filter(i -> i.UserID.equals(u.UserID)).count()),
            "topayment", String.valueOf(os.stream().filter(o -> "等待付款".equals(o.Status)).count()),
            "todelivery", String.valueOf(os.stream().filter(o -> Set.of("等待处理", "正在处理").contains(o.Status)).count()),
            "toreturn", "0", "toevaluation", String.valueOf(os.stream().filter(o -> "已完成".equals(o.Status)).count()),
            "productbrowse", String.valueOf(s.browse.stream().filter(b -> b.UserID.equals(u.UserID)).map(b -> b.ProductId).distinct().count()),
            "favorate", String.valueOf(s.favs.stream().filter(f -> f.UserID.equals(u.UserID)).count()),
            "sysmessage", "0", "inbox", String.valueOf(s.seed.messages.stream().filter(m -> m.RecvId.equals(u.UserID) && !m.IsRead).count()),
            "sendmessage", String.valueOf(s.seed.messages.stream().filter(m -> m.SendId.equals(u.UserID)).count()), "outbox", "0"));
    }

    Object balance(Shop.Req r) {
        User u = s.userByName(r.p("UserName"));
        if (u == null) return err("用户不存在");
        Enterprise e = s.ents.get(u.EnterpriseID);
        if (e == null) return err("没有企业账户");
        return ok(m("PayType", e.PayType, "RiskManagementAmount", money(e.RiskManagementAmount), "OutDateAmount", money(e.OutDateAmount), "SaveTotal", money(e.SaveTotal),
            "Balance", money(e.Balance), "EnterpriseName", e.EnterpriseName));
    }

    Object coupons(Shop.Req r) {
        User u = s.user(r);
        if (u == null) return err("请先登录");
        int st = r.i("Status", 1);
        String d = day(LocalDateTime.now());
        List<Object> l = s.seed.coupons.stream().filter(c -> c.UserID.equals(u.UserID))
            .filter(c -> st == 2 ? c.Used : st == 3 ? !c.Used && c.EndDate.compareTo(d) < 0 : !c.Used && c.EndDate.compareTo(d) >= 0)
            .map(c -> m("CouponCode", c.CouponCode, "CouponName", c.CouponName, "CouponPrice", money(c.CouponPrice), "LimitPrice", money(c.LimitPrice),
                "StartDate", c.StartDate, "EndDate", c.EndDate, "Status", String.valueOf(st)))
            .collect(Collectors.toList());
        return ok(page(l, r.i("PageIndex", 1), r.i("PageSize", 100)));
    }

    Object points(Shop.Req r) {
        User u = s.user(r);
        if (u == null) return err("请先登录");
        List<Object> l = s.seed.points.stream().filter(p -> p.UserID.equals(u.UserID)).sorted(Comparator.comparing((PointLog p) -> p.CreateDate).reversed())
            .map(p -> m("Description", p.Description, "Score", String.valueOf(p.Score), "CreateDate", p.CreateDate, "RuleName", p.RuleName)).collect(Collectors.toList());
        return ok(m("TotalPoints", String.valueOf(points(u)), "Paged", page(l, r.i("PageIndex", 1), r.i("PageSize", 6))));
    }

    private double invTotal(Invoice i) { return i.Lines.stream().mapToDouble(l -> round(l.Price * l.Count)).sum(); }

    Object invoices(Shop.Req r) {
        User u = s.userByName(r.p("UserName"));
        if (u == null) u = s.user(r);
        if (u == null) return err("用户不存在");
        String uid = u.UserID, cond = r.p("Condition");
        LocalDateTime now = LocalDateTime.now();
        List<Object> l = s.seed.invoices.stream().filter(i -> i.UserID.equals(uid)).sorted(Comparator.comparingInt(i -> i.Days))
            .filter(i -> cond.isEmpty() || (i.InvoiceNo + i.MerchandisName + i.PaymentName).contains(cond))
            .map(i -> m("InvoiceID", i.InvoiceID, "InvoiceNo", i.InvoiceNo, "InvoiceDate", day(now.minusDays(i.Days)), "InvoiceYear", String.valueOf(now.minusDays(i.Days).getYear()),
                "PaymentCode", i.PaymentCode, "PaymentName", i.PaymentName, "CashAmount", money(invTotal(i)), "PurchaseName", i.PurchaseName, "MerchandisName", i.MerchandisName))
            .collect(Collectors.toList());
        return ok(page(l, r.i("PageIndex", 1), r.i("PageSize", 6)));
    }

    Object invoiceDetail(Shop.Req r) {
        Invoice inv = s.seed.invoices.stream().filter(i -> i.InvoiceID.equals(r.p("InvoiceID"))).findFirst().orElse(null);
        if (inv == null) return err("发票不存在");
        List<Object> l = inv.Lines.stream().map(x -> {
            double amt = round(x.Price * x.Count), tax = round(amt - amt / (1 + x.TaxaRate));
            return m("ProductCode", x.ProductCode, "Specification", x.Specification, "ProductName", x.ProductName, "Unit", x.Unit, "Count", String.valueOf(x.Count),
                "Price", money(x.Price), "CashAmount", money(amt), "TaxaRate", Math.round(x.TaxaRate * 100) + "%", "Taxation", money(tax));
        }).collect(Collectors.toList());
        return ok(page(l, r.i("PageIndex", 1), r.i("PageSize", 6)));
    }

    Object messages(Shop.Req r, boolean in) {
        User u = s.user(r);
        if (u == null) return err("请先登录");
        List<Object> l = s.seed.messages.stream().filter(x -> (in ? x.RecvId : x.SendId).equals(u.UserID))
            .sorted(Comparator.comparing((Message x) -> x.SendTime).thenComparing(x -> toInt(x.MsgId, 0)).reversed())
            .map(x -> {
                User from = s.users.get(x.SendId), to = s.users.get(x.RecvId);
                return m("MsgId", x.MsgId, "SendId", x.SendId, "SendUserName", in ? from.NickName : to.NickName, "RecvId", x.RecvId, "RecvUserName", to.NickName,
                    "SendTime", x.SendTime, "Title", x.Title, "Content", x.Content, "IsRead", str(x.IsRead));
            }).collect(Collectors.toList());
        return ok(page(l, r.i("PageIndex", 1), r.i("PageSize", 0)));
    }

    Object sendMessage(Shop.Req r) {
        User u = s.user(r);
        if (u == null) return err("请先登录");
        String name = r.p("RecvName");
        User to = s.users.values().stream().filter(x -> x.account.equals(name) || x.NickName.equals(name)).findFirst().orElse(null);
        if (to == null) return err("收件人不存在");
        if (r.p("Title").isEmpty() || r.p("Content").isEmpty()) return err("标题和内容不能为空");
        Message x = new Message();
        x.MsgId = String.valueOf(++s.seq); x.SendId = u.UserID; x.RecvId = to.UserID; x.Title = r.p("Title"); x.Content = r.p("Content");
        x.SendTime = ts(LocalDateTime.now().withNano(0));
        s.seed.messages.add(x);
        return ok("发送成功", "");
    }

    Object feedback(Shop.Req r) {
        if (r.p("Description").isEmpty()) return err("请填写反馈内容");
        s.feedback.add(m2(r, "UserName", "Description", "ContactInfo", "TypeName", "UserIP"));
        return m("code", "0", "msg", "提交成功，感谢您的反馈");
    }

    Object joinUs(Shop.Req r) {
        for (String k : List.of("CompanyName", "ContactName", "ContactTelephone"))
            if (r.p(k).isEmpty()) return err("请填写" + Map.of("CompanyName", "公司名称", "ContactName", "联系人", "ContactTelephone", "联系电话").get(k));
        s.joins.add(m2(r, "CompanyName", "CompanyAddress", "CompanyCity", "CompanyMonthly", "ContactName", "ContactTelephone", "ContactEmail", "Remark"));
        return m("code", "0", "msg", "申请已提交，我们会尽快与您联系");
    }

    private static Map<String, String> m2(Shop.Req r, String... keys) {
        Map<String, String> x = new LinkedHashMap<>();
        for (String k : keys) x.put(k, r.p(k));
        x.put("Time", ts(LocalDateTime.now().withNano(0)));
        return x;
    }
}
