/*
 * Decodes the 1.01 framed protocol for a MINA demuxing codec: a fixed 50-byte header followed by a
 * URL-encoded body, turned into a Message with header and JSON parameter maps. decodable first
 * prepends any tail saved in cachedBuffer and then reports whether a full frame is present. decode
 * builds the Message, trying UTF-8 and then GBK. It leaves trailing bytes in the input when they
 * already hold a full frame, and otherwise moves them into cachedBuffer for the next decodable
 * call.
 */
package com.galvatro.android53kf.Tcp53Service;

import android.util.Log;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Iterator;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoderAdapter;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestDecoder extends MessageDecoderAdapter {

    private static final String DEFAULT_CHARSET_NAME = "UTF-8";// 编码
    private static final String NEGATIVE_CHARSET_NAME = "GBK";// 编码
    
    private static final CharsetDecoder DEFAULT_DECODER = Charset.forName(
            DEFAULT_CHARSET_NAME).newDecoder();
    
    private static final CharsetDecoder Negative_DECODER = Charset.forName(
            NEGATIVE_CHARSET_NAME).newDecoder();
    
    /**
     * Holds the incomplete tail of a frame between calls for this decoder instance; a position
     * above zero signals that leftover bytes are waiting.
     */
    private IoBuffer cachedBuffer = IoBuffer.allocate(1024).setAutoExpand(true);

    public MessageDecoderResult decodable(IoSession session, IoBuffer in) {
        try {
        	 byte[] tmp=new byte[in.remaining()];
             in.get(tmp);
            	System.out.println("byte:"+new String(tmp));
            // The debug dump above consumed every byte, so the position is rewound to zero before
            // the buffer is inspected.
            in.position(0);
            if (cachedBuffer.position() > 0) { // 如果缓冲区中有上次剩余的数据
                // The new bytes are appended after the saved tail and the combined content is
                // copied back into in, so 30 saved bytes plus 40 new ones become one 70-byte
                // input.
                cachedBuffer.put(in);
                // 缓冲区重置，切换到读模式
                in.clear();
                in.setAutoExpand(true);
                cachedBuffer.flip();
                // 获取 缓冲区数据
                in.put(cachedBuffer);
                // 将半包的缓冲 清空
                cachedBuffer.clear();
             // 切换到读模式
                in.flip();
                 byte[] tmp2=new byte[in.remaining()];
                 in.get(tmp2);
                 Log.e("byte2", new String(tmp2));
                in.position(0);
            }
            boolean b = messageComplete(in);
            return b ? MessageDecoderResult.OK : MessageDecoderResult.NEED_DATA;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MessageDecoderResult.NOT_OK;
    }

    public MessageDecoderResult decode(IoSession session, IoBuffer in,
            ProtocolDecoderOutput out) throws Exception {
        session.setAttribute("startTime", System.currentTimeMillis());
        CharsetDecoder decoder = DEFAULT_DECODER;
        String charsetName = DEFAULT_CHARSET_NAME;
        Message message;
        // The start is remembered so a failed UTF-8 read can be rerun from the same byte with GBK;
        // a CharacterCodingException from getString is an IOException and triggers this retry.
        int start = in.position();
        try {
            message = decodeBody(in, decoder, charsetName);
		} catch (IOException e) {
			in.position(start);
			decoder = Negative_DECODER;
			charsetName = NEGATIVE_CHARSET_NAME;
			message = decodeBody(in, decoder, charsetName);
		}
        // A null body means the first four bytes were not "1.01", since decodeBody only sets a
        // body for that protocol.
        if (message.getBody() == null) {
            return MessageDecoderResult.NEED_DATA;
        }
        out.write(message);
        session.setAttribute("message", message);

        // Bytes after the decoded frame are copied into buf. If they already form a complete
        // frame, the position is moved back so they stay unread in in. Otherwise they are consumed
        // here and parked in cachedBuffer to be prepended later.
        if (in.hasRemaining()) {
        	  System.out.println("pos:"+in.position());
        	  System.out.println("rem:"+in.remaining());
        	int tansmissionLength=in.remaining();
        	IoBuffer buf = IoBuffer.allocate(tansmissionLength);
        	byte[] tmp=new byte[tansmissionLength];
        	in.get(tmp);
        	System.out.println("byte:"+new String(tmp));
        	buf.put(tmp);
        	buf.flip();
        	boolean b = messageComplete(buf);
        	if(b){
        		Log.d("1111", "111111:"+buf.remaining());
        		in.position(in.position() - tansmissionLength);
        		return MessageDecoderResult.OK;
        	}else{
        		buf.rewind();
        		cachedBuffer.put(buf);
        	}
            return MessageDecoderResult.OK;
        }else{
            return MessageDecoderResult.OK;
        }
    }
    
	/**
	 * Reads the body length at absolute offset 44 and compares it with the bytes after the 50-byte
	 * header, e.g. 60 bytes with length 10 is complete. Fewer than 50 remaining bytes is never
	 * complete.
	 */
	private boolean messageComplete(IoBuffer in) throws Exception {
		boolean b=false;
		if(in.remaining()>=4){
			Integer tansmissionLength = 50;//协议头长度
			Integer body_length = 44;//包长字段的位置
			//协议长度和包长
	        if (tansmissionLength == null || body_length == null || in.remaining() < tansmissionLength) 
	        	return b;
	        // getInt with an index reads from the buffer start without moving the position; the
	        // following position(50) does move it, leaving the buffer at the body start.
	        int data_length=in.getInt(body_length);//包的实际数据长度，在协议中是32位的
	        in.position(tansmissionLength);//移动指针到body的起始位置
	        int remainDataLenth = in.remaining();//还剩余的数据长度
	        if (remainDataLenth == data_length) { // 数据内容一致 包完整
	            b=true;
	        }else if(remainDataLenth > data_length) {//数据多于一个包
    			b=true;
	        }
		}
		return b;
	}

	private Message decodeBody(IoBuffer in, CharsetDecoder charsetDecoder,
			String charsetName) throws IOException {
		Message message = new Message();
		Map<String, String> headers = message.getHeaders();
		Map<String, String> parameters = message.getParameters();

		// Header layout in order: 4-byte protocol, 4-byte head length, 4-byte cmd, 16-byte to,
		// 16-byte from, 4-byte body length and 2-byte check value, 50 bytes in total. 4+4+4+16+16
		// = 44 is the offset messageComplete reads.
		String protocol = in.getString(4, charsetDecoder);
		if (protocol.equals("1.01")) {// 1.01
			int head_length = in.getInt();
			String cmd = in.getString(4, charsetDecoder);
			String to = in.getString(16, charsetDecoder);
			String from = in.getString(16, charsetDecoder);
			int body_length = in.getInt();
			short jiaoyan = in.getShort();
			String body = URLDecoder.decode(in.getString(body_length, charsetDecoder), charsetName);// 解码
			headers.put("protocol", protocol);
			headers.put("head_length", String.valueOf(head_length));
			headers.put("cmd", cmd.trim());
			headers.put("from", from.trim());
			headers.put("to", to.trim());
			headers.put("body_length", String.valueOf(body_length));
			headers.put("jiaoyan", String.valueOf(jiaoyan));
			message.setBody(body.trim());

			// Every top-level JSON key is copied as a string into parameters; a body that is not a
			// JSON object leaves parameters empty, but the Message still carries its body.
			try {
				JSONObject jsonObj = new JSONObject(body);
				Iterator<String> it = jsonObj.keys();// 取出json中所有的key
				while (it.hasNext()) {
					String key = it.next();
					String value = jsonObj.getString(key);
					parameters.put(key, value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		System.out.println("解码：" + message);
		return message;
	}
}
