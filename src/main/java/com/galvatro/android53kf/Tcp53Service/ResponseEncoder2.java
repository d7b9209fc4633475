/*
 * Encodes a Message as the length-prefixed protobuf frame that RequestDecoder2 reads: a 4-byte
 * length, then the bytes of the MessageProto.Message built by MessageManager. The heart time is
 * stamped after each write.
 */
package com.galvatro.android53kf.Tcp53Service;

import android.util.Log;

import com.galvatro.android53kf.log.CrashApplication;
import com.galvatro.android53kf.unit.ConfigManger;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseEncoder2 extends ProtocolEncoderAdapter {

	private static final String TAG = "ResponseEncoder2";

	private static final CharsetEncoder DEFAULT_ENCODER = Charset.forName(
			"UTF-8").newEncoder();

	private CrashApplication crashApplication = CrashApplication
			.getApplicationInstance();

	@Override
	public void encode(IoSession session, Object message,
			ProtocolEncoderOutput out) throws Exception {
		IoBuffer buffer = IoBuffer.allocate(256);
		buffer.setAutoExpand(true);
		try {
			Message resultMsg = (Message) message;
			String body = resultMsg.getBody();
			// cmd comes from the body's object, or from the first element of a batch array; an SRV
			// command is dropped without writing anything, and without a heart-time update, while
			// the isLgn flag is false.
			String cmd = (body.startsWith("[") ? new JSONArray(body).getJSONObject(0) : new JSONObject(body)).getString("cmd");
			if ("SRV".equals(cmd)) {
				if(!ConfigManger.getInstance(crashApplication.getBaseContext()).getBool("isLgn")){
					Log.d("456", "发送GET");
					return;
				}
			}
			MessageProto.Message msgs = MessageManager.getProtocolMessage(
					crashApplication.getBaseContext(), resultMsg);
			com.galvatro.android53kf.unit.Log.logD("protosend", msgs.getBody() + "_____" + msgs.getProtocol()
					+ "____" + msgs.getBodyLength() + "_____"
					+ msgs.getPackageId());
			buffer.putInt(msgs.toByteArray().length);// 包长度
			buffer.put(msgs.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure, including a body that is not JSON, is only printed; the buffer, empty or
		// partial, is still written and the heart time still updated.
		buffer.flip();
		out.write(buffer);
		crashApplication.setHeartTime(System.currentTimeMillis());
	}
}
