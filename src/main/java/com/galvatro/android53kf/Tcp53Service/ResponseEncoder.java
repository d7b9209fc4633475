/*
 * Encodes a Message into the 1.01 frame read by RequestDecoder, writing the header fields in the
 * same order and widths followed by a URL-encoded UTF-8 body; a message with any other protocol
 * header produces an empty buffer.
 */
package com.galvatro.android53kf.Tcp53Service;

import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Log;

import java.net.URLEncoder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

/**
 * 消息编码
 * 
 */
public class ResponseEncoder implements MessageEncoder<Message> {
	private static final String TAG = "ResponseEncoder";

	private static final CharsetEncoder DEFAULT_ENCODER = Charset.forName(
			"UTF-8").newEncoder();

	public void encode(IoSession session, Message message,
			ProtocolEncoderOutput out) throws Exception {
		IoBuffer buffer = IoBuffer.allocate(256);
		buffer.setAutoExpand(true);
		try {
			String cmd = null;
			String protocol = message.getHeader("protocol");
			String body = URLEncoder.encode(message.getBody(), "utf-8");
			if ("1.01".equals(protocol)) {// 协议版本
				buffer.putString(protocol, DEFAULT_ENCODER);
				buffer.putInt(Integer.valueOf(message
						.getHeader("head_length")));
				// cmd, to and from go through Filestool.addStringLength with widths 4, 16 and 16,
				// the fixed sizes RequestDecoder reads for those fields.
				cmd = Filestool.addStringLength(message.getHeader("cmd"), 4);
				buffer.putString(cmd, DEFAULT_ENCODER);
				String to = Filestool.addStringLength(message.getHeader("to"), 16);
				buffer.putString(to, DEFAULT_ENCODER);
				String from = Filestool.addStringLength(message.getHeader("from"), 16);
				buffer.putString(from, DEFAULT_ENCODER);
				// URLEncoder output is plain ASCII, so the character count written here equals the
				// number of bytes putString emits for the body.
				buffer.putInt(body.length());// body长度：实际长度
				buffer.putShort(Short.valueOf(message.getHeader("jiaoyan")));
				buffer.putString(body, DEFAULT_ENCODER);
			}
		} catch (CharacterCodingException e) {
			e.printStackTrace();
		}
		// The flip also runs after a caught encoding error, so a partial frame is still sent.
		buffer.flip();
		Log.logD(TAG,"write:"+TAG);
		out.write(buffer);
	}

}
