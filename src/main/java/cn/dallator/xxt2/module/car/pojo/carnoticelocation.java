/*
 * Serializable holder for one plate number, passed between screens in an Intent and read back
 * through getCarNumber.
 */
package cn.dallator.xxt2.module.car.pojo;

import java.io.Serializable;

/**
 * 校车：车牌号不含省份前缀“粤”，通知与拍照页面请求时再加上。通过 "myClass" 传给
 * A_CarNoticeMessage 与 A_CarPhotoList。
 */
public class carnoticelocation implements Serializable {
	private String carNumber;

	public carnoticelocation(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getCarNumber() {
		return carNumber;
	}
}
