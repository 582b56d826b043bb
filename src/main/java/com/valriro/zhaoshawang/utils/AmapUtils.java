/*
 * Formats an AMapLocation into multi-line Chinese text, one labelled field per line.
 */
package com.valriro.zhaoshawang.utils;

import com.amap.api.location.AMapLocation;

public class AmapUtils {

	/**
	 * Readable summary of a fix: coordinates and address on success, the error otherwise.
	 */
	public static String getLocationStr(AMapLocation location) {
		// A null fix yields null, not an empty string, so callers must check before displaying it.
		if (location == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		// Error code 0 marks success. Any other code lists the code and the SDK's error message
		// instead of coordinates and address.
		if (location.getErrorCode() == 0) {
			sb.append("定位成功\n");
			sb.append("定位类型: " + location.getLocationType() + "\n");
			sb.append("经度: " + location.getLongitude() + "\n");
			sb.append("纬度: " + location.getLatitude() + "\n");
			sb.append("精度: " + location.getAccuracy() + "米\n");
			sb.append("省: " + location.getProvince() + "\n");
			sb.append("市: " + location.getCity() + "\n");
			sb.append("区: " + location.getDistrict() + "\n");
			sb.append("地址: " + location.getAddress() + "\n");
		} else {
			sb.append("定位失败\n");
			sb.append("错误码: " + location.getErrorCode() + "\n");
			sb.append("错误信息: " + location.getErrorInfo() + "\n");
		}
		return sb.toString();
	}
}
