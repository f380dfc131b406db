/*
 * Turns a point-of-sale request map into a TLV frame protected by a MAC, sends it over TCP, and
 * turns the reply into a map and a receipt file. sendMiya is the entry point. It reads key=value
 * settings from files under a base directory, fills in merchant and connection fields, rewrites
 * transaction and platform codes by routing rules, and logs the request with the key masked. It
 * then calls sendTlv, which frames the request, adds the MAC, may DES-encrypt it and hands the
 * bytes to requestSocket. The reply is parsed, optionally given a summary text, logged and written
 * as a receipt. request validates a Tlvbean on its own, and main is a Swing form for trying
 * sendMiya by hand.
 */
package com.vellara;

import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Every member is static; the state shared across calls is the path separator and the Swing
 * components that main creates and the button listener reads.
 */
public class TcpSend {
	//获得系统路径分隔符
	static String pathseparator =  System.getProperty("file.separator");	
	/**
	 * Window built by main; it stays null until main runs and is not touched by the send path.
	 */
	private static JFrame frame=null;
	 
	/**
	 * Hex-encodes the string's bytes in the platform default charset, two uppercase digits per
	 * byte, so "A1" becomes "4131". sendTlv calls this twice on the same F2 text, once to build
	 * the frame and once to find that text again for masking in the log, so both calls must
	 * produce identical output.
	 */
	public static String str2HexStr(String str){     
        char[] chars = "0123456789ABCDEF".toCharArray();     
        StringBuffer sb = new StringBuffer(""); 
        byte[] bs = str.getBytes();     
        int bit;         
        for (int i = 0; i < bs.length; i++){     
            // Masking with 0x0f0 before the shift keeps a negative byte such as -1 (0xFF) at index
            // 15; without it sign extension would give a negative array index.
            bit = (bs[i] & 0x0f0) >> 4;     
            sb.append(chars[bit]);     
            bit = bs[i] & 0x0f;     
            sb.append(chars[bit]);
        }     
        return sb.toString();     
    }
	
	/**
	 * 将 byte 数组转为十六进制字符串
	 * 
	 * @param bytes
	 * @return 十六进制字符串，bytes 为空时返回 null
	 */
	public static String encode(byte[] bytes) {
		// 空就返回 null
		if (null == bytes) {
			return null;
		}
		// 十六进制字符表
		String hexString = "0123456789ABCDEF";
		// Capacity is exactly two characters per input byte.
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		// 换成十六进制
		for(int i = 0; i < bytes.length; i++){
			// The high nibble is written first and the mask stops sign extension, so {0x0A,
			// (byte)0xFF} encodes as "0AFF".
			sb.append(hexString.charAt((bytes[i] & 0xf0) >> 4));
			sb.append(hexString.charAt(bytes[i] & 0x0f));
		} 
		return sb.toString(); 
	}
	
	
	
	

	/**
	 * 发送数据并接收服务器返回
	 * @return 返回数据的十六进制字符串，无返回时为 null
	 */
	private static String requestSocket(byte[] tlv , String ip , int port , int timeoutvalue ) {
		// TcpUtil.send does the exchange with the given timeout. A null from it is returned
		// unchanged, so the caller can tell "no reply" apart from an empty reply, which would
		// encode to "".
		byte[]	getsend= TcpUtil.send(ip, port, tlv , timeoutvalue);
		if (getsend==null) {
			return null;
		}else {
			return encode(getsend);
		}
	}
	
