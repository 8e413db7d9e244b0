/*
 * Holds one account: identity and login fields, role, level and state, and point and wallet
 * balances. It also holds identity-card images and verification flags, plus lists of the user's
 * carts, orders, vouchers, comments, locations, logs and login sessions. Every field is public and
 * no method checks them. Related entities appear as an int id, an object, or both.
 */
package com.solsavo.car.model;

import java.util.Date;
import java.util.List;

public class User {
	public int ID;
	public Role Role;
	/**
	 * A single current session, kept apart from the full UserLoginStates list.
	 */
	public UserLoginState NowUserLoginState;
	public int RoleID;
	public String UserName ;
	public String Email;
	public String PassWord;
	public int StateID;
	public State State;
	public List<CarClient> CarClient;
	public List<VoucherItem> VoucherItems;
	/**
	 * VoucherItem has both User and ScanUser, matching this list and VoucherItems.
	 */
	public List<VoucherItem> ScanVoucherItems;
	public List<Comment> Comment;
	public List<Activity_User> Activity_Users;
	public List<UserLoginState> UserLoginStates;//User_LoginState
	public List<Location> Locations; 
	public List<BuyCart> BuyCarts; 
	public List<PointLog> PointLogs; 
	public List<WalletLog> WalletLogs; 
	public List<BillOrder> BillOrders;
	public Shop Shop;
	public String ClientID ;
	
	public int Points;
	public String SchoolName;
	public String SchoolCode;
	public String SchoolColleges ;
	
	public UserLevel UserLevel;
	public int  UserLevelID;	
	
	public int  LoginCount;	
	
	public int  ShopID;	
	
	public boolean  IsApproval	;
	
	public Image IdCardImage;
	public int   IdCardImageID	;
	public Image IdCardBackImage	;
	public int   IdCardBackImageID	;
	public boolean IsReal	;
	public Date LastLoginTime	;
	public Date RegisterTime	;
	public double Wallets;

	public String RealName;
	public String IdCardCode;
 
	
	
	
}
