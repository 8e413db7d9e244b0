/*
 * Names one wallet log type and lists its logs.
 */
package com.solsavo.car.model;

import java.util.List;

public class WalletLogType {
	public int ID;
    public String Name;
    public List<WalletLog> WalletLogs;
}
