/*
 * Shows the signed-in user's nickname and a QR code that identifies them. The newest stored User
 * row that matches the saved UserId and Account is loaded. Its role sets the id put in the
 * payload. The code is drawn at three fifths of the screen width. The user's rounded head image is
 * drawn over its centre when it can be loaded. The bitmap is recycled when the screen is
 * destroyed.
 */
package com.galvatro.android53kf.activity.set;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.Entities.Company;
import com.galvatro.android53kf.SqlliteDB.Entities.User;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;

import java.util.Hashtable;
import java.util.List;

public class ShowQrcodeActivity extends MainFramentActivity{
	private static final String TAG ="ShowQrcodeActivity" ;

	private Bitmap btp;
	private ImageView qrcodeView;
	private SqlDbMethod dbMethod;
	private ConfigManger configManger;
	private TextView userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_qrcode);
		init();

		// Both must be set before initData, which queries with them; the views from init are
		// needed there as well.
		dbMethod = SqlDbMethod.getInstance(getApplicationContext());
		configManger = ConfigManger.getInstance(getApplicationContext());
		initData();
	}

	private void init() {
		qrcodeView = (ImageView) findViewById(R.id.show_qrcode_view);
		userName =  (TextView) findViewById(R.id.qrcode_username);
	}

	private void initData() {
		// The subquery keeps only the highest _id per userid, so older duplicate rows for the same
		// user are ignored.
		List<User> listuser=dbMethod.SelectSQL("select * from User u where u.userid =? and u.account =? and u._id in (select max(_id) from User uu group by uu.userid )", new String[]{configManger.getString("UserId"),configManger.getString("Account")}, new User());
		// A null result shows a toast and closes the screen without drawing.
		if (listuser!=null) {
			User user =listuser.get(0);
			if (user!=null) {
				userName.setText(user.getNickname());
				String headImagPath = user.getHeadimg();
				String useid ="";
				String role = user.getRole();
				// For "putong" the id is the user id, and for "kefu" it is the company name; any
				// other role leaves it empty.
				if("putong".equalsIgnoreCase(role)){
					useid = user.getUserid();
				}else if("kefu".equalsIgnoreCase(role)){
					List<Company> list = SqlDbMethod.getInstance(getApplicationContext()).
							SelectSQL("select * from Company c where c.company_id = ?", new String[]{user.getCompanyid()} , new Company()) ;
					if(list != null){
						Company company = list.get(0);
						useid = company.getCompany_name();
					}
				}
				// For example, role putong with user id 1001 gives {type:1,role:putong,id:1001}.
				String qrcodeStr ="{type:"+"1"+",role:"+role+",id:"+useid+"}";
				drawQrcode(qrcodeStr, headImagPath);
			}
		}else{
			Filestool.ShowToast(this, "暂无用户信息无法生成二维码");
			finish();
		}
	}
	/**
	 * 绘制二维码图并显示到UI界面上
	 */
	private void drawQrcode(String qrcodeStr,String headStr) {
		// 获取屏幕像素大小令高、宽相等
		int win_width = this.getWindowManager().getDefaultDisplay().getWidth();
		// Square side; a 1080-pixel-wide screen gives 1080 * 3 / 5 = 648.
		int width = win_width * 3 / 5;
		int hight = win_width * 3 / 5;

		// 二维码编码参数
		Hashtable<EncodeHintType, Object> hashtable = new Hashtable<EncodeHintType, Object>();
		// H is ZXing's highest error-correction level, so the code can still decode after its
		// centre is covered by the head image.
		hashtable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix bitMatrix;
		try {
			bitMatrix = new MultiFormatWriter().encode(qrcodeStr,
					BarcodeFormat.QR_CODE, width, hight, hashtable);
			int w = bitMatrix.getWidth();
			int h = bitMatrix.getHeight();
			int[] data = new int[w * h];
			// Fills the pixels row by row at index y * w + x: opaque black for set modules and
			// opaque white for the rest.
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					if (bitMatrix.get(x, y)) {
						data[y * w + x] = 0xff000000;
					} else {
						data[y * w + x] = 0xffffffff;
					}
				}
			}

			btp = Bitmap.createBitmap(width, hight, Bitmap.Config.ARGB_8888);
			btp.setPixels(data, 0, w, 0, 0, w, h);
			// Any failure while loading, rounding or overlaying the head image falls back to the
			// plain code.
			try{
				qrcodeView.setImageBitmap(createQRCodeBitmapWithPortrait(btp,Filestool.getRoundedCornerBitmap(Filestool.getHeadimgFromDB(headStr))));
			}catch(Exception e){
				qrcodeView.setImageBitmap(btp);
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 二维码白色块插入logo
	 *
	 * @param qr
	 *            二维码图
	 * @param portrait
	 *            添加的头像
	 */
	private Bitmap createQRCodeBitmapWithPortrait(Bitmap qr, Bitmap portrait) throws Exception {
		// The overlay is a quarter of the code width; at 648 it is 162 pixels square, with left =
		// top = (648-162)/2 = 243 and right = bottom = 405.
		int portrait_W = qr.getWidth() / 4;
		int portrait_H = qr.getWidth() / 4;
		Bitmap bitmap = Bitmap.createScaledBitmap(portrait, qr.getWidth() / 4,qr.getWidth() / 4, true);

		int left = (qr.getWidth() - portrait_W) / 2;
		int top = (qr.getHeight() - portrait_H) / 2;
		int right = left + portrait_W;
		int bottom = top + portrait_H;
		Rect rect1 = new Rect(left, top, right, bottom);

		// Draws straight into qr, so the returned bitmap is the same object as btp.
		Canvas canvas = new Canvas(qr);
		Rect rect2 = new Rect(0, 0, portrait_W, portrait_H);
		canvas.drawBitmap(bitmap, rect2, rect1, null);

		return qr;
	}
	@Override
	protected void onDestroy() {
		// Frees the QR bitmap's pixel memory; because the overlay is drawn into btp, this covers
		// the displayed image too.
		if(btp!=null)
			btp.recycle();
		super.onDestroy();
	}

}
