/*
 * Prints a handover slip on a network printer over a plain TCP socket. Calls must come in the
 * order setIp, connect, print, because print writes to the streams that connect opens. print
 * closes the socket at the end, so each further print needs a new connect. Text goes through a GBK
 * writer and control bytes go straight to the socket stream, and the writer is flushed before each
 * switch so the bytes keep their order.
 */
package com.ixnetix.emianbao.user;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.List;

public class Printer {

	static int PRINT_PORT = 9100;

	static String jiaojie = "交接清单";

	/**
	 * Nine labels printed in order, each paired with the entry at the same index of print_data.
	 */
	static String[] NAME = { "应收    ： ", "已收现金：", "刷卡消费：", "在线支付：",
			"折扣    ：", "抹零    ：", "实收    ：", "交班员  ：", "操作时间：" };

	private String ip = "";

	Socket socket = null;
	OutputStream socketOut = null;
	OutputStreamWriter writer = null;

	public void setIp(String ip) {

		this.ip = ip;

	}

	public void connect() throws IOException {

		socket = new Socket(ip, PRINT_PORT);
		socketOut = socket.getOutputStream();
		// GBK encodes the Chinese labels and values.
		writer = new OutputStreamWriter(socketOut, "gbk");

	}

	/**
	 * print_data needs at least NAME.length entries, matched by index. time is printed at the top,
	 * the labels and values in the middle, and beizhu after them.
	 */
	public void print(List<String> print_data, String time, String beizhu) {

		try {
			byte[] feedCut = { 0x1d, 0x56, 0x42 };
			byte[] cut = { 0x1D, 0x56, 0x01 };
			byte[] leftMargin = { 0x1D, 0x4C, (byte) 0x50, 0x00 };
			byte[] barcodeSetup = { 0x1D, 0x68, (byte) 0x78, 0x1D, 0x48, 0x10, 0x1D,
					0x6B, 0x02 };

			byte[] FD_FONT = { 0x1C, 0x21, 0x04 };
			byte[] FONT_B = { 27, 33, 8 };
			byte[] CLEAR_FONT = { 0x1C, 0x21, 0x00 };

			socketOut.write(27);
			socketOut.write(64);
			socketOut.write(FONT_B);
			socketOut.write(10);

			writer.write("    " + time + " \r\n");
			writer.flush();
			socketOut.write(CLEAR_FONT);
			socketOut.write(FD_FONT);
			socketOut.write(10);
			writer.write("  " + jiaojie + " \r\n");
			writer.write(" \r\n");
			writer.flush();

			socketOut.write(CLEAR_FONT);
			socketOut.write(leftMargin);

			for (int i = 0; i < NAME.length; i++) {

				// A 6-character label is padded to 20 characters, and a value longer than 4
				// characters is left as it is.
				writer.write(Fix_String_Lenth(0, NAME[i], 20)
						+ Fix_String_Lenth(1, print_data.get(i).toString(), 4)
						+ "\r\n");
				writer.write("\r\n");

			}

			writer.flush();

			socketOut.write(0x1d);
			socketOut.write(0x4c);
			socketOut.write(0x14);
			socketOut.write(0x00);

			writer.write(" 备注：" + beizhu + "\r\n");
			writer.write(27);
			writer.write(100);
			writer.write(4);
			writer.write(10);
			writer.flush();
			socketOut.write(cut);
			writer.close();
			socketOut.close();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Pads strs on the right with spaces to at least len characters for type 0 or 1. Longer
	 * strings and other types come back unchanged. Length counts Java chars, not printed width.
	 */
	public String Fix_String_Lenth(int type, String strs, int len) {

		String strtemp = strs;
		int getStrlenth = strs.length();
		switch (type) {
		case 0: // 字符串后补空格

			// "a".length() is 1, so the target length is len.
			while (strtemp.length() < "a".length() * len) {
				strtemp += " ";
			}

			break;
		case 1: // 字符串后补空格

			while (strtemp.length() < len) {
				strtemp += " ";
			}

		default:
			break;
		}
		return strtemp;

	}

}
