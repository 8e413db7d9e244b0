/*
 * Holds every server endpoint as BaseUrl plus a /Controller/Action path, so the host and port are
 * set in one place and each request uses the matching constant as its full address.
 */
package com.solsavo.car.util;

public class URL {
	/**
	 * Read from the car.server system property once, when the class is initialized, with the
	 * fallback used if it is unset. The value should have no trailing slash, since every path
	 * below starts with one; set to X, AddOrder becomes X/Order/AddOrder. Setting the property
	 * after URL is first used changes nothing, because the other constants are built from it at
	 * initialization.
	 */
	public static final String BaseUrl = System.getProperty("car.server", "http://203.0.113.10:90");

	/**
	 * BaseUrl must stay declared above these fields; referring to it by simple name before its
	 * declaration would not compile.
	 */
	public static final String AddOrder = BaseUrl + "/Order/AddOrder";
	public static final String AddUserBuyCart = BaseUrl
			+ "/BuyCart/AddUserBuyCart";

	public static final String AddUserInHomeheaderActivity = BaseUrl
			+ "/Home/AddUserInHomeheaderActivity";
	public static final String AddUserLocation = BaseUrl
			+ "/Location/AddUserLocation";
	public static final String ChangeOrdersState = BaseUrl
			+ "/Order/ChangeOrdersState";
	public static final String CheckCarQCode = BaseUrl
			+ "/Order/CheckCarQCode";
	public static final String CheckUserLoginState = BaseUrl
			+ "/User/CheckUserLoginState";
	public static final String CheckUserNameAndEmail = BaseUrl
			+ "/User/CheckUserNameAndEmail";
	public static final String DelUserBuyCart = BaseUrl
			+ "/BuyCart/DelUserBuyCart";
	public static final String DelUserLocation = BaseUrl
			+ "/Location/DelUserLocation";
	public static final String DeleteOrder = BaseUrl + "/Order/DeleteOrder";
	public static final String EditSaveUserBuyCart = BaseUrl
			+ "/BuyCart/EditSaveUserBuyCart";
	public static final String EditSaveUserLocation = BaseUrl
			+ "/Location/EditSaveUserLocation";
	public static final String ConfirmOrder = BaseUrl + "/Order/ConfirmOrder";
	public static final String FindShopInShopSearch = BaseUrl
			+ "/ShopType/FindShopInShopSearch";
	public static final String FindShopInShopType = BaseUrl
			+ "/ShopType/FindShopInShopType";
	/**
	 * The _Sample suffix is part of the path and is sent exactly as written.
	 */
	public static final String GetAllGoodNeighbor_Sample = BaseUrl
			+ "/GoodNeighbor/GetAllGoodNeighbor_Sample";
	public static final String GetAllGrabBuy_Sample = BaseUrl
			+ "/GrabBuy/GetAllGrabBuy_Sample";
	public static final String GetAllGroupBuy = BaseUrl
			+ "/GroupBuy/GetAllGroupBuy";
	public static final String GetAllHomeheader_Sample = BaseUrl
			+ "/Home/GetAllHomeheader_Sample";
	public static final String GetAllOneRmbGrabBuy_Sample = BaseUrl
			+ "/OneRmbGrabBuy/GetAllOneRmbGrabBuy_Sample";
	public static final String GetAllShopType_Sample = BaseUrl
			+ "/ShopType/GetAllShopType_Sample";
	public static final String GetGoodNeighbor = BaseUrl
			+ "/GoodNeighbor/GetGoodNeighbor";
	public static final String GetGrabBuy = BaseUrl + "/GrabBuy/GetGrabBuy";
	public static final String GetGroupBuy = BaseUrl + "/GroupBuy/GetGroupBuy";
	public static final String GetHomeheaders_Sample = BaseUrl
			+ "/Home/GetHomeheaders_Sample";
	public static final String GetOneRmbGrabBuy = BaseUrl
			+ "/OneRmbGrabBuy/GetOneRmbGrabBuy";
	public static final String GetProduct = BaseUrl + "/Product/GetProduct";

