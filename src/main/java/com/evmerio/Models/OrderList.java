/*
 * Holds one order decoded from JSON: the order's own fields, a list of OrderItem per seller, and
 * within each item a list of goodsList lines. Every value stays a String, prices and flags
 * included, so callers parse them and must expect null for keys the JSON lacks. The only logic is
 * sellerView, which scans the items to decide whether a given user sells part of the order. The
 * nested classes implement Serializable too, which serializing a whole order needs because its
 * lists hold them.
 */
package com.evmerio.Models;

import java.io.Serializable;
import java.util.List;

/**
 * An order of mapi-discover/do-myorder (Gson; field names are the JSON keys, all values text).
 */
public class OrderList implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String order_sn;
	private String pay_status;
	private String is_delivery;
	private String is_recept;
	private String status;
	private String payment_fee;
	private String total_price;
	private String real_name;
	private String mobile;
	private String address;
	private String bank_id;
	private String remark;
	private String express_name;
	private String delivery_number;
	private List<OrderItem> items;

	/** The part of an order sold by one seller. */
	public static class OrderItem implements Serializable {
		private static final long serialVersionUID = 1L;
		private String salerid;
		private String user_name;
		private List<goodsList> goods_list;

		public String getSalerid() {
			return salerid;
		}

		public String getUser_name() {
			return user_name;
		}

		public List<goodsList> getGoods_list() {
			return goods_list;
		}
	}

	/** One goods line of an order item. */
	public static class goodsList implements Serializable {
		private static final long serialVersionUID = 1L;
		private String id;
		private String title;
		private String image;
		private String amount;
		private String unit_price;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getImage() {
			return image;
		}

		public String getAmount() {
			return amount;
		}

		public String getUnit_price() {
			return unit_price;
		}
	}

	public String getId() {
		return id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public String getPay_status() {
		return pay_status;
	}

	public String getIs_delivery() {
		return is_delivery;
	}

	public String getIs_recept() {
		return is_recept;
	}

	public String getStatus() {
		return status;
	}

	public String getPayment_fee() {
		return payment_fee;
	}

	public String getTotal_price() {
		return total_price;
	}

	public String getReal_name() {
		return real_name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddress() {
		return address;
	}

	public String getBank_id() {
		return bank_id;
	}

	public String getRemark() {
		return remark;
	}

	public String getExpress_name() {
		return express_name;
	}

	public String getDelivery_number() {
		return delivery_number;
	}

	/** uid when that user sells any item of this order, else 0: one buyer-or-seller view for the whole order. */
	public int sellerView(int uid) {
		// Returns on the first matching seller, so duplicate sellers change nothing. For example,
		// uid 7 with items sold by "3" and "7" gives 7, uid 5 gives 0, and an empty list gives 0.
		// A null items list throws NullPointerException, and a null or non-numeric salerid throws
		// NumberFormatException.
		for (OrderItem item : items)
			if (Integer.valueOf(item.getSalerid()) == uid) return uid;
		return 0;
	}

	public List<OrderItem> getItems() {
		return items;
	}
}
