/*
 * Cuts the accumulated socket stream into frames, each a fixed 92-byte header plus a body, and
 * turns each frame into AccMessage objects. doDecode checks that a whole frame has arrived.
 * decodeBody then reads the header fields in order, URL-decodes the body, and builds one message
 * for protocol 1 or one per JSON array element for protocol 2. The resulting list is written as a
 * single object, and the application's heartbeat time is refreshed.
 */
package com.kf.visitors.service;

import android.util.Log;

import com.galvatro.android53kf.log.CrashApplication;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.BufferUnderflowException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccRequestDecoder extends CumulativeProtocolDecoder {

	private static final String DEFAULT_CHARSET_NAME = "UTF-8";
	/**
	 * Frames whose four version bytes differ from this produce an empty message list.
	 */
	private static final byte[] VERSION={(byte)1,(byte)0,(byte)0,(byte)0};
	private String TAG="AccRequestDecoder";
//接收scoker消息转码，可以自定义接收，只需把doDecode部分改掉
	private static final CharsetDecoder DEFULT_DECODER = Charset.forName(DEFAULT_CHARSET_NAME).newDecoder();
	private CrashApplication crashApplication;
	
    public AccRequestDecoder() {
            crashApplication=CrashApplication.getApplicationInstance();
    }

    @Override
    protected boolean doDecode(IoSession session, IoBuffer iobuffer, ProtocolDecoderOutput out) throws Exception {
      boolean needMore = false;
      Log.i(TAG, iobuffer.remaining()+"-----iobuffer.length----1");
    // The header is 92 bytes: head length 4, version 4, client id 36, package id 36, package type
    // 2, protocol 2 and state 2 (86 so far), then body length 4 and type 2. With fewer bytes
    // buffered, returning false makes the base class keep them and wait for more.
    if(iobuffer.remaining()>=92){
    	
    	// 包体长度位于当前包头第86字节处
    	int body_len =iobuffer.getInt(iobuffer.position()+86);
    	// The absolute getInt above does not move the position, so an incomplete frame is read
    	// again from its start on the next call. A negative length ends decoding with an
    	// exception.
    	if (body_len < 0) {
    		throw new ProtocolDecoderException("Invalid body length: " + body_len);
    	}
		

				
				// Example: 150 bytes buffered with body_len 40 gives 58 ≥ 40, so the frame is
				// decoded and 18 bytes remain. Returning true makes the base class call doDecode
				// again, which then returns false because 18 < 92.
				if(iobuffer.remaining()-92<body_len){
					Log.i(TAG, iobuffer.remaining()+"-----iobuffer.length----3");			
				}else {
					List<AccMessage> accMessage=decodeBody(iobuffer, DEFULT_DECODER, DEFAULT_CHARSET_NAME);
					 out.write(accMessage);
					 crashApplication.setAccHeartTime(System.currentTimeMillis());
					 if(iobuffer.remaining()>0){
						 Log.i(TAG, iobuffer.remaining()+"-----iobuffer.length----4");
						// 注意：super.decode 方法会再次进入 doDecode 的
						
							needMore = true;
						
					 }else{
				        Log.i(TAG, "---------------ok");
					}
				}
    }
      
      
  	
      return needMore;
    }
 
    private List<AccMessage> decodeBody(IoBuffer iobuffer, CharsetDecoder charsetDecoder, String text) throws IOException { 
      List<AccMessage> massageList=new ArrayList<AccMessage>();
      int head_len = iobuffer.getInt();
      byte[] version=new byte[4];
      iobuffer.get(version);
       
      try {
    	  
    	  if (Arrays.equals(version, VERSION)) {
    
    		// getString with a field size always advances that many bytes, even when the text ends
    		// early at a NUL, so each fixed field stays aligned.
    		String clientId=iobuffer.getString(36, charsetDecoder);
    		String packageId=iobuffer.getString(36, charsetDecoder);
    		short packageType=iobuffer.getShort();
    		short protocol=iobuffer.getShort();
    		String state=iobuffer.getString(2, charsetDecoder);
    		int bodylen=iobuffer.getInt();
    		short type=iobuffer.getShort();
    		String body=iobuffer.getString(bodylen, charsetDecoder);
    		body= URLDecoder.decode(body,text);  
    	
				if(body.length()!=0){
					
		    	try {
		    		// Protocol values other than 1 and 2 produce no messages.
		    		if (protocol==1) {
		    		AccMessage accMessage=new AccMessage();
		    		Map<String, Object> headers = accMessage.getHeaders();
					Map<String, Object> parameters = accMessage.getParameters();
					headers.put("HeadLen",String.valueOf(head_len));
					headers.put("Version",Arrays.toString(version));
					headers.put("ClientId",clientId);
					headers.put("PackageId",packageId);
					headers.put("PackageType",String.valueOf(packageType));
					headers.put("Protocol",String.valueOf(protocol));
					headers.put("State",state);
					headers.put("BodyLen",String.valueOf(bodylen));
					headers.put("Type",String.valueOf(type));
					accMessage.setBody(body.toString().trim());
					massageList.add(accMessage);
		    	
		    }else if(protocol==2){
		    	
		    	Log.i(TAG,""+System.currentTimeMillis());
		    	// Each array element becomes its own message carrying copies of the same header
		    	// values; BodyLen stays the byte length of the whole body.
		    	JSONArray jsonArray = new JSONArray(body);
		    	for (int i = 0; i < jsonArray.length(); i++) {
		    		JSONObject jsonObj = jsonArray.getJSONObject(i); 
		    		AccMessage	accMessage=new AccMessage();
		    		Map<String, Object> headers = accMessage.getHeaders();
					Map<String, Object> parameters = accMessage.getParameters();
					headers.put("HeadLen",String.valueOf(head_len));
					headers.put("Version",Arrays.toString(version));
					headers.put("ClientId",clientId);
					headers.put("PackageId",packageId);
					headers.put("PackageType",String.valueOf(packageType));
					headers.put("Protocol",String.valueOf(protocol));
					headers.put("State",state);
					headers.put("BodyLen",String.valueOf(bodylen));
					headers.put("Type",String.valueOf(type));
					accMessage.setBody(jsonObj.toString().trim());
					massageList.add(accMessage);
				}
		    }
		    	Log.i(TAG,""+System.currentTimeMillis());
			} catch (JSONException e) {
				// On a parse error the messages built so far are kept: a bad array yields none,
				// and a bad element stops the loop at that index.
				e.printStackTrace();
			}
				}
			}
		} catch (CharacterCodingException e) {
			// These errors return the list as it stands, which is empty because messages are added
			// only after every field is read.
			e.printStackTrace();
		} catch (BufferUnderflowException e) {
		e.printStackTrace();
	}
      return massageList;
    }
 
}
