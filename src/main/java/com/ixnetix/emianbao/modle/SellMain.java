/*
 * Mutable record of ten fields, each with a getter and setter, filled either by the ten-argument
 * constructor or field by field after the empty constructor. Nothing here enforces the ranges the
 * field comments describe, such as the 1–5 grade with one decimal place, so out-of-range values
 * pass through unchanged.
 */
package com.ixnetix.emianbao.modle;

 public class SellMain {

		private int mainid;//捆id
		private String bundlenum;//捆唯一识别号
		private int mainannual;//年份 16-17年产
		private double mainavggrade;//综合平均品级 1-5 保留一位小数 
		private double mainavglength;//平均实测长度 
		private double mainweight;//捆重
		/**
		 * depotid is a String here, while DepotModle keeps its depotid as an int, so moving an id
		 * between the two classes needs an explicit conversion.
		 */
		private String depotid;//仓库id
		private double mainstartingprice;//捆起拍价
		private String maindepotname;//仓库名称
		/**
		 * Kept as a raw long; this class neither converts nor formats it.
		 */
		private long createtime;//捆创建时间
		
		  /**
		   * Leaves the numbers at 0 and the Strings at null until the setters fill them.
		   */
		  public SellMain() {}
		
		 
		
		  /**
		   * Arguments are positional; mainavggrade, mainavglength, mainweight and
		   * mainstartingprice are all doubles, so passing them in the wrong order still compiles
		   * and stores the wrong values.
		   */
		  public SellMain(int mainid, String bundlenum, int mainannual, double mainavggrade,
				double mainavglength, double mainweight, String depotid, double mainstartingprice,
				String maindepotname, long createtime) {
			super();
			this.mainid = mainid;
			this.bundlenum = bundlenum;
			this.mainannual = mainannual;
			this.mainavggrade = mainavggrade;
			this.mainavglength = mainavglength;
			this.mainweight = mainweight;
			this.depotid = depotid;
			this.mainstartingprice = mainstartingprice;
			this.maindepotname = maindepotname;
			this.createtime = createtime;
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

		public int getMainannual() {
			return mainannual;
		}

		public void setMainannual(int mainannual) {
			this.mainannual = mainannual;
		}

		public double getMainavggrade() {
			return mainavggrade;
		}

		public void setMainavggrade(double mainavggrade) {
			this.mainavggrade = mainavggrade;
		}

		public double getMainavglength() {
			return mainavglength;
		}

		public void setMainavglength(double mainavglength) {
			this.mainavglength = mainavglength;
		}

		public double getMainweight() {
			return mainweight;
		}

		public void setMainweight(double mainweight) {
			this.mainweight = mainweight;
		}

		public String getDepotid() {
			return depotid;
		}

		public void setDepotid(String depotid) {
			this.depotid = depotid;
		}

		public double getMainstartingprice() {
			return mainstartingprice;
		}

		public void setMainstartingprice(double mainstartingprice) {
			this.mainstartingprice = mainstartingprice;
		}

		public String getMaindepotname() {
			return maindepotname;
		}

		public void setMaindepotname(String maindepotname) {
			this.maindepotname = maindepotname;
		}

		public long getCreatetime() {
			return createtime;
		}

		public void setCreatetime(long createtime) {
			this.createtime = createtime;
		}

}
