/*
 * Holds a reply whose data is a table of gift prices, one int field per gift id, on top of what
 * HttpBaseResponse carries. GiftPrice has only getters and setters, so reading a price means
 * calling the getter named after that gift's id.
 */
package com.belnelio.k51.bean.http;

public class GiftPriceResponse extends HttpBaseResponse {
	
	/**
	 * Stays null until set, so check getData() before touching any price.
	 */
	private GiftPrice data;

	public GiftPrice getData() {
		return data;
	}

	public void setData(GiftPrice data) {
		this.data = data;
	}

	/**
	 * A non-static inner class, so each instance is tied to an enclosing GiftPriceResponse, and
	 * building one in code takes outer.new GiftPrice().
	 */
	public class GiftPrice {
		/*送花价格**/
		private int giftid_7;
		/*口香糖价格**/
		private int giftid_64;
		/*贝壳==小心心价格**/
		private int giftid_11;
		/*皇冠价格**/
		private int giftid_12;
		/*汽车价格**/
		private int giftid_63;
		/*保时捷价格**/
		private int giftid_65;
		/*梦幻热气球价格**/
		private int giftid_89;
		/*飞机价格**/
		private int giftid_92;
		/*游艇价格**/
		private int giftid_94;
		/*玛莎拉蒂价格**/
		private int giftid_91;
		/*直升机价格**/
		private int giftid_90;
		/*嘉年华价格**/
		private int giftid_93;
		/*情侣杯价格**/
		private int giftid_120;
		/*情侣灯具价格**/
		private int giftid_119;
		/*金太阳价格**/
		private int giftid_131;
		/*拍卖兰博价格**/
		private int giftid_111;
		/*天降福利价格**/
		private int giftid_105;
		/*丘比特价格**/
		private int giftid_115;
		/**
		 * Each gift id has one getter and setter pair. Supporting a new gift means adding a field
		 * and its pair, with the id in the name.
		 */
		public int getGiftid_7() {
			return giftid_7;
		}
		public void setGiftid_7(int giftid_7) {
			this.giftid_7 = giftid_7;
		}
		/**
		 * Prices default to 0 when never set, so 0 cannot tell a missing price from a zero one.
		 */
		public int getGiftid_64() {
			return giftid_64;
		}
		public void setGiftid_64(int giftid_64) {
			this.giftid_64 = giftid_64;
		}
		public int getGiftid_11() {
			return giftid_11;
		}
		public void setGiftid_11(int giftid_11) {
			this.giftid_11 = giftid_11;
		}
		public int getGiftid_12() {
			return giftid_12;
		}
		public void setGiftid_12(int giftid_12) {
			this.giftid_12 = giftid_12;
		}
		public int getGiftid_63() {
			return giftid_63;
		}
		public void setGiftid_63(int giftid_63) {
			this.giftid_63 = giftid_63;
		}
		public int getGiftid_65() {
			return giftid_65;
		}
		public void setGiftid_65(int giftid_65) {
			this.giftid_65 = giftid_65;
		}
		public int getGiftid_89() {
			return giftid_89;
		}
		public void setGiftid_89(int giftid_89) {
			this.giftid_89 = giftid_89;
		}
		public int getGiftid_92() {
			return giftid_92;
		}
		public void setGiftid_92(int giftid_92) {
			this.giftid_92 = giftid_92;
		}
		public int getGiftid_94() {
			return giftid_94;
		}
		public void setGiftid_94(int giftid_94) {
			this.giftid_94 = giftid_94;
		}
		public int getGiftid_91() {
			return giftid_91;
		}
		public void setGiftid_91(int giftid_91) {
			this.giftid_91 = giftid_91;
		}
		public int getGiftid_90() {
			return giftid_90;
		}
		public void setGiftid_90(int giftid_90) {
			this.giftid_90 = giftid_90;
		}
		public int getGiftid_93() {
			return giftid_93;
		}
		public void setGiftid_93(int giftid_93) {
			this.giftid_93 = giftid_93;
		}
		public int getGiftid_120() {
			return giftid_120;
		}
		public void setGiftid_120(int giftid_120) {
			this.giftid_120 = giftid_120;
		}
		public int getGiftid_119() {
			return giftid_119;
		}
		public void setGiftid_119(int giftid_119) {
			this.giftid_119 = giftid_119;
		}
		public int getGiftid_131() {
			return giftid_131;
		}
		public void setGiftid_131(int giftid_131) {
			this.giftid_131 = giftid_131;
		}
		public int getGiftid_111() {
			return giftid_111;
		}
		public void setGiftid_111(int giftid_111) {
			this.giftid_111 = giftid_111;
		}
		public int getGiftid_105() {
			return giftid_105;
		}
		public void setGiftid_105(int giftid_105) {
			this.giftid_105 = giftid_105;
		}
		/**
		 * The accessors run in a different order from the fields, so look a gift up by its id, not
		 * by position.
		 */
		public int getGiftid_115() {
			return giftid_115;
		}
		public void setGiftid_115(int giftid_115) {
			this.giftid_115 = giftid_115;
		}
	}
}
