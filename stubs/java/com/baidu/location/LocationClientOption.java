// Part of the stand-in for the Baidu location SDK, which no registry serves: the request options,
// kept as given; the address type "all" asks for city and district.
package com.baidu.location;

public class LocationClientOption {

	private boolean openGps;
	private String coorType;
	private String addrType;
	private int priority;
	private String prodName;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	String getAddrType() {
		return addrType;
	}
}
