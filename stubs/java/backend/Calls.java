/* Part of the backend stand-in: the app's server calls, computed from the request and the in-memory data. */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsavo.car.model.AndroidUpDate;
import com.solsavo.car.model.Article;
import com.solsavo.car.model.BaseShopTypeReq;
import com.solsavo.car.model.BaseUser;
import com.solsavo.car.model.BillOrder;
import com.solsavo.car.model.BillOrder_Item;
import com.solsavo.car.model.BillOrder_State;
import com.solsavo.car.model.BuyCart;
import com.solsavo.car.model.CarClient;
import com.solsavo.car.model.Comment;
import com.solsavo.car.model.Image;
import com.solsavo.car.model.OrderCheck;
import com.solsavo.car.model.ProdChoose;
import com.solsavo.car.model.Product;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Shop;
import com.solsavo.car.model.ShopSearch;
import com.solsavo.car.model.ShopType;
import com.solsavo.car.model.ShopType_Shop;
import com.solsavo.car.model.User;
import com.solsavo.car.model.UserLoginState;
import com.solsavo.car.model.Voucher;
import com.solsavo.car.model.VoucherItem;
import com.solsavo.car.model.WalletLog;
import com.solsavo.car.model.WalletLogType;
import com.solsavo.car.model.WalletLog_State;
import com.solsavo.car.model.mComment;
import com.solsavo.car.util.GsonHelper;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public class Calls {
	static final String[] ORDER_STATES = { "", "待付款", "待提车", "待还车", "待结算", "已完结" };
	static final int POINTS_SHOP = 1;
	static final int STAFF_LEVEL = 8;
	static final int MANAGER_ROLE = 99;
	static final int VOUCHER_MANAGER_ROLE = 4;

	/** The data file's shape. */
	static class Seed {
		List<User> users;
		List<Shop> shops;
		List<Product> products;
		List<CarClient> cars;
		List<Article> articles;
		List<ShopType> shopTypes;
		List<Voucher> vouchers;
		Map<String, Integer> voucherCodes;
		List<VoucherItem> voucherItems;
		List<WalletLog> walletLogs;
		List<BillOrder> orders;
		List<Comment> comments;
		AndroidUpDate update;
	}

	private final Gson gson = GsonHelper.GetBaseGson();
	private final Seed data;
	private final String baseUrl;
	private final Map<String, UserLoginState> sessions = new HashMap<String, UserLoginState>();
	private final Map<Integer, List<BuyCart>> carts = new HashMap<Integer, List<BuyCart>>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	/** What the SMS gateway and the notice service "sent", one line each. */
	public final List<String> smsLog = new ArrayList<String>();
	public final List<String> notices = new ArrayList<String>();
	private final Random random = new Random();
	private int nextId = 1000;

	Calls(String baseUrl) {
		this.baseUrl = baseUrl;
		try (InputStream in = Calls.class.getResourceAsStream("/backend/seed.json")) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", baseUrl);
			data = gson.fromJson(text, Seed.class);
		} catch (Exception e) {
			throw new IllegalStateException("backend seed", e);
		}
		for (BillOrder o : data.orders) {
			o.BillOrder_State = state(o.BillOrder_StateID);
		}
		for (Article a : data.articles) {
			a.Content = baseUrl + "/Article/" + a.ID + ".html";
		}
	}

	/** The last code the SMS gateway sent to the phone. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	synchronized Reply call(String path, Request r) throws Exception {
		switch (path) {
		case "/User/UserLogin": return login(r);
		case "/User/CheckUserLoginState": return checkLogin(r);
		case "/User/SmsVerify": return smsVerify(r);
		case "/User/UserRegister": return register(r);
		case "/User/ResetPassword": return resetPassword(r);
		case "/User/UpUserRealInfo": return realInfo(r);
		case "/User/GetUserWalletLogs": return walletLogs(r);
		case "/Article/getProdSearchArticle": return Reply.ok(articles(1));
		case "/Article/getFindArticle": return new Reply(1, "成功", articles(1), page(articles(2), r.Value, r.Value1));
		case "/ShopType/FindShopInShopSearch": return shopSearch(r);
		case "/ShopType/GetAllShopType_Sample": return Reply.ok(data.shopTypes);
		case "/ShopType/FindShopInShopType": return shopsByType(r);
		case "/Shop/GetShop": return getShop(r);
		case "/Shop/GetShopProducts": return Reply.ok(shopProducts(read(r.Value, Shop.class).ID, r.Value1, r.Value2));
		case "/Product/GetProduct": return getProduct(r);
		case "/GroupBuy/GetAllGroupBuy": return groupBuys(r);
		case "/Product/GetProductComments": return comments(r);
		case "/Product/AddProductComment": return addComment(r);
		case "/BuyCart/AddUserBuyCart": return addToCart(r);
		case "/BuyCart/GetUserAllBuyCart": return getCart(r);
		case "/BuyCart/UpNowBuyCarts": return updateCart(r);
		case "/BuyCart/UpLastBuyCarts": return mergeCart(r);
		case "/Order/UpNowOrderCheck": return orderCheck(r);
		case "/Order/AddOrder": return addOrder(r, false);
		case "/Order/AddPointsOrder": return addOrder(r, true);
		case "/Order/GetUserOrders": return userOrders(r);
		case "/Order/GetUserOrder": return userOrder(r);
		case "/Order/DeleteOrder": return deleteOrder(r);
		case "/Order/PayedChangeOrderState": return payedState(r);
		case "/Order/PayedChangeOrdersState": return payedStates(r);
		case "/Order/ChangeOrdersState": return changeStates(r);
		case "/Order/PostOrdersMsg": return postNotice(r);
		case "/Order/CheckCarQCode": return checkCar(r);
		case "/Order/OpenCar": return openCar(r);
		case "/Order/ManageOpenCar": return manageOpenCar(r);
		case "/Order/CloseCar": return closeCar(r);
		case "/Order/AddOrderComment": return orderComment(r);
		case "/Order/ConfirmOrder": return confirmOrder(r);
		case "/Order/ManagerResetCar": return resetCar(r);
		case "/Voucher/GetUserAllVoucher": return userVouchers(r);
		case "/Voucher/PostVoucherQCode": return claimVoucher(r);
		case "/Voucher/GetVoucherItems": return voucherItems(r);
		case "/Voucher/GetVoucherFromQCode": return voucherFromCode(r);
		case "/Voucher/PostManageVoucherQCode": return useVoucher(r);
		case "/AndroidUpDate/GetBastNewAndroidUpDate": return Reply.ok(data.update);
		default: return null;
		}
	}

	/** GET of an uploaded picture, an article page or the update file; null when it is none of these. */
	synchronized byte[] file(String path) {
		if (path.startsWith("/Upload/")) {
			return uploads.get(path.substring("/Upload/".length()));
		}
		if (path.startsWith("/Article/") && path.endsWith(".html")) {
			for (Article a : data.articles) {
				if (path.equals("/Article/" + a.ID + ".html")) {
					return ("<html><head><meta charset=\"utf-8\"><title>" + a.Name + "</title></head><body><h1>" + a.Name
							+ "</h1><p>" + a.Sample + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
				}
			}
		}
		if (data.update.URL.equals(baseUrl + path)) {
			return ("update " + data.update.CodeName + " (" + data.update.Code + ")").getBytes(StandardCharsets.UTF_8);
		}
		return null;
	}

	// ---------------------------------------------------------------- users

	private Reply login(Request r) {
		BaseUser b = read(r.Value, BaseUser.class);
		for (User u : data.users) {
			if (u.UserName.equals(b.UserName) && u.PassWord.equals(b.PassWord)) {
				return Reply.ok("登录成功", userView(u, newSession(u)));
			}
		}
		return Reply.refuse("用户名或密码错误");
	}

	private Reply checkLogin(Request r) {
		User u = user(r);
		if (u == null) {
			return Reply.refuse("请登录");
		}
		UserLoginState s = sessions.get(r.UserLoginState.GUID);
		s.ClientID = r.UserLoginState.ClientID;
		s.DeviceVar = r.UserLoginState.DeviceVar;
		return Reply.ok(userView(u, s));
	}

	private Reply smsVerify(Request r) {
		if (r.Value == null || !r.Value.matches("\\d{6,12}")) {
			return Reply.refuse("请输入正确的手机号");
		}
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		smsCodes.put(r.Value, code);
		smsLog.add(r.Value + " " + code);
		System.out.println("SMS to " + r.Value + ": 验证码 " + code);
		return Reply.ok("验证码已发送", null);
	}

	private Reply register(Request r) {
		BaseUser b = read(r.Value, BaseUser.class);
		if (b.Yzm == null || !b.Yzm.equals(smsCodes.get(b.UserName))) {
			return Reply.refuse("验证码错误");
		}
		if (userByName(b.UserName) != null) {
			return Reply.refuse("该手机号已注册");
		}
		User u = new User();
		u.ID = ++nextId;
		u.UserName = b.UserName;
		u.PassWord = b.PassWord;
		u.Role = copy(data.users.get(0).Role, com.solsavo.car.model.Role.class);
		u.RoleID = u.Role.ID;
		u.RegisterTime = new Date();
		data.users.add(u);
		smsCodes.remove(b.UserName);
		return Reply.ok("注册成功", userView(u, newSession(u)));
	}

	private Reply resetPassword(Request r) {
		BaseUser b = read(r.Value, BaseUser.class);
		if (b.Yzm == null || !b.Yzm.equals(smsCodes.get(b.UserName))) {
			return Reply.refuse("验证码错误");
		}
		User u = userByName(b.UserName);
		if (u == null) {
			return Reply.refuse("该手机号未注册");
		}
		u.PassWord = b.PassWord;
		smsCodes.remove(b.UserName);
		return Reply.ok("密码已重置，请用新密码登录", null);
	}

	synchronized Reply upload(byte[] image) {
		if (image == null || image.length == 0) {
			return Reply.refuse("请选择图片");
		}
		String token = UUID.randomUUID().toString().replace("-", "") + ".png";
		uploads.put(token, image);
		return new Reply(1, "上传成功", token, baseUrl + "/Upload/" + token);
	}

	private Reply realInfo(Request r) {
		User u = user(r);
		if (u == null) {
			return Reply.refuse("请登录");
		}
		if (r.Value2 == null || r.Value3 == null || !uploads.containsKey(r.Value2) || !uploads.containsKey(r.Value3)) {
			return Reply.refuse("请上传身份证照片");
		}
		u.RealName = r.Value;
		u.IdCardCode = r.Value1;
		u.IdCardImage = image(baseUrl + "/Upload/" + r.Value2);
		u.IdCardBackImage = image(baseUrl + "/Upload/" + r.Value3);
		u.SchoolName = r.Value4;
		u.SchoolColleges = r.Value5;
		u.SchoolCode = r.Value6;
		u.IsApproval = true;
		return Reply.ok("提交成功，请等待审核", null);
	}

	private Reply walletLogs(Request r) {
		User u = user(r);
		if (u == null) {
			return Reply.refuse("请登录");
		}
		List<WalletLog> mine = new ArrayList<WalletLog>();
		for (WalletLog w : data.walletLogs) {
			if (w.UserID == u.ID) {
				mine.add(w);
			}
		}
		Collections.sort(mine, new Comparator<WalletLog>() {
			public int compare(WalletLog a, WalletLog b) {
				return a.CreateTime.equals(b.CreateTime) ? b.ID - a.ID : b.CreateTime.compareTo(a.CreateTime);
			}
		});
		return Reply.ok(page(mine, r.Value1, r.Value2));
	}

	// ---------------------------------------------------------------- browse

	private List<Article> articles(int type) {
		List<Article> list = new ArrayList<Article>();
		for (Article a : data.articles) {
			if (a.ArticleTypeID == type) {
				list.add(a);
			}
		}
		return list;
	}

	private Reply shopSearch(Request r) {
		final ShopSearch s = read(r.Value, ShopSearch.class);
		List<Shop> list = new ArrayList<Shop>();
		for (Shop shop : data.shops) {
			if (shop.ID != POINTS_SHOP) {
				list.add(shop);
			}
		}
		if (s != null && (s.Latitude != 0 || s.Longitude != 0)) {
			Collections.sort(list, new Comparator<Shop>() {
				public int compare(Shop a, Shop b) {
					return Double.compare(distance(s, a), distance(s, b));
				}
			});
		}
		return Reply.ok(page(list, r.Value1, r.Value2));
	}

	static double distance(ShopSearch s, Shop shop) {
		double dLat = Math.toRadians(shop.Location.Latitude - s.Latitude);
		double dLng = Math.toRadians(shop.Location.Longitude - s.Longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(s.Latitude))
				* Math.cos(Math.toRadians(shop.Location.Latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private Reply shopsByType(Request r) {
		BaseShopTypeReq q = read(r.Value, BaseShopTypeReq.class);
		List<Shop> list = new ArrayList<Shop>();
		for (Shop shop : data.shops) {
			if (shop.ID != POINTS_SHOP && hasType(shop, q.ShopType_Str) && hasType(shop, q.ShopType_Str1) && hasType(shop, q.ShopType_Str2)) {
				list.add(shop);
			}
		}
		return Reply.ok(page(list, r.Value1, r.Value2));
	}

	private static boolean hasType(Shop shop, String name) {
		if (name == null || "全部".equals(name)) {
			return true;
		}
		for (ShopType_Shop t : shop.ShopType_Shops) {
			if (name.equals(t.ShopType.Name)) {
				return true;
			}
		}
		return false;
	}

	private Reply getShop(Request r) {
		Shop shop = shop(read(r.Value, Shop.class).ID);
		if (shop == null) {
			return Reply.refuse("店铺不存在");
		}
		Shop view = copy(shop, Shop.class);
		view.Products = shopProducts(shop.ID, r.Value1 == null ? "1" : r.Value1, r.Value2 == null ? "10" : r.Value2);
		return Reply.ok(view);
	}

	private List<Product> shopProducts(int shopId, String page, String size) {
		List<Product> list = new ArrayList<Product>();
		for (Product p : data.products) {
			if (p.ShopID == shopId) {
				list.add(productView(p));
			}
		}
		return page(list, page, size);
	}

	private Reply getProduct(Request r) {
		Product p = product(read(r.Value, Product.class).ID);
		return p == null ? Reply.refuse("商品不存在") : Reply.ok(productView(p));
	}

	private Reply groupBuys(Request r) {
		List<Object> list = new ArrayList<Object>();
		for (Product p : data.products) {
			if (p.ProductModeID == 2 && p.GroupBuy != null) {
				com.solsavo.car.model.GroupBuy g = copy(p.GroupBuy, com.solsavo.car.model.GroupBuy.class);
				g.Product = productView(p);
				g.Product.GroupBuy = null;
				list.add(g);
			}
		}
		return Reply.ok(page(list, r.Value1, r.Value2));
	}

	private Reply comments(Request r) {
		mComment q = read(r.Value, mComment.class);
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : data.comments) {
			if (c.ProductID == q.ProdID) {
				Comment view = copy(c, Comment.class);
				view.User = slimUser(userById(c.UserID));
				list.add(0, view);
			}
		}
		return Reply.ok(list);
	}

	private Reply addComment(Request r) {
		User u = user(r);
		if (u == null) {
			return Reply.refuse("请登录");
		}
		mComment q = read(r.Value, mComment.class);
		Product p = product(q.ProdID);
		if (p == null || q.Content == null || q.Content.trim().isEmpty()) {
			return Reply.refuse("评论内容不能为空");
		}
		Comment c = new Comment();
		c.ID = ++nextId;
		c.UserID = u.ID;
		c.ProductID = p.ID;
		c.Content = q.Content;
		c.CreateTime = new Date();
		data.comments.add(c);
		p.MiaoShuCount++;
		return Reply.ok("评论成功", null);
	}

	// ---------------------------------------------------------------- cart

	private List<BuyCart> cart(User u) {
		List<BuyCart> cart = carts.get(u.ID);
		if (cart == null) {
			cart = new ArrayList<BuyCart>();
			carts.put(u.ID, cart);
		}
		return cart;
	}

	/** Adds a line to the cart, or grows the line of the same product and options. */
	private void addLine(List<BuyCart> cart, BuyCart line) {
		int productId = line.Product != null ? line.Product.ID : line.ProductID;
		for (BuyCart c : cart) {
			if (c.ProductID == productId && chooseIds(c).equals(chooseIds(line))) {
				c.Count += line.Count;
				return;
			}
		}
		BuyCart c = new BuyCart();
		c.ID = ++nextId;
		c.ProductID = productId;
		c.Count = line.Count;
		c.CreateTime = new Date();
		c.ProdChooses = line.ProdChooses;
		cart.add(c);
	}

	private static Set<Integer> chooseIds(BuyCart line) {
		Set<Integer> ids = new HashSet<Integer>();
		if (line.ProdChooses != null) {
			for (ProdChoose pc : line.ProdChooses) {
				ids.add(pc.ID);
			}
		}
		return ids;
	}

	private Reply addToCart(Request r) {
		User u = user(r);
		if (u == null) {
			return Reply.refuse("请登录");
		}
		BuyCart line = read(r.Value, BuyCart.class);
		if (product(line.Product != null ? line.Product.ID : line.ProductID) == null || line.Count <= 0) {
			return Reply.refuse("加入购物车失败");
		}
		addLine(cart(u), line);
		return Reply.ok("加入购物车成功", null);
	}

	private Reply getCart(Request r) {
		if (r.UserLoginState == null) {
			List<BuyCart> local = readList(r.Value, new TypeToken<List<BuyCart>>() {
			}.getType());
			List<BuyCart> views = new ArrayList<BuyCart>();
			for (BuyCart c : local) {
				BuyCart view = cartView(c);
				if (view != null) {
					views.add(view);
				}
			}
			return Reply.ok(views);
		}
		User u = user(r);
		return u == null ? Reply.refuse("请登录") : Reply.ok(cartViews(u));
	}

	private Reply updateCart(Request r) {
		User u = user(r);
		if (u == null) {
			return Reply.refuse("请登录");
		}
		List<BuyCart> sent = readList(r.Value, new TypeToken<List<BuyCart>>() {
		}.getType());
		List<BuyCart> cart = cart(u);
		for (BuyCart s : sent) {
			for (BuyCart c : new ArrayList<BuyCart>(cart)) {
				if (c.ID == s.ID) {
					if (s.Count <= 0) {
						cart.remove(c);
					} else {
						c.Count = s.Count;
					}
				}
			}
		}
		return Reply.ok(cartViews(u));
	}

	private Reply mergeCart(Request r) {
		User u = user(r);
		if (u == null) {
			return Reply.refuse("请登录");
		}
		List<BuyCart> local = readList(r.Value, new TypeToken<List<BuyCart>>() {
		}.getType());
		for (BuyCart line : local) {
			if (product(line.Product != null ? line.Product.ID : line.ProductID) != null && line.Count > 0) {
				addLine(cart(u), line);
			}
		}
		return Reply.ok(cartViews(u));
	}

	private List<BuyCart> cartViews(User u) {
		List<BuyCart> views = new ArrayList<BuyCart>();
		for (BuyCart c : cart(u)) {
			views.add(cartView(c));
		}
		return views;
	}

	/** A cart line filled in from the data: the product's prices and modes, its shop, the chosen options. */
	private BuyCart cartView(BuyCart c) {
		Product p = product(c.Product != null ? c.Product.ID : c.ProductID);
		if (p == null) {
			return null;
		}
		BuyCart view = new BuyCart();
		view.ID = c.ID;
		view.Count = c.Count;
		view.IsDayModel = c.IsDayModel;
		view.DayCount = c.DayCount;
		view.StartTime = c.StartTime;
		view.ProductID = p.ID;
		view.Product = productView(p);
		view.Product.Images = null;
		view.Product.CarClients = null;
		view.ShopID = p.ShopID;
		view.Shop = slimShop(shop(p.ShopID));
		view.ProdChooses = chooses(p, chooseIds(c));
		return view;
	}

	private List<ProdChoose> chooses(Product p, Set<Integer> ids) {
		List<ProdChoose> list = new ArrayList<ProdChoose>();
		if (p.ProdChooseHeaders != null) {
			for (com.solsavo.car.model.ProdChooseHeader h : p.ProdChooseHeaders) {
				for (ProdChoose pc : h.ProdChooses) {
					if (ids.contains(pc.ID)) {
						list.add(copy(pc, ProdChoose.class));
					}
				}
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- orders

	private Reply orderCheck(Request r) {
		User u = user(r);
		if (u == null) {
			return Reply.refuse("请登录");
		}
		OrderCheck q = read(r.Value, OrderCheck.class);
		OrderCheck check = new OrderCheck();
		check.CreateType = q.CreateType;
		check.User = slimUser(u);
		check.UserLocation = q.UserLocation;
		for (BuyCart line : q.BuyCarts) {
			BuyCart view = cartView(line);
			if (view == null) {
				continue;
			}
			view.ID = line.ID;
			check.BuyCarts.add(view);
			Shop shop = null;
			for (Shop s : check.Shops) {
				if (s.ID == view.ShopID) {
					shop = s;
				}
			}
			if (shop == null) {
				Shop data = shop(view.ShopID);
				shop = slimShop(data);
				shop.CanOnlinePay = data.CanOnlinePay;
				shop.CanOutlinePay = data.CanOutlinePay;
				shop.IsOutlinePay = data.CanOutlinePay;
				shop.IsOnlinePay = !data.CanOutlinePay && data.CanOnlinePay;
				shop.BuyCarts = new ArrayList<BuyCart>();
				check.Shops.add(shop);
			}
			shop.BuyCarts.add(view);
			check.RMB += view.Product.RMB_Day * view.Count;
		}
		return new Reply(1, "成功", check, String.valueOf(u.Wallets));
	}

	/** The price of one unit for an hour, by the product's mode: group buy, a running discount, or plain. */
	static double hourPrice(Product p) {
		if (p.ProductModeID == 2 && p.GroupBuy != null) {
			return p.GroupBuy.RMB;
		}
		if (p.ProductModeID == 3 && p.isDis()) {
			return p.RMB * p.Dis;
		}
		return p.RMB;
	}

	private Reply addOrder(Request r, boolean points) {
		User u = user(r);
		if (u == null) {
			return Reply.refuse("请登录");
		}
		OrderCheck q = read(r.Value, OrderCheck.class);
		if (q.Shops == null || q.Shops.isEmpty()) {
			return Reply.refuse("没有要提交的商品");
		}
		double cost = 0;
		for (Shop s : q.Shops) {
			for (BuyCart line : s.BuyCarts) {
				Product p = product(line.Product != null ? line.Product.ID : line.ProductID);
				if (p == null || line.Count <= 0) {
					return Reply.refuse("商品不存在");
				}
				if (p.Qty < line.Count) {
					return Reply.refuse(p.Name + " 库存不足");
				}
				if (points != (p.ShopID == POINTS_SHOP)) {
					return Reply.refuse("订单类型错误");
				}
				cost += p.RMB * line.Count;
			}
		}
		if (points && u.Points < cost) {
			return Reply.refuse("积分不足");
		}
		List<BillOrder> made = new ArrayList<BillOrder>();
		for (Shop s : q.Shops) {
			BillOrder o = newOrder(u, shop(s.ID), s);
			for (BuyCart line : s.BuyCarts) {
				Product p = product(line.Product != null ? line.Product.ID : line.ProductID);
				BillOrder_Item item = new BillOrder_Item();
				item.ID = ++nextId;
				item.ProductID = p.ID;
				item.Name = p.Name;
				item.Count = line.Count;
				item.ShopID = p.ShopID;
				item.ShopName = o.ShopName;
				item.MinImageURL = p.MinImage.URL;
				item.BuyRMB = points ? p.RMB : hourPrice(p);
				item.BuyRMB_Day = p.RMB_Day;
				item.IsDayModel = line.IsDayModel;
				item.IsGroupBuy = p.ProductModeID == 2;
				item.ProdChooses = chooses(p, chooseIds(line));
				item.ProdChooseName = chooseName(item.ProdChooses);
				item.CreateTime = o.CreateTime;
				o.BillOrder_Items.add(item);
				o.Count += line.Count;
				o.IsDayModel = line.IsDayModel;
				o.DayCount = line.IsDayModel ? Math.max(1, line.DayCount) : 0;
				o.StartTime = line.StartTime;
				o.BuyRMB += points ? p.RMB * line.Count
						: line.IsDayModel ? p.RMB_Day * line.Count * o.DayCount : item.BuyRMB * line.Count;
				p.Qty -= line.Count;
				p.BuyQty += line.Count;
				removeFromCart(u, p.ID, chooseIds(line));
			}
			o.RealBuyRMB = o.BuyRMB;
			if (points) {
				u.Points -= (int) Math.ceil(o.BuyRMB);
				o.IsOnlinePay = true;
				setState(o, 2);
			} else if (s.IsWalletsPay && u.Wallets > 0) {
				o.WalletsPayRMB = Math.min(u.Wallets, o.BuyRMB);
				o.RealBuyRMB = o.BuyRMB - o.WalletsPayRMB;
				walletLog(u, -o.WalletsPayRMB, 2, "订单 " + o.BillNo, null);
				if (o.RealBuyRMB == 0) {
					setState(o, 2);
				}
			}
			data.orders.add(o);
			made.add(orderView(o));
		}
		return Reply.ok("提交订单成功", made);
	}

	private BillOrder newOrder(User u, Shop shop, Shop asked) {
		BillOrder o = new BillOrder();
		o.ID = ++nextId;
		o.CreateTime = new Date();
		o.BillNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(o.CreateTime) + o.ID;
		int dayNo = 1;
		String today = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(o.CreateTime);
		for (BillOrder other : data.orders) {
			if (other.BillNo != null && other.BillNo.startsWith(today)) {
				dayNo++;
			}
		}
		o.DayNo = dayNo;
		o.UserID = u.ID;
		o.ShopID = shop.ID;
		o.ShopName = shop.Name;
		o.IsOnlinePay = asked.IsOnlinePay && shop.CanOnlinePay;
		o.IsOutlinePay = asked.IsOutlinePay && shop.CanOutlinePay;
		o.BillOrder_Items = new ArrayList<BillOrder_Item>();
		setState(o, 1);
		return o;
	}

	private static String chooseName(List<ProdChoose> chooses) {
		StringBuilder name = new StringBuilder();
		for (ProdChoose pc : chooses) {
			name.append(name.length() == 0 ? "" : " ").append(pc.ProdChooseHeader.Name).append(":").append(pc.Name);
		}
		return name.toString();
	}

	private void removeFromCart(User u, int productId, Set<Integer> chooseIds) {
		for (BuyCart c : new ArrayList<BuyCart>(cart(u))) {
			if (c.ProductID == productId && chooseIds(c).equals(chooseIds)) {
				cart(u).remove(c);
			}
		}
	}

	private Reply userOrders(Request r) {
		User u = user(r);
		if (u == null) {
			return Reply.refuse("请登录");
		}
		Set<Integer> states = new HashSet<Integer>();
		String filter = r.Value2 == null ? "0" : r.Value2.trim();
		if (filter.startsWith("[")) {
			for (int s : gson.fromJson(filter, int[].class)) {
				states.add(s);
			}
		} else if (!filter.equals("0")) {
			states.add(Integer.parseInt(filter));
		}
		boolean everyone = u.Role.Level >= STAFF_LEVEL || u.RoleID == MANAGER_ROLE;
		List<BillOrder> list = new ArrayList<BillOrder>();
		for (int i = data.orders.size() - 1; i >= 0; i--) {
			BillOrder o = data.orders.get(i);
			if ((everyone || o.UserID == u.ID) && (states.isEmpty() || states.contains(o.BillOrder_StateID))) {
				list.add(orderView(o));
			}
		}
		return Reply.ok(page(list, r.Value, r.Value1));
	}

	private Reply userOrder(Request r) {
		User u = user(r);
		BillOrder o = orderByNo(r.Value);
		if (u == null || o == null || !mayUse(u, o)) {
			return Reply.refuse("订单不存在");
		}
		return Reply.ok(orderView(o));
	}

	private boolean mayUse(User u, BillOrder o) {
		return o.UserID == u.ID || u.Role.Level >= STAFF_LEVEL || u.RoleID == MANAGER_ROLE;
	}

	private Reply deleteOrder(Request r) {
		User u = user(r);
		BillOrder o = orderByNo(r.Value);
		if (u == null || o == null || !mayUse(u, o)) {
			return Reply.refuse("订单不存在");
		}
		if (o.BillOrder_StateID != 1) {
			return Reply.refuse("只能取消待付款的订单");
		}
		for (BillOrder_Item item : o.BillOrder_Items) {
			Product p = product(item.ProductID);
			p.Qty += item.Count;
			p.BuyQty -= item.Count;
		}
		if (o.WalletsPayRMB > 0) {
			walletLog(userById(o.UserID), o.WalletsPayRMB, 1, null, "取消订单 " + o.BillNo);
		}
		data.orders.remove(o);
		return Reply.ok("订单已取消", null);
	}

	/** Staff collect payment in the shop: 1 to 2, or 4 to 5. */
	private boolean collect(BillOrder o, int to) {
		if ((o.BillOrder_StateID == 1 && to == 2) || (o.BillOrder_StateID == 4 && to == 5)) {
			if (to == 5) {
				o.FullPayTime = new Date();
			}
			setState(o, to);
			return true;
		}
		return false;
	}

	private Reply payedState(Request r) {
		User u = user(r);
		if (u == null || (u.Role.Level < STAFF_LEVEL && u.RoleID != MANAGER_ROLE)) {
			return Reply.refuse("没有权限");
		}
		BillOrder o = orderById(parseInt(r.Value));
		return o != null && collect(o, parseInt(r.Value1)) ? Reply.ok("操作成功", null) : Reply.refuse("订单状态不能收款");
	}

	private Reply payedStates(Request r) {
		User u = user(r);
		if (u == null || (u.Role.Level < STAFF_LEVEL && u.RoleID != MANAGER_ROLE)) {
			return Reply.refuse("没有权限");
		}
		int done = 0;
		for (BillOrder sent : orders(r.Value)) {
			BillOrder o = orderById(sent.ID);
			if (o != null && collect(o, o.BillOrder_StateID == 1 ? 2 : 5)) {
				done++;
			}
		}
		return done > 0 ? Reply.ok("收款成功", null) : Reply.refuse("没有可以收款的订单");
	}

	private Reply changeStates(Request r) {
		User u = user(r);
		if (u == null) {
			return Reply.refuse("请登录");
		}
		int to = parseInt(r.Value1);
		if (to < 1 || to > 5) {
			return Reply.refuse("状态错误");
		}
		for (BillOrder sent : orders(r.Value)) {
			BillOrder o = orderById(sent.ID);
			boolean ownPaid = o != null && o.UserID == u.ID && o.BillOrder_StateID == 1 && to == 2;
			if (o == null || (u.RoleID != MANAGER_ROLE && !ownPaid)) {
				return Reply.refuse("没有权限");
			}
			if (ownPaid) {
				o.PayWay = "在线支付";
				o.PayNo = "P" + o.BillNo;
			}
			setState(o, to);
		}
		return Reply.ok("修改成功", null);
	}

	private Reply postNotice(Request r) {
		User u = user(r);
		if (u == null || (u.Role.Level < STAFF_LEVEL && u.RoleID != MANAGER_ROLE)) {
			return Reply.refuse("没有权限");
		}
		for (BillOrder sent : orders(r.Value)) {
			BillOrder o = orderById(sent.ID);
			if (o != null) {
				String notice = userById(o.UserID).UserName + ": 订单 " + o.BillNo + " " + ORDER_STATES[o.BillOrder_StateID];
				notices.add(notice);
				System.out.println("notice to " + notice);
			}
		}
		return Reply.ok("发送通知成功", null);
	}

	private Reply checkCar(Request r) {
		User u = user(r);
		if (u == null) {
			return Reply.refuse("请登录");
		}
		CarClient car = carByGuid(r.Value);
		if (car == null) {
			return Reply.refuse("无法识别的车辆二维码");
		}
		for (BillOrder o : data.orders) {
			if (o.UserID != u.ID || !hasProduct(o, car.ProductID)) {
				continue;
			}
			if ((o.BillOrder_StateID == 2 && o.CarClientID == 0 && !car.IsUse) || (o.BillOrder_StateID == 3 && o.CarClientID == car.ID)) {
				o.CarClientID = car.ID;
				return Reply.ok(orderView(o));
			}
		}
		return Reply.refuse("没有可以使用该车辆的订单");
	}

	private static boolean hasProduct(BillOrder o, int productId) {
		for (BillOrder_Item item : o.BillOrder_Items) {
			if (item.ProductID == productId) {
				return true;
			}
		}
		return false;
	}

	private Reply openCar(Request r) {
		User u = user(r);
		CarClient car = carByGuid(r.Value);
		if (u == null || car == null) {
			return Reply.refuse("车辆不存在");
		}
		for (BillOrder o : data.orders) {
			if (o.CarClientID == car.ID && o.BillOrder_StateID == 2 && mayUse(u, o)) {
				return Reply.ok("通电成功", open(o, car));
			}
		}
		return Reply.refuse("没有待提车的订单");
	}

	private BillOrder open(BillOrder o, CarClient car) {
		car.IsUse = true;
		car.ChangeTime = new Date();
		o.CarClientID = car.ID;
		o.RealStartTime = new Date();
		setState(o, 3);
		return orderView(o);
	}

	private Reply manageOpenCar(Request r) {
		User u = user(r);
		if (u == null || u.Role.Level < STAFF_LEVEL) {
			return Reply.refuse("没有权限");
		}
		BillOrder o = orderById(parseInt(r.Value));
		CarClient car = carById(parseInt(r.Value1));
		if (o == null || car == null || o.BillOrder_StateID != 2 || car.IsUse || !hasProduct(o, car.ProductID)) {
			return Reply.refuse("该车辆不能用于此订单");
		}
		return Reply.ok("通电成功", open(o, car));
	}

	private Reply closeCar(Request r) {
		User u = user(r);
		CarClient car = carByGuid(r.Value);
		if (u == null || car == null) {
			return Reply.refuse("车辆不存在");
		}
		for (BillOrder o : data.orders) {
			if (o.CarClientID == car.ID && o.BillOrder_StateID == 3 && mayUse(u, o)) {
				car.IsUse = false;
				car.ChangeTime = new Date();
				o.RealEndTime = new Date();
				o.RealEndRMB = usedRMB(o);
				double paid = o.BuyRMB;
				if (o.RealEndRMB > paid) {
					o.IsFull = true;
					o.FullPayRMB = o.RealEndRMB - paid;
					setState(o, 4);
				} else {
					if (o.RealEndRMB < paid) {
						o.RefundPayRMB = paid - o.RealEndRMB;
						o.IsRefund = true;
						walletLog(userById(o.UserID), o.RefundPayRMB, 1, null, "退款 订单 " + o.BillNo);
					}
					setState(o, 5);
				}
				return Reply.ok("断电成功", orderView(o));
			}
		}
		return Reply.refuse("没有使用中的订单");
	}

	/** What the time used costs: whole hours at the hour price, or whole days at the day price; one at least. */
	private static double usedRMB(BillOrder o) {
		double millis = o.RealEndTime.getTime() - o.RealStartTime.getTime();
		double sum = 0;
		for (BillOrder_Item item : o.BillOrder_Items) {
			if (o.IsDayModel) {
				sum += Math.max(1, Math.ceil(millis / 86400000d)) * item.BuyRMB_Day * item.Count;
			} else {
				sum += Math.max(1, Math.ceil(millis / 3600000d)) * item.BuyRMB * item.Count;
			}
		}
		return sum;
	}

	private Reply orderComment(Request r) {
		User u = user(r);
		BillOrder o = orderById(parseInt(r.Value));
		if (u == null || o == null || o.UserID != u.ID) {
			return Reply.refuse("订单不存在");
		}
		if (o.BillOrder_StateID != 5 || o.FuwuFen != null) {
			return Reply.refuse("该订单不能评价");
		}
		int fuwu = Math.round(Float.parseFloat(r.Value1));
		int wuliu = Math.round(Float.parseFloat(r.Value2));
		if (fuwu < 1 || wuliu < 1) {
			return Reply.refuse("请评分");
		}
		o.FuwuFen = String.valueOf(fuwu);
		o.WuliuFen = String.valueOf(wuliu);
		o.FahuoFen = r.Value3;
		o.Return = r.Value4;
		for (BillOrder_Item item : o.BillOrder_Items) {
			item.UserComment = r.Value4;
			item.MiaoshuFen = fuwu;
		}
		Shop shop = shop(o.ShopID);
		shop.FuwuFen += fuwu;
		shop.WuliuFen += wuliu;
		shop.FahuoFen++;
		return Reply.ok("评价成功", null);
	}

	private Reply confirmOrder(Request r) {
		User u = user(r);
		BillOrder o = orderByNo(r.Value);
		if (u == null || o == null || !mayUse(u, o)) {
			return Reply.refuse("订单不存在");
		}
		setState(o, 5);
		return Reply.ok("完结订单成功", null);
	}

	private Reply resetCar(Request r) {
		User u = user(r);
		CarClient car = carByGuid(r.Value);
		if (u == null || u.Role.Level < STAFF_LEVEL || car == null) {
			return Reply.refuse("没有权限");
		}
		car.IsUse = false;
		return Reply.ok("重置成功", null);
	}

	// ---------------------------------------------------------------- vouchers

	private Reply userVouchers(Request r) {
		User u = user(r);
		if (u == null) {
			return Reply.refuse("请登录");
		}
		List<Voucher> list = new ArrayList<Voucher>();
		for (Voucher v : data.vouchers) {
			List<VoucherItem> items = items(v.ID, u.ID);
			if (!items.isEmpty()) {
				list.add(voucherView(v, items));
			}
		}
		return Reply.ok(list);
	}

	private Reply claimVoucher(Request r) {
		User u = user(r);
		if (u == null) {
			return Reply.refuse("请登录");
		}
		Integer id = r.Value == null ? null : data.voucherCodes.get(r.Value);
		Voucher v = id == null ? null : voucher(id);
		if (v == null) {
			return Reply.refuse("无效的优惠券");
		}
		if (v.EndTime.before(new Date())) {
			return Reply.refuse("优惠券已过期");
		}
		if (v.IsUserOnlyOne && !items(v.ID, u.ID).isEmpty()) {
			return Reply.refuse("您已领取过该优惠券");
		}
		VoucherItem item = new VoucherItem();
		item.ID = ++nextId;
		item.VoucherID = v.ID;
		item.UserID = u.ID;
		item.GUID = UUID.randomUUID().toString();
		item.CreateTime = new Date();
		data.voucherItems.add(item);
		return Reply.ok("领取成功", null);
	}

	private Reply voucherItems(Request r) {
		User u = user(r);
		if (u == null) {
			return Reply.refuse("请登录");
		}
		return Reply.ok(items(read(r.Value, Voucher.class).ID, u.ID));
	}

	private Reply voucherFromCode(Request r) {
		User u = user(r);
		if (u == null || u.RoleID != VOUCHER_MANAGER_ROLE) {
			return Reply.refuse("没有权限");
		}
		VoucherItem item = itemByGuid(r.Value);
		if (item == null || item.IsUse) {
			return Reply.refuse("无效的优惠券");
		}
		VoucherItem view = copy(item, VoucherItem.class);
		view.User = slimUser(userById(item.UserID));
		List<VoucherItem> one = new ArrayList<VoucherItem>();
		one.add(view);
		return Reply.ok(voucherView(voucher(item.VoucherID), one));
	}

	private Reply useVoucher(Request r) {
		User u = user(r);
		if (u == null || u.RoleID != VOUCHER_MANAGER_ROLE) {
			return Reply.refuse("没有权限");
		}
		VoucherItem item = itemByGuid(r.Value);
		if (item == null || item.IsUse) {
			return Reply.refuse("无效的优惠券");
		}
		item.IsUse = true;
		item.ScanUserID = u.ID;
		return Reply.ok("消费成功", null);
	}

	private List<VoucherItem> items(int voucherId, int userId) {
		List<VoucherItem> list = new ArrayList<VoucherItem>();
		for (VoucherItem i : data.voucherItems) {
			if (i.VoucherID == voucherId && i.UserID == userId && !i.IsUse) {
				list.add(i);
			}
		}
		return list;
	}

	private Voucher voucherView(Voucher v, List<VoucherItem> items) {
		Voucher view = copy(v, Voucher.class);
		view.Shop = v.ShopID == 0 ? null : slimShop(shop(v.ShopID));
		view.VoucherItems = items;
		return view;
	}

	// ---------------------------------------------------------------- views and look-ups

	private UserLoginState newSession(User u) {
		UserLoginState s = new UserLoginState();
		s.ID = ++nextId;
		s.GUID = UUID.randomUUID().toString();
		s.UserID = u.ID;
		s.CreateTime = new Date();
		sessions.put(s.GUID, s);
		u.LastLoginTime = s.CreateTime;
		u.LoginCount++;
		return s;
	}

	/** The logged-in user of the request's session, or null. */
	private User user(Request r) {
		if (r.UserLoginState == null || r.UserLoginState.GUID == null) {
			return null;
		}
		UserLoginState s = sessions.get(r.UserLoginState.GUID);
		return s == null ? null : userById(s.UserID);
	}

	private User userView(User u, UserLoginState s) {
		User view = copy(u, User.class);
		view.PassWord = null;
		view.NowUserLoginState = copy(s, UserLoginState.class);
		return view;
	}

	private static User slimUser(User u) {
		User view = new User();
		view.ID = u.ID;
		view.UserName = u.UserName;
		return view;
	}

	private Shop slimShop(Shop s) {
		Shop view = new Shop();
		view.ID = s.ID;
		view.Name = s.Name;
		view.MinImage = s.MinImage;
		view.LogoImage = s.LogoImage;
		return view;
	}

	private Product productView(Product p) {
		Product view = copy(p, Product.class);
		Shop shop = shop(p.ShopID);
		view.Shop = slimShop(shop);
		view.Shop.CanOnlinePay = shop.CanOnlinePay;
		view.Shop.CanOutlinePay = shop.CanOutlinePay;
		view.CarClients = new ArrayList<CarClient>();
		for (CarClient c : data.cars) {
			if (c.ProductID == p.ID) {
				view.CarClients.add(c);
			}
		}
		return view;
	}

	private BillOrder orderView(BillOrder o) {
		BillOrder view = copy(o, BillOrder.class);
		if (o.CarClientID != 0) {
			CarClient car = carById(o.CarClientID);
			view.CarClient = copy(car, CarClient.class);
			view.CarClient.Product = new Product();
			view.CarClient.Product.ID = car.ProductID;
			view.CarClient.Product.Name = product(car.ProductID).Name;
		}
		for (BillOrder_Item item : view.BillOrder_Items) {
			Product p = product(item.ProductID);
			item.Product = new Product();
			item.Product.ID = p.ID;
			item.Product.Name = p.Name;
			item.Product.CarClients = new ArrayList<CarClient>();
			for (CarClient c : data.cars) {
				if (c.ProductID == p.ID && !c.IsUse) {
					item.Product.CarClients.add(c);
				}
			}
		}
		return view;
	}

	private void setState(BillOrder o, int state) {
		o.BillOrder_StateID = state;
		o.BillOrder_State = state(state);
	}

	private static BillOrder_State state(int id) {
		BillOrder_State s = new BillOrder_State();
		s.ID = id;
		s.Name = ORDER_STATES[id];
		return s;
	}

	/** Moves money in or out of the user's wallet, with its log line (type 1 in, 2 out). */
	private void walletLog(User u, double in, int type, String buyer, String back) {
		WalletLog w = new WalletLog();
		w.ID = ++nextId;
		w.CreateTime = new Date();
		w.UserID = u.ID;
		w.Before = u.Wallets;
		u.Wallets += in;
		w.After = u.Wallets;
		w.In = in;
		w.WalletLogTypeID = type;
		w.WalletLogType = new WalletLogType();
		w.WalletLogType.ID = type;
		w.WalletLogType.Name = type == 1 ? "退款" : "消费";
		w.WalletLog_StateID = 1;
		w.WalletLog_State = new WalletLog_State();
		w.WalletLog_State.ID = 1;
		w.WalletLog_State.Name = "成功";
		w.Buyer = buyer;
		w.Return = back;
		data.walletLogs.add(w);
	}

	private static Image image(String url) {
		Image i = new Image();
		i.URL = url;
		return i;
	}

	/** The first of the list that the test accepts, or null. */
	private static <T> T first(List<T> list, Predicate<T> test) {
		for (T item : list) {
			if (test.test(item)) {
				return item;
			}
		}
		return null;
	}

	private User userById(int id) {
		return first(data.users, u -> u.ID == id);
	}

	private User userByName(String name) {
		return first(data.users, u -> u.UserName.equals(name));
	}

	private Shop shop(int id) {
		return first(data.shops, s -> s.ID == id);
	}

	private Product product(int id) {
		return first(data.products, p -> p.ID == id);
	}

	private CarClient carById(int id) {
		return first(data.cars, c -> c.ID == id);
	}

	private CarClient carByGuid(String guid) {
		return first(data.cars, c -> c.GUID.equals(guid));
	}

	private BillOrder orderById(int id) {
		return first(data.orders, o -> o.ID == id);
	}

	private BillOrder orderByNo(String no) {
		return first(data.orders, o -> o.BillNo.equals(no));
	}

	private Voucher voucher(int id) {
		return first(data.vouchers, v -> v.ID == id);
	}

	private VoucherItem itemByGuid(String guid) {
		return first(data.voucherItems, i -> i.GUID.equals(guid));
	}

	private List<BillOrder> orders(String json) {
		return readList(json, new TypeToken<List<BillOrder>>() {
		}.getType());
	}

	private <T> T read(String json, Class<T> type) {
		T value = json == null ? null : gson.fromJson(json, type);
		if (value == null) {
			throw new IllegalArgumentException("missing value");
		}
		return value;
	}

	private <T> List<T> readList(String json, Type type) {
		List<T> list = json == null || json.isEmpty() ? null : gson.<List<T>> fromJson(json, type);
		return list == null ? new ArrayList<T>() : list;
	}

	private <T> T copy(T value, Class<T> type) {
		return gson.fromJson(gson.toJson(value), type);
	}

	private static int parseInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Page p (from 1) of the given size, 10 when not given. */
	static <T> List<T> page(List<T> all, String page, String size) {
		int p = Math.max(1, parseInt(page == null ? "1" : page));
		int s = size == null ? 10 : Math.max(1, parseInt(size));
		int from = Math.min(all.size(), (p - 1) * s);
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + s)));
	}
}
