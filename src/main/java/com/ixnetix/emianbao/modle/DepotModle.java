/*
 * Holds one depot record as mutable fields, each with a getter and setter, built in one of two
 * ways. The fifteen-argument constructor fills every field at once. The empty constructor leaves
 * the ints at 0 and the Strings at null for setters to fill later. No method validates, converts
 * or formats anything, so values come back exactly as they were stored.
 */
package com.ixnetix.emianbao.modle;

 public class DepotModle {

		private int depotid;

		private String depotname;

		/**
		 * depotcapacity is a String, not a number, so it accepts any text and no range or unit is
		 * checked here.
		 */
		private String depotcapacity;

		private String depotphonenum;

		private String depotaddress;

		/**
		 * depotlng and depotlat are also plain Strings; this class never parses them into numbers.
		 */
		private String depotlng;

		private String depotlat;

		private String depotcontacts;

		private String depotgoods;

		/**
		 * An int flag with no range enforced; it reads 0 when the object came from the empty
		 * constructor and nothing set it.
		 */
		private int depotisdel;

		private String areaid;
		/**
		 * A count and a flag that sit beside the depot data; like every field, they hold only what
		 * a caller sets.
		 */
		private int commemtnum;
		private int iscollect;
		/**
		 * distance is a String that nothing here computes; it holds whatever text a caller
		 * supplies.
		 */
		private String distance;
		private int iscomment;//是否可以评论 1.可以


		public int getIscomment() {
			return iscomment;
		}

		public void setIscomment(int iscomment) {
			this.iscomment = iscomment;
		}

		public int getDepotid() {
		    return depotid;
		}

		public void setDepotid(int depotid) {
		    this.depotid = depotid;
		}

		public String getDepotname() {
		    return depotname;
		}

		public void setDepotname(String depotname) {
		    this.depotname = depotname;
		}

		public String getDepotcapacity() {
		    return depotcapacity;
		}

		public void setDepotcapacity(String depotcapacity) {
		    this.depotcapacity = depotcapacity;
		}

		public String getDepotphonenum() {
		    return depotphonenum;
		}

		public void setDepotphonenum(String depotphonenum) {
		    this.depotphonenum = depotphonenum;
		}

		public String getDepotaddress() {
		    return depotaddress;
		}

		public void setDepotaddress(String depotaddress) {
		    this.depotaddress = depotaddress;
		}

		public String getDepotlng() {
		    return depotlng;
		}

		public void setDepotlng(String depotlng) {
		    this.depotlng = depotlng;
		}

		public String getDepotlat() {
		    return depotlat;
		}

		public void setDepotlat(String depotlat) {
		    this.depotlat = depotlat;
		}

		public String getDepotcontacts() {
		    return depotcontacts;
		}

		public void setDepotcontacts(String depotcontacts) {
		    this.depotcontacts = depotcontacts;
		}

		public String getDepotgoods() {
		    return depotgoods;
		}

		public void setDepotgoods(String depotgoods) {
		    this.depotgoods = depotgoods;
		}

		public int getDepotisdel() {
		    return depotisdel;
		}

		public void setDepotisdel(int depotisdel) {
		    this.depotisdel = depotisdel;
		}

		public String getAreaid() {
		    return areaid;
		}

		public void setAreaid(String areaid) {
		    this.areaid = areaid;
		}


		public int getCommemtnum() {
			return commemtnum;
		}

		public void setCommemtnum(int commemtnum) {
			this.commemtnum = commemtnum;
		}

		public int getIscollect() {
			return iscollect;
		}

		public void setIscollect(int iscollect) {
			this.iscollect = iscollect;
		}


		public String getDistance() {
			return distance;
		}

		public void setDistance(String distance) {
			this.distance = distance;
		}

		/**
		 * Arguments are positional and must follow field order; depotisdel, commemtnum, iscollect
		 * and iscomment are all ints, so swapping two of them still compiles and silently stores
		 * the wrong values.
		 */
		public DepotModle(int depotid, String depotname, String depotcapacity, String depotphonenum, String depotaddress,
		            String depotlng, String depotlat, String depotcontacts, String depotgoods, int depotisdel, String areaid,
		            int commemtnum,int iscollect,String distance,int iscomment) {
		    super();
		    this.depotid = depotid;
		    this.depotname = depotname;
		    this.depotcapacity = depotcapacity;
		    this.depotphonenum = depotphonenum;
		    this.depotaddress = depotaddress;
		    this.depotlng = depotlng;
		    this.depotlat = depotlat;
		    this.depotcontacts = depotcontacts;
		    this.depotgoods = depotgoods;
		    this.depotisdel = depotisdel;
		    this.areaid = areaid;
		    this.commemtnum=commemtnum;
		    this.iscollect=iscollect;
		    this.distance=distance;
		    this.iscomment=iscomment;
		}

		/**
		 * Leaves every int at 0 and every String at null until the matching setters run.
		 */
		public DepotModle() {
		}

}
