/*
 * Plain data holder linking a wallet-log status to its log entries.
 */
package com.solsavo.car.model;

import java.util.List;

//钱包使用记录状态
public class WalletLog_State {
	public int ID;//	int32	钱包使用记录状态编号		
	public String Name;//	string	钱包使用记录状态名称	
	
	public List<WalletLog> WalletLogs;//该状态下的钱包使用记录
}
