// Part of the stand-in for the Baidu location SDK, which no registry serves: a located address.
package com.baidu.location;

public class BDLocation {

	private final String city;
	private final String district;

	BDLocation(String city, String district) {
		this.city = city;
		this.district = district;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
