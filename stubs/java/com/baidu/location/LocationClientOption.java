/* Stand-in for the Baidu location SDK's options. */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	boolean needDescribe;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setIsNeedLocationDescribe(boolean needDescribe) {
		this.needDescribe = needDescribe;
	}

	/**
	 * The coordinate type is ignored here, while Baidu's SDK returns locations in the type set.
	 */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
