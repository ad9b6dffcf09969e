/*
 * Mutable record for one sell entry with a title, content, picture URL, creation time and
 * bundlenum, each with a getter and setter. The bundlenum String has the same form as the one in
 * MainModle and SellMain, but nothing here checks that they match.
 */
package com.ixnetix.emianbao.modle;

 public class SellModle {

		private int sellid;
		private String selltitle;
		private long createtime;
		private String sellcontent;
		private String bundlenum;
		private String sellpicurl;
		 
		
		
		public int getSellid() {
			return sellid;
		}
		public void setSellid(int sellid) {
			this.sellid = sellid;
		}
		public String getSelltitle() {
			return selltitle;
		}
		public void setSelltitle(String selltitle) {
			this.selltitle = selltitle;
		}
		public long getCreatetime() {
			return createtime;
		}
		public void setCreatetime(long createtime) {
			this.createtime = createtime;
		}
		public String getSellcontent() {
			return sellcontent;
		}
		public void setSellcontent(String sellcontent) {
			this.sellcontent = sellcontent;
		}
		public String getBundlenum() {
			return bundlenum;
		}
		public void setBundlenum(String bundlenum) {
			this.bundlenum = bundlenum;
		}
		public String getSellpicurl() {
			return sellpicurl;
		}
		public void setSellpicurl(String sellpicurl) {
			this.sellpicurl = sellpicurl;
		}
		/**
		 * Four of the six parameters are Strings, so a swapped selltitle, sellcontent, bundlenum
		 * or sellpicurl compiles without complaint.
		 */
		public SellModle(int sellid, String selltitle, long createtime,
				String sellcontent, String bundlenum, String sellpicurl) {
			super();
			this.sellid = sellid;
			this.selltitle = selltitle;
			this.createtime = createtime;
			this.sellcontent = sellcontent;
			this.bundlenum = bundlenum;
			this.sellpicurl = sellpicurl;
		}
		public SellModle() {}
		
}
