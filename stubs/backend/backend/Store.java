// Stand-in for the app's server side: the in-memory store (seeded from seed.json) and one handler
// per endpoint the app calls under /webservice/, plus the Baidu reverse geocoder answer, the
// uploaded and seed pictures and the points-mall page. Backend does the HTTP and the DES; every
// reply here is {"meta":{"code":..,"desc":..},"data":..} with the fields the app's parsers read.
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * Unlike a real server, all records live in this object, start from seed.json on every run and are
 * lost when the JVM exits. Every entry point is synchronized on the Store, so requests are handled
 * strictly one at a time.
 */
public class Store {
	interface Handler {
		Map<String, Object> run(Req r);
	}

	/** A failed request: its meta code and desc. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String desc) {
			super(desc);
			this.code = code;
		}
	}

	static final class Req {
		final Map<String, String> p;
		final Map<String, byte[]> files;
		Map<String, Object> user;

		Req(Map<String, String> p, Map<String, byte[]> files) {
			this.p = p;
			this.files = files;
		}

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		int n(String k) {
			try {
				return Integer.parseInt(s(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		Map<String, Object> me() {
			if (user == null) {
				throw new Fail(401, "请先登录");
			}
			return user;
		}
	}

	private static final String[] TABLES = { "users", "traders", "goods", "wtb", "price", "delegate", "message", "point", "feedback", "doc", "ad" };
	private static final String[] GOODS_FIELDS = { "industry_id", "branch", "craft", "ingredient", "gloss", "ratio", "price", "weight", "unit", "uster",
			"qiangli", "nianli", "tiaogan", "mianjie", "maoyu", "batchnumber", "remark", "purpose", "color", "fiberlevel", "section", "functions", "fastness" };
	private static final String[] PROFILE = { "id", "username", "status", "mobile", "profile_picture", "score", "company_id", "company_name", "fav_trade",
			"fav_wtb", "anno_num", "type", "major", "area_id", "city", "address" };
	/** Status changes made by the platform's staff: table, status, who is told, message linkType, title. */
	private static final String[][] NOTICES = { { "goods", "1", "member_id", "13", "供货信息审核通过" }, { "goods", "2", "member_id", "14", "供货信息审核未通过" },
			{ "wtb", "1", "member_id", "15", "采购信息审核通过" }, { "wtb", "5", "member_id", "11", "采购信息审核未通过" }, { "wtb", "3", "member_id", "52", "采购已进入交易" },
			{ "wtb", "4", "member_id", "54", "采购交易完成" }, { "price", "1", "member_id", "17", "报价审核通过" }, { "price", "2", "member_id", "18", "报价审核未通过" },
			{ "delegate", "1", "supplier", "56", "采购申请进入洽谈" }, { "delegate", "2", "requester", "58", "采购订单进入交易" },
			{ "delegate", "3", "supplier", "60", "采购订单交易完成" }, { "delegate", "4", "supplier", "57", "采购订单已取消" } };

	private final Map<String, Object> cfg;
	private final List<Map<String, Object>> categories, places;
	private final Map<String, Map<String, Object>> cat = new HashMap<>(), place = new HashMap<>();
	private final Map<String, String> catUp = new HashMap<>(), placeUp = new HashMap<>();
	private final Map<String, List<Map<String, Object>>> t = new HashMap<>();
	private final Map<String, Handler> api = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private final Map<String, String> sms = new HashMap<>();
	private final Set<String> verified = new HashSet<>(), devices = new HashSet<>();
	private final Map<String, Integer> hot = new HashMap<>();
	private final Random random = new Random();
	private long seq;

	Store(InputStream seed) throws IOException {
		Map<String, Object> s = map(Backend.parse(new String(seed.readAllBytes(), StandardCharsets.UTF_8)));
		cfg = map(s.get("config"));
		categories = list(s.get("categories"));
		places = list(s.get("places"));
		index(categories, null, cat, catUp);
		index(places, null, place, placeUp);
		for (String k : TABLES) {
			t.put(k, list(s.getOrDefault(k, new ArrayList<>())));
		}
		for (Map<String, Object> u : t.get("users")) {
			for (String k : new String[] { "favGoods", "favWtb", "subs", "history" }) {
				u.putIfAbsent(k, new ArrayList<>());
			}
		}
		map(cfg.get("hot")).forEach((k, v) -> hot.put(k, ((Number) v).intValue()));
		seq = n(cfg, "nextId");
		routes();
	}

	// ---- for tests ----

	/** The last SMS code made for a mobile number, or null. */
	public synchronized String smsCode(String mobile) {
		return sms.get(mobile);
	}

