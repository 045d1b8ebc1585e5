/*
 * Computes MD5 digests, turned into strings by HexDump.toHex, for UTF-8 strings, raw byte arrays
 * and files read in 4096-byte chunks. Both string methods go through getMD5, while getStreamMD5
 * feeds its own digest. Failures are handled differently in each method: getMD5 and the
 * one-argument string method rethrow as RuntimeException, the truncating overload swallows the
 * error, and the file method prints it and returns null.
 */
package com.ralberen.common.util.string;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class MD5 {

	/*	用于计算唯一的字符串识别码
	 * 
	 */
	public static String getStringMD5(String strSrc) {
		String strMD5 = null;
		// Null, empty or whitespace-only input returns null without hashing; for example, "  "
		// gives null.
		if (strSrc == null || strSrc.trim().length() < 1)
			return null;
		try {
			strMD5 = getMD5(strSrc.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		return strMD5;
	}
	
	
	//
	// 	相对于getStringMD5,支持strMD5字符串截取
	/*
  	*
  	* @param strSrc	源字符串
  	* @param maxLen			最大返回字符长度
  	* 未截取时返回原字符串
  	*/
 	public static String getStringMD5(String strSrc, int maxLen) {
		String strMD5 = null;
		if (strSrc == null || strSrc.trim().length() < 1)
			return null;
		try {
			strMD5 = getMD5(strSrc.getBytes("UTF-8"));
			// If the digest is longer than maxLen, its first maxLen characters are returned.
			// Otherwise the original source string is returned, not the digest. A negative maxLen
			// makes substring throw, which is caught, and the source is returned.
			if ( (TextUtils.isEmpty(strMD5) == false) && (strMD5.length() > maxLen) ) {
				strSrc = strMD5.substring(0, maxLen);
			}
		} catch (Exception e) {
		}
		return strSrc;
 	}


	public static String getMD5(byte[] source) {

		String s = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// A null array throws at source.length, and the catch below wraps that error in a
			// RuntimeException.
			digest.update(source,0,source.length);
			byte[] tmp = digest.digest();
			s = HexDump.toHex(tmp);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		return s;
	}
 

	public static String getStreamMD5(String fileName) {
		String strMD5 = null;
		MessageDigest md5 = null;
        BufferedInputStream in = null;


        try{
	        md5 = MessageDigest.getInstance("MD5");
	        
	        in      = new BufferedInputStream(new FileInputStream(fileName));
	        byte[] buffer = new byte[4096];
	        int length = -1;
	        
          // read returns -1 at end of stream, which ends the loop.
          while ((length = in.read(buffer)) > 0)
  						md5.update(buffer, 0, length);

          in.close();                
			
        // Any failure before this line, such as a missing file, skips it and leaves the result
        // null; the finally block still closes the stream.
        strMD5  = HexDump.toHex(md5.digest());
	      }catch (Exception ex) {
		        ex.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					in = null;
				}
			}


		return strMD5;
	}

}
