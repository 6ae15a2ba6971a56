/*
 * Stand-in backend (part of the backend replacement for the app's server): orders and payment.
 * An order (the _id paid with 40014) holds one bill per supplier; the wait-pay tab lists orders,
 * the other tabs list bills. Payment is only prepared here: nothing becomes paid through the
 * protocol. deliver() stands in for the shop's side (paid and shipped), for tests.
 */
package server;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Orders {

	// 订单状态
	static final int CANCELLED = 0;
	static final int WAIT_PAY = 1;
	static final int WAIT_RECEIVE = 2;
	static final int DONE = 3;
	static final int RETURNING = 105;
	static final int RETURNED = 106;
	static final int REFUNDING = 107;
	static final int REFUNDED = 108;

	/** 一个供应商的子订单 */
	static class Bill {
		String id;
		Order order;
		String supplierId;
		String supplierName;
		String freePostage;
		String remark;
		int deliveryType;
		int status;
		boolean deleted;
		/** 商品结构加 count (下单时的价格) */
		final List<JSONObject> lines = new ArrayList<JSONObject>();
		double total;
		double fare;
		double vipCut;
		double couponPrice;
		double pointPrice;
		double allPrice;
		int spendPoint;
		int point;
		int givenPoint;
		/** 物流 {text, time} */
		final List<JSONObject> steps = new ArrayList<JSONObject>();
	}

	static class Order {
		String id;
		int userId;
		int status;
		JSONObject recv;
		/** 优惠券 _id 和快照 */
		String couponId;
		JSONObject coupon;
		double total;
		double fare;
		double vipCut;
		double couponPrice;
		double pointPrice;
		double allPrice;
		int spendPoint;
		int point;
		int givenPoint;
		final List<Bill> bills = new ArrayList<Bill>();
	}

	static List<Order> orders(Store st) {
		return Shopping.state(st).orders;
	}

	static Order order(Store st, Store.User u, String id) {
		for (Order o : orders(st)) {
			if (o.id.equals(id) && o.userId == u.id) {
				return o;
			}
		}
		return null;
	}

	static Bill bill(Store st, Store.User u, String id) {
		for (Order o : orders(st)) {
			for (Bill b : o.bills) {
				if (b.id.equals(id) && o.userId == u.id) {
					return b;
				}
			}
		}
		return null;
	}

	/** id 是子订单时就是它, 是订单时是它的全部子订单 */
	static List<Bill> bills(Store st, Store.User u, String id) throws Server.Fail {
		List<Bill> list = new ArrayList<Bill>();
		Bill b = bill(st, u, id);
		if (b != null) {
			list.add(b);
		} else {
			Order o = order(st, u, id);
			if (o == null) {
				throw new Server.Fail("订单不存在");
			}
			list.addAll(o.bills);
		}
		return list;
	}

	static void step(Bill b, String text) throws Exception {
		JSONObject s = new JSONObject();
		s.put("text", text);
		s.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		b.steps.add(s);
	}

	static int num(List<JSONObject> lines) {
		int n = 0;
		for (JSONObject l : lines) {
			n += l.optInt("count");
		}
		return n;
	}

	/** 列表/详情里的商品: {images[], name, product_num} */
	static JSONObject products(List<JSONObject> lines) throws Exception {
		JSONObject p = new JSONObject();
		JSONArray images = new JSONArray();
		for (JSONObject l : lines) {
			images.put(l.optString("icon"));
		}
		p.put("images", images);
		p.put("name", lines.isEmpty() ? "" : lines.get(0).optString("product_name"));
		p.put("product_num", num(lines));
		return p;
	}

	static List<JSONObject> allLines(Order o) {
		List<JSONObject> lines = new ArrayList<JSONObject>();
		for (Bill b : o.bills) {
			lines.addAll(b.lines);
		}
		return lines;
	}

	static JSONObject orderRow(Order o) throws Exception {
		return row(o.id, o.status, o.allPrice, o.bills.get(0), allLines(o));
	}

	static JSONObject billRow(Bill b) throws Exception {
		return row(b.id, b.status, b.allPrice, b, b.lines);
	}

	/** 订单列表的一行; 配送方式和店名取自 (第一个) 子订单 */
	static JSONObject row(String id, int status, double allPrice, Bill b, List<JSONObject> lines) throws Exception {
		JSONObject r = new JSONObject();
		r.put("_id", id);
		r.put("status", status);
		r.put("all_price", allPrice);
		r.put("delivery_type_id", b.deliveryType);
		r.put("supplier_name", b.supplierName);
		r.put("products", products(lines));
		return r;
	}

	static JSONObject billGroup(Bill b) throws Exception {
		JSONObject g = new JSONObject();
		g.put("supplier_id", b.supplierId);
		g.put("bill_id", b.id);
		g.put("supplier_name", b.supplierName);
		g.put("remark", b.remark);
		g.put("delivery_type_id", b.deliveryType);
		JSONObject p = products(b.lines);
		p.put("fare", b.fare);
		p.put("total", b.total);
		p.put("vip_cut", b.vipCut);
		p.put("all_price", b.allPrice);
		p.put("given_point", b.givenPoint);
		p.put("free_postage", b.freePostage);
		g.put("products", p);
		return g;
	}

	/** 30040003 / 30040020: 订单或子订单的详情 */
	static void detail(Store st, Store.User u, String id, JSONObject reply) throws Exception {
		Bill b = bill(st, u, id);
		Order o = b != null ? b.order : order(st, u, id);
		if (o == null) {
			throw new Server.Fail("订单不存在");
		}
		JSONArray data = new JSONArray();
		if (b != null) {
			reply.put("_id", b.id);
			reply.put("status", b.status);
			reply.put("delivery_type_id", b.deliveryType);
			reply.put("spend_point", b.spendPoint);
			reply.put("point", b.point);
			reply.put("given_point", b.givenPoint);
			reply.put("point_price", b.pointPrice);
			reply.put("total", b.total);
			reply.put("vip_cut", b.vipCut);
			reply.put("all_price", b.allPrice);
			reply.put("coupon_price", b.couponPrice);
			reply.put("fare", b.fare);
			data.put(billGroup(b));
		} else {
			reply.put("_id", o.id);
			reply.put("status", o.status);
			reply.put("delivery_type_id", o.bills.get(0).deliveryType);
			reply.put("spend_point", o.spendPoint);
			reply.put("point", o.point);
			reply.put("given_point", o.givenPoint);
			reply.put("point_price", o.pointPrice);
			reply.put("total", o.total);
			reply.put("vip_cut", o.vipCut);
			reply.put("all_price", o.allPrice);
			reply.put("coupon_price", o.couponPrice);
			reply.put("fare", o.fare);
			for (Bill x : o.bills) {
				data.put(billGroup(x));
			}
		}
		if (o.recv != null) {
			reply.put("recv_info", o.recv);
		}
		if (o.coupon != null && (b == null || b.couponPrice > 0)) {
			reply.put("user_coupon_info", o.coupon);
		}
		reply.put("data", data);
	}

	/** 40013: 用购物车里选中的商品和会话下单 */
	static void submit(Store st, Store.User u, int point, JSONObject reply) throws Exception {
		Shopping.Checkout co = Shopping.checkout(st, u);
		for (Shopping.Group gr : co.groups) {
			if (gr.type == 1 && co.address == null) {
				throw new Server.Fail("请选择收货地址");
			}
			for (Shopping.Line l : gr.lines) {
				JSONObject g = st.goods(l.productId);
				if (l.count > g.optInt("can_sale_count")) {
					throw new Server.Fail(g.optString("product_name") + "库存不足");
				}
			}
		}
		if (u.my_point < co.spendPoint) {
			throw new Server.Fail("积分不足");
		}
		// 积分: 0..points, 取 point_step 的整倍数
		int p = Math.max(0, Math.min(point, co.points));
		if (co.pointStep > 0) {
			p = p / co.pointStep * co.pointStep;
		}
		Order o = new Order();
		o.id = String.valueOf(st.nextId());
		o.userId = u.id;
		o.recv = co.address == null ? null : Shopping.addressJson(st, u, co.address);
		if (co.coupon != null) {
			o.couponId = co.coupon.optString("_id");
			o.coupon = Shopping.couponJson(co.coupon);
			co.coupon.put("used", true);
		}
		o.total = co.goodsTotal;
		o.vipCut = co.vipCut;
		o.couponPrice = co.couponPrice;
		o.point = p;
		o.pointPrice = co.pointPrice(p);
		o.spendPoint = co.spendPoint;
		o.allPrice = Shopping.round(co.allPrice - o.pointPrice);
		o.status = o.allPrice > 0 ? WAIT_PAY : WAIT_RECEIVE;
		// 优惠券和积分的抵扣依次记到各子订单
		double couponLeft = o.couponPrice;
		double pointLeft = o.pointPrice;
		int pointsLeft = p;
		for (Shopping.Group gr : co.groups) {
			Bill b = new Bill();
			b.id = String.valueOf(st.nextId());
			b.order = o;
			b.supplierId = gr.supplierId;
			b.supplierName = gr.supplier == null ? "" : gr.supplier.optString("supplier_name");
			b.freePostage = gr.supplier == null ? "" : gr.supplier.optString("free_postage");
			b.remark = gr.remark;
			b.deliveryType = gr.type;
			b.status = o.status;
			for (Shopping.Line l : gr.lines) {
				b.lines.add(Shopping.lineJson(st, u, l));
			}
			b.total = gr.total;
			b.fare = gr.fare;
			b.vipCut = gr.vipCut;
			b.couponPrice = Shopping.round(Math.min(couponLeft, gr.allPrice));
			couponLeft -= b.couponPrice;
			double rest = gr.allPrice - b.couponPrice;
			b.pointPrice = Shopping.round(Math.min(pointLeft, rest));
			pointLeft -= b.pointPrice;
			b.point = pointLeft <= 0.001 ? pointsLeft : (int) Math.round(b.pointPrice / co.pointPriceStep * co.pointStep);
			pointsLeft -= b.point;
			b.allPrice = Shopping.round(rest - b.pointPrice);
			b.spendPoint = gr.spendPoint;
			b.givenPoint = gr.givenPoint;
			step(b, "订单已提交");
			o.fare += b.fare;
			o.givenPoint += b.givenPoint;
			o.bills.add(b);
		}
		o.fare = Shopping.round(o.fare);
		u.my_point -= o.spendPoint + o.point;
		// 记销量, 选中的商品离开购物车
		List<Shopping.Line> cart = Shopping.cart(st, u);
		for (Shopping.Group gr : co.groups) {
			for (Shopping.Line l : gr.lines) {
				st.recordSale(u, l.productId, l.count);
				cart.remove(l);
			}
		}
		Shopping.state(st).sessions.remove(u.id);
		orders(st).add(o);
		reply.put("order", o.id);
		reply.put("buycar_num", Shopping.buycarNum(st, u));
		reply.put("is_pay", o.status == WAIT_PAY);
		reply.put("msg", o.status == WAIT_PAY ? "" : "下单成功，等待商家发货");
	}

	/** 支付参数: 只准备, 不标记已付 */
	static void pay(Store st, String billId, double total, int pay, JSONObject reply) throws Exception {
		if (pay < 1 || pay > 3) {
			throw new Server.Fail("请选择支付方式");
		}
		reply.put("bill_id", Integer.parseInt(billId));
		reply.put("total", total);
		reply.put("pay", pay);
		if (pay == 1) {
			String nonce = st.newToken();
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			String prepay = "prepay" + billId + time;
			reply.put("partnerId", "1000000001");
			reply.put("prepayId", prepay);
			reply.put("package", "Sign=WXPay");
			reply.put("nonceStr", nonce);
			reply.put("timeStamp", time);
			reply.put("sign", sha1("noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1000000001&prepayid=" + prepay
					+ "&timestamp=" + time));
		} else if (pay == 2) {
			reply.put("orderString", Shopping.base64("out_trade_no=\"" + billId + "\"&subject=\"订单" + billId
					+ "\"&total_fee=\"" + total + "\""));
		} else {
			reply.put("page", Shopping.base64(st.seed.optString("share_base") + "pay?bill_id=" + billId + "&total="
					+ total));
		}
	}

	static String sha1(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte x : d) {
			sb.append(String.format("%02x", x & 0xFF));
		}
		return sb.toString();
	}

	/** 商家一方 (测试用): 订单或子订单算已付款并发货, 进入待收货 */
	public static void deliver(Server s, String orderId) throws Exception {
		synchronized (s) {
			Store st = s.store();
			for (Order o : orders(st)) {
				for (Bill b : o.bills) {
					if (o.id.equals(orderId) || b.id.equals(orderId)) {
						if (o.status == WAIT_PAY) {
							o.status = WAIT_RECEIVE;
							for (Bill x : o.bills) {
								x.status = WAIT_RECEIVE;
								step(x, "已付款");
							}
						}
						if (b.status == WAIT_RECEIVE) {
							step(b, "商家已发货");
						}
					}
				}
			}
		}
	}

	static String stateText(int status) {
		switch (status) {
		case WAIT_PAY:
			return "待付款";
		case WAIT_RECEIVE:
			return "配送中";
		case DONE:
			return "已签收";
		case RETURNING:
		case RETURNED:
			return "退货";
		case REFUNDING:
		case REFUNDED:
			return "退款";
		default:
			return "已取消";
		}
	}

	static void register(Server s) {
		// 提交订单
		s.on(40013, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				submit(st, st.needUser(req), req.optInt("point"), reply);
			}
		});
		// 订单列表: 1 待付款 (订单), 2 待收货, 3 历史 (子订单)
		s.on(40019, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				int status = req.optInt("status");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (Order o : orders(st)) {
					if (o.userId != u.id) {
						continue;
					}
					if (status == WAIT_PAY) {
						if (o.status == WAIT_PAY) {
							rows.add(orderRow(o));
						}
						continue;
					}
					for (Bill b : o.bills) {
						boolean history = b.status == DONE || b.status >= RETURNING;
						if (!b.deleted && (status == WAIT_RECEIVE ? b.status == WAIT_RECEIVE : history)) {
							rows.add(billRow(b));
						}
					}
				}
				Collections.reverse(rows);
				int page = Math.max(1, req.optInt("page", 1));
				JSONArray data = new JSONArray();
				for (JSONObject r : Goods.page(rows, page, req.optInt("num", 10))) {
					data.put(r);
				}
				reply.put("status", status);
				reply.put("page", page);
				reply.put("data", data);
			}
		});
		// 子订单详情
		s.on(30040003, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				detail(st, st.needUser(req), req.optString("bill_id"), reply);
			}
		});
		// 待付款订单详情
		s.on(30040020, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				detail(st, st.needUser(req), req.optString("bill_id"), reply);
			}
		});
		// 订单的商品
		s.on(40008, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				JSONArray data = new JSONArray();
				for (Bill b : bills(st, st.needUser(req), req.optString("bill_id"))) {
					for (JSONObject l : b.lines) {
						data.put(l);
					}
				}
				reply.put("data", data);
			}
		});
		// 取消未付款的订单, 退回积分和优惠券
		s.on(40018, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				Order o = order(st, u, req.optString("m_bill_id"));
				if (o == null || o.status != WAIT_PAY) {
					throw new Server.Fail("该订单不能取消");
				}
				o.status = CANCELLED;
				for (Bill b : o.bills) {
					b.status = CANCELLED;
				}
				u.my_point += o.spendPoint + o.point;
				if (o.couponId != null) {
					JSONObject c = Shopping.coupon(st, u, o.couponId);
					if (c != null) {
						c.put("used", false);
					}
				}
			}
		});
		// 确认收货, 送积分
		s.on(40006, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				int n = 0;
				for (Bill b : bills(st, u, req.optString("bill_id"))) {
					if (b.status == WAIT_RECEIVE) {
						b.status = DONE;
						u.my_point += b.givenPoint;
						step(b, "已签收");
						n++;
					}
				}
				if (n == 0) {
					throw new Server.Fail("该订单不是待收货");
				}
				reply.put("bill_id", req.optString("bill_id"));
			}
		});
		// 删除订单 (已完成, 已退货, 已退款)
		s.on(40005, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				List<Bill> list = bills(st, u, req.optString("bill_id"));
				for (Bill b : list) {
					if (b.status != DONE && b.status != RETURNED && b.status != REFUNDED) {
						throw new Server.Fail("该订单不能删除");
					}
				}
				for (Bill b : list) {
					b.deleted = true;
				}
			}
		});
		// 退款 (待收货) / 退货 (已完成)
		s.on(40011, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needToken(req);
				List<Bill> list = bills(st, u, req.optString("bill_id"));
				Iterator<Bill> it = list.iterator();
				while (it.hasNext()) {
					int status = it.next().status;
					if (status != WAIT_RECEIVE && status != DONE) {
						it.remove();
					}
				}
				if (list.isEmpty()) {
					throw new Server.Fail("该订单不能退款");
				}
				for (Bill b : list) {
					if (b.status == WAIT_RECEIVE) {
						b.status = REFUNDING;
						step(b, "已申请退款，等待审核");
					} else {
						b.status = RETURNING;
						step(b, "已申请退货，等待审核");
					}
				}
				reply.put("bill_id", req.optString("bill_id"));
			}
		});
		// 物流
		s.on(40010, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				Bill b = bills(st, u, req.optString("bill_id")).get(0);
				reply.put("bill_id", b.id);
				reply.put("companny", b.supplierName + st.deliveryTypeName(b.deliveryType));
				reply.put("cargo_id", b.id);
				reply.put("state", stateText(b.status));
				JSONArray data = new JSONArray();
				for (int i = b.steps.size() - 1; i >= 0; i--) {
					data.put(b.steps.get(i));
				}
				reply.put("data", data);
			}
		});
		// 订单支付
		s.on(40014, new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				Order o = order(st, u, req.optString("bill_id"));
				if (o == null || o.status != WAIT_PAY) {
					throw new Server.Fail("该订单不是待付款");
				}
				pay(st, o.id, o.allPrice, req.optInt("pay"), reply);
			}
		});
		// 报名费 / 众筹支持
		Server.Handler eventPay = new Server.Handler() {
			public void handle(Store st, JSONObject req, JSONObject reply) throws Exception {
				Store.User u = st.needUser(req);
				JSONObject r = Events.signUp(st, req.optString("bill_id"));
				if (r == null || r.optInt("user_id") != u.id) {
					throw new Server.Fail("报名记录不存在");
				}
				if (r.optBoolean("paid")) {
					throw new Server.Fail("已支付");
				}
				pay(st, r.optString("_id"), r.optDouble("enr_fee", 0), req.optInt("pay"), reply);
			}
		};
		s.on(30060025, eventPay);
		s.on(30060026, eventPay);
	}
}