	/** A copy of the records of one table (users, goods, wtb, price, delegate, message, point, feedback, doc, ...). */
	public synchronized List<Map<String, Object>> records(String table) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> r : t.get(table)) {
			l.add(new LinkedHashMap<>(r));
		}
		return l;
	}

	/**
	 * What the platform's staff does: sets fields of a record (e.g. the status of goods, wtb, price or
	 * delegate records, the reviewed fields of a purchase request, isFinal/finalPrice of an offer) and
	 * tells the user concerned of a new status the way the app's message types expect.
	 */
	public synchronized void staff(String table, String id, Map<String, ?> set) {
		Map<String, Object> rec = find(table, id);
		rec.putAll(set);
		if (set.containsKey("status")) {
			rec.put("modified_time", now());
			for (String[] n : NOTICES) {
				if (n[0].equals(table) && n[1].equals(String.valueOf(set.get("status")))) {
					String reason = set.containsKey("reason") ? String.valueOf(set.get("reason")) : "";
					msg(row("users", s(rec, n[2])), Integer.parseInt(n[3]), id, n[4], n[4] + (reason.isEmpty() ? "" : "：" + reason));
				}
			}
		}
	}

	/** What the platform's staff sets in the configuration (e.g. version, forceUpgrade, adON, a maintenance notice every call answers with); returns the old value. */
	public synchronized Object setting(String key, Object value) {
		return cfg.put(key, value);
	}

	// ---- dispatch ----

	synchronized Map<String, Object> call(String name, Map<String, String> p, Map<String, byte[]> files) {
		Handler h = api.get(name);
		if (h == null) {
			return meta(404, "接口不存在");
		}
		try {
			if (!s(cfg, "maintenance").isEmpty()) {
				throw new Fail(503, s(cfg, "maintenance"));
			}
			Req r = new Req(p, files);
			String uid = r.s("userID");
			if (!uid.isEmpty() && !uid.equals("0")) {
				r.user = row("users", uid);
				if (r.user == null || !s(r.user, "token").equals(r.s("accessToken"))) {
					throw new Fail(401, "登录信息已失效，请重新登录");
				}
			} else if (p.containsKey("accessToken") && !objs(cfg.get("guestTokens")).contains(r.s("accessToken"))) {
				throw new Fail(401, "登录信息已失效，请重新登录");
			}
			return h.run(r);
		} catch (Fail f) {
			return meta(f.code, f.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			return meta(500, "服务器错误");
		}
	}

	private void on(String name, Handler h) {
		api.put(name, h);
	}

	private void routes() {
		// start, user, account
		on("version", r -> ok("", obj("version", n(cfg, "version"), "isForceUpgrade", Boolean.TRUE.equals(cfg.get("forceUpgrade")), "desc", s(cfg, "versionDesc"), "URL", s(cfg, "versionURL"))));
		on("initUserInfo", r -> with(ok("", profile(r.user)), "accessToken", r.user == null ? r.s("accessToken") : s(r.user, "token")));
		on("login", r -> {
			Map<String, Object> u = first("users", "mobile", r.s("mobile"));
			if (u == null || r.s("password").isEmpty() || !s(u, "password").equals(r.s("password"))) {
				throw new Fail(403, "手机号或密码错误");
			}
			boolean bind = r.s("isWeixinBind").equals("1");
			if (bind) {
				bindWeixin(u, r);
			}
			return signIn(u, bind ? "绑定成功" : "登录成功");
		});
		on("weixinlogin", r -> {
			Map<String, Object> u = r.s("unionid").isEmpty() ? null : first("users", "unionid", r.s("unionid"));
			if (u == null) {
				throw new Fail(601, "该微信尚未绑定账号");
			}
			return signIn(u, "登录成功");
		});
		on("sms", r -> smsCode(r, false));
		on("findPasswordSms", r -> smsCode(r, true));
		on("findPassword", r -> {
			if (r.s("password").isEmpty()) {
				throw new Fail(400, "密码不能为空");
			}
			r.me().put("password", r.s("password"));
			return ok("密码重置成功", obj("userID", id(r.me())));
		});
		on("register", r -> {
			String mobile = r.s("mobile");
			if (first("users", "mobile", mobile) != null) {
				throw new Fail(409, "该手机号已注册");
			}
			if (!verified.contains(mobile)) {
				throw new Fail(400, "请先验证手机号");
			}
			if (r.s("password").isEmpty() || r.s("nickname").isEmpty() || r.s("companyName").isEmpty()) {
				throw new Fail(400, "注册信息不完整");
			}
			Map<String, Object> u = obj("id", next(), "mobile", mobile, "password", r.s("password"), "username", r.s("nickname"), "type", r.s("typeID"),
					"company_id", next(), "company_name", r.s("companyName"), "status", s(cfg, "newUserStatus"), "major", "", "area_id",
					place.containsKey(r.s("cityID")) ? r.s("cityID") : "", "address", "", "latitude", r.s("latitude"), "longitude", r.s("longitude"),
					"profile_picture", s(cfg, "defaultAvatar"), "score", 0, "code", "", "invitedBy", "", "token", "", "unionid", "");
			u.put("code", "ZS" + s(u, "id"));
			for (String k : new String[] { "favGoods", "favWtb", "subs", "history" }) {
				u.put(k, new ArrayList<>());
			}
			if (r.s("isWeixinBind").equals("1")) {
				bindWeixin(u, r);
			}
			t.get("users").add(u);
			verified.remove(mobile);
			point(u, "注册奖励", task("1"));
			msg(u, 1, "", "欢迎加入", "注册成功，完善公司信息后即可发布采购和供货。");
			return ok("注册成功", obj("userID", id(u)));
		});
		on("changePassword", r -> {
			if (!s(r.me(), "password").equals(r.s("oldPass"))) {
				throw new Fail(400, "原密码错误");
			}
			if (r.s("newPass").isEmpty()) {
				throw new Fail(400, "新密码不能为空");
			}
			r.me().put("password", r.s("newPass"));
			return ok("密码修改成功", null);
		});
		on("updateUsername", r -> update(r, "username", "nickname"));
		on("updateCompany", r -> update(r, "company_name", "companyName"));
		on("updateMajor", r -> {
			r.me().put("major", r.s("major"));
			return ok("修改成功", null);
		});
		on("updateAddress", r -> {
			if (!r.s("area_id").isEmpty() && !place.containsKey(r.s("area_id"))) {
				throw new Fail(404, "地区不存在");
			}
			r.me().put("area_id", r.s("area_id"));
			r.me().put("address", r.s("address"));
			return ok("修改成功", null);
		});
		on("updatePhone", r -> {
			String phone = r.s("phone");
			Map<String, Object> other = first("users", "mobile", phone);
			if (other != null && other != r.me()) {
				throw new Fail(409, "该手机号已被使用");
			}
			if (r.s("smsCode").isEmpty() || !r.s("smsCode").equals(sms.get(phone))) {
				throw new Fail(400, "验证码错误");
			}
			r.me().put("mobile", phone);
			sms.remove(phone);
			return ok("手机号修改成功", null);
		});
		on("updateAvatar", r -> {
			String[] img = upload(r, "avatarImg");
			r.me().put("profile_picture", img[1]);
			return ok("头像修改成功", obj("imageUrl", img[1], "imageID", img[0]));
		});
		on("sendFeedback", r -> {
			if (r.s("content").isBlank()) {
				throw new Fail(400, "反馈内容不能为空");
			}
			t.get("feedback").add(obj("id", next(), "userId", id(r.me()), "content", r.s("content"), "date", now(), "type", 0, "platform", r.s("platform"),
					"targetVersion", r.s("targetVersion")));
			return ok("感谢您的反馈", null);
		});
		on("fetchFeedback", r -> ok("", rows(page(sorted(where("feedback", "userId", id(r.me())), "date"), r), f -> obj("date", s(f, "date"), "content", s(f, "content"), "type", n(f, "type")))));

		// cities and location
		on("fetchCityCategory", r -> {
			Map<String, List<Object>> byLetter = new TreeMap<>();
			for (Map<String, Object> pr : places) {
				for (Map<String, Object> c : list(pr.get("child"))) {
					byLetter.computeIfAbsent(s(c, "letter"), k -> new ArrayList<>()).add(pick(c, "id", "name"));
				}
			}
			Map<String, Object> data = new LinkedHashMap<>();
			byLetter.forEach((k, v) -> data.put(k, obj("prefix", k, "children", v)));
			return ok("", data);
		});
		on("fetchCityArea", r -> {
			Map<String, Object> c = place.get(r.s("cityID"));
			if (c == null) {
				throw new Fail(404, "城市不存在");
			}
			Map<String, Object> children = new LinkedHashMap<>();
			for (Map<String, Object> a : list(c.get("child"))) {
				children.put(String.valueOf(children.size()), pick(a, "id", "name"));
			}
			return ok("", obj("id", s(c, "id"), "name", s(c, "name"), "children", children));
		});
		on("getCityID", r -> {
			String name = r.s("cityName").replace("市", "");
			for (Map<String, Object> pr : places) {
				for (Map<String, Object> c : list(pr.get("child"))) {
					if (!name.isEmpty() && s(c, "name").replace("市", "").equals(name)) {
						return ok("当前城市：" + s(c, "name"), obj("ID", s(c, "id"), "parentID", s(pr, "id")));
					}
				}
			}
			throw new Fail(404, "暂未开通该城市");
		});

		// home, categories, option lists
		on("initHomeViewData", r -> {
			List<Object> recommend = rows(sorted(pub("wtb", 1, 2), "modified_time"), w -> wtbJson(w, r.user));
			return ok("", obj("skuNum", (long) pub("goods", 1).size(), "isAdON", t.get("ad").isEmpty() || Boolean.FALSE.equals(cfg.get("adON")) ? 0 : 1, "recommendWTB",
					recommend.subList(0, Math.min(5, recommend.size())), "ads", rows(t.get("ad"), a -> pick(a, "id", "title", "imgURL", "linkURL"))));
		});
		on("fetchIndustryCategory", r -> ok("", categories));
		on("fetchCraft", r -> {
			Map<String, Object> crafts = map(map(cfg.get("options")).get("craft"));
			String top = cat.containsKey(r.s("industryID")) ? top(r.s("industryID")) : "";
			return ok("", obj("craft", crafts.getOrDefault(top, crafts.get("default"))));
		});
		option("fetchPurpose", "purpose", "purpose");
		option("fetchGloss", "gloss", "gloss");
		option("fetchCommonBranch", "branch", "commonBranch");
		option("fetchFiberBranch", "branch", "fiberBranch");
		option("fetchRatio", "ratio", "ratio");

		// public lists, search, details
		on("fetchGoods", r -> ok("", rows(page(goods(pub("goods", 1), r), r), g -> goodsJson(g, r.user))));
		on("fetchWtb", r -> ok("", rows(page(wtbs(pub("wtb", 1, 2, 3, 4), r), r), w -> wtbJson(w, r.user))));
		on("filterSearch", this::search);
		on("getSearchHistory", r -> ok("", obj("content", r.user == null ? "" : String.join(",", rows(objs(r.user.get("history")), String::valueOf).toArray(new String[0])))));
		on("getTopSearches", r -> {
			List<String> keys = new ArrayList<>(hot.keySet());
			keys.sort(Comparator.comparing((String k) -> -hot.get(k)).thenComparing(k -> k));
			return ok("", obj("content", String.join(",", keys.subList(0, Math.min(10, keys.size())))));
		});
		on("clearSearchHistory", r -> {
			objs(r.me().get("history")).clear();
			return ok("搜索记录已清空", null);
		});
		on("fetchGoodsDetail", r -> {
			Map<String, Object> g = find("goods", r.s("goodsID"));
			g.put("view_num", n(g, "view_num") + 1);
			return ok("", goodsJson(g, r.user));
		});
		on("fetchWtbDetail", r -> {
			Map<String, Object> w = find("wtb", r.s("WtbID"));
			w.put("view_num", n(w, "view_num") + 1);
			return ok("", wtbJson(w, r.user));
		});
		on("fetchActualsFields", r -> ok("", actuals(r).get("fields")));
		on("fetchActualsImage", r -> ok("", actuals(r).get("images")));
		on("fetchActualsComments", r -> {
			List<Map<String, Object>> c = list(actuals(r).get("comments"));
			return ok("", obj("commentNum", c.size(), "commentData", rows(page(c, r), m -> {
				Map<String, Object> tr = row("traders", s(m, "trader_id"));
				return obj("trader_id", s(m, "trader_id"), "avatar", s(tr, "avatar"), "trader_name", s(tr, "name"), "mobile", s(tr, "mobile"), "comment",
						s(m, "comment"), "time", s(m, "time"));
			})));
		});

		// collect and subscribe
		on("collectGoods", r -> collect(r, "goods", "favGoods", r.s("goodsID")));
		on("collectWtb", r -> collect(r, "wtb", "favWtb", r.s("wtbID")));
		on("myCollectGoods", r -> ok("", rows(page(favs(r.me(), "favGoods", "goods"), r), g -> goodsJson(g, r.user))));
		on("myCollectWtb", r -> ok("", rows(page(favs(r.me(), "favWtb", "wtb"), r), w -> wtbJson(w, r.user))));
		on("batchDeleteCollect", r -> {
			objs(r.me().get(r.s("goods_type").equals("1") ? "favWtb" : "favGoods")).removeAll(Arrays.asList(r.s("goodsID").split(",")));
			return ok("删除成功", null);
		});
		on("isShowSubscriptions", r -> ok("", obj("code", list(r.me().get("subs")).isEmpty() ? 1 : 0)));
		on("fetchMySubscriptions", r -> ok("", rows(list(r.me().get("subs")), sub -> {
			List<Object> ids = new ArrayList<>();
			List<String> names = new ArrayList<>();
			for (String i : s(sub, "industryids").split(",")) {
				if (cat.containsKey(i)) {
					ids.add(obj("industryid", i, "name", s(cat.get(i), "name")));
					names.add(s(cat.get(i), "name"));
				}
			}
			boolean fresh = subWtbs(sub).stream().anyMatch(w -> s(w, "modified_time").compareTo(s(sub, "seen")) > 0);
			return obj("categoryid", s(sub, "categoryid"), "name", s(cat.get(s(sub, "categoryid")), "name"), "hasNewWTB", fresh ? 1 : 0, "industryidName",
					String.join("/", names), "industryids", ids);
		})));
		on("subscripeWTB", r -> {
			List<Object> subs = new ArrayList<>();
			for (Map<String, Object> e : r.s("subJSON").isBlank() ? new ArrayList<Map<String, Object>>() : list(Backend.parse(r.s("subJSON")))) {
				if (!cat.containsKey(s(e, "categoryid"))) {
					throw new Fail(404, "品类不存在");
				}
				Map<String, Object> old = sub(r.me(), s(e, "categoryid"));
				subs.add(obj("categoryid", s(e, "categoryid"), "industryids", s(e, "industryids"), "seen", old == null ? "" : s(old, "seen")));
			}
			r.me().put("subs", subs);
			return ok("订阅成功", null);
		});
		on("fetchSubscripeListByCategoryID", r -> {
			Map<String, Object> sub = sub(r.me(), r.s("categoryID"));
			if (sub == null) {
				throw new Fail(404, "尚未订阅该品类");
			}
			List<Map<String, Object>> l = sorted(subWtbs(sub), "modified_time");
			if (r.n("page") <= 1) {
				sub.put("seen", now());
			}
			return ok("", rows(page(l, r), w -> wtbJson(w, r.user)));
		});

		// publish, offer, ask to buy
		on("addWtb", r -> {
			Map<String, Object> u = company(r.me());
			if (r.s("content").isBlank()) {
				throw new Fail(400, "采购描述不能为空");
			}
			String id = next();
			t.get("wtb").add(obj("id", id, "member_id", id(u), "content", r.s("content"), "wtbSN", "CG" + id, "status", 0, "reason", "", "industry_id", "",
					"weight", "", "area_id", "", "view_num", 0, "trader", trader(id), "create_time", now(), "modified_time", now()));
			point(u, "发布采购", task("4"));
			msg(u, 11, id, "采购信息已提交", "您的采购信息已提交，交易员审核后发布。");
			return ok("发布成功", null);
		});
		on("updateWtb", r -> {
			Map<String, Object> w = mine("wtb", r.s("wtbID"), r.me(), "member_id");
			if (n(w, "status") != 0 && n(w, "status") != 5) {
				throw new Fail(400, "该采购已审核通过，不能修改");
			}
			if (r.s("content").isBlank()) {
				throw new Fail(400, "采购描述不能为空");
			}
			w.putAll(obj("content", r.s("content"), "status", 0, "reason", "", "modified_time", now()));
			return ok("修改成功", null);
		});
		on("productPrice", r -> {
			Map<String, Object> u = company(r.me()), w = find("wtb", r.s("wtbID"));
			if (n(w, "status") != 1 && n(w, "status") != 2) {
				throw new Fail(400, "该采购已停止报价");
			}
			if (s(w, "member_id").equals(id(u))) {
				throw new Fail(400, "不能给自己的采购报价");
			}
			if (num(r.s("price")) <= 0) {
				throw new Fail(400, "报价金额不正确");
			}
			String id = next();
			t.get("price").add(obj("id", id, "wtbID", id(w), "member_id", id(u), "price", r.s("price"), "remark", r.s("remark"), "status", 0, "reason", "",
					"isFinal", 0, "finalPrice", "", "finalWeight", "", "transStatus", 0, "createdTime", now()));
			w.put("status", 2);
			msg(u, 11, id, "报价已提交", "您对采购" + s(w, "wtbSN") + "的报价已提交，等待审核。");
			msg(row("users", s(w, "member_id")), 51, id(w), "收到新的报价", s(u, "company_name") + "对您的采购" + s(w, "wtbSN") + "报价" + r.s("price") + "元");
			return ok("报价成功", null);
		});
		on("delegateNegotiation", r -> {
			Map<String, Object> u = company(r.me()), g = find("goods", r.s("tradeID"));
			if (n(g, "status") != 1) {
				throw new Fail(400, "该供货已下架");
			}
			if (s(g, "member_id").equals(id(u))) {
				throw new Fail(400, "不能采购自己的供货");
			}
			String id = next();
			t.get("delegate").add(obj("id", id, "goodsID", id(g), "requester", id(u), "supplier", s(g, "member_id"), "remark", r.s("remark"), "status", 0,
					"reason", "", "finalPrice", "", "finalWeight", "", "delegateSN", "DG" + id, "trader", trader(id), "createTime", now()));
			msg(u, 19, id, "采购申请已提交", "您对" + s(cat.get(s(g, "industry_id")), "name") + "的采购申请已提交，交易员将尽快与您联系。");
			msg(row("users", s(g, "member_id")), 64, id, "收到采购申请", s(u, "company_name") + "申请采购您的" + s(cat.get(s(g, "industry_id")), "name"));
			return ok("申请已提交", null);
		});
		on("addGoods", r -> saveGoods(r, null));
		on("updateGoods", r -> saveGoods(r, mine("goods", r.s("goodsID"), r.me(), "member_id")));
		on("batchUpdate", r -> {
			for (Map<String, Object> g : mineList(r, "goods", r.s("tradesID"))) {
				g.put("modified_time", now());
			}
			return ok("更新成功", null);
		});
		on("outOfStock", r -> {
			for (Map<String, Object> g : mineList(r, "goods", r.s("tradesID"))) {
				g.put("status", 3);
				g.put("modified_time", now());
			}
			return ok("下架成功", null);
		});

		// my goods, offers, purchase requests and orders
		on("fetchMyGoods", r -> ok("", rows(page(sorted(owned(r, "goods", "member_id", false), "modified_time"), r), g -> {
			Map<String, Object> j = goodsJson(g, r.user);
			j.put("industry_tag", String.valueOf(j.get("industry_tag")));
			return j;
		})));
		on("fetchMyGoodsDetail", r -> ok("", goodsJson(mine("goods", r.s("goodsID"), r.me(), "member_id"), r.user)));
		on("fetchMyPrice", r -> ok("", rows(page(sorted(owned(r, "price", "member_id", false), "createdTime"), r), this::priceJson)));
		on("fetchMyPriceDetail", r -> ok("", priceJson(mine("price", r.s("priceID"), r.me(), "member_id"))));
		on("fetchMyWtb", r -> ok("", rows(page(sorted(owned(r, "wtb", "member_id", true), "modified_time"), r), w -> wtbJson(w, r.user))));
		on("fetchMyWtbDetail", r -> {
			Map<String, Object> w = mine("wtb", r.s("wtbID"), r.me(), "member_id"), j = wtbJson(w, r.user);
			double price = 0, weight = 0;
			for (Map<String, Object> p : finals(w)) {
				price += num(s(p, "finalPrice"));
				weight += num(s(p, "finalWeight"));
			}
			String sumPrice = finals(w).isEmpty() ? "--" : fmt(price), sumWeight = finals(w).isEmpty() ? "--" : fmt(weight);
			j.putAll(obj("finalPriceSum", sumPrice, "finalWeightSum", sumWeight, "finalPrice", sumPrice, "finalWeight", sumWeight, "offerCompany",
					rows(offers(w), this::offerJson), "suppliers", rows(finals(w), this::supplierJson), "tradingCertificates", docs("wtbID", id(w))));
			return ok("", j);
		});
		on("fetchMyWtbPriceHistroy", r -> ok("", rows(offers(mine("wtb", r.s("wtbID"), r.me(), "member_id")), this::offerJson)));
		on("fetchWtbDealDoc", r -> ok("", rows(finals(mine("wtb", r.s("wtbID"), r.me(), "member_id")), this::supplierJson)));
		on("fetchMyDelegate", r -> ok("", rows(page(sorted(owned(r, "delegate", "requester", false), "createTime"), r), d -> delegateJson(d, r.user))));
		on("fetchMyDelegateDetail", r -> ok("", delegateJson(mine("delegate", r.s("delegateID"), r.me(), "requester"), r.user)));
		on("myAcceptedDelegate", r -> ok("", rows(page(sorted(owned(r, "delegate", "supplier", false), "createTime"), r), d -> delegateJson(d, r.user))));
		on("fetchAcceptDelegateDetail", r -> ok("", delegateJson(mine("delegate", r.s("delegateID"), r.me(), "supplier"), r.user)));
		on("tradesDashboard", r -> dashboard(r, true));
		on("wtbDashboard", r -> dashboard(r, false));

		// trade certificates
		on("uploadWtbDealdoc", r -> {
			Map<String, Object> w, p = null;
			if (r.s("wtbID").isEmpty()) {
				w = mine("wtb", r.s("pid"), r.me(), "member_id");
			} else {
				w = mine("wtb", r.s("wtbID"), r.me(), "member_id");
				p = find("price", r.s("pid"));
				if (!s(p, "wtbID").equals(id(w))) {
					throw new Fail(400, "报价与采购不符");
				}
			}
			return dealdoc(r, obj("wtbID", id(w), "priceID", p == null ? "" : id(p), "delegateID", ""));
		});
		on("uploadDelegateDealdoc", r -> dealdoc(r, obj("wtbID", "", "priceID", "", "delegateID", id(mine("delegate", r.s("delegateID"), r.me(), "requester")))));
		on("deleteDealDoc", r -> {
			String type = r.s("type"), pid = r.s("pID");
			if (type.equals("2")) {
				mine("delegate", pid, r.me(), "requester");
			} else {
				mine("wtb", pid, r.me(), "member_id");
			}
			boolean gone = t.get("doc").removeIf(d -> type.equals("3") ? s(d, "id").equals(r.s("imageID")) && s(d, "wtbID").equals(pid)
					: s(d, "imgURL").equals(r.s("dealDocUrl")) && s(d, type.equals("2") ? "delegateID" : "wtbID").equals(pid));
			if (!gone) {
				throw new Fail(404, "交易凭证不存在");
			}
			return ok("删除成功", null);
		});

		// messages, points, invitations
		on("getMessage", r -> {
			List<Map<String, Object>> l = page(sorted(where("message", "userId", id(r.me())), "time"), r);
			List<Object> out = rows(l, m -> pick(m, "id", "title", "time", "content", "app_content", "linkID"));
			for (int i = 0; i < l.size(); i++) {
				map(out.get(i)).putAll(obj("status", n(l.get(i), "status"), "linkType", n(l.get(i), "linkType")));
				l.get(i).put("status", 1);
			}
			return ok("", out);
		});
		on("initScoreData", r -> {
			List<Object> details = rows(sorted(where("point", "userId", id(r.me())), "created"), this::pointJson);
			return with(ok("", obj("point", String.valueOf(n(r.me(), "score")), "overdue", "0", "countdown", n(cfg, "mallCountdown"), "details",
					details.subList(0, Math.min(5, details.size())))), "accessToken", s(r.me(), "token"));
		});
		on("fetchPointLog", r -> ok("", rows(page(sorted(where("point", "userId", id(r.me())), "created"), r), this::pointJson)));
		on("fetchTaskPoint", r -> {
			r.me();
			return ok("", cfg.get("tasks"));
		});
		on("duibaLogin", r -> ok("", obj("content", "", "loginUrl", s(cfg, "mallHost") + "/mall/index.html?uid=" + id(r.me()) + "&credits=" + n(r.me(), "score"))));
		on("getMyInviteCode", r -> with(ok("", obj("code", s(r.me(), "code"), "is_invited", s(r.me(), "invitedBy").isEmpty() ? 1 : 2)), "accessToken",
				s(r.me(), "token")));
		on("bindInvideCode", r -> {
			Map<String, Object> u = r.me(), ref = r.s("code").isBlank() ? null : first("users", "code", r.s("code").trim());
			if (ref == null) {
				throw new Fail(404, "推荐码不存在");
			}
			if (ref == u) {
				throw new Fail(400, "不能填写自己的推荐码");
			}
			if (!s(u, "invitedBy").isEmpty()) {
				throw new Fail(400, "您已绑定过推荐码");
			}
			if (!r.s("device_id").isEmpty() && !devices.add(r.s("device_id"))) {
				throw new Fail(400, "该设备已绑定过推荐码");
			}
			u.put("invitedBy", id(ref));
			int bonus = n(cfg, "inviteBonus");
			point(u, "填写推荐码", bonus);
			point(ref, "推荐好友", bonus);
			msg(u, 1, "", "推荐码验证成功", "您已获得" + bonus + "积分");
			msg(ref, 1, "", "好友填写了您的推荐码", mask(s(u, "mobile")) + "填写了您的推荐码，您获得" + bonus + "积分");
			return ok("推荐码验证成功", null);
		});
		on("fetchInviteLog", r -> ok("", rows(page(where("users", "invitedBy", id(r.me())), r), u -> obj("mobile", mask(s(u, "mobile")), "status", "已注册",
				"point", "+" + n(cfg, "inviteBonus")))));
	}

	private void option(String name, String field, String key) {
		on(name, r -> ok("", obj(field, s(map(cfg.get("options")), key))));
	}

	// ---- handlers' helpers ----

	private Map<String, Object> signIn(Map<String, Object> u, String desc) {
		u.put("token", UUID.randomUUID().toString().replace("-", ""));
		return with(ok(desc, obj("userID", id(u))), "accessToken", s(u, "token"));
	}

	private void bindWeixin(Map<String, Object> u, Req r) {
		Map<String, Object> other = r.s("unionid").isEmpty() ? null : first("users", "unionid", r.s("unionid"));
		if (r.s("unionid").isEmpty() || other != null && other != u) {
			throw new Fail(400, r.s("unionid").isEmpty() ? "微信授权信息缺失" : "该微信已绑定其他账号");
		}
		u.put("unionid", r.s("unionid"));
		u.put("openid", r.s("openid"));
	}

	private Map<String, Object> smsCode(Req r, boolean registered) {
		String mobile = r.s("mobile");
		if (!mobile.matches("1\\d{10}")) {
			throw new Fail(400, "手机号格式不正确");
		}
		Map<String, Object> u = first("users", "mobile", mobile);
		if (registered && u == null) {
			throw new Fail(404, "该手机号尚未注册");
		}
		if (!registered && u != null) {
			throw new Fail(409, "该手机号已注册");
		}
		if (r.s("type").equals("1")) {
			if (!r.s("valideCode").equals(sms.get(mobile))) {
				throw new Fail(400, "验证码错误");
			}
			verified.add(mobile);
			if (!registered) {
				return ok("验证成功", null);
			}
			if (s(u, "token").isEmpty()) {
				u.put("token", UUID.randomUUID().toString().replace("-", ""));
			}
			return with(ok("验证成功", obj("userID", id(u))), "accessToken", s(u, "token"));
		}
		// No text message is sent. The six-digit code is only printed to standard output and kept
		// in sms, where a test reads it back through Backend.smsCode; a later request for the same
		// number replaces it.
		String code = String.format("%06d", random.nextInt(1000000));
		sms.put(mobile, code);
		System.out.println("[backend] SMS to " + mobile + ": 您的验证码是" + code);
		return ok("验证码已发送", null);
	}

	private Map<String, Object> update(Req r, String field, String param) {
		if (r.s(param).isBlank()) {
			throw new Fail(400, "内容不能为空");
		}
		r.me().put(field, r.s(param));
		return ok("修改成功", null);
	}

	private Map<String, Object> company(Map<String, Object> u) {
		if (s(u, "status").equals("2") || s(u, "status").equals("4")) {
			throw new Fail(403, "公司信息审核通过后，才可以操作～");
		}
		return u;
	}

	private Map<String, Object> saveGoods(Req r, Map<String, Object> g) {
		Map<String, Object> u = company(r.me());
		if (!cat.containsKey(r.s("industry_id")) || !list(cat.get(r.s("industry_id")).get("child")).isEmpty()) {
			throw new Fail(400, "请选择品类");
		}
		if (num(r.s("price")) <= 0 || num(r.s("weight")) <= 0) {
			throw new Fail(400, "请填写价格和数量");
		}
		if (!place.containsKey(r.s("warehouse"))) {
			throw new Fail(400, "请选择仓库地址");
		}
		boolean add = g == null;
		if (add) {
			g = obj("id", next(), "member_id", id(u), "ispaohuo", 0, "is_actuals", 0, "view_num", 0, "create_time", now());
			g.put("sn", "GH" + s(g, "id"));
			t.get("goods").add(g);
		}
		for (String k : GOODS_FIELDS) {
			g.put(k, r.s(k));
		}
		g.putAll(obj("unit", r.s("unit").isEmpty() ? "吨" : r.s("unit"), "area_id", r.s("warehouse"), "status", 0, "reason", "", "update_time", now(),
				"modified_time", now()));
		if (add) {
			point(u, "发布供货", task("3"));
		}
		msg(u, 11, id(g), add ? "供货信息已提交" : "供货信息已修改", "您的" + s(cat.get(s(g, "industry_id")), "name") + "供货信息已提交，等待审核。");
		return ok(add ? "发布成功，等待审核" : "修改成功，等待审核", null);
	}

	private Map<String, Object> collect(Req r, String table, String key, String id) {
		find(table, id);
		List<Object> fav = objs(r.me().get(key));
		boolean add = r.s("type").equals("1");
		fav.remove(id);
		if (add) {
			fav.add(0, id);
		}
		return ok(add ? "收藏成功" : "已取消收藏", obj("fav_num", String.valueOf(favCount(key, id))));
	}

	private Map<String, Object> search(Req r) {
		boolean goods = !r.s("type").equals("1");
		Req f = new Req(new HashMap<>(r.p), r.files);
		List<String> words = new ArrayList<>();
		Map<String, Object> props = null;
		String content = r.s("content").trim();
		if (!content.isEmpty()) {
			if (r.n("page") <= 1) {
				hot.merge(content, 1, Integer::sum);
				if (r.user != null) {
					List<Object> h = objs(r.user.get("history"));
					h.remove(content);
					h.add(0, content);
					h.subList(Math.min(10, h.size()), h.size()).clear();
				}
			}
			for (String w : content.split("[\\s,，]+")) {
				String hit = null;
				for (Map.Entry<String, Map<String, Object>> e : cat.entrySet()) {
					hit = s(e.getValue(), "name").equals(w) ? e.getKey() : hit;
				}
				for (Map<String, Object> pr : places) {
					for (Map<String, Object> c : list(pr.get("child"))) {
						if (s(c, "name").replace("市", "").equals(w.replace("市", ""))) {
							f.p.put("areaID", s(c, "id"));
							w = "";
						}
					}
				}
				String attr = attribute(w);
				if (hit != null) {
					f.p.put("industryID", hit);
				} else if (attr != null) {
					f.p.put(attr, w);
				} else if (!w.isEmpty()) {
					words.add(w);
				}
			}
			String ind = f.s("industryID"), area = f.s("areaID").isEmpty() ? "0" : f.s("areaID");
			if (cat.containsKey(ind)) {
				props = obj("industryname", s(cat.get(ind), "name"), "industryID", ind, "parentID", catUp.get(ind) == null ? "1" : top(ind), "craft",
						f.s("craft"), "branch", f.s("branch"), "purpose", f.s("purpose"), "gloss", f.s("gloss"), "ratio", f.s("ratio"), "warehouse",
						placeName(area), "areaID", area);
			}
		}
		f.user = r.user;
		List<Map<String, Object>> l = goods ? goods(pub("goods", 1), f) : wtbs(pub("wtb", 1, 2, 3, 4), f);
		l.removeIf(x -> {
			String text = String.join(" ", s(x, "content"), s(x, "remark"), s(x, "branch"), s(x, "craft"), s(x, "purpose"), s(cat.get(s(x, "industry_id")), "name"),
					s(cat.get(catUp.get(s(x, "industry_id"))), "name"), placeName(s(x, "area_id")));
			return !words.stream().allMatch(text::contains);
		});
		Map<String, Object> data = obj("data", rows(page(l, r), x -> goods ? goodsJson(x, r.user) : wtbJson(x, r.user)));
		if (props != null) {
			data.put("properties", props);
		}
		return ok("", data);
	}

	/** The filter field a search word names: one of the option lists, or a yarn count like 32S or 150D/48F. */
	private String attribute(String w) {
		Map<String, Object> o = map(cfg.get("options"));
		if (w.isEmpty()) {
			return null;
		}
		for (Object craft : map(o.get("craft")).values()) {
			if (Arrays.asList(craft.toString().split(",")).contains(w)) {
				return "craft";
			}
		}
		for (String k : new String[] { "purpose", "gloss", "ratio" }) {
			if (Arrays.asList(s(o, k).split(",")).contains(w)) {
				return k;
			}
		}
		return w.matches("(?i)\\d+(\\.\\d+)?[SD](/\\d+F)?") || (s(o, "commonBranch") + "," + s(o, "fiberBranch")).contains(w) ? "branch" : null;
	}

	private List<Map<String, Object>> goods(List<Map<String, Object>> l, Req r) {
		String by = r.s("orderBy");
		l.removeIf(g -> !matches(g, r) || by.equals("1") && n(g, "ispaohuo") != 0 || by.equals("2") && n(g, "ispaohuo") != 1);
		l = sorted(l, "modified_time");
		if (by.equals("3") || by.equals("4")) {
			l.sort(Comparator.comparingDouble(g -> by.equals("3") ? -num(s(g, "price")) : num(s(g, "price"))));
		}
		return l;
	}

	private List<Map<String, Object>> wtbs(List<Map<String, Object>> l, Req r) {
		l.removeIf(w -> !matches(w, r) || r.s("orderBy").equals("1") && n(w, "status") != 1 && n(w, "status") != 2);
		return sorted(l, "modified_time");
	}

	private boolean matches(Map<String, Object> x, Req r) {
		for (String k : new String[] { "craft", "branch", "purpose", "gloss", "ratio" }) {
			if (!r.s(k).isEmpty() && !r.s(k).equals(s(x, k))) {
				return false;
			}
		}
		return under(catUp, s(x, "industry_id"), r.s("industryID")) && under(placeUp, s(x, "area_id"), r.s("areaID"));
	}

	private Map<String, Object> actuals(Req r) {
		Map<String, Object> a = map(find("goods", r.s("tradesID")).get("actuals"));
		if (a == null) {
			throw new Fail(404, "该供货没有实盘信息");
		}
		return a;
	}

	private List<Map<String, Object>> subWtbs(Map<String, Object> sub) {
		List<Map<String, Object>> l = pub("wtb", 1, 2);
		l.removeIf(w -> Arrays.stream(s(sub, "industryids").split(",")).noneMatch(i -> !i.isEmpty() && under(catUp, s(w, "industry_id"), i)));
		return l;
	}

	private Map<String, Object> sub(Map<String, Object> u, String categoryID) {
		for (Map<String, Object> sub : list(u.get("subs"))) {
			if (s(sub, "categoryid").equals(categoryID)) {
				return sub;
			}
		}
		return null;
	}

	private List<Map<String, Object>> favs(Map<String, Object> u, String key, String table) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Object id : objs(u.get(key))) {
			if (row(table, id.toString()) != null) {
				l.add(row(table, id.toString()));
			}
		}
		return l;
	}

	private int favCount(String key, String id) {
		int n = 0;
		for (Map<String, Object> u : t.get("users")) {
			n += objs(u.get(key)).contains(id) ? 1 : 0;
		}
		return n;
	}

	private List<Map<String, Object>> owned(Req r, String table, String field, boolean wtb) {
		int st = r.n("status");
		List<Map<String, Object>> l = where(table, field, id(r.me()));
		l.removeIf(x -> n(x, "status") != st && !(wtb && st == 2 && n(x, "status") == 1));
		return l;
	}

	private Map<String, Object> mine(String table, String id, Map<String, Object> u, String field) {
		Map<String, Object> x = find(table, id);
		if (!s(x, field).equals(id(u))) {
			throw new Fail(403, "无权操作");
		}
		return x;
	}

	private List<Map<String, Object>> mineList(Req r, String table, String ids) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (String id : ids.split(",")) {
			if (!id.isBlank()) {
				l.add(mine(table, id.trim(), r.me(), "member_id"));
			}
		}
		return l;
	}

	private List<Map<String, Object>> offers(Map<String, Object> w) {
		List<Map<String, Object>> l = where("price", "wtbID", id(w));
		l.removeIf(p -> n(p, "status") == 2);
		return sorted(l, "createdTime");
	}

	private List<Map<String, Object>> finals(Map<String, Object> w) {
		List<Map<String, Object>> l = offers(w);
		l.removeIf(p -> n(p, "isFinal") != 1);
		return l;
	}

	private List<Object> docs(String field, String id) {
		return rows(where("doc", field, id), d -> pick(d, "id", "imgURL", "remark"));
	}

	private Map<String, Object> dealdoc(Req r, Map<String, Object> d) {
		String[] img = upload(r, "dealdocImg");
		d.putAll(obj("id", img[0], "imgURL", img[1], "remark", ""));
		t.get("doc").add(d);
		return ok("上传成功", obj("imageUrl", img[1], "imageID", img[0]));
	}

	/** Keeps an uploaded picture; returns its id and the URL it is served back at. */
	private String[] upload(Req r, String field) {
		byte[] b = r.files.get(field);
		if (b == null || b.length == 0) {
			throw new Fail(400, "没有收到图片");
		}
		String id = next();
		images.put(id + ".jpg", b);
		return new String[] { id, s(cfg, "imageHost") + "/upload/" + id + ".jpg" };
	}

	private Map<String, Object> dashboard(Req r, boolean supply) {
		String me = id(r.me());
		double price = 0, weight = 0;
		int orders = 0;
		for (Map<String, Object> d : t.get("delegate")) {
			if (n(d, "status") == 3 && s(d, supply ? "supplier" : "requester").equals(me)) {
				price += num(s(d, "finalPrice"));
				weight += num(s(d, "finalWeight"));
				orders++;
			}
		}
		for (Map<String, Object> p : t.get("price")) {
			Map<String, Object> w = row("wtb", s(p, "wtbID"));
			if (n(p, "isFinal") == 1 && w != null && n(w, "status") == 4 && s(supply ? p : w, "member_id").equals(me)) {
				price += num(s(p, "finalPrice"));
				weight += num(s(p, "finalWeight"));
				orders++;
			}
		}
		return ok("", obj("totalPrice", fmt(price), "totalWeight", fmt(weight), "totalOrders", String.valueOf(orders)));
	}

	private void msg(Map<String, Object> u, int linkType, String linkID, String title, String content) {
		if (u != null) {
			t.get("message").add(obj("id", next(), "userId", id(u), "title", title, "time", now(), "content", content, "app_content", content, "linkID",
					linkID, "linkType", linkType, "status", 0));
		}
	}

	private void point(Map<String, Object> u, String title, int points) {
		u.put("score", n(u, "score") + points);
		t.get("point").add(obj("id", next(), "userId", id(u), "title", title, "action_name", points < 0 ? "dec" : "inc", "points",
				String.valueOf(Math.abs(points)), "created", now()));
	}

	private int task(String id) {
		for (Map<String, Object> task : list(cfg.get("tasks"))) {
			if (s(task, "id").equals(id)) {
				return n(task, "value");
			}
		}
		return 0;
	}

	private String trader(String id) {
		List<Map<String, Object>> l = t.get("traders");
		return s(l.get((int) (Long.parseLong(id) % l.size())), "id");
	}

	// ---- what the parsers read ----

	private Map<String, Object> profile(Map<String, Object> u) {
		Map<String, Object> j = new LinkedHashMap<>();
		for (String k : PROFILE) {
			j.put(k, s(u, k));
		}
		if (u == null) {
			j.put("status", "0");
			return j;
		}
		int unread = 0;
		for (Map<String, Object> m : where("message", "userId", id(u))) {
			unread += n(m, "status") == 0 ? 1 : 0;
		}
		Map<String, Object> area = place.get(s(u, "area_id"));
		j.putAll(obj("score", String.valueOf(n(u, "score")), "fav_trade", String.valueOf(favs(u, "favGoods", "goods").size()), "fav_wtb",
				String.valueOf(favs(u, "favWtb", "wtb").size()), "anno_num", String.valueOf(unread), "city", area == null ? ""
						: (placeUp.containsKey(s(area, "id")) ? s(place.get(placeUp.get(s(area, "id"))), "name") + "-" : "") + s(area, "name")));
		return j;
	}

	private Map<String, Object> goodsJson(Map<String, Object> g, Map<String, Object> viewer) {
		String id = id(g), ind = s(g, "industry_id"), top = top(ind), unit = s(g, "unit").isEmpty() ? "吨" : s(g, "unit");
		Map<String, Object> u = row("users", s(g, "member_id")), mid = cat.get(catUp.get(ind));
		Map<String, Object> j = pick(g, "id", "industry_id", "branch", "craft", "ingredient", "ratio", "purpose", "color", "gloss", "fiberlevel", "section",
				"functions", "fastness", "uster", "qiangli", "nianli", "tiaogan", "mianjie", "maoyu", "batchnumber", "remark", "reason", "sn", "member_id",
				"create_time", "update_time", "modified_time", "area_id");
		int fav = favCount("favGoods", id);
		j.putAll(obj("name", s(cat.get(ind), "name"), "parentName", s(mid, "name"), "unit", unit, "price", s(g, "price") + "元/" + unit, "price_int",
				s(g, "price"), "amount", s(g, "weight") + unit, "amount_int", s(g, "weight"), "weight", s(g, "weight") + unit, "warehouse",
				placeName(s(g, "area_id")), "arrival_place", placeName(s(g, "area_id")), "submit_time", s(g, "create_time"), "clicked",
				String.valueOf(n(g, "view_num")), "company_name", s(u, "company_name"), "linkman_mobile", s(u, "mobile"), "company_linkman",
				s(u, "username"), "company_major", s(u, "major"), "status", n(g, "status"), "industry_tag", top.equals("12") ? 2 : top.equals("15") ? 3 : 1,
				"view_num", n(g, "view_num"), "ispaohuo", n(g, "ispaohuo"), "fav_num", fav, "collect_num", fav, "is_collected",
				viewer != null && objs(viewer.get("favGoods")).contains(id) ? 1 : 0, "is_actuals", n(g, "is_actuals"), "isspun",
				top.equals("12") && !s(mid, "name").contains("短") ? 1 : 0));
		return j;
	}

	private Map<String, Object> wtbJson(Map<String, Object> w, Map<String, Object> viewer) {
		String id = id(w), ind = s(w, "industry_id"), top = top(ind), at = placeName(s(w, "area_id"));
		Map<String, Object> tr = row("traders", s(w, "trader")), u = row("users", s(w, "member_id"));
		Map<String, Object> j = pick(w, "id", "industry_id", "branch", "craft", "purpose", "ingredient", "ratio", "gloss", "color", "fiberlevel", "section",
				"functions", "fastness", "remark", "content", "wtbSN", "weight", "create_time", "reason");
		List<Object> companies = new ArrayList<>();
		List<String> names = new ArrayList<>(), prices = new ArrayList<>(), weights = new ArrayList<>();
		for (Map<String, Object> p : finals(w)) {
			names.add(s(row("users", s(p, "member_id")), "company_name"));
			companies.add(obj("companyName", names.get(names.size() - 1)));
			prices.add(s(p, "finalPrice"));
			weights.add(s(p, "finalWeight"));
		}
		j.putAll(obj("name", s(cat.get(ind), "name"), "parentName", s(cat.get(catUp.get(ind)), "name"), "arrival_place", at, "arrivalPlace", at,
				"warehouse", at, "createTime", s(w, "create_time"), "modified_time", s(w, s(w, "modified_time").isEmpty() ? "create_time" : "modified_time"),
				"status", n(w, "status"), "view_num", n(w, "view_num"), "fav_num", favCount("favWtb", id), "is_collected",
				viewer != null && objs(viewer.get("favWtb")).contains(id) ? 1 : 0, "industry_tag", top.equals("15") ? 2 : top.equals("12") ? 3 : 1, "trade",
				pick(tr, "id", "name", "mobile", "QQ"), "traderName", s(tr, "name"), "traderMobile", s(tr, "mobile"), "offerCompanyNum", offers(w).size(),
				"finalCompanies", companies, "finalCompany", String.join("、", names), "finalCompanyPrice", String.join("、", prices), "finalCompanyWeight",
				String.join("、", weights), "supplyCompany", String.join("、", names), "requestCompanyName", s(u, "company_name"), "requestCompanyID",
				s(u, "company_id"), "tradeID", id, "price", "", "ispaohuo", 0, "delegateSN", ""));
		return j;
	}

	private Map<String, Object> priceJson(Map<String, Object> p) {
		Map<String, Object> w = row("wtb", s(p, "wtbID")), tr = row("traders", s(w, "trader"));
		String at = placeName(s(w, "area_id"));
		return obj("id", id(p), "wtbID", s(w, "id"), "name", s(cat.get(s(w, "industry_id")), "name"), "branch", s(w, "branch"), "craft", s(w, "craft"),
				"weight", s(w, "weight"), "arrivalPlace", at, "arrival_place", at, "warehouse", at, "MyOrderPrice", s(p, "price"), "description",
				s(p, "remark"), "reason", s(p, "reason"), "traderName", s(tr, "name"), "traderMobile", s(tr, "mobile"), "createdTime", s(p, "createdTime"),
				"status", n(p, "status"), "ispaohuo", 0);
	}

	private Map<String, Object> offerJson(Map<String, Object> p) {
		return obj("companyName", s(row("users", s(p, "member_id")), "company_name"), "description", s(p, "remark"), "submitTime", s(p, "createdTime"),
				"price", s(p, "price") + "元", "isFinalSupplier", n(p, "isFinal"));
	}

	private Map<String, Object> supplierJson(Map<String, Object> p) {
		List<Object> docs = docs("priceID", id(p));
		return obj("companyName", s(row("users", s(p, "member_id")), "company_name"), "priceId", id(p), "offerPrice", s(p, "price") + "元", "finalPrice",
				s(p, "finalPrice"), "finalWeight", s(p, "finalWeight"), "status", n(p, "status"), "transStatus", n(p, "transStatus"), "dealdocNum",
				docs.size(), "tradingCertificates", docs);
	}

	private Map<String, Object> delegateJson(Map<String, Object> d, Map<String, Object> viewer) {
		Map<String, Object> g = goodsJson(find("goods", s(d, "goodsID")), viewer), tr = row("traders", s(d, "trader"));
		Map<String, Object> req = row("users", s(d, "requester")), sup = row("users", s(d, "supplier"));
		Map<String, Object> j = pick(g, "industry_id", "name", "branch", "craft", "purpose", "price", "unit", "warehouse");
		j.putAll(obj("id", id(d), "tradeID", g.get("id"), "tradesID", g.get("id"), "weight", g.get("amount"), "traderName", s(tr, "name"), "traderMobile",
				s(tr, "mobile"), "requestCompanyName", s(req, "company_name"), "requestCompanyID", s(req, "company_id"), "supplyCompanyName",
				s(sup, "company_name"), "supplyCompany", s(sup, "company_name"), "reason", s(d, "reason"), "remark", s(d, "remark"), "finalPrice",
				s(d, "finalPrice"), "finalWeight", s(d, "finalWeight"), "status", n(d, "status"), "ispaohuo", g.get("ispaohuo"), "delegateSN",
				s(d, "delegateSN"), "wtbSN", s(d, "delegateSN"), "createTime", s(d, "createTime"), "createdTime", s(d, "createTime"), "tradingCertificates",
				docs("delegateID", id(d))));
		return j;
	}

	private Map<String, Object> pointJson(Map<String, Object> p) {
		return pick(p, "id", "title", "action_name", "points", "created");
	}

	// ---- geocoder, pictures, pages ----

	/** Baidu's reverse geocoder: the seed city nearest to "lat,lng". */
	synchronized Map<String, Object> geocode(String location) {
		// Unlike Baidu's reverse geocoder, which requires an ak key and resolves a point to a
		// street-level address, this reads only the location parameter. It picks the seed city
		// with the smallest squared difference in degrees, ignoring the earth's curvature, and
		// always leaves district empty.
		String[] ll = location == null ? new String[0] : location.split(",");
		if (ll.length != 2 || !ll[0].trim().matches("-?[\\d.]+") || !ll[1].trim().matches("-?[\\d.]+")) {
			return obj("status", 2, "message", "Parameter Invalid");
		}
		double lat = num(ll[0]), lng = num(ll[1]), best = Double.MAX_VALUE;
		Map<String, Object> city = null, province = null;
		for (Map<String, Object> pr : places) {
			for (Map<String, Object> c : list(pr.get("child"))) {
				double d = Math.pow(num(s(c, "lat")) - lat, 2) + Math.pow(num(s(c, "lng")) - lng, 2);
				if (d < best) {
					best = d;
					city = c;
					province = pr;
				}
			}
		}
		return obj("status", 0, "result", obj("location", obj("lng", lng, "lat", lat), "formatted_address", s(province, "name") + s(city, "name"),
				"addressComponent", obj("country", "中国", "province", s(province, "name"), "city", s(city, "name"), "district", "")));
	}

	/** An uploaded picture (/upload/...), or a seed picture (/img/...: a plain tile in a colour of its name). */
	synchronized byte[] image(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/upload/") || images.containsKey(name)) {
			return images.get(name);
		}
		// A seed picture is not a stored photo: it is a 160 by 160 PNG of one colour taken from
		// the low 24 bits of the file name's hash. It is made on first request and cached in
		// images, so the same name always gives the same bytes.
		BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 160 * 160; i++) {
			img.setRGB(i % 160, i / 160, name.hashCode() & 0xffffff);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			return null;
		}
		images.put(name, out.toByteArray());
		return images.get(name);
	}

	/** The points mall that duibaLogin's loginUrl opens, and the pages the home banners link to. */
	synchronized String page(String path, Map<String, String> p) {
		String title, body;
		// The mall page is a static list built from config's mallItems with no links or forms, and
		// nothing here changes a user's score. An unknown uid shows 0 points, because n() of a
		// null record is 0.
		if (path.startsWith("/mall")) {
			Map<String, Object> u = row("users", p.getOrDefault("uid", ""));
			title = "积分商城";
			body = "<p>可用积分：" + n(u, "score") + "</p><ul>";
			for (Map<String, Object> item : list(cfg.get("mallItems"))) {
				body += "<li>" + s(item, "name") + "　" + s(item, "credits") + "积分</li>";
			}
			body += "</ul>";
		} else {
			Map<String, Object> ad = row("ad", path.substring(4).replace(".html", ""));
			if (ad == null) {
				return null;
			}
			title = s(ad, "title");
			body = "<p>" + s(ad, "text") + "</p>";
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	// ---- small helpers ----

	static Map<String, Object> meta(int code, String desc) {
		return obj("meta", obj("code", code, "desc", desc));
	}

	private static Map<String, Object> ok(String desc, Object data) {
		Map<String, Object> m = meta(200, desc);
		if (data != null) {
			m.put("data", data);
		}
		return m;
	}

	private static Map<String, Object> with(Map<String, Object> m, String k, Object v) {
		m.put(k, v);
		return m;
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** The named fields of a record as strings ("" when missing). */
	private static Map<String, Object> pick(Map<String, Object> m, String... keys) {
		Map<String, Object> j = new LinkedHashMap<>();
		for (String k : keys) {
			j.put(k, s(m, k));
		}
		return j;
	}

	private static String s(Map<String, ?> m, String k) {
		Object v = m == null ? null : m.get(k);
		return v == null ? "" : v.toString();
	}

	private static int n(Map<String, ?> m, String k) {
		return (int) num(s(m, k));
	}

	/** A number, or 0 when the text is none. */
	private static double num(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String fmt(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	private static String id(Map<String, Object> m) {
		return s(m, "id");
	}

	private static String mask(String mobile) {
		return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	private String next() {
		return String.valueOf(++seq);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Object o) {
		return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> objs(Object o) {
		return o == null ? new ArrayList<>() : (List<Object>) o;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	private static <T> List<Object> rows(List<T> l, Function<T, Object> f) {
		List<Object> out = new ArrayList<>();
		for (T x : l) {
			out.add(f.apply(x));
		}
		return out;
	}

	private static <T> List<T> page(List<T> l, Req r) {
		int from = Math.min(l.size(), (Math.max(1, r.n("page")) - 1) * 10);
		return l.subList(from, Math.min(l.size(), from + 10));
	}

	/** Newest first by a time field, then by id. */
	private static List<Map<String, Object>> sorted(List<Map<String, Object>> l, String key) {
		List<Map<String, Object>> out = new ArrayList<>(l);
		out.sort(Comparator.comparing((Map<String, Object> m) -> s(m, key)).thenComparingLong(m -> Long.parseLong(id(m))).reversed());
		return out;
	}

	private Map<String, Object> row(String table, String id) {
		return first(table, "id", id);
	}

	private Map<String, Object> find(String table, String id) {
		Map<String, Object> m = row(table, id);
		if (m == null) {
			throw new Fail(404, "信息不存在");
		}
		return m;
	}

	private Map<String, Object> first(String table, String field, String value) {
		for (Map<String, Object> m : t.get(table)) {
			if (s(m, field).equals(value)) {
				return m;
			}
		}
		return null;
	}

	private List<Map<String, Object>> where(String table, String field, String value) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> m : t.get(table)) {
			if (s(m, field).equals(value)) {
				l.add(m);
			}
		}
		return l;
	}

	private List<Map<String, Object>> pub(String table, int... statuses) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> m : t.get(table)) {
			if (Arrays.stream(statuses).anyMatch(x -> x == n(m, "status"))) {
				l.add(m);
			}
		}
		return l;
	}

	private void index(List<Map<String, Object>> nodes, String parent, Map<String, Map<String, Object>> out, Map<String, String> up) {
		for (Map<String, Object> node : nodes) {
			out.put(id(node), node);
			if (parent != null) {
				up.put(id(node), parent);
			}
			index(list(node.get("child")), id(node), out, up);
		}
	}

	private String top(String id) {
		while (catUp.containsKey(id)) {
			id = catUp.get(id);
		}
		return id;
	}

	/** Whether a category or place is the one asked for or lies below it; "", "0" (all places) and "1" (all categories) match everything. */
	private static boolean under(Map<String, String> up, String id, String ancestor) {
		if (ancestor.isEmpty() || ancestor.equals("0") || ancestor.equals("1")) {
			return true;
		}
		for (String x = id; x != null; x = up.get(x)) {
			if (x.equals(ancestor)) {
				return true;
			}
		}
		return false;
	}

	/** A place as the app shows it: city and district, or the city or province alone. */
	private String placeName(String id) {
		Map<String, Object> p = place.get(id);
		String parent = placeUp.get(id);
		return p == null ? "" : (parent != null && placeUp.containsKey(parent) ? s(place.get(parent), "name") : "") + s(p, "name");
	}
}
