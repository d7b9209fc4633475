/*
 * Serializes an AccMessage into the frame layout AccRequestDecoder reads: header values from the
 * message's headers in fixed order, with the constant VERSION bytes, then the URL-encoded body.
 * Everything goes into an auto-expanding buffer that is flipped and written, followed by a
 * heartbeat-time refresh.
 */
package com.kf.visitors.service;

import android.util.Log;

import com.galvatro.android53kf.log.CrashApplication;
import com.galvatro.android53kf.unit.Filestool;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class AccResponseEncoder extends ProtocolEncoderAdapter {

	private static final String tag="AccRequestEncoder";
	private static final CharsetEncoder DEFAULT_ENCODER = Charset.forName("UTF-8").newEncoder();
//发送scoker消息转码
	byte[] VERSION={(byte)1,(byte)0,(byte)0,(byte)0}; 
	
	private CrashApplication crashApplication;
	
	
    public AccResponseEncoder() {

            super();
             crashApplication=CrashApplication.getApplicationInstance();
    }

    @Override
    public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {

      IoBuffer buff = IoBuffer.allocate(256);
      buff.setAutoExpand(true);
      CharsetEncoder encoder = DEFAULT_ENCODER.charset().newEncoder();
      AccMessage accMessag = (AccMessage) message;	
      
      // URLEncoder output is ASCII only, so its length() equals its UTF-8 byte count and can serve
      // as the body length; for example "a b" becomes "a+b", length 3.
      String after = URLEncoder.encode(accMessag.getBody(), "utf-8");
      
      Log.i(tag, "after:"+after);
    	buff.putInt(Integer.valueOf(accMessag.getHeaders("HeadLen")));
    	buff.put(VERSION);
    	// ClientId, PackageId and State pass through Filestool.addStringLength with the widths 36,
    	// 36 and 2 that the decoder reads.
    	buff.putString(Filestool.addStringLength(accMessag.getHeaders("ClientId"),36), encoder);
    	buff.putString(Filestool.addStringLength(accMessag.getHeaders("PackageId"),36), encoder);
    	buff.putShort(Short.valueOf(accMessag.getHeaders("PackageType")));
    	buff.putShort(Short.valueOf(accMessag.getHeaders("Protocol")));
    	buff.putString(Filestool.addStringLength(accMessag.getHeaders("State"),2), encoder);
    	buff.putInt(Integer.valueOf(after.length()));
    	buff.putShort(Short.valueOf(accMessag.getHeaders("Type")));
    	buff.putString(after, encoder); 
      
      
      
      buff.limit();
      // flip sets the limit to the bytes written and rewinds to 0, so exactly the frame is sent.
      buff.flip();
      out.write(buff);
      crashApplication.setAccHeartTime(System.currentTimeMillis());
      
    }
 
}