	public static final String GetShop = BaseUrl + "/Shop/GetShop";
	public static final String GetShopProducts = BaseUrl
			+ "/Shop/GetShopProducts";
	public static final String GetShops_Sample = BaseUrl
			+ "/Shop/GetShops_Sample";
	public static final String GetUserAllBuyCart = BaseUrl
			+ "/BuyCart/GetUserAllBuyCart";
	public static final String GetUserAllLocation = BaseUrl
			+ "/Location/GetUserAllLocation";
	public static final String GetUserAllVoucher = BaseUrl
			+ "/Voucher/GetUserAllVoucher";
	public static final String GetUserDfLocation = BaseUrl
			+ "/Location/GetUserDfLocation";
	/**
	 * GetUserOrder and GetUserOrders differ only by the trailing s and are separate paths.
	 */
	public static final String GetUserOrder = BaseUrl + "/Order/GetUserOrder";
	public static final String GetUserOrders = BaseUrl + "/Order/GetUserOrders";
	public static final String GetVoucherItems = BaseUrl
			+ "/Voucher/GetVoucherItems";
	public static final String SetUserDfLocation = BaseUrl
			+ "/Location/SetUserDfLocation";
	/**
	 * SmsVerify shares the /User/ controller with login, register and ResetPassword.
	 */
	public static final String SmsVerify = BaseUrl + "/User/SmsVerify";
	public static final String UpNowOrderCheck = BaseUrl
			+ "/Order/UpNowOrderCheck";
	/**
	 * The only constant whose name differs from its action: the path ends in UserLogin, not
	 * UserLoginUrl.
	 */
	public static final String UserLoginUrl = BaseUrl + "/User/UserLogin";
	/**
	 * UpNowBuyCarts and UpLastBuyCarts, both under /BuyCart/, differ only by Now versus Last.
	 */
	public static final String UpNowBuyCarts = BaseUrl + "/BuyCart/UpNowBuyCarts";
	public static final String UpLastBuyCarts = BaseUrl + "/BuyCart/UpLastBuyCarts";
	public static final String GetUserWalletLogs = BaseUrl + "/User/GetUserWalletLogs";
	public static final String UserRegister = BaseUrl + "/User/UserRegister";
	public static final String GetUserMeInfo = BaseUrl + "/Me/GetUserMeInfo";
	/**
	 * Three voucher QR paths, GetVoucherFromQCode, PostVoucherQCode and PostManageVoucherQCode,
	 * all sit under /Voucher/.
	 */
	public static final String GetVoucherFromQCode = BaseUrl + "/Voucher/GetVoucherFromQCode";
	public static final String PostVoucherQCode = BaseUrl + "/Voucher/PostVoucherQCode";
	public static final String PostOrdersMsg = BaseUrl + "/Order/PostOrdersMsg";
	public static final String PostManageVoucherQCode = BaseUrl + "/Voucher/PostManageVoucherQCode";
	public static final String ResetPassword = BaseUrl + "/User/ResetPassword";
	public static final String UpUserRealInfo = BaseUrl + "/User/UpUserRealInfo";
	public static final String UpUserIdCardImage = BaseUrl + "/User/UpUserIdCardImage";
	/**
	 * These two keep a lower-case action name, sent as written; they sit under /Article/.
	 */
	public static final String getProdSearchArticle = BaseUrl + "/Article/getProdSearchArticle";
	public static final String getFindArticle = BaseUrl + "/Article/getFindArticle";
	/**
	 * Manage in ManageOpenCar but Manager in ManagerResetCar; both are under /Order/ and must be
	 * copied exactly.
	 */
	public static final String ManageOpenCar=BaseUrl+"/Order/ManageOpenCar";
	public static final String ManagerResetCar=BaseUrl+"/Order/ManagerResetCar";
	public static final String OpenCar=BaseUrl+"/Order/OpenCar";
	public static final String CloseCar=BaseUrl+"/Order/CloseCar";
	public static final String EndCarOrder=BaseUrl+"/Order/EndCarOrder";
	/**
	 * PayedChangeOrdersState and PayedChangeOrderState differ by one letter and are separate
	 * paths, like ChangeOrdersState above.
	 */
	public static final String PayedChangeOrdersState=BaseUrl+"/Order/PayedChangeOrdersState";
	public static final String PayedChangeOrderState=BaseUrl+"/Order/PayedChangeOrderState";
	public static final String AddProductComment=BaseUrl+"/Product/AddProductComment";
	public static final String GetProductComments=BaseUrl+"/Product/GetProductComments";
	public static final String AddOrderComment=BaseUrl+"/Order/AddOrderComment";
	/**
	 * Path spelled GetBastNewAndroidUpDate under /AndroidUpDate/; the constant name matches it
	 * letter for letter.
	 */
	public static final String GetBastNewAndroidUpDate = BaseUrl + "/AndroidUpDate/GetBastNewAndroidUpDate";
	/**
	 * WalletsWithdraw and GetWithdrawData live under /WalletLog/, while GetUserWalletLogs sits
	 * under /User/.
	 */
	public static final String WalletsWithdraw = BaseUrl + "/WalletLog/WalletsWithdraw";
	public static final String AddPointsOrder = BaseUrl + "/Order/AddPointsOrder";
	public static final String GetWithdrawData = BaseUrl + "/WalletLog/GetWithdrawData";
	
}