	/**
	 * Order matters here. F2 is read and then nulled in the map, and the TLV body is built. The F2
	 * text is appended as hex after a fixed marker, and the MAC is computed over that whole body.
	 * A fixed header and the MAC are then wrapped around it, and only then is the length prefix
	 * added, so the MAC covers neither header nor length. tlv is the caller's map and keeps F2 as
	 * null afterwards. tlv must contain F2, or toString throws.
	 */
	public static String sendTlv(Map tlv,Map map,String ip, int port,int timeout,String bathpath)throws Exception {
		//把F2转十六进制
		String F2=tlv.get("F2").toString();
		// F2 is set to null before the map is serialized, and its value travels instead in the hex
		// tail appended on the next line.
		tlv.put("F2", null);
		String value=TlvUtils.getTlvstr(tlv)+"3E20"+str2HexStr(F2);
		//MAC加密
		String macvalue=encode(MacEcbUtils.clacMac(hexStr2ByteArr(value)));
		value="60001300003330303000"+value+macvalue;
		//报文长度
		String lenstr=Integer.toHexString(value.length()/2).toUpperCase();
		int x=4-lenstr.length();
		for (int i = 0; i < x; i++) {
			lenstr="0"+lenstr;
		}
		value=lenstr+value;
		//写日志，密钥部分不写入日志
		String sytemdate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String logconfigpath=bathpath+pathseparator+"miyalog"+pathseparator+"log.log";
		BufferedWriter returnwriter=null;
		// UTF8BM equal to "1" selects UTF-8 for the log and anything else selects GBK; every log
		// write in this class makes the same choice.
		if (map.get("UTF8BM")!=null&&map.get("UTF8BM").equals("1")) {
			returnwriter= new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logconfigpath, true), "UTF-8"));
		}else {
			returnwriter= new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logconfigpath, true), "GBK"));
		}
			// The hex of F2 is replaced by asterisks so the key does not reach the log. The length
			// check is needed because an empty F2 encodes to an empty string, and String.replace
			// with an empty target would insert the asterisks between every character.
			String logvalue=F2.length()>0?value.replace(str2HexStr(F2),"******"):value;
			returnwriter.write(sytemdate+"发送["+ip+","+port+","+timeout+"]十六进制报文"+logvalue+"\r\n");
			returnwriter.close();	
		//DES加密
			byte[] valuebyte=hexStr2ByteArr(value);
			// When ismustdes is "1", the whole frame, length prefix included, is encrypted with
			// the bytes of the 3deskey string. encryptMode returns null instead of throwing if the
			// key or input is rejected.
			if ("1".equals(map.get("ismustdes"))) {
				valuebyte=encryptMode(map.get("3deskey").toString().getBytes(),valuebyte);
			}
			//tcp发送
			return requestSocket(valuebyte,ip,port,timeout);	
	}

	/**
	 * Encrypts src with a single-DES key built from keybyte, using the mode and padding that the
	 * default provider picks for the bare name "DES". Every exception is printed and swallowed, so
	 * failure shows up as a null result.
	 */
	public static byte[] encryptMode(byte[] keybyte,byte[] src)
	{
		try 
		{
			SecretKey deskey = new SecretKeySpec(keybyte, "DES");
			
			//加密
			Cipher c1 = Cipher.getInstance("DES");
			c1.init(Cipher.ENCRYPT_MODE, deskey);
			
			return c1.doFinal(src);
		}
		catch (NoSuchAlgorithmException e1) 
		{
			e1.printStackTrace();
		}
		catch (NoSuchPaddingException e2) 
		{
			e2.printStackTrace();
		}
		catch (Exception e3) 
		{
			e3.printStackTrace();
		}
		return null;
	}
	/**
	 * 
	 * 测试用例
	 */
	
	private static  JTextField trcode =null;
	/**
	 * Form inputs that the button listener reads. Empty inputs are left out of the request map, so
	 * sendMiya's own defaults, such as VERSION 1.0 and OPERATOR_ID 001, apply to them.
	 */
	private static  JTextField platform =null;
	private static  JTextField paymenttype =null;
	private static  JTextField serveicetype =null;
	private static  JTextField version=null;
	private static  JTextField tradeno=null;
	private static  JTextField totalfee=null;
	private static  JTextField outtradeno=null;
	private static  JTextField outrequestno=null;
	private static  JTextField f1=null;
	private static  JTextField goodsdetail=null;
	private static  JTextField dynamicid=null;
	private static  JTextField coupons=null;
	private static  JTextField dynamicidtype=null;
	
	/**
	 * Captions for the inputs, laid out in a column to their left.
	 */
	private static  Label labeltrcode =null;
	private static  Label labelplatform =null;
	private static  Label labelpaymenttype =null;
	private static  Label labelserveicetype =null;
	private static  Label labelversion=null;
	private static  Label labeltradeno=null;
	private static  Label labeltotalfee=null;
	private static  Label labelouttradeno=null;
	private static  Label labeloutrequestno=null;
	private static  Label labelf1=null;
	private static  Label labelgoodsdetail=null;
	private static  Label labeldynamicid=null;
	private static  Label labelcoupons=null;
	private static  Label labledynamicidtype=null;
	
	/**
	 * Builds a test window with absolute positioning: captions at x 0 and inputs at x 120, one row
	 * every 25 pixels from 0 to 325. The submit button sends the form through sendMiya, using the
	 * settings files under the default base directory.
	 */
	public static void main(String[] args) throws Exception {		
		
		frame=new JFrame("java组件测试");
		trcode =new JTextField(30);
		platform =new JTextField(30);
		paymenttype =new JTextField(30);
		serveicetype =new JTextField(30);
		version=new JTextField(30);
		tradeno=new JTextField(30);
		totalfee=new JTextField(30);		
		outtradeno=new JTextField(30);
		outrequestno=new JTextField(30);
		f1=new JTextField(30);
		goodsdetail=new JTextField(30);
		dynamicid=new JTextField(30);
		coupons=new JTextField(30);
		dynamicidtype =new JTextField(30);
		
		// With no layout manager, each component must get setBounds before it is shown, or it
		// keeps a zero size and stays invisible.
		frame.setLayout(null);//取掉默认的布局管理器 
		
		labelversion=new Label("VERSION");
		labeltrcode =new Label("TRCODE");
		labelplatform =new Label("PAYMENTPLATFORM");
		labelpaymenttype =new Label("PAYMENT_TYPE");
		labelserveicetype =new Label("SERVEICETYPE");
		labeltradeno=new Label("TRADE_NO");
		labeltotalfee=new Label("TOTAL_FEE");
		labelouttradeno=new Label("OUT_TRADE_NO");
		labeloutrequestno=new Label("OUT_REQUEST_NO");
		labelf1=new Label("F1");
		labelgoodsdetail=new Label("GOODSDETAIL");
		labeldynamicid=new Label("DYNAMIC_ID");
		labelcoupons=new Label("COUPONS");
		labledynamicidtype =new Label("DYNAMIC_ID_TYPE");
		labelversion.setBounds(0, 0, 120, 25);
		frame.add(labelversion);
		labelplatform.setBounds(0, 25, 120, 25);
		frame.add(labelplatform);
		labelpaymenttype.setBounds(0, 50, 120, 25);
		frame.add(labelpaymenttype);
		labelserveicetype.setBounds(0, 75, 120, 25);
		frame.add(labelserveicetype);
		labeltrcode.setBounds(0, 100, 120, 25);
		frame.add(labeltrcode);
		labeltradeno.setBounds(0, 125, 120, 25);
		frame.add(labeltradeno);
		labeltotalfee.setBounds(0, 150, 120, 25);
		frame.add(labeltotalfee);
		labelouttradeno.setBounds(0, 175, 120, 25);
		frame.add(labelouttradeno);
		labeloutrequestno.setBounds(0, 200, 120, 25);
		frame.add(labeloutrequestno);
		labelf1.setBounds(0, 225, 120, 25);
		frame.add(labelf1);
		labelgoodsdetail.setBounds(0, 250, 120, 25);
		frame.add(labelgoodsdetail);
		labeldynamicid.setBounds(0, 275, 120, 25);
		frame.add(labeldynamicid);
		labelcoupons.setBounds(0, 300, 120, 25);
		frame.add(labelcoupons);
		labledynamicidtype.setBounds(0, 325, 120, 25);
		frame.add(labledynamicidtype);

		// Inputs start at x 120, where the 120-pixel captions end; fields that take longer values
		// are 200 pixels wide.
		version.setBounds(120, 0, 100, 25);
		frame.add(version);
		platform.setBounds(120, 25, 100, 25);
		frame.add(platform);		
		paymenttype.setBounds(120, 50, 100, 25);
		frame.add(paymenttype);
		serveicetype.setBounds(120, 75, 100, 25);
		frame.add(serveicetype);	
		trcode.setBounds(120, 100, 100, 25);
		frame.add(trcode);
		tradeno.setBounds(120, 125, 200, 25);
		frame.add(tradeno);
		totalfee.setBounds(120, 150, 100, 25);
		frame.add(totalfee);
		outtradeno.setBounds(120, 175, 200, 25);
		frame.add(outtradeno);
		outrequestno.setBounds(120, 200, 200, 25);
		frame.add(outrequestno);
		f1.setBounds(120, 225, 200, 25);
		frame.add(f1);
		goodsdetail.setBounds(120, 250, 200, 25);
		frame.add(goodsdetail);
		dynamicid.setBounds(120, 275, 200, 25);
		frame.add(dynamicid);
		coupons.setBounds(120, 300, 200, 25);
		frame.add(coupons);
		dynamicidtype.setBounds(120, 325, 200, 25);
		frame.add(dynamicidtype);
		
		JButton b=new JButton("上送");
		b.setBounds(350,325,100,20);
		// Runs when the button is pressed and builds a fresh map each time, so nothing from an
		// earlier press carries over.
		b.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				Map tlvmap=new HashMap();
				//tlvmap接收面板传过来的值
				
				if (trcode.getText()!=null&&!trcode.getText().equals("")) {
					// Only non-empty inputs are added, keyed by the upper-case names that sendMiya
					// reads.
					tlvmap.put("TRCODE",trcode.getText());
				}	
				if (platform.getText()!=null&&!platform.getText().equals("")) {
					tlvmap.put("PAYMENTPLATFORM",platform.getText());
				}
				if (paymenttype.getText()!=null&&!paymenttype.getText().equals("")) {
					tlvmap.put("PAYMENT_TYPE", paymenttype.getText());
				}
				if (serveicetype.getText()!=null&&!serveicetype.getText().equals("")) {
					tlvmap.put("SERVEICETYPE",serveicetype.getText());
				}
				if (version.getText()!=null&&!version.getText().equals("")) {
					tlvmap.put("VERSION", version.getText());
				}
				if (tradeno.getText()!=null&&!tradeno.getText().equals("")) {
					tlvmap.put("TRADE_NO", tradeno.getText());
				}
				if (totalfee.getText()!=null&&!totalfee.getText().equals("")) {
					tlvmap.put("TOTAL_FEE", totalfee.getText());
				}
				if (outtradeno.getText()!=null&&!outtradeno.getText().equals("")) {
					tlvmap.put("OUT_TRADE_NO", outtradeno.getText());
				}
				if (outrequestno.getText()!=null&&!outrequestno.getText().equals("")) {
					tlvmap.put("OUT_REQUEST_NO", outrequestno.getText());
				}
				if (f1.getText()!=null&&!f1.getText().equals("")) {
					tlvmap.put("F1", f1.getText());
				}
				if (goodsdetail.getText()!=null&&!goodsdetail.getText().equals("")) {
					tlvmap.put("GOODSDETAIL", goodsdetail.getText());
				}
				if (dynamicid.getText()!=null&&!dynamicid.getText().equals("")) {
					tlvmap.put("DYNAMIC_ID", dynamicid.getText());
				}
				if (coupons.getText()!=null&&!coupons.getText().equals("")) {
					tlvmap.put("COUPONS", coupons.getText());
				}
				if (dynamicidtype.getText()!=null&&!dynamicidtype.getText().equals("")) {
					tlvmap.put("DYNAMIC_ID_TYPE",dynamicidtype.getText());
				}		
				//值传到这里
				try {
					// No override map is passed, so host, port, timeout, merchant id and key all
					// come from miyaConfig.txt. The reply map is shown as its toString text; any
					// exception gives a stack trace and a generic dialog.
					Map	responseMap=sendMiya(tlvmap,null);
					 JOptionPane.showMessageDialog(null,responseMap);					
				} catch (Exception e1) {
					e1.printStackTrace();
					 JOptionPane.showMessageDialog(null,"系统异常！");
				}				
			}
		});
		// The frame has no layout manager, so the "Center" constraint has no effect and the button
		// stays at the bounds set above.
		frame.add(b, "Center");
				
		// 800 by 500 leaves room for the 350-pixel column of rows and for the button at x 350.
		frame.setSize(800, 500);
		frame.setVisible(true);		

	}

	/**
	 * Reports whether config/miyaConfig.txt exists under bathpath. bathpath is joined directly, so
	 * it must end with a separator, as both base paths built in sendMiya do.
	 */
	public static boolean checkpath(String bathpath) {
		// 获取配置文件
		String configpath = bathpath + "config" + pathseparator
				+ "miyaConfig.txt";
		File file = new File(configpath);
		boolean isexists = false;
		if (file.exists()) {
			isexists = true;
		}
		return isexists;
	}
	//上送入口
	public static Map sendMiya(Map tlvmap,Map other)throws Exception{
		
		// sendMiya changes the caller's tlvmap throughout. It adds merchant and connection fields,
		// rewrites codes and nulls moved fields. It returns the parsed reply map, or a small map
		// with RETCODE EE when the config file is missing or no reply arrives. Exceptions from log
		// writes, number parsing and missing settings reach the caller.
		if (tlvmap!=null&&tlvmap.get("GOODSDETAIL")!=null) {
			//特殊字符&"<>替换为#
			String[] ts={"&","\"","<",">"};
			//拿到商品details	
			String goodsdetail=tlvmap.get("GOODSDETAIL").toString();
			// Each of & " < > is an ordinary character in a regular expression, so replaceAll
			// matches it literally: "a&b<c" becomes "a#b#c".
			for (int i = 0; i < ts.length; i++) {
				if (goodsdetail.indexOf(ts[i])>-1) {
					goodsdetail=goodsdetail.replaceAll(ts[i],"#");
				}
			}					
			tlvmap.put("GOODSDETAIL", goodsdetail);
			
		}
		//获取配置文件路径
		String bathpath=null;
		String logconfigpath=null;
		String configpath=null;
		String printpath=null;
		String paypath=null;
		//外部提供path，如果不为空则路径用外部的
		if (tlvmap.get("path")!=null) {
			// A caller-supplied path replaces the default base. It is used as a prefix, so it must
			// end with a separator: "/opt/pos/" gives "/opt/pos/miyaapay/". The entry is then set
			// to null, so the key stays in the map with no value.
			bathpath=tlvmap.get("path").toString();
			tlvmap.put("path", null);
			bathpath=bathpath+"miyaapay"+pathseparator;
			logconfigpath=bathpath+"miyalog"+pathseparator+"log.log";
			// 获取配置文件
			configpath = bathpath+"config"+pathseparator+"miyaConfig.txt";
			printpath = bathpath+"config"+pathseparator+"printConfig.txt";
			paypath = bathpath+"config"+pathseparator+"payConfig.txt";
		}else {
			// 获取配置文件
			bathpath="C:"+pathseparator+"miyajpos"+pathseparator+"miyaapay"+pathseparator;
			logconfigpath=bathpath+"miyalog"+pathseparator+"log.log";
			// 获取配置文件
			configpath = bathpath+"config"+pathseparator+"miyaConfig.txt";
			printpath = bathpath+"config"+pathseparator+"printConfig.txt";
			paypath = bathpath+"config"+pathseparator+"payConfig.txt";
		}
		//验证路径
		if (!checkpath(bathpath)) {
			// If config/miyaConfig.txt is missing, the call ends here with RETCODE EE and a
			// message in F1, before any logging or network activity.
			Map map=new HashMap();
			map.put("RETCODE", "EE");
			map.put("F1", "配置文件路径不正确！");
			return map;
		}		
		//开始取本地通讯配置文件数
		Map map=new HashMap();
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			fis = new FileInputStream(new File(configpath));
			isr = new InputStreamReader(fis,"GBK");
			br = new BufferedReader(isr);
			String str = "";
			String[] value=null;
			while ((str = br.readLine()) != null) {
				if (str.indexOf("#")!=-1) {
					continue;
				}
				value=str.split("=");
				if (value!=null&&value.length==2) {
					map.put(value[0], value[1]);
				}
			}
		} catch (Exception e) {
		} finally {
			if (br!=null) {
				br.close();
			}
			if (isr!=null) {
				isr.close();
			}
			if (fis!=null) {
				fis.close();
			}
		}			
		//记录初始日志
		String sytemdate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		BufferedWriter writerx=null;
		// First log entry: the request exactly as received, before any field is added or
		// rewritten.
		if (map.get("UTF8BM")!=null&&map.get("UTF8BM").equals("1")) {
			writerx= new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logconfigpath, true), "UTF-8"));
		}else {
			writerx= new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logconfigpath, true), "GBK"));
		}
			writerx.write(sytemdate+"接收pos业务报文:"+tlvmap.toString()+"\r\n");
			if (other!=null) {
				//密钥不写入日志
				Map logother=new HashMap(other);
				// KEY is masked in a copy, so the caller's override map keeps the real key for the
				// send below.
				if (logother.get("KEY")!=null) {
					logother.put("KEY", "******");
				}
				writerx.write(sytemdate+"接收pos配置报文:"+logother.toString()+"\r\n");
			}
			writerx.flush();
			writerx.close();
		//获取配置+接收到的tlv
		String ip=null;
		int port=0;
		int timeout=0;
		// Without overrides, saasid, key, host, port, timeout and receipttitle must all be in
		// miyaConfig.txt. A missing one makes toString throw, and a non-numeric port or timeout
		// makes parseInt throw. The key goes into F2, which sendTlv later moves into the frame's
		// hex tail.
		if (other==null) {
			tlvmap.put("SAASID",map.get("saasid").toString());
			tlvmap.put("F2",map.get("key").toString());
			ip=map.get("host").toString();
			port=Integer.parseInt(map.get("port").toString());
			timeout=Integer.parseInt(map.get("timeout").toString());
			tlvmap.put("SUBJECT",map.get("receipttitle").toString());
		}else {
			// With overrides, each upper-case key is optional. An absent HOST leaves ip null, and
			// an absent PORT or TIMEOUT leaves 0. Settings from the file are not used as a
			// fallback for these.
			if (other.get("SAASID")!=null) {tlvmap.put("SAASID",other.get("SAASID").toString());}
			if (other.get("KEY")!=null) {tlvmap.put("F2",other.get("KEY").toString());}
			if (other.get("HOST")!=null) {ip=other.get("HOST").toString();}
			if (other.get("TIMEOUT")!=null) {timeout=Integer.parseInt(other.get("TIMEOUT").toString());}
			if (other.get("PORT")!=null) {port=Integer.parseInt(other.get("PORT").toString());}
			if (other.get("SUBJECT")!=null) {tlvmap.put("SUBJECT",other.get("SUBJECT").toString());}			
		}		
		//测试模式下从配置添加门店号、POS号及操作员号
		if ("1".equals(map.get("test"))) {
			// Test mode fills the store, terminal and operator numbers from marketid, userid and
			// operator_id, overwriting any sent in the request; all three must then be in the
			// config.
			tlvmap.put("NUMID", map.get("marketid").toString());
			tlvmap.put("USERID", map.get("userid").toString());
			tlvmap.put("OPERATOR_ID", map.get("operator_id").toString());
		}	
		// Runs after test mode, so a configured operator_id wins, and "001" is used only when
		// neither the request nor the config set one.
		if (tlvmap.get("OPERATOR_ID")==null) {
			tlvmap.put("OPERATOR_ID", "001");
		}

		//进行转发新通道业务处理，如果新前置机增加新的通道需在这处理
		String [] zhifu = {"91","92","45"};//这些交易码不做自动转发
		// Transaction codes 91, 92 and 45 skip automatic routing. The match uses String.equals, so
		// a TRCODE stored as anything but a String never matches and goes on to routing.
		boolean zdqf = true;
		for (int i = 0; i < zhifu.length; i++) {
			if (zhifu[i].equals(tlvmap.get("TRCODE"))) {
				zdqf = false;
				break;
			}
		}		
		//读取支付转发参数配置文件
		Map paymap = new HashMap();
		// Routing table from payConfig.txt, read with the same line rules as miyaConfig.txt. A key
		// is either a "start,end" range of two-digit prefixes of the payment code or a single
		// prefix. For range keys, the value names the target platform.
		FileInputStream fis2 = null;
		InputStreamReader isr2 = null;
		BufferedReader br2 = null;
		try {
			fis2 = new FileInputStream(new File(paypath));
			isr2 = new InputStreamReader(fis2,"GBK");
			br2 = new BufferedReader(isr2);
			String str = "";
			String[] value=null;
			while ((str = br2.readLine()) != null) {
				if (str.indexOf("#")!=-1) {
					continue;
				}
				value=str.split("=");
				if (value!=null&&value.length==2) {
					paymap.put(value[0], value[1]);
				}
			}
		} catch (Exception e) {
		} finally {
			if (br2!=null) {
				br2.close();
			}
			if (isr2!=null) {
				isr2.close();
			}
			if (fis2!=null) {
				fis2.close();
			}
		}
		// Routing only rewrites the request when zfzdqf is "1", SERVEICETYPE is "1" or "A", and F1
		// holds the customer's payment code; otherwise only the VERSION default applies.
		if(zdqf) {
			// 版本为空时默认1.0
			if (tlvmap.get("VERSION") == null) {
				tlvmap.put("VERSION", "1.0");
			}
			// 付款码自动转发
			if ("1".equals(map.get("zfzdqf"))
					&& ("1".equals(tlvmap.get("SERVEICETYPE")) || "A".equals(tlvmap.get("SERVEICETYPE")))
					&& tlvmap.get("F1") != null) {
				// A request already at VERSION 1.5 goes straight to transaction 1001 on platform
				// A. The code moves from F1 to DYNAMIC_ID, and F1 takes GOODSDETAIL when
				// isgoodsdetail is "1". isgoodsdetail must be set on this path, since its value is
				// dereferenced.
				if ("1.5".equals(tlvmap.get("VERSION"))) {
					// 1.5版本的付款码被扫情况
					tlvmap.put("TRCODE", "1001");
					tlvmap.put("PAYMENTPLATFORM", "A");
					tlvmap.put("PRODUCT_CODE", "1000");
					tlvmap.put("SERVEICETYPE", "A");
					tlvmap.put("DYNAMIC_ID", tlvmap.get("F1"));
					tlvmap.put("F1", null);
					if (map.get("isgoodsdetail").toString().equals("1")) {
						tlvmap.put("F1", tlvmap.get("GOODSDETAIL"));
					}
					tlvmap.put("GOODSDETAIL", null);
				} else {
					// 根据付款码前两位匹配转发的通道
					String dynamic_id = ((String) tlvmap.get("F1")).substring(0, 2);
					// The first two characters of F1 are parsed as a number: "134567..." gives 13.
					// An F1 shorter than two characters, or with a non-digit there, throws.
					int fzyunyan = 0;
					int intdynamic_id = Integer.parseInt(dynamic_id);
					// Entries are visited in HashMap order, which is unspecified, so when two keys
					// cover the same prefix, which one wins is not fixed. The loop stops at the
					// first entry that rewrites the request.
					Iterator iter = paymap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						String key = entry.getKey().toString();
						// key 为区间形式(起,止)或单个前缀
						if (key.length() > 2) {
							// Range bounds are inclusive. With "10,15=1", prefix 13 passes both
							// bounds, while prefix 16 fails and the loop moves to the next entry.
							String[] paykey = key.split(",");
							if (intdynamic_id < Integer.parseInt(paykey[0])
									|| intdynamic_id > Integer.parseInt(paykey[1])) {
								continue;
							}
							// 1微信
							if (paymap.get(key).equals("1")) {
								// The range's value picks the target. Values 1, 5 and 6 always
								// apply. G applies only when F1 is 16 characters long and 8 only
								// when it is 18; otherwise the entry is skipped and the search
								// continues. Any other value is also skipped. With the example
								// above, value 1 gives TRCODE 8901 on platform 1.
								tlvmap.put("TRCODE", "8901");
								tlvmap.put("PAYMENTPLATFORM", "1");
								tlvmap.put("PRODUCT_CODE", "1000");
								tlvmap.put("SERVEICETYPE", "1");
								tlvmap.put("GOODSDETAIL", null);
								fzyunyan = 1;
							} else if (paymap.get(key).equals("5")) {
								// 5翼支付
								tlvmap.put("TRCODE", "9001");
								tlvmap.put("PAYMENTPLATFORM", "5");
								tlvmap.put("SERVEICETYPE", "1");
								tlvmap.put("DYNAMIC_ID", tlvmap.get("F1"));
								tlvmap.put("PRODUCT_CODE", "x");
								tlvmap.put("DYNAMIC_ID_TYPE", "x");
								tlvmap.put("SUBJECT", "x");
								tlvmap.put("F1", null);
								tlvmap.put("GOODSDETAIL", null);
								fzyunyan = 1;
							} else if (paymap.get(key).equals("6")) {
								tlvmap.put("TRCODE", "9101");
								tlvmap.put("PAYMENTPLATFORM", "6");
								tlvmap.put("SERVEICETYPE", "1");
								tlvmap.put("GOODSDETAIL", null);
								fzyunyan = 1;
							} else if (paymap.get(key).equals("G") && ((String) tlvmap.get("F1")).length() == 16) {
								// G拉卡拉
								tlvmap.put("TRCODE", "7001");
								tlvmap.put("PAYMENTPLATFORM", "G");
								tlvmap.put("SERVEICETYPE", "1");
								tlvmap.put("DYNAMIC_ID", tlvmap.get("F1"));
								if ("1".equals(map.get("isgoodsdetail").toString())) {
									tlvmap.put("F1", tlvmap.get("GOODSDETAIL"));
								} else {
									tlvmap.put("F1", null);
								}

								tlvmap.put("GOODSDETAIL", null);
								fzyunyan = 1;
							} else if (paymap.get(key).equals("8") && ((String) tlvmap.get("F1")).length() == 18) {
								tlvmap.put("TRCODE", "9401");
								tlvmap.put("PAYMENTPLATFORM", "8");
								tlvmap.put("SERVEICETYPE", "1");
								tlvmap.put("DYNAMIC_ID", tlvmap.get("F1"));
								tlvmap.put("GOODSDETAIL", null);
								fzyunyan = 1;
							} else {
								continue;
							}
						} else {
							// 按付款码前缀匹配
							if (intdynamic_id == Integer.parseInt(key) && intdynamic_id == 31) {
								tlvmap.put("TRCODE", "9501");
								tlvmap.put("PAYMENTPLATFORM", "4");
								tlvmap.put("SERVEICETYPE", "1");
								tlvmap.put("GOODSDETAIL", null);
								tlvmap.put("DYNAMIC_ID", tlvmap.get("F1"));
								fzyunyan = 1;
							} else if (intdynamic_id == Integer.parseInt(key) && intdynamic_id == 28) {
								// 3支付宝
								tlvmap.put("TRCODE", "8801");
								tlvmap.put("PAYMENTPLATFORM", "3");
								tlvmap.put("SERVEICETYPE", "1");
								tlvmap.put("DYNAMIC_ID", tlvmap.get("F1"));
								if ("1".equals(map.get("isgoodsdetail").toString())) {
									tlvmap.put("F1", tlvmap.get("GOODSDETAIL"));
								} else {
									tlvmap.put("F1", null);
								}
								tlvmap.put("GOODSDETAIL", null);
								fzyunyan = 1;
							} else if (intdynamic_id == Integer.parseInt(key) && intdynamic_id == 23) {
								tlvmap.put("TRCODE", "9201");
								tlvmap.put("PAYMENTPLATFORM", "7");
								tlvmap.put("SERVEICETYPE", "1");
								tlvmap.put("DYNAMIC_ID", tlvmap.get("F1"));
								tlvmap.put("GOODSDETAIL", null);
								fzyunyan = 1;
							} else if (intdynamic_id == Integer.parseInt(key) && intdynamic_id == 18) {
								// 属性 defaultjd 为1时走C通道，否则走A通道
								if ("1".equals(map.get("defaultjd").toString())) {
									// Prefix 18 branches on defaultjd: "1" gives TRCODE 9701 on
									// platform C, anything else gives 9601 on platform A.
									// defaultjd must be present, since its value is dereferenced.
									tlvmap.put("TRCODE", "9701");
									tlvmap.put("PAYMENTPLATFORM", "C");
									tlvmap.put("SERVEICETYPE", "1");
									tlvmap.put("DYNAMIC_ID", tlvmap.get("F1"));
									fzyunyan = 1;
								} else {
									tlvmap.put("TRCODE", "9601");
									tlvmap.put("PAYMENTPLATFORM", "A");
									tlvmap.put("SERVEICETYPE", "1");
									tlvmap.put("DYNAMIC_ID", tlvmap.get("F1"));
									fzyunyan = 1;
								}
								tlvmap.put("GOODSDETAIL", null);
							} else {
								continue;
							}
						}
						// Reached only after a rewrite; every path above that does not rewrite
						// ends in continue.
						break;
					}
					// 都找不到则用聚合支付转发
					if (fzyunyan == 0) {
						// 1.5版本的付款码被扫情况
						tlvmap.put("VERSION", "1.5");
						// No entry matched, which includes an empty or unreadable payConfig.txt.
						// The request is moved to VERSION 1.5 and sent as transaction 1001 on
						// platform A, the same shape as the 1.5 branch above.
						tlvmap.put("TRCODE", "1001");
						tlvmap.put("PAYMENTPLATFORM", "A");
						tlvmap.put("PRODUCT_CODE", "1000");
						tlvmap.put("SERVEICETYPE", "A");
						tlvmap.put("DYNAMIC_ID", tlvmap.get("F1"));
						tlvmap.put("F1", null);
						if ("1".equals(map.get("isgoodsdetail").toString())) {
							tlvmap.put("F1", tlvmap.get("GOODSDETAIL"));
						}
						tlvmap.put("GOODSDETAIL", null);
					}
				}
			}
		}
		//退款业务转发
		if ("1".equals(map.get("refundzdqf"))&&"8902".equals(tlvmap.get("SERVEICETYPE"))) {
			// SERVEICETYPE values 8902 to 8905 become the matching TRCODE on platform 1, with
			// numeric service types 3, 2, 5 and 4. Refund, cancel and refund query are gated by
			// refundzdqf, while the payment query uses zfzdqf.
			tlvmap.put("TRCODE", "8902");
			tlvmap.put("PAYMENTPLATFORM", "1");
			tlvmap.put("SERVEICETYPE", "3");
			// For refunds, the operator id and total fee are copied into DYNAMIC_ID_TYPE and
			// DYNAMIC_ID, but only when both are present.
			if (tlvmap.get("OPERATOR_ID")!=null&&tlvmap.get("TOTAL_FEE")!=null) {
				tlvmap.put("DYNAMIC_ID_TYPE", tlvmap.get("OPERATOR_ID"));
				tlvmap.put("DYNAMIC_ID", tlvmap.get("TOTAL_FEE"));
			}
		}
		//支付查询业务转发
		if ("1".equals(map.get("zfzdqf"))&&"8904".equals(tlvmap.get("SERVEICETYPE"))) {
			tlvmap.put("TRCODE", "8904");
			tlvmap.put("PAYMENTPLATFORM", "1");
			tlvmap.put("SERVEICETYPE", "2");
		}
		//撤销业务转发
		if ("1".equals(map.get("refundzdqf"))&&"8903".equals(tlvmap.get("SERVEICETYPE"))) {
			tlvmap.put("TRCODE", "8903");
			tlvmap.put("PAYMENTPLATFORM", "1");
			tlvmap.put("SERVEICETYPE", "5");
		}
		//退款查询业务转发
		if ("1".equals(map.get("refundzdqf"))&&"8905".equals(tlvmap.get("SERVEICETYPE"))) {
			tlvmap.put("TRCODE", "8905");
			tlvmap.put("PAYMENTPLATFORM", "1");
			tlvmap.put("SERVEICETYPE", "4");
		}
		
		//8801支付宝条码支付参数
		if ("8801".equals(tlvmap.get("TRCODE"))) {
			// Applies to any request that ends up as 8801, whether it arrived that way or was
			// routed from prefix 28.
			tlvmap.put("DYNAMIC_ID_TYPE","barcode");
			tlvmap.put("PRODUCT_CODE","BARCODE_PAY_OFFLINE");
		}
		//fzfqf为1时转换为聚合支付1.5交易
		if (map.get("fzfqf")!=null&&map.get("fzfqf").equals("1")) {
			// When fzfqf is "1", the codes 8902 to 8905, whether set above or sent by the caller,
			// become VERSION 1.5 transactions 1002, 1003, 1004 and 1005 on platform A, with
			// service letters C, E, B and D.
			if (tlvmap.get("TRCODE")!=null&&tlvmap.get("TRCODE").equals("8902")) {
				tlvmap.put("VERSION", "1.5");
				tlvmap.put("TRCODE", "1002");
				tlvmap.put("PAYMENTPLATFORM", "A");
				tlvmap.put("SERVEICETYPE", "C");
			}
			if (tlvmap.get("TRCODE")!=null&&tlvmap.get("TRCODE").equals("8903")) {
				tlvmap.put("VERSION", "1.5");
				tlvmap.put("TRCODE", "1003");
				tlvmap.put("PAYMENTPLATFORM", "A");
				tlvmap.put("SERVEICETYPE", "E");
			}
			if (tlvmap.get("TRCODE")!=null&&tlvmap.get("TRCODE").equals("8904")) {
				tlvmap.put("VERSION", "1.5");
				tlvmap.put("TRCODE", "1004");
				tlvmap.put("PAYMENTPLATFORM", "A");
				tlvmap.put("SERVEICETYPE", "B");
			}
			if (tlvmap.get("TRCODE")!=null&&tlvmap.get("TRCODE").equals("8905")) {
				tlvmap.put("VERSION", "1.5");
				tlvmap.put("TRCODE", "1005");
				tlvmap.put("PAYMENTPLATFORM", "A");
				tlvmap.put("SERVEICETYPE", "D");
			}
		}
		//按SERVEICETYPE修正TRCODE
		if ("B".equals(tlvmap.get("SERVEICETYPE"))) {
			// Service letters decide the code whatever came before: B gives 1004, C 1002, D 1005
			// and E 1003, matching the fzfqf mapping. A caller who sends only the letter therefore
			// gets the matching TRCODE. A routed request with SERVEICETYPE A is left alone.
			tlvmap.put("TRCODE", "1004");
		}
		if ("C".equals(tlvmap.get("SERVEICETYPE"))) {
			tlvmap.put("TRCODE", "1002");
		}
		if ("D".equals(tlvmap.get("SERVEICETYPE"))) {
			tlvmap.put("TRCODE", "1005");
		}
		if ("E".equals(tlvmap.get("SERVEICETYPE"))) {
			tlvmap.put("TRCODE", "1003");
		}

		// Receipt file path; it is used only when receipt printing is enabled below.
		String receipt = bathpath+"miyareceitp"+pathseparator+"receitp.txt";
		//判断细化日志超过30M新生成一个log1
		File logfile = new File(logconfigpath);
		 // Log rotation. available() on a freshly opened stream serves as the file size. Above
		 // 31457280 bytes (30 × 1024 × 1024), any existing config/log1.log is deleted and the
		 // current log is renamed to it, so the next append starts a new log.log.
		 if( logfile.exists() ){
		 FileInputStream files = null;
		 		files = new FileInputStream(logfile);
		 		int size = files.available();
				files.close();
				if (size>31457280) {
					File file1=new File(bathpath+"config"+pathseparator+"log1.log");
					if (file1.exists()) {
						file1.delete();
					}
					logfile.renameTo(new File(bathpath+"config"+pathseparator+"log1.log"));
				}
		 }
		//记录初始日志，密钥不写入日志
		sytemdate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		BufferedWriter writer=null;
		if (map.get("UTF8BM")!=null&&map.get("UTF8BM").equals("1")) {
			writer= new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logconfigpath, true), "UTF-8"));
		}else {
			writer= new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logconfigpath, true), "GBK"));
		}
			// The request is logged from a copy with F2 masked; the live map must keep F2 because
			// sendTlv reads it.
			Map logmap=new HashMap(tlvmap);
			if (logmap.get("F2")!=null) {
				logmap.put("F2", "******");
			}
			writer.write(sytemdate+"发送["+ip+","+port+","+timeout+"]"+logmap.toString()+"\r\n");
			writer.flush();
			writer.close();
		//写日志，并通信！
		String getSend = sendTlv(tlvmap,map,ip,port,timeout,bathpath);		
		//获取tlv
		Map tlvbean = TlvUtils.getSendTlv(getSend);
		//打开细化的返回日志文件
		BufferedWriter returnwriter=null;
		// After sendTlv returns the reply as hex, or null when nothing came back,
		// TlvUtils.getSendTlv turns it into a map. This writer is opened before the summary step
		// and closed in both branches below.
		if (map.get("UTF8BM")!=null&&map.get("UTF8BM").equals("1")) {
			returnwriter= new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logconfigpath, true), "UTF-8"));
		}else {
			returnwriter= new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logconfigpath, true), "GBK"));
		}
		//fhxxhz为1时汇总返回信息
		if (map.get("fhxxhz")!=null&&map.get("fhxxhz").equals("1")&&tlvbean!=null) {
			// When fhxxhz is "1", F1 of the reply is replaced with a readable summary, and RETCODE
			// 00 or EB counts as success. On success, only RETMSG PAYWAIT changes F1. On failure,
			// RETMSG is checked first and then the reply's TRCODE: 1001 and 1004 read as payment
			// failure, 1002 and 1005 as refund failure, and 1003 as cancel failure.
			if (("00".equals(tlvbean.get("RETCODE"))||"EB".equals(tlvbean.get("RETCODE")))&&"PAYWAIT".equals(tlvbean.get("RETMSG"))) {
				tlvbean.put("F1", "请等待用户支付确认！");
			}
			if (!("00".equals(tlvbean.get("RETCODE"))||"EB".equals(tlvbean.get("RETCODE")))) {
				if ("PAYFAIL".equals(tlvbean.get("RETMSG"))) {
					tlvbean.put("F1", "支付失败！");
				}else if ("CANCELFAIL".equals(tlvbean.get("RETMSG"))) {
					tlvbean.put("F1", "撤销失败！");
				}else if ("REFUNDFAIL".equals(tlvbean.get("RETMSG"))) {
					tlvbean.put("F1", "退货失败！");
				}else if ("1001".equals(tlvbean.get("TRCODE"))||"1004".equals(tlvbean.get("TRCODE"))) {
					tlvbean.put("F1", "支付失败！");
				}else if ("1002".equals(tlvbean.get("TRCODE"))||"1005".equals(tlvbean.get("TRCODE"))) {
					tlvbean.put("F1", "退货失败！");
				}else if ("1003".equals(tlvbean.get("TRCODE"))) {
					tlvbean.put("F1", "撤销失败！");
				}
			}
		}
		//记录返回日志
		sytemdate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			// A null reply map is logged with the order number and merchant id and answered with
			// RETCODE EE and the order number, so no receipt is written for it.
			if (tlvbean!=null) {
				returnwriter.write(sytemdate+"接收十六进制："+getSend+"\r\n");
				returnwriter.write(sytemdate+"接收参数："+tlvbean.toString()+"\r\n");
				returnwriter.flush();
				returnwriter.close();
			}else {
				returnwriter.write(sytemdate+"通信异常！或前置机无应答！商户订单号："+tlvmap.get("OUT_TRADE_NO")+
						" 商户号："+tlvmap.get("SAASID")+"\r\n");
				returnwriter.close();
				Map map1=new HashMap();
				map1.put("RETCODE", "EE");
				map1.put("F1", "通信异常！");
				map1.put("OUT_TRADE_NO", tlvmap.get("OUT_TRADE_NO"));
				return map1;
			}
			
			
		//支付小票此开始 	
		//打开打印配置文件
		Map printmap = new HashMap();
		// Display names from printConfig.txt, keyed by platform code and read with the same line
		// rules as the other settings files. The receipt's transaction type is the name for the
		// reply's platform plus a sale or refund suffix.
		FileInputStream fis1 = null;
		InputStreamReader isr1 = null;
		BufferedReader br1 = null;
		try {
			fis1 = new FileInputStream(new File(printpath));
			isr1 = new InputStreamReader(fis1,"GBK");
			br1 = new BufferedReader(isr1);
			String str = "";
			String[] value=null;
			while ((str = br1.readLine()) != null) {
				if (str.indexOf("#")!=-1) {
					continue;
				}
				value=str.split("=");
				if (value!=null&&value.length==2) {
					printmap.put(value[0], value[1]);
				}
			}
		} catch (Exception e) {
		} finally {
			if (br1!=null) {
				br1.close();
			}
			if (isr1!=null) {
				isr1.close();
			}
			if (fis1!=null) {
				fis1.close();
			}
		}
			//生成打印小票
			if ("1".equals(map.get("printreceitp"))||(map.get("printreceitp")==null)) {
				// Receipts are written when printreceitp is "1" or missing. The file is created if
				// absent, then deleted unless yxdy is "1", and the append writer recreates it.
				// Each call therefore replaces the previous receipt, unless yxdy is "1", in which
				// case receipts accumulate.
				File file = new File(receipt);
				if(!file.exists()){
					//file不存在创建文件
					file.createNewFile();
				}
				if(map.get("yxdy")==null||!"1".equals(map.get("yxdy"))){
					file.delete();
				}
				//写文件
				BufferedWriter receiptWriter = new BufferedWriter(new FileWriter(file,true));
				// Receipt events go to the main log through a separate writer. Both writers stay
				// open until the whole receipt is written.
				BufferedWriter receiptLogWriter = null;
				if (map.get("UTF8BM")!=null&&map.get("UTF8BM").equals("1")) {
					receiptLogWriter= new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logconfigpath, true), "UTF-8"));
				}else {
					receiptLogWriter= new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logconfigpath, true), "GBK"));
				}
				//创建正常2位小数对象
				DecimalFormat df=new DecimalFormat("0.00");
				//如果返回信息为空，不生产小票
				if (tlvbean != null) {
					// Amounts arrive in the smallest unit and are divided by 100 and shown with
					// two decimals: TOTAL_FEE "1234" prints as 12.34. The layout depends on the
					// reply's VERSION: 1.5 replies use letter service types, others use numeric
					// ones.
					sytemdate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
					//1.5电子小票
					if ("1.5".equals(tlvbean.get("VERSION"))) {
						// TRCODE 92 gets no title and no header block; 91, 90 or a reply on
						// platform Z adds the coupon caption. The header reads SAASID, NUMID,
						// USERID and OPERATOR_ID from the request. NUMID and USERID must therefore
						// come from the caller or from test mode, or toString throws.
						if (map.get("receipttitle") != null&&!"92".equals(tlvmap.get("TRCODE"))) {
							receiptWriter.write("      "+map.get("receipttitle").toString() + "\r\n");
						}
						if ("91".equals(tlvmap.get("TRCODE"))||"Z".equals(tlvbean.get("PAYMENTPLATFORM"))||"90".equals(tlvmap.get("TRCODE"))) {
							receiptWriter.write("    会花券签购单\r\n");
						}
						if(!"92".equals(tlvmap.get("TRCODE"))){
							receiptWriter.write("商户存根联，请妥善保管！\r\n");
							receiptWriter.write("----------------------------\r\n");// 左
							receiptWriter.write("商户编号: "+tlvmap.get("SAASID").toString()+"\r\n");
							receiptWriter.write("门店编号: "+tlvmap.get("NUMID").toString()+"\r\n");
							receiptWriter.write("POS 编号: "+tlvmap.get("USERID").toString()+"\r\n");
							receiptWriter.write("操作员号: "+tlvmap.get("OPERATOR_ID").toString()+"\r\n");
							receiptWriter.write("日期时间: "+sytemdate+"\r\n");
							receiptWriter.write("----------------------------\r\n");// 左
						}
						String type = null; 
						String[] F2=null;
						String skje = "0";
						String shyh = "0";
						String qtyh = "0";
						String total_fee = null;
						//判断是否支付成功
						if (("00".equals(tlvbean.get("RETCODE"))||"EB".equals(tlvbean.get("RETCODE")))&& "PAYSUCCESS".equals(tlvbean.get("RETMSG"))) {
							// A successful payment prints a sale receipt only for service types A
							// and B.
							if ("A".equals(tlvmap.get("SERVEICETYPE"))||"B".equals(tlvmap.get("SERVEICETYPE"))) {
								if (tlvbean.get("PAYMENTPLATFORM") != null) {
									for (Iterator iter = printmap.entrySet().iterator(); iter.hasNext();) {
										 Map.Entry entry = (Map.Entry) iter.next();
										 String key = entry.getKey().toString();
										 String val = entry.getValue().toString();
										 if (tlvbean.get("PAYMENTPLATFORM").equals(key)) {
											type=val+"-消费";
										}
									}
								}
								if (tlvbean.get("TOTAL_FEE")!=null) {
									total_fee = df.format(Double.valueOf(tlvbean.get("TOTAL_FEE").toString())/100);
								}
								// In 1.5 replies, F2 is in brackets and separated by "|". The
								// brackets are removed, and the first three fields are the
								// charged, merchant-discount and other-discount amounts:
								// "[1000|200|0|0|0|0]" gives 10.00, 2.00 and 0.00. At least three
								// fields are expected.
								if (tlvbean.get("F2") != null) {
									String f2=tlvbean.get("F2").toString().trim().replaceAll("\\[", "");
									f2=f2.replaceAll("\\]", "");
									F2=f2.split("\\|");
									if (F2[0] != null) {
										skje=df.format(Double.valueOf(F2[0])/100);
									}else {
										skje="0";
									}
									if (F2[1] != null) {
										shyh=df.format(Double.valueOf(F2[1])/100);
									}else {
										shyh="0";
									}
									if (F2[2] != null) {
										qtyh=df.format(Double.valueOf(F2[2])/100);
									}else {
										qtyh="0";
									}
								}else {
									//如果1.5版本支付接口返回F2为空值则用0补全
									skje=total_fee;
									// Without F2, the charged amount is the order total, and an F2
									// is written back into the reply map, so the caller receives a
									// filled F2.
									shyh="0";
									qtyh="0";
									if(tlvbean.get("TOTAL_FEE")!=null){
										tlvbean.put("F2", "[0"+tlvbean.get("TOTAL_FEE").toString()+"|0|0|0|0|0]");
									}else{
										tlvbean.put("F2", "[0|0|0|0|0|0]");
									}
								}
								receiptWriter.write("交易类型: "+type+"\r\n");
								receiptWriter.write("订 单 号:\r\n"+tlvmap.get("OUT_TRADE_NO")+"\r\n");
								if (tlvbean.get("TRADE_NO")!=null) {
									receiptWriter.write("交 易 号:\r\n"+tlvbean.get("TRADE_NO")+"\r\n");
								}
								
								// A reply on platform Z prints as a coupon: the charged amount
								// appears on the discount line, and the merchant and other
								// discount lines are left out.
								if ("Z".equals(tlvbean.get("PAYMENTPLATFORM"))) {
									if (total_fee!=null) {
										receiptWriter.write("订单金额: "+total_fee+"元\r\n");
									}
									receiptWriter.write("优惠金额: "+skje+"元\r\n");
								}else {
									if (total_fee!=null) {
										receiptWriter.write("订单金额: "+total_fee+"元\r\n");
									}
									receiptWriter.write("实扣金额: "+skje+"元\r\n");
									receiptWriter.write("商户优惠金额: "+shyh+"元\r\n");
									receiptWriter.write("其它优惠金额: "+qtyh+"元\r\n");
								}
								// For platform 3, the payer account from the reply's SUBJECT is
								// printed.
								if("3".equals(tlvbean.get("PAYMENTPLATFORM"))&&tlvbean.get("SUBJECT")!=null){
									String loginid=tlvbean.get("SUBJECT").toString();
									receiptWriter.write("支付宝账号: "+loginid+"\r\n");
								}
								
								
								receiptWriter.write("\r\n\r\n");
								sytemdate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
									if ("Z".equals(tlvbean.get("PAYMENTPLATFORM"))) {
										receiptLogWriter.write(sytemdate+"会花券消费小票打印成功 接收参数："+tlvbean.toString()+"\r\n");
									}else {
										receiptLogWriter.write(sytemdate+"支付小票打印成功 接收参数："+tlvbean.toString()+"\r\n");
									}
							}
						}else if (("00".equals(tlvbean.get("RETCODE"))||"EB".equals(tlvbean.get("RETCODE")))&& ("REFUNDSUCCESS".equals(tlvbean.get("RETMSG"))||"CANCELSUCCESS".equals(tlvbean.get("RETMSG"))|| "PAYCANCEL".equals(tlvbean.get("RETMSG")))) {
							//处理退款等
							if ("C".equals(tlvmap.get("SERVEICETYPE"))||"E".equals(tlvmap.get("SERVEICETYPE"))
									||"B".equals(tlvmap.get("SERVEICETYPE"))) {
								// Refund, cancel and PAYCANCEL replies print for service types C,
								// E and B, and every breakdown amount prints as 0.
								if (tlvbean.get("PAYMENTPLATFORM") != null) {
								for (Iterator iter = printmap.entrySet().iterator(); iter.hasNext();) {
									 Map.Entry entry = (Map.Entry) iter.next();
									 String key = entry.getKey().toString();
									 String val = entry.getValue().toString();
									 if (tlvbean.get("PAYMENTPLATFORM").equals(key)) {
										type=val+"-退款";
									}
								}
								}
								skje = "0";
								shyh = "0";
								qtyh = "0";
								// The refund total is negated and built from plain Double text
								// rather than the two-decimal format, so "1234" becomes -12.34 but
								// "1200" becomes -12.0.
								if (tlvbean.get("TOTAL_FEE")!=null) {
									total_fee = new StringBuilder("-").append((Double.parseDouble((String)tlvbean.get("TOTAL_FEE")))/100).toString();	
								}
								receiptWriter.write("交易类型: "+type+"\r\n");
								receiptWriter.write("订 单 号:\r\n"+tlvmap.get("OUT_TRADE_NO")+"\r\n");
								// Replies on platform Z show the trade number instead of the
								// refund number and leave out the amount lines.
								if (tlvbean.get("OUT_REQUEST_NO")!=null&&!"Z".equals(tlvbean.get("PAYMENTPLATFORM"))) {
									receiptWriter.write("退款单号:\r\n"+tlvbean.get("OUT_REQUEST_NO")+"\r\n");
								}
								if (tlvbean.get("PAYMENTPLATFORM")!=null&&"Z".equals(tlvbean.get("PAYMENTPLATFORM"))) {
									if (tlvbean.get("TRADE_NO") != null) {
										receiptWriter.write("交易号:\r\n"+tlvbean.get("TRADE_NO")+"\r\n");
									}
								}
								if (tlvbean.get("PAYMENTPLATFORM")!=null&&!"Z".equals(tlvbean.get("PAYMENTPLATFORM"))) {
									if (total_fee!=null) {
										receiptWriter.write("订单金额: "+total_fee+"元\r\n");
									}
									receiptWriter.write("实扣金额: "+skje+"元\r\n");
									receiptWriter.write("商户优惠金额: "+shyh+"元\r\n");
									receiptWriter.write("其它优惠金额: "+qtyh+"元\r\n");
								}
								receiptWriter.write("\r\n\r\n");
								sytemdate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
								if (tlvbean.get("PAYMENTPLATFORM")!=null&&"Z".equals(tlvbean.get("PAYMENTPLATFORM"))) {
									receiptLogWriter.write(sytemdate+"会花券退款小票打印成功 接收参数："+tlvbean.toString()+"\r\n");
								}else {
									receiptLogWriter.write(sytemdate+"退款小票打印成功 接收参数："+tlvbean.toString()+"\r\n");
								}
							}
						}
						//处理会花券消费、退货
						else if ("00".equals(tlvbean.get("RETCODE"))&& "OK".equals(tlvbean.get("RETMSG"))) {
									// Coupon replies, with RETCODE 00 and RETMSG OK: 91 is a sale,
									// and 90 or 93 is a return. The amount is taken from QR_CODE
									// in the smallest unit and printed negative for returns.
									if ("91".equals(tlvbean.get("TRCODE"))){
										receiptWriter.write("交易类型: 会花券-消费\r\n");
										receiptWriter.write("订 单 号:\r\n"+tlvmap.get("OUT_TRADE_NO")+"\r\n");
										if (tlvbean.get("TRADE_NO") != null) {
											receiptWriter.write("交易号:\r\n"+tlvbean.get("TRADE_NO")+"\r\n");
										}
										if (tlvbean.get("QR_CODE") != null) {
											String coupon_fee=df.format(Double.valueOf(tlvbean.get("QR_CODE").toString())/100);
											receiptWriter.write("金额:\r\n"+coupon_fee+"元\r\n");
										}
										receiptLogWriter.write(sytemdate+"会花券小票打印成功 接收参数："+tlvbean.toString()+"\r\n");
									}else if(("90".equals(tlvbean.get("TRCODE"))||"93".equals(tlvbean.get("TRCODE")))){
										receiptWriter.write("交易类型: 会花券-退货\r\n");
										receiptWriter.write("订 单 号:\r\n"+tlvmap.get("OUT_TRADE_NO")+"\r\n");
										if (tlvbean.get("TRADE_NO") != null) {
											receiptWriter.write("交易号:\r\n"+tlvbean.get("TRADE_NO")+"\r\n");
										}
										if (tlvbean.get("QR_CODE") != null) {
											String coupon_fee=df.format(Double.valueOf(tlvbean.get("QR_CODE").toString())/100);
											receiptWriter.write("金额:\r\n-"+coupon_fee+"元\r\n");
										}
										receiptLogWriter.write(sytemdate+"会花券小票打印成功 接收参数："+tlvbean.toString()+"\r\n");
									}
								}
							//YD登出小票
							if ("YD".equals(tlvmap.get("PAYMENTPLATFORM")) && "C".equals(tlvmap.get("SERVEICETYPE")) && ("00".equals(tlvbean.get("RETCODE"))) && "SUCCESS".equals(tlvbean.get("RETMSG")) ) {
								// The logout receipt is checked separately from the branches
								// above. It applies to a request on platform YD with service type
								// C that came back 00 SUCCESS, and prints payment and refund
								// counts and totals.
								String totalfee=null;
								String refundfee=null;
								if (tlvbean.get("TOTAL_FEE")!=null) {
									totalfee=df.format(Double.valueOf(tlvbean.get("TOTAL_FEE").toString())/100);
								}
								if (tlvbean.get("RETURN_TOTAL_FEE")!=null) {
									refundfee=df.format(Double.valueOf(tlvbean.get("RETURN_TOTAL_FEE").toString())/100);
								}
								receiptWriter.write("交易类型: "+"登出"+"\r\n");
								if (tlvbean.get("COUNT")!=null) {
									receiptWriter.write("支付总笔数: "+tlvbean.get("COUNT")+"笔\r\n");
								}
								receiptWriter.write("支付总金额: "+totalfee+"元\r\n");
								if (tlvbean.get("RETURN_COUNT")!=null) {
									receiptWriter.write("退款总笔数: "+tlvbean.get("RETURN_COUNT")+"笔\r\n");
								}
								receiptWriter.write("退款总金额: "+refundfee+"元\r\n");
								sytemdate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
								receiptLogWriter.write(sytemdate+"登出成功"+"\r\n");
							}
							//写入走纸结束间距行数
							if (map.get("cutpaper")!= null) {
								// Blank feed lines end the receipt, but only when cutpaper is
								// configured. The request's own lower-case cutpaper count takes
								// precedence over the config's, and a non-numeric count throws.
								if (tlvmap.get("cutpaper")!=null) {
									int rows=Integer.parseInt(tlvmap.get("cutpaper").toString());
									for (int i = 0; i < rows; i++) {
										receiptWriter.write(" \r\n");
									}
								}else {
									int rows=Integer.parseInt(map.get("cutpaper").toString());
									for (int i = 0; i < rows; i++) {
										receiptWriter.write(" \r\n");
									}
								}
							}
					}else{
						//1.5之前的电子小票
					if (map.get("receipttitle") != null&&!"92".equals(tlvmap.get("TRCODE"))) {
					receiptWriter.write("      "+map.get("receipttitle").toString() + "\r\n");
					}
					if ("91".equals(tlvmap.get("TRCODE"))||"90".equals(tlvmap.get("TRCODE"))||"93".equals(tlvmap.get("TRCODE"))) {
						receiptWriter.write("      会花券签购单\r\n");
					}
					if(!"92".equals(tlvmap.get("TRCODE"))){
						receiptWriter.write("商户存根联，请妥善保管！\r\n");
						receiptWriter.write("----------------------------\r\n");// 左
						receiptWriter.write("商户编号: "+tlvmap.get("SAASID").toString()+"\r\n");
						receiptWriter.write("门店编号: "+tlvmap.get("NUMID").toString()+"\r\n");
						receiptWriter.write("POS 编号: "+tlvmap.get("USERID").toString()+"\r\n");
						receiptWriter.write("操作员号: "+tlvmap.get("OPERATOR_ID").toString()+"\r\n");
						receiptWriter.write("日期时间: "+sytemdate+"\r\n");
						receiptWriter.write("----------------------------\r\n");// 左
					}
					String type = null; 
					String[] F2=null;
					String skje = "0";
					String shyh = "0";
					String qtyh = "0";
					String ppyh = null;
					String total_fee = null;
					//判断是否支付成功
					if (("00".equals(tlvbean.get("RETCODE"))||"EB".equals(tlvbean.get("RETCODE")))&& "PAYSUCCESS".equals(tlvbean.get("RETMSG"))) {
						// In this layout, sale receipts cover numeric service types 1, 2 and 4.
						if ("1".equals(tlvmap.get("SERVEICETYPE"))||"2".equals(tlvmap.get("SERVEICETYPE"))
								||"4".equals(tlvmap.get("SERVEICETYPE"))) {
							if (tlvbean.get("PAYMENTPLATFORM") != null) {
								for (Iterator iter = printmap.entrySet().iterator(); iter.hasNext();) {
									 Map.Entry entry = (Map.Entry) iter.next();
									 String key = entry.getKey().toString();
									 String val = entry.getValue().toString();
									 if (tlvbean.get("PAYMENTPLATFORM").equals(key)) {
										type=val+"-消费";
									}
								}
							}
							if (tlvbean.get("TOTAL_FEE")!=null) {
								total_fee = df.format(Double.valueOf(tlvbean.get("TOTAL_FEE").toString())/100);
							}
							// Here F2 has no brackets: "1000|200|0|50" gives 10.00, 2.00 and 0.00,
							// and a fourth field, when present, prints as a brand discount line
							// (0.50).
							if (tlvbean.get("F2") != null) {
								F2=tlvbean.get("F2").toString().trim().split("\\|");
									if (F2[0] != null) {
										skje=df.format(Double.valueOf(F2[0])/100);
									}else {
										skje="0";
									}
									if (F2[1] != null) {
										shyh=df.format(Double.valueOf(F2[1])/100);
									}else {
										shyh="0";
									}
									if (F2[2] != null) {
										qtyh=df.format(Double.valueOf(F2[2])/100);
									}else {
										qtyh="0";
									}
									if (F2.length>3) {
										ppyh=df.format(Double.valueOf(F2[3])/100);
									}
							}else {
								//返回F2为空值则用订单金额和0补全
								skje=total_fee;
								// Without F2, the charged amount is the order total, and F2 is
								// written back as the raw total followed by zeros, for example
								// "1234|0|0|".
								shyh="0";
								qtyh="0";
								ppyh=null;
								if(tlvbean.get("TOTAL_FEE")!=null){
									tlvbean.put("F2", tlvbean.get("TOTAL_FEE").toString()+"|0|0|");
								}else{
									tlvbean.put("F2", "0|0|0|");
								}
							}
							receiptWriter.write("交易类型: "+type+"\r\n");
							receiptWriter.write("订 单 号:\r\n"+tlvmap.get("OUT_TRADE_NO")+"\r\n");
							if (tlvbean.get("TRADE_NO") != null) {
								receiptWriter.write("交 易 号:\r\n"+tlvbean.get("TRADE_NO")+"\r\n");
							}
							if (total_fee!=null) {
								receiptWriter.write("订单金额: "+total_fee+"元\r\n");
							}
							receiptWriter.write("实扣金额: "+skje+"元\r\n");
							receiptWriter.write("商户优惠金额: "+shyh+"元\r\n");
							receiptWriter.write("其它优惠金额: "+qtyh+"元\r\n");
							if (ppyh!=null) {
								receiptWriter.write("品牌优惠金额: "+ppyh+"元\r\n");
							}
							if("3".equals(tlvbean.get("PAYMENTPLATFORM"))&&tlvbean.get("SUBJECT")!=null){
								String loginid=tlvbean.get("SUBJECT").toString();
								receiptWriter.write("支付宝账号: "+loginid+"\r\n");
							}
							
							
							receiptWriter.write("\r\n\r\n");
							sytemdate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
							receiptLogWriter.write(sytemdate+"支付小票打印成功 接收参数："+tlvbean.toString()+"\r\n");
						}
					}else if (("00".equals(tlvbean.get("RETCODE"))||"EB".equals(tlvbean.get("RETCODE")))&& ("REFUNDSUCCESS".equals(tlvbean.get("RETMSG"))||"CANCELSUCCESS".equals(tlvbean.get("RETMSG"))|| "PAYCANCEL".equals(tlvbean.get("RETMSG")))) {
						//处理退款等
						if ("3".equals(tlvmap.get("SERVEICETYPE"))||"2".equals(tlvmap.get("SERVEICETYPE"))
								||"5".equals(tlvmap.get("SERVEICETYPE"))||"4".equals(tlvmap.get("SERVEICETYPE"))) {
							// Refund-type receipts here cover service types 3, 2, 5 and 4 and use
							// the same negated-total rule as the 1.5 layout.
							if (tlvbean.get("PAYMENTPLATFORM") != null) {
							for (Iterator iter = printmap.entrySet().iterator(); iter.hasNext();) {
								 Map.Entry entry = (Map.Entry) iter.next();
								 String key = entry.getKey().toString();
								 String val = entry.getValue().toString();
								 if (tlvbean.get("PAYMENTPLATFORM").equals(key)) {
									type=val+"-退款";
								}
							}
							}
							skje = "0";
							shyh = "0";
							qtyh = "0";
							ppyh = null;
							if (tlvbean.get("TOTAL_FEE")!=null) {
								total_fee = new StringBuilder("-").append((Double.parseDouble((String)tlvbean.get("TOTAL_FEE")))/100).toString();	
							}
							receiptWriter.write("交易类型: "+type+"\r\n");
							receiptWriter.write("订 单 号:\r\n"+tlvmap.get("OUT_TRADE_NO")+"\r\n");
							if (tlvbean.get("OUT_REQUEST_NO")!=null) {
								receiptWriter.write("退款单号:\r\n"+tlvbean.get("OUT_REQUEST_NO")+"\r\n");
							}
							if (total_fee!=null) {
								receiptWriter.write("订单金额: "+total_fee+"元\r\n");
							}
							receiptWriter.write("实扣金额: "+skje+"元\r\n");
							receiptWriter.write("商户优惠金额: "+shyh+"元\r\n");
							receiptWriter.write("其它优惠金额: "+qtyh+"元\r\n");
							if (ppyh!=null) {
								receiptWriter.write("品牌优惠金额: "+ppyh+"元\r\n");
							}
							receiptWriter.write("\r\n\r\n");
							sytemdate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
							receiptLogWriter.write(sytemdate+"退款小票打印成功 就收参数："+tlvbean.toString()+"\r\n");
						}
					}//撤销判断结束
					//处理会花券消费、退货
					else if ("00".equals(tlvbean.get("RETCODE"))&& "OK".equals(tlvbean.get("RETMSG"))) {
						if ("91".equals(tlvbean.get("TRCODE"))){
							receiptWriter.write("交易类型: 会花券-消费\r\n");
							receiptWriter.write("订 单 号:\r\n"+tlvmap.get("OUT_TRADE_NO")+"\r\n");
							if (tlvbean.get("TRADE_NO") != null) {
								receiptWriter.write("交易号:\r\n"+tlvbean.get("TRADE_NO")+"\r\n");
							}
							if (tlvbean.get("QR_CODE") != null) {
								String coupon_fee=df.format(Double.valueOf(tlvbean.get("QR_CODE").toString())/100);
								receiptWriter.write("金额:\r\n"+coupon_fee+"元\r\n");
							}
							sytemdate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
							receiptLogWriter.write(sytemdate+"会花券小票打印成功 接收参数："+tlvbean.toString()+"\r\n");
						}else if(("90".equals(tlvbean.get("TRCODE"))||"93".equals(tlvbean.get("TRCODE")))){
							receiptWriter.write("交易类型: 会花券-退货\r\n");
							receiptWriter.write("订 单 号:\r\n"+tlvmap.get("OUT_TRADE_NO")+"\r\n");
							if (tlvbean.get("TRADE_NO") != null) {
								receiptWriter.write("交易号:\r\n"+tlvbean.get("TRADE_NO")+"\r\n");
							}
							if (tlvbean.get("QR_CODE") != null) {
								String coupon_fee=df.format(Double.valueOf(tlvbean.get("QR_CODE").toString())/100);
								receiptWriter.write("金额:\r\n-"+coupon_fee+"元\r\n");
							}
							receiptLogWriter.write(sytemdate+"会花券小票打印成功 接收参数："+tlvbean.toString()+"\r\n");
						}
					}
					//YD登出小票
					if ("YD".equals(tlvmap.get("PAYMENTPLATFORM")) && "C".equals(tlvmap.get("SERVEICETYPE")) && ("00".equals(tlvbean.get("RETCODE"))) && "SUCCESS".equals(tlvbean.get("RETMSG")) ) {
						String totalfee=null;
						String refundfee=null;
						if (tlvbean.get("TOTAL_FEE")!=null) {
							totalfee=df.format(Double.valueOf(tlvbean.get("TOTAL_FEE").toString())/100);
						}
						if (tlvbean.get("RETURN_TOTAL_FEE")!=null) {
							refundfee=df.format(Double.valueOf(tlvbean.get("RETURN_TOTAL_FEE").toString())/100);
						}
						receiptWriter.write("交易类型: "+"登出"+"\r\n");
						if (tlvbean.get("COUNT")!=null) {
							receiptWriter.write("支付总笔数: "+tlvbean.get("COUNT")+"笔\r\n");
						}
						receiptWriter.write("支付总金额: "+totalfee+"元\r\n");
						if (tlvbean.get("RETURN_COUNT")!=null) {
							receiptWriter.write("退款总笔数: "+tlvbean.get("RETURN_COUNT")+"笔\r\n");
						}
						receiptWriter.write("退款总金额: "+refundfee+"元\r\n");
						sytemdate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
						receiptLogWriter.write(sytemdate+"登出成功"+"\r\n");
					}
					//写入走纸结束间距行数
					if (map.get("cutpaper")!= null) {
						// This layout reads the request's count from upper-case CUTPAPER, while
						// the 1.5 layout reads lower-case cutpaper.
						if (tlvmap.get("CUTPAPER")!=null) {
							int rows=Integer.parseInt(tlvmap.get("CUTPAPER").toString());
							for (int i = 0; i < rows; i++) {
								receiptWriter.write(" \r\n");
							}
						}else {
							int rows=Integer.parseInt(map.get("cutpaper").toString());
							for (int i = 0; i < rows; i++) {
								receiptWriter.write(" \r\n");
							}
						}
					}
					}
				}//返回信息不为null
					// Both writers are closed even when no receipt section matched; the receipt
					// file then holds only the title and header lines.
					receiptWriter.close();
					receiptLogWriter.close();
			}//生成打印小票结束
		// The parsed reply, possibly with F1 replaced by a summary and F2 filled in above.
		return tlvbean;
	}
			

			
	//校验Tlvbean参数，校验通过返回null，否则返回错误信息
	public static String request(Tlvbean tlv){
		// Validates a Tlvbean without sending it, returning null when it passes and a message
		// otherwise. PAYMENTPLATFORM picks the family (1, 3, 5 or G), TRCODE must be one of that
		// family's codes, and SERVEICETYPE must equal the one fixed for that code. The first
		// missing required field, in the listed order, is named. For platform 1, TRCODE 8902,
		// SERVEICETYPE 3 and no DYNAMIC_ID, the result is "DYNAMIC_ID参数为空值!请检查".
		String msg=null;
		// Holds the name of the first missing field. Branches that do not turn it into msg
		// themselves rely on the check at the end of the method.
		String checkisnull1=null;
		//验证tlv是否为空
		if (tlv==null) {
			msg="Tlvbean对象为空!请检查传输的Tlvbean的值.";
			return msg;
		}
		//验证总的支付方式
		if (tlv.getPAYMENTPLATFORM()!=null) {
		}else {
			msg="PAYMENTPLATFORM参数为空!请检查传输的Tlvbean中PAYMENTPLATFORM的值.";
			return msg;
		}
		//验证具体的消费类型TLV
		if ("3".equals(tlv.getPAYMENTPLATFORM())){//支付宝
			if ("8801".equals(tlv.getTRCODE())) {//支付宝主扫
				if (tlv.getVERSION()==null) {
					checkisnull1="VERSION";
				}else if (tlv.getTRCODE()==null) {
					checkisnull1="TRCODE";
				}else if (tlv.getSAASID()==null) {
					checkisnull1="SAASID";
				}else if (tlv.getNUMID()==null) {
					checkisnull1="NUMID";
				}else if (tlv.getUSERID()==null) {
					checkisnull1="USERID";
				}else if (tlv.getPAYMENTPLATFORM()==null) {
					checkisnull1="PAYMENTPLATFORM";
				}else{if ("1".equals(tlv.getSERVEICETYPE())) {
					if (tlv.getOUT_TRADE_NO()==null) {
						checkisnull1="OUT_TRADE_NO";
					}else if (tlv.getSUBJECT()==null) {
						checkisnull1="SUBJECT";
					}else if (tlv.getPRODUCT_CODE()==null) {
						checkisnull1="PRODUCT_CODE";
					}else if (tlv.getTOTAL_FEE()==null) {
						checkisnull1="TOTAL_FEE";
					}else if (tlv.getDYNAMIC_ID_TYPE()==null) {
						checkisnull1="DYNAMIC_ID_TYPE";
					}else if (tlv.getDYNAMIC_ID()==null) {
						checkisnull1="DYNAMIC_ID";
					}else if (tlv.getF2()==null) {
						checkisnull1="F2";
					}
				}else {
					msg="支付宝主扫SERVEICETYPE值应为1";
					return msg;
				}}
				if (checkisnull1!=null) {
					msg=checkisnull1+"参数为空值!请检查";
				}
			}else if("8802".equals(tlv.getTRCODE())){//支付宝退款
				if (tlv.getVERSION()==null) {
					checkisnull1="VERSION";
				}else if (tlv.getTRCODE()==null) {
					checkisnull1="TRCODE";
				}else if (tlv.getSAASID()==null) {
					checkisnull1="SAASID";
				}else if (tlv.getNUMID()==null) {
					checkisnull1="NUMID";
				}else if (tlv.getUSERID()==null) {
					checkisnull1="USERID";
				}else if (tlv.getPAYMENTPLATFORM()==null) {
					checkisnull1="PAYMENTPLATFORM";
				}else {if ("2".equals(tlv.getSERVEICETYPE())) {
					if (tlv.getOUT_TRADE_NO()==null) {
						checkisnull1="OUT_TRADE_NO";
					}else if (tlv.getTOTAL_FEE()==null) {
						checkisnull1="TOTAL_FEE";
					}else if (tlv.getOUT_REQUEST_NO()==null) {
						checkisnull1="OUT_REQUEST_NO";
					}else if (tlv.getF2()==null) {
						checkisnull1="F2";
					}
				}else {
					msg="支付宝退款SERVEICETYPE值应为2";
					return msg;
				}}
			}else if("8803".equals(tlv.getTRCODE())){//支付宝撤销
				if (tlv.getVERSION()==null) {
					checkisnull1="VERSION";
				}else if (tlv.getTRCODE()==null) {
					checkisnull1="TRCODE";
				}else if (tlv.getSAASID()==null) {
					checkisnull1="SAASID";
				}else if (tlv.getNUMID()==null) {
					checkisnull1="NUMID";
				}else if (tlv.getUSERID()==null) {
					checkisnull1="USERID";
				}else if (tlv.getTOTAL_FEE()==null) {
					checkisnull1="TOTAL_FEE";
				}else if (tlv.getPAYMENTPLATFORM()==null) {
					checkisnull1="PAYMENTPLATFORM";
				}else {if ("3".equals(tlv.getSERVEICETYPE())) {
					if (tlv.getOUT_TRADE_NO()==null) {
						checkisnull1="OUT_TRADE_NO";
					}else if (tlv.getF2()==null) {
						checkisnull1="F2";
					}
				}else {
					msg="支付宝撤销SERVEICETYPE值应为3";
					return msg;
				}}
			}else if("8804".equals(tlv.getTRCODE())){//支付宝查询
				if (tlv.getVERSION()==null) {
					checkisnull1="VERSION";
				}else if (tlv.getTRCODE()==null) {
					checkisnull1="TRCODE";
				}else if (tlv.getSAASID()==null) {
					checkisnull1="SAASID";
				}else if (tlv.getNUMID()==null) {
					checkisnull1="NUMID";
				}else if (tlv.getUSERID()==null) {
					checkisnull1="USERID";
				}else if (tlv.getPAYMENTPLATFORM()==null) {
					checkisnull1="PAYMENTPLATFORM";
				}else {if ("4".equals(tlv.getSERVEICETYPE())) {
					if (tlv.getOUT_TRADE_NO()==null) {
						checkisnull1="OUT_TRADE_NO";
					}else if(tlv.getF2()==null){
						checkisnull1="F2";
					}
				}else {
					msg="支付宝查询SERVEICETYPE值应为4";
					return msg;
				}}
				if (checkisnull1!=null) {
					msg=checkisnull1+"参数为空值!请检查";
				}
			}else {
				msg="PAYMENTPLATFORM为3是支付宝类型,TRCODE范围(8801,8802,8803,8804)";
				return msg;
			}
		}else if("1".equals(tlv.getPAYMENTPLATFORM())){//微信
			// Platform 1 accepts 8901 to 8905, with SERVEICETYPE 1, 3, 5, 2 and 4. 8901 also needs
			// F1, and 8902 needs DYNAMIC_ID_TYPE and DYNAMIC_ID, which sendMiya fills from the
			// operator id and total fee when it routes a refund.
			if ("8901".equals(tlv.getTRCODE())) {//微信主扫
				if (tlv.getVERSION()==null) {
					checkisnull1="VERSION";
				}else if (tlv.getTRCODE()==null) {
					checkisnull1="TRCODE";
				}else if (tlv.getSAASID()==null) {
					checkisnull1="SAASID";
				}else if (tlv.getNUMID()==null) {
					checkisnull1="NUMID";
				}else if (tlv.getUSERID()==null) {
					checkisnull1="USERID";
				}else if (tlv.getPAYMENTPLATFORM()==null) {
					checkisnull1="PAYMENTPLATFORM";
				}else {if ("1".equals(tlv.getSERVEICETYPE())) {
					if (tlv.getOUT_TRADE_NO()==null) {
						checkisnull1="OUT_TRADE_NO";
					}else if (tlv.getSUBJECT()==null) {
						checkisnull1="SUBJECT";
					}else if(tlv.getPRODUCT_CODE()==null){
						checkisnull1="PRODUCT_CODE";
					}else if(tlv.getTOTAL_FEE()==null){
						checkisnull1="TOTAL_FEE";
					}else if(tlv.getF1()==null){
						checkisnull1="F1";
					}else if(tlv.getF2()==null){
						checkisnull1="F2";
					}
				}else {
					msg="微信主扫SERVEICETYPE值应为1";
					return msg;
				}}
			}else if("8902".equals(tlv.getTRCODE())){//微信退款
				if (tlv.getVERSION()==null) {
					checkisnull1="VERSION";
				}else if (tlv.getTRCODE()==null) {
					checkisnull1="TRCODE";
				}else if (tlv.getSAASID()==null) {
					checkisnull1="SAASID";
				}else if (tlv.getNUMID()==null) {
					checkisnull1="NUMID";
				}else if (tlv.getUSERID()==null) {
					checkisnull1="USERID";
				}else if (tlv.getPAYMENTPLATFORM()==null) {
					checkisnull1="PAYMENTPLATFORM";
				}else {if ("3".equals(tlv.getSERVEICETYPE())) {
					if (tlv.getOUT_TRADE_NO()==null) {
						checkisnull1="OUT_TRADE_NO";
					}else if (tlv.getTOTAL_FEE()==null) {
						checkisnull1="TOTAL_FEE";
					}else if (tlv.getDYNAMIC_ID_TYPE()==null) {
						checkisnull1="DYNAMIC_ID_TYPE";
					}else if (tlv.getDYNAMIC_ID()==null) {
						checkisnull1="DYNAMIC_ID";
					}else if (tlv.getOUT_REQUEST_NO()==null) {
						checkisnull1="OUT_REQUEST_NO";
					}else if (tlv.getF2()==null) {
						checkisnull1="F2";
					}
				}else {
					msg="微信退款SERVEICETYPE值应为3";
					return msg;
				}}
			}else if("8903".equals(tlv.getTRCODE())){//微信撤销
				if (tlv.getVERSION()==null) {
					checkisnull1="VERSION";
				}else if (tlv.getTRCODE()==null) {
					checkisnull1="TRCODE";
				}else if (tlv.getSAASID()==null) {
					checkisnull1="SAASID";
				}else if (tlv.getNUMID()==null) {
					checkisnull1="NUMID";
				}else if (tlv.getUSERID()==null) {
					checkisnull1="USERID";
				}else if (tlv.getTOTAL_FEE()==null) {
					checkisnull1="TOTAL_FEE";
				}else if (tlv.getPAYMENTPLATFORM()==null) {
					checkisnull1="PAYMENTPLATFORM";
				}else {if ("5".equals(tlv.getSERVEICETYPE())) {
					if (tlv.getOUT_TRADE_NO()==null) {
						checkisnull1="OUT_TRADE_NO";
					}else if (tlv.getF2()==null) {
						checkisnull1="F2";
					}
				}else {
					msg="微信撤销SERVEICETYPE值应为5";
					return msg;
				}}
			}else if("8904".equals(tlv.getTRCODE())){//微信查询
				if (tlv.getVERSION()==null) {
					checkisnull1="VERSION";
				}else if (tlv.getTRCODE()==null) {
					checkisnull1="TRCODE";
				}else if (tlv.getSAASID()==null) {
					checkisnull1="SAASID";
				}else if (tlv.getNUMID()==null) {
					checkisnull1="NUMID";
				}else if (tlv.getUSERID()==null) {
					checkisnull1="USERID";
				}else if (tlv.getPAYMENTPLATFORM()==null) {
					checkisnull1="PAYMENTPLATFORM";
				}else {if ("2".equals(tlv.getSERVEICETYPE())) {
					if (tlv.getOUT_TRADE_NO()==null) {
						checkisnull1="OUT_TRADE_NO";
					}else if (tlv.getF2()==null) {
						checkisnull1="F2";
					}
				}else {
					msg="微信订单查询SERVEICETYPE值应为2";
					return msg;
				}
			}
			}else if("8905".equals(tlv.getTRCODE())){//微信退款查询
				if (tlv.getVERSION()==null) {
					checkisnull1="VERSION";
				}else if (tlv.getTRCODE()==null) {
					checkisnull1="TRCODE";
				}else if (tlv.getSAASID()==null) {
					checkisnull1="SAASID";
				}else if (tlv.getNUMID()==null) {
					checkisnull1="NUMID";
				}else if (tlv.getUSERID()==null) {
					checkisnull1="USERID";
				}else {if ("4".equals(tlv.getSERVEICETYPE())) {
					if (tlv.getSERVEICETYPE()==null) {
						checkisnull1="SERVEICETYPE";
					}else if (tlv.getOUT_TRADE_NO()==null) {
						checkisnull1="OUT_TRADE_NO";
					}else if (tlv.getF2()==null) {
						checkisnull1="F2";
					}
				}else {
					msg="微信退款查询SERVEICETYPE值应为4";
					return msg;
				}}
			}else {
				msg="PAYMENTPLATFORM为1是微信类型,TRCODE范围(8901,8902,8903,8904,8905)";
				return msg;
			}
			if (checkisnull1!=null) {
				msg=checkisnull1+"参数为空值!请检查";
			}
		}else if ("5".equals(tlv.getPAYMENTPLATFORM())) {//翼支付
			// Platform 5 accepts 9001 to 9004, with SERVEICETYPE 1, 3, 4 and 2.
			if ("9001".equals(tlv.getTRCODE())){//主扫
				if (tlv.getVERSION()==null) {
					checkisnull1="VERSION";
				}else if (tlv.getTRCODE()==null) {
					checkisnull1="TRCODE";
				}else if (tlv.getSAASID()==null) {
					checkisnull1="SAASID";
				}else if (tlv.getNUMID()==null) {
					checkisnull1="NUMID";
				}else if (tlv.getUSERID()==null) {
					checkisnull1="USERID";
				}else if (tlv.getPAYMENTPLATFORM()==null) {
					checkisnull1="PAYMENTPLATFORM";
				}else {if ("1".equals(tlv.getSERVEICETYPE())) {
					if (tlv.getOUT_TRADE_NO()==null) {
						checkisnull1="OUT_TRADE_NO";
					}else if (tlv.getTOTAL_FEE()==null) {
						checkisnull1="TOTAL_FEE";
					}else if (tlv.getDYNAMIC_ID()==null) {
						checkisnull1="DYNAMIC_ID";
					}else if (tlv.getF2()==null) {
						checkisnull1="F2";
					}
				}else {
					msg="翼支付主扫SERVEICETYPE值应为1";
					return msg;
				}}
				if (checkisnull1!=null) {
					msg=checkisnull1+"参数为空值!请检查";
				}
			}else if("9002".equals(tlv.getTRCODE())){//退款
				if (tlv.getVERSION()==null) {
					checkisnull1="VERSION";
				}else if (tlv.getTRCODE()==null) {
					checkisnull1="TRCODE";
				}else if (tlv.getSAASID()==null) {
					checkisnull1="SAASID";
				}else if (tlv.getNUMID()==null) {
					checkisnull1="NUMID";
				}else if (tlv.getUSERID()==null) {
					checkisnull1="USERID";
				}else if (tlv.getPAYMENTPLATFORM()==null) {
					checkisnull1="PAYMENTPLATFORM";
				}else {if ("3".equals(tlv.getSERVEICETYPE())) {
					if (tlv.getOUT_TRADE_NO()==null) {
						checkisnull1="OUT_TRADE_NO";
					}else if (tlv.getTOTAL_FEE()==null) {
						checkisnull1="TOTAL_FEE";
					}else if (tlv.getOUT_REQUEST_NO()==null) {
						checkisnull1="OUT_REQUEST_NO";
					}else if (tlv.getF2()==null) {
						checkisnull1="F2";
					}
				}else {
					msg="翼支付退款SERVEICETYPE值应为3";
					return msg;
				}}
			}else if("9003".equals(tlv.getTRCODE())){//撤销
				if (tlv.getVERSION()==null) {
					checkisnull1="VERSION";
				}else if (tlv.getTRCODE()==null) {
					checkisnull1="TRCODE";
				}else if (tlv.getSAASID()==null) {
					checkisnull1="SAASID";
				}else if (tlv.getNUMID()==null) {
					checkisnull1="NUMID";
				}else if (tlv.getUSERID()==null) {
					checkisnull1="USERID";
				}else if (tlv.getTOTAL_FEE()==null) {
					checkisnull1="TOTAL_FEE";
				}else if (tlv.getPAYMENTPLATFORM()==null) {
					checkisnull1="PAYMENTPLATFORM";
				}else {if ("4".equals(tlv.getSERVEICETYPE())) {
					if (tlv.getOUT_TRADE_NO()==null) {
						checkisnull1="OUT_TRADE_NO";
					}else if (tlv.getTOTAL_FEE()==null) {
						checkisnull1="TOTAL_FEE";
					}else if (tlv.getOUT_REQUEST_NO()==null) {
						checkisnull1="OUT_REQUEST_NO";
					}else if (tlv.getF2()==null) {
						checkisnull1="F2";
					}
				}else {
					msg="翼支付撤销SERVEICETYPE值应为4";
					return msg;
				}}
			}else if("9004".equals(tlv.getTRCODE())){//查询
				if (tlv.getVERSION()==null) {
					checkisnull1="VERSION";
				}else if (tlv.getTRCODE()==null) {
					checkisnull1="TRCODE";
				}else if (tlv.getSAASID()==null) {
					checkisnull1="SAASID";
				}else if (tlv.getNUMID()==null) {
					checkisnull1="NUMID";
				}else if (tlv.getUSERID()==null) {
					checkisnull1="USERID";
				}else if (tlv.getPAYMENTPLATFORM()==null) {
					checkisnull1="PAYMENTPLATFORM";
				}else {if ("2".equals(tlv.getSERVEICETYPE())) {
					if (tlv.getOUT_TRADE_NO()==null) {
						checkisnull1="OUT_TRADE_NO";
					}else if (tlv.getF2()==null) {
						checkisnull1="F2";
					}
				}else {
					msg="翼付宝查询SERVEICETYPE值应为2";
					return msg;
				}
			}
			}else {
				msg="PAYMENTPLATFORM为5是翼支付类型,TRCODE范围(9001,9002,9003,9004)";
				return msg;
			}
		}else if ("G".equals(tlv.getPAYMENTPLATFORM())) {//拉卡拉
			// Platform G accepts 7001 to 7004, with SERVEICETYPE 1, 3, 5 and 2.
			if ("7001".equals(tlv.getTRCODE())){//主扫
				if (tlv.getVERSION()==null) {
					checkisnull1="VERSION";
				}else if (tlv.getTRCODE()==null) {
					checkisnull1="TRCODE";
				}else if (tlv.getSAASID()==null) {
					checkisnull1="SAASID";
				}else if (tlv.getNUMID()==null) {
					checkisnull1="NUMID";
				}else if (tlv.getUSERID()==null) {
					checkisnull1="USERID";
				}else if (tlv.getPAYMENTPLATFORM()==null) {
					checkisnull1="PAYMENTPLATFORM";
				}else {if ("1".equals(tlv.getSERVEICETYPE())) {
					if (tlv.getOUT_TRADE_NO()==null) {
						checkisnull1="OUT_TRADE_NO";
					}else if (tlv.getSUBJECT()==null) {
						checkisnull1="SUBJECT";
					}else if (tlv.getPRODUCT_CODE()==null) {
						checkisnull1="PRODUCT_CODE";
					}else if (tlv.getTOTAL_FEE()==null) {
						checkisnull1="TOTAL_FEE";
					}else if (tlv.getDYNAMIC_ID_TYPE()==null) {
						checkisnull1="DYNAMIC_ID_TYPE";
					}else if (tlv.getDYNAMIC_ID()==null) {
						checkisnull1="DYNAMIC_ID";
					}else if (tlv.getF2()==null) {
						checkisnull1="F2";
					}
				}else {
					msg="拉卡拉SERVEICETYPE值应为1";
					return msg;
				}}
				if (checkisnull1!=null) {
					msg=checkisnull1+"参数为空值!请检查";
				}
			}else if("7002".equals(tlv.getTRCODE())){//退款
				if (tlv.getVERSION()==null) {
					checkisnull1="VERSION";
				}else if (tlv.getTRCODE()==null) {
					checkisnull1="TRCODE";
				}else if (tlv.getSAASID()==null) {
					checkisnull1="SAASID";
				}else if (tlv.getNUMID()==null) {
					checkisnull1="NUMID";
				}else if (tlv.getUSERID()==null) {
					checkisnull1="USERID";
				}else if (tlv.getPAYMENTPLATFORM()==null) {
					checkisnull1="PAYMENTPLATFORM";
				}else {if ("3".equals(tlv.getSERVEICETYPE())) {
					if (tlv.getOUT_TRADE_NO()==null) {
						checkisnull1="OUT_TRADE_NO";
					}else if (tlv.getTOTAL_FEE()==null) {
						checkisnull1="TOTAL_FEE";
					}else if (tlv.getOUT_REQUEST_NO()==null) {
						checkisnull1="OUT_REQUEST_NO";
					}else if (tlv.getF2()==null) {
						checkisnull1="F2";
					}
				}else {
					msg="拉卡拉退款SERVEICETYPE值应为3";
					return msg;
				}}
			}else if("7003".equals(tlv.getTRCODE())){//撤销
				if (tlv.getVERSION()==null) {
					checkisnull1="VERSION";
				}else if (tlv.getTRCODE()==null) {
					checkisnull1="TRCODE";
				}else if (tlv.getSAASID()==null) {
					checkisnull1="SAASID";
				}else if (tlv.getNUMID()==null) {
					checkisnull1="NUMID";
				}else if (tlv.getUSERID()==null) {
					checkisnull1="USERID";
				}else if (tlv.getTOTAL_FEE()==null) {
					checkisnull1="TOTAL_FEE";
				}else if (tlv.getPAYMENTPLATFORM()==null) {
					checkisnull1="PAYMENTPLATFORM";
				}else {if ("5".equals(tlv.getSERVEICETYPE())) {
					if (tlv.getOUT_TRADE_NO()==null) {
						checkisnull1="OUT_TRADE_NO";
					}else if (tlv.getF2()==null) {
						checkisnull1="F2";
					}
				}else {
					msg="拉卡拉撤销SERVEICETYPE值应为5";
					return msg;
				}}
			}else if("7004".equals(tlv.getTRCODE())){//查询
				if (tlv.getVERSION()==null) {
					checkisnull1="VERSION";
				}else if (tlv.getTRCODE()==null) {
					checkisnull1="TRCODE";
				}else if (tlv.getSAASID()==null) {
					checkisnull1="SAASID";
				}else if (tlv.getNUMID()==null) {
					checkisnull1="NUMID";
				}else if (tlv.getUSERID()==null) {
					checkisnull1="USERID";
				}else if (tlv.getPAYMENTPLATFORM()==null) {
					checkisnull1="PAYMENTPLATFORM";
				}else {if ("2".equals(tlv.getSERVEICETYPE())) {
					if (tlv.getOUT_TRADE_NO()==null) {
						checkisnull1="OUT_TRADE_NO";
					}else if (tlv.getF2()==null) {
						checkisnull1="F2";
					}
				}else {
					msg="拉卡拉查询SERVEICETYPE值应为2";
					return msg;
				}
			}
			if (checkisnull1!=null) {
				msg=checkisnull1+"参数为空值!请检查";
			}
			}else {
				msg="PAYMENTPLATFORM为G是拉卡拉类型,TRCODE范围(7001,7002,7003,7004)";
				return msg;
			}
		}else {
			// Any other PAYMENTPLATFORM is rejected here; the comparison is exact, so "g" does not
			// match G.
			msg="PAYMENTPLATFORM参数有误,1为微信,3为支付宝,5为翼支付,G为拉卡拉";
			return msg;
		}
		// Turns a missing field recorded by branches that did not convert it, such as 8802 or
		// 9002, into the message.
		if (checkisnull1!=null) {
			msg=checkisnull1+"参数为空值!请检查";
		}
			return msg;
	}
	
	
	
	
	/**
	 * 将十六进制字符串转为 byte 数组
	 */
	public static byte[] hexStr2ByteArr(String strIn) throws Exception {
		// Reads each pair of characters as one base-16 byte: "0AFF" gives {10, -1}, because the
		// cast keeps the low eight bits of 255. The input must have even length, or the last
		// two-character read runs past the end and throws; a pair that is not hex makes parseInt
		// throw.
		byte[] arrB = strIn.getBytes();
		int iLen = arrB.length;
		

		// The output is half the input length, so an empty string gives an empty array.
		byte[] arrOut= new byte[iLen / 2];
		
		
		

		for (int i = 0; i < iLen; i = i + 2) {
			String strTmp = new String(arrB, i, 2);
			arrOut[i / 2] = (byte) Integer.parseInt(strTmp, 16);
		}
		return arrOut;
	}

}
