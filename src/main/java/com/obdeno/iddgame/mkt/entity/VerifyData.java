/*
 * Pairs an int verification type with a string payload; unlike the other entities here it is not
 * Serializable.
 */
package com.obdeno.iddgame.mkt.entity;

public class VerifyData {

		private int VerifyType;
		private String VerifyData;

		public int getVerifyType() {
			return VerifyType;
		}

		public void setVerifyType(int verifyType) {
			VerifyType = verifyType;
		}

		public String getVerifyData() {
			return VerifyData;
		}

		public void setVerifyData(String verifyData) {
			VerifyData = verifyData;
		}
}
