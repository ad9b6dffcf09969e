/*
 * Ties a newsid and a mainid to a bundlenum string in one mutable record; the three-argument
 * constructor sets all three, while the empty one leaves both ids at 0 and bundlenum at null.
 */
package com.ixnetix.emianbao.modle;

 public class MainModle {

		private int newsid;

		private int mainid;

		private String bundlenum;


		public int getNewsid() {
			return newsid;
		}

		public void setNewsid(int newsid) {
			this.newsid = newsid;
		}

		public int getMainid() {
			return mainid;
		}

		public void setMainid(int mainid) {
			this.mainid = mainid;
		}

		public String getBundlenum() {
			return bundlenum;
		}

		public void setBundlenum(String bundlenum) {
			this.bundlenum = bundlenum;
		}


		public MainModle(int newsid, int mainid, String bundlenum) {
			super();
			this.newsid = newsid;
			this.mainid = mainid;
			this.bundlenum = bundlenum;
		}

		public MainModle() {
		}

}
