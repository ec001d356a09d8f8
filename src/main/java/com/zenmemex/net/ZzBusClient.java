/*
 * Sends each request to the bus server over a new TCP connection and returns the reply text. The
 * request methods build a MessageReqBean from the operation code, the JSON content, the app
 * version and shared-preference values (cityno, userid, type), then pass its fastjson string to
 * sendMsg. sendMsg prepends four random digits, frames the UTF-8 bytes with a 4-byte big-endian
 * length, and reads until the server closes the connection. It then drops the first four bytes,
 * zlib-decompresses the rest and decodes it as GBK. The request methods strip a further
 * four-character prefix unless the reply starts with "{". Static state is shared across calls:
 * userInfo is reassigned on every request and the version string is cached.
 */
package com.zenmemex.net;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.bean.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * 通过套接字与服务端通信的客户端
 */
public class ZzBusClient {
	
	/**
	 * getcon prefers the "port" stored in shared preferences and uses this only as a default; the
	 * other request methods always use it.
	 */
	public final static int PORT =8100;
	/**
	 * This is the default host for getconBase, getconBase2 and getsubwayUpdate; getcon uses the
	 * stored "ip" preference when one is present.
	 */
	static  String ip="bus-server.example";
	/**
	 * userInfo is static and reassigned at the start of every request method, so concurrent
	 * requests from the pool threads write the same field.
	 */
	static SharedPreferences userInfo;
	/**
	 * An empty value means the version has not been resolved yet, so getVersionCode searches again
	 * on every call until a name is found.
	 */
	private static String versioncode="";
	/**
	 * sendMsg propagates any socket or decompression exception to its caller. It returns null only
	 * when the socket reports it is not connected.
	 */
	public static String sendMsg(String ip,int port,String temp) throws Exception{
		Log.i("PORT", "IP:" + ip + ":" + port);
		InetSocketAddress endpoint = new InetSocketAddress(ip, port);
        Socket socket = null;
        OutputStream out = null;
        InputStream in = null;
        String  contney=null;
        try {
            socket = new Socket();
            // setSoLinger counts in seconds, so close may block for up to 200 seconds while unsent
            // data drains. connect below has no explicit timeout, so the system default applies.
            socket.setSoLinger(true, 200);
            // Each blocking read waits at most 20 seconds, then throws SocketTimeoutException out
            // of sendMsg.
            socket.setSoTimeout(1000 * 20);
            socket.setSendBufferSize(32 * 1024);
            socket.setReceiveBufferSize(32 * 1024);
            socket.setTcpNoDelay(true);
            socket.connect(endpoint);
            if (socket.isConnected()) {// 判断是否连接到服务端
            	 out = socket.getOutputStream();  
				 in = socket.getInputStream(); 
				 // The four random digits are added before the length is measured, so the length
				 // includes them. For example, "{}" becomes a 6-byte body framed as 00 00 00 06.
				 temp=getFixLenthString(4)+temp;
				// The length counts UTF-8 bytes, not characters, so a Chinese character adds 3 to
				// the length.
				byte[] lengthBytes = intToByteArray(temp.getBytes("UTF-8").length);//字节长度
				byte[] bodyBytes = temp.getBytes("UTF-8");
				byte[] packet = new byte[bodyBytes.length + lengthBytes.length];
				System.arraycopy(lengthBytes, 0, packet, 0, lengthBytes.length);
				System.arraycopy(bodyBytes, 0, packet, lengthBytes.length, bodyBytes.length);
				 out.write(packet);
				out.flush();//刷新缓冲区
				//--要返回的数据
				byte[] temp1=input2byte(in);
				// This drops the reply's 4-byte length header. A reply shorter than four bytes
				// makes copyOfRange throw, which propagates to the caller.
				temp1=Arrays.copyOfRange(temp1,4,temp1.length);
				//解压数据
				contney=new String(ZLibUtil.decompress(temp1),"GBK");
			}
        }finally {
            // The output stream, input stream and socket are each closed in their own try, so a
            // failure while closing one does not prevent closing the others.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
            if(in != null){
            	try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            if (null != socket) {
                try {
                    socket.close();
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
        }
        
		return contney;
	}
	/**
	 * getFixLenthString returns strLength random decimal digits, with leading zeros kept; for
	 * example, 4 can give "0739".
	 */
	private static  String getFixLenthString(int strLength) {
        Random rm = new Random();
        String result = "";
         for(int i = 0; i < strLength; i++) {
            result = result + rm.nextInt(10);
        }
        return result;
    }
	/**
	 * intToByteArray encodes the int in big-endian order, most significant byte first; for
	 * example, 300 becomes 00 00 01 2C.
	 */
	public static byte[] intToByteArray(int i) {
        byte[] result = new byte[4];
        result[0] = (byte)((i >> 24) & 0xFF);
        result[1] = (byte)((i >> 16) & 0xFF);
        result[2] = (byte)((i >> 8) & 0xFF);
        result[3] = (byte)(i & 0xFF);
        return result;
    }


	/**向默认服务器请求数据*/
	public String getconBase(String method, String content)throws IOException {
		String temp=null;//请求得来的数据
		try {
			 // Preferences are re-read on every request, so a changed city or user id applies to
			 // the next call.
			 userInfo=AppConfig.getSharedPreferences();
			 MessageReqBean msgreq=new MessageReqBean();
			 msgreq.setBussno(method);
			 msgreq.setPlat(1);
			 msgreq.setContent(content);
			 msgreq.setVersion(getVersionCode());
			 msgreq.setType(userInfo.getString("type", "0"));
			 String cityno=userInfo.getString("cityno", "0371");
			 msgreq.setCityid(cityno);
			 // An empty stored user id counts as 0. A non-numeric id, or one outside int range,
			 // throws NumberFormatException, which the catch below turns into a null result.
			 long userid=Integer.parseInt(userInfo.getString("userid", "0").equals("")?"0":userInfo.getString("userid", "0"));
			 msgreq.setUserid(userid);
			 // A login request carries the device IMEI and always sends user id 0, whatever id is
			 // stored.
			 if(method.equals(NetAddress.KClogin)){
				 String imei=AppConfig.getIMEI();
				 msgreq.setDeviceId(imei);
				 msgreq.setUserid(0);
			 }
			// For example, "xxxx{...}" and "0012{...}" both become "{...}", while a reply that
			// starts with "{" is kept whole. A null from sendMsg makes startsWith throw, which is
			// caught below.
			temp=sendMsg(ip, PORT, JSON.toJSONString(msgreq));
			if(temp.startsWith("xxxx")){
				temp=temp.substring(4);
			}else if(temp.startsWith("{")){
			}else{
					temp=temp.substring(4);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	/**向默认服务器请求数据*/
	public String getconBase2(String method, String content)throws IOException {
		String temp=null;//请求得来的数据
		try {
			 userInfo=AppConfig.getSharedPreferences();
			 MessageReqBean msgreq=new MessageReqBean();
			 msgreq.setBussno(method);
			 msgreq.setPlat(1);
			 msgreq.setContent(content);
			 msgreq.setVersion(getVersionCode());
			 msgreq.setType(userInfo.getString("type", "0"));
			 String cityno=userInfo.getString("cityno", "0371");
			 msgreq.setCityid(cityno);
			 long userid=Integer.parseInt(userInfo.getString("userid", "0").equals("")?"0":userInfo.getString("userid", "0"));
			 msgreq.setUserid(userid);
			 if(method.equals(NetAddress.KClogin)){
				 String imei=AppConfig.getIMEI();
				 msgreq.setDeviceId(imei);
				 msgreq.setUserid(0);
			 }
			temp=sendMsg(ip, PORT, JSON.toJSONString(msgreq));
			if(temp.startsWith("xxxx")){
				temp=temp.substring(4);
			}else if(temp.startsWith("{")){
			}else{
					temp=temp.substring(4);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	//获取版本
	@SuppressLint("SdCardPath")
	public   static String getVersionCode() {
		if(versioncode.equals("")){
			try {
				if (new File("/data/data/com.ixvera.phonebus").exists()) {
					List<PackageInfo> packages = AppConfig.context.getPackageManager()
							.getInstalledPackages(0);
					for (int i = 0; i < packages.size(); i++) {
						PackageInfo packageInfo = packages.get(i);
						if (("com.ixvera.phonebus").equals(packageInfo.packageName)) {
							
							versioncode=packageInfo.versionName;
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return versioncode;
	}

	/**
		 *  获取连接
		 * @throws IOException 
		 */
		public String getcon(String method, String content)throws IOException {
			String temp=null;//请求得来的数据
			try {
				 userInfo=AppConfig.getSharedPreferences();
				 MessageReqBean msgreq=new MessageReqBean();
				 msgreq.setBussno(method);
				 msgreq.setContent(content);
				 msgreq.setVersion(getVersionCode());
				 String cityno=userInfo.getString("cityno", "0371");
				 msgreq.setCityid(cityno);
				 msgreq.setPlat(1);
				 long userid=Integer.parseInt(userInfo.getString("userid", "0").equals("")?"0":userInfo.getString("userid", "0"));
				 if(0!=userid&&"KCMemberbyid".equals(method)){
					 msgreq.setDeviceId(AppConfig.getIMEI());
				 }
				 if("KClogin".equals(method)){
					 msgreq.setDeviceId(AppConfig.getIMEI());
				 }
				 msgreq.setUserid(userid);
				 msgreq.setVerify(getVersionCode());
				// The stored port is read with getInt, so it must have been saved as an int.
				temp=sendMsg(userInfo.getString("ip", ip), userInfo.getInt("port", PORT), JSON.toJSONString(msgreq));
				if(temp.startsWith("xxxx")){
					temp=temp.substring(4);
				}else if(temp.startsWith("{")){
				}else{
						temp=temp.substring(4);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return temp;
		}
	/**
	 * input2byte reads at most 100 bytes per call into a 1024-byte buffer and stops when read
	 * returns -1 or 0. The whole reply is held in memory.
	 */
	public  static final byte[] input2byte(InputStream inStream)
            throws IOException {
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int rc = 0;
        while ((rc = inStream.read(buff, 0, 100)) > 0) {
            swapStream.write(buff, 0, rc);
        }
        return swapStream.toByteArray();
    }
	 /**
	  * getsubwayUpdate builds the request like getconBase, with the user type and the default
	  * host. Its device-id rules match getcon, so login also keeps the stored user id. It returns
	  * null on any failure.
	  */
	 public  String getsubwayUpdate(String method, String content) throws IOException {
		 		String temp=null;//请求得来的数据
				try {
					 userInfo=AppConfig.getSharedPreferences();
					 MessageReqBean msgreq=new MessageReqBean();
					 msgreq.setBussno(method);
					 msgreq.setPlat(1);
					 msgreq.setContent(content);
					 msgreq.setVersion(getVersionCode());
					 msgreq.setType(userInfo.getString("type", "0"));
					 String cityno=userInfo.getString("cityno", "0371");
					 msgreq.setCityid(cityno);
					 long userid=Integer.parseInt(userInfo.getString("userid", "0").equals("")?"0":userInfo.getString("userid", "0"));
					 msgreq.setUserid(userid);
					 if(0!=userid&&"KCMemberbyid".equals(method)){
						 msgreq.setDeviceId(AppConfig.getIMEI());
					 }
					 if("KClogin".equals(method)){
						 msgreq.setDeviceId(AppConfig.getIMEI());
					 }
					temp=sendMsg(ip, PORT, JSON.toJSONString(msgreq));
					if(temp.startsWith("xxxx")){
						temp=temp.substring(4);
					}else if(temp.startsWith("{")){
					}else{
							temp=temp.substring(4);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return temp;
			
	 }
	
}
